import javax.microedition.lcdui.Graphics;

/**
 * Game of subScreen 1: the mushroom-field game. The field is a grid of cells (grid: 0 empty,
 * 1..4 a mushroom with that many hits left, 5..8 a poisoned one); the centipede moves a cell a
 * step, everything else in pixels a tick, and timers run in ms of frameDelta. Everything a game
 * needs to go on stands in the fields that MenuScreen.saveGame() writes.
 */
public class GameState {
    private final MainCanvas game;

    public static final int GRID_ROWS = 24;
    public static final int GRID_COLS = 22;
    public static final int SEGMENTS = 12;
    public static final int EXTRA_LIFE_STEP = 10000;

    public int bonusScore;          // score
    public int lives;               // wands left
    public int extraLives;          // score of the next extra wand
    public int wave;                // wave, from 1
    public int speed;               // ms a centipede step
    public int timer;               // ms gathered toward the next step
    public int pauseTime;           // ms left before the wave starts again, after the wand was destroyed
    public int ticksLeft;           // ms left of the game over message
    public int spawnRate;           // ms until the spider comes
    public int cooldown;            // ms until the flea may come
    public int frames;              // ms until the scorpion comes
    public int spiderDx, spiderDy;  // spider's speed, x and y
    public int ammo;                // scorpion's speed
    public int shield;              // hits the flea has taken
    public int mode, score, highScore, level, bonus, phase, difficulty, playerCount, stageCount;
    public int flags, maxCombo;     // unused

    /** bullets[0]: the wand's shot (alive 1 while in flight). */
    public Bullet[] bullets = new Bullet[6];
    /** cannons[0]: the wand; 1: the spider; 2: the flea; 3: the scorpion (armed: in play). */
    public Cannon[] cannons = new Cannon[4];
    /** The centipede's chains: kind 1 in play, value its heading (VALUE_*), items the cells, head first. */
    public Slot[] slots = new Slot[16];
    public short[][] grid = new short[GRID_ROWS][GRID_COLS];

    static final int VALUE_LEFT = 1, VALUE_UP = 2, VALUE_PLUNGE = 4;

    public static class Bullet {
        public int x, y, dx, dy, kind, owner, alive, life, reload, team;
    }

    public static class Cannon {
        public int x, y;
        public boolean armed;
    }

    public static class Slot {
        public int kind, value, count;
        public short[] items = new short[SEGMENTS];
    }

    public GameState(MainCanvas game) {
        this.game = game;
        for (int i = 0; i < 6; i++) bullets[i] = new Bullet();
        for (int i = 0; i < 4; i++) cannons[i] = new Cannon();
        for (int i = 0; i < 16; i++) slots[i] = new Slot();
    }

    int cellW() {
        // Integer division, e.g. 176 / 22 = 8; pixels left over at the right or bottom stay
        // outside the grid.
        return game.screenWidth / GRID_COLS;
    }

    int cellH() {
        return game.playAreaHeight / GRID_ROWS;
    }

    /** First row of the player's area, the bottom quarter. */
    static int playerTop() {
        // 24 - 6 = 18, so rows 18..23 belong to the player.
        return GRID_ROWS - GRID_ROWS / 4;
    }

