import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MenuScreen {
    // splash / logo state
    private final MainCanvas game;
    public boolean smallScreen;
    public int lineHeight;
    private int countdown;
    private int splashIndex = -1;
    private int splashTimer = 0;
    private Image splashImage = null;
    private static final int[] backgroundColors = { 0x00FFFFFF, 0x0, 0x0 };

    // logo image banks
    private Image[] logoImages = { null, null, null };

    private int logoWidth;
    private int logoHeight;
    private boolean isSliding = false;

    private int[] slideFrom = { 0, 0 };

    private int[] slideX = { 0, 0 };

    private int[] slideTarget = { 0, 0 };

    // help/credits wrap buffers
    private StringBuffer[] wrappedLines = null;
    public int scrollOffset;

    public int lineCount;

    // menu item text IDs by screen
    private static final short[][] menuItems = {
        { Strings.SETTINGS, Strings.SETTINGS, Strings.CREDITS },
        { Strings.SOUND, Strings.VIBRATION },
        { -1 },
        { Strings.CONTINUE, Strings.NEW_GAME, Strings.GAME_OPTIONS, Strings.INSTRUCTIONS, Strings.HIGH_SCORES },
        { Strings.ROTATING_ASTEROIDS, Strings.CLASSIC_VECTORS, Strings.DOUBLE_VECTORS },
        { -1 },
        { Strings.VIEW_HIGH_SCORES, Strings.CLEAR_HIGH_SCORES },
        { -1 },
        { Strings.NO, Strings.YES },
        { Strings.HOW_TO_PLAY, Strings.CONTROLS },
        { -1 },
        { -1 },
        { -1 },
        { -1 }
    };

    // screen ids
    public static final byte SCREEN_MAIN_MENU = 0;
    public static final byte SCREEN_SETTINGS = 1;
    public static final byte SCREEN_CREDITS = 2;
    public static final byte SCREEN_GAME_MENU = 3;
    public static final byte SCREEN_GAME_OPTIONS = 4;
    public static final byte SCREEN_LEVEL_SELECT = 5;
    public static final byte SCREEN_HIGH_SCORES_MENU = 6;
    public static final byte SCREEN_HIGH_SCORE_TABLE = 7;
    public static final byte SCREEN_CLEAR_HIGH_SCORES = 8;
    public static final byte SCREEN_INSTRUCTIONS = 9;
    public static final byte SCREEN_HOW_TO_PLAY = 10;
    public static final byte SCREEN_CONTROLS = 11;
    public static final byte SCREEN_LETTER_ENTRY = 12;
    public static final byte SCREEN_SAVING = 13;

    // current screen
    public int screen;

    // item labels in menus
    public static final byte ITEM_FIRST = 0;
    public static final byte ITEM_SECOND = 1;
    public static final byte ITEM_THIRD = 2;

    // key ids
    public static final byte KEY_NONE = 0;
    public static final byte KEY_UP = 1;
    public static final byte KEY_DOWN = 2;
    public static final byte KEY_LEFT = 3;
    public static final byte KEY_RIGHT = 4;

    // toggle values
    public static final byte TOGGLE_OFF = 0;
    public static final byte TOGGLE_ON = 1;

    // choice values
    public static final byte CHOICE_A = 0;
    public static final byte CHOICE_B = 1;

    // flag values
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;

    // setting state values
    public static final byte SETTING_OFF = 0;
    public static final byte SETTING_ON = 1;

    // state values
    public static final byte STATE_OFF = 0;
    public static final byte STATE_ON = 1;

    // layout ids
    public static final byte LAYOUT_A = 0;
    public static final byte LAYOUT_B = 1;
    public static final byte LAYOUT_C = 2;
    public static final byte LAYOUT_NONE = 0;


    // cursors for menus and name entry
    public int menuCursor;
    private int nameCursor = 0;
    private StringBuffer nameBuffer = new StringBuffer("___");
    private static final String alphabet = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.";
    // high score storage
    public static final int HISCORE_COUNT = 10;

    private String[] defaultNames = {
        "AAA", "BBB", "CCC", "DDD", "EEE",
        "FFF", "GGG", "HHH", "III", "JJJ"
    };

    private int[][] defaultScores = {
        { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 },
        { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 },
        { 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 }
    };

    public String[][] playerNames = {
        { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III", "JJJ" },
        { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III", "JJJ" },
        { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III", "JJJ" }
    };

    public int[][] scores = {
        { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 },
        { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 },
        { 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 }
    };

    // current scroll offset for hiscore list
    public int playerScroll;

    // current highlighted row in hiscores
    public int highlightRow;
    // starfield mode per screen (0 = no starfield)
    private static final short[] starModes = {
        0x0, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1,
        0x2, 0x1, 0x1, 0x1, 0x1, 0x1, 0x0
    };

    // === Constructor ===

    public MenuScreen(MainCanvas game) {
        this.game = game;
        // compute small screen mode and text line height used for list spacing
        smallScreen = false;
        if ((this.game.playAreaHeight / this.game.fontHeight) < 8) {
            smallScreen = true;
            lineHeight = this.game.fontHeight;
        } else if ((this.game.playAreaHeight / this.game.fontHeight) < 10) {
            lineHeight = this.game.fontHeight + (this.game.fontHeight >> 3);
        } else {
            lineHeight = this.game.fontHeight + (this.game.fontHeight >> 2);
        }
        // preload logo images for menu banners
        try {
            logoImages[0] = Image.createImage("/gfx/AsteroidsLogo.png");
            logoImages[1] = Image.createImage("/gfx/CentipedeLogo.png");
            logoImages[2] = Image.createImage("/gfx/CombatLogo.png");
            logoWidth = logoImages[0].getWidth();
            logoHeight = logoImages[0].getHeight();
        } catch (IOException ex) {
        }
    }

    // === Splash flow ===

    void advanceSplash() {
        // load the next splash image when the timer runs out or the left soft key is pressed
        splashTimer -= game.frameDelta;

        if (splashTimer <= 0 || game.softLeftPressed) {
            game.softLeftPressed = false;
            splashImage = null;
            System.gc();
            splashTimer = 4000;
            splashIndex++;
            if (splashIndex > 2) {
                showMainMenu();
                if (!game.gameInProgress[1]) game.gameScreen.start();
                game.resultScreen.reset();
            } else {
                try {
                    if (splashIndex == 0) {
                        splashImage = Image.createImage("/gfx/iFone.png");
                    } else if (splashIndex == 1) {
                        splashImage = Image.createImage("/gfx/Game.png");
                    } else if (splashIndex == 2) {
                        splashImage = Image.createImage("/gfx/Atari.png");
                    }

                } catch (IOException ex) {
                    splashImage = null;
                    System.gc();
                }
            }
            game.repaintPending = true;
        }
    }

    void paintSplash(Graphics g) {
        // clear background and center splash image
        if (splashIndex >= 0) {
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
            g.setColor(backgroundColors[splashIndex]);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        }

        if (splashImage != null) {
            g.drawImage(splashImage, game.centerX, game.screenHeight >> 1, 3);
            game.updateSoftKeys(null, MainCanvas.SLOT_OK, -1);
        }
    }

    // === Screen setup ===

    public void showMainMenu() {
        // enter main menu and pause active playback
        game.repaintPending = true;
        game.screenState = MainCanvas.SCREEN_OPTIONS;
        screen = SCREEN_MAIN_MENU;
        menuCursor = 0;
        game.anyKeyPressed = true;
        game.soundManager.stopPlaying();
    }

    public void redrawItems() {
        // prepare transient starfield state used by backdrop rendering
        game.starfield.clearStars();
    }

    public void showSetupMenu() {
        // jump to the per-game menu and pause active playback
        game.repaintPending = true;
        game.screenState = MainCanvas.SCREEN_OPTIONS;
        screen = SCREEN_GAME_MENU;
        if (game.gameInProgress[game.subScreen]) {
            menuCursor = 0;
        } else {
            menuCursor = 1;
        }
        game.soundManager.stopPlaying();
    }


    // === Menu input handling ===

    public void tick() {
        // update active menu screen state
        int firstItem = 0;
        int lastItem = menuItems[screen].length - 1;
        int oldScreen = screen;
        int oldCursor = menuCursor;
        int oldSubScreen = game.subScreen;
        int oldScroll = scrollOffset;
        int oldPlayerScroll = playerScroll;



        game.starfield.setStarMode(starModes[screen]);
        if (!game.soundManager.isPlaying() && screen != SCREEN_SAVING) {
            game.soundManager.playClip(SoundManager.clipIndex8, 128, 0);
        }

        if (screen == SCREEN_GAME_MENU) {
            if (!game.gameInProgress[game.subScreen] && menuCursor == 0) {
                menuCursor = 1;
            }
            if (!game.gameInProgress[game.subScreen]) {
                firstItem = 1;
            } else {
                firstItem = 0;
            }
        }
        if (starModes[screen] != 0) {
            game.starfield.moveStars();
            game.repaintPending = true;
        }

        int i;
        if (isSliding) {
            for (i = 0; i < 2; i++) {
                int diff = (slideTarget[i] - slideX[i]) / 3;
                if (diff == 0) {
                    if (slideTarget[i] > slideX[i]) {
                        slideX[i]++;
                    } else {
                        slideX[i]--;
                    }
                } else {
                    slideX[i] += diff;
                }
            }
            if (slideX[0] == slideTarget[0] || slideX[1] == slideTarget[1]) {
                isSliding = false;
            }
            game.repaintPending = true;
        }
        if (screen != SCREEN_MAIN_MENU || !isSliding) {
            if (game.upHeld) {
                if (menuCursor > firstItem) {
                    menuCursor--;
                } else {
                    menuCursor = lastItem;
                }
                if (screen == SCREEN_MAIN_MENU && menuCursor == 1 && !game.soundManager.isAvailable() && !game.soundManager.isVibrationSupported()) {
                    menuCursor--;
                } else if (screen == SCREEN_SETTINGS) {
                    moveCursor(-1, lastItem);
                } else if (screen == SCREEN_GAME_MENU && game.subScreen == 1 && menuCursor == 2) {
                    menuCursor--;
                }
            } else if (game.downHeld) {
                if (menuCursor < lastItem) {
                    menuCursor++;
                } else {
                    menuCursor = firstItem;
                }
                if (screen == SCREEN_MAIN_MENU && menuCursor == 1 && !game.soundManager.isAvailable() && !game.soundManager.isVibrationSupported()) {
                    menuCursor++;
                } else if (screen == SCREEN_SETTINGS) {
                    moveCursor(1, lastItem);
                } else if (screen == SCREEN_GAME_MENU && game.subScreen == 1 && menuCursor == 2) {
                    menuCursor++;
                }
            }
        }
        // === Screen handlers ===

        switch (screen) {

            case SCREEN_MAIN_MENU: {
                if ((game.tickCount & 3) == 0) {
                    game.repaintPending = true;
                }
                if (!isSliding) {
                    if (game.softLeftPressed) {
                        switch (menuCursor) {
                            case ITEM_FIRST: {
                                screen = SCREEN_GAME_MENU;
                                if (game.gameInProgress[game.subScreen]) {
                                    menuCursor = 0;
                                } else {
                                    menuCursor = 1;
                                }
                                break;
                            }
                            case ITEM_SECOND: {
                                screen = SCREEN_SETTINGS;
                                menuCursor = 0;
                                moveCursor(1, lastItem);
                                break;
                            }
                            case ITEM_THIRD: {
                                screen = SCREEN_CREDITS;
                                wrapText(Strings.getString(Strings.CREDITS_TEXT), game.screenWidth);
                                break;
                            }

                        }


                    } else if (game.leftHeld && menuCursor == 0) {
                        isSliding = true;

                        slideFrom[0] = game.subScreen;
                        slideX[0] = game.centerX;

                        slideTarget[0] = game.screenWidth + (logoWidth >> 1);

                        game.subScreen--;
                        if (game.subScreen < 0) {
                            game.subScreen = 2;
                        }

                        slideFrom[1] = game.subScreen;
                        slideX[1] = -(logoWidth >> 1);
                        slideTarget[1] = game.centerX;

                    } else if (game.rightHeld && menuCursor == 0) {
                        isSliding = true;

                        slideFrom[0] = game.subScreen;
                        slideX[0] = game.centerX;
                        slideTarget[0] = -(logoWidth >> 1);

                        game.subScreen++;
                        if (game.subScreen > 2) {
                            game.subScreen = 0;
                        }

                        slideFrom[1] = game.subScreen;
                        slideX[1] = game.screenWidth + (logoWidth >> 1);
                        slideTarget[1] = game.centerX;

                    }

                }
                if (game.softRightPressed) {
                    game.soundManager.stopPlaying();
                    game.exitPending = true;
                }
                break;
            }
            case SCREEN_SETTINGS: {
                if (game.softLeftPressed || game.leftHeld || game.rightHeld) {
                    game.repaintPending = true;

                    switch (menuCursor) {
                        case ITEM_FIRST: {
                            if (game.soundOn) {
                                game.soundManager.stopPlaying();
                                game.soundOn = false;
                            } else {
                                game.soundOn = true;
                                game.soundManager.playClip(SoundManager.clipIndex8, 128, 0);
                            }
                            break;
                        }
                        case ITEM_SECOND: {
                            if (game.vibrationOn) {
                                game.vibrationOn = false;
                            } else {
                                game.vibrationOn = true;
                                game.soundManager.vibrate(75, 200);
                            }
                            break;
                        }
                    }
                } else if (game.softRightPressed) {
                    screen = SCREEN_MAIN_MENU;
                    menuCursor = 1;
                }
                break;
            }
            case SCREEN_HOW_TO_PLAY:
            case SCREEN_CONTROLS:
            case SCREEN_CREDITS: {
                if (game.softRightPressed) {

                    if (screen == SCREEN_HOW_TO_PLAY) {
                        screen = SCREEN_INSTRUCTIONS;
                        menuCursor = 0;
                    }

                    if (screen == SCREEN_CONTROLS) {
                        screen = SCREEN_INSTRUCTIONS;
                        menuCursor = 1;
                    }

                    if (screen == SCREEN_CREDITS) {
                        screen = SCREEN_MAIN_MENU;
                        menuCursor = 2;
                    }
                    clearWrapped();
                } else if (game.upHeld) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else if (game.downHeld) {
                    int maxy = game.centerY - (lineCount * lineHeight >> 1);
                    if (maxy < 0) {
                        maxy = 4;
                    }
                    if (scrollOffset < lineCount - ((((game.playAreaHeight - maxy) - 4) / lineHeight))) {
                        scrollOffset++;
                    }
                }
                break;
            }
            case SCREEN_GAME_MENU:

                if (game.softLeftPressed) {
                    switch (menuCursor) {
                        case ITEM_FIRST: {
                            game.soundManager.stopPlaying();
                            game.continueGame();
                            break;
                        }
                        case ITEM_SECOND: {
                            game.soundManager.stopPlaying();
                            game.enterSubScreen();
                            break;
                        }
                        case ITEM_THIRD: {
                            if (game.subScreen == 0) {
                                screen = SCREEN_GAME_OPTIONS;
                                menuCursor = 0;
                            } else if (game.subScreen == 2) {
                                screen = SCREEN_LEVEL_SELECT;
                                menuCursor = 0;
                            }
                            break;
                        }
                        case 3: {
                            screen = SCREEN_INSTRUCTIONS;
                            menuCursor = 0;
                            break;
                        }
                        case 4: {
                            screen = SCREEN_HIGH_SCORES_MENU;
                            menuCursor = 0;
                            break;
                        }
                    }
                } else if (game.softRightPressed) {
                    screen = SCREEN_MAIN_MENU;
                    menuCursor = 0;
                }
                break;

            case SCREEN_GAME_OPTIONS:
                if (game.softLeftPressed || game.leftHeld || game.rightHeld) {
                    game.repaintPending = true;

                    switch (menuCursor) {
                        case ITEM_FIRST: {
                            if (game.levelScreen.rotatingAsteroids) {
                                game.levelScreen.rotatingAsteroids = false;
                            } else {
                                game.levelScreen.rotatingAsteroids = true;
                            }
                            break;
                        }
                        case ITEM_SECOND: {
                            if (game.levelScreen.classicVectors) {
                                game.levelScreen.classicVectors = false;
                            } else {
                                game.levelScreen.classicVectors = true;
                            }
                            break;
                        }
                        case ITEM_THIRD: {
                            if (game.levelScreen.doubleVectors) {
                                game.levelScreen.doubleVectors = false;
                            } else {
                                game.levelScreen.doubleVectors = true;
                            }
                            break;
                        }
                    }
                } else if (game.softRightPressed) {
                    screen = SCREEN_GAME_MENU;
                    menuCursor = 2;
                }
                break;

            case SCREEN_INSTRUCTIONS:
                if (game.softLeftPressed) {
                    if (menuCursor == 0) {
                        screen = SCREEN_HOW_TO_PLAY;
                        wrapText(Strings.getString(Strings.ASTEROIDS_HELP + game.subScreen), game.screenWidth);
                    } else {
                        screen = SCREEN_CONTROLS;
                        wrapText(Strings.getString(Strings.ASTEROIDS_CONTROLS + game.subScreen), game.screenWidth);
                    }
                } else if (game.softRightPressed) {
                    screen = SCREEN_GAME_MENU;
                    menuCursor = 3;
                }
                break;

            case SCREEN_LEVEL_SELECT:
                if (game.rightHeld) {
                    game.repaintPending = true;

                    game.resultScreen.levelIndex++;
                    if (game.resultScreen.levelIndex > 14) {
                        game.resultScreen.levelIndex = 0;
                    }
                }
                if (game.leftHeld) {
                    game.repaintPending = true;

                    game.resultScreen.levelIndex--;
                    if (game.resultScreen.levelIndex < 0) {
                        game.resultScreen.levelIndex = 14;
                    }
                } else if (game.softRightPressed) {
                    screen = SCREEN_GAME_MENU;
                    menuCursor = 2;
                }
                break;

            case SCREEN_HIGH_SCORES_MENU:
                if (game.softLeftPressed) {
                    switch (menuCursor) {
                        case ITEM_FIRST: {
                            screen = SCREEN_HIGH_SCORE_TABLE;
                            playerScroll = 0;
                            highlightRow = -1;
                            break;
                        }
                        case ITEM_SECOND: {
                            screen = SCREEN_CLEAR_HIGH_SCORES;
                            menuCursor = 0;
                            break;
                        }
                    }

                } else if (game.softRightPressed) {
                    screen = SCREEN_GAME_MENU;
                    menuCursor = 4;

                }
                break;

            case SCREEN_HIGH_SCORE_TABLE:
                if (game.softLeftPressed) {
                    screen = SCREEN_GAME_MENU;
                    menuCursor = 4;
                } else if (game.softRightPressed) {
                    screen = SCREEN_HIGH_SCORES_MENU;
                    menuCursor = 0;
                } else if (game.upHeld) {
                    if (playerScroll > 0) {
                        playerScroll--;
                    }
                } else if (game.downHeld) {
                    int mover = game.centerY - (HISCORE_COUNT * lineHeight >> 1);
                    if (mover < 0) {
                        mover = 4;
                    }
                    if (playerScroll < HISCORE_COUNT - (((game.playAreaHeight - mover) / lineHeight))) {
                        playerScroll++;
                    }

                }
                break;

            case SCREEN_CLEAR_HIGH_SCORES:
                if (game.softLeftPressed) {
                    if (menuCursor == 1) {
                        resetHiscores();
                    }
                    screen = SCREEN_HIGH_SCORES_MENU;
                    menuCursor = 1;
                } else if (game.softRightPressed) {
                    screen = SCREEN_HIGH_SCORES_MENU;
                    menuCursor = 1;
                }
                break;

            case SCREEN_LETTER_ENTRY:
                if (game.softLeftPressed) {
                    if (nameCursor < 2) {
                        nameCursor++;
                        game.repaintPending = true;
                    } else {
                        if (game.subScreen == 0) {
                            addScore(game.levelScreen.finalScore);
                        } else if (game.subScreen == 1) {
                            addScore(game.gameScreen.bonusScore);
                        } else {
                            addScore(game.resultScreen.hitsScored[0]);
                        }
                        screen = SCREEN_HIGH_SCORE_TABLE;
                        nameCursor = 0;
                    }
                } else {
                    char nameChar;
                    int curChar = alphabet.indexOf(nameBuffer.charAt(nameCursor));
                    if (game.leftHeld) {
                        if (nameCursor > 0) {
                            nameCursor--;
                            game.repaintPending = true;
                        }
                    } else {
                        if (game.rightHeld) {
                            game.rightHeld = false;
                            if (nameCursor < 2) {
                                nameCursor++;
                                game.repaintPending = true;
                            }
                        }
                    }
                    if (game.upHeld) {
                        curChar++;
                        if (curChar > alphabet.length() - 1) {
                            curChar = 0;
                        }
                        game.repaintPending = true;
                    } else {
                        if (game.downHeld) {
                            curChar--;
                            if (curChar < 0) {
                                curChar = alphabet.length() - 1;
                            }
                            game.repaintPending = true;
                        }
                    }
                    nameChar = alphabet.charAt(curChar);
                    nameBuffer.setCharAt(nameCursor, nameChar);
                }
                break;

            case SCREEN_SAVING:
                game.repaintPending = true;
                countdown--;
                if (countdown <= 0) {
                    game.exitPending = true;
                }
                break;
        }

        if (game.softLeftPressed) {
            game.softLeftPressed = false;
        }
        if (game.softRightPressed) {
            game.softRightPressed = false;
        }
        if (game.upHeld) {
            game.upHeld = false;
        }
        if (game.downHeld) {
            game.downHeld = false;
        }
        if (game.leftHeld) {
            game.leftHeld = false;
        }
        if (game.rightHeld) {
            game.rightHeld = false;
        }

        if (oldScreen != screen || oldCursor != menuCursor || oldSubScreen != game.subScreen
                || oldScroll != scrollOffset || oldPlayerScroll != playerScroll || game.screenState != MainCanvas.SCREEN_OPTIONS) {
            game.repaintPending = true;
        }
    }

    private void moveCursor(int dir, int lastItem) {
        if (menuCursor == 0 && !game.soundManager.isAvailable()) {
            menuCursor += dir;
        }

        if (menuCursor == 1 && !game.soundManager.isVibrationSupported()) {
            menuCursor += dir;
        }

        if (menuCursor > lastItem) {
            menuCursor = 0;
        }

        if (menuCursor < 0) {
            menuCursor = lastItem;
        }
    }

    // === Drawing helpers ===

    private void drawMenuItems(Graphics g, int firstItem, int visibleItems, int y, int drawY) {
        // draw a vertical list of menu labels starting at firstItem
        for (int i = firstItem; i < firstItem + visibleItems; i++) {
            drawMenuItem(g, Strings.getString(menuItems[screen][i]), y, menuCursor == i);
            y += drawY;
        }
    }

    void drawMenuItem(Graphics g, String label, int y, boolean selected) {
        // draw one centered menu entry with optional selection highlight
        if (selected) {
            g.setColor(0xA00000);
            g.fillRect(0, y + 1, game.screenWidth, game.fontHeight);
        }
        game.drawShadowedText(g, label, game.centerX, y, 17, 0xFFFFFF, false);
    }

    void drawScrollBar(Graphics g, int items, int pageSize, int scrollPos, int column, int startY, int totalHeight) {
        // draw vertical scroll meter for list pages
        if (pageSize < items) {
            g.setColor(0xC0C0C0);
            g.fillRect(column - 4, startY, 3, totalHeight);
            int indicatorPos;
            if (scrollPos <= 0) {
                indicatorPos = 0;
            } else {
                indicatorPos = (totalHeight << 4) / ((items << 4) / scrollPos);
            }
            int indicatorHeight = (totalHeight << 4) / ((items << 4) / pageSize);
            if (startY + indicatorPos + indicatorHeight > startY + totalHeight) {
                indicatorHeight = (startY + totalHeight) - (startY + indicatorPos);
            }
            g.setColor(0xFF0000);
            g.fillRect(column - 4, startY + indicatorPos, 3, indicatorHeight);
        }
    }

    void wrapText(String text, int maxWidth) {
        // wrap credits/help text into cached lines that fit the given width
        scrollOffset = 0;
        lineCount = 0;
        if (text == null || text.length() == 0) {
            return;
        }
        if (wrappedLines == null) {
            wrappedLines = new StringBuffer[67];
            for (int i = 0; i < 67; i++) {
                wrappedLines[i] = new StringBuffer();
            }
        }
        int x = 6;
        int index = 0;
        while (true) {
            int lineLength = 0;
            StringBuffer line = new StringBuffer();
            char charValue = text.charAt(index);
            // skip the separator left over from the previous line
            if (charValue == ' ' || charValue == '\n') {
                index++;
            }
            while (true) {
                StringBuffer word = new StringBuffer();
                int breakIndex = index;
                charValue = text.charAt(index);
                // read one word together with its leading space
                do {
                    if (charValue != '\n') {
                        word.append(charValue);
                        index++;
                        lineLength++;
                        try {
                            charValue = text.charAt(index);
                        } catch (IndexOutOfBoundsException ex) {
                            charValue = '\u0000';
                        }
                    }
                } while (charValue != ' ' && charValue != '\u0000' && charValue != '\n');

                int currentLength = game.bigFont.stringWidth(line.toString()) + game.bigFont.stringWidth(word.toString());
                if (currentLength < maxWidth - x) {
                    line.append(word.toString());
                } else {
                    // word does not fit: leave it for the next line
                    index = breakIndex;
                    charValue = text.charAt(index);
                }

                if (currentLength >= maxWidth - x || charValue == '\u0000' || charValue == '\n') {
                    wrappedLines[lineCount] = line;
                    lineCount++;
                    if (lineCount < 67 && charValue != '\u0000') {
                        break;
                    }
                    return;
                }
            }
        }
    }

    void drawWrappedText(Graphics g, int color, int startY, int firstLine, int lineHeight, int totalLines, boolean align) {
        // draw wrapped text block from cached lines
        if (color != -1) {
            g.setColor(color);
        }
        int index = firstLine;
        if (index >= lineCount) {
            index = lineCount - 1;
        }
        int y = startY;
        if (lineCount > 0) {
            for (int i = 0; i < Math.min(totalLines, lineCount); i++) {
                game.drawShadowedText(g, wrappedLines[index].toString(), game.centerX - 2, y, 17, -1, align);
                y += lineHeight;
                index++;
            }
        }
    }

    void clearWrapped() {
        // clear wrapped-line cache
        if (lineCount > 0) {
            for (int i = 0; i < 67; i++) {
                wrappedLines[i] = null;
            }
            wrappedLines = null;
            lineCount = 0;
        }
    }

    // === Screen rendering ===

    void paint(Graphics g) {
        // render active menu screen
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0xFFFFFF);

        g.setFont(game.bigFont);

        if (starModes[screen] != 0) {
            game.starfield.paintStars(g);
        }

        switch (screen) {
            case SCREEN_MAIN_MENU: {
                int startY = game.centerY - (logoHeight + (lineHeight << 1) >> 1);
                if (isSliding) {
                    for (int i = 0; i < 2; i++) {
                        g.drawImage(logoImages[slideFrom[i]], slideX[i], startY, 17);
                    }
                } else {
                    g.drawImage(logoImages[game.subScreen], game.centerX, startY, 17);
                    if (menuCursor == 0) {
                        game.drawRectOutline(g, game.centerX - (logoWidth >> 1) - 3, startY - 3, logoWidth + 5, logoHeight + 5, 0x00FF0000);
                        if ((game.tickCount & 4) == 0) {
                            g.setFont(game.smallFont);
                            int tmpY = startY + (logoHeight >> 1) - (game.smallFont.getHeight() >> 1);
                            game.drawShadowedText(g, "<", (logoWidth >> 1) - 12 >> 1, tmpY, 17, 0x00FFFFFF, false);
                            game.drawShadowedText(g, ">", game.screenWidth - ((logoWidth >> 1) - 12 >> 1), tmpY, 17, 0x00FFFFFF, false);
                            g.setFont(game.bigFont);
                        }
                    }
                }
                int menuY = startY + (logoHeight + 8);
                if (game.soundManager.isAvailable() || game.soundManager.isVibrationSupported()) {
                    drawMenuItem(g, Strings.getString(menuItems[screen][1]), menuY, menuCursor == 1);
                    menuY += lineHeight;
                }
                drawMenuItem(g, Strings.getString(menuItems[screen][2]), menuY, menuCursor == 2);

                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_QUIT);
                break;
            }
            case SCREEN_CREDITS:
            case SCREEN_CONTROLS:
            case SCREEN_HOW_TO_PLAY: {
                int maxy = game.centerY - (lineCount * lineHeight >> 1);
                if (maxy < 0) {
                    maxy = 4;
                }
                int maxlines = ((game.playAreaHeight - maxy) - 4) / lineHeight;
                drawScrollBar(g, lineCount, maxlines, scrollOffset, game.screenWidth, maxy, (game.playAreaHeight - maxy) - 4);
                drawWrappedText(g, 0x00FFFFFF, maxy, scrollOffset, lineHeight, maxlines, false);
                game.updateSoftKeys(g, -1, MainCanvas.SLOT_BACK);
                break;
            }
            case SCREEN_GAME_MENU: {
                int mover;
                int baseItem;
                int totalItems = menuItems[screen].length;
                int tmpTotal = totalItems;
                if (game.subScreen == 1) {
                    tmpTotal--;
                }
                if (game.gameInProgress[game.subScreen]) {
                    mover = (game.playAreaHeight - (lineHeight * tmpTotal)) >> 1;
                    baseItem = 0;
                } else {
                    totalItems--;
                    tmpTotal--;
                    mover = ((game.playAreaHeight - (lineHeight * tmpTotal)) >> 1);
                    baseItem = 1;
                }
                for (int i = baseItem; i < baseItem + totalItems; i++) {
                    if (game.subScreen != 1 || i != 2) {
                        drawMenuItem(g, Strings.getString(menuItems[screen][i]), mover, menuCursor == i);
                        mover += lineHeight;
                    }
                }
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);
                break;
            }

            case SCREEN_SETTINGS: {
                int maxy = game.centerY - lineHeight + (lineHeight >> 1);
                if (game.soundManager.isAvailable()) {
                    drawMenuItem(g, Strings.getString(Strings.SOUND) + ": " + Strings.getString(Strings.OFF + (game.soundOn ? STATE_ON : STATE_OFF)), maxy, menuCursor == 0);
                    maxy += lineHeight;
                }

                if (game.soundManager.isVibrationSupported()) {
                    drawMenuItem(g, Strings.getString(Strings.VIBRATION) + ": " + Strings.getString(Strings.OFF + (game.vibrationOn ? STATE_ON : STATE_OFF)), maxy, menuCursor == 1);
                    maxy += lineHeight;
                }
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);
                break;
            }
            case SCREEN_GAME_OPTIONS: {
                int menuY = game.centerY - lineHeight - (lineHeight >> 1);
                drawMenuItem(g, Strings.getString(Strings.ROTATING_ASTEROIDS) + ": " + Strings.getString(Strings.OFF + (game.levelScreen.rotatingAsteroids ? STATE_ON : STATE_OFF)), menuY, menuCursor == 0);
                menuY += lineHeight;
                drawMenuItem(g, Strings.getString(Strings.CLASSIC_VECTORS) + ": " + Strings.getString(Strings.OFF + (game.levelScreen.classicVectors ? STATE_ON : STATE_OFF)), menuY, menuCursor == 1);
                menuY += lineHeight;
                drawMenuItem(g, Strings.getString(Strings.DOUBLE_VECTORS) + ": " + Strings.getString(Strings.OFF + (game.levelScreen.doubleVectors ? STATE_ON : STATE_OFF)), menuY, menuCursor == 2);
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);
                break;
            }
            case SCREEN_INSTRUCTIONS : {
                int maxy = game.centerY-lineHeight ;
                drawMenuItems(g, 0, menuItems[screen].length, maxy, lineHeight);
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);
                break;
            }

            case SCREEN_LEVEL_SELECT: {
                int menuY = (game.centerY - ((lineHeight) << 1));
                drawMenuItem(g, Strings.getString(Strings.LEVEL) + (game.resultScreen.levelIndex + 1), menuY, menuCursor == 0);
                menuY += lineHeight + (lineHeight >> 1);
                if (game.resultScreen.levelData[game.resultScreen.levelIndex][2] == 2) {
                    game.drawShadowedText(g, Strings.getString(Strings.TANK_PONG), game.centerX, menuY, 17, 0xFFFFFF, false);
                } else {
                    game.drawShadowedText(g, Strings.getString(Strings.TANKS + game.resultScreen.levelData[game.resultScreen.levelIndex][0]), game.centerX, menuY, 17, 0xFFFFFF, false);
                }
                menuY += lineHeight;
                if (game.resultScreen.levelData[game.resultScreen.levelIndex][0] == 0) {
                    game.drawShadowedText(g, Strings.getString(Strings.OPEN_ARENA + game.resultScreen.levelData[game.resultScreen.levelIndex][1]), game.centerX, menuY, 17, 0xFFFFFF, false);
                    if (game.resultScreen.levelData[game.resultScreen.levelIndex][2] != 2) {
                        menuY += lineHeight;
                        game.drawShadowedText(g, Strings.getString(Strings.STRAIGHT_MISSILES + game.resultScreen.levelData[game.resultScreen.levelIndex][2]), game.centerX, menuY, 17, 0xFFFFFF, false);
                    }
                    if (game.resultScreen.levelData[game.resultScreen.levelIndex][3] == 1) {
                        menuY += lineHeight;
                        game.drawShadowedText(g, Strings.getString(Strings.BILLIARD_HITS), game.centerX, menuY, 17, 0xFFFFFF, false);
                    }
                } else {
                    game.drawShadowedText(g, Strings.getString(Strings.STRAIGHT_MISSILES + game.resultScreen.levelData[game.resultScreen.levelIndex][2]), game.centerX, menuY, 17, 0xFFFFFF, false);
                    if (game.resultScreen.levelData[game.resultScreen.levelIndex][1] == 4) {
                        menuY += lineHeight;
                        game.drawShadowedText(g, Strings.getString(Strings.CLOUDS), game.centerX, menuY, 17, 0xFFFFFF, false);
                    }
                }

                game.updateSoftKeys(g, -1, MainCanvas.SLOT_BACK);
                break;

            }
            case SCREEN_HIGH_SCORES_MENU: {
                int maxy = ((game.centerY - (lineHeight)));
                drawMenuItems(g, 0, menuItems[screen].length, maxy, lineHeight);
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);

                break;
            }

            case SCREEN_HIGH_SCORE_TABLE: {
                int maxy = game.centerY - (HISCORE_COUNT * lineHeight >> 1);
                if (maxy < 0) {
                    maxy = 4;
                }
                int maxlines = (game.playAreaHeight - maxy) / lineHeight;
                if (maxlines > HISCORE_COUNT) {
                    maxlines = HISCORE_COUNT;
                }
                if (playerScroll > HISCORE_COUNT - maxlines) {
                    playerScroll = HISCORE_COUNT - maxlines;
                }
                drawScrollBar(g, HISCORE_COUNT, maxlines, playerScroll, game.screenWidth, maxy, (game.playAreaHeight - maxy) - 4);

                for (int i = playerScroll; i < playerScroll + maxlines; i++) {
                    char tmpChar;
                    if (i == highlightRow) {
                        g.setColor(0x00FFFF00);
                    } else {
                        g.setColor(0x00FFFFFF);
                    }
                    StringBuffer nameBuf = new StringBuffer();
                    nameBuf.append(playerNames[game.subScreen][i]);
                    // replace underscores with spaces for display
                    for (int j = 0; j < 3; j++) {
                        tmpChar = nameBuf.charAt(j);
                        if (tmpChar == '_') {
                            nameBuf.setCharAt(j, ' ');
                        }
                    }
                    game.drawShadowedText(g, nameBuf.toString(), 8, maxy, 20, -1, false);
                    game.drawShadowedText(g, game.formatWithCommas(scores[game.subScreen][i]), game.screenWidth - 8, maxy, 24, -1, false);
                    maxy += lineHeight;
                }
                if (highlightRow == -1) {
                    game.updateSoftKeys(g, -1, MainCanvas.SLOT_BACK);
                } else {
                    game.updateSoftKeys(g, MainCanvas.SLOT_NEXT, -1);
                }
                break;
            }
            case SCREEN_CLEAR_HIGH_SCORES: {
                int menuY = game.centerY - (lineHeight << 1);
                game.drawShadowedText(g, Strings.getString(Strings.CLEAR_HIGH_SCORES), game.centerX, menuY, 17, 0x00FFFF00, false);
                game.drawShadowedText(g, Strings.getString(Strings.ARE_YOU_SURE), game.centerX, menuY + lineHeight, 17, 0x00FFFFFF, false);
                drawMenuItems(g, 0, menuItems[screen].length, menuY + (lineHeight << 1), lineHeight);
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, MainCanvas.SLOT_BACK);
                break;
            }

            case SCREEN_LETTER_ENTRY: {
                char nameChar;
                int nameX;
                int mover = game.centerY - (lineHeight * 3);
                if (mover < 0) {
                    mover = 0;
                }
                g.setColor(0x00FFFF00);
                game.drawShadowedText(g, Strings.getString(Strings.ENTER_NAME), game.centerX, mover, 17, -1, false);
                mover += lineHeight;
                game.drawShadowedText(g, Strings.getString(Strings.USE_CURSOR_KEYS), game.centerX, mover, 17, -1, false);
                int charWidth = game.bigFont.charWidth('W');
                nameX = game.centerX - (charWidth << 1);
                mover = game.centerY + 2 + (lineHeight >> 1) + (lineHeight >> 1);
                for (int i = 0; i < 3; i++) {
                    if (i == nameCursor) {
                        g.setColor(0x000000FF);
                        g.fillRect(nameX, mover, charWidth, game.fontHeight + 1);
                    }
                    g.setColor(0x00FFFFFF);
                    nameChar = nameBuffer.charAt(i);
                    if(nameChar==' '){
                    	nameChar='_';
                    }
                    StringBuffer posBuf = new StringBuffer();
                    posBuf.append(nameChar);
                    game.drawShadowedText(g, posBuf.toString(), nameX+(charWidth >> 1), mover, 17, -1, false);
                    nameX += charWidth + (charWidth >> 1);
                }
                game.updateSoftKeys(g, MainCanvas.SLOT_OK, -1);

                break;
            }

            case SCREEN_SAVING:
                game.drawShadowedText(g, Strings.getString(Strings.PLEASE_WAIT), game.centerX, game.centerY - lineHeight, 17, 0x00FFFFFF, false);
                game.drawShadowedText(g, Strings.getString(Strings.SAVING_DATA), game.centerX, game.centerY + lineHeight, 17, -1, false);
                game.updateSoftKeys(g, -1, -1);
                break;
        }
    }

    // high score tables
    void resetHiscores() {
        // restore built-in default hiscore names and scores
        for (int i = 0; i < HISCORE_COUNT; i++) {
            playerNames[game.subScreen][i] = defaultNames[i];
            scores[game.subScreen][i] = defaultScores[game.subScreen][i];
        }
    }

    void addScore(int score) {
        // put the score for the current game into the last slot and re-sort the table
        int tableIndex = game.subScreen;
        scores[tableIndex][9] = score;

        playerNames[tableIndex][9] = nameBuffer.toString();


        // bubble sort


        boolean changed;
        do {
            changed = false;

            for (int i = 0; i < 9; i++) {
                if (scores[tableIndex][i] < scores[tableIndex][i + 1]) {
                    int tmp = scores[tableIndex][i];
                    scores[tableIndex][i] = scores[tableIndex][i + 1];
                    scores[tableIndex][i + 1] = tmp;

                    String tmpn = playerNames[tableIndex][i];
                    playerNames[tableIndex][i] = playerNames[tableIndex][i + 1];
                    playerNames[tableIndex][i + 1] = tmpn;
                    changed = true;
                }
            }
        } while (changed);
        highlightRow = 9;
        while (scores[tableIndex][highlightRow] != score) {
            highlightRow--;
        }

        playerScroll=highlightRow;

    }


    // === Persistence (storage) ===

    void saveSettings() {
        // persist completion flags and option toggles
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore(MainCanvas.SETTINGS_STORE);
        } catch (Exception ex) {
        }
        
        try {
            store = RecordStore.openRecordStore(MainCanvas.SETTINGS_STORE, true);
            byte[] data = new byte[20];
            data[0] = (byte) (game.gameInProgress[0] ? STATE_ON : STATE_OFF);
            data[1] = (byte) (game.gameInProgress[1] ? STATE_ON : STATE_OFF);
            data[2] = (byte) (game.gameInProgress[2] ? STATE_ON : STATE_OFF);
            data[3] = (byte) (game.soundOn ? STATE_ON : STATE_OFF);
            data[4] = (byte) (game.vibrationOn ? STATE_ON : STATE_OFF);
            data[5] = (byte) (game.levelScreen.classicVectors ? STATE_ON : STATE_OFF);
            data[6] = (byte) (game.levelScreen.doubleVectors ? STATE_ON : STATE_OFF);
            data[7] = (byte) (game.levelScreen.rotatingAsteroids ? STATE_ON : STATE_OFF);
            data[8] = (byte) (game.levelScreen.classicVectors ? STATE_ON : STATE_OFF);
            data[9] = (byte) (game.levelScreen.doubleVectors ? STATE_ON : STATE_OFF);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }


        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    void loadSettings() {
        // load saved settings from soundManager; keep defaults when missing
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.SETTINGS_STORE, false);
            byte[] data = store.getRecord(1);
            game.gameInProgress[0] = data[0] != 0;
            game.gameInProgress[1] = data[1] != 0;
            game.gameInProgress[2] = data[2] != 0;
            game.soundOn = data[3] != 0;
            game.vibrationOn = data[4] != 0;
            game.levelScreen.classicVectors = data[5] != 0;
            game.levelScreen.doubleVectors = data[6] != 0;

            game.levelScreen.rotatingAsteroids = data[7] != 0;
            game.levelScreen.classicVectors = data[8] != 0;
            game.levelScreen.doubleVectors = data[9] != 0;


        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    void saveHiscores() {
        // serialize high score tables for all boards into one record
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore(MainCanvas.HISCORES_STORE);
        } catch (Exception ex) {
        }
        try {
            store = RecordStore.openRecordStore(MainCanvas.HISCORES_STORE, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            try {
                for (int subScreenIndex = 0; subScreenIndex < 3; subScreenIndex++) {
                    for (int i = 0; i < HISCORE_COUNT; i++) {
                        dout.writeUTF(playerNames[subScreenIndex][i]);
                        dout.writeInt(scores[subScreenIndex][i]);
                    }

                }


            } catch (IOException ex) {
            }
            dout.close();
            byte[] data = bout.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    void loadHiscores() {
        // load per-board high score tables from persistent storage
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.HISCORES_STORE, false);
            byte[] data = store.getRecord(1);
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            for (int subScreenIndex = 0; subScreenIndex < 3; subScreenIndex++) {
                for (int i = 0; i < HISCORE_COUNT; i++) {
                    playerNames[subScreenIndex][i] = din.readUTF();
                    scores[subScreenIndex][i] = din.readInt();
                }
            }
            din.close();
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }


    // saved game state
    void saveGame() {
        // snapshot game state and level progression for resume support
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore(MainCanvas.SAVE_GAME_STORE);
        } catch (Exception ex) {
        }
        try {
            store = RecordStore.openRecordStore(MainCanvas.SAVE_GAME_STORE, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            try {
                dout.writeInt(game.levelScreen.shipX);
                dout.writeInt(game.levelScreen.shipY);
                dout.writeInt(game.levelScreen.finalScore);
                dout.writeInt(game.levelScreen.shipDx);
                dout.writeInt(game.levelScreen.shipDy);
                dout.writeInt(game.levelScreen.ships);
                dout.writeInt(game.levelScreen.bonusLife);
                dout.writeInt(game.levelScreen.shipAngle);
                dout.writeInt(game.levelScreen.hyperspaceTime);
                dout.writeInt(game.levelScreen.respawnTime);
                dout.writeInt(game.levelScreen.ufoX);
                dout.writeInt(game.levelScreen.ufoY);
                dout.writeInt(game.levelScreen.waveCount);
                dout.writeInt(game.levelScreen.ufoDx);
                dout.writeInt(game.levelScreen.ufoDy);
                dout.writeInt(game.levelScreen.ufoFireTime);
                dout.writeInt(game.levelScreen.ufoTime);
                dout.writeInt(game.levelScreen.gameOverTime);
                dout.writeInt(game.levelScreen.shots);
                dout.writeInt(game.levelScreen.accuracy);
                dout.writeInt(game.levelScreen.waveTime);
                dout.writeInt(game.levelScreen.deaths);
                dout.writeInt(game.levelScreen.resets);
                dout.writeInt(game.levelScreen.checkpoint);

                for (int i2 = 0; i2 < 40; i2++) {
                    dout.writeByte(game.levelScreen.rockSize[i2]);
                    dout.writeInt(game.levelScreen.rockX[i2]);
                    dout.writeInt(game.levelScreen.rockY[i2]);
                    dout.writeInt(game.levelScreen.rockDx[i2]);
                    dout.writeInt(game.levelScreen.rockDy[i2]);
                    dout.writeInt(game.levelScreen.rockAngle[i2]);
                    dout.writeInt(game.levelScreen.rockSpin[i2]);
                }


                dout.writeInt(game.levelScreen.ufoKind);

                for (int i2 = 0; i2 < 8; i2++) {
                    dout.writeByte(game.levelScreen.shotKind[i2]);
                    dout.writeInt(game.levelScreen.shotX[i2]);
                    dout.writeInt(game.levelScreen.shotY[i2]);
                    dout.writeInt(game.levelScreen.shotDx[i2]);
                    dout.writeInt(game.levelScreen.shotDy[i2]);
                    dout.writeInt(game.levelScreen.shotTime[i2]);
                }

                dout.writeByte(game.gameScreen.mode);
                dout.writeInt(game.gameScreen.score);
                dout.writeInt(game.gameScreen.lives);
                dout.writeInt(game.gameScreen.highScore);
                dout.writeByte(game.gameScreen.level);
                dout.writeInt(game.gameScreen.timer);
                dout.writeInt(game.gameScreen.bonus);
                dout.writeByte(game.gameScreen.spiderDx);
                dout.writeInt(game.gameScreen.ammo);
                dout.writeByte(game.gameScreen.shield);
                dout.writeInt(game.gameScreen.speed);
                dout.writeShort(game.gameScreen.spawnRate);
                dout.writeByte(game.gameScreen.phase);
                dout.writeInt(game.gameScreen.wave);
                dout.writeByte(game.gameScreen.difficulty);

                for (int i2 = 0; i2 < 6; i2++) {
                    dout.writeInt(game.gameScreen.bullets[i2].x);
                    dout.writeInt(game.gameScreen.bullets[i2].y);
                    dout.writeInt(game.gameScreen.bullets[i2].dx);
                    dout.writeInt(game.gameScreen.bullets[i2].dy);
                    dout.writeByte(game.gameScreen.bullets[i2].kind);
                    dout.writeByte(game.gameScreen.bullets[i2].owner);
                    dout.writeByte(game.gameScreen.bullets[i2].alive);
                    dout.writeInt(game.gameScreen.bullets[i2].life);
                    dout.writeInt(game.gameScreen.bullets[i2].reload);
                    dout.writeByte(game.gameScreen.bullets[i2].team);
                }
                dout.writeByte(game.gameScreen.playerCount);
                for (int i2 = 0; i2 < 4; i2++) {
                    dout.writeInt(game.gameScreen.cannons[i2].x);
                    dout.writeInt(game.gameScreen.cannons[i2].y);
                    dout.writeBoolean(game.gameScreen.cannons[i2].armed);
                }

                dout.writeByte(game.gameScreen.stageCount);
                for (int i2 = 0; i2 < 16; i2++) {
                    dout.writeByte(game.gameScreen.slots[i2].kind);
                    dout.writeInt(game.gameScreen.slots[i2].value);
                    dout.writeByte(game.gameScreen.slots[i2].count);
                    for (int i3 = game.gameScreen.slots[i2].count - 1; i3 >= 0; i3--) {
                        dout.writeShort(game.gameScreen.slots[i2].items[i3]);
                    }
                }
                dout.writeInt(game.gameScreen.frames);
                dout.writeByte(game.gameScreen.flags);
                dout.writeByte(game.gameScreen.spiderDy);
                dout.writeInt(game.gameScreen.cooldown);
                dout.writeInt(game.gameScreen.bonusScore);
                dout.writeInt(game.gameScreen.extraLives);
                dout.writeInt(game.gameScreen.pauseTime);

                for (int i2 = 0; i2 < game.gameScreen.GRID_ROWS; i2++) {
                    for (int i3 = 0; i3 < game.gameScreen.GRID_COLS; i3++) {
                        dout.writeShort(game.gameScreen.grid[i2][i3]);
                    }
                }
                dout.writeInt(game.gameScreen.ticksLeft);
                dout.writeInt(game.gameScreen.maxCombo);


                dout.writeInt(game.resultScreen.score);
                dout.writeInt(game.resultScreen.lives);
                dout.writeInt(game.resultScreen.bonus);
                dout.writeByte(game.resultScreen.mode);
                dout.writeByte(game.resultScreen.difficulty);
                dout.writeByte(game.resultScreen.stage);
                dout.writeByte(game.resultScreen.flags);

                for (int i2 = 0; i2 < 2; i2++) {
                    dout.writeInt(game.resultScreen.missileX[i2]);
                    dout.writeInt(game.resultScreen.hitsScored[i2]);
                    dout.writeInt(game.resultScreen.vehicleX[i2]);
                    dout.writeInt(game.resultScreen.vehicleY[i2]);
                    dout.writeInt(game.resultScreen.angles[i2]);
                    dout.writeInt(game.resultScreen.missileY[i2]);
                    dout.writeBoolean(game.resultScreen.visible[i2]);
                    dout.writeBoolean(game.resultScreen.alive[i2]);
                    dout.writeBoolean(game.resultScreen.shielded[i2]);
                    dout.writeBoolean(game.resultScreen.flipped[i2]);
                    dout.writeBoolean(game.resultScreen.fired[i2]);
                    dout.writeBoolean(game.resultScreen.hidden[i2]);
                }

                dout.writeInt(game.resultScreen.timer);
                dout.writeInt(game.resultScreen.ticks);
                dout.writeInt(game.resultScreen.spawns);
                dout.writeInt(game.resultScreen.gameOverTime);
                dout.writeByte(game.resultScreen.mapType);

                for (int i2 = 0; i2 < 2; i2++) {
                    dout.writeBoolean(game.resultScreen.active[i2]);
                    dout.writeInt(game.resultScreen.missileBounces[i2]);
                    dout.writeInt(game.resultScreen.misses[i2]);
                    dout.writeInt(game.resultScreen.missileTime[i2]);
                    dout.writeInt(game.resultScreen.missileHeading[i2]);
                    dout.writeInt(game.resultScreen.speeds[i2]);
                    dout.writeInt(game.resultScreen.delays[i2]);
                }


            } catch (IOException ex) {
            }
            dout.close();
            byte[] data = bout.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    void loadGame() {
        // restore game state and level progression from persistent storage
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.SAVE_GAME_STORE, false);
            byte[] data = store.getRecord(1);
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            game.levelScreen.shipX = din.readInt();
            game.levelScreen.shipY = din.readInt();
            game.levelScreen.finalScore = din.readInt();
            game.levelScreen.shipDx = din.readInt();
            game.levelScreen.shipDy = din.readInt();
            game.levelScreen.ships = din.readInt();
            game.levelScreen.bonusLife = din.readInt();
            game.levelScreen.shipAngle = din.readInt();
            game.levelScreen.hyperspaceTime = din.readInt();
            game.levelScreen.respawnTime = din.readInt();
            game.levelScreen.ufoX = din.readInt();
            game.levelScreen.ufoY = din.readInt();
            game.levelScreen.waveCount = din.readInt();
            game.levelScreen.ufoDx = din.readInt();
            game.levelScreen.ufoDy = din.readInt();
            game.levelScreen.ufoFireTime = din.readInt();
            game.levelScreen.ufoTime = din.readInt();
            game.levelScreen.gameOverTime = din.readInt();
            game.levelScreen.shots = din.readInt();
            game.levelScreen.accuracy = din.readInt();
            game.levelScreen.waveTime = din.readInt();
            game.levelScreen.deaths = din.readInt();
            game.levelScreen.resets = din.readInt();
            game.levelScreen.checkpoint = din.readInt();

            for (int i2 = 0; i2 < 40; i2++) {
                game.levelScreen.rockSize[i2] = din.readByte();
                game.levelScreen.rockX[i2] = din.readInt();
                game.levelScreen.rockY[i2] = din.readInt();
                game.levelScreen.rockDx[i2] = din.readInt();
                game.levelScreen.rockDy[i2] = din.readInt();
                game.levelScreen.rockAngle[i2] = din.readInt();
                game.levelScreen.rockSpin[i2] = din.readInt();
            }

            game.levelScreen.ufoKind = din.readInt();


            for (int i2 = 0; i2 < 8; i2++) {
                game.levelScreen.shotKind[i2] = din.readByte();
                game.levelScreen.shotX[i2] = din.readInt();
                game.levelScreen.shotY[i2] = din.readInt();
                game.levelScreen.shotDx[i2] = din.readInt();
                game.levelScreen.shotDy[i2] = din.readInt();
                game.levelScreen.shotTime[i2] = din.readInt();
            }


            game.gameScreen.mode = din.readByte();
            game.gameScreen.score = din.readInt();
            game.gameScreen.lives = din.readInt();
            game.gameScreen.highScore = din.readInt();
            game.gameScreen.level = din.readByte();
            game.gameScreen.timer = din.readInt();
            game.gameScreen.bonus = din.readInt();
            game.gameScreen.spiderDx = din.readByte();
            game.gameScreen.ammo = din.readInt();
            game.gameScreen.shield = din.readByte();
            game.gameScreen.speed = din.readInt();
            game.gameScreen.spawnRate = din.readShort();
            game.gameScreen.phase = din.readByte();
            game.gameScreen.wave = din.readInt();
            game.gameScreen.difficulty = din.readByte();

            for (int i2 = 0; i2 < 6; i2++) {
                game.gameScreen.bullets[i2].x = din.readInt();
                game.gameScreen.bullets[i2].y = din.readInt();
                game.gameScreen.bullets[i2].dx = din.readInt();
                game.gameScreen.bullets[i2].dy = din.readInt();
                game.gameScreen.bullets[i2].kind = din.readByte();
                game.gameScreen.bullets[i2].owner = din.readByte();
                game.gameScreen.bullets[i2].alive = din.readByte();
                game.gameScreen.bullets[i2].life = din.readInt();
                game.gameScreen.bullets[i2].reload = din.readInt();
                game.gameScreen.bullets[i2].team = din.readByte();
            }

            game.gameScreen.playerCount = din.readByte();

            for (int i2 = 0; i2 < 4; i2++) {
                game.gameScreen.cannons[i2].x = din.readInt();
                game.gameScreen.cannons[i2].y = din.readInt();
                game.gameScreen.cannons[i2].armed = din.readBoolean();

            }

            game.gameScreen.stageCount = din.readByte();

            for (int i2 = 0; i2 < 16; i2++) {
                game.gameScreen.slots[i2].kind = din.readByte();
                game.gameScreen.slots[i2].value = din.readInt();
                game.gameScreen.slots[i2].count = din.readByte();

                for (int i3 = (game.gameScreen.slots[i2].count - 1); i3 >= 0; i3--) {
                    game.gameScreen.slots[i2].items[i3] = din.readShort();
                }
            }

            game.gameScreen.frames = din.readInt();
            game.gameScreen.flags = din.readByte();
            game.gameScreen.spiderDy = din.readByte();
            game.gameScreen.cooldown = din.readInt();
            game.gameScreen.bonusScore = din.readInt();
            game.gameScreen.extraLives = din.readInt();
            game.gameScreen.pauseTime = din.readInt();

            for (int i2 = 0; i2 < game.gameScreen.GRID_ROWS; i2++) {
                for (int i3 = 0; i3 < game.gameScreen.GRID_COLS; i3++) {

                    game.gameScreen.grid[i2][i3] = din.readShort();
                }
            }

            game.gameScreen.ticksLeft = din.readInt();
            game.gameScreen.maxCombo = din.readInt();


            game.resultScreen.score = din.readInt();
            game.resultScreen.lives = din.readInt();
            game.resultScreen.bonus = din.readInt();
            game.resultScreen.mode = din.readByte();
            game.resultScreen.difficulty = din.readByte();
            game.resultScreen.stage = din.readByte();
            game.resultScreen.flags = din.readByte();

            for (int i2 = 0; i2 < 2; i2++) {
                game.resultScreen.missileX[i2] = din.readInt();
                game.resultScreen.hitsScored[i2] = din.readInt();
                game.resultScreen.vehicleX[i2] = din.readInt();
                game.resultScreen.vehicleY[i2] = din.readInt();
                game.resultScreen.angles[i2] = din.readInt();
                game.resultScreen.missileY[i2] = din.readInt();
                game.resultScreen.visible[i2] = din.readBoolean();
                game.resultScreen.alive[i2] = din.readBoolean();
                game.resultScreen.shielded[i2] = din.readBoolean();
                game.resultScreen.flipped[i2] = din.readBoolean();
                game.resultScreen.fired[i2] = din.readBoolean();
                game.resultScreen.hidden[i2] = din.readBoolean();
            }

            game.resultScreen.timer = din.readInt();
            game.resultScreen.ticks = din.readInt();
            game.resultScreen.spawns = din.readInt();
            game.resultScreen.gameOverTime = din.readInt();
            game.resultScreen.mapType = din.readByte();

            for (int i2 = 0; i2 < 2; i2++) {
                game.resultScreen.active[i2] = din.readBoolean();
                game.resultScreen.missileBounces[i2] = din.readInt();
                game.resultScreen.misses[i2] = din.readInt();
                game.resultScreen.missileTime[i2] = din.readInt();
                game.resultScreen.missileHeading[i2] = din.readInt();
                game.resultScreen.speeds[i2] = din.readInt();
                game.resultScreen.delays[i2] = din.readInt();
            }


            din.close();

        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
            game.gameInProgress[0] = false;
            game.gameInProgress[1] = false;
            game.gameInProgress[2] = false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }
}
