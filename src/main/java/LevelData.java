import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 2: the tank and plane duel.
 */
public class LevelData {
    private final MainCanvas game;

    /** Level chosen under Game Options. */
    public int levelIndex = 0;

    /** One row a level: {vehicle, arena, missiles, billiard}. */
    public static final int[][] levelData = {
        {0, 0, 0, 0}, {0, 1, 0, 0}, {0, 2, 0, 0}, {0, 0, 1, 0}, {0, 1, 1, 0},
        {0, 2, 1, 0}, {0, 1, 2, 0}, {0, 2, 2, 0}, {0, 1, 2, 1}, {0, 2, 2, 1},
        {1, 0, 0, 0}, {1, 4, 1, 0}, {2, 0, 0, 0}, {2, 0, 1, 0}, {2, 4, 1, 0}
    };

    // saved state (MenuScreen.saveGame / loadGame)
    public int score, lives, bonus, mode, difficulty, stage, flags;
    public int timer, ticks, spawns, kills, mapType;
    public int[] xs = new int[2], ys = new int[2], targetX = new int[2], targetY = new int[2];
    public int[] angles = new int[2], weapons = new int[2];
    public boolean[] visible = new boolean[2], alive = new boolean[2], shielded = new boolean[2];
    public boolean[] flipped = new boolean[2], fired = new boolean[2], hidden = new boolean[2];
    public boolean[] active = new boolean[2];
    public int[] hits = new int[2], misses = new int[2], ownerIds = new int[2], ammo = new int[2];
    public int[] speeds = new int[2], delays = new int[2];

    public LevelData(MainCanvas game) {
        this.game = game;
    }

    public void start() {
    }

    public void reset() {
    }

    public void tick() {
    }

    public void paint(Graphics g) {
    }
}
