import javax.microedition.lcdui.Graphics;

/**
 * Pooled particle: a moving dot or line with a limited lifetime.
 * A type of -1 marks a free slot.
 */
public class Particle {
    private final MainCanvas owner;

    public static final int TYPE_NONE = 0;     // moves and expires but is not drawn
    public static final int TYPE_DOT = 1;      // 1x1 point particle
    public static final int TYPE_LINE = 2;     // line from the position by (lineDx, lineDy)

    public int type;

    /**
     * Positions carry 4 fraction bits, so 16 equals one pixel.
     */
    public int xFixed;  ///< .4 fixed-point X position
    public int yFixed;  ///< .4 fixed-point Y position
    public int dxFixed;
    public int dyFixed;
    public int lineDx;
    public int lineDy;
    public int lifeTime;

    Particle(MainCanvas owner) {
        this.owner = owner;
        type = -1;
    }

    void spawn(int type,
               int xPixels, int yPixels,
               int dxFixed, int dyFixed,
               int lengthOrWidth, int lifeTime) {
        this.type = type;
        // Pixel positions become .4 fixed point, e.g. 10 px is stored as 160; velocities are
        // already in that unit, so dxFixed = 16 moves one pixel per tick.
        xFixed = xPixels << 4;
        yFixed = yPixels << 4;
        this.dxFixed = dxFixed;
        this.dyFixed = dyFixed;
        this.lifeTime = lifeTime;
        switch (this.type) {
            // A line (and TYPE_NONE) runs lengthOrWidth pixels down; a dot keeps whatever the slot
            // held before, which it does not use.
            case TYPE_NONE:
            case TYPE_LINE: lineDx = 0; lineDy = lengthOrWidth; break;
        }
    }

    void update() {
        // Lifetime is in milliseconds of frameDelta, so it does not depend on the tick rate; once
        // it goes below zero the slot is freed.
        this.lifeTime = (int) (lifeTime - owner.frameDelta);
        if (lifeTime < 0) {
            type = -1;
            return;
        }
        if (dxFixed != 0 || dyFixed != 0) {
            xFixed += dxFixed;
            yFixed += dyFixed;
        }
    }

    void paint(Graphics g) {
        // No color is set here, so particles use whatever color the caller last set.
        switch (type) {
            case TYPE_DOT:
                g.drawLine(xFixed >> 4, yFixed >> 4, xFixed >> 4, yFixed >> 4);
                break;
            case TYPE_LINE:
                g.drawLine(xFixed >> 4, yFixed >> 4,
                           (xFixed >> 4) + lineDx,
                           (yFixed >> 4) + lineDy);
                break;
        }
    }
}
