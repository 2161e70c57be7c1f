import static org.junit.Assert.*;

import org.junit.Test;

public class LevelScreenTest extends MidletHarness {
    private LevelScreen rocks;

    private void start() throws Exception {
        newGame(0);
        rocks = game.levelScreen;
        rocks.timeLeft = 1000000;
        clearRocks();
    }

    private void clearRocks() {
        for (int i = 0; i < LevelScreen.ROCK_SLOTS; i++) rocks.slotKinds[i] = 0;
        rocks.maxWave = 100000;
    }

    /** A still rock of the given size at (x, y) pixels. */
    private int rock(int size, int x, int y) {
        int i = rocks.addRock(size, x << 8, y << 8);
        rocks.slotHits[i] = rocks.slotMisses[i] = 0;
        return i;
    }

    private int count(int size) {
        int n = 0;
        for (int i = 0; i < LevelScreen.ROCK_SLOTS; i++) if (rocks.slotKinds[i] == size) n++;
        return n;
    }

    private void loseAllShips() {
        while (rocks.startLives > 0) {
            clearRocks();
            tick(40);
            rock(3, rocks.playCount >> 8, rocks.winCount >> 8);
            tick(1);
        }
        clearRocks();
    }

    @Test
    public void newGameShootingScoresAndLosingTheShipsEndsTheGame() throws Exception {
        start();
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertTrue(game.gameInProgress[0]);
        rock(3, rocks.playCount >> 8, (rocks.winCount >> 8) - 30);
        press(FIRE);
        tick(8);
        assertEquals(20, rocks.finalScore);
        assertEquals(2, count(2));
        loseAllShips();
        assertFalse(game.gameInProgress[0]);
        assertTrue(rocks.multiplier > 0);
        tickUntilMenu(100);
        assertEquals(3, game.menuScreen.screen);
        assertEquals(1, game.menuScreen.menuCursor);
    }

