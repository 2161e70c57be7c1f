/*
 * JUnit tests of game slot 2 through the MIDlet harness: a two-vehicle LevelData duel, reached as
 * game.resultScreen, whose levelIndex selects the vehicles, missiles and scoring rules. start()
 * sets the level before starting the round and sets ticks to 1000000 so the phone's vehicle holds
 * fire. Tests place vehicles in pixels, hold keys for a number of ticks, and check positions,
 * angles, speeds, missiles, hits and timers. As these tests use them, angle 4 moves a tank toward
 * larger x and angle 12 toward smaller x.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelDataTest extends MidletHarness {
    private LevelData duel;

    /** A new round of level n, the phone holding its fire. */
    private void start(int level) throws Exception {
        startAtMainMenu();
        openGameMenu(2);
        // The level must be set before SOFT_LEFT starts the round.
        game.resultScreen.levelIndex = level;
        press(SOFT_LEFT);
        duel = game.resultScreen;
        duel.ticks = 1000000;
    }

    private void hold(int key, int ticks) {
        // Key down, some ticks, key up: a held key.
        game.keyPressed(key);
        tick(ticks);
        game.keyReleased(key);
    }

    private void place(int i, int x, int y, int angle) {
        // Pixels converted to fixed point.
        duel.vehicleX[i] = x << 8;
        duel.vehicleY[i] = y << 8;
        duel.angles[i] = angle;
    }

    @Test
    public void aTankRoundDrivesScoresAndEndsWhenTheTimeRunsOut() throws Exception {
        start(0);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertTrue(game.gameInProgress[2]);
        int x = duel.vehicleX[0];
        hold(UP, 4);
        assertTrue(duel.vehicleX[0] > x);
        int angle = duel.angles[0];
        hold(LEFT, 2);
        // Two ticks of LEFT lower the angle by exactly 1.
        assertEquals(angle - 1, duel.angles[0]);
        hold(RIGHT, 2);
        // The two vehicles stand 40 px apart on one row, facing each other. The shot lands within
        // 10 ticks, scoring 1 and putting a delay on vehicle 1.
        place(0, 20, 60, 4);
        place(1, 60, 60, 12);
        press(FIRE);
        tick(10);
        assertEquals(1, duel.hitsScored[0]);
        assertTrue(duel.delays[1] > 0);
        // A timer of 100 runs out within two ticks, ending the round.
        duel.timer = 100;
        tick(2);
        assertFalse(game.gameInProgress[2]);
        tickUntilMenu(100);
        assertEquals(3, game.menuScreen.screen);
    }

    @Test
    public void biplanesAndJetsFlyAsTheirControlsSay() throws Exception {
        start(10);
        // Level 10 planes: RIGHT raises speed and 4 ticks of LEFT undo 2 ticks of it, while UP and
        // DOWN turn one step per 2 ticks. Level 12 swaps these: UP and DOWN set speed and RIGHT
        // turns.
        int speed = duel.speeds[0];
        assertTrue(speed > 0);
        hold(RIGHT, 2);
        assertTrue(duel.speeds[0] > speed);
        hold(LEFT, 4);
        assertEquals(speed, duel.speeds[0]);
        int angle = duel.angles[0];
        hold(UP, 2);
        assertEquals(angle + 1, duel.angles[0]);
        hold(DOWN, 2);
        assertEquals(angle, duel.angles[0]);

        start(12);
        speed = duel.speeds[0];
        hold(UP, 2);
        assertTrue(duel.speeds[0] > speed);
        hold(DOWN, 4);
        assertEquals(speed, duel.speeds[0]);
        angle = duel.angles[0];
        hold(RIGHT, 2);
        assertEquals(angle + 1, duel.angles[0]);
        // planes wrap around the edges
        place(0, game.screenWidth - 1, 50, 4);
        tick(1);
        // One tick from the right edge puts x under 5 px.
        assertTrue(duel.vehicleX[0] >> 8 < 5);
    }

    @Test
    public void pauseOpensTheGameMenuAndContinueGoesOn() throws Exception {
        start(12);
        tick(3);
        int x = duel.vehicleX[0], time = duel.timer;
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.menuCursor);
        tick(10);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        // Neither position nor timer changes during 10 ticks in the menu.
        assertEquals(x, duel.vehicleX[0]);
        assertEquals(time, duel.timer);
    }

    @Test
    public void highScoreLeadsToTheNameEntryAndTheTable() throws Exception {
        start(0);
        duel.hitsScored[0] = 7;
        // Timer 1 ends the round on the next tick with 7 hits, which must reach the table.
        duel.timer = 1;
        assertNameEntryAddsToTheTable(7);
    }

    @Test
    public void quitAndContinueAfterTheSplashResumesTheRound() throws Exception {
        start(11);
        tick(2);
        duel.hitsScored[0] = 3;
        duel.hitsScored[1] = 2;
        duel.timer = 50000;
        place(1, 30, 40, 5);
        restart();
        // The screen object is read again after restart(); levelIndex carries over.
        duel = game.resultScreen;
        assertEquals(11, duel.levelIndex);
        openGameMenu(2);
        assertEquals(0, game.menuScreen.menuCursor);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.SCREEN_GAME, game.screenState);
        assertEquals(11, duel.stage);
        assertEquals(3, duel.hitsScored[0]);
        assertEquals(2, duel.hitsScored[1]);
        assertEquals(50000, duel.timer);
        assertEquals(30 << 8, duel.vehicleX[1]);
        assertEquals(5, duel.angles[1]);
    }

    @Test
    public void wallsAndEdgesStopTanks() throws Exception {
        start(1);
        // the wall of the simple maze at x 3/16, y 2/12 to 5/12
        int wallX = 3 * duel.arenaW() / 16, y = 3 * duel.arenaH() / 12;
        place(0, wallX - 10, y, 4);
        hold(UP, 10);
        // The tank stops with its centre 4 px short of the wall, and likewise 4 px from the left
        // edge.
        assertEquals(wallX - 4, duel.vehicleX[0] >> 8);
        place(0, 10, y, 12);
        hold(UP, 10);
        assertEquals(4, duel.vehicleX[0] >> 8);
    }

    @Test
    public void tankPongMissilesBounceAndBilliardHitsScoreOnlyAfterABounce() throws Exception {
        start(8);
        place(1, 150, 20, 12);
        int y = duel.arenaH() - 20;
        // A tank 12 px from the left edge fires at it. The missile bounces within 3 ticks and its
        // heading flips from 12 to 4.
        place(0, 12, y, 12);
        press(FIRE);
        tick(3);
        assertEquals(1, duel.missileBounces[0]);
        assertEquals(4, duel.missileHeading[0]);
        // the bounced missile comes back to its own tank: no score against it
        duel.missileX[0] = (12 + 8) << 8;
        duel.missileHeading[0] = 12;
        tick(2);
        assertFalse(duel.fired[0]);
        assertEquals(0, duel.hitsScored[1]);
        // No score and no delay result for its own tank.
        assertEquals(0, duel.delays[0]);
        // a direct hit does not score, a bounced one does
        place(1, 40, y, 12);
        place(0, 20, y, 4);
        press(FIRE);
        // In level 8 a direct shot from 20 px away scores nothing. Faking one bounce makes
        // missileHits() score.
        tick(4);
        assertFalse(duel.fired[0]);
        assertEquals(0, duel.hitsScored[0]);
        duel.fired[0] = true;
        duel.missileBounces[0] = 1;
        duel.missileHits(0, 1);
        assertEquals(1, duel.hitsScored[0]);

        // Direct Hits in Tank-Pong: a bounced missile on its own tank scores for the opponent
        start(7);
        duel.fired[0] = true;
        duel.missileBounces[0] = 1;
        duel.missileHits(0, 0);
        assertEquals(1, duel.hitsScored[1]);
        assertTrue(duel.delays[0] > 0);
    }

    @Test
    public void guidedMissilesTurnWith4And6AndThePhoneSteersItsOwn() throws Exception {
        start(3);
        place(0, 20, 20, 4);
        place(1, 150, 100, 12);
        press(FIRE);
        hold(RIGHT, 4);
        // Four ticks of RIGHT turn the missile from 4 to 6, one step per 2 ticks.
        assertEquals(6, duel.missileHeading[0]);
        duel.fired[0] = false;
        duel.fired[1] = true;
        duel.missileTime[1] = 5000;
        duel.missileX[1] = 150 << 8;
        duel.missileY[1] = 20 << 8;
        duel.missileHeading[1] = 8;
        tick(8);
        // The phone's missile at (150, 20), heading 8, turns to 12, toward the player at (20, 20).
        assertEquals(12, duel.missileHeading[1]);
    }

    @Test
    public void thePhoneTurnsTowardThePlayerAndFiresWhenAimed() throws Exception {
        start(0);
        place(0, 20, 60, 4);
        place(1, 150, 60, 4);
        // Zero ticks lets the phone act.
        duel.ticks = 0;
        tick(20);
        assertEquals(12, duel.angles[1]);
        assertTrue(duel.fired[1] || duel.hitsScored[1] > 0);
    }

    @Test
    public void aPlaneInACloudIsHidden() throws Exception {
        start(11);
        int[] cloud = LevelData.walls[LevelData.CLOUDS][0];
        // Cloud rectangles are in 16ths and 12ths: its centre x is (c0 + c2/2)/16 × W = (2·c0 +
        // c2) × W / 32, and y is worked the same way over 24. Speed 0 keeps the plane there for
        // the tick.
        place(0, (cloud[0] * 2 + cloud[2]) * duel.arenaW() / 32, (cloud[1] * 2 + cloud[3]) * duel.arenaH() / 24, 4);
        duel.speeds[0] = 0;
        tick(1);
        assertTrue(duel.hidden[0]);
        assertFalse(duel.hidden[1]);
    }
}
