/**
 * Holds the game's user-facing English text in one static table indexed by short keys. Each key
 * constant takes the next value of a counter as the class initialises, so the keys run from 0 to
 * 55 in declaration order and count ends at 56. Constructing an instance fills the shared table
 * through loadStrings. After that, any code reads text with the static getString, which gives null
 * for keys outside the table. The keys, the table and the lookup all rely on the one static
 * strings array.
 */
public class Strings {
	
	// Each key takes the next free index in the string table
	private static short nextIndex = 0;
	
	/**
	 * Static fields initialise in textual order, so nextIndex is already 0 here: SPACE gets 0, OK
	 * gets 1, NEXT gets 2, and so on, and reordering these lines renumbers the keys.
	 */
	public static final short SPACE				= nextIndex++;
	public static final short OK				= nextIndex++;
	public static final short NEXT				= nextIndex++;
	public static final short PAUSE				= nextIndex++;
	public static final short BACK				= nextIndex++;
	public static final short QUIT				= nextIndex++;
	public static final short EXIT				= nextIndex++;
	public static final short CLEAR				= nextIndex++;
	public static final short CONTINUE			= nextIndex++;
	public static final short NEW_GAME			= nextIndex++;
	public static final short GAME_OPTIONS		= nextIndex++;
	public static final short INSTRUCTIONS		= nextIndex++;
	public static final short SETTINGS			= nextIndex++;
	public static final short HIGH_SCORES		= nextIndex++;
	public static final short CREDITS			= nextIndex++;
	public static final short ROTATING_ASTEROIDS= nextIndex++;
	public static final short CLASSIC_VECTORS	= nextIndex++;
	public static final short DOUBLE_VECTORS	= nextIndex++;
	public static final short LEVEL				= nextIndex++;
	public static final short TANKS				= nextIndex++;
	public static final short BIPLANES			= nextIndex++;
	public static final short JETS				= nextIndex++;
	public static final short STRAIGHT_MISSILES	= nextIndex++;
	public static final short GUIDED_MISSILES	= nextIndex++;
	public static final short TANK_PONG			= nextIndex++;
	public static final short DIRECT_HITS		= nextIndex++;
	public static final short BILLIARD_HITS		= nextIndex++;
	public static final short OPEN_ARENA		= nextIndex++;
	public static final short SIMPLE_MAZE		= nextIndex++;
	public static final short COMPLEX_MAZE		= nextIndex++;
	public static final short CLOUDS			= nextIndex++;
	public static final short VIEW_HIGH_SCORES	= nextIndex++;
	public static final short CLEAR_HIGH_SCORES	= nextIndex++;
	public static final short ARE_YOU_SURE		= nextIndex++;
	public static final short NO				= nextIndex++;
	public static final short YES				= nextIndex++;
	public static final short SOUND				= nextIndex++;
	public static final short VIBRATION			= nextIndex++;
	public static final short OFF				= nextIndex++;
	public static final short ON				= nextIndex++;
	public static final short HOW_TO_PLAY		= nextIndex++;
	public static final short CONTROLS			= nextIndex++;
	public static final short ASTEROIDS_HELP	= nextIndex++;
	public static final short CENTIPEDE_HELP	= nextIndex++;
	public static final short COMBAT_HELP		= nextIndex++;
	public static final short ASTEROIDS_CONTROLS= nextIndex++;
	public static final short CENTIPEDE_CONTROLS= nextIndex++;
	public static final short COMBAT_CONTROLS	= nextIndex++;
	public static final short HIGH_SCORE		= nextIndex++;
	public static final short ENTER_NAME		= nextIndex++;
	public static final short USE_CURSOR_KEYS	= nextIndex++;
	public static final short CREDITS_TEXT		= nextIndex++;
	public static final short GAME_OVER			= nextIndex++;
	public static final short CONGRATULATIONS	= nextIndex++;
	public static final short PLEASE_WAIT		= nextIndex++;
	public static final short SAVING_DATA		= nextIndex++;
	
	/**
	 * Read after every key is initialised, so it equals the number of keys (56); a key declared
	 * below this line would fall outside the table, so its assignment in loadStrings would throw
	 * ArrayIndexOutOfBoundsException and getString would return null for it.
	 */
	private static final short count			= nextIndex;
	
