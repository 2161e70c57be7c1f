/*
 * Runs one round of a rock-shooting game. start() resets the round, tick() moves the ship, rocks,
 * shots and UFO by one frame and resolves every collision, and paint() redraws the result over a
 * cleared screen. Rocks and shots live in fixed-size parallel arrays where a size or kind of 0
 * marks a free slot, so the loops skip empty slots instead of removing entries. Countdown fields
 * (hyperspace, respawn, game over, wave, UFO) drop by the frame's elapsed ms, and their signs
 * decide which branch of tick() runs. Points and lives go through addScore() and loseShip(), which
 * also start the game-over path.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 0: the rock-shooting game. Positions and speeds are fixed point
 * (256 = 1 pixel, speeds per tick), timers are in ms of frameDelta. Everything a game needs to go
 * on stands in the fields that MenuScreen.saveGame() writes.
 */
public class LevelScreen {
    /**
     * Owning canvas: it supplies screen sizes, held-key flags, random numbers, sine tables, sound,
     * particles and text drawing.
     */
    private final MainCanvas game;

    // Game Options toggles (kept in the Settings store)
    public boolean rotatingAsteroids = true;
    public boolean classicVectors = false;
    public boolean doubleVectors = false;

    // ship: position, speed, angle (0..31, 0 = up)
    public int shipX, shipY, shipDx, shipDy, shipAngle;
    public int finalScore;          // score
    public int ships;               // ships left
    public int bonusLife;           // score of the next extra ship
    public int waveCount;           // wave, from 1
    public int hyperspaceTime;      // ms left in hyperspace
    public int respawnTime;         // ms left before the next ship, after one was destroyed
    public int ufoX, ufoY, ufoDx, ufoDy;   // UFO position and speed
    public int ufoKind;             // UFO: 0 none, 1 small, 2 large
    public int ufoFireTime;         // ms until the UFO fires
    public int ufoTime;             // ms until the next UFO
    public int gameOverTime;        // ms left of the game over message
    public int waveTime;            // ms until the next wave
    public int shots, accuracy, deaths, resets, checkpoint;   // unused

    // rocks: size (0 free, 1 small, 2 medium, 3 large), position, speed, angle, spin
    public byte[] rockSize = new byte[40];
    public int[] rockX = new int[40];
    public int[] rockY = new int[40];
    public int[] rockDx = new int[40];
    public int[] rockDy = new int[40];
    public int[] rockAngle = new int[40];
    public int[] rockSpin = new int[40];

    // shots: kind (0 free, 1 the ship's, 2 the UFO's), position, speed, ms to live
    public byte[] shotKind = new byte[8];
    public int[] shotX = new int[8];
    public int[] shotY = new int[8];
    public int[] shotDx = new int[8];
    public int[] shotDy = new int[8];
    public int[] shotTime = new int[8];

    /**
     * Forty is enough: a wave only starts once every rock is gone, and each of at most 10 large
     * rocks can become at most four small ones, so 10 × 4 = 40.
     */
    public static final int ROCK_SLOTS = 40;
    /**
     * Ship shots alive at once. fire() looks only at shot slots 0 to 5 and tickUfo() only at slots
     * 6 and 7, so ship and UFO never compete for a slot.
     */
    public static final int SHIP_SHOTS = 4;
    public static final int EXTRA_LIFE_STEP = 10000;
    /**
     * Pixel radius by size, used both for hit tests and for the drawn outline; a large rock (3) is
     * 10 px.
     */
    private static final int[] rockRadius = {0, 3, 6, 10};
    /**
     * Points by size: the smaller the rock, the more it is worth.
     */
    private static final int[] rockScore = {0, 100, 50, 20};
    /** Radius of each of a rock's 8 corners, in eighths. */
    private static final int[] rockShape = {8, 6, 8, 7, 5, 8, 6, 7};

    /**
     * Set only while up is held with the ship in play; paint() reads it to draw the flame.
     */
    private boolean thrusting = false;

    public LevelScreen(MainCanvas game) {
        this.game = game;
    }