    @Test
    public void pauseOpensTheGameMenuAndContinueGoesOn() throws Exception {
        start();
        rocks.bestStage = 300;
        tick(5);
        int x = rocks.playCount;
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.menuCursor);
        tick(5);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(x, rocks.playCount);
        tick(1);
        assertTrue(rocks.playCount > x);
    }

    @Test
    public void highScoreLeadsToTheNameEntryAndTheTable() throws Exception {
        start();
        rocks.finalScore = 25000;
        rocks.bonusLife = 100000;
        loseAllShips();
        assertNameEntryAddsToTheTable(rocks.finalScore);
    }

    @Test
    public void quitAndContinueAfterARestartResumesTheGame() throws Exception {
        start();
        rock(3, 20, 20);
        rocks.finalScore = 1234;
        rocks.waveCount = 3;
        rocks.startLives = 2;
        rocks.playCount = 40 << 8;
        rocks.startScore = 9;
        restart();
        openGameMenu(0);
        assertEquals(0, game.menuScreen.menuCursor);
        press(SOFT_LEFT);
        rocks = game.levelScreen;
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(1234, rocks.finalScore);
        assertEquals(3, rocks.waveCount);
        assertEquals(2, rocks.startLives);
        assertEquals(40, rocks.playCount >> 8);
        assertEquals(9, rocks.startScore);
        assertEquals(1, count(3));
    }

    @Test
    public void theThreeOptionsChangeTheDrawing() throws Exception {
        start();
        rocks.rotatingAsteroids = false;
        rocks.classicVectors = false;
        rocks.doubleVectors = false;
        int i = rock(3, 40, 40);
        int angle = rocks.slotShots[i];
        tick(4);
        assertEquals(angle, rocks.slotShots[i]);
        rocks.rotatingAsteroids = true;
        tick(4);
        assertTrue(angle != rocks.slotShots[i]);

        int single = litPixels(paint());
        rocks.doubleVectors = true;
        assertTrue(litPixels(paint()) > single);

        javax.microedition.lcdui.Image image = paint();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, rocks.playCount >> 8, (rocks.winCount >> 8) - 6, 1, 1);
        assertTrue((rgb[0] & 0xFFFFFF) != 0xFFFFFF);
        rocks.classicVectors = true;
        paint().getRGB(rgb, 0, 1, rocks.playCount >> 8, (rocks.winCount >> 8) - 6, 1, 1);
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void rocksSplitSmallerAndFasterAndTheNextWaveHasOneMore() throws Exception {
        start();
        int i = rock(3, 20, 20);
        rocks.hitRock(i, true);
        assertEquals(2, count(2));
        assertEquals(20, rocks.finalScore);
        for (int k = 0; k < LevelScreen.ROCK_SLOTS; k++) {
            if (rocks.slotKinds[k] == 2) {
                rocks.hitRock(k, true);
                break;
            }
        }
        assertEquals(1, count(2));
        assertEquals(2, count(1));
        assertEquals(70, rocks.finalScore);
        for (int k = 0; k < LevelScreen.ROCK_SLOTS; k++) {
            if (rocks.slotKinds[k] == 1) {
                rocks.hitRock(k, false);
                break;
            }
        }
        assertEquals(1, count(1));
        assertEquals(70, rocks.finalScore);

        int wave = rocks.waveCount;
        clearRocks();
        rocks.maxWave = 0;
        tick(40);
        assertEquals(wave + 1, rocks.waveCount);
        assertEquals(Math.min(3 + wave + 1, 10), count(3));
    }

    @Test
    public void anExtraShipAtEachStepOfTheScore() throws Exception {
        start();
        int lives = rocks.startLives;
        rocks.addScore(9990);
        assertEquals(lives, rocks.startLives);
        rocks.addScore(20);
        assertEquals(lives + 1, rocks.startLives);
        rocks.addScore(9990);
        assertEquals(lives + 2, rocks.startLives);
    }

    @Test
    public void hyperspaceHidesTheShipAndBringsItBackStill() throws Exception {
        start();
        rocks.bestStage = 500;
        int x = rocks.playCount, y = rocks.winCount;
        press(DOWN);
        assertTrue(rocks.combo > 0);
        int before = litPixels(paint());
        tick(17);
        assertEquals(0, rocks.combo);
        assertTrue(rocks.playCount != x || rocks.winCount != y);
        assertEquals(0, rocks.bestStage);
        assertTrue(litPixels(paint()) > before);
    }

    @Test
    public void aUfoFiresAtTheShipScoresWhenShotAndDiesOnARock() throws Exception {
        start();
        rocks.timeLeft = 1;
        tick(1);
        assertTrue(rocks.unlockedLevels != 0);
        // a small one to the left of the ship aims at it
        rocks.unlockedLevels = 1;
        rocks.missCount = 10 << 8;
        rocks.hitCount = rocks.winCount;
        rocks.rowOffset = rocks.pickups = 0;
        rocks.powerLevel = 1;
        MainCanvas.tickCount = 1;
        tick(1);
        assertEquals(2, rocks.rankKinds[6]);
        assertTrue(rocks.rankHits[6] > 0);
        assertEquals(0, rocks.rankMisses[6]);
        rocks.rankKinds[6] = 0;
        rocks.startScore = 24;
        press(FIRE);
        tick(14);
        assertEquals(0, rocks.unlockedLevels);
        assertEquals(1000, rocks.finalScore);

        rocks.unlockedLevels = 2;
        rocks.missCount = 30 << 8;
        rocks.hitCount = 30 << 8;
        rock(3, 30, 30);
        tick(1);
        assertEquals(0, rocks.unlockedLevels);
        assertEquals(0, count(3));
        assertEquals(1000, rocks.finalScore);
    }

    @Test
    public void shipAndRocksWrapAroundTheEdges() throws Exception {
        start();
        rocks.playCount = (game.screenWidth - 1) << 8;
        rocks.bestStage = 512;
        tick(1);
        assertTrue(rocks.playCount >> 8 < 3);
        int i = rock(1, 20, 1);
        rocks.slotMisses[i] = -512;
        tick(1);
        assertTrue(rocks.slotTimes[i] >> 8 > game.playAreaHeight - 3);
    }
}
