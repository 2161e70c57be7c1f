import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: owns the game loop thread, input state, shared fonts and
 * screen metrics, the particle pool and the sub-screen objects.
 */
public class MainCanvas extends FullCanvas implements Runnable, CommandListener {

    // ---------------------------------------------------------------
    // Build-time option flags (only optionFlag08 and optionFlag09 are on).
    // ---------------------------------------------------------------
    public static final boolean optionFlag01 = false;
    public static final boolean optionFlag02 = false;
    public static final boolean optionFlag03 = false;
    public static final boolean optionFlag04 = false;
    public static final boolean optionFlag05 = false;
    public static final boolean optionFlag06 = false;
    public static final boolean optionFlag07 = false;
    public static final boolean optionFlag08 = true;
    public static final boolean optionFlag09 = true;
    public static final boolean optionFlag10 = false;
    public static final boolean optionFlag11 = false;
    public static final boolean optionFlag12 = false;
    public static final boolean optionFlag13 = false;
    public static final boolean optionFlag14 = false;
    public static final boolean optionFlag15 = false;
    public static final boolean optionFlag16 = false;
    public static final boolean optionFlag17 = false;
    public static final boolean optionFlag18 = false;
    public static final boolean optionFlag19 = false;
    public static final boolean optionFlag20 = false;
    public static final boolean optionFlag21 = false;
    public static final boolean optionFlag22 = false;
    public static final boolean optionFlag23 = false;
    public static final boolean optionFlag24 = false;
    public static final boolean optionFlag25 = false;
    public static final boolean optionFlag26 = false;
    public static final boolean optionFlag27 = false;
    public static final boolean optionFlag28 = false;
    public static final boolean optionFlag29 = false;

    // ---------------------------------------------------------------
    // Keypad direction key codes.
    // ---------------------------------------------------------------
    public static final byte KEY_UP = Canvas.KEY_NUM2;      // '2'
    public static final byte KEY_DOWN = Canvas.KEY_NUM8;    // '8'
    public static final byte KEY_LEFT = Canvas.KEY_NUM4;    // '4'
    public static final byte KEY_RIGHT = Canvas.KEY_NUM6;   // '6'
    public static final byte KEY_FIRE = Canvas.KEY_NUM5;    // '5'

    public static final boolean unusedLimit67B = false;
    public static final int unusedLimit128 = 128;
    public static final int unusedLimit67 = 67;
    public static final byte unusedLimit2 = 2;

    // ---------------------------------------------------------------
    // Soft-key slot table: each slot has a label string and a side.
    // ---------------------------------------------------------------
    private static short nextSlot;

    /**
     * Slot indices come from nextSlot in declaration order, so SLOT_SPACE..SLOT_EXIT are 0..7 and
     * SLOT_COUNT is 8; slotLabels and slotIsLeft must list their entries in this same order.
     */
    public static final int SLOT_SPACE = nextSlot++;
    public static final int SLOT_OK = nextSlot++;
    public static final int SLOT_CLEAR = nextSlot++;
    public static final int SLOT_NEXT = nextSlot++;
    public static final int SLOT_PAUSE = nextSlot++;
    public static final int SLOT_BACK = nextSlot++;
    public static final int SLOT_QUIT = nextSlot++;
    public static final int SLOT_EXIT = nextSlot++;
    public static final int SLOT_COUNT = nextSlot;

    /** String keys for each soft-key slot (index matches SLOT_*). */
    private static final int[] slotLabels = {
        Strings.SPACE, Strings.OK, Strings.CLEAR, Strings.NEXT,
        Strings.PAUSE, Strings.BACK, Strings.QUIT, Strings.EXIT,
    };

    /** Whether a slot's command counts as the left soft key. */
    private static final boolean[] slotIsLeft = {
        true, true, true, true, true, false, false, false,
    };

    // ---------------------------------------------------------------
    // Instance state.
    // ---------------------------------------------------------------

    private Command[] commands = new Command[SLOT_COUNT];
    private boolean[] commandActive = new boolean[SLOT_COUNT];

    private boolean hasLeftCommand = false;    // a left soft-key label is shown
    private boolean hasRightCommand = false;   // a right soft-key label is shown

    public static final int unusedLimit67B2 = 67;