    /**
     * Shots and rocks are cleared before nextWave() places new ones, and nextWave() raises
     * waveCount from 0, so a new game opens on wave 1 with 4 rocks.
     */
    public void start() {
        finalScore = 0;
        ships = 3;
        bonusLife = EXTRA_LIFE_STEP;
        waveCount = 0;
        gameOverTime = 0;
        ufoKind = 0;
        ufoTime = 10000;
        for (int i = 0; i < 8; i++) shotKind[i] = 0;
        for (int i = 0; i < ROCK_SLOTS; i++) rockSize[i] = 0;
        newShip();
        nextWave();
        game.clearParticles();
        game.gameInProgress[0] = true;
    }

    private void newShip() {
        // Shifting by 7 is half of the fixed-point shift of 8, giving the centre; a width of 176
        // gives 22528, which is 88 px.
        shipX = game.screenWidth << 7;
        shipY = game.playAreaHeight << 7;
        shipDx = shipDy = shipAngle = 0;
        // Clearing both timers puts the ship in play at once unless a game-over message is
        // showing.
        hyperspaceTime = respawnTime = 0;
    }

    void nextWave() {
        waveCount++;
        // Wave 1 gets 4 rocks, wave 2 gets 5, and from wave 7 on every wave gets 10.
        int count = Math.min(3 + waveCount, 10);
        for (int i = 0; i < count; i++) {
            // large rocks drift in from the left or the top edge
            if (MainCanvas.randomInt(2) == 0) {
                // Placed on the left or top edge with a random heading; wrap() carries rocks that
                // head outward round to the far side.
                addRock(3, 0, MainCanvas.randomInt(game.playAreaHeight) << 8);
            } else {
                addRock(3, MainCanvas.randomInt(game.screenWidth) << 8, 0);
            }
        }
    }

