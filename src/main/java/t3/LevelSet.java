package t3;

import java.util.List;

/**
 * The word levels in play order, and the letters that pad each level's letter buttons.
 */
public class LevelSet {

    private final List<Level> levels;
    private final String letterPool;

    public LevelSet(List<Level> levels, String letterPool) {
        this.levels = levels;
        this.letterPool = letterPool;
    }

    public int getLevelCount() {
        return levels.size();
    }

    public List<Level> getLevels() {
        return levels;
    }

    public String getLetterPool() {
        return letterPool;
    }
}
