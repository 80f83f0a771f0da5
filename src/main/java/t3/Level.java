package t3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One word level: the word to spell and the drawable name of its picture.
 */
public class Level {

    /** Two rows of eight letter buttons. */
    private static final int LETTER_COUNT = 16;

    private final String word;
    private final String imageName;
    private final String[] answerLetters;
    private String[] letters;

    public Level(String word, String imageName) {
        this.word = word;
        this.imageName = imageName;
        answerLetters = new String[word.length()];
        for (int i = 0; i < word.length(); i++) {
            answerLetters[i] = String.valueOf(word.charAt(i));
        }
    }

    public String getWord() {
        return word;
    }

    /** One entry per character of the word; a space is " ". */
    public String[] getAnswerLetters() {
        return answerLetters;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * The word's letters plus random ones from pool, shuffled, sixteen in all. Made once, so every
     * call returns the same array.
     */
    public String[] getLetters(String pool) {
        if (letters == null) {
            List<String> list = new ArrayList<>();
            for (String letter : answerLetters) {
                if (!letter.equals(" ")) {
                    list.add(letter);
                }
            }
            Random random = new Random();
            while (list.size() < LETTER_COUNT) {
                list.add(String.valueOf(pool.charAt(random.nextInt(pool.length()))));
            }
            Collections.shuffle(list, random);
            letters = list.toArray(new String[0]);
        }
        return letters;
    }
}
