import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet headless in MicroEmulator and steps its loop by hand. */
public abstract class MidletHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * UP to FIRE are the MIDP number-key codes KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and
     * KEY_NUM5; menu tests take D-pad codes from pad.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    protected GameMIDlet midlet;
    protected MainCanvas game;

    /** Starts the MIDlet and stops its loop thread; the splash is still to come. */
    protected void startMidlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Stops the MIDlet's own loop and gives it time to end before its canvas is replaced.
        midlet.canvas.pauseGame();
        Thread.sleep(300);
        // the memory stores outlive a test: start from none
        String[] stores = {MainCanvas.SAVE_GAME_STORE, MainCanvas.SETTINGS_STORE, MainCanvas.HISCORES_STORE};
        for (int i = 0; i < stores.length; i++) {
            try {
                // A store that does not exist throws; that is ignored.
                javax.microedition.rms.RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception e) {
            }
        }
        game = midlet.canvas = new MainCanvas(midlet);
        // Marks the game running; tick stands in for the loop thread.
        game.gameRunning = true;
    }

    /** Starts the MIDlet and skips the splash to the main menu. */
    protected void startAtMainMenu() throws Exception {
        startMidlet();
        while (game.screenState == MainCanvas.SCREEN_MENU) press(SOFT_LEFT);
    }

    /** Starts the MIDlet and a new game of game n from its game menu. */
    protected void newGame(int n) throws Exception {
        startAtMainMenu();
        openGameMenu(n);
        // Entry 0 of the game menu starts a new game.
        press(SOFT_LEFT);
    }

    /** Ticks until the game has left the game screen, at most n times. */
    protected void tickUntilMenu(int n) {
        for (int i = 0; i < n && game.screenState == MainCanvas.SCREEN_GAME; i++) tick(1);
    }

    /** Past game over, enters a name and checks that the table shows the score, highlighted. */
    protected void assertNameEntryAddsToTheTable(int score) {
        tickUntilMenu(100);
        org.junit.Assert.assertEquals(MenuScreen.SCREEN_LETTER_ENTRY, game.menuScreen.screen);
        for (int i = 0; i < 3; i++) press(SOFT_LEFT);
        org.junit.Assert.assertEquals(7, game.menuScreen.screen);
        org.junit.Assert.assertEquals(score, game.menuScreen.scores[game.subScreen][game.menuScreen.highlightRow]);
    }

    /** The number of pixels that are not black. */
    protected int litPixels(javax.microedition.lcdui.Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xFFFFFF) != 0) n++;
        return n;
    }

    /** The key code of a D-pad action (UP, DOWN, LEFT, RIGHT, FIRE), for the menus. */
    protected int pad(int action) {
        return game.getKeyCode(action);
    }

    /** From the main menu, the game menu of game n. */
    protected void openGameMenu(int n) {
        game.subScreen = n;
        // The cursor carries over from earlier screens, so it is reset to entry 0.
        game.menuScreen.menuCursor = 0;
        press(SOFT_LEFT);
    }

    /** A restart: a new canvas reads what the last one saved, then passes the splash. */
    protected void restart() {
        // The old canvas stops before the new one reads the stores.
        game.stopGame();
        game = new MainCanvas(midlet);
        game.gameRunning = true;
        while (game.screenState == MainCanvas.SCREEN_MENU) press(SOFT_LEFT);
    }

    /** One pass of the game loop, with a delta of 62 ms. */
    protected void tick(int n) {
        for (int i = 0; i < n; i++) {
            // An exit is handled as the loop would: quit the MIDlet and run no more ticks.
            if (game.exitPending) {
                game.exitPending = false;
                midlet.quit();
                return;
            }
            // A fixed 62 ms delta makes timing the same on every run.
            game.frameDelta = 62;
            // tickCount is static, so it carries over between tests.
            MainCanvas.tickCount++;
            // SCREEN_MENU is the splash, SCREEN_OPTIONS all menus; otherwise subScreen picks game
            // 0, 1 or 2.
            if (game.screenState == MainCanvas.SCREEN_MENU) game.menuScreen.advanceSplash();
            else if (game.screenState == MainCanvas.SCREEN_OPTIONS) game.menuScreen.tick();
            else if (game.subScreen == 0) game.levelScreen.tick();
            else if (game.subScreen == 1) game.gameScreen.tick();
            else game.resultScreen.tick();
        }
    }

    /** Presses a key (with its soft-key label drawn first), ticks once, releases it. */
    protected void press(int key) {
        paint();
        game.keyPressed(key);
        tick(1);
        // Released after the tick, so the key is held for exactly one tick.
        game.keyReleased(key);
    }

    /** Paints the current screen into an off-screen image, as the loop does. */
    protected javax.microedition.lcdui.Image paint() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(game.screenWidth, game.screenHeight);
        game.paint(image.getGraphics());
        return image;
    }
}