    /** Game loop thread + pause handshake. */
    private volatile Thread gameThread = null;
    public volatile boolean paused = false;
    public volatile boolean repaintPending = false;
    /**
     * Counts down once per tick; painting happens only while the pre-decremented value stays above
     * zero, so this starting value of 3 gives two frames of painting before any repaint request.
     */
    public int frameCountdown = 3;
    public volatile boolean wasHidden = true;
    public boolean exitPending = false;

    /**
     * Starts at zero, so the first tick sees a huge delta that the 1000 ms cap in run() cuts down.
     */
    public long lastTickTime = 0L;
    public long frameDelta = 0L;
    public int fps;

    /** Global frame counter; incremented each game-loop tick. */
    public static int tickCount = 0;

    // ---------------------------------------------------------------
    // Shared managers / subsystems (referenced from many classes).
    // ---------------------------------------------------------------
    public final GameMIDlet midlet;
    public final Strings localization;
    public final SoundManager soundManager;
    public final MenuScreen menuScreen;
    public final LevelScreen levelScreen;
    public final GameState gameScreen;
    public final LevelData resultScreen;
    public final Starfield starfield;

    /**
     * Shared by randomInt() and every caller of it, so all random values come from one sequence.
     */
    public static final Random random = new Random();

    // ---------------------------------------------------------------
    // Screen metrics + shared fonts.
    // These are shared across every sub-screen, so they live on MainCanvas.
    // ---------------------------------------------------------------
    public final Font bigFont;
    public final Font smallFont;

    public int unusedInt1;
    public int fontHeight;
    private Image digitsImage = null;
    public int digitWidth;
    public int digitHeight;

    /** Save-game / settings / hiscores store names. */
    public static final String SAVE_GAME_STORE = "SaveGame";
    public static final String SETTINGS_STORE = "Settings";
    public static final String HISCORES_STORE = "Hiscores";

    public boolean soundOn;
    public boolean vibrationOn;

    /** One flag per game: a game of that index is in progress and can be continued. */
    public boolean[] gameInProgress = {false, false, false};

    /** Main game has been started (set in startGame(), cleared in stopGame()). */
    public boolean gameRunning = false;

    // Screen rect / center point shared by the sub-screens.
    public final int screenWidth;
    public final int screenHeight;
    public final int centerX;
    public final int centerY;
    /** screenHeight minus one font line for the soft-key labels. */
    public final int playAreaHeight;

    // ---------------------------------------------------------------
    // Top-level screen state machine.
    // ---------------------------------------------------------------
    public static final int SCREEN_MENU = 0;
    public static final int SCREEN_OPTIONS = 1;
    public static final int SCREEN_GAME = 2;

    public int screenState;     // 0 = menu/splash, 1 = menu/options, 2 = game

    /** Sub-state within screen 2. */
    public static final int SUB_LEVEL = 0;
    public static final int SUB_TABLE = 1;
    public static final int SUB_RESULT = 2;
    public int subScreen = 0;

    // ---------------------------------------------------------------
    // Input flags + raw key-held flags (KEY_UP/KEY_DOWN/KEY_LEFT/KEY_RIGHT/KEY_FIRE + '0'-'9','#','*').
    // ---------------------------------------------------------------

    public boolean anyKeyPressed = false;
    public boolean softLeftPressed = false;
    public boolean softRightPressed = false;

    public boolean upHeld = false;
    public boolean downHeld = false;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    public boolean fireHeld = false;
    public boolean starHeld = false;
    public boolean hashHeld = false;
    /** Raw '0'-'9' held flags. */
    public boolean[] digitHeld = {false, false, false, false, false, false, false, false, false, false};

    // ---------------------------------------------------------------
    // Particle pool.
    // ---------------------------------------------------------------
    public static final int PARTICLE_COUNT = 32;
    public Particle[] particles = new Particle[PARTICLE_COUNT];

    // ---------------------------------------------------------------
    // Lookup tables: fixed-point (256 = 1.0) trigonometry over 32 steps,
    // and the direction lookup used by directionIndex().
    // ---------------------------------------------------------------

    public static final int[] sineTable;
    public static final int[] cosineTable;
    public static final int[] directionTable;

    // ===============================================================
    // Constructor.
    // ===============================================================

