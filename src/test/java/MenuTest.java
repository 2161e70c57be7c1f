import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends MidletHarness {
    @Before
    public void setUp() throws Exception {
        startMidlet();
    }

    @Test
    public void splashEndsOnMainMenu() {
        assertEquals(MainCanvas.SCREEN_OPTIONS, game.screenState);
        assertEquals(0, game.menuScreen.screen);
    }
}
