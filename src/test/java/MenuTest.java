/*
 * Tests the menus, the saved stores and some drawing helpers: each test starts the MIDlet through
 * MidletHarness, mostly skipped to the main menu, walks the screens with key presses and checks
 * MainCanvas and MenuScreen fields. menuScreen.screen numbers the sub-screens and menuCursor the
 * chosen entry. Persistence is checked with restart, which builds a new canvas that reads what the
 * old one saved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends MidletHarness {

    /**
     * Reads the colour at (1, 1) with alpha masked off, enough to tell a white splash image from
     * the black main menu.
     */
    private int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void splashShowsThreeImagesInTurnThenMainMenu() throws Exception {
        startMidlet();
        tick(1);
        // One tick shows a white image, and 66 more reach the main menu. The first SOFT_LEFT there
        // keeps SCREEN_MENU and the second opens the options layer. startAtMainMenu relies on this
        // by pressing until the state changes.
        assertEquals(0xFFFFFF, pixel(paint()));
        tick(66);
        assertEquals(MainCanvas.SCREEN_MENU, game.screenState);
        assertEquals(0x000000, pixel(paint()));
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_MENU, game.screenState);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.screen);
    }

    @Test
    public void quitSavesSettingsAndScoresAndEnds() throws Exception {
        startAtMainMenu();
        game.vibrationOn = false;
        game.menuScreen.scores[1][0] = 55555;
        // SOFT_RIGHT on the main menu quits. The next tick sees exitPending and calls midlet.quit,
        // after which the emulator has no context for the MIDlet. A fresh canvas then reads back
        // the settings and scores saved on the way out.
        press(SOFT_RIGHT);
        tick(1);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(midlet));
        MainCanvas again = new MainCanvas(midlet);
        assertFalse(again.vibrationOn);
        assertEquals(55555, again.menuScreen.scores[1][0]);
    }

    @Test
    public void mainMenuSlidesBetweenGamesAndOpensItsMenus() throws Exception {
        startAtMainMenu();
        // Each RIGHT moves subScreen to the next game, wrapping from 2 to 0, and 20 ticks let the
        // slide finish. LEFT from 0 wraps to 2.
        int[] expected = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            press(pad(Canvas.RIGHT));
            tick(20);
            assertEquals(expected[i], game.subScreen);
        }
        press(pad(Canvas.LEFT));
        tick(20);
        assertEquals(2, game.subScreen);
        // SOFT_LEFT opens the game menu (screen 3) and SOFT_RIGHT backs out. The second main entry
        // opens screen 1 and the third screen 2, since the cursor is kept after a back.
        press(SOFT_LEFT);
        assertEquals(3, game.menuScreen.screen);
        press(SOFT_RIGHT);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(1, game.menuScreen.screen);
        press(SOFT_RIGHT);
        assertEquals(0, game.menuScreen.screen);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(2, game.menuScreen.screen);
    }

    @Test
    public void settingsToggleAndAreKeptOverARestart() throws Exception {
        startAtMainMenu();
        // Entry 1 opens the settings, whose first entry toggles sound and second vibration.
        // vibraOn is cleared first so the assertion sees the startVibra made by switching
        // vibration on. The last press turns it off, and the restart shows both values were saved.
        game.menuScreen.menuCursor = 1;
        press(SOFT_LEFT);
        boolean sound = game.soundOn;
        press(SOFT_LEFT);
        assertEquals(!sound, game.soundOn);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertFalse(game.vibrationOn);
        com.nokia.mid.ui.DeviceControl.vibraOn = false;
        press(SOFT_LEFT);
        assertTrue(game.vibrationOn);
        assertTrue(com.nokia.mid.ui.DeviceControl.vibraOn);
        press(SOFT_LEFT);
        restart();
        assertEquals(!sound, game.soundOn);
        assertFalse(game.vibrationOn);
    }

    @Test
    public void creditsAndInstructionsWrapScrollAndGoBack() throws Exception {
        startAtMainMenu();
        // Entry 2 shows the credits, wrapped to over ten lines. DOWN and UP move scrollOffset one
        // line each, and backing out keeps the main cursor at 2.
        game.menuScreen.menuCursor = 2;
        press(SOFT_LEFT);
        assertEquals(2, game.menuScreen.screen);
        assertTrue(game.menuScreen.lineCount > 10);
        press(pad(Canvas.DOWN));
        press(pad(Canvas.DOWN));
        assertEquals(2, game.menuScreen.scrollOffset);
        press(pad(Canvas.UP));
        assertEquals(1, game.menuScreen.scrollOffset);
        press(SOFT_RIGHT);
        assertEquals(0, game.menuScreen.screen);
        assertEquals(2, game.menuScreen.menuCursor);

        openGameMenu(1);
        // Entry 3 of a game menu opens the instructions, whose two entries show the longer
        // how-to-play text and the controls. Two backs return to the game menu with its cursor
        // kept.
        game.menuScreen.menuCursor = 3;
        press(SOFT_LEFT);
        assertEquals(MenuScreen.SCREEN_INSTRUCTIONS, game.menuScreen.screen);
        press(SOFT_LEFT);
        assertEquals(MenuScreen.SCREEN_HOW_TO_PLAY, game.menuScreen.screen);
        int helpLines = game.menuScreen.lineCount;
        assertTrue(helpLines > 20);
        press(SOFT_RIGHT);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(MenuScreen.SCREEN_CONTROLS, game.menuScreen.screen);
        assertTrue(game.menuScreen.lineCount > 5 && game.menuScreen.lineCount < helpLines);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(3, game.menuScreen.screen);
        assertEquals(3, game.menuScreen.menuCursor);
    }

    @Test
    public void gameOptionsToggleAreKeptAndLevelSelectWraps() throws Exception {
        startAtMainMenu();
        openGameMenu(0);
        // Game 0's second entry opens its options (screen 4). The loop toggles each of the three
        // and moves down, and the restart shows all three flips were saved.
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(4, game.menuScreen.screen);
        LevelScreen rocks = game.levelScreen;
        boolean[] before = {rocks.rotatingAsteroids, rocks.classicVectors, rocks.doubleVectors};
        for (int i = 0; i < 3; i++) {
            press(SOFT_LEFT);
            press(pad(Canvas.DOWN));
        }
        restart();
        assertEquals(!before[0], game.levelScreen.rotatingAsteroids);
        assertEquals(!before[1], game.levelScreen.classicVectors);
        assertEquals(!before[2], game.levelScreen.doubleVectors);

        // Game 2's second entry opens level select (screen 5). levelIndex runs from 0 to 14 and
        // wraps both ways: LEFT from 0 gives 14, 15 RIGHTs from 14 return to 14, and one more
        // gives 0.
        openGameMenu(2);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(5, game.menuScreen.screen);
        press(pad(Canvas.LEFT));
        assertEquals(14, game.resultScreen.levelIndex);
        for (int i = 0; i < 15; i++) {
            press(pad(Canvas.RIGHT));
        }
        assertEquals(14, game.resultScreen.levelIndex);
        press(pad(Canvas.RIGHT));
        assertEquals(0, game.resultScreen.levelIndex);
    }

    @Test
    public void highScoresViewClearAndNameEntry() throws Exception {
        startAtMainMenu();
        openGameMenu(2);
        // Entry 4 opens screen 6, from which SOFT_LEFT shows the table (screen 7) with no
        // highlighted row. Screen 8 confirms clearing: its first entry keeps the 99, its second
        // resets the table so the top score reads 20.
        game.menuScreen.menuCursor = 4;
        press(SOFT_LEFT);
        assertEquals(6, game.menuScreen.screen);
        press(SOFT_LEFT);
        assertEquals(7, game.menuScreen.screen);
        assertEquals(-1, game.menuScreen.highlightRow);
        press(SOFT_RIGHT);
        game.menuScreen.scores[2][0] = 99;
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(8, game.menuScreen.screen);
        press(SOFT_LEFT);
        assertEquals(99, game.menuScreen.scores[2][0]);
        press(SOFT_LEFT);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        assertEquals(20, game.menuScreen.scores[2][0]);

        // a game hands its score to the name entry
        game.resultScreen.hitsScored[0] = 13;
        // hitsScored[0] is the score handed to the name entry for game 2. The three letter choices
        // give "A._", the 13 lands in row 4, which is highlighted, and both survive a restart.
        game.menuScreen.screen = MenuScreen.SCREEN_LETTER_ENTRY;
        press(pad(Canvas.UP));
        press(SOFT_LEFT);
        press(pad(Canvas.DOWN));
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals(7, game.menuScreen.screen);
        assertEquals(4, game.menuScreen.highlightRow);
        assertEquals(13, game.menuScreen.scores[2][4]);
        assertEquals("A._", game.menuScreen.playerNames[2][4]);
        restart();
        assertEquals(13, game.menuScreen.scores[2][4]);
        assertEquals("A._", game.menuScreen.playerNames[2][4]);
    }

    @Test
    public void aResumeBeforeThePausedLoopWaitsStillWakesIt() throws Exception {
        startMidlet();
        // Holding the canvas monitor stops the loop, which has already seen paused, from waiting
        // before resumeGame runs. Once the block ends the loop must still go on, shown by
        // lastTickTime becoming positive.
        synchronized (game) {
            game.paused = true;
            game.startGame();
            // the loop has seen paused and waits here for the monitor
            Thread.sleep(200);
            game.resumeGame();
        }
        Thread.sleep(500);
        assertTrue(game.lastTickTime > 0);
        game.stopGame();
    }

    @Test
    public void aLineParticleRunsItsLengthInAUsedSlot() throws Exception {
        startMidlet();
        // findFreeParticle returns an index into game.particles. The line particle painted in
        // white on a black 20 by 20 image must light exactly 11 pixels.
        Particle p = game.particles[game.findFreeParticle()];
        p.lineDx = 7;
        p.spawn(Particle.TYPE_LINE, 5, 5, 0, 0, 10, 1000);
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, 20, 20);
        g.setColor(0xFFFFFF);
        p.paint(g);
        assertEquals(11, litPixels(image));
    }

    @Test
    public void starsMoveFasterInAFasterMode() throws Exception {
        startMidlet();
        // starSpeed is private, so it is read by reflection. For each mode, 100 moves let stars
        // wrap and take new speeds, each of which must be at most -(mode + 1) and a multiple of
        // mode + 1.
        java.lang.reflect.Field field = Starfield.class.getDeclaredField("starSpeed");
        field.setAccessible(true);
        for (short mode = Starfield.MODE_MEDIUM; mode <= Starfield.MODE_FAST; mode++) {
            game.starfield.setStarMode(mode);
            // stars that wrap at the left edge get new speeds
            for (int i = 0; i < 100; i++) game.starfield.moveStars();
            int[] speeds = (int[]) field.get(game.starfield);
            for (int i = 0; i < speeds.length; i++) {
                assertTrue(speeds[i] <= -(mode + 1) && speeds[i] % (mode + 1) == 0);
            }
        }
    }
}
