import javax.microedition.lcdui.Graphics;

public class Starfield {
    private final MainCanvas owner;

    // mode values
    public static final short MODE_SLOW = 0;
    public static final short MODE_MEDIUM = 1;
    public static final short MODE_FAST = 2;

    /// Current mode, shared by all instances.
    public static short mode = MODE_SLOW;

    private static final int STAR_COUNT = 32;

    private int[] starX = null;
    private int[] starY = null;
    private int[] starSpeed = null;

    Starfield(MainCanvas owner) {
        this.owner = owner;
    }

    /** Switch background starfield mode (slow / medium / fast). Regenerates stars if the mode changes. */
    void setStarMode(short mode) {
        // Because mode starts as MODE_SLOW, a first call with MODE_SLOW returns here and the star
        // arrays stay null, so nothing moves or is drawn.
        if (Starfield.mode == mode) {
            return;
        }
        // clearStars() resets mode, so it has to run before the new mode is stored.
        clearStars();

        Starfield.mode = mode;
        starX = new int[STAR_COUNT];
        starY = new int[STAR_COUNT];
        starSpeed = new int[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = MainCanvas.randomInt(owner.screenWidth);
            starY[i] = MainCanvas.randomInt(owner.screenHeight);
            // Speeds are -1 to -5 px per tick times (mode + 1), so every star moves left, faster
            // in a faster mode.
            starSpeed[i] = -(1 + MainCanvas.randomInt(5)) * (mode + 1);
        }
    }

    /** Move every star left by its speed, wrapping around at the left edge. */
    void moveStars() {
        if (starX == null) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] += starSpeed[i];
            if (starX[i] < 0) {
                // A star that passes the left edge wraps to the right by one screen width and gets
                // a new random speed for the mode; its y never changes.
                starX[i] += owner.screenWidth;
                starSpeed[i] = -(1 + MainCanvas.randomInt(5)) * (mode + 1);
            }
        }
    }

    /** Draw each star as a single white pixel. */
    void paintStars(Graphics g) {
        if (starX == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < STAR_COUNT; i++) {
            g.drawLine(starX[i], starY[i], starX[i], starY[i]);
        }
    }

    /** Drop the star arrays and reset the mode to MODE_SLOW. */
    void clearStars() {
        starX = null;
        starY = null;
        starSpeed = null;
        mode = MODE_SLOW;
    }
}
