/*
 * Connects the MIDlet lifecycle to one MainCanvas built in the constructor, forwarding the
 * platform's start, pause and destroy calls to it and showing the canvas on the first start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	
	public MainCanvas canvas = null;
	
	public GameMIDlet() {
		
		canvas = new MainCanvas(this);
	}
		
	public void startApp()
	{
		Displayable displayable = Display.getDisplay(this).getCurrent();
		
		// No current screen means this is the first launch, so the game starts; otherwise the
		// earlier screen is restored and the game resumes.
		if (displayable == null) {
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGame();
		}
		else {
			Display.getDisplay(this).setCurrent(displayable);
			
			if (canvas != null) {
				canvas.resumeGame();
			}
		}
	}
	
	public void pauseApp()
	{
		if (canvas != null) canvas.pauseGame();
	}
			
	public void destroyApp(boolean unconditional)
	{
		if (canvas != null) canvas.stopGame();
	}
	
	void quit() {
        destroyApp(false);
        notifyDestroyed();
	}
}
