/*
 * Plays short sound clips and drives the vibrator on a Nokia device, gated by flags on a
 * MainCanvas settings object and by a mute flag. loadClips builds one Sound per byte array in
 * clipDataTable, indexed by the clipIndex constants. playClip starts a clip, letting it cut off
 * the current one only if its priority in clipPriorities is not lower. The clip array and playing
 * index are static, so all instances share them, while mute state and current priority belong to
 * each instance. After unloadClips stops and releases every clip, playClip and stopPlaying do
 * nothing until loadClips runs again.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager {
	
	private MainCanvas settings;
	
	/**
	 * Starts muted, so no clip plays until unmute is called.
	 */
	private volatile boolean muted = true;
	/**
	 * -1 means no clip is tracked; stopPlaying and a failed playClip reset it to this.
	 */
	private static int playingIndex = -1;
	private static Sound[] clips = null;

	private volatile int currentPriority = 0;

	public final static byte[]
	clipData0= {2,74,58,64,4,0,49,36,102,-123,-24,90,-123,-88,82,-124,-88,70,-123,40,74,-124,104,-125,-108,73,42,17,-94,14,81,36,-88,70,-120,57,67,-120,0},
	clipData1= {2,74,58,64,4,0,19,36,-94,-44,73,-86,19,-94,13,-48,-38,0,0},
	clipData2= {2,74,58,64,4,0,61,32,-125,-108,73,74,24,-127,-118,19,-94,14,64,-27,18,82,-122,32,66,4,40,-125,-108,73,74,24,-127,-118,19,-94,14,64,-27,18,82,-122,32,97,0,0},
	clipData3= {2,74,58,64,4,0,65,32,-78,-76,35,69,23,-95,42,36,-51,9,-47,6,40,110,-119,37,68,25,-95,-118,25,-95,-86,24,-95,-86,28,-95,-118,25,-94,72,-47,7,40,106,-121,40,113,0,0},
	clipData4= {2,74,58,64,4,0,27,36,-78,84,81,-86,19,-94,77,-48,-83,8,-47,6,-24,109,-128,0},
	clipData5= {2,74,58,64,4,0,25,32,-126,48,35,2,48,35,2,48,35,2,48,35,2,48,34,-128,0},
	clipData6= {2,74,58,64,4,0,11,32,-93,20,49,67,8,0},
	clipData7= {2,74,58,64,4,0,23,32,-94,84,35,68,-101,-95,-118,20,-94,13,-48,-37,0,0},
	clipData8= {2,74,58,64,4,1,-1,28,109,-123,-104,73,-120,54,-60,-101,97,102,18,98,13,-79,68,88,-109,44,40,-62,44,81,22,36,-53,10,48,-117,20,73,-119,54,-62,-52,36,-59,18,98,77,-80,-77,9,49,69,24,69,-119,50,-62,-116,81,70,17,98,76,-80,-93,13,-64,-76,9,65,6,-32,-109,112,45,2,80,65,-72,36,-36,11,64,-108,16,110,9,55,2,-48,37,4,27,-126,-120,-63,38,96,82,4,96,-94,48,73,-104,20,-127,24,40,-116,18,102,5,32,70,10,35,4,-103,-127,72,17,-126,-119,65,38,-32,90,4,-96,-94,80,73,-72,22,-127,40,40,-108,18,110,5,-96,74,10,37,4,-101,-127,104,18,-126,-118,64,-116,18,102,5,32,-94,-112,35,4,-103,-127,72,40,-92,8,-63,38,96,82,10,41,2,48,73,-104,20,-126,-119,64,-116,18,110,5,-96,-125,112,73,24,18,-127,104,40,-108,8,-63,38,-32,90,8,55,4,-111,-127,40,22,-126,-118,64,-108,8,-63,38,96,-125,48,55,4,-111,-127,72,40,-92,9,64,-116,18,102,8,51,3,112,73,24,20,-127,-72,25,-127,120,18,-126,9,64,-68,13,-63,36,-96,110,6,96,94,4,-96,-126,80,47,3,112,73,40,40,-116,18,110,6,96,82,8,51,3,112,73,24,20,-126,-120,-63,38,-32,102,5,32,-125,48,55,4,-111,-127,72,40,-108,8,-63,38,-32,90,8,55,4,-111,-127,40,22,-126,-119,64,-116,18,110,5,-96,-125,112,0};

	private static final byte[][] clipDataTable = {
		clipData0, clipData1, clipData2, clipData3, clipData4,
		clipData5, clipData6, clipData7, clipData8
	};

	/**
	 * Parallel to clipDataTable by index: clip 8 (50) interrupts any other clip, while clip 3 (10)
	 * is refused while clip 8 plays.
	 */
	private static final byte[] clipPriorities = {
		10, 10, 10, 10, 10, 10, 10, 10,
		50
	};
	
	/**
	 * Must be declared before the index constants, which take its value in order as their
	 * initializers run: clipIndex0 gets 0, clipIndex8 gets 8, and clipCount ends at 9, the table's
	 * length.
	 */
	private static byte clipCount = 0;
	public final static byte
	clipIndex0 = clipCount++,
	clipIndex1 = clipCount++,
	clipIndex2 = clipCount++,
	clipIndex3 = clipCount++,
	clipIndex4 = clipCount++,
	clipIndex5 = clipCount++,
	clipIndex6 = clipCount++,
	clipIndex7 = clipCount++,
	clipIndex8 = clipCount++;


	SoundManager(MainCanvas settings) {
		this.settings = settings;
	}

	public void initialize() {

	}

	private synchronized void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	/**
	 * The flag is set first so playClip returns early before the stops take effect.
	 */
	void mute() {
		setMuted(true);
		stopPlaying();
		stopVibration();
	}
	
	void unmute() {
		setMuted(false);
	}

	public boolean isAvailable() {
		return true;
	}

	/**
	 * The array is allocated only on the first call; every call fills each slot with a new Sound.
	 */
	public void loadClips() {
		if (clips == null)
			clips = new Sound[clipCount];
		for (int i = 0; i < clipCount; ++i) {
			clips[i] =  new Sound(clipDataTable[i], 1);
		}
	}
	
	public void unloadClips() {
		if (clips != null) {
			stopPlaying();
			for (int i = 0; i < clipCount; ++i) {
				clips[i].release();
				clips[i] = null;
			}

			clips = null;
		}
	}

	public void playClip(byte which, int gain, int count) {
		if (!settings.soundOn)
			return;

		// Nothing plays before loadClips or after unloadClips, and nothing plays while muted.
		if (clips == null || muted)
			return;
		try {
			
			// With nothing tracked, or the tracked clip no longer playing, the new clip starts
			// regardless of priority.
			if (playingIndex == -1 || clips[playingIndex].getState() != Sound.SOUND_PLAYING) {
				playingIndex = which;
				clips[which].setGain(70);
				clips[which].play(count);
				currentPriority = clipPriorities[which];
			} else {
				// a lower-priority clip does not interrupt the one playing
				if (clipPriorities[which] < currentPriority){
					return;
				}

				// Equal or higher priority replaces the current clip: stop it, then start the new
				// one.
				clips[playingIndex].stop();
				playingIndex = which;
				clips[playingIndex].setGain(70);
				clips[playingIndex].play(count);
				currentPriority = clipPriorities[which];
			}
		}
		catch (Exception e){
			// Any exception, including an out-of-range index, clears tracking so the next call
			// starts fresh.
			playingIndex = -1;
			currentPriority = 0;
		}
	}

	public void stopPlaying() {
		if (clips == null)
			return;

		if (playingIndex != -1) {
			clips[playingIndex].stop();
			playingIndex = -1;
		}
	}
	
	public boolean isPlaying() {
		if (clips == null || playingIndex == -1){
			return false;				
		}
		
		// A finished clip leaves playingIndex set, so the actual state is checked here.
		if (clips[playingIndex].getState() == Sound.SOUND_PLAYING){
			return true;
		}
		
		return false;
		
	}

    public boolean isVibrationSupported(){
        return true;
    }

	void vibrate(int ms, int type) {
		if(settings.vibrationOn){
			// Failures from the vibrator are swallowed and never reach the caller.
			try{
				DeviceControl.startVibra(ms, type);
			}
			catch(Exception ex){
			}
		}
	}

	public void stopVibration() {
		// Not gated by vibrationOn; mute relies on this.
		DeviceControl.stopVibra();
	}
}
