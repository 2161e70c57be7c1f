import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 0: the rock-shooting game. Positions and speeds are fixed point
 * (256 = 1 pixel, speeds per tick), timers are in ms of frameDelta. Everything a game needs to go
 * on stands in the fields that MenuScreen.saveGame() writes.
 */
public class LevelScreen {
    private final MainCanvas game;

    // Game Options toggles (kept in the Settings store)
    public boolean rotatingAsteroids = true;
    public boolean classicVectors = false;
    public boolean doubleVectors = false;

    // ship: position, speed, angle (0..31, 0 = up)
    public int playCount, winCount, bestStage, bestLevel, startScore;
    public int finalScore;          // score
    public int startLives;          // ships left
    public int bonusLife;           // score of the next extra ship
    public int waveCount;           // wave, from 1
    public int combo;               // ms left in hyperspace
    public int totalKills;          // ms left before the next ship, after one was destroyed
    public int missCount, hitCount, rowOffset, pickups;   // UFO position and speed
    public int unlockedLevels;      // UFO: 0 none, 1 small, 2 large
    public int powerLevel;          // ms until the UFO fires
    public int timeLeft;            // ms until the next UFO
    public int multiplier;          // ms left of the game over message
    public int maxWave;             // ms until the next wave
    public int shots, accuracy, deaths, resets, checkpoint;   // unused

    // rocks: size (0 free, 1 small, 2 medium, 3 large), position, speed, angle, spin
    public byte[] slotKinds = new byte[40];
    public int[] slotScores = new int[40];
    public int[] slotTimes = new int[40];
    public int[] slotHits = new int[40];
    public int[] slotMisses = new int[40];
    public int[] slotShots = new int[40];
    public int[] slotBest = new int[40];

    // shots: kind (0 free, 1 the ship's, 2 the UFO's), position, speed, ms to live
    public byte[] rankKinds = new byte[8];
    public int[] rankScores = new int[8];
    public int[] rankTimes = new int[8];
    public int[] rankHits = new int[8];
    public int[] rankMisses = new int[8];
    public int[] rankShots = new int[8];

    public static final int ROCK_SLOTS = 40;
    public static final int SHIP_SHOTS = 4;
    public static final int EXTRA_LIFE_STEP = 10000;
    private static final int[] rockRadius = {0, 3, 6, 10};
    private static final int[] rockScore = {0, 100, 50, 20};
    /** Radius of each of a rock's 8 corners, in eighths. */
    private static final int[] rockShape = {8, 6, 8, 7, 5, 8, 6, 7};

    private boolean thrusting = false;

    public LevelScreen(MainCanvas game) {
        this.game = game;
    }

    public void start() {
        finalScore = 0;
        startLives = 3;
        bonusLife = EXTRA_LIFE_STEP;
        waveCount = 0;
        multiplier = 0;
        unlockedLevels = 0;
        timeLeft = 10000;
        for (int i = 0; i < 8; i++) rankKinds[i] = 0;
        for (int i = 0; i < ROCK_SLOTS; i++) slotKinds[i] = 0;
        newShip();
        nextWave();
        game.clearParticles();
        game.gameInProgress[0] = true;
    }

    private void newShip() {
        playCount = game.screenWidth << 7;
        winCount = game.playAreaHeight << 7;
        bestStage = bestLevel = startScore = 0;
        combo = totalKills = 0;
    }

    void nextWave() {
        waveCount++;
        int count = Math.min(3 + waveCount, 10);
        for (int i = 0; i < count; i++) {
            // large rocks drift in from the left or the top edge
            if (MainCanvas.randomInt(2) == 0) {
                addRock(3, 0, MainCanvas.randomInt(game.playAreaHeight) << 8);
            } else {
                addRock(3, MainCanvas.randomInt(game.screenWidth) << 8, 0);
            }
        }
    }

