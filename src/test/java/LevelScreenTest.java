/*
 * Tests the rock-shooting game (game 0) through MidletHarness: each test starts a new game from
 * its menu, empties the field and pushes the UFO and wave timers far off, then steps the loop with
 * tick and press and reads LevelScreen fields directly. Positions and speeds are fixed point with
 * 8 fractional bits, so helpers shift pixel values left by 8 and read them back with >> 8. Some
 * tests paint into an off-screen image and count lit pixels to check the drawing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelScreenTest extends MidletHarness {
    private LevelScreen rocks;

    private void start() throws Exception {
        newGame(0);
        rocks = game.levelScreen;
        // A large ufoTime keeps the UFO away. The UFO test sets it to 1 to bring one in on the
        // next tick. Clearing the rocks afterwards leaves only the rocks a test adds.
        rocks.ufoTime = 1000000;
        clearRocks();
    }

    private void clearRocks() {
        // Size 0 empties a slot. waveTime is set high so the empty field does not start the next
        // wave, which the wave test triggers by setting it to 0.
        for (int i = 0; i < LevelScreen.ROCK_SLOTS; i++) rocks.rockSize[i] = 0;
        rocks.waveTime = 100000;
    }

    /** A still rock of the given size at (x, y) pixels. */
    private int rock(int size, int x, int y) {
        // addRock takes fixed-point coordinates and returns the slot it used. Zeroing the velocity
        // keeps the rock where the test put it.
        int i = rocks.addRock(size, x << 8, y << 8);
        rocks.rockDx[i] = rocks.rockDy[i] = 0;
        return i;
    }

    private int count(int size) {
        int n = 0;
        for (int i = 0; i < LevelScreen.ROCK_SLOTS; i++) if (rocks.rockSize[i] == size) n++;
        return n;
    }

    private void loseAllShips() {
        // Each pass waits 40 ticks on a cleared field, then drops a size-3 rock on the ship's
        // pixel position and ticks once so the collision costs a ship, until none are left.
        while (rocks.ships > 0) {
            clearRocks();
            tick(40);
            rock(3, rocks.shipX >> 8, rocks.shipY >> 8);
            tick(1);
        }
        clearRocks();
    }

    @Test
    public void newGameShootingScoresAndLosingTheShipsEndsTheGame() throws Exception {
        start();
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertTrue(game.gameInProgress[0]);
        // The rock is 30 pixels above the ship. Firing with the starting angle and 8 ticks lets
        // the shot reach it, scoring 20 and splitting it into two size-2 rocks.
        rock(3, rocks.shipX >> 8, (rocks.shipY >> 8) - 30);
        press(FIRE);
        tick(8);
        assertEquals(20, rocks.finalScore);
        assertEquals(2, count(2));
        loseAllShips();
        assertFalse(game.gameInProgress[0]);
        assertTrue(rocks.gameOverTime > 0);
        // After game over the game leaves SCREEN_GAME by itself and shows the game menu (screen 3)
        // with cursor 1.
        tickUntilMenu(100);
        assertEquals(3, game.menuScreen.screen);
        assertEquals(1, game.menuScreen.menuCursor);
    }

    @Test
    public void pauseOpensTheGameMenuAndContinueGoesOn() throws Exception {
        start();
        // A drifting ship shows the freeze: its position must not move while the menu is open, and
        // must grow on the first tick after Continue.
        rocks.shipDx = 300;
        tick(5);
        int x = rocks.shipX;
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.menuCursor);
        tick(5);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(x, rocks.shipX);
        tick(1);
        assertTrue(rocks.shipX > x);
    }

    @Test
    public void highScoreLeadsToTheNameEntryAndTheTable() throws Exception {
        start();
        rocks.finalScore = 25000;
        // bonusLife is moved past the score so no extra ship is given while the ships are being
        // lost.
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
        rocks.ships = 2;
        rocks.shipX = 40 << 8;
        rocks.shipAngle = 9;
        // The restart builds a new canvas from the saved stores. The first entry of game 0's menu
        // then brings back every field set above.
        restart();
        openGameMenu(0);
        assertEquals(0, game.menuScreen.menuCursor);
        press(SOFT_LEFT);
        // The restart replaced the canvas, so the old LevelScreen reference no longer matches the
        // game.
        rocks = game.levelScreen;
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(1234, rocks.finalScore);
        assertEquals(3, rocks.waveCount);
        assertEquals(2, rocks.ships);
        assertEquals(40, rocks.shipX >> 8);
        assertEquals(9, rocks.shipAngle);
        assertEquals(1, count(3));
    }

    @Test
    public void theThreeOptionsChangeTheDrawing() throws Exception {
        start();
        rocks.rotatingAsteroids = false;
        rocks.classicVectors = false;
        rocks.doubleVectors = false;
        int i = rock(3, 40, 40);
        int angle = rocks.rockAngle[i];
        tick(4);
        assertEquals(angle, rocks.rockAngle[i]);
        rocks.rotatingAsteroids = true;
        tick(4);
        assertTrue(angle != rocks.rockAngle[i]);

        // With doubleVectors the same scene lights more pixels than with single lines.
        int single = litPixels(paint());
        rocks.doubleVectors = true;
        assertTrue(litPixels(paint()) > single);

        javax.microedition.lcdui.Image image = paint();
        int[] rgb = new int[1];
        // The pixel 6 above the ship's centre is not white in the default style and white with
        // classicVectors, so the two styles draw the ship differently.
        image.getRGB(rgb, 0, 1, rocks.shipX >> 8, (rocks.shipY >> 8) - 6, 1, 1);
        assertTrue((rgb[0] & 0xFFFFFF) != 0xFFFFFF);
        rocks.classicVectors = true;
        paint().getRGB(rgb, 0, 1, rocks.shipX >> 8, (rocks.shipY >> 8) - 6, 1, 1);
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void rocksSplitSmallerAndFasterAndTheNextWaveHasOneMore() throws Exception {
        start();
        int i = rock(3, 20, 20);
        // The second argument decides whether points are given. A size-3 hit gives 20 and a size-2
        // hit 50 (20 + 50 = 70). A size-1 rock only disappears, and with false nothing is scored.
        rocks.hitRock(i, true);
        assertEquals(2, count(2));
        assertEquals(20, rocks.finalScore);
        for (int k = 0; k < LevelScreen.ROCK_SLOTS; k++) {
            if (rocks.rockSize[k] == 2) {
                rocks.hitRock(k, true);
                break;
            }
        }
        assertEquals(1, count(2));
        assertEquals(2, count(1));
        assertEquals(70, rocks.finalScore);
        for (int k = 0; k < LevelScreen.ROCK_SLOTS; k++) {
            if (rocks.rockSize[k] == 1) {
                rocks.hitRock(k, false);
                break;
            }
        }
        assertEquals(1, count(1));
        assertEquals(70, rocks.finalScore);

        int wave = rocks.waveCount;
        clearRocks();
        rocks.waveTime = 0;
        tick(40);
        assertEquals(wave + 1, rocks.waveCount);
        // A new wave has 3 plus its number of size-3 rocks, capped at 10. For example, going from
        // wave 2 to 3 gives 6 rocks.
        assertEquals(Math.min(3 + wave + 1, 10), count(3));
    }

    @Test
    public void anExtraShipAtEachStepOfTheScore() throws Exception {
        start();
        int lives = rocks.ships;
        // An extra ship comes at each 10000 points: 9990 stays below, 10010 crosses the first step
        // and 20000 the second.
        rocks.addScore(9990);
        assertEquals(lives, rocks.ships);
        rocks.addScore(20);
        assertEquals(lives + 1, rocks.ships);
        rocks.addScore(9990);
        assertEquals(lives + 2, rocks.ships);
    }

    @Test
    public void hyperspaceHidesTheShipAndBringsItBackStill() throws Exception {
        start();
        rocks.shipDx = 500;
        int x = rocks.shipX, y = rocks.shipY;
        // DOWN is hyperspace. The ship is not drawn meanwhile, is back within 17 ticks at another
        // place, and shipDx is zeroed.
        press(DOWN);
        assertTrue(rocks.hyperspaceTime > 0);
        int before = litPixels(paint());
        tick(17);
        assertEquals(0, rocks.hyperspaceTime);
        assertTrue(rocks.shipX != x || rocks.shipY != y);
        assertEquals(0, rocks.shipDx);
        assertTrue(litPixels(paint()) > before);
    }

    @Test
    public void aUfoFiresAtTheShipScoresWhenShotAndDiesOnARock() throws Exception {
        start();
        rocks.ufoTime = 1;
        tick(1);
        assertTrue(rocks.ufoKind != 0);
        // a small one to the left of the ship aims at it
        rocks.ufoKind = 1;
        rocks.ufoX = 10 << 8;
        rocks.ufoY = rocks.shipY;
        rocks.ufoDx = rocks.ufoDy = 0;
        rocks.ufoFireTime = 1;
        MainCanvas.tickCount = 1;
        tick(1);
        assertEquals(2, rocks.shotKind[6]);
        assertTrue(rocks.shotDx[6] > 0);
        assertEquals(0, rocks.shotDy[6]);
        rocks.shotKind[6] = 0;
        // Angle 24 points the ship at the UFO. The hit removes the UFO and scores 1000.
        rocks.shipAngle = 24;
        press(FIRE);
        tick(14);
        assertEquals(0, rocks.ufoKind);
        assertEquals(1000, rocks.finalScore);

        // A UFO on a rock destroys both without changing the score.
        rocks.ufoKind = 2;
        rocks.ufoX = 30 << 8;
        rocks.ufoY = 30 << 8;
        rock(3, 30, 30);
        tick(1);
        assertEquals(0, rocks.ufoKind);
        assertEquals(0, count(3));
        assertEquals(1000, rocks.finalScore);
    }

    @Test
    public void shipAndRocksWrapAroundTheEdges() throws Exception {
        start();
        // 512 is 2 pixels a tick, so a ship one pixel from the right edge comes back at the left.
        // A rock near the top moving up reappears near the bottom of the play area.
        rocks.shipX = (game.screenWidth - 1) << 8;
        rocks.shipDx = 512;
        tick(1);
        assertTrue(rocks.shipX >> 8 < 3);
        int i = rock(1, 20, 1);
        rocks.rockDy[i] = -512;
        tick(1);
        assertTrue(rocks.rockY[i] >> 8 > game.playAreaHeight - 3);
    }
}