    /** Puts a rock of the given size in a free slot, flying in a random direction; -1 if none is free. */
    int addRock(int size, int x, int y) {
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (rockSize[i] == 0) {
                // One of the same 32 headings the ship uses.
                int a = MainCanvas.randomInt(32);
                // smaller rocks fly faster
                int speed = 96 + (3 - size) * 64 + MainCanvas.randomInt(64);
                rockSize[i] = (byte) size;
                rockX[i] = x;
                rockY[i] = y;
                // The table value times the speed, shifted back by 8 bits, splits the speed into
                // its x and y parts.
                rockDx[i] = MainCanvas.sineTable[a] * speed >> 8;
                rockDy[i] = MainCanvas.cosineTable[a] * speed >> 8;
                rockAngle[i] = MainCanvas.randomInt(32);
                // Spin is either -1 or +1 angle step.
                rockSpin[i] = MainCanvas.randomInt(2) * 2 - 1;
                return i;
            }
        }
        // All 40 slots are taken; hitRock() ignores the result, so that fragment is simply not
        // created.
        return -1;
    }

    /** A hit rock splits in two of the next size down, a small one is destroyed; scores when the ship shot it. */
    void hitRock(int i, boolean byShip) {
        int size = rockSize[i];
        // Only ship-caused hits score. Collisions with the UFO pass false.
        if (byShip) addScore(rockScore[size]);
        game.explode(rockX[i] >> 8, rockY[i] >> 8, 4 + size * 2);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        // The slot is freed before the halves are added, so the first half can reuse slot i. Only
        // the size is cleared, and reuse writes the same x and y back, so the second call still
        // reads the hit rock's position.
        rockSize[i] = 0;
        // Small rocks vanish. Larger ones leave two rocks one size down at the same spot, each
        // with its own random heading and speed.
        if (size > 1) {
            addRock(size - 1, rockX[i], rockY[i]);
            addRock(size - 1, rockX[i], rockY[i]);
        }
    }

    void addScore(int points) {
        finalScore += points;
        // One extra ship per call is enough: the largest award (1000) is below the 10000 step. For
        // example, 9950 + 100 = 10050 gives a ship and moves the next award to 20000.
        if (finalScore >= bonusLife) {
            bonusLife += EXTRA_LIFE_STEP;
            ships++;
            game.soundManager.playClip(SoundManager.clipIndex5, 128, 1);
        }
    }

    /**
     * Corrects by one field length only, so a single step must be shorter than the field. A width
     * of 176 gives 45056, and v = -100 becomes 44956.
     */
    private int wrap(int v, int size) {
        size <<= 8;
        if (v < 0) return v + size;
        if (v >= size) return v - size;
        return v;
    }

    /** Whether (x, y) lies within r pixels of (x2, y2); positions fixed point. */
    private static boolean near(int x, int y, int x2, int y2, int r) {
        // Deltas are cut to whole pixels before squaring, which keeps the products small. The
        // arithmetic shift rounds down, so -1 becomes -1 px while 255 becomes 0.
        int dx = (x - x2) >> 8;
        int dy = (y - y2) >> 8;
        return dx * dx + dy * dy <= r * r;
    }

    private boolean shipInPlay() {
        // The ship exists, collides and is drawn only outside the respawn wait, hyperspace and the
        // game-over message.
        return respawnTime <= 0 && hyperspaceTime <= 0 && gameOverTime <= 0;
    }

    public void tick() {
        // When the canvas refuses a tick, nothing moves and no timer counts down.
        if (!game.gameTickGoesOn()) return;
        // Elapsed ms for this frame; every countdown below drops by it.
        int dt = (int) game.frameDelta;
        int w = game.screenWidth, h = game.playAreaHeight;

        // The message runs down and endGame() fires once, on the tick that takes it to zero or
        // below.
        if (gameOverTime > 0) {
            gameOverTime -= dt;
            if (gameOverTime <= 0) game.endGame(finalScore);
        }

        // the ship
        thrusting = false;
        if (shipInPlay()) {
            // Adding 31 and masking with 31 subtracts 1 modulo 32, so angle 0 turns to 31.
            if (game.leftHeld) shipAngle = (shipAngle + 31) & 31;
            if (game.rightHeld) shipAngle = (shipAngle + 1) & 31;
            if (game.upHeld) {
                thrusting = true;
                // Each held tick adds an eighth of the table value along the heading.
                shipDx += MainCanvas.sineTable[shipAngle] >> 3;
                shipDy += MainCanvas.cosineTable[shipAngle] >> 3;
                // The thrust sound plays once every 8 ticks while up is held.
                if ((MainCanvas.tickCount & 7) == 0) game.soundManager.playClip(SoundManager.clipIndex3, 128, 1);
            }
            if (game.fireHeld) {
                // Consuming the flag gives one shot per press rather than a stream while the key
                // is held.
                game.fireHeld = false;
                fire();
            }
            if (game.downHeld) {
                game.downHeld = false;
                // One second out of play; the ship reappears at a random spot in the branch below.
                hyperspaceTime = 1000;
                game.soundManager.playClip(SoundManager.clipIndex6, 128, 1);
            }
        } else if (hyperspaceTime > 0) {
            hyperspaceTime -= dt;
            if (hyperspaceTime <= 0) {
                // back from hyperspace at a random place, standing still
                hyperspaceTime = 0;
                shipX = MainCanvas.randomInt(w) << 8;
                shipY = MainCanvas.randomInt(h) << 8;
                shipDx = shipDy = 0;
            }
        } else if (respawnTime > 0 && gameOverTime <= 0) {
            respawnTime -= dt;
            if (respawnTime <= 0) {
                // If rocks block the centre, respawnTime stays at 1. The next tick takes it to
                // zero or below again, so the check repeats every tick until the centre is clear.
                respawnTime = 1;
                if (centreClear()) newShip();
            }
        }
        // speed limit, then a gentle slowing
        shipDx = Math.max(-1024, Math.min(1024, shipDx));
        shipDy = Math.max(-1024, Math.min(1024, shipDy));
        // Removes 1/32 of the speed each tick; 1024 becomes 992.
        shipDx -= shipDx >> 5;
        shipDy -= shipDy >> 5;
        shipX = wrap(shipX + shipDx, w);
        shipY = wrap(shipY + shipDy, h);

        // rocks
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (rockSize[i] == 0) continue;
            rockX[i] = wrap(rockX[i] + rockDx[i], w);
            rockY[i] = wrap(rockY[i] + rockDy[i], h);
            // With the option on, rocks turn one step every other tick.
            if (rotatingAsteroids && (MainCanvas.tickCount & 1) == 0) rockAngle[i] = (rockAngle[i] + rockSpin[i]) & 31;
            int r = rockRadius[rockSize[i]];
            // The ship adds 3 px to the rock's radius, so a small rock hits within 6 px. Ramming
            // counts as a ship hit and scores.
            if (shipInPlay() && near(rockX[i], rockY[i], shipX, shipY, r + 3)) {
                hitRock(i, true);
                loseShip();
            } else if (ufoKind != 0 && near(rockX[i], rockY[i], ufoX, ufoY, r + 4)) {
                hitRock(i, false);
                destroyUfo(false);
            }
        }

        // Shots move after the rocks, so they are tested against the rocks' new positions.
        tickShots(dt, w, h);
        tickUfo(dt, w, h);

        // the wave ends when every rock is gone
        boolean rocksLeft = false;
        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (rockSize[i] != 0) rocksLeft = true;
        }
        if (!rocksLeft) {
            // The first empty tick starts a 2 s countdown. nextWave() runs once it reaches zero or
            // below, so the next empty field starts a fresh 2000.
            if (waveTime <= 0) waveTime = 2000;
            waveTime -= dt;
            if (waveTime <= 0) nextWave();
        }
    }

    private void fire() {
        // Counts live ship shots and finds the lowest free slot among 0 to 5.
        int active = 0;
        int free = -1;
        for (int i = 0; i < 6; i++) {
            if (shotKind[i] == 1) active++;
            else if (shotKind[i] == 0 && free == -1) free = i;
        }
        // No shot while 4 are alive or no slot is free.
        if (active >= SHIP_SHOTS || free == -1) return;
        shoot(free, 1, shipX, shipY, shipAngle, 1536);
        // The shot inherits the ship's velocity on top of its own speed.
        shotDx[free] += shipDx;
        shotDy[free] += shipDy;
        game.soundManager.playClip(SoundManager.clipIndex0, 128, 1);
    }

    private void shoot(int i, int kind, int x, int y, int angle, int speed) {
        shotKind[i] = (byte) kind;
        shotX[i] = x;
        shotY[i] = y;
        shotDx[i] = MainCanvas.sineTable[angle] * speed >> 8;
        shotDy[i] = MainCanvas.cosineTable[angle] * speed >> 8;
        // Shots from either side live 900 ms.
        shotTime[i] = 900;
    }

    private void tickShots(int dt, int w, int h) {
        for (int s = 0; s < 8; s++) {
            if (shotKind[s] == 0) continue;
            // Expiry is checked before moving, so a shot's last tick never hits anything.
            shotTime[s] -= dt;
            if (shotTime[s] <= 0) {
                shotKind[s] = 0;
                continue;
            }
            shotX[s] = wrap(shotX[s] + shotDx[s], w);
            shotY[s] = wrap(shotY[s] + shotDy[s], h);
            int x = shotX[s], y = shotY[s];
            // UFO shots test only the ship; they pass through rocks.
            if (shotKind[s] == 2) {
                if (shipInPlay() && near(x, y, shipX, shipY, 4)) {
                    shotKind[s] = 0;
                    loseShip();
                }
                continue;
            }
            // Ship shots test the UFO before any rock, with a radius of 5 for the small UFO and 7
            // for the large one, matching its drawn size.
            if (ufoKind != 0 && near(x, y, ufoX, ufoY, 3 + ufoKind * 2)) {
                shotKind[s] = 0;
                destroyUfo(true);
                continue;
            }
            for (int i = 0; i < ROCK_SLOTS; i++) {
                if (rockSize[i] != 0 && near(x, y, rockX[i], rockY[i], rockRadius[rockSize[i]] + 1)) {
                    shotKind[s] = 0;
                    hitRock(i, true);
                    // One shot destroys at most one rock.
                    break;
                }
            }
        }
    }

    private void tickUfo(int dt, int w, int h) {
        // While the game-over message shows, this timer keeps dropping but no UFO appears.
        if (ufoKind == 0) {
            ufoTime -= dt;
            if (ufoTime <= 0 && gameOverTime <= 0) {
                // small ones, which aim, come more often as the score grows
                ufoKind = MainCanvas.randomInt(3) == 0 || finalScore > 20000 ? 1 : 2;
                boolean fromLeft = MainCanvas.randomInt(2) == 0;
                // A right-side start uses the last fixed-point position inside the width, so the
                // exit check below does not end the UFO at once.
                ufoX = fromLeft ? 0 : (w << 8) - 1;
                ufoY = MainCanvas.randomInt(h) << 8;
                // Crosses at 1.5 px per tick; it does not wrap horizontally.
                ufoDx = fromLeft ? 384 : -384;
                ufoDy = 0;
                ufoFireTime = 1200;
            }
            return;
        }
        // Every 16 ticks it picks up, level or down at 1 px per tick; vertical motion wraps.
        if ((MainCanvas.tickCount & 15) == 0) ufoDy = (MainCanvas.randomInt(3) - 1) * 256;
        ufoX += ufoDx;
        ufoY = wrap(ufoY + ufoDy, h);
        // Leaving past either edge ends the UFO; the next one comes in 8 to 16 s.
        if (ufoX < 0 || ufoX >= w << 8) {
            // it has crossed the screen
            ufoKind = 0;
            ufoTime = 8000 + MainCanvas.randomInt(8000);
            return;
        }
        // UFO sound every 4 ticks.
        if ((MainCanvas.tickCount & 3) == 0) game.soundManager.playClip(SoundManager.clipIndex4, 128, 1);
        // Colliding with the ship destroys both, and neither scores.
        if (shipInPlay() && near(ufoX, ufoY, shipX, shipY, 4 + ufoKind * 2)) {
            destroyUfo(false);
            loseShip();
            return;
        }
        ufoFireTime -= dt;
        if (ufoFireTime <= 0) {
            // Fires every 1.2 s. If both UFO slots are busy, this shot is skipped and the timer
            // restarts.
            ufoFireTime = 1200;
            int s = shotKind[6] == 0 ? 6 : shotKind[7] == 0 ? 7 : -1;
            if (s != -1) {
                // a small UFO aims at the ship, a large one fires anywhere
                int a = ufoKind == 1
                    ? MainCanvas.directionIndex(ufoX >> 8, ufoY >> 8, shipX >> 8, shipY >> 8) * 2
                    : MainCanvas.randomInt(32);
                // The direction index, taken in pixels, is doubled before use as a 32-step angle.
                // UFO shots travel at 1024, slower than the ship's 1536.
                shoot(s, 2, ufoX, ufoY, a, 1024);
                game.soundManager.playClip(SoundManager.clipIndex7, 128, 1);
            }
        }
    }

    void destroyUfo(boolean byShip) {
        // Points only when the ship shot it: 1000 for small, 200 for large.
        if (byShip) addScore(ufoKind == 1 ? 1000 : 200);
        game.explode(ufoX >> 8, ufoY >> 8, 10);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        ufoKind = 0;
        // Next UFO in 8000 to 15999 ms.
        ufoTime = 8000 + MainCanvas.randomInt(8000);
    }

    void loseShip() {
        game.explode(shipX >> 8, shipY >> 8, 16);
        game.soundManager.playClip(SoundManager.clipIndex2, 128, 1);
        game.soundManager.vibrate(300, 200);
        ships--;
        // On the last ship, the 3 s message starts. respawnTime 1 keeps the ship out of play, and
        // the round is no longer flagged as in progress.
        if (ships <= 0) {
            ships = 0;
            gameOverTime = 3000;
            respawnTime = 1;
            game.gameInProgress[0] = false;
        } else {
            // Two seconds before a new ship is tried at the centre.
            respawnTime = 2000;
        }
    }

    /** Whether no rock is near the middle, where the next ship appears. */
    boolean centreClear() {
        for (int i = 0; i < ROCK_SLOTS; i++) {
            // No rock centre may lie within 30 px of the spawn point.
            if (rockSize[i] != 0 && near(rockX[i], rockY[i], game.screenWidth << 7, game.playAreaHeight << 7, 30)) {
                return false;
            }
        }
        return true;
    }

    // === drawing ===

    private void color(Graphics g, int rgb) {
        // Classic mode draws everything white.
        g.setColor(classicVectors ? 0xFFFFFF : rgb);
    }

    private void line(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        // A second copy 1 px to the right thickens every line.
        if (doubleVectors) g.drawLine(x1 + 1, y1, x2 + 1, y2);
    }

    /** Draws a closed outline of n corners at angle steps of 32 / n around (x, y), each r * radius / 8. */
    private void outline(Graphics g, int x, int y, int angle, int r, int[] radius, int[] steps) {
        // The loop runs n + 1 times. Index k % n returns to corner 0 to close the shape, and the
        // first pass only records the start point.
        int n = steps.length;
        int px = 0, py = 0;
        for (int k = 0; k <= n; k++) {
            int a = (angle + steps[k % n]) & 31;
            int rr = r * radius[k % n];
            // The shift of 11 is 3 bits for the eighths plus the 8 bits the other table products
            // drop. At a table value of 256, a large rock's radius-8 corner lands 10 × 8 × 256 >>
            // 11 = 10 px out.
            int cx = x + (MainCanvas.sineTable[a] * rr >> 11);
            int cy = y + (MainCanvas.cosineTable[a] * rr >> 11);
            if (k > 0) line(g, px, py, cx, cy);
            px = cx;
            py = cy;
        }
    }

    /**
     * Eight corners, 4 steps apart, go once round the 32-step circle.
     */
    private static final int[] rockSteps = {0, 4, 8, 12, 16, 20, 24, 28};
    /**
     * Ship shape: nose on the heading, rear corners at 13 and 19 steps, and a notch straight back
     * at 16 with radius 3/8. At r 6 that puts the corners 6 px out and the notch about 2 px.
     */
    private static final int[] shipSteps = {0, 13, 16, 19};
    private static final int[] shipRadius = {8, 8, 3, 8};
    private static final int[] ufoRadius = {8, 8};

    public void paint(Graphics g) {
        int w = game.screenWidth;
        // The whole screen is cleared, then clipped to the play area so world drawing cannot spill
        // onto the strip below it.
        g.setClip(0, 0, w, game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, game.screenHeight);
        g.setClip(0, 0, w, game.playAreaHeight);

        for (int i = 0; i < ROCK_SLOTS; i++) {
            if (rockSize[i] == 0) continue;
            color(g, 0xC08040);
            outline(g, rockX[i] >> 8, rockY[i] >> 8, rockAngle[i], rockRadius[rockSize[i]],
                    rockShape, rockSteps);
        }
        int x = shipX >> 8, y = shipY >> 8;
        if (shipInPlay()) {
            color(g, 0x60C0FF);
            outline(g, x, y, shipAngle, 6, shipRadius, shipSteps);
            // The flame shows every other tick: 9 px long and pointing opposite the heading, since
            // adding 16 is a half turn.
            if (thrusting && (MainCanvas.tickCount & 1) == 0) {
                color(g, 0xFF8000);
                int a = (shipAngle + 16) & 31;
                line(g, x, y, x + (MainCanvas.sineTable[a] * 9 >> 8), y + (MainCanvas.cosineTable[a] * 9 >> 8));
            }
        }
        if (ufoKind != 0) {
            // Same radius as the UFO's hit test for shots.
            int r = 3 + ufoKind * 2;
            x = ufoX >> 8;
            y = ufoY >> 8;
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
            if (shotKind[s] == 0) continue;
            color(g, shotKind[s] == 1 ? 0xFFFFFF : 0xFF4040);
            x = shotX[s] >> 8;
            y = shotY[s] >> 8;
            // Each shot is a 2 px vertical dash.
            line(g, x, y, x, y + 1);
        }
        color(g, 0xFFFF80);
        game.paintParticles(g);

        // The full clip is restored so score and ship count can draw outside the play area.
        g.setClip(0, 0, w, game.screenHeight);
        g.setFont(game.smallFont);
        game.drawShadowedText(g, MainCanvas.formatWithCommas(finalScore), 2, 0, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, false);
        game.drawShadowedText(g, "x" + ships, w - 2, 0, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, false);
        // gameOverTime > 0 selects the game-over text. The high-score flag comes from the final
        // score.
        game.paintPauseOrGameOver(g, gameOverTime > 0, finalScore, game.isHighScore(finalScore));
    }
}
