import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 0: the rock-shooting game.
 */
public class LevelScreen {
    private final MainCanvas game;

    // Game Options toggles (kept in the Settings store)
    public boolean rotatingAsteroids = true;
    public boolean classicVectors = false;
    public boolean doubleVectors = false;

    // saved state (MenuScreen.saveGame / loadGame)
    public int playCount, winCount, finalScore, bestStage, bestLevel, startLives, bonusLife, startScore;
    public int combo, totalKills, missCount, hitCount, waveCount, rowOffset, pickups, powerLevel;
    public int timeLeft, multiplier, shots, accuracy, maxWave, deaths, resets, checkpoint;
    public byte[] slotKinds = new byte[40];
    public int[] slotScores = new int[40];
    public int[] slotTimes = new int[40];
    public int[] slotHits = new int[40];
    public int[] slotMisses = new int[40];
    public int[] slotShots = new int[40];
    public int[] slotBest = new int[40];
    public int unlockedLevels;
    public byte[] rankKinds = new byte[8];
    public int[] rankScores = new int[8];
    public int[] rankTimes = new int[8];
    public int[] rankHits = new int[8];
    public int[] rankMisses = new int[8];
    public int[] rankShots = new int[8];

    public LevelScreen(MainCanvas game) {
        this.game = game;
    }

    public void start() {
    }

    public void tick() {
    }

    public void paint(Graphics g) {
    }
}