    public MainCanvas(GameMIDlet midlet) {
        Font mediumSystem = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font largeSystem = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.midlet = midlet;
        // Record the drawable area directly from the Canvas.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Load the digit-glyph strip; it holds 10 frames side by side (one per 0-9).
        try {
            // If loading fails, digitsImage stays null and digitWidth/digitHeight stay 0, so
            // drawDigits() has nothing to draw from.
            digitsImage = Image.createImage("/gfx/Numbers.png");
            // One glyph frame is a tenth of the strip, e.g. a 100 px wide strip gives 10 px per
            // digit.
            digitWidth = digitsImage.getWidth() / 10;
            digitHeight = digitsImage.getHeight();
        } catch (IOException e) {
            // Ignored; the game continues without the digit strip.
        }

        int mediumHeight = mediumSystem.getHeight();
        int largeHeight = largeSystem.getHeight();

        // Prefer the biggest font that still fits more than 14 rows on screen.
        if (screenHeight / largeHeight > 14) {
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        } else if (screenHeight / mediumHeight > 14) {
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        // Same cascade but for more than 7 rows.
        if (screenHeight / largeHeight > 7) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        } else if (screenHeight / mediumHeight > 7) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        // Every line-based layout, including the soft-key bar, uses bigFont's height.
        fontHeight = bigFont.getHeight();

        // One line of bigFont is reserved at the bottom for the soft-key labels, so centerY is the
        // middle of the area above that line, not of the whole screen.
        playAreaHeight = screenHeight - fontHeight;
        centerX = screenWidth >> 1;
        centerY = playAreaHeight >> 1;

        localization = new Strings(
            System.getProperty("microedition.locale"),
            System.getProperty("microedition.encoding"));

        // The sub-screens receive this canvas before its remaining setup is finished, so their
        // constructors can rely only on the fields assigned above.
        soundManager = new SoundManager(this);
        menuScreen = new MenuScreen(this);
        levelScreen = new LevelScreen(this);
        gameScreen = new GameState(this);
        resultScreen = new LevelData(this);
        starfield = new Starfield(this);

        soundManager.loadClips();

        soundOn = soundManager.isAvailable();
        vibrationOn = soundManager.isVibrationSupported();

        // Restore persisted state (sound toggle, hi-scores, save-game snapshot).
        menuScreen.loadSettings();
        menuScreen.loadHiscores();
        // gameInProgress starts all false, so only a flag set by loadSettings() or loadHiscores()
        // can make this load the saved game.
        if (gameInProgress[0] || gameInProgress[1] || gameInProgress[2]) {
            menuScreen.loadGame();
        }

        // Every slot must hold an object before clearParticles(), updateParticles() or
        // paintParticles() run, because none of them checks for null.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i] = new Particle(this);
        }