    /** Puts a rock of the given size in a free slot, flying in a random direction; -1 if none is free. */
    int addRock(int size, int x, int y) {
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (slotKinds[i] == 0) {
                int a = MainCanvas.randomInt(32);
                // smaller rocks fly faster
                int speed = 96 + (3 - size) * 64 + MainCanvas.randomInt(64);
                slotKinds[i] = (byte) size;
                slotScores[i] = x;
                slotTimes[i] = y;
                slotHits[i] = MainCanvas.sineTable[a] * speed >> 8;
                slotMisses[i] = MainCanvas.cosineTable[a] * speed >> 8;
                slotShots[i] = MainCanvas.randomInt(32);
                slotBest[i] = MainCanvas.randomInt(2) * 2 - 1;
                return i;
            }
        }
        return -1;
    }

    /** A hit rock splits in two of the next size down, a small one is destroyed; scores when the ship shot it. */
    void hitRock(int i, boolean byShip) {
        int size = slotKinds[i];
        if (byShip) addScore(rockScore[size]);
        game.explode(slotScores[i] >> 8, slotTimes[i] >> 8, 4 + size * 2);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        slotKinds[i] = 0;
        if (size > 1) {
            addRock(size - 1, slotScores[i], slotTimes[i]);
            addRock(size - 1, slotScores[i], slotTimes[i]);
        }
    }

    void addScore(int points) {
        finalScore += points;
        if (finalScore >= bonusLife) {
            bonusLife += EXTRA_LIFE_STEP;
            startLives++;
            game.soundManager.playClip(SoundManager.clipIndex5, 128, 1);
        }
    }

    private int wrap(int v, int size) {
        size <<= 8;
        if (v < 0) return v + size;
        if (v >= size) return v - size;
        return v;
    }

    /** Whether (x, y) lies within r pixels of (x2, y2); positions fixed point. */
    private static boolean near(int x, int y, int x2, int y2, int r) {
        int dx = (x - x2) >> 8;
        int dy = (y - y2) >> 8;
        return dx * dx + dy * dy <= r * r;
    }

    private boolean shipInPlay() {
        return totalKills <= 0 && combo <= 0 && multiplier <= 0;
    }

    public void tick() {
        if (!game.gameTickGoesOn()) return;
        int dt = (int) game.frameDelta;
        int w = game.screenWidth, h = game.playAreaHeight;

        if (multiplier > 0) {
            multiplier -= dt;
            if (multiplier <= 0) game.endGame(finalScore);
        }

        // the ship
        thrusting = false;
        if (shipInPlay()) {
            if (game.leftHeld) startScore = (startScore + 31) & 31;
            if (game.rightHeld) startScore = (startScore + 1) & 31;
            if (game.upHeld) {
                thrusting = true;
                bestStage += MainCanvas.sineTable[startScore] >> 3;
                bestLevel += MainCanvas.cosineTable[startScore] >> 3;
                if ((MainCanvas.tickCount & 7) == 0) game.soundManager.playClip(SoundManager.clipIndex3, 128, 1);
            }
            if (game.fireHeld) {
                game.fireHeld = false;
                fire();
            }
            if (game.downHeld) {
                game.downHeld = false;
                combo = 1000;
                game.soundManager.playClip(SoundManager.clipIndex6, 128, 1);
            }
        } else if (combo > 0) {
            combo -= dt;
            if (combo <= 0) {
                // back from hyperspace at a random place, standing still
                combo = 0;
                playCount = MainCanvas.randomInt(w) << 8;
                winCount = MainCanvas.randomInt(h) << 8;
                bestStage = bestLevel = 0;
            }
        } else if (totalKills > 0 && multiplier <= 0) {
            totalKills -= dt;
            if (totalKills <= 0) {
                totalKills = 1;
                if (centreClear()) newShip();
            }
        }
        // speed limit, then a gentle slowing
        bestStage = Math.max(-1024, Math.min(1024, bestStage));
        bestLevel = Math.max(-1024, Math.min(1024, bestLevel));
        bestStage -= bestStage >> 5;
        bestLevel -= bestLevel >> 5;
        playCount = wrap(playCount + bestStage, w);
        winCount = wrap(winCount + bestLevel, h);

        // rocks
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (slotKinds[i] == 0) continue;
            slotScores[i] = wrap(slotScores[i] + slotHits[i], w);
            slotTimes[i] = wrap(slotTimes[i] + slotMisses[i], h);
            if (rotatingAsteroids && (MainCanvas.tickCount & 1) == 0) slotShots[i] = (slotShots[i] + slotBest[i]) & 31;
            int r = rockRadius[slotKinds[i]];
            if (shipInPlay() && near(slotScores[i], slotTimes[i], playCount, winCount, r + 3)) {
                hitRock(i, true);
                loseShip();
            } else if (unlockedLevels != 0 && near(slotScores[i], slotTimes[i], missCount, hitCount, r + 4)) {
                hitRock(i, false);
                destroyUfo(false);
            }
        }

        tickShots(dt, w, h);
        tickUfo(dt, w, h);

        // the wave ends when every rock is gone
        boolean rocksLeft = false;
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (slotKinds[i] != 0) rocksLeft = true;
        }
        if (!rocksLeft) {
            if (maxWave <= 0) maxWave = 2000;
            maxWave -= dt;
            if (maxWave <= 0) nextWave();
        }
    }

    private void fire() {
        int active = 0;
        int free = -1;
        for (int i = 0; i < 6; i++) {
            if (rankKinds[i] == 1) active++;
            else if (rankKinds[i] == 0 && free == -1) free = i;
        }
        if (active >= SHIP_SHOTS || free == -1) return;
        shoot(free, 1, playCount, winCount, startScore, 1536);
        rankHits[free] += bestStage;
        rankMisses[free] += bestLevel;
        game.soundManager.playClip(SoundManager.clipIndex0, 128, 1);
    }

    private void shoot(int i, int kind, int x, int y, int angle, int speed) {
        rankKinds[i] = (byte) kind;
        rankScores[i] = x;
        rankTimes[i] = y;
        rankHits[i] = MainCanvas.sineTable[angle] * speed >> 8;
        rankMisses[i] = MainCanvas.cosineTable[angle] * speed >> 8;
        rankShots[i] = 900;
    }

    private void tickShots(int dt, int w, int h) {
        for (int s = 0; s < 8; s++) {
            if (rankKinds[s] == 0) continue;
            rankShots[s] -= dt;
            if (rankShots[s] <= 0) {
                rankKinds[s] = 0;
                continue;
            }
            rankScores[s] = wrap(rankScores[s] + rankHits[s], w);
            rankTimes[s] = wrap(rankTimes[s] + rankMisses[s], h);
            int x = rankScores[s], y = rankTimes[s];
            if (rankKinds[s] == 2) {
                if (shipInPlay() && near(x, y, playCount, winCount, 4)) {
                    rankKinds[s] = 0;
                    loseShip();
                }
                continue;
            }
            if (unlockedLevels != 0 && near(x, y, missCount, hitCount, 3 + unlockedLevels * 2)) {
                rankKinds[s] = 0;
                destroyUfo(true);
                continue;
            }
            for (int i = 0; i < ROCK_SLOTS; i++) {
                if (slotKinds[i] != 0 && near(x, y, slotScores[i], slotTimes[i], rockRadius[slotKinds[i]] + 1)) {
                    rankKinds[s] = 0;
                    hitRock(i, true);
                    break;
                }
            }
        }
    }

    private void tickUfo(int dt, int w, int h) {
        if (unlockedLevels == 0) {
            timeLeft -= dt;
            if (timeLeft <= 0 && multiplier <= 0) {
                // small ones, which aim, come more often as the score grows
                unlockedLevels = MainCanvas.randomInt(3) == 0 || finalScore > 20000 ? 1 : 2;
                boolean fromLeft = MainCanvas.randomInt(2) == 0;
                missCount = fromLeft ? 0 : (w << 8) - 1;
                hitCount = MainCanvas.randomInt(h) << 8;
                rowOffset = fromLeft ? 384 : -384;
                pickups = 0;
                powerLevel = 1200;
            }
            return;
        }
        if ((MainCanvas.tickCount & 15) == 0) pickups = (MainCanvas.randomInt(3) - 1) * 256;
        missCount += rowOffset;
        hitCount = wrap(hitCount + pickups, h);
        if (missCount < 0 || missCount >= w << 8) {
            // it has crossed the screen
            unlockedLevels = 0;
            timeLeft = 8000 + MainCanvas.randomInt(8000);
            return;
        }
        if ((MainCanvas.tickCount & 3) == 0) game.soundManager.playClip(SoundManager.clipIndex4, 128, 1);
        if (shipInPlay() && near(missCount, hitCount, playCount, winCount, 4 + unlockedLevels * 2)) {
            destroyUfo(false);
            loseShip();
            return;
        }
        powerLevel -= dt;
        if (powerLevel <= 0) {
            powerLevel = 1200;
            int s = rankKinds[6] == 0 ? 6 : rankKinds[7] == 0 ? 7 : -1;
            if (s != -1) {
                // a small UFO aims at the ship, a large one fires anywhere
                int a = unlockedLevels == 1
                    ? MainCanvas.directionIndex(missCount >> 8, hitCount >> 8, playCount >> 8, winCount >> 8) * 2
                    : MainCanvas.randomInt(32);
                shoot(s, 2, missCount, hitCount, a, 1024);
                game.soundManager.playClip(SoundManager.clipIndex7, 128, 1);
            }
        }
    }

    void destroyUfo(boolean byShip) {
        if (byShip) addScore(unlockedLevels == 1 ? 1000 : 200);
        game.explode(missCount >> 8, hitCount >> 8, 10);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        unlockedLevels = 0;
        timeLeft = 8000 + MainCanvas.randomInt(8000);
    }

    void loseShip() {
        game.explode(playCount >> 8, winCount >> 8, 16);
        game.soundManager.playClip(SoundManager.clipIndex2, 128, 1);
        game.soundManager.vibrate(300, 200);
        startLives--;
        if (startLives <= 0) {
            startLives = 0;
            multiplier = 3000;
            totalKills = 1;
            game.gameInProgress[0] = false;
        } else {
            totalKills = 2000;
        }
    }

    /** Whether no rock is near the middle, where the next ship appears. */
    boolean centreClear() {
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (slotKinds[i] != 0 && near(slotScores[i], slotTimes[i], game.screenWidth << 7, game.playAreaHeight << 7, 30)) {
                return false;
            }
        }
        return true;
    }

    // === drawing ===

    private void color(Graphics g, int rgb) {
        g.setColor(classicVectors ? 0xFFFFFF : rgb);
    }

    private void line(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        if (doubleVectors) g.drawLine(x1 + 1, y1, x2 + 1, y2);
    }

    /** Draws a closed outline of n corners at angle steps of 32 / n around (x, y), each r * radius / 8. */
    private void outline(Graphics g, int x, int y, int angle, int r, int[] radius, int[] steps) {
        int n = steps.length;
        int px = 0, py = 0;
        for (int k = 0; k <= n; k++) {
            int a = (angle + steps[k % n]) & 31;
            int rr = r * radius[k % n];
            int cx = x + (MainCanvas.sineTable[a] * rr >> 11);
            int cy = y + (MainCanvas.cosineTable[a] * rr >> 11);
            if (k > 0) line(g, px, py, cx, cy);
            px = cx;
            py = cy;
        }
    }

    private static final int[] rockSteps = {0, 4, 8, 12, 16, 20, 24, 28};
    private static final int[] shipSteps = {0, 13, 16, 19};
    private static final int[] shipRadius = {8, 8, 3, 8};
    private static final int[] ufoRadius = {8, 8};

    public void paint(Graphics g) {
        int w = game.screenWidth;
        g.setClip(0, 0, w, game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, game.screenHeight);
        g.setClip(0, 0, w, game.playAreaHeight);

        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (slotKinds[i] == 0) continue;
            color(g, 0xC08040);
            outline(g, slotScores[i] >> 8, slotTimes[i] >> 8, slotShots[i], rockRadius[slotKinds[i]],
                    rockShape, rockSteps);
        }
        int x = playCount >> 8, y = winCount >> 8;
        if (shipInPlay()) {
            color(g, 0x60C0FF);
            outline(g, x, y, startScore, 6, shipRadius, shipSteps);
            if (thrusting && (MainCanvas.tickCount & 1) == 0) {
                color(g, 0xFF8000);
                int a = (startScore + 16) & 31;
                line(g, x, y, x + (MainCanvas.sineTable[a] * 9 >> 8), y + (MainCanvas.cosineTable[a] * 9 >> 8));
            }
        }
        if (unlockedLevels != 0) {
            int r = 3 + unlockedLevels * 2;
            x = missCount >> 8;
            y = hitCount >> 8;
            color(g, 0x40FF40);
            line(g, x - r, y, x + r, y);
            line(g, x - r, y, x - r / 2, y - r / 2);
            line(g, x + r, y, x + r / 2, y - r / 2);
            line(g, x - r / 2, y - r / 2, x + r / 2, y - r / 2);
            line(g, x - r, y, x - r / 2, y + r / 2);
            line(g, x + r, y, x + r / 2, y + r / 2);
            line(g, x - r / 2, y + r / 2, x + r / 2, y + r / 2);
        }
        for (int s = 0; s < 8; s++) {
            if (rankKinds[s] == 0) continue;
            color(g, rankKinds[s] == 1 ? 0xFFFFFF : 0xFF4040);
            x = rankScores[s] >> 8;
            y = rankTimes[s] >> 8;
            line(g, x, y, x, y + 1);
        }
        color(g, 0xFFFF80);
        game.paintParticles(g);

        g.setClip(0, 0, w, game.screenHeight);
        g.setFont(game.smallFont);
        game.drawShadowedText(g, MainCanvas.formatWithCommas(finalScore), 2, 0, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, false);
        game.drawShadowedText(g, "x" + startLives, w - 2, 0, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, false);
        game.paintPauseOrGameOver(g, multiplier > 0, finalScore, game.isHighScore(finalScore));
    }
}