	/**
	 * Shared by all instances and by the static getString; it stays null until the first
	 * constructor call, and each later construction swaps in a freshly built array.
	 */
	private static String[] strings = null;
	
	
	/**
	 * Must run before any getString call, because getString reads strings.length without a null
	 * check and would throw NullPointerException on the null table.
	 */
	Strings(String lang, String reg) {
		
		strings = loadStrings();
	}
	
	
	/**
	 * Builds a new array sized by count and fills one slot per key; the local array hides the
	 * static field, so nothing is shared until the constructor stores the result. A key left
	 * without an assignment here would read back as null.
	 */
	private String[] loadStrings() {

		String[] strings = new String[count];
		
		strings[SPACE]				= " ";
		strings[OK]					= "OK";
		strings[NEXT]				= "Next";
		strings[PAUSE]				= "Pause";
		strings[BACK]				= "Back";
		strings[QUIT]				= "Quit";
		strings[EXIT]				= "Exit";
		strings[CLEAR]				= "Clear";
		strings[CONTINUE]			= "Continue";
		strings[NEW_GAME]			= "New Game";
		strings[GAME_OPTIONS]		= "Game Options";
		strings[INSTRUCTIONS]		= "Instructions";
		strings[SETTINGS]			= "Settings";
		strings[HIGH_SCORES]		= "High Scores";
		strings[CREDITS]			= "Credits";
		strings[ROTATING_ASTEROIDS]	= "Rotating Asteroids";
		strings[CLASSIC_VECTORS]	= "Classic Vectors";
		strings[DOUBLE_VECTORS]		= "Double Vectors";
		// Ends in a colon and a space, so a value appended to it reads after a gap.
		strings[LEVEL]				= "Level: ";
		strings[TANKS]				= "Tanks";
		strings[BIPLANES]			= "Biplanes";
		strings[JETS]				= "Jets";
		strings[STRAIGHT_MISSILES]	= "Straight Missiles";
		strings[GUIDED_MISSILES]	= "Guided Missiles";
		strings[TANK_PONG]			= "Tank-Pong";
		strings[DIRECT_HITS]		= "Direct Hits";
		strings[BILLIARD_HITS]		= "Billiard Hits";
		strings[OPEN_ARENA]			= "Open Arena";
		strings[SIMPLE_MAZE]		= "Simple Maze";
		strings[COMPLEX_MAZE]		= "Complex Maze";
		strings[CLOUDS]				= "Clouds";
		strings[VIEW_HIGH_SCORES]	= "View High Scores";
		strings[CLEAR_HIGH_SCORES]	= "Clear High Scores";
		strings[ARE_YOU_SURE]		= "Are you sure?";
		strings[NO]					= "No";
		strings[YES]				= "Yes";
		strings[SOUND]				= "Sound";
		strings[VIBRATION]			= "Vibration";
		strings[OFF]				= "Off";
		strings[ON]					= "On";
		strings[HOW_TO_PLAY]		= "How To Play";
		strings[CONTROLS]			= "Controls";
		// Within the help texts, a blank line (two line feeds) separates paragraphs and a single
		// line feed separates a heading from its body.
		strings[ASTEROIDS_HELP]		= "The object of the game is to avoid and destroy as many asteroids as possible.\n\nColliding with asteroids will destroy the ship, so use the onboard thrusters to move out of the way - or as a last resort use the Hyperspace to warp to a different part of space.\n\nTip: Watch out for the UFOs!";
		strings[CENTIPEDE_HELP]		= "The object of the game is to shoot the Centipede as it works its way down towards the player area through a field of mushrooms. Other attacking enemies also appear and hinder the player's progress - such as Fleas, Spiders and Scorpions.\n\nPlayers can fend off these invading enemies from their field by firing their magic wand. However, players can only move in the bottom quarter of the screen.\n\nENEMIES:\n\nSpider\nThe Spider moves all over the field occasionally eliminating some of the mushrooms it touches. The closer the Spider is to your magic wand, the greater the score achieved if successfully hit.\n\nFlea\nThe Flea drops straight down into the field, creating mushrooms as it falls. Players must hit the Flea twice in order to make it disappear.\nWarning: After the first shot, the Flea will drop twice as fast!\n\nScorpion\nThe Scorpion moves across the field poisoning every mushroom that it touches. However, if a player successfully shoots the Scorpion before it runs across an entire row of mushrooms, they will remain normal.\n\nPoisoned Mushrooms\nWhen the Centipede bumps into a poisoned mushroom, it will go wild and plunge straight through the field of mushrooms towards the player.";
		strings[COMBAT_HELP]		= "Shoot the opponent as many times as possible within the time allowed.\nDepending on the level, players control a Tank, Biplane or Jet.\n\nThere are 2 different game modes: Direct Hit and Billiard Hit.\n\nIn Direct Hit mode the player scores by hitting the opponent either head on, or by bouncing the missile.\n\nTo score in Billiard Hit mode the player's missile must bounce at least once before hitting the opponent. If after firing, the player's missile bounces and hits his own tank, it will not score against him.\n\nPlayers score one point for each hit.\n\n\nFIRING:\n\nStraight Missiles\nThese missiles only travel in a straight line.\n\nGuided Missiles\nThese missiles can be turned to follow the opponent by using the right or left directional keys after firing.\n\nBilliard Hit\nFor the TANK-PONG levels only, the missiles will bounce off the walls and barriers.";
		
		// Both notes are appended to every controls text so the three screens end the same way;
		// for example, ASTEROIDS_CONTROLS ends with "5 = Fire", a blank line, the D-Pad note,
		// another blank line and "Left Softkey = Pause".
		String dPadNote = "(The D-Pad can also be used if available)\n\n";
		String pauseNote = "Left Softkey = Pause";
		// StringBuffer joins the key list and the shared notes once, at load time, so getString
		// hands back the finished text with no further work.
		strings[ASTEROIDS_CONTROLS] = new StringBuffer().append("2 = Thrust\n4 = Rotate Left\n6 = Rotate Right\n8 = Hyperspace\n5 = Fire\n\n").append(dPadNote).append(pauseNote).toString();
		strings[CENTIPEDE_CONTROLS] = new StringBuffer().append("2 = Up\n4 = Left\n6 = Right\n8 = Down\n5 = Fire\n\n").append(dPadNote).append(pauseNote).toString();
		strings[COMBAT_CONTROLS] = new StringBuffer().append("TANK BATTLES\n2 = Forward\n4 = Rotate Left\n6 = Rotate Right\n5 = Fire\n\nBIPLANE BATTLES\n2 = Rotate Right\n4 = Slow down\n6 = Speed up\n8 = Rotate Left\n5 = Fire\n\nJET FIGHTER BATTLES\n2 = Speed up\n4 = Turn Left\n6 = Turn Right\n8 = Slow down\n5 = Fire\n\n").append(dPadNote).append(pauseNote).toString();
		strings[HIGH_SCORE]			= "HIGH SCORE";
		strings[ENTER_NAME]			= "Enter your name";
		strings[USE_CURSOR_KEYS]	= "Use cursor keys";
		strings[CREDITS_TEXT]		= "Developed by Example Studio\n\nProduced by Sam Reed and Lee Morgan\n\nAsteroids & Combat programmed by Chris Dale\n\nCentipede programmed by Pat Quinn\n\nFrontend effects programmed by Robin Shaw\n\nMusic by Kim Ford\n\nExample Publisher Producers:\nJo Turner\nDana Hill\n\nAtari Legends: Vol 1 - comprising Asteroids(R), Centipede(R) and Combat(R)\n(C) 2003 Atari, Inc. Atari and the Atari logo are the trademarks of Atari, Inc.  All Rights Reserved. Produced and published by Example Publisher under licence from Atari.";
		strings[GAME_OVER]			= "GAME OVER";
		strings[CONGRATULATIONS]	= "Congratulations";
		strings[PLEASE_WAIT]		= "Please wait";
		strings[SAVING_DATA]		= "Saving data...";
		
		
		return strings;
	}	
			
				
	/**
	 * Looks up text by key in the shared table; the int parameter accepts the short key constants
	 * through widening.
	 */
	public static String getString(int key) {
		
		// Keys outside 0 to count-1 give null instead of an exception; for example, getString(-1)
		// and getString(56) both return null, while getString(SAVING_DATA), which is key 55,
		// returns "Saving data...".
		if (key < 0 || key >= strings.length) {
			return null;
		}
		
		return strings[key];
	}		
}