    /** A new game: a field scattered with mushrooms, none in the player's area. */
    public void start() {
        bonusScore = 0;
        lives = 3;
        extraLives = EXTRA_LIFE_STEP;
        wave = 1;
        speed = 120;
        ticksLeft = 0;
        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < GRID_COLS; c++) {
                // Row 0 stays clear for the centipede that startWave places there. About one cell
                // in seven gets a full mushroom.
                grid[r][c] = (short) (r > 0 && r < playerTop() && MainCanvas.randomInt(7) == 0 ? 4 : 0);
            }
        }
        startWave();
        game.clearParticles();
    }

    /** The wave from its start: one whole centipede at the top, the wand at its place, no other enemy. */
    void startWave() {
        for (int i = 0; i < 16; i++) slots[i].kind = 0;
        Slot s = slots[0];
        s.kind = 1;
        s.value = 0;
        s.count = SEGMENTS;
        // A cell is held as row * GRID_COLS + col (row 2, col 3 is 47). The head starts at cell 11
        // and the body trails left along row 0, which start() keeps free of mushrooms.
        for (int k = 0; k < SEGMENTS; k++) s.items[k] = (short) (SEGMENTS - 1 - k);
        for (int i = 1; i < 4; i++) cannons[i].armed = false;
        cannons[0].armed = true;
        cannons[0].x = (GRID_COLS / 2) * cellW();
        cannons[0].y = (GRID_ROWS - 2) * cellH();
        bullets[0].alive = 0;
        pauseTime = 0;
        timer = 0;
        spawnRate = 4000 + MainCanvas.randomInt(4000);
        cooldown = 2000;
        frames = 12000 + MainCanvas.randomInt(8000);
    }

    void addScore(int points) {
        bonusScore += points;
        // Only one extra wand per call. Points never exceed 1000, so no single call can pass two
        // thresholds. At 9950, 100 points gives 10050 and a wand, and the next one comes at 20000.
        if (bonusScore >= extraLives) {
            extraLives += EXTRA_LIFE_STEP;
            lives++;
            game.soundManager.playClip(SoundManager.clipIndex5, 128, 1);
        }
    }

    public void tick() {
        if (!game.gameTickGoesOn()) return;
        int dt = (int) game.frameDelta;
        if (ticksLeft > 0) {
            ticksLeft -= dt;
            if (ticksLeft <= 0) game.endGame(bonusScore);
            return;
        }
        game.gameInProgress[1] = true;
        if (pauseTime > 0) {
            pauseTime -= dt;
            if (pauseTime <= 0) startWave();
            return;
        }
        moveWand();
        moveShot();
        timer += dt;
        // Several steps can run in one tick after a long frame. speed never drops below 50, so the
        // loop always ends.
        while (timer >= speed) {
            timer -= speed;
            for (int i = 0; i < 16; i++) {
                if (slots[i].kind != 0) stepChain(slots[i]);
            }
        }
        tickSpider(dt);
        tickFlea(dt);
        tickScorpion(dt);
        checkWand();

        boolean chainsLeft = false;
        for (int i = 0; i < 16; i++) {
            if (slots[i].kind != 0) chainsLeft = true;
        }
        if (!chainsLeft) {
            // the next wave comes faster
            wave++;
            // 120 ms at wave 1, 10 ms less per wave, down to 50 from wave 8.
            speed = Math.max(50, speed - 10);
            startWave();
        }
    }

    /** Whether a w x h box at (x, y) overlaps any mushroom. */
    boolean hitsMushroom(int x, int y, int w, int h) {
        int cw = cellW(), ch = cellH();
        for (int r = y / ch; r <= (y + h - 1) / ch && r < GRID_ROWS; r++) {
            for (int c = x / cw; c <= (x + w - 1) / cw && c < GRID_COLS; c++) {
                if (grid[r][c] != 0) return true;
            }
        }
        return false;
    }

    void moveWand() {
        Cannon wand = cannons[0];
        int cw = cellW(), ch = cellH();
        int nx = wand.x, ny = wand.y;
        if (game.leftHeld) nx -= 3;
        if (game.rightHeld) nx += 3;
        if (game.upHeld) ny -= 3;
        if (game.downHeld) ny += 3;
        // x runs from 0 to 21 cells, y from row 18 (playerTop) to row 23.
        nx = Math.max(0, Math.min(nx, cw * (GRID_COLS - 1)));
        ny = Math.max(playerTop() * ch, Math.min(ny, ch * (GRID_ROWS - 1)));
        // x and y are tried apart, so the wand slides along a mushroom instead of sticking to it.
        if (!hitsMushroom(nx, wand.y, cw, ch)) wand.x = nx;
        if (!hitsMushroom(wand.x, ny, cw, ch)) wand.y = ny;
        // While a shot is in flight the press stays pending and fires as soon as that shot ends;
        // clearing it makes one press give one shot.
        if (game.fireHeld && bullets[0].alive == 0) {
            game.fireHeld = false;
            bullets[0].alive = 1;
            bullets[0].x = wand.x + cw / 2;
            bullets[0].y = wand.y;
            game.soundManager.playClip(SoundManager.clipIndex0, 128, 1);
        }
    }

    /** The shot flies 16 pixels a tick, checked every 4. */
    void moveShot() {
        Bullet b = bullets[0];
        int cw = cellW(), ch = cellH();
        // Four 4-pixel steps instead of one 16-pixel jump, so the shot cannot pass over a mushroom
        // or segment narrower than 16 pixels.
        for (int step = 0; step < 4 && b.alive != 0; step++) {
            b.y -= 4;
            // Checked before the grid is indexed, so r is never negative.
            if (b.y < 0) {
                b.alive = 0;
                return;
            }
            int r = b.y / ch, c = b.x / cw;
            if (shotHits(r, c, b.x, b.y)) b.alive = 0;
        }
    }

    /** Whether the shot at cell (r, c), pixel (x, y) hit something; scores it. */
    boolean shotHits(int r, int c, int x, int y) {
        // Order matters: a mushroom in the cell stops the shot before a segment or an enemy there
        // is checked.
        if (grid[r][c] != 0) {
            // A poisoned mushroom with one hit left (5) would drop to 4 and read as a healthy full
            // one, so it is cleared instead; a poisoned one thus takes as many hits as its count,
            // like a healthy one.
            grid[r][c]--;
            if (grid[r][c] == 4) grid[r][c] = 0;
            if (grid[r][c] == 0) addScore(1);
            game.soundManager.playClip(SoundManager.clipIndex6, 128, 1);
            return true;
        }
        for (int i = 0; i < 16; i++) {
            Slot s = slots[i];
            for (int k = 0; s.kind != 0 && k < s.count; k++) {
                if (s.items[k] == r * GRID_COLS + c) {
                    hitSegment(i, k);
                    return true;
                }
            }
        }
        int cw = cellW(), ch = cellH();
        for (int i = 1; i < 4; i++) {
            Cannon e = cannons[i];
            if (e.armed && x >= e.x && x < e.x + cw && y >= e.y && y < e.y + ch) {
                hitEnemy(i);
                return true;
            }
        }
        return false;
    }

    /** A shot segment becomes a mushroom; the one behind it heads a new chain. */
    void hitSegment(int i, int k) {
        Slot s = slots[i];
        int pos = s.items[k];
        addScore(k == 0 ? 100 : 10);
        grid[pos / GRID_COLS][pos % GRID_COLS] = 4;
        game.explode(pos % GRID_COLS * cellW() + cellW() / 2, pos / GRID_COLS * cellH() + cellH() / 2, 6);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
        int rest = s.count - k - 1;
        s.count = k;
        if (k == 0) s.kind = 0;
        if (rest > 0) {
            // Every live chain has at least one segment and there are at most 12 segments in all,
            // so at most 12 of the 16 slots are in use and a free one is found.
            for (int j = 0; j < 16; j++) {
                Slot t = slots[j];
                if (t.kind == 0) {
                    t.kind = 1;
                    // The new chain keeps the horizontal and vertical heading but never starts out
                    // plunging.
                    t.value = s.value & ~VALUE_PLUNGE;
                    t.count = rest;
                    // When k is 0 the freed slot i may be the one reused here; the copy still
                    // works because each item is read before it is written over.
                    for (int m = 0; m < rest; m++) t.items[m] = s.items[k + 1 + m];
                    break;
                }
            }
        }
    }

    /** One step of a chain: the head moves on and each segment takes the cell of the one before it. */
    void stepChain(Slot s) {
        int row = s.items[0] / GRID_COLS, col = s.items[0] % GRID_COLS;
        int nr = row, nc = col;
        if ((s.value & VALUE_PLUNGE) != 0) {
            // poisoned: straight down to the player's area
            nr = row + 1;
            // The plunge ends on reaching the player's area, and the chain heads down again from
            // there.
            if (nr >= playerTop()) s.value &= ~(VALUE_PLUNGE | VALUE_UP);
        } else {
            nc = col + ((s.value & VALUE_LEFT) != 0 ? -1 : 1);
            if (nc < 0 || nc >= GRID_COLS || grid[row][nc] != 0) {
                // Only a poisoned mushroom sets the plunge, and only above the player's area. The
                // plunge begins on the next step; this step still turns back like any block.
                if (nc >= 0 && nc < GRID_COLS && grid[row][nc] > 4 && row + 1 < playerTop()) s.value |= VALUE_PLUNGE;
                // blocked: a row down (or up, in the player's area) and the other way
                nc = col;
                s.value ^= VALUE_LEFT;
                // Once low enough, a chain goes back and forth between rows 18 and 23: going up,
                // it turns down at the area's top row; going down, it turns up at the last row.
                if ((s.value & VALUE_UP) != 0 && row - 1 < playerTop()) s.value &= ~VALUE_UP;
                else if ((s.value & VALUE_UP) == 0 && row + 1 >= GRID_ROWS) s.value |= VALUE_UP;
                nr = row + ((s.value & VALUE_UP) != 0 ? -1 : 1);
            }
        }
        // Shift from the tail so each segment takes its predecessor's old cell before that cell is
        // overwritten.
        for (int k = s.count - 1; k > 0; k--) s.items[k] = s.items[k - 1];
        s.items[0] = (short) (nr * GRID_COLS + nc);
    }

    void hitEnemy(int i) {
        Cannon e = cannons[i];
        Cannon wand = cannons[0];
        if (i == 1) {
            // the spider scores more the closer it is to the wand
            int d = Math.max(Math.abs(e.x - wand.x) / cellW(), Math.abs(e.y - wand.y) / cellH());
            addScore(d <= 2 ? 900 : d <= 4 ? 600 : 300);
        } else if (i == 2 && shield == 0) {
            // the flea's first hit makes it fall twice as fast
            shield = 1;
            // Neither scored nor removed; the second hit gives 200.
            return;
        } else {
            addScore(i == 2 ? 200 : 1000);
        }
        e.armed = false;
        game.explode(e.x + cellW() / 2, e.y + cellH() / 2, 8);
        game.soundManager.playClip(SoundManager.clipIndex1, 128, 1);
    }

    /** Brings an enemy in at the left or the right edge, at random; the way it goes, 1 or -1. */
    int enterFromASide(Cannon e) {
        e.armed = true;
        boolean fromLeft = MainCanvas.randomInt(2) == 0;
        e.x = fromLeft ? 0 : cellW() * (GRID_COLS - 1);
        return fromLeft ? 1 : -1;
    }

    void tickSpider(int dt) {
        Cannon e = cannons[1];
        int cw = cellW(), ch = cellH();
        if (!e.armed) {
            spawnRate -= dt;
            if (spawnRate <= 0) {
                spiderDx = 2 * enterFromASide(e);
                e.y = playerTop() * ch;
                spiderDy = 3;
                game.soundManager.playClip(SoundManager.clipIndex4, 128, 1);
            }
            return;
        }
        e.x += spiderDx;
        e.y += spiderDy;
        // zigzag between the top and the bottom of the player's area
        if (e.y < (playerTop() - 1) * ch || e.y > (GRID_ROWS - 1) * ch) {
            spiderDy = -spiderDy;
            e.y += spiderDy;
        }
        if (e.x < 0 || e.x > cw * (GRID_COLS - 1)) {
            e.armed = false;
            spawnRate = 4000 + MainCanvas.randomInt(4000);
            return;
        }
        int r = (e.y + ch / 2) / ch, c = (e.x + cw / 2) / cw;
        // One chance in four, each tick, of eating the mushroom under the spider's centre.
        if (grid[r][c] != 0 && MainCanvas.randomInt(4) == 0) grid[r][c] = 0;
    }

    void tickFlea(int dt) {
        Cannon e = cannons[2];
        int cw = cellW(), ch = cellH();
        if (!e.armed) {
            cooldown -= dt;
            if (cooldown <= 0) {
                // The mushroom count is checked only every 2000 ms.
                cooldown = 2000;
                int count = 0;
                for (int r = playerTop(); r < GRID_ROWS; r++) {
                    for (int c = 0; c < GRID_COLS; c++) {
                        if (grid[r][c] != 0) count++;
                    }
                }
                // it comes when few mushrooms stand in the player's area
                if (count < 5) {
                    e.armed = true;
                    e.x = MainCanvas.randomInt(GRID_COLS) * cw;
                    e.y = 0;
                    shield = 0;
                }
            }
            return;
        }
        int oldRow = e.y / ch;
        // shield is reset on entry, so each flea starts slow.
        e.y += shield == 0 ? 3 : 6;
        int r = e.y / ch;
        if (r >= GRID_ROWS) {
            e.armed = false;
        } else if (r != oldRow && r < GRID_ROWS - 1 && grid[r][e.x / cw] == 0 && MainCanvas.randomInt(3) == 0) {
            grid[r][e.x / cw] = 4;
        }
    }

    void tickScorpion(int dt) {
        Cannon e = cannons[3];
        int cw = cellW(), ch = cellH();
        if (!e.armed) {
            frames -= dt;
            if (frames <= 0) {
                ammo = 2 * enterFromASide(e);
                e.y = (2 + MainCanvas.randomInt(playerTop() / 2)) * ch;
            }
            return;
        }
        e.x += ammo;
        if (e.x < 0 || e.x > cw * (GRID_COLS - 1)) {
            e.armed = false;
            frames = 15000 + MainCanvas.randomInt(10000);
            return;
        }
        int r = e.y / ch, c = (e.x + cw / 2) / cw;
        // Adding 4 keeps the hits left: 3 becomes 7. Cells that are already poisoned are left
        // alone.
        if (grid[r][c] > 0 && grid[r][c] <= 4) grid[r][c] += 4;
    }

    /** A segment, the spider or the flea touching the wand destroys it. */
    void checkWand() {
        Cannon wand = cannons[0];
        int cw = cellW(), ch = cellH();
        boolean hit = false;
        for (int i = 0; i < 16; i++) {
            Slot s = slots[i];
            for (int k = 0; s.kind != 0 && k < s.count; k++) {
                int x = s.items[k] % GRID_COLS * cw, y = s.items[k] / GRID_COLS * ch;
                if (Math.abs(x - wand.x) < cw && Math.abs(y - wand.y) < ch) hit = true;
            }
        }
        // Only the spider and the flea; the scorpion never touches the wand.
        for (int i = 1; i < 3; i++) {
            Cannon e = cannons[i];
            if (e.armed && Math.abs(e.x - wand.x) < cw && Math.abs(e.y - wand.y) < ch) hit = true;
        }
        if (!hit) return;
        game.explode(wand.x + cw / 2, wand.y + ch / 2, 16);
        game.soundManager.playClip(SoundManager.clipIndex2, 128, 1);
        game.soundManager.vibrate(300, 200);
        cannons[0].armed = false;
        lives--;
        if (lives <= 0) {
            lives = 0;
            // tick shows the game over message for 3000 ms, then calls endGame.
            ticksLeft = 3000;
            game.gameInProgress[1] = false;
        } else {
            // When the pause ends, startWave brings back a whole centipede at the top; the
            // mushrooms stay as they are.
            pauseTime = 1500;
        }
    }

    public void paint(Graphics g) {
        int w = game.screenWidth;
        int cw = cellW(), ch = cellH();
        g.setClip(0, 0, w, game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, game.screenHeight);
        g.setColor(0x202040);
        g.drawLine(0, playerTop() * ch, w, playerTop() * ch);

        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < GRID_COLS; c++) {
                int v = grid[r][c];
                if (v == 0) continue;
                // a mushroom is smaller after each hit; a poisoned one is purple
                g.setColor(v > 4 ? 0xC040FF : 0xFF8020);
                int hits = v > 4 ? v - 4 : v;
                // For example, ch = 10 with 2 hits left gives 4 pixels; a minimum of 2 keeps the
                // cap visible.
                int mh = (ch - 1) * hits / 4;
                g.fillArc(c * cw, r * ch + ch - 1 - mh, cw - 1, Math.max(2, mh), 0, 180);
                g.fillRect(c * cw + cw / 2 - 1, r * ch + ch - 1 - mh / 2, 2, mh / 2 + 1);
            }
        }
        for (int i = 0; i < 16; i++) {
            Slot s = slots[i];
            for (int k = 0; s.kind != 0 && k < s.count; k++) {
                g.setColor(k == 0 ? 0xFF2020 : 0x20E020);
                g.fillArc(s.items[k] % GRID_COLS * cw, s.items[k] / GRID_COLS * ch, cw - 1, ch - 1, 0, 360);
            }
        }
        Cannon e = cannons[1];
        if (e.armed) {
            g.setColor(0xFFFFFF);
            g.drawLine(e.x, e.y, e.x + cw, e.y + ch);
            g.drawLine(e.x + cw, e.y, e.x, e.y + ch);
            g.fillRect(e.x + cw / 2 - 2, e.y + ch / 2 - 2, 4, 4);
        }
        e = cannons[2];
        if (e.armed) {
            g.setColor(0x40C0FF);
            g.fillRect(e.x + 1, e.y, cw - 2, ch);
        }
        e = cannons[3];
        if (e.armed) {
            g.setColor(0xFFFF00);
            g.fillRect(e.x, e.y + 2, cw, ch - 3);
            // The tail leans away from the way the scorpion goes.
            g.drawLine(e.x + cw / 2, e.y + 2, e.x + cw / 2 + (ammo > 0 ? -3 : 3), e.y - 2);
        }
        e = cannons[0];
        if (e.armed) {
            g.setColor(0xE0E0E0);
            g.fillRect(e.x + cw / 2 - 1, e.y, 3, ch);
            g.setColor(0xFF40FF);
            g.fillRect(e.x + cw / 2 - 2, e.y, 5, 3);
        }
        if (bullets[0].alive != 0) {
            g.setColor(0xFFFFFF);
            g.drawLine(bullets[0].x, bullets[0].y, bullets[0].x, bullets[0].y + 3);
        }
        g.setColor(0xFFFF80);
        game.paintParticles(g);

        g.setFont(game.smallFont);
        game.drawShadowedText(g, MainCanvas.formatWithCommas(bonusScore), 2, 0, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, true);
        game.drawShadowedText(g, "x" + lives, w - 2, 0, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, true);
        game.paintPauseOrGameOver(g, ticksLeft > 0, bonusScore, game.isHighScore(bonusScore));
    }
}
