/*
 * JUnit tests of game slot 1 through the MIDlet harness: a GameState grid of cell values, chain
 * slots, and cannons 0 to 3, which the tests call wand, spider, flea and scorpion. start() begins
 * a new game, empties the grid and pushes the timers to 1000000, so nothing appears unless a test
 * places it. Tests then set fields directly, tick or call GameState methods, and check cells, slot
 * items, scores and screen state. Cells are addressed as row * COLS + col.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest extends MidletHarness {
    private GameState field;
    private static final int COLS = GameState.GRID_COLS;

    private void start() throws Exception {
        newGame(1);
        field = game.gameScreen;
        // Huge values keep timed events from firing during a test.
        field.spawnRate = field.cooldown = field.frames = 1000000;
        for (int r = 0; r < GameState.GRID_ROWS; r++) {
            for (int c = 0; c < COLS; c++) field.grid[r][c] = 0;
        }
    }

    /** Chain 0 alone, its head at (row, col) heading by value, the rest trailing to the left. */
    private GameState.Slot chain(int row, int col, int value, int count) {
        // All 16 slots are cleared, so chain 0 is the only live one.
        for (int i = 0; i < 16; i++) field.slots[i].kind = 0;
        GameState.Slot s = field.slots[0];
        s.kind = 1;
        s.value = value;
        s.count = count;
        // The head is items[0] and each later item is one column to the left; chain(4, 10, _, 7)
        // gives 4*COLS+10 down to 4*COLS+4.
        for (int k = 0; k < count; k++) s.items[k] = (short) (row * COLS + col - k);
        return s;
    }

    private void loseAllWands() {
        while (field.lives > 0) {
            // Each pass runs 30 ticks, then puts an armed, motionless spider on the wand's spot
            // and ticks once so the contact costs a life. spawnRate is reset on every pass.
            tick(30);
            field.spawnRate = 1000000;
            GameState.Cannon spider = field.cannons[1];
            spider.armed = true;
            spider.x = field.cannons[0].x;
            spider.y = field.cannons[0].y;
            field.spiderDx = field.spiderDy = 0;
            tick(1);
        }
    }

    @Test
    public void newGameShootingScoresAndLosingTheWandsEndsTheGame() throws Exception {
        start();
        tick(1);
        assertTrue(game.gameInProgress[1]);
        GameState.Cannon wand = field.cannons[0];
        // The wand's column is its pixel x divided by the cell width.
        int col = wand.x / field.cellW();
        chain(2, col, 0, 1);
        field.speed = 1000000;
        // A value-1 cell two rows above playerTop lies in the line of fire. The first shot clears
        // it for 1 point; the second reaches the chain head at row 2 for 100, making 101.
        field.grid[GameState.playerTop() - 2][col] = 1;
        press(FIRE);
        tick(4);
        assertEquals(0, field.grid[GameState.playerTop() - 2][col]);
        assertEquals(1, field.bonusScore);
        press(FIRE);
        tick(12);
        assertEquals(101, field.bonusScore);
        loseAllWands();
        assertFalse(game.gameInProgress[1]);
        // After the game ends the harness waits for the menu, which then shows screen 3.
        tickUntilMenu(100);
        assertEquals(3, game.menuScreen.screen);
    }

    @Test
    public void pauseOpensTheGameMenuAndContinueGoesOn() throws Exception {
        start();
        tick(3);
        // The head cell must not change during the 10 paused ticks and must change within 3 ticks
        // after continuing.
        int head = field.slots[0].items[0];
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.menuCursor);
        tick(10);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(head, field.slots[0].items[0]);
        tick(3);
        assertTrue(head != field.slots[0].items[0]);
    }

    @Test
    public void highScoreLeadsToTheNameEntryAndTheTable() throws Exception {
        start();
        field.bonusScore = 30000;
        field.extraLives = 1000000;
        loseAllWands();
        assertNameEntryAddsToTheTable(30000);
    }

    @Test
    public void quitAndContinueAfterTheSplashResumesTheGame() throws Exception {
        start();
        tick(1);
        field.bonusScore = 4321;
        field.lives = 2;
        field.grid[5][5] = 3;
        chain(4, 10, GameState.VALUE_LEFT, 7);
        // After restart(), opening the game menu puts the cursor on 0, and SOFT_LEFT must bring
        // back every value set above.
        restart();
        openGameMenu(1);
        assertEquals(0, game.menuScreen.menuCursor);
        press(SOFT_LEFT);
        field = game.gameScreen;
        assertEquals(4321, field.bonusScore);
        assertEquals(2, field.lives);
        assertEquals(3, field.grid[5][5]);
        assertEquals(7, field.slots[0].count);
        assertEquals(4 * COLS + 10, field.slots[0].items[0]);
        assertEquals(4 * COLS + 4, field.slots[0].items[6]);
    }

    @Test
    public void aShotSegmentBecomesAMushroomAndSplitsTheChain() throws Exception {
        start();
        chain(3, 11, 0, 12);
        // Index 5 of a 12-long chain headed at col 11 sits at col 6. The hit turns that cell into
        // 4 for 10 points, leaves 5 segments in slot 0 and moves the 6 behind into slot 1 headed
        // at col 5 (5 + 1 + 6 = 12). Hitting slot 1's head then scores 100 and its new head is col
        // 4.
        field.hitSegment(0, 5);
        assertEquals(4, field.grid[3][6]);
        assertEquals(10, field.bonusScore);
        assertEquals(5, field.slots[0].count);
        assertEquals(1, field.slots[1].kind);
        assertEquals(6, field.slots[1].count);
        assertEquals(3 * COLS + 5, field.slots[1].items[0]);
        field.hitSegment(1, 0);
        assertEquals(110, field.bonusScore);
        assertEquals(5, field.slots[1].count);
        assertEquals(3 * COLS + 4, field.slots[1].items[0]);
    }

    @Test
    public void theChainTurnsAtEdgesAndMushroomsAndStaysInThePlayersArea() throws Exception {
        start();
        GameState.Slot s = chain(2, COLS - 1, 0, 3);
        // Heading 0 at the last column: the head drops to row 3 and the second item takes the old
        // head cell.
        field.stepChain(s);
        assertEquals(3 * COLS + COLS - 1, s.items[0]);
        assertEquals(2 * COLS + COLS - 1, s.items[1]);
        // A value-4 cell at COLS-3 stops the head after one step left. It drops to row 4 and turns
        // back toward the last column.
        field.grid[3][COLS - 3] = 4;
        field.stepChain(s);
        assertEquals(3 * COLS + COLS - 2, s.items[0]);
        field.stepChain(s);
        assertEquals(4 * COLS + COLS - 2, s.items[0]);
        field.stepChain(s);
        assertEquals(4 * COLS + COLS - 1, s.items[0]);

        int bottom = GameState.GRID_ROWS - 1;
        // A head on the bottom row climbs one row instead of dropping.
        s = chain(bottom, COLS - 1, 0, 3);
        field.stepChain(s);
        assertEquals((bottom - 1) * COLS + COLS - 1, s.items[0]);
        int top = GameState.playerTop();
        // At playerTop, heading left and up at col 0, the head goes down to the next row and never
        // above playerTop.
        s = chain(top, 0, GameState.VALUE_LEFT | GameState.VALUE_UP, 1);
        field.stepChain(s);
        assertEquals((top + 1) * COLS, s.items[0]);
    }

    @Test
    public void aPoisonedMushroomMakesItPlungeToThePlayersArea() throws Exception {
        start();
        GameState.Slot s = chain(2, 5, 0, 2);
        // Value 5 lies in the poisoned range (5 to 8) used by the mushroom test. Meeting it sends
        // the head straight down column 5, which it keeps until playerTop and then leaves sideways
        // to col 4.
        field.grid[2][6] = 5;
        field.grid[3][6] = 4;
        for (int i = 0; i < 3; i++) field.stepChain(s);
        assertEquals(5 * COLS + 5, s.items[0]);
        while (s.items[0] / COLS < GameState.playerTop()) {
            assertEquals(5, s.items[0] % COLS);
            field.stepChain(s);
        }
        field.stepChain(s);
        assertEquals(GameState.playerTop() * COLS + 4, s.items[0]);
    }

    @Test
    public void theSpiderScoresMoreTheCloserItIsToTheWand() throws Exception {
        start();
        GameState.Cannon wand = field.cannons[0], spider = field.cannons[1];
        // Distance in cells maps to points: 1 cell gives 900, 3 give 600 and 8 give 300.
        int[] cells = {1, 3, 8};
        int[] points = {900, 600, 300};
        for (int i = 0; i < 3; i++) {
            spider.armed = true;
            spider.x = wand.x;
            spider.y = wand.y - cells[i] * field.cellH();
            int before = field.bonusScore;
            field.hitEnemy(1);
            assertEquals(points[i], field.bonusScore - before);
            assertFalse(spider.armed);
        }
    }

    @Test
    public void theFleaComesOverAnEmptyPlayersAreaFallsFasterAfterAHitAndDiesOnTheSecond() throws Exception {
        start();
        // cooldown 1 lets the flea appear on the next tick over the emptied grid.
        field.cooldown = 1;
        tick(1);
        GameState.Cannon flea = field.cannons[2];
        assertTrue(flea.armed);
        int y = flea.y;
        tick(1);
        int slow = flea.y - y;
        field.hitEnemy(2);
        assertTrue(flea.armed);
        y = flea.y;
        tick(1);
        // After one hit the flea falls twice as far per tick. The two hits together add 200.
        assertEquals(2 * slow, flea.y - y);
        field.hitEnemy(2);
        assertFalse(flea.armed);
        assertEquals(200, field.bonusScore);
    }

    @Test
    public void theScorpionPoisonsTheMushroomsItTouchesUntilShot() throws Exception {
        start();
        GameState.Cannon scorpion = field.cannons[3];
        scorpion.armed = true;
        scorpion.x = 0;
        scorpion.y = 3 * field.cellH();
        field.ammo = 2;
        field.grid[3][2] = 4;
        field.grid[3][12] = 2;
        tick(12);
        // In 12 ticks from x 0 the scorpion crosses col 2, turning 4 into 8, the full poisoned
        // value. Once it is shot, col 12 keeps its 2 and the score is 1000.
        assertEquals(8, field.grid[3][2]);
        field.hitEnemy(3);
        tick(40);
        assertEquals(2, field.grid[3][12]);
        assertEquals(1000, field.bonusScore);
    }

    @Test
    public void aMushroomTakesFourHitsAndScoresWhenDestroyed() throws Exception {
        start();
        field.grid[4][4] = 4;
        field.grid[4][5] = 8;
        // Each shotHits() removes one hit: normal 4 goes 3, 2, 1, 0 and poisoned 8 goes 7, 6, 5,
        // 0. Each cell cleared scores 1, for 2 in total.
        int[] normal = {3, 2, 1, 0}, poisoned = {7, 6, 5, 0};
        for (int i = 0; i < 4; i++) {
            assertTrue(field.shotHits(4, 4, 0, 0));
            assertTrue(field.shotHits(4, 5, 0, 0));
            assertEquals(normal[i], field.grid[4][4]);
            assertEquals(poisoned[i], field.grid[4][5]);
        }
        assertEquals(2, field.bonusScore);
    }
}
