import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 2: the tank and plane duel, the player (index 0) against the phone (index 1).
 * Positions are fixed point (256 = 1 pixel) in the arena below the score line; headings run over
 * 16 directions (0 = up, clockwise); timers are in ms of frameDelta. Everything a round needs to
 * go on stands in the fields that MenuScreen.saveGame() writes.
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

    public static final int TANKS = 0, BIPLANES = 1, JETS = 2;
    public static final int GUIDED = 1, PONG = 2;
    public static final int CLOUDS = 4;
    public static final int ROUND_TIME = 90000;

    /**
     * Walls of each arena (clouds for arena 4) as {x, y, w, h} in sixteenths of the arena's width
     * and twelfths of its height.
     */
    static final int[][][] walls = {
        {},
        {{3, 2, 1, 3}, {12, 2, 1, 3}, {3, 7, 1, 3}, {12, 7, 1, 3}, {7, 5, 2, 2}},
        {{2, 2, 4, 1}, {10, 2, 4, 1}, {2, 9, 4, 1}, {10, 9, 4, 1}, {7, 0, 2, 3}, {7, 9, 2, 3},
         {4, 5, 1, 2}, {11, 5, 1, 2}},
        {},
        {{2, 1, 4, 3}, {10, 2, 4, 2}, {2, 8, 3, 2}, {9, 7, 4, 3}}
    };

    // saved state (MenuScreen.saveGame / loadGame)
    public int stage;               // level of the round in play
    public int timer;               // ms left in the round
    public int gameOverTime;        // ms left of the game over message
    public int ticks;               // ms until the phone may fire again
    public int score, lives, bonus, mode, difficulty, flags, spawns, mapType;   // unused
    public int[] hitsScored = new int[2];                            // hits scored
    public int[] vehicleX = new int[2], vehicleY = new int[2];       // vehicle positions
    public int[] angles = new int[2];                                // vehicle headings
    public int[] speeds = new int[2];                                // plane speeds a tick
    public int[] delays = new int[2];                                // ms left of a spin-out
    public boolean[] fired = new boolean[2];                         // a missile in flight
    public int[] missileX = new int[2], missileY = new int[2];       // missile positions
    public int[] missileHeading = new int[2];                        // missile headings
    public int[] missileTime = new int[2];                           // missile ms to live
    public int[] missileBounces = new int[2];                        // missile bounces
    public int[] misses = new int[2];                                // ms the phone turns away from a wall
    public boolean[] hidden = new boolean[2];                        // a plane in a cloud
    public boolean[] visible = new boolean[2], alive = new boolean[2], shielded = new boolean[2];
    public boolean[] flipped = new boolean[2], active = new boolean[2];   // unused

    public LevelData(MainCanvas game) {
        this.game = game;
    }

    /** New Game: a new round of the chosen level. */
    public void start() {
        newRound();
        game.gameInProgress[2] = true;
    }

    /** At the splash's end: a fresh round of the chosen level, or the level select set to the restored round's. */
    public void reset() {
        if (game.gameInProgress[2]) {
            // A restored round in progress keeps its level, and the level select follows it.
            levelIndex = stage;
        } else {
            newRound();
        }
    }

    void newRound() {
        stage = levelIndex;
        timer = ROUND_TIME;
        gameOverTime = 0;
        ticks = 0;
        int h = arenaH() << 8;
        for (int i = 0; i < 2; i++) {
            hitsScored[i] = 0;
            // The player starts at 1/8 of the width facing 4, the phone at 7/8 facing 12, so they
            // face each other across the arena.
            vehicleX[i] = (i == 0 ? arenaW() / 8 : arenaW() * 7 / 8) << 8;
            vehicleY[i] = h / 2;
            angles[i] = i == 0 ? 4 : 12;
            // Planes never fly slower than minSpeed, so they start at it.
            speeds[i] = vehicle() == TANKS ? 0 : minSpeed();
            delays[i] = 0;
            fired[i] = false;
            misses[i] = 0;
        }
        game.clearParticles();
    }

    int vehicle() {
        return levelData[stage][0];
    }

    int arenaTop() {
        return game.smallFont.getHeight() + 2;
    }

    int arenaW() {
        return game.screenWidth;
    }

    int arenaH() {
        return game.playAreaHeight - arenaTop();
    }

    int minSpeed() {
        return vehicle() == JETS ? 384 : 192;
    }

    int maxSpeed() {
        return vehicle() == JETS ? 1024 : 576;
    }

    /** Whether the box of half-size r around (x, y), in pixels, meets a wall (or a cloud) of the arena. */
    boolean inWall(int x, int y, int r) {
        int[][] list = walls[levelData[stage][1]];
        for (int k = 0; k < list.length; k++) {
            int wx = list[k][0] * arenaW() / 16, wy = list[k][1] * arenaH() / 12;
            int ww = list[k][2] * arenaW() / 16, wh = list[k][3] * arenaH() / 12;
            // Strict comparisons: a box that only touches a wall's edge is not in it.
            if (x + r > wx && x - r < wx + ww && y + r > wy && y - r < wy + wh) return true;
        }
        return false;
    }

    boolean outside(int x, int y, int r) {
        return x - r < 0 || y - r < 0 || x + r > arenaW() || y + r > arenaH();
    }

    /** Whether a tank at (x, y) fixed point would be stopped there by a wall or the edge. */
    boolean blocked(int x, int y) {
        // Clouds never stop anything. The tank is tested as a 9-pixel box around its centre.
        return levelData[stage][1] != CLOUDS && (inWall(x >> 8, y >> 8, 4) || outside(x >> 8, y >> 8, 4));
    }

    int wrap(int v, int size) {
        size <<= 8;
        // A single correction, enough because no move in one tick is as long as the arena. size is
        // in pixels; v is fixed point.
        return v < 0 ? v + size : v >= size ? v - size : v;
    }

    public void tick() {
        if (!game.gameTickGoesOn()) return;
        int dt = (int) game.frameDelta;
        if (gameOverTime > 0) {
            gameOverTime -= dt;
            if (gameOverTime <= 0) game.endGame(hitsScored[0]);
            return;
        }
        timer -= dt;
        if (timer <= 0) {
            timer = 0;
            gameOverTime = 3000;
            game.gameInProgress[2] = false;
            game.soundManager.playClip(hitsScored[0] > hitsScored[1] ? SoundManager.clipIndex5 : SoundManager.clipIndex7, 128, 1);
            return;
        }
        playerControls();
        phoneControls(dt);
        for (int i = 0; i < 2; i++) {
            if (delays[i] > 0) {
                // spinning out
                delays[i] -= dt;
                // Each spin-out tick turns the vehicle one step, 1/16 of a turn.
                angles[i] = (angles[i] + 1) & 15;
            }
            move(i);
            moveMissile(i, dt);
            // Computed after the move and read by phoneControls on the next tick.
            hidden[i] = levelData[stage][1] == CLOUDS && inWall(vehicleX[i] >> 8, vehicleY[i] >> 8, 0);
        }
    }

    /** Keys turn, drive or steer the player's vehicle, and fire. */
    void playerControls() {
        if (delays[0] > 0) return;
        // Turns happen on even ticks only, which halves the turn rate.
        boolean turnStep = (MainCanvas.tickCount & 1) == 0;
        int v = vehicle();
        int turn = 0;
        if (v == BIPLANES) {
            if (game.upHeld) turn = 1;
            if (game.downHeld) turn = -1;
            if (game.leftHeld) speeds[0] = Math.max(minSpeed(), speeds[0] - 32);
            if (game.rightHeld) speeds[0] = Math.min(maxSpeed(), speeds[0] + 32);
        } else {
            if (game.leftHeld) turn = -1;
            if (game.rightHeld) turn = 1;
            if (v == TANKS) speeds[0] = game.upHeld ? 384 : 0;
            if (v == JETS && game.upHeld) speeds[0] = Math.min(maxSpeed(), speeds[0] + 48);
            if (v == JETS && game.downHeld) speeds[0] = Math.max(minSpeed(), speeds[0] - 48);
        }
        if (turnStep) {
            angles[0] = (angles[0] + turn) & 15;
            // a guided missile turns with 4 and 6
            if (fired[0] && levelData[stage][2] == GUIDED) {
                if (game.leftHeld) missileHeading[0] = (missileHeading[0] + 15) & 15;
                if (game.rightHeld) missileHeading[0] = (missileHeading[0] + 1) & 15;
            }
        }
        if (game.fireHeld) {
            // Cleared even when fire() refuses, so a press made while a missile is in flight is
            // dropped.
            game.fireHeld = false;
            fire(0);
        }
    }

    /** The phone turns toward the player, drives, fires when roughly aimed and steers its guided missile. */
    void phoneControls(int dt) {
        if (ticks > 0) ticks -= dt;
        if (delays[1] > 0) return;
        int want = MainCanvas.directionIndex(vehicleX[1] >> 8, vehicleY[1] >> 8, vehicleX[0] >> 8, vehicleY[0] >> 8);
        // 0..15 steps clockwise to the wanted heading. Below 8 it turns clockwise, otherwise back:
        // want 2 at angle 14 gives 4, so it turns clockwise.
        int diff = (want - angles[1]) & 15;
        boolean turnStep = (MainCanvas.tickCount & 1) == 0;
        // After running into a wall, the phone turns clockwise for 700 ms and does not aim.
        if (misses[1] > 0) {
            // turning away from a wall it ran into
            misses[1] -= dt;
            if (turnStep) angles[1] = (angles[1] + 1) & 15;
        } else if (turnStep && diff != 0) {
            angles[1] = (angles[1] + (diff < 8 ? 1 : 15)) & 15;
        }
        if (vehicle() == TANKS) {
            speeds[1] = 256;
        } else {
            // 384 for biplanes, 704 for jets.
            speeds[1] = (minSpeed() + maxSpeed()) / 2;
        }
        // It fires within one step of aim, and never while the player is hidden in a cloud (hidden
        // is from the previous tick).
        if ((diff <= 1 || diff >= 15) && ticks <= 0 && !hidden[0]) {
            fire(1);
        }
        if (fired[1] && levelData[stage][2] == GUIDED && turnStep) {
            int d = (MainCanvas.directionIndex(missileX[1] >> 8, missileY[1] >> 8, vehicleX[0] >> 8, vehicleY[0] >> 8) - missileHeading[1]) & 15;
            if (d != 0) missileHeading[1] = (missileHeading[1] + (d < 8 ? 1 : 15)) & 15;
        }
    }

    void fire(int i) {
        if (fired[i] || delays[i] > 0) return;
        fired[i] = true;
        missileHeading[i] = angles[i];
        missileBounces[i] = 0;
        missileTime[i] = vehicle() == TANKS ? 2500 : 1500;
        // The missile starts 6 pixels ahead of the vehicle, on the vehicle's heading.
        missileX[i] = vehicleX[i] + MainCanvas.sineTable[angles[i] * 2] * 6;
        missileY[i] = vehicleY[i] + MainCanvas.cosineTable[angles[i] * 2] * 6;
        // Set for either side but counted down only for the phone, so a player shot also holds the
        // phone back for 1200 ms.
        ticks = 1200;
        game.soundManager.playClip(SoundManager.clipIndex0, 128, 1);
    }

    /** Tanks stop at walls and edges; planes fly on and wrap around. */
    void move(int i) {
        // A tank stops while spinning out; a plane keeps flying.
        if (delays[i] > 0 && vehicle() == TANKS) return;
        int s = speeds[i];
        int nx = vehicleX[i] + (MainCanvas.sineTable[angles[i] * 2] * s >> 8);
        int ny = vehicleY[i] + (MainCanvas.cosineTable[angles[i] * 2] * s >> 8);
        if (vehicle() != TANKS) {
            vehicleX[i] = wrap(nx, arenaW());
            vehicleY[i] = wrap(ny, arenaH());
        } else if (!blocked(nx, ny)) {
            vehicleX[i] = nx;
            vehicleY[i] = ny;
        } else if (i == 1 && misses[1] <= 0) {
            // Only the phone reacts to a block, and only if it is not already turning away.
            misses[1] = 700;
        }
    }

    /** Moves missile i in two half steps: it bounces (Tank-Pong) or ends at walls, then may hit a vehicle. */
    void moveMissile(int i, int dt) {
        if (!fired[i]) return;
        missileTime[i] -= dt;
        if (missileTime[i] <= 0) {
            fired[i] = false;
            return;
        }
        // Pixels a tick, in 256ths: 640 for tanks; 960 for biplanes and 1408 for jets.
        int speed = vehicle() == TANKS ? 640 : maxSpeed() + 384;
        boolean pong = levelData[stage][2] == PONG;
        for (int step = 0; step < 2 && fired[i]; step++) {
            // The >> 9 halves the speed for each of the two half steps, so a fast missile cannot
            // jump over a thin wall or a vehicle.
            int dx = MainCanvas.sineTable[missileHeading[i] * 2] * speed >> 9;
            int dy = MainCanvas.cosineTable[missileHeading[i] * 2] * speed >> 9;
            int nx = missileX[i] + dx, ny = missileY[i] + dy;
            if (vehicle() != TANKS) {
                nx = wrap(nx, arenaW());
                ny = wrap(ny, arenaH());
            } else if (inWall(nx >> 8, ny >> 8, 1) || outside(nx >> 8, ny >> 8, 1)) {
                if (!pong) {
                    fired[i] = false;
                    // Positions are relative to the arena, so arenaTop is added to reach screen y.
                    game.explode(missileX[i] >> 8, (missileY[i] >> 8) + arenaTop(), 4);
                    return;
                }
                // bounce: mirror the side that meets the wall
                if (inWall((missileX[i] + dx) >> 8, missileY[i] >> 8, 1) || outside((missileX[i] + dx) >> 8, missileY[i] >> 8, 1)) {
                    missileHeading[i] = (16 - missileHeading[i]) & 15;
                } else {
                    missileHeading[i] = (24 - missileHeading[i]) & 15;
                }
                missileBounces[i]++;
                game.soundManager.playClip(SoundManager.clipIndex6, 128, 1);
                // The missile stays where it is this half step and moves on its new heading in the
                // next.
                continue;
            }
            missileX[i] = nx;
            missileY[i] = ny;
            for (int j = 0; j < 2; j++) {
                // A vehicle spinning out cannot be hit. A missile can hit its own shooter only
                // after a bounce.
                if (fired[i] && delays[j] <= 0 && (j != i || missileBounces[i] > 0)
                        && Math.abs((nx - vehicleX[j]) >> 8) < 5 && Math.abs((ny - vehicleY[j]) >> 8) < 5) {
                    missileHits(i, j);
                }
            }
        }
    }

    /**
     * Missile i meets vehicle j. Direct Hits: the shooter scores on the opponent, and the opponent
     * when a bounced missile hits its own shooter. Billiard Hits: only a bounced missile scores, and
     * never against its own shooter.
     */
    void missileHits(int i, int j) {
        // The missile is used up even when the billiard rule scores nothing.
        fired[i] = false;
        boolean billiard = levelData[stage][3] == 1;
        if (billiard && (j == i || missileBounces[i] == 0)) return;
        // The point always goes to the other side of the vehicle that was hit.
        hitsScored[1 - j]++;
        delays[j] = 1500;
        fired[j] = false;
        game.explode(vehicleX[j] >> 8, (vehicleY[j] >> 8) + arenaTop(), 12);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        if (j == 0) game.soundManager.vibrate(300, 200);
    }

    // === drawing ===

    private void drawVehicle(Graphics g, int i, int top) {
        int x = vehicleX[i] >> 8, y = (vehicleY[i] >> 8) + top;
        int a = angles[i] * 2;
        int sx = MainCanvas.sineTable[a], sy = MainCanvas.cosineTable[a];
        g.setColor(i == 0 ? 0x60B0FF : 0xFF6040);
        if (vehicle() == TANKS) {
            g.fillRect(x - 3, y - 3, 7, 7);
            g.drawLine(x, y, x + (sx * 6 >> 8), y + (sy * 6 >> 8));
        } else {
            // fuselage along the heading, wings across it
            g.drawLine(x - (sx * 5 >> 8), y - (sy * 5 >> 8), x + (sx * 5 >> 8), y + (sy * 5 >> 8));
            int wing = vehicle() == JETS ? 1 : 0;
            int wx = x + (sx * wing >> 8), wy = y + (sy * wing >> 8);
            // The wing runs along (-sy, sx), across the heading; a jet's wing sits up to a pixel
            // further forward.
            g.drawLine(wx - (sy * 5 >> 8), wy + (sx * 5 >> 8), wx + (sy * 5 >> 8), wy - (sx * 5 >> 8));
            g.drawLine(x - (sx * 4 >> 8) - (sy * 2 >> 8), y - (sy * 4 >> 8) + (sx * 2 >> 8),
                       x - (sx * 4 >> 8) + (sy * 2 >> 8), y - (sy * 4 >> 8) - (sx * 2 >> 8));
        }
    }

    public void paint(Graphics g) {
        int w = game.screenWidth, top = arenaTop();
        g.setClip(0, 0, w, game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, game.screenHeight);
        g.setColor(vehicle() == TANKS ? 0x305020 : 0x3050A0);
        g.fillRect(0, top, arenaW(), arenaH());

        int arena = levelData[stage][1];
        for (int i = 0; i < 2; i++) {
            if (!hidden[i]) drawVehicle(g, i, top);
            if (fired[i]) {
                g.setColor(0xFFFFFF);
                g.fillRect((missileX[i] >> 8) - 1, (missileY[i] >> 8) + top - 1, 2, 2);
            }
        }
        // Walls and clouds are drawn after the vehicles and missiles and cover them.
        int[][] list = walls[arena];
        g.setColor(arena == CLOUDS ? 0xF0F0F0 : 0xC0A060);
        for (int k = 0; k < list.length; k++) {
            int wx = list[k][0] * arenaW() / 16, wy = list[k][1] * arenaH() / 12 + top;
            int ww = list[k][2] * arenaW() / 16, wh = list[k][3] * arenaH() / 12;
            if (arena == CLOUDS) g.fillRoundRect(wx, wy, ww, wh, ww / 2, wh / 2);
            else g.fillRect(wx, wy, ww, wh);
        }
        g.setColor(0xFFFF80);
        game.paintParticles(g);

        g.setFont(game.smallFont);
        game.drawShadowedText(g, "" + hitsScored[0], 2, -2, Graphics.TOP | Graphics.LEFT, 0x60B0FF, false);
        // Rounded up, so the last partial second still shows: 1 ms shows 0:01 and 90000 shows
        // 1:30.
        int sec = (timer + 999) / 1000;
        game.drawShadowedText(g, sec / 60 + ":" + (sec % 60 < 10 ? "0" : "") + sec % 60, w / 2, -2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, false);
        game.drawShadowedText(g, "" + hitsScored[1], w - 2, -2, Graphics.TOP | Graphics.RIGHT, 0xFF6040, false);
        game.paintPauseOrGameOver(g, gameOverTime > 0, hitsScored[0], hitsScored[0] > hitsScored[1]);
    }
}
