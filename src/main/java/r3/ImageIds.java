package r3;

import bradezo.christmas.pack.R;

/** Ids of the title and banner pictures. */
public class ImageIds {
    public static final int title = R.drawable.icon;
    public static final int picture1 = R.drawable.img1;
    public static final int picture2 = R.drawable.img2;
    public static final int picture3 = R.drawable.img3;
    public static final int picture4 = R.drawable.img4;
    public static final int picture5 = R.drawable.img5;
    public static final int picture6 = R.drawable.img6;
    // word spelling: raw sounds of a wrong and a right answer
    public static final int error = R.raw.wrong;
    public static final int success = R.raw.correct;
    // gomoku win sounds: the player's and the phone's
    public static final int playerOneWins = R.raw.win;
    public static final int playerTwoWins = R.raw.lose;
}