        // The canvas always starts on the splash screen with the menu cursor on the first item.
        screenState = SCREEN_MENU;
        menuScreen.screen = MenuScreen.SCREEN_MAIN_MENU;
        menuScreen.menuCursor = 0;
    }

    // ===============================================================
    // MIDP lifecycle / paint overrides.
    // ===============================================================
    protected void showNotify() {
        // 1. Force a frame next time the loop ticks so we don't sit on a stale screen.
        repaintPending = true;

        // 2. Flush all key/command edge-state so nothing stays "held" after restore.
        anyKeyPressed = false;
        softLeftPressed = false;
        softRightPressed = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        starHeld = false;
        hashHeld = false;
        for (int i = 0; i < 10; i++) {
            digitHeld[i] = false;
        }

        // 3. Unpause the game loop.
        resumeGame();

        // Only act when coming back from a hidden state.
        if (!wasHidden) {
            return;
        }
        wasHidden = false;

        // 4. If the game screen is active and there is progress, show the setup menu.
        if (screenState == SCREEN_GAME && (gameInProgress[0] || gameInProgress[1] || gameInProgress[2])) {
            menuScreen.showSetupMenu();
        }
    }

    protected void hideNotify() {
        wasHidden = true;
        pauseGame();
    }

    public void paint(Graphics g) {
        // Nothing is drawn until startGame() has set gameRunning.
        if (!gameRunning) return;

        switch (screenState) {
            case SCREEN_MENU:
                menuScreen.paintSplash(g);
                break;
            case SCREEN_OPTIONS:
                menuScreen.paint(g);
                break;
            case SCREEN_GAME:
                switch (subScreen) {
                    case SUB_LEVEL:
                        levelScreen.paint(g);
                        break;
                    case SUB_TABLE:
                        gameScreen.paint(g);
                        break;
                    case SUB_RESULT:
                        resultScreen.paint(g);
                        break;
                }
                break;
        }
    }

    // ===============================================================
    // MIDP key input.
    //
    // The two soft keys set softLeftPressed / softRightPressed while a label is
    // shown on that side; all other keys are mirrored into the held flags.
    // ===============================================================
    protected void keyPressed(int keyCode) {
        anyKeyPressed = true;

        // Route the two soft keys into the pressed flags; everything else updates the held flags.
        if (hasLeftCommand && keyCode == -6) {
            softLeftPressed = true;
        } else if (hasRightCommand && keyCode == -7) {
            softRightPressed = true;
        } else {
            setKeyState(keyCode, true);
        }
    }

    protected void keyReleased(int keyCode) {
        // Soft keys never clear their pressed flag on release; only the held flags are updated
        // here.
        setKeyState(keyCode, false);
    }

    /**
     * Mirror raw key state into the held flags. Digit, '#' and '*' keys are matched
     * directly; any other key code is translated through its game action.
     */
    void setKeyState(int keyCode, boolean pressed) {
        // Outside the options screen the keypad digits also drive the direction/fire flags.
        if (screenState != SCREEN_OPTIONS) {
            // The KEY_* constants hold the character codes of the keypad digits, so on every
            // screen but the options screen a digit sets both its direction flag and its digitHeld
            // entry.
            if (keyCode == KEY_UP) {
                upHeld = pressed;
            } else if (keyCode == KEY_DOWN) {
                downHeld = pressed;
            } else if (keyCode == KEY_LEFT) {
                leftHeld = pressed;
            } else if (keyCode == KEY_RIGHT) {
                rightHeld = pressed;
            } else if (keyCode == KEY_FIRE) {
                fireHeld = pressed;
            }
        }

        switch (keyCode) {
            case Canvas.KEY_NUM0: digitHeld[0] = pressed; break;
            case Canvas.KEY_NUM1: digitHeld[1] = pressed; break;
            case Canvas.KEY_NUM2: digitHeld[2] = pressed; break;
            case Canvas.KEY_NUM3: digitHeld[3] = pressed; break;
            case Canvas.KEY_NUM4: digitHeld[4] = pressed; break;
            case Canvas.KEY_NUM5: digitHeld[5] = pressed; break;
            case Canvas.KEY_NUM6: digitHeld[6] = pressed; break;
            case Canvas.KEY_NUM7: digitHeld[7] = pressed; break;
            case Canvas.KEY_NUM8: digitHeld[8] = pressed; break;
            case Canvas.KEY_NUM9: digitHeld[9] = pressed; break;
            case Canvas.KEY_STAR: starHeld = pressed; break;
            case Canvas.KEY_POUND: hashHeld = pressed; break;
            // Keys with no digit, star or pound code are mapped through the platform's game
            // actions.
            default: {
                // FullCanvas only forwards raw key codes; translate to game actions.
                int gameAction = -99999;
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception ignored) {
                }

                switch (gameAction) {
                    case Canvas.UP:
                        upHeld = pressed;
                        break;
                    case Canvas.DOWN:
                        downHeld = pressed;
                        break;
                    case Canvas.LEFT:
                        leftHeld = pressed;
                        break;
                    case Canvas.RIGHT:
                        rightHeld = pressed;
                        break;
                    case Canvas.FIRE:
                        // Key code -10 never counts as fire.
                        if (keyCode != -10) {
                            fireHeld = pressed;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    // ===============================================================
    // Game loop.
    // ===============================================================

    public void run() {
        int frameCounter = 0;
        long nextFpsSample = System.currentTimeMillis() + 1000L;
        long frameStart = 0L;

        Thread me = Thread.currentThread();
        try {
            // stopGame() nulls gameThread and startGame() replaces it, and either one ends this
            // loop on the next check.
            while (me == gameThread) {
                // The thread blocks on this canvas's monitor; resumeGame() clears paused and calls
                // notify() to wake it. paused is checked again under the monitor, so a resume that
                // comes before the wait is not lost.
                while (paused && me == gameThread) {
                    try {
                        synchronized (this) { if (paused) this.wait(); }
                    } catch (Exception ignored) {
                    }
                }

                if (gameRunning && !paused) {
                    frameStart = System.currentTimeMillis();
                    frameDelta = frameStart - lastTickTime;
                    // Caps the delta at one second, so after a long pause the particles and timers
                    // advance by at most 1000 ms in one tick.
                    if (frameDelta > 1000L) frameDelta = 1000L;
                    lastTickTime = frameStart;

                    // A pending exit request is handed to the MIDlet.
                    if (exitPending) {
                        midlet.quit();
                        exitPending = false;
                        continue;
                    }

                    // Update game logic
                    tickCount++;
                    switch (screenState) {
                        case SCREEN_MENU:
                            menuScreen.advanceSplash();
                            break;
                        case SCREEN_OPTIONS:
                            menuScreen.tick();
                            break;
                        case SCREEN_GAME:
                            switch (subScreen) {
                                case SUB_LEVEL:
                                    levelScreen.tick();
                                    break;
                                case SUB_TABLE:
                                    gameScreen.tick();
                                    break;
                                case SUB_RESULT:
                                    resultScreen.tick();
                                    break;
                            }
                            break;
                    }

                    soundManager.initialize();

                    // Render if repaint needed
                    if (repaintPending) {
                        frameCountdown = 2;
                    }
                    if (--frameCountdown > 0) {
                        repaint();
                        // serviceRepaints() blocks until paint() has finished, so the next update
                        // never runs while a frame is still being drawn.
                        serviceRepaints();
                        repaintPending = false;
                    }

                    // FPS sample
                    frameCounter++;
                    // fps holds the number of ticks counted in the last full second, whether or
                    // not those ticks painted.
                    if (nextFpsSample <= System.currentTimeMillis()) {
                        nextFpsSample = System.currentTimeMillis() + 1000L;
                        fps = frameCounter;
                        frameCounter = 0;
                    }

                    // Frame pacing
                    long elapsed = System.currentTimeMillis() - frameStart;
                    // 62 ms per tick is a cap of about 16 ticks a second; a tick that takes longer
                    // goes straight to the next one.
                    int targetFrameTime = 62;
                    if (elapsed < targetFrameTime) {
                        // Waits on the same monitor that resumeGame() notifies, so a resume also
                        // ends this sleep early.
                        synchronized (this) { this.wait(targetFrameTime - elapsed); }
                    }
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    // ===============================================================
    // startGame / stopGame / resumeGame (drives the canvas lifecycle).
    // ===============================================================

    public synchronized void startGame() {
        // The loop thread starts before gameRunning is set, so its first passes may skip the
        // update until this method returns.
        gameThread = new Thread(this);
        gameThread.start();

        soundManager.unmute();

        gameRunning = true;
    }

    public synchronized void stopGame() {
        // Save settings and hiscores
        menuScreen.saveSettings();
        menuScreen.saveHiscores();

        // If there is any progress, save the game
        if (gameInProgress[0] || gameInProgress[1] || gameInProgress[2]) {
            menuScreen.saveGame();
        }

        soundManager.mute();

        // Signal the game loop to exit by nulling the thread reference
        gameThread = null;
        gameRunning = false;
    }

    public void pauseGame() {
        synchronized (this) {
            // paused is set under the monitor so the loop sees it before its next wait check.
            paused = true;
        }
        soundManager.mute();
    }

    public void resumeGame() {
        synchronized (this) {
            paused = false;
        }
        // notify() must be called while holding the monitor, or it throws
        // IllegalMonitorStateException; it wakes the loop from either of its waits.
        synchronized (this) {
            this.notify();
        }
        soundManager.unmute();
    }

    // ===============================================================
    // Sub-screen transitions.
    // ===============================================================

    public void enterSubScreen() {
        // Clearing both soft-key flags keeps a press made on the previous screen from acting on
        // the new sub-screen.
        menuScreen.redrawItems();

        softLeftPressed = false;
        softRightPressed = false;

        // Switch to the game screen and start the current sub-screen.
        screenState = SCREEN_GAME;

        // subScreen must be set before this call; it picks which sub-screen's start() runs.
        switch (subScreen) {
            case SUB_LEVEL:
                levelScreen.start();
                break;
            case SUB_TABLE:
                gameScreen.start();
                break;
            case SUB_RESULT:
                resultScreen.start();
                break;
        }
    }

    // ===============================================================
    // Misc helpers.
    // ===============================================================

    /** Switch back to the game screen and mark the current game as in progress. */
    public void continueGame() {
        menuScreen.redrawItems();
        screenState = SCREEN_GAME;
        // subScreen must be 0..2 here, or the array index throws.
        gameInProgress[subScreen] = true;
        softLeftPressed = false;
        softRightPressed = false;
    }

    /** Random integer in [0, i) using java.util.Random.nextInt (positive value). */
    public static int randomInt(int i) {
        // The shift pair clears the sign bit, so the result is never negative, e.g. randomInt(5)
        // is 0..4. An argument of 0 throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % i;
    }

    // ===============================================================
    // Soft-key handling.
    // ===============================================================

    /**
     * Select the slots shown on the left and right soft keys (-1 for none) and,
     * when a Graphics is given, draw their labels in the bottom bar.
     */
    void updateSoftKeys(Graphics g, int leftSlot, int rightSlot) {
        // The test is > 0, so both slot 0 and -1 leave the soft-key flag off, even though slot 0
        // can still be drawn below.
        hasLeftCommand = (leftSlot > 0);
        hasRightCommand = (rightSlot > 0);

        // Release any slot that is neither the new left nor the new right preference.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (i != leftSlot && i != rightSlot && commandActive[i]) {
                commandActive[i] = false;
            }
        }

        // Mark the two chosen slots as active.
        if (leftSlot != -1 && !commandActive[leftSlot]) {
            commandActive[leftSlot] = true;
        }
        if (rightSlot != -1 && !commandActive[rightSlot]) {
            commandActive[rightSlot] = true;
        }

        if (g != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            // Labels sit on the last font line; drawShadowedText() adds 2 px more to y.
            int y = screenHeight - fontHeight;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (leftSlot == i) {
                    drawShadowedText(g, Strings.getString(slotLabels[i]),
                        2, y, Graphics.TOP | Graphics.LEFT, 0xFFFFFFFF, false);
                }
                if (rightSlot == i) {
                    drawShadowedText(g, Strings.getString(slotLabels[i]),
                        screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT, 0xFFFFFFFF, false);
                }
            }
        }
    }

    /**
     * Command handler for the soft-key Commands: sets the pressed flag of the
     * side the matching slot belongs to.
     */
    public void commandAction(Command c, Displayable d) {
        // The search starts at 1, so slot 0 never produces a press from a Command.
        for (int i = 1; i < SLOT_COUNT; i++) {
            if (c == commands[i]) {
                if (slotIsLeft[i]) {
                    synchronized (this) { softLeftPressed = true; }
                } else {
                    synchronized (this) { softRightPressed = true; }
                }
            }
        }
    }

    // ===============================================================
    // Tiny graphics helpers shared by the sub-screens.
    // ===============================================================

    /** Clip rect shorthand. */
    public static void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void drawRectOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
        // The second rectangle is one pixel larger on every side, so the border is 2 px thick
        // around (x, y, w, h).
        g.drawRect(x - 1, y - 1, w + 2, h + 2);  // 2-px-wide border
    }

    public void fillRectWithOutline(Graphics g, int x, int y, int w, int h, int fillColor, int outlineColorA, int outlineColorB) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        drawBevel(g, x, y, w, h, outlineColorA, outlineColorB);
    }

    public void drawBevel(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor) {
        g.setColor(topColor);
        // Two lines on each side, 1 and 2 px outside the fill, give a 2 px bevel: the top color on
        // the top and left edges, the bottom color on the bottom and right edges.
        g.drawLine(x - 1, y - 1, x + w - 1, y - 1);
        g.drawLine(x - 2, y - 2, x + w,     y - 2);
        g.drawLine(x - 1, y - 1, x - 1,     y + h - 1);
        g.drawLine(x - 2, y - 2, x - 2,     y + h);
        g.setColor(bottomColor);
        g.drawLine(x - 1, y + h,     x + w,     y + h);
        g.drawLine(x - 2, y + h + 1, x + w + 1, y + h + 1);
        g.drawLine(x + w,     y + h,     x + w,     y - 1);
        g.drawLine(x + w + 1, y + h + 1, x + w + 1, y - 2);
    }

    /**
     * drawShadowedText - drawString wrapper that optionally pre-draws an offset black shadow.
     * A color of -1 keeps the current color.
     */
    public void drawShadowedText(Graphics g, String s, int x, int y, int anchor, int colorOrSentinel, boolean useShadow) {
        // Text is always drawn 2 px below the given y; the shadow sits 1 px right and 2 px further
        // down.
        int yy = y + 2;

        int color = colorOrSentinel;
        // 0xFFFFFFFF is the int -1, which matches the "keep current color" value in the method
        // doc.
        if (useShadow && color == 0xFFFFFFFF) {
            color = g.getColor();
        }

        if (useShadow) {
            g.setColor(0x000000);
            g.drawString(s, x + 1, yy + 2, anchor);
        }

        if (color != 0xFFFFFFFF) {
            g.setColor(color);
        }
        g.drawString(s, x, yy, anchor);
    }

    /**
     * drawDigits - draw a multi-digit number with the number-glyph strip.
     *
     * @param g    graphics context
     * @param value number to print (non-negative)
     * @param x    pivot x
     * @param y    top of the glyph row
     * @param justify Graphics anchor bits: LEFT (4) starts at x, HCENTER (1) centers on x,
     *                otherwise the number ends at x
     */
    public void drawDigits(Graphics g, int value, int x, int y, int justify) {
        int digitCount = 0;
        int anchor;            // x of the rightmost digit, moving left
        int n = value;

        // Only left and centered alignment need the digit count; right alignment starts from x
        // directly.
        if ((justify & Graphics.LEFT) != 0 || (justify & Graphics.HCENTER) != 0) {
            // The do-while counts 0 as one digit, e.g. 305 gives 3 and 0 gives 1.
            do {
                digitCount++;
                n /= 10;
            } while (n != 0);
            n = value;
            if ((justify & Graphics.LEFT) != 0) {
                // left-aligned: x is the left edge
                anchor = x + (digitCount - 1) * (digitWidth + 1);
            } else {
                // centered on x
                anchor = x + ((digitCount * (digitWidth + 1) - 1) >> 1) - digitWidth;
            }
        } else {
            // right-aligned: x is the right edge
            anchor = x - digitWidth;
        }

        do {
            int digit = n % 10;
            // The clip shows one glyph cell; the strip is shifted left by digit * digitWidth so
            // that frame falls inside it. The clip is left set when the method returns.
            setClipRect(g, anchor, y, digitWidth, digitHeight);
            g.drawImage(digitsImage, anchor - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            // Digits step by digitWidth + 1, so there is a 1 px gap between them.
            anchor -= (digitWidth + 1);
            n /= 10;
        } while (n != 0);
    }

    /** Formats a number with commas as thousands separators. */
    public static String formatWithCommas(int value) {
        StringBuffer sb = new StringBuffer();
        sb.append("" + value);
        int len = sb.length();
        // A comma goes in every three characters from the right, e.g. 1234567 becomes "1,234,567".
        while (len > 3) {
            sb.insert(len - 3, ',');
            len -= 3;
        }
        return sb.toString();
    }

    // ===============================================================
    // Particle pool helpers (a type of -1 marks a free slot).
    // ===============================================================

    public void clearParticles() {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i].type = -1;
        }
    }

    int findFreeParticle() {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (particles[i].type == -1) {
                return i;
            }
        }
        // -1 means every one of the PARTICLE_COUNT slots is in use; callers must check for it
        // before indexing.
        return -1;
    }

    void updateParticles() {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (particles[i].type != -1) {
                particles[i].update();
            }
        }
    }

    void paintParticles(Graphics g) {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (particles[i].type != -1) {
                particles[i].paint(g);
            }
        }
    }

    /** Bursts n dots out of (x, y) in pixels, for an explosion. */
    void explode(int x, int y, int n) {
        for (int i = 0; i < n; i++) {
            int p = findFreeParticle();
            if (p == -1) return;
            particles[p].spawn(Particle.TYPE_DOT, x, y, randomInt(65) - 32, randomInt(65) - 32, 0, 300 + randomInt(500));
        }
    }

    // ===============================================================
    // Game over, shared by the three games.
    // ===============================================================

    /** Whether a final score beats the last row of the current game's table. */
    boolean isHighScore(int score) {
        return score > menuScreen.scores[subScreen][MenuScreen.HISCORE_COUNT - 1];
    }

    /** Leaves a finished game: the name entry after a high score, else the game menu. */
    void endGame(int score) {
        if (isHighScore(score)) {
            menuScreen.screen = MenuScreen.SCREEN_LETTER_ENTRY;
            screenState = SCREEN_OPTIONS;
            repaintPending = true;
        } else {
            menuScreen.showSetupMenu();
        }
    }

    /** Draws the Pause soft key in play; after a game, GAME OVER, then the congratulations and HIGH SCORE as they are due. */
    void paintPauseOrGameOver(Graphics g, boolean over, int score, boolean congratulate) {
        if (!over) {
            updateSoftKeys(g, SLOT_PAUSE, -1);
            return;
        }
        updateSoftKeys(g, -1, -1);
        g.setFont(bigFont);
        drawShadowedText(g, Strings.getString(Strings.GAME_OVER), centerX, centerY - fontHeight * 2, Graphics.TOP | Graphics.HCENTER, 0xFFFF00, true);
        if (congratulate) {
            drawShadowedText(g, Strings.getString(Strings.CONGRATULATIONS), centerX, centerY, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true);
        }
        if (isHighScore(score)) {
            drawShadowedText(g, Strings.getString(Strings.HIGH_SCORE), centerX, centerY + fontHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true);
        }
    }

    /** Begins a game's tick: Pause opens the game menu and ends it there (false); else the particles move. */
    boolean gameTickGoesOn() {
        if (softLeftPressed) {
            softLeftPressed = false;
            menuScreen.showSetupMenu();
            return false;
        }
        updateParticles();
        repaintPending = true;
        return true;
    }

    // ===============================================================
    // Math helpers (static so every sub-screen can share them).
    // ===============================================================

    public static int directionIndex(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        // The y difference is negated so that a target higher on screen gives a positive dy.
        int dy = -y2 - (-y1);
        int sector = 0;
        // Bit 0 of sector marks a target below, bit 1 a target to the left; each sector owns 8
        // table entries, and only the first 5 are read.
        if (dy < 0) { sector |= 1; dy = -dy; }
        if (dx < 0) { sector |= 2; dx = -dx; }
        // Zero components become 1 so the division below never divides by zero.
        if (dx == 0) dx++;
        if (dy == 0) dy++;
        // dy/dx in 16.16 fixed point, e.g. dx = dy = 10 gives 65536, which falls in the third band
        // and returns directionTable[2 + sector * 8].
        int ratio = (dy << 16) / dx;

        // A target straight above (dx = 0, then 1) gives a large ratio and returns entry 0 of its
        // sector; results run from 0 to 15.
        if (ratio > 201699) {
            return directionTable[sector << 3];
        } else if (ratio > 90202) {
            return directionTable[1 + (sector << 3)];
        } else if (ratio > 47615) {
            return directionTable[2 + (sector << 3)];
        } else if (ratio > 21293) {
            return directionTable[3 + (sector << 3)];
        } else {
            return directionTable[4 + (sector << 3)];
        }
    }

    // ===============================================================
    // Static tables.
    // ===============================================================

    static {
        // Both tables have 32 entries per full turn, with 256 as 1.0; an index must be taken
        // modulo 32 before lookup.
        sineTable = new int[]{0, 50, 98, 142, 181, 213, 237, 251, 256, 251, 237, 213, 181, 142, 98, 50, 0, -50, -98, -142, -181, -213, -237, -251, -256, -251, -237, -213, -181, -142, -98, -50};
        cosineTable = new int[]{-256, -251, -237, -213, -181, -142, -98, -50, 0, 50, 98, 142, 181, 213, 237, 251, 256, 251, 237, 213, 181, 142, 98, 50, 0, -50, -98, -142, -181, -213, -237, -251};
        directionTable = new int[]{0, 1, 2, 3, 4, 0, 0, 0, 8, 7, 6, 5, 4, 0, 0, 0, 0, 15, 14, 13, 12, 0, 0, 0, 8, 9, 10, 11, 12, 0, 0, 0};
    }
}
