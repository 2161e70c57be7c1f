import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet headless in MicroEmulator and steps its loop by hand. */
public abstract class MidletHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    protected GameMIDlet midlet;
    protected MainCanvas game;

    /** Starts the MIDlet and stops its loop thread; the splash is still to come. */
    protected void startMidlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.canvas;
        game.pauseGame();
        Thread.sleep(300);
        game.storage.deactivate();
    }

    /** Starts the MIDlet and skips the splash to the main menu. */
    protected void startAtMainMenu() throws Exception {
        startMidlet();
        while (game.screenState == MainCanvas.SCREEN_MENU) press(SOFT_LEFT);
    }

    /** The key code of a D-pad action (UP, DOWN, LEFT, RIGHT, FIRE), for the menus. */
    protected int pad(int action) {
        return game.getKeyCode(action);
    }

    /** From the main menu, the game menu of game n. */
    protected void openGameMenu(int n) {
        game.subScreen = n;
        game.menuScreen.menuCursor = 0;
        press(SOFT_LEFT);
    }

    /** A restart: a new canvas reads what the last one saved, then passes the splash. */
    protected void restart() {
        game.stopGame();
        game = new MainCanvas(midlet);
        game.gameRunning = true;
        while (game.screenState == MainCanvas.SCREEN_MENU) press(SOFT_LEFT);
    }

    /** One pass of the game loop, with a delta of 62 ms. */
    protected void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (game.exitPending) {
                game.exitPending = false;
                midlet.quit();
                return;
            }
            game.frameDelta = 62;
            MainCanvas.tickCount++;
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
        game.keyReleased(key);
    }

    /** Paints the current screen into an off-screen image, as the loop does. */
    protected javax.microedition.lcdui.Image paint() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(game.screenWidth, game.screenHeight);
        game.paint(image.getGraphics());
        return image;
    }
}
