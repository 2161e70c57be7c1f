import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 1: the mushroom-field game.
 */
public class GameState {
    private final MainCanvas game;

    public static final int GRID_ROWS = 18;
    public static final int GRID_COLS = 16;

    // saved state (MenuScreen.saveGame / loadGame)
    public int mode, score, lives, highScore, level, timer, bonus, direction, ammo, shield, speed;
    public int spawnRate, phase, wave, difficulty, playerCount, stageCount;
    public int frames, flags, rotation, cooldown, bonusScore, extraLives, pauseTime, ticksLeft, maxCombo;
    public Bullet[] bullets = new Bullet[6];
    public Cannon[] cannons = new Cannon[4];
    public Slot[] slots = new Slot[16];
    public short[][] grid = new short[GRID_ROWS][GRID_COLS];

    public static class Bullet {
        public int x, y, dx, dy, kind, owner, alive, life, reload, team;
    }

    public static class Cannon {
        public int x, y;
        public boolean armed;
    }

    public static class Slot {
        public int kind, value, count;
        public short[] items = new short[16];
    }

    public GameState(MainCanvas game) {
        this.game = game;
        for (int i = 0; i < 6; i++) bullets[i] = new Bullet();
        for (int i = 0; i < 4; i++) cannons[i] = new Cannon();
        for (int i = 0; i < 16; i++) slots[i] = new Slot();
    }

    public void start() {
    }

    public void tick() {
    }

    public void paint(Graphics g) {
    }
}
