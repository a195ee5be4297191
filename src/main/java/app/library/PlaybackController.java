package app.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.LongSparseArray;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.callbacks.BandListener;
import app.util.LongList;
import app.data.LibraryDatabase;
import app.media.MediaItem2;
import app.media.QueueItem;
import app.media.Track;
import app.media.TrackEntry;
import app.queue.QueueSnapshot;
import app.scanner.MusicPlaybackService;
import app.settings.EventDispatcher;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that owns the playback engines and the play queue. playerState 3 selects the ExoPlayer
 * pair (exoPlayer, nextExoPlayer), and any other value selects the MediaPlayer pair. In each pair,
 * the second player is loaded with the following track for gapless playback and crossfades. After
 * a switch the two references swap, so the old player becomes the spare. Queue and player fields
 * are changed under lock.
 */
public final class PlaybackController implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener,
		AudioManager.OnAudioFocusChangeListener,
		AudioEffect.OnControlStatusChangeListener
{
	public static final PlaybackController INSTANCE = new PlaybackController();
	// names callers use for the same singleton
	public static final PlaybackController instance = INSTANCE;
	public static final PlaybackController PlaybackController = INSTANCE;
	public static final PlaybackController state = INSTANCE;
	public static final PlaybackController session = INSTANCE;
	public AudioManager audioManager;
	public Equalizer equalizer;
	public BassBoost bassBoost;
	public Virtualizer virtualizer;
	public LoudnessEnhancer loudnessEnhancer;
	public PresetReverb presetReverb;
	public CountDownTimer fadeTimer;
	public float savedLeftVolume;
	public float savedRightVolume;
	public TrackArrayList savedQueue;
	public int savedIndex;
	public int savedPosition;
	public Context context;
	public boolean playing;
	public final Object lock = new Object();
	public final EventDispatcher eventDispatcher = new EventDispatcher(18);
	// names callers use for eventDispatcher
	public final EventDispatcher events = eventDispatcher;
	public final EventDispatcher eventHandler = eventDispatcher;
	public final EventDispatcher notifier = eventDispatcher;
	public final EventDispatcher dispatcher = eventDispatcher;
	public final EventDispatcher listeners = eventDispatcher;
	public final EventDispatcher commandHandler = eventDispatcher;
	public VolumeMediaPlayer mediaPlayer = null;
	public VolumeMediaPlayer nextMediaPlayer = null;
	public ExoPlayer exoPlayer = null;
	public ExoPlayer nextExoPlayer = null;
	public int repeatMode = 1;
	public int shuffleMode = 0;
	/** Pref auto_continue_mode: what refills the queue once it ends (0 = off). */
	public int autoContinueMode = 0;
	public int audioFocusMode = 3;
	public int restartMode = 2;
	public Context appContext = null;
	/**
	 * -1 means nothing is loaded to resume, so playQueuedTrack takes a new track from
	 * upcomingQueue. Any other value means the current track is loaded and is resumed; 0 makes it
	 * seek to the start first.
	 */
	public int resumePosition = -1;
	public int playerState = 1;
	public long pendingId = -1L;
	/** Same value as pendingId, kept in step by setPlayingId and clearPendingId. */
	public long currentTrackId = -1L;
	/**
	 * True from an app screen's resume until the main screen finishes (setUiVisible/setActive).
	 * isActive holds the same value.
	 */
	public boolean active;
	public boolean isActive;
	/** Pref audio_skip_start, set by StartupTask. */
	public boolean audioSkipStart;
	public float volumeLeft = 1.0F;
	public float volumeRight = 1.0F;
	public float duckVolume = 0.1F;
	public boolean nextPrepared = false;
	public boolean continuePlayback = false;
	public boolean fadeEnabled = false;
	public boolean crossfadeEnabled = true;
	public final boolean gaplessSupported;
	public boolean playPauseFade;
	public boolean initialized;
	public boolean skipNextPrepare;
	public boolean playPauseFade2;
	public boolean hasAudioFocus;
	public final AudioAttributes audioAttributes;
	public final int fadeCurve;
	public int playPauseTime;
	public int crossfadeTime;
	public boolean fixCrossfade;
	public boolean seekPending;
	public boolean pausedByFocus;
	public long focusLostTime;
	/**
	 * Upcoming tracks kept as a stack. peek and pop give the next track, so index count-1 plays
	 * next and index 0 plays last, which is the order getAllIds reads.
	 */
	public TrackArrayList upcomingQueue;
	/**
	 * History kept as a stack. Its top (peek, index count-1) is the current track and index
	 * count-2 is the previous one.
	 */
	public TrackArrayList playedQueue;
	/**
	 * Order before shuffling, oldest first. It is kept in step with the two queues only while
	 * shuffleMode is 1, and restoreOriginalOrder reads it.
	 */
	public TrackArrayList originalQueue;

	public PlaybackController() {
		gaplessSupported = true;
		playPauseFade = false;
		initialized = true;
		skipNextPrepare = false;
		playPauseFade2 = false;
		hasAudioFocus = false;
		audioAttributes = new AudioAttributes.Builder().setContentType(2).setUsage(1).build();
		fadeCurve = 1;
		playPauseTime = 330;
		crossfadeTime = 850;
		fixCrossfade = false;
		seekPending = false;
		pausedByFocus = false;
		focusLostTime = 0L;
		upcomingQueue = new TrackArrayList();
		playedQueue = new TrackArrayList();
		originalQueue = new TrackArrayList();
	}

	public static PlaybackController getInstance() {
		return INSTANCE;
	}
	public final PresetReverb getPresetReverb(){
		try {
			if(presetReverb == null){
				presetReverb = new PresetReverb(1, getAudioSessionId());
			}
		} catch (Exception e) {
			BPUtils.reportError(e);
			return null;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return null;
		} return presetReverb;
	}
	public final void addNextStream(Track stream) {
		if (stream == null || stream.id == -1L || stream.getData() == null)
			return;
		synchronized (lock){
			// insertAt(0) puts the entry at the bottom of upcomingQueue, which plays last. Id -1
			// and a missing data path are rejected.
			upcomingQueue.insertAt(0, stream);
			if(shuffleMode == 1){
				originalQueue.insertAt(0, stream);
			}
		}
	}
	public final long getPreviousId() {
		synchronized (lock){
			if(playedQueue.size > 1)
				return playedQueue.get(playedQueue.size - 2).getId();
		} return -1L;
	}
	/**
	 * Releases the players, empties both queues, drops audio focus and effects. originalQueue and
	 * savedQueue are left as they are.
	 */
	public final void releaseAll() {
		synchronized (lock) {
			if(fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			} eventDispatcher.notifyListeners(13);
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}	if(exoPlayer != null){
				exoPlayer.release();
				exoPlayer = null;
			}
			if(nextMediaPlayer != null) {
				nextMediaPlayer.release();
				nextPrepared = false;
				nextMediaPlayer = null;
			} playing = false;
			upcomingQueue.clear();
			playedQueue.clear();
			resumePosition = -1;
			if(audioManager != null)
				audioManager.abandonAudioFocus(this);
			hasAudioFocus = false;
			releaseEffects();
		} setPlayingId(-1L);
		eventDispatcher.notifyListeners(8);
	}
	public final String getQueueInfo(){
		StringBuilder sb = new StringBuilder();
		// Example "3/10": the history count includes the current track, so the first number is its
		// 1-based position.
		sb.append(playedQueue.size);
		sb.append("/");
		sb.append(getQueueSize());
		return sb.toString();
	}
	/**
	 * Each release is guarded on its own, so one failing effect does not stop the others from
	 * being released.
	 */
	public final void releaseEffects(){
		try {
			bassBoost = null;
			if (virtualizer != null) {
				try {
					virtualizer.release();
				} catch (Exception ignored) {}
			}
			virtualizer = null;
			try {
				if (equalizer != null) {
					equalizer.setEnabled(false);
					equalizer.release();
				}
			} catch (Exception ignored) {}
			equalizer = null;
			if (loudnessEnhancer != null) {
				try {
					loudnessEnhancer.release();
				} catch (Exception ignored) {}
				loudnessEnhancer = null;
			} if (presetReverb != null)
				try {
					presetReverb.release();
				} catch (Exception ignored) {}
			presetReverb = null;
		} catch (Throwable ignored) {}
	}
	public final int getQueueSize() {
		return upcomingQueue.size + playedQueue.size;
	}
	public final int removeDuplicates(){
		int result = 0;
		boolean notifyHistory = false;
		synchronized (lock) {
			LongList ids = new LongList(getQueueSize());
			ArrayList<TrackEntry> duplicates = new ArrayList<>();

			for (Object item : playedQueue) {
				TrackEntry entry = (TrackEntry) item;
				if (!ids.contains(entry.getId())) {
					ids.add(entry.getId());
				} else {
					duplicates.add(entry);
				}
			} for (TrackEntry entry : duplicates) {
				int idx = playedQueue.indexOf(entry);
				// The first occurrence in the history is kept, and the current track on top is
				// never removed. Ids already seen in the history also count in the upcoming pass.
				if (idx != playedQueue.size - 1 && playedQueue.remove(idx) != null) {
					if(shuffleMode == 1)
						originalQueue.remove(entry);
					result++;
				}
			} duplicates.clear();

			for (Object item : upcomingQueue) {
				TrackEntry entry = (TrackEntry) item;
				if (!ids.contains(entry.getId())) {
					ids.add(entry.getId());
				} else {
					duplicates.add(entry);
				}
			} for (TrackEntry entry : duplicates) {
				int idx = upcomingQueue.indexOf(entry);
				if(idx == upcomingQueue.size - 1)
					notifyHistory = true;
				if (upcomingQueue.remove(idx) != null) {
					if(shuffleMode == 1)
						originalQueue.remove(entry);
					result++;
				}
			}
		}
		if(notifyHistory)
			notifyHistory(true);
		notifyPlaylistChanged();
		return result;
	}
	/** Returns current playback position in milliseconds. */
	public final int getPosition() {
		if (isPlayerNull()) {
			return 0;
		}
		int currentPosition = 0;
		synchronized (lock){
			try {
				// Player calls can throw in some states, in which case 0 is returned.
				if(playerState != 3){
					currentPosition = mediaPlayer.getCurrentPosition();
				} else {
					currentPosition = (int) exoPlayer.getCurrentPosition();
				}
			} catch (Throwable ignored) {} return currentPosition;
		}
	}
	public final boolean removeStream(final Track stream) {
		if(stream.getData() == null)
			return false;
		synchronized (lock){
			if(!playedQueue.remove(stream))
				return false;
			if (shuffleMode == 1)
				originalQueue.remove(stream);
			eventDispatcher.notifyListeners(5);
		} return true;
	}
	public final int getRemainingTime() {
		return getDuration() - getPosition();
	}
	public final boolean removeFromUpcoming(TrackEntry stream) {
		synchronized (lock){
			boolean playingRemoved = false;
			// Index count-1 is the next track. Removing it changes what plays next, so history
			// listeners are told.
			if(!upcomingQueue.isEmpty() && upcomingQueue.get(upcomingQueue.size - 1).matches(stream)){
				playingRemoved = true;
			} if(!upcomingQueue.remove(stream)) {
				stream.toString();
				return false;
			}
			stream.toString();
			if (shuffleMode == 1)
				originalQueue.remove(stream);
			eventDispatcher.notifyListeners(5);
			if(continuePlayback){
				prepareNextTrack();
			}
			if(playingRemoved){
				notifyHistory(false);
			}
		}	return true;
	}
	public final Virtualizer getVirtualizer() {
		try {
			if (virtualizer == null) {
				virtualizer = new Virtualizer(0, getAudioSessionId());
			}
		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return null;
		} return virtualizer;
	}
	public final void removeTrack(final TrackEntry track) {
		if(track == null || track.getId() == -1L){
			return;
		} synchronized (lock) {
			if(!playedQueue.isEmpty()) {
				// Removing the current track stops it. The following track plays only if playback
				// was running; otherwise it is just loaded. An empty upcoming queue is first
				// refilled from the history.
				if(playedQueue.peek().matches(track)){
					playedQueue.remove(track);
					if(mediaPlayer != null)
						mediaPlayer.reset();
					resumePosition = -1;
					if(upcomingQueue.isEmpty()){
						reorderFromUpcoming();
						playing = false;
						startPlayback(true);
					} else if(playing) {
						playing = false;
						playNextTrack();
					} else {
						playing = false;
						startPlayback(true);
					}
				} else {
					playedQueue.remove(track);
				}
			} if(shuffleMode == 1)
				originalQueue.remove(track);
			if (!upcomingQueue.remove(track))
				return;
			if(continuePlayback) {
				prepareNextTrack();
			}
		}
	}
	public final void initExoPlayer(){
		exoPlayer = new ExoPlayer.Builder(context).build();
		exoPlayer.setAudioAttributes(audioAttributes, false);
		exoPlayer.addListener(new PrimaryPlayerListener(this));
	}
	public final void removeListener(BandListener listener) {
		CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) eventDispatcher.listeners;
		for (BandListener registered : (CopyOnWriteArrayList<BandListener>) listeners) {
			// Only the first equal listener is removed.
			if (Objects.equals(listener, registered)) {
				listeners.remove(registered);
				break;
			}
		}
	}
	public final void initMediaPlayer(){
		VolumeMediaPlayer player = mediaPlayer = new VolumeMediaPlayer();
		if(BPUtils.sdkAtLeast24){
			player.setAudioAttributes(new android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_MEDIA).setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC).build());
		}	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setVolume(volumeLeft, volumeRight);
		// The wake lock is set only once appContext is known; updateContext applies it to players
		// that already exist.
		if(appContext != null)
			mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAuxEffectSendLevel(1.0F);
	}
	public final void applyVolume(){
		if(playerState == 3){
			if(exoPlayer != null){
				exoPlayer.setVolume(volumeLeft);
			} if(nextExoPlayer != null) {
				try {
					nextExoPlayer.setVolume(volumeLeft);
				} catch (Exception ignored) {}
			}
		} else {
			if(mediaPlayer != null) {
				try {
					// The volume is written only when the player's cached volume differs.
					if (mediaPlayer.leftVolume != volumeLeft || mediaPlayer.rightVolume != volumeRight) {
						mediaPlayer.setVolume(volumeLeft, volumeRight);
					}
				} catch (Exception ignored) {}
			} if(nextMediaPlayer != null) {
				try {
					if (nextMediaPlayer.leftVolume != volumeLeft || nextMediaPlayer.rightVolume != volumeRight) {
						nextMediaPlayer.setVolume(volumeLeft, volumeRight);
					}
				} catch (Exception ignored) {}
			}
		}
	}
	/** Sets queue without reporting. */
	public final void setQueues(ArrayList<Track> originalQueue, ArrayList<? extends TrackEntry> upcomingQueue) {
		// Both lists must be non-empty and of equal size. Upcoming is pushed from its last element
		// down, so element 0 ends on top and plays first. Shuffle mode is set without reshuffling
		// and without notifying listeners.
		if(BPUtils.isNullOrEmpty(originalQueue) || BPUtils.isNullOrEmpty(upcomingQueue) || originalQueue.size() != upcomingQueue.size())
			return;
		synchronized (lock){
			this.upcomingQueue.clear();
			playedQueue.clear();
			this.originalQueue.clear();
			for(int i = upcomingQueue.size() - 1; i >= 0; i--) {
				this.upcomingQueue.append(upcomingQueue.get(i));
			} for (final TrackEntry id : originalQueue) {
				this.originalQueue.append(id);
			} shuffleMode = 1;
		}
	}
	public final void rewind5s() {
		synchronized (lock) {
			int progress = getPosition();
			int duration = getDuration();
			int newPos = progress - 5*1000;
			if(duration <= 5*1000)
				return;
			if (newPos <= 0) {
				seekTo(0);
			} else {
				seekTo(newPos);
			}
		}
	}
	public final boolean isIdle() {
		// Idle means one queue is empty, nothing is playing and nothing is loaded to resume.
		if(upcomingQueue.isEmpty() || playedQueue.isEmpty()){
			if(playing)
				return false;
			return resumePosition == -1;
		} return false;
	}
	public final void rewind10s() {
		synchronized (lock) {
			int progress = getPosition();
			int duration = getDuration();
			int newPos = progress - 10*1000;
			if(duration <= 10*1000)
				return;
			if (newPos <= 0) {
				seekTo(0);
			} else {
				seekTo(newPos);
			}
		}
	}
	public final boolean isNextPlayerNull(){
		if(playerState == 3){
			return nextExoPlayer == null;
		}
		return nextMediaPlayer == null;
	}
	public final boolean seekTo(int msec){
		if(playerState != 2 && isPlayerNull()){
			return false;
		} synchronized (lock) {
			if (playerState != 3) {
				if (mediaPlayer != null && msec >= 0) {
					try {
						// Targets past the known duration are rejected.
						if(msec > mediaPlayer.getDuration()){
							return false;
						} resumePosition = msec;
						mediaPlayer.seekTo(msec);
						eventDispatcher.notifyListeners(6);
						return true;
					} catch (Exception ignored) {
						return false;
					}
				} return false;
			}
			if(exoPlayer != null){
				if(msec >= 0 && msec <= exoPlayer.getDuration()){
					resumePosition = msec;
					exoPlayer.seekTo(msec);
					eventDispatcher.notifyListeners(6);
					return true;
				}
				// While buffering the duration may not be known yet. The target is kept as
				// pending, and startPlayback keeps it when the track loads. True is returned even
				// when no seek was made.
				if(exoPlayer.getPlaybackState() == Player.STATE_BUFFERING){
					resumePosition = msec;
					seekPending = true;
				} return true;
			}
		} return false;
	}
	public final boolean isPlayerNull()
	{
		if(playerState == 3){
			return exoPlayer == null;
		}
		return mediaPlayer == null;
	}
	public final void setFixCrossfade(MusicPlaybackService service){
		boolean fix = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("fix_crossfade", false);
		synchronized (lock){
			try {
				// With the fix on, the spare MediaPlayer is torn down. Turning it off again makes
				// the spare share the current session.
				if(fix){
					if(nextMediaPlayer != null){
						if (mediaPlayer != null) {
							try {
								mediaPlayer.setNextMediaPlayer(null);
							} catch (Exception ignored) {}
						}
						nextPrepared = false;
						nextMediaPlayer.reset();
						nextMediaPlayer.release();
						nextMediaPlayer = null;
					}
				} else if(fixCrossfade){
					if(nextMediaPlayer != null && mediaPlayer != null){
						nextMediaPlayer.setAudioSessionId(mediaPlayer.getAudioSessionId());
					}
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		} fixCrossfade = fix;
	}
	public final boolean isPlaying() {
		if (playerState == 3){
			return exoPlayer != null && exoPlayer.getPlayWhenReady();
		}
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	public final void setFadeEnabled(boolean enable){
		synchronized (lock){
			if(fadeEnabled && !enable){
				cancelFade2();
			} fadeEnabled = enable;
			// Enabling fades preloads the next track.
			if(enable && !nextPrepared){
				prepareNextTrack();
			}
		}
	}
	public final boolean playExoSource(TrackEntry entry, boolean play) {
		try {
			playing = false;
			exoPlayer.setMediaSource(createMediaSource(entry), true);
			exoPlayer.setPlayWhenReady(play);
			exoPlayer.prepare();
			if (play) {
				playing = true;
			}
			return true;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			onPlaybackError();
			return false;
		}
	}
	public final void setPrimaryVolume(float left, float right) {
		if (playerState == 3) {
			// ExoPlayer has one volume, so right is ignored. Callers check that the player exists.
			exoPlayer.setVolume(left);
			return;
		}
		mediaPlayer.setVolume(left, right);
	}
	public final void setDataSourceFor(TrackEntry entry, VolumeMediaPlayer player) throws IOException {
		// On Android 10+ without storage access the track plays through its content URI. With SAF
		// enabled the data field holds a URI string; otherwise it is a file path.
		if (BPUtils.sdkAtLeast29 && !LibraryDatabase.hasStorageAccess(context)) {
			Context current = context;
			if (current == null) {
				if (BPUtils.isMainThread()) {
					onPlaybackError();
				}
				return;
			}
			player.setDataSource(current, entry.getUri());
			return;
		}
		if (Prefs.useSaf(context)) {
			player.setDataSource(context, Uri.parse(entry.getData()));
			return;
		}
		FileInputStream stream = new FileInputStream(entry.getData());
		try {
			player.setDataSource(stream.getFD());
		} finally {
			// MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
			stream.close();
		}
	}
	public final boolean setPlayerState(int type) {
		boolean changed;
		synchronized (lock) {
			int current = playerState;
			changed = false;
			if (current != type) {
				if (current == 3 && type == 1) {
					// Read the position and state before releasing, because getPosition reads the
					// player that is about to be released.
					int position = getPosition();
					boolean wasPlaying = playing;
					if (exoPlayer != null) {
						exoPlayer.release();
						exoPlayer = null;
					}
					if (nextExoPlayer != null) {
						nextExoPlayer.release();
						nextExoPlayer = null;
					}
					playing = false;
					playerState = type;
					// false reloads the current history entry in the new engine instead of taking
					// the next track.
					startPlayback(false);
					seekTo(position);
					if (wasPlaying) {
						playQueuedTrack();
					}
					notifyPlaybackChanged();
					nextPrepared = false;
				} else if (current == 1 && type == 3) {
					int position = getPosition();
					boolean wasPlaying = playing;
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (nextMediaPlayer != null) {
						nextMediaPlayer.release();
						nextMediaPlayer = null;
					}
					playerState = type;
					startPlayback(false);
					if (wasPlaying) {
						playQueuedTrack();
					}
					seekTo(position);
					notifyPlaybackChanged();
					nextPrepared = false;
				} else {
					playerState = type;
				}
				eventDispatcher.notifyListeners(25);
				changed = true;
			}
		}
		return changed;
	}
	public final boolean setQueueNext(TrackEntry entry) {
		try {
			nextPrepared = false;
			nextExoPlayer.prepare(createMediaSource(entry), true, true);
			nextExoPlayer.setPlayWhenReady(false);
			nextPrepared = true;
			return true;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return false;
		}
	}
	public final void setContinuePlayback(boolean continue2) {
		synchronized (lock){
			if(!continue2) {
				// Turning gapless off detaches and releases the spare, so the platform cannot
				// chain to it.
				if(nextMediaPlayer != null){
					try {
						if (mediaPlayer != null)
							mediaPlayer.setNextMediaPlayer(null);
						nextMediaPlayer.release();
						nextMediaPlayer = null;
					} catch (Exception ignored) {}
				}
			} else if(!nextPrepared){
				prepareNextTrack();
			} nextPrepared = false;
			continuePlayback = continue2;
		}
	}
	public final boolean skipQueue(int amount){
		if(amount == 0)
			return true;
		synchronized (lock) {
			// The current track stays on top of the history. Example: history [A, B, C] with C
			// current and amount -1 gives history [A, C], with B next. A positive amount moves
			// that many upcoming tracks under the current one, where they count as played.
			if (amount < 0) {
				amount = Math.abs(amount);
				// The amount must be smaller than the history size, so the current entry and the
				// entries moved beneath it exist.
				if (amount < playedQueue.size) {
					TrackEntry previousStream = playedQueue.pop();
					while (amount > 0) {
						upcomingQueue.append(playedQueue.pop());
						amount--;
					} playedQueue.append(previousStream);
					notifyPlaylistChanged();
					if(continuePlayback)
						prepareNextTrack();
					return true;
				}
			} else if (amount <= upcomingQueue.size) {
				TrackEntry previousStream = playedQueue.pop();
				while (amount > 0) {
					playedQueue.append(upcomingQueue.pop());
					amount--;
				} playedQueue.append(previousStream);
				notifyPlaylistChanged();
				if(continuePlayback)
					prepareNextTrack();
				return true;
			}
			return false;
		}
	}
	public final void setVolume(float left, float right) {
		synchronized (lock){
			try {
				volumeLeft = left;
				volumeRight = right;
				if(!isPlayerNull()) {
					setPrimaryVolume(left, right);
				}
				if(!isNextPlayerNull()) {
					setNextVolume(left, right);
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
			}
		}
	}
	public final boolean movePlayedToUpcoming(int playedPosition, int upcomingOffset) {
		synchronized (lock){
			if(playedPosition < playedQueue.size){
				try {
					TrackEntry track = playedQueue.remove(playedPosition);
					// upcomingOffset 0 inserts at count, on top, so the track plays next.
					upcomingQueue.insertAt(upcomingQueue.size - upcomingOffset, track);
					notifyPlaylistChanged();
					if (continuePlayback) {
						prepareNextTrack();
					} return true;
				} catch (Exception ignored) {
					return false;
				}
			} return false;
		}
	}
	public final void setNextVolume(float left, float right) {
		if (playerState == 3) {
			nextExoPlayer.setVolume(left);
			return;
		}
		nextMediaPlayer.setVolume(left, right);
	}
	public final void reorderFromUpcoming(){
		// Refills upcomingQueue from the history once it has run empty. The old history is
		// reversed so its oldest entry ends on top and plays first; with shuffle on it is shuffled
		// instead. Example: history [A, B, C] becomes upcoming with A next. The emptied upcoming
		// list becomes the new history.
		synchronized (lock){
			TrackArrayList currentUpcoming = playedQueue;
			playedQueue = upcomingQueue;
			upcomingQueue.clear();
			if(shuffleMode == 1){
				Collections.shuffle(currentUpcoming);
			} else {
				Collections.reverse(currentUpcoming);
			} upcomingQueue = currentUpcoming;
		}
	}
	public final void loadFadePreference(Context p){
		synchronized (lock){
			playPauseFade = PreferenceManager.getDefaultSharedPreferences(p).getBoolean("play_pause_fade", false);
		}
	}
	/**
	 * Mirror of reorderFromUpcoming. The upcoming entries become the history, reversed or
	 * shuffled, and the old history list is emptied to serve as upcomingQueue.
	 */
	public final void reorderFromPlayed(){
		synchronized (lock){
			TrackArrayList currentUpcoming = upcomingQueue;
			upcomingQueue = playedQueue;
			upcomingQueue.clear();
			if(shuffleMode == 1){
				Collections.shuffle(currentUpcoming);
			} else {
				Collections.reverse(currentUpcoming);
			} playedQueue = currentUpcoming;
		}
	}
	public final void setPitch(float pitch){
		if(pitch < 0 || playerState != 3){
			return;
		} synchronized (lock) {
			// The current speed is kept. Both players get the parameters, so the spare keeps them
			// after a swap.
			PlaybackParameters parameters = exoPlayer != null ? exoPlayer.getPlaybackParameters() : null;
			float speed = parameters != null ? parameters.speed : 1;
			if(exoPlayer != null){
				exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
			} if(nextExoPlayer != null){
				nextExoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
			}
		}
	}
	public final boolean moveUpcomingItem(int fromPosition, int toPosition) {
		if(fromPosition == toPosition)
			return true;
		synchronized (lock) {
			// Positions count from the next track, so fromPosition 0 is index count-1. With 5
			// entries, fromPosition 0 removes index 4. toPosition 2 then inserts at 4 - 2 = 2,
			// which is display position 2 again in the 5-entry list.
			if (upcomingQueue.size - fromPosition - 1 >= upcomingQueue.size || upcomingQueue.size - fromPosition - 1 < 0)
				return false;
			TrackEntry key = upcomingQueue.remove(upcomingQueue.size - fromPosition - 1);
			if (key != null) {
				upcomingQueue.insertAt(upcomingQueue.size - toPosition, key);
				if (continuePlayback)
					prepareNextTrack();
				eventDispatcher.notifyListeners(5);
				return true;
			}
		} return false;
	}
	public final void setSpeed(float speed){
		if(speed < 0 || playerState != 3){
			return;
		} synchronized (lock) {
			PlaybackParameters parameters = exoPlayer != null ? exoPlayer.getPlaybackParameters() : null;
			float pitch = parameters != null ? parameters.pitch : 1;
			if(exoPlayer != null){
				exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
			} if(nextExoPlayer != null){
				nextExoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
			}
		}
	}
	public final boolean moveToPlayed(int upcomingPosition, int playedPosition) {
		synchronized (lock){
			// upcomingPosition 1 maps to index count-1, the next track.
			if(upcomingPosition <= upcomingQueue.size) {
				upcomingPosition = upcomingQueue.size - upcomingPosition;
				try {
					TrackEntry track = upcomingQueue.remove(upcomingPosition);
					playedQueue.insertAt(playedPosition, track);
					notifyPlaylistChanged();
					if (continuePlayback) {
						prepareNextTrack();
					} return true;
				} catch (Exception ignored) {
					return false;
				}
			} return false;
		}
	}
	public final void loadPauseSpeed(MusicPlaybackService service){
		synchronized (lock){
			playPauseTime = 350;
			try {
				playPauseTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(service)
						.getString("play_pause_time", String.valueOf(350)));
			} catch (NumberFormatException ignored) {
			} if(playPauseTime < 50)
				playPauseTime = 50;
			if(playPauseTime > 3000)
				playPauseTime = 3000;
		}
	}
	public final void cycleRepeatMode(){
		synchronized (lock){
			// repeatMode is already incremented when setRepeatMode compares against it. From 2 it
			// becomes 3 and the mode 0; since 3 != 2, the next track is prepared again. The cycle
			// is 0 → 1 → 2 → 0.
			setRepeatMode(++repeatMode % 3);
		}
	}
	public final void setRepeatMode(int mode){
		synchronized (lock){
			// Repeat-one detaches the gapless chain so that completion restarts the track. Leaving
			// repeat-one, checked against the old mode, prepares the next track again.
			if (mode == 2) {
				nextPrepared = false;
				if (mediaPlayer != null){
					try {
						mediaPlayer.setNextMediaPlayer(null);
					} catch (Exception ignored) {}
				}
			} else if(repeatMode != 2 && continuePlayback) {
				prepareNextTrack();
			} repeatMode = mode;
		} eventDispatcher.notifyListeners(21);
	}
	public final boolean restartOrNext(){
		if(!initialized) {
			synchronized (lock){
				if (!playing && resumePosition != -1) {
					if (fadeEnabled || playPauseFade)
						cancelFade2();
					if(nextMediaPlayer != null)
						nextMediaPlayer.reset();
					nextPrepared = false;
					if (mediaPlayer != null) {
						mediaPlayer.reset();
						playing = false;
						resumePosition = -1;
					} if(upcomingQueue.isEmpty()){
						reorderFromUpcoming();
						notifyPlaylistChanged();
					}	return startPlayback(true);
				}
			}
		} return playNextTrack();
	}
	public final void setShuffleMode(int mode){
		// Calls from other threads are ignored. Changing the mode detaches the chain because the
		// next track changes.
		if(Looper.getMainLooper().getThread() != Thread.currentThread()){
			return;
		}
		boolean changed = false;
		synchronized (lock){
			if(shuffleMode != mode) {
				if (mediaPlayer != null) {
					try {
						mediaPlayer.setNextMediaPlayer(null);
					} catch (Exception ignored) {}
				} nextPrepared = false;
				changed = true;
				if(playedQueue.isEmpty() && upcomingQueue.isEmpty()){
					shuffleMode = mode;
				} else {
					if (mode == 1)
						shuffleAll();
					else
						restoreOriginalOrder();
					shuffleMode = mode;
					if((mode != 1 || !gaplessSupported) && continuePlayback) {
						prepareNextTrack();
					}
				}
			}
		} if(changed && BPUtils.isMainThread())
			eventDispatcher.notifyListeners(12);
	}
	public final boolean playNextTrack() {
		// Order matters. Try a crossfade first, then the already prepared spare player, and only
		// then a fresh load of the next track.
		if(crossfadeEnabled && fadeEnabled && startCrossfade2(crossfadeTime)) {
			return true;
		} synchronized (lock){
			if (continuePlayback && nextPrepared && swapAndPlayNext()) {
				return true;
			}
			if(fadeEnabled || playPauseFade)
				cancelFade2();
			// At the end of the queue, any repeat mode other than 0 turns the history back into
			// the upcoming queue, so playback wraps to the start.
			if (upcomingQueue.isEmpty() && !playedQueue.isEmpty() && repeatMode != 0){
				reorderFromUpcoming();
			} if (upcomingQueue.isEmpty())
				return false;
			resumePosition = -1;
		}	return playQueuedTrack();
	}
	public final void updateContext(Context context) {
		if(context != null) {
			appContext = context.getApplicationContext();
		}
		if(mediaPlayer != null && context != null) {
			synchronized (lock){
				if(mediaPlayer != null)
					mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				if(nextMediaPlayer != null)
					nextMediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			}
		}
	}
	public final void addListener(BandListener listener) {
		if(listener != null){
			((CopyOnWriteArrayList) eventDispatcher.listeners).add(listener);
		}
	}
	/**
	 * Example: amount 3 with five upcoming tracks moves two tracks into the history and then plays
	 * the third. The preloaded track is no longer next, so nextPrepared is cleared.
	 */
	public final boolean skipForward(int amount){
		if(amount == 1)
			return playNextTrack();
		else if(amount <= 0)
			return false;
		synchronized (lock){
			nextPrepared = false;
			if(upcomingQueue.size == 1){
				playNextTrack();
				return true;
			} else if(upcomingQueue.size + 1 > amount){
				while (amount > 1) {
					playedQueue.append(upcomingQueue.pop());
					amount--;
				} resumePosition = -1;
			} else {
				return false;
			}
		} if(gaplessSupported)
			return playNextTrack();
		else
			return playQueuedTrack();
	}
	/** This will keep the same upcoming queue but shuffle it in place. */
	public final void shuffleUpcoming2(boolean notify) {
		boolean changed = false;
		synchronized (lock){
			if(!upcomingQueue.isEmpty()){
				Collections.shuffle(upcomingQueue);
				Collections.shuffle(upcomingQueue);
				nextPrepared = false;
				if (mediaPlayer != null) {
					try {
						mediaPlayer.setNextMediaPlayer(null);
					} catch (Exception ignored) {}
				}
				if(notify && continuePlayback)
					prepareNextTrack();
				changed = true;
			}
		} if(changed)
			eventDispatcher.notifyListeners(5);
		if(notify) {
			notifyHistory(false);
		}
	}
	public final boolean hasSavedQueue(){
		synchronized (lock){
			return savedQueue != null && !savedQueue.isEmpty() && savedIndex >= 0 && savedIndex <= savedQueue.size;
		}
	}
	/**
	 * Same moves as skipForward, without starting playback.
	 */
	public final void skipUpcoming(int amount) {
		if(amount <= 0)
			return;
		synchronized (lock){
			if(upcomingQueue.size != 1){
				if(upcomingQueue.size + 1 <= amount)
					return;
				while (amount > 1) {
					playedQueue.append(upcomingQueue.pop());
					amount--;
				}
			}
		}
	}
	public final void stopPlayback() {
		synchronized (lock){
			playing = false;
			if(playerState == 3){
				if(exoPlayer != null){
					exoPlayer.stop();
				} resumePosition = 0;
			} else {
				if(mediaPlayer != null)
					mediaPlayer.stop();
				// 0 makes the next start replay the track from the beginning.
				resumePosition = 0;
				if(nextMediaPlayer != null)
					nextMediaPlayer.reset();
			} nextPrepared = false;
			if(fadeEnabled || playPauseFade)
				cancelFade2();
		} eventDispatcher.notifyListeners(2);
		eventDispatcher.notifyListeners(8);
	}
	public final void clearPendingId() {
		synchronized (lock) {
			pendingId = -1L;
			currentTrackId = -1L;
		}
	}
	public final void onPlaybackError(){
		eventDispatcher.notifyListeners(7);
	}
	public final void startCrossfade(int fadeDuration){
		synchronized (lock){
			if(fadeTimer != null) {
				fadeTimer.cancel();
			}
			// A crossfade needs continuePlayback, a playing track, fadeEnabled and a repeat mode
			// other than 2. The 75 ms minimum keeps the integer step count fadeDuration / 50 at 1
			// or more.
			if(fadeDuration >= 75 && continuePlayback && !isPlayerNull() && playing && fadeEnabled && repeatMode != 2){
				if(!nextPrepared){
					if(!gaplessSupported){
						return;
					}
					if(!prepareNextSync()){
						return;
					}
				}
				try {
					if(playerState == 1){
						try {
							// Detach the platform chain first. Otherwise the current player would
							// start the spare on completion by itself, although the spare is
							// started here by hand.
							mediaPlayer.setNextMediaPlayer(null);
						} catch (IllegalArgumentException e) {
							BPUtils.reportError(e);
							nextPrepared = false;
							return;
						}
					}
					if(playerState == 3){
						savedLeftVolume = exoPlayer.getVolume();
						savedRightVolume = exoPlayer.getVolume();
					} else {
						savedLeftVolume = mediaPlayer.leftVolume;
						savedRightVolume = mediaPlayer.rightVolume;
					} setNextVolume(0.0F, 0.0F);
					float leftStep = volumeLeft / (fadeDuration / 50);
					float rightStep = volumeRight / (fadeDuration / 50);
					float leftFactor;
					float fadeSteps;
					// curve 1 lets the new track reach full volume after 60% of the fade
					if(fadeCurve == 1){
						fadeSteps = fadeDuration * 0.6F / 50;
						leftFactor = volumeLeft / fadeSteps;
					} else {
						leftFactor = volumeLeft / (fadeDuration / 50);
						fadeSteps = fadeDuration / 50;
					}
					// Ticks are 50 ms. With crossfadeTime 850, 850 / 50 = 17 steps of volumeLeft /
					// 17, about 0.059 at full volume. Curve 1 divides by 850 * 0.6 / 50 = 10.2
					// instead, about 0.098 per step.
					fadeTimer = new FadeTimer(this, fadeDuration, 50, leftFactor, volumeRight / fadeSteps, leftStep, rightStep, 2);
					playing = true;
					if(playerState == 3){
						nextExoPlayer.setPlayWhenReady(true);
						nextExoPlayer.setPlaybackParameters(exoPlayer.getPlaybackParameters());
						// After the swap, exoPlayer holds the incoming track and nextExoPlayer the
						// outgoing one, which is left playing for the fade.
						ExoPlayer tmpPlayer = nextExoPlayer;
						nextExoPlayer = exoPlayer;
						exoPlayer = tmpPlayer;
					} else {
						nextMediaPlayer.start();
						VolumeMediaPlayer tmpPlayer = nextMediaPlayer;
						nextMediaPlayer = mediaPlayer;
						mediaPlayer = tmpPlayer;
					} fadeTimer.start();
					// Advance the queue to match the swapped players, so the next track becomes
					// current.
					pollUpcoming(true);
					nextPrepared = false;
					if(!playedQueue.isEmpty()) {
						try {
							setPlayingId(playedQueue.peek().getId());
						} catch (Exception ignored) {
							setPlayingId(-1L);
						} eventDispatcher.notifyListeners(2);
					}
				} catch (Exception e) {
					BPUtils.reportError(e);
				}
			}
		}
	}
	/**
	 * Flattens both queues into savedQueue in play order, then empties them. savedIndex is the
	 * 1-based position of the current track: history [A, B, C] gives 3, and an empty history gives
	 * 1.
	 */
	public final void saveQueue() {
		synchronized (lock){
			savedIndex = playedQueue.size;
			if(savedQueue == null)
				savedQueue = new TrackArrayList();
			else
				savedQueue.clear();
			for(Object item : playedQueue){
				TrackEntry entry = (TrackEntry) item;
				savedQueue.append(entry);
			} for(int i = upcomingQueue.size - 1; i >= 0; i--){
				savedQueue.append(upcomingQueue.get(i));
			} savedPosition = getPosition();
			if(!playedQueue.isEmpty())
				savedIndex = playedQueue.size;
			else
				savedIndex = 1;
			upcomingQueue.clear();
			playedQueue.clear();
			originalQueue.clear();
			resumePosition = -1;
			nextPrepared = false;
		} eventDispatcher.notifyListeners(24);
	}
	public final void notifyTrackChanged(long id) {
		EventDispatcher dispatcher = eventDispatcher;
		dispatcher.notifyListeners(9);
		// The extra event fires only for the id last passed to setPlayingId.
		if (pendingId == id) {
			dispatcher.notifyListeners(22);
		}
	}
	public final boolean startCrossfade2(int fadeDuration){
		synchronized (lock){
			if(fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			}
			// Besides the usual crossfade conditions, there must be an upcoming track to fade
			// into. A false result lets playNextTrack fall back to the gapless swap or a plain
			// load.
			if(fadeDuration < 75 || !continuePlayback || isPlayerNull() || !isPlaying() || !fadeEnabled || upcomingQueue.isEmpty()){
				return false;
			}
			if (nextPrepared || prepareNextSync()) {
				// The fade timer is a CountDownTimer, which needs a Looper on the thread that
				// creates it. startFadeTimer therefore creates it on the main thread.
				try {
					if(playerState != 3){
						mediaPlayer.setNextMediaPlayer(null);
					}
					if(playerState == 3){
						savedLeftVolume = exoPlayer.getVolume();
						savedRightVolume = exoPlayer.getVolume();
					} else {
						savedLeftVolume = mediaPlayer.leftVolume;
						savedRightVolume = mediaPlayer.rightVolume;
					} setNextVolume(0.0F, 0.0F);
					float leftStep = volumeLeft / (fadeDuration / 35);
					float rightStep = volumeRight / (fadeDuration / 35);
					float fadeSteps = fadeDuration * 0.5F / 35;
					// Ticks are 35 ms. With 850 ms that gives 850 / 35 = 24 steps of about 0.042
					// at full volume. The other rate uses 850 * 0.5 / 35 ≈ 12.1 steps, about 0.082
					// per step. A 75 ms fade still gets 2 steps.
					playing = true;
					if(playerState == 3){
						nextExoPlayer.setPlayWhenReady(true);
						nextExoPlayer.setPlaybackParameters(exoPlayer.getPlaybackParameters());
					} else {
						nextMediaPlayer.start();
					}
					if (playerState == 3) {
						ExoPlayer tmpPlayer = nextExoPlayer;
						nextExoPlayer = exoPlayer;
						exoPlayer = tmpPlayer;
					} else {
						VolumeMediaPlayer tmpPlayer = nextMediaPlayer;
						nextMediaPlayer = mediaPlayer;
						mediaPlayer = tmpPlayer;
					} startFadeTimer(fadeDuration, 35, volumeLeft / fadeSteps, volumeRight / fadeSteps, leftStep, rightStep, 1);
					pollUpcoming(true);
					nextPrepared = false;
					if(!playedQueue.isEmpty()) {
						try {
							setPlayingId(playedQueue.peek().getId());
						} catch (Exception ignored) {
							setPlayingId(-1L);
						} eventDispatcher.notifyListeners(2);
					} return true;
				} catch (Exception e) {
					BPUtils.reportError(e);
					return false;
				}
			}
		} return false;
	}
	private void startFadeTimer(int duration, int interval, float rateLeft, float rateRight, float stepLeft, float stepRight, int mode) {
		Runnable start = () -> {
			synchronized (lock) {
				if (fadeTimer != null)
					fadeTimer.cancel();
				fadeTimer = new FadeTimer(this, duration, interval, rateLeft, rateRight, stepLeft, stepRight, mode);
				fadeTimer.start();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			start.run();
		else
			new Handler(Looper.getMainLooper()).post(start);
	}
	public final void clearQueue(){
		if(fadeEnabled || playPauseFade)
			cancelFade2();
		saveQueue();
		eventDispatcher.notifyListeners(2);
		notifyPlaylistChanged();
		setPlayingId(-1L);
		notifyHistory(false);
		synchronized (lock){
			playing = false;
			if(mediaPlayer != null)
				mediaPlayer.reset();
			resumePosition = -1;
			if(nextMediaPlayer != null)
				nextMediaPlayer.reset();
			nextPrepared = false;
		}
	}
	public final void setPlayingId(long id) {
		pendingId = id;
		currentTrackId = id;
		eventDispatcher.notifyListeners(1);
	}
	public final boolean fadeOutPause() {
		synchronized (lock){
			if(fadeTimer != null) {
				fadeTimer.cancel();
			} if(isPlayerNull() || !playing || !isPlaying() || getRemainingTime() < playPauseTime)
				return false;
			try {
				if(playerState == 3){
					exoPlayer.setVolume(volumeLeft);
					// playPauseTime / 16 is an integer step count. 330 / 16 = 20, so each step is
					// 0.05 at full volume. loadPauseSpeed keeps playPauseTime at 50 or more, which
					// gives at least 3 steps.
					float leftStep = volumeLeft / (playPauseTime / 16);
					fadeTimer = new VolumeFadeTimer(this, playPauseTime, leftStep, 0);
					resumePosition = (int) exoPlayer.getCurrentPosition();
					fadeTimer.start();
					playing = false;
					eventDispatcher.notifyListeners(2);
				} else {
					mediaPlayer.setVolume(volumeLeft, volumeRight);
					float leftStep = volumeLeft / (playPauseTime / 16);
					float rightStep = volumeRight / (playPauseTime / 16);
					fadeTimer = new StereoVolumeFadeTimer(this, playPauseTime, leftStep, rightStep, 0);
					resumePosition = mediaPlayer.getCurrentPosition();
					fadeTimer.start();
					playing = false;
					eventDispatcher.notifyListeners(2);
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
				return false;
			}
		} return true;
	}
	public final void clearUpcoming() {
		synchronized (lock){
			if(shuffleMode == 1){
				for(Object item : upcomingQueue){
					TrackEntry entry = (TrackEntry) item;
					originalQueue.remove(entry);
				}
			}
			upcomingQueue.clear();
			if(nextMediaPlayer != null)
				nextMediaPlayer.reset();
			nextPrepared = false;
			if(fadeEnabled || playPauseFade)
				cancelFade2();
		}
		notifyPlaylistChanged();
		notifyHistory(false);
	}
	public final void notifyHistory(boolean prepareNext){
		eventDispatcher.notifyListeners(15);
		if(prepareNext && continuePlayback){
			prepareNextTrack();
		}
	}
	public final boolean fadeInPlay() {
		synchronized (lock){
			if(fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			} if(isPlayerNull() || getRemainingTime() < playPauseTime)
				return false;
			try {
				if(playerState == 3){
					exoPlayer.setVolume(0.0F);
					exoPlayer.setPlayWhenReady(true);
					playing = true;
					float leftStep = volumeLeft / (playPauseTime / 16);
					fadeTimer = new VolumeFadeTimer(this, playPauseTime, leftStep, 1);
					fadeTimer.start();
				} else {
					mediaPlayer.setVolume(0.0F, 0.0F);
					mediaPlayer.start();
					playing = true;
					float leftStep = volumeLeft / (playPauseTime / 16);
					float rightStep = volumeRight / (playPauseTime / 16);
					fadeTimer = new StereoVolumeFadeTimer(this, playPauseTime, leftStep, rightStep, 1);
					fadeTimer.start();
				}
			} catch (Exception e) {
				// On failure, restore the full volume so the player is not left silent.
				if(mediaPlayer != null)
					mediaPlayer.setVolume(volumeLeft, volumeRight);
				if(exoPlayer != null)
					exoPlayer.setVolume(volumeLeft);
				BPUtils.reportError(e);
				return false;
			} return true;
		}
	}
	public final void prepareNextPlayer(){
		if(playerState == 3){
			nextExoPlayer = new ExoPlayer.Builder(context).build();
			nextExoPlayer.setAudioAttributes(audioAttributes, false);
			if(exoPlayer != null)
				nextExoPlayer.setPlaybackParameters(exoPlayer.getPlaybackParameters());
			nextExoPlayer.addListener(new SecondaryPlayerListener(this));
			return;
		}
		nextMediaPlayer = new VolumeMediaPlayer();
		nextMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if(BPUtils.sdkAtLeast24){
			nextMediaPlayer.setAudioAttributes(new android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_MEDIA).setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC).build());
		}
		// The spare shares the current audio session, so effects created on that session still
		// apply after a switch. mediaPlayer must be non-null; callers check isPlayerNull first.
		nextMediaPlayer.setAudioSessionId(mediaPlayer.getAudioSessionId());
		nextMediaPlayer.setOnInfoListener(this);
		nextMediaPlayer.setOnErrorListener(this);
		nextMediaPlayer.setOnPreparedListener(this);
		nextMediaPlayer.setOnCompletionListener(this);
		if(appContext != null)
			nextMediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
		nextMediaPlayer.setVolume(volumeLeft, volumeRight);
	}
	public final void notifyPlaylistChanged(){
		eventDispatcher.notifyListeners(5);
	}
	public final boolean prepareNextTrack2(int fadeDuration){
		synchronized (lock){
			if(fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			}
			if(fadeDuration < 75 || !continuePlayback || isPlayerNull() || !isPlaying() || !fadeEnabled || playedQueue.size < 2){
				return false;
			}
			if(switchToPrevious()){
				try {
					if(playerState == 1){
						mediaPlayer.setNextMediaPlayer(null);
						savedLeftVolume = mediaPlayer.leftVolume;
						savedRightVolume = mediaPlayer.rightVolume;
					} else {
						savedLeftVolume = exoPlayer.getVolume();
						savedRightVolume = exoPlayer.getVolume();
					} setNextVolume(0.0F, 0.0F);
					float leftStep = volumeLeft / (fadeDuration / 50);
					float rightStep = volumeRight / (fadeDuration / 50);
					float fadeSteps = fadeDuration * 0.5F / 50;
					// Ticks are 50 ms. With 850 ms that gives 17 steps, and 850 * 0.5 / 50 = 8.5
					// steps for the other rate.
					playing = true;
					if(playerState == 3){
						nextExoPlayer.setPlayWhenReady(true);
						nextExoPlayer.setPlaybackParameters(exoPlayer.getPlaybackParameters());
						ExoPlayer tmpPlayer = nextExoPlayer;
						nextExoPlayer = exoPlayer;
						exoPlayer = tmpPlayer;
					} else {
						nextMediaPlayer.start();
						VolumeMediaPlayer tmpPlayer = nextMediaPlayer;
						nextMediaPlayer = mediaPlayer;
						mediaPlayer = tmpPlayer;
					} startFadeTimer(fadeDuration, 50, volumeLeft / fadeSteps, volumeRight / fadeSteps, leftStep, rightStep, 0);
					nextPrepared = false;
					// After the swap the old current track goes back to upcoming, so the previous
					// entry is current again.
					upcomingQueue.append(playedQueue.pop());
					if(!playedQueue.isEmpty()) {
						try {
							setPlayingId(playedQueue.peek().getId());
						} catch (Exception ignored) {
							setPlayingId(-1L);
						} eventDispatcher.notifyListeners(2);
					} notifyPlaylistChanged();
					return true;
				} catch (Exception e) {
					BPUtils.reportError(e);
					return false;
				}
			}
		} return false;
	}
	public final void fastForward5s() {
		synchronized (lock) {
			int progress = getPosition();
			int duration = getDuration();
			int newPos = progress + 5*1000;
			if (newPos >= duration || duration <= 5*1000)
				return;
			seekTo(newPos);
		}
	}
	public final void notifyQueueChanged(){
		eventDispatcher.notifyListeners(31);
	}
	public final void cancelFade2() {
		synchronized (lock){
			if (fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			} applyVolume();
			if(playerState == 3){
				if(nextExoPlayer != null) {
					try {
						nextPrepared = false;
						nextExoPlayer.setPlayWhenReady(false);
					} catch (Exception ignored) {}
				}
			} else {
				if (nextMediaPlayer != null) {
					try {
						try {
							if (nextMediaPlayer.isPlaying()) {
								nextMediaPlayer.reset();
								nextPrepared = false;
							}
						} catch (IllegalStateException e) {
							BPUtils.reportError(e);
						}
					} catch (Exception ignored) {}
				}
			}
		}
	}
	public final void fastForward10s() {
		synchronized (lock) {
			int progress = getPosition();
			int duration = getDuration();
			int newPos = progress + 10*1000;
			if (newPos >= duration || duration <= 10*1000)
				return;
			seekTo(newPos);
		}
	}
	public final void notifyPlaybackChanged() {
		eventDispatcher.notifyListeners(2);
	}
	public final void stopKeepQueue() {
		synchronized (lock){
			if(playerState == 3){
				playing = false;
				if(exoPlayer != null)
					exoPlayer.stop();
			} else {
				playing = false;
				if(mediaPlayer != null)
					mediaPlayer.stop();
				// -1 makes the next start take a new track from upcomingQueue.
				resumePosition = -1;
				if(fadeEnabled || playPauseFade)
					cancelFade2();
				if(nextMediaPlayer != null)
					nextMediaPlayer.reset();
				nextPrepared = false;
			}
		} try {
			eventDispatcher.notifyListeners(2);
			eventDispatcher.notifyListeners(8);
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
	}
	public final int getAudioSessionId() {
		synchronized (lock){
			if(playerState != 3){
				return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
			} else {
				return exoPlayer == null ? 0 : exoPlayer.getAudioSessionId();
			}
		}
	}
	public final void notifyToggle(boolean play){
		int what;
		if(play){
			what = 16;
		} else {
			what = 17;
		} eventDispatcher.notifyListeners(what);
	}
	public final boolean swapAndPlayNext(){
		if(isNextPlayerNull() || isPlayerNull()){
			return false;
		} synchronized (lock){
			if(!nextPrepared){
				return false;
			}
			try {
				if(audioManager != null && !hasAudioFocus) {
					// A gapless switch needs audio focus like any start. If focus is refused, the
					// player is paused and that result is returned.
					int value = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					if (value == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
						hasAudioFocus = false;
						return pause(true);
					}
					if (value == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						hasAudioFocus = true;
					}
				} if(fadeTimer != null){
					fadeTimer.cancel();
					fadeTimer = null;
				} if(playerState == 3){
					exoPlayer.stop();
					nextExoPlayer.setPlayWhenReady(true);
					nextExoPlayer.setPlaybackParameters(exoPlayer.getPlaybackParameters());
					playing = true;
					ExoPlayer tmp = exoPlayer;
					exoPlayer = nextExoPlayer;
					nextExoPlayer = tmp;
					nextPrepared = false;
				} else {
					mediaPlayer.reset();
					nextMediaPlayer.start();
					playing = true;
					VolumeMediaPlayer tmp = mediaPlayer;
					mediaPlayer = nextMediaPlayer;
					// The new current player is no longer chained to anything. The old one,
					// already reset, becomes the spare and is reloaded by prepareNextTrack below.
					mediaPlayer.setNextMediaPlayer(null);
					nextMediaPlayer = tmp;
					nextPrepared = false;
				} pollUpcoming(false);
			} catch (Exception e) {
				if(playerState == 3)
					BPUtils.reportError(e);
				return false;
			}
		} try {
			setPlayingId(playedQueue.peek().getId());
		} catch (Exception ignored) {
			setPlayingId(-1L);
		} eventDispatcher.notifyListeners(2);
		eventDispatcher.notifyListeners(5);
		prepareNextTrack();
		return true;
	}
	public final BassBoost getBassBoost(){
		try {
			if (bassBoost == null) {
				bassBoost = new BassBoost(1, getAudioSessionId());
			}
		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return null;
		} return bassBoost;
	}
	public final boolean pause(boolean fade){
		boolean notifyPlayChange = true;
		if(fade && playPauseFade && fadeOutPause()){
			return true;
		} synchronized (lock){
			if(playerState == 3){
				if(exoPlayer == null)
					return false;
				try {
					exoPlayer.setPlayWhenReady(false);
					playing = false;
					resumePosition = (int) exoPlayer.getCurrentPosition();
				} catch (Throwable e) {
					BPUtils.reportError(e);
					notifyPlayChange = false;
				}
			} else {
				if (mediaPlayer != null) {
					try {
						if (!mediaPlayer.isPlaying()) {
							playing = false;
							return false;
						}
						mediaPlayer.pause();
						resumePosition = mediaPlayer.getCurrentPosition();
						// Restore the full volume in case a fade or duck lowered it.
						applyVolume();
					} catch (Exception ignored) {}
					// Report a change only if the controller believed it was playing.
					notifyPlayChange = playing;
					playing = false;
				} else {
					notifyPlayChange = false;
				}
			}
			if(fadeEnabled || playPauseFade)
				cancelFade2();
		} if (notifyPlayChange)
			eventDispatcher.notifyListeners(2);
		return notifyPlayChange;
	}
	public final void restoreOriginalOrder() {
		synchronized (lock){
			// Applied only while originalQueue has as many entries as both queues together.
			// Entries up to and including the current one become the history, and the rest,
			// reversed, become upcoming. Example: original [A, B, C, D, E] with C current gives
			// history [A, B, C] and D next.
			if(originalQueue.size == playedQueue.size + upcomingQueue.size){
				if(playedQueue.isEmpty())
					return;
				TrackArrayList newPlayed = new TrackArrayList();
				TrackEntry current = playedQueue.peek();
				int i = originalQueue.indexOf(current);
				if(i == -1){
					onPlaybackError();
					return;
				}
				while (i >= 0){
					newPlayed.append(originalQueue.remove(0));
					i--;
				}
				Collections.reverse(originalQueue);
				playedQueue = newPlayed;
				upcomingQueue = originalQueue;
				notifyPlaylistChanged();
			}
		}
	}
	public final long[] getAllIds() {
		long[] keys;
		synchronized (lock){
			TrackArrayList played = playedQueue;
			TrackArrayList upcoming = upcomingQueue;
			int playedCount = played.size;
			int upcomingCount = upcoming.size;
			keys = new long[upcomingCount + playedCount];
			int tall;
			// History oldest first, then upcoming from index count-1 down, giving play order.
			for(tall = 0; tall < playedCount; tall++){
				keys[tall] = played.get(tall).getId();
			}
			for(int i = upcomingCount - 1; i >= 0; i--){
				keys[tall] = upcoming.get(i).getId();
				tall++;
			}
		}
		return keys;
	}
	public final TrackEntry peekNextTrack() {
		synchronized (lock){
			if(upcomingQueue.isEmpty())
				return null;
			return upcomingQueue.peek();
		}
	}
	/**
	 * Saves the current order into a new originalQueue (history oldest first, then upcoming in
	 * play order). It then shuffles every other entry into upcomingQueue, leaving the current
	 * track alone in the history.
	 */
	public final void shuffleAll()
	{
		synchronized (lock){
			if(!upcomingQueue.isEmpty() || !playedQueue.isEmpty()) {
				originalQueue = new TrackArrayList();
				int i;
				for (i = 0; i < playedQueue.size; i++) {
					originalQueue.append(playedQueue.get(i));
				} for (i = upcomingQueue.size - 1; i >= 0; i--) {
					originalQueue.append(upcomingQueue.get(i));
				} TrackEntry current = null;
				if(!playedQueue.isEmpty())
					current = playedQueue.pop();
				while (!upcomingQueue.isEmpty()) {
					playedQueue.append(upcomingQueue.pop());
				} Collections.shuffle(playedQueue);
				upcomingQueue = playedQueue;
				playedQueue = new TrackArrayList();
				if(current != null)
					playedQueue.append(current);
				notifyPlaylistChanged();
			}
		}
	}
	public final int getPlayerState(){
		synchronized (lock){
			return playerState;
		}
	}
	public final boolean playQueuedTrack()
	{
		System.currentTimeMillis();
		boolean notifyState = false;
		boolean updateId = false;
		boolean notifyQueue = false;
		boolean prepareNext = false;
		long id = -1L;
		synchronized (lock) {
			try {
				if(playerState != 3){
					if (mediaPlayer == null) {
						initMediaPlayer();
					} if (audioManager == null)
						eventDispatcher.notifyListeners(11);
					if(fadeTimer != null) {
						fadeTimer.cancel();
						fadeTimer = null;
					} if (playPauseFade) {
						try {
							// fadeOutPause clears playing while its timer keeps the player running
							// to fade it out. Resuming during that fade only restores the volume
							// instead of reloading the track.
							if (mediaPlayer.isPlaying() && !playing) {
								playing = true;
								if (resumePosition != -1) {
									mediaPlayer.setVolume(volumeLeft, volumeRight);
									eventDispatcher.notifyListeners(2);
									return true;
								}
							}
						} catch (Throwable ignored) {
						}
					} if (upcomingQueue.isEmpty() && resumePosition == -1)
						return false;
					// Nothing is loaded, so move the next upcoming track into the history and load
					// it asynchronously. onPrepared starts it.
					if (resumePosition == -1) {
						mediaPlayer.reset();
						playing = false;
						nextPrepared = false;
						TrackEntry track = upcomingQueue.pop();
						if (track == null || track.getData() == null) {
							return false;
						}
						notifyQueue = true;
						playedQueue.append(track);
						setDataSourceFor(track, mediaPlayer);
						mediaPlayer.prepareAsync();
					} else {
						boolean focusRequested = false;
						try {
							AudioManager manager = audioManager;
							if (manager != null && !hasAudioFocus && audioFocusMode != 1) {
								// without focus the paused track stays paused
								if (manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
									return true;
								}
								hasAudioFocus = true;
								focusRequested = true;
							}
							if (!playPauseFade || !fadeInPlay()) {
								if (resumePosition == 0) {
									mediaPlayer.seekTo(0);
								} mediaPlayer.start();
								playing = true;
							}
							boolean empty = playedQueue.isEmpty();
							notifyState = !focusRequested || !empty;
							if (!empty) {
								id = playedQueue.peek().getId();
								updateId = true;
							}
							prepareNext = continuePlayback && !nextPrepared;
						} catch (IllegalStateException e) {
							// the player lost its state, so the current track is loaded again
							notifyState = true;
							playing = false;
							resumePosition = -1;
							id = playedQueue.peek().getId();
							onPlaybackError();
							if (!playedQueue.isEmpty()) {
								mediaPlayer.reset();
								resumePosition = -1;
								setDataSourceFor(playedQueue.peek(), mediaPlayer);
								mediaPlayer.prepareAsync();
							}
						}
					}
				} else {
					if(exoPlayer == null){
						initExoPlayer();
					} if (upcomingQueue.isEmpty() && resumePosition == -1)
						return false;
					AudioManager manager = audioManager;
					if (manager != null && !hasAudioFocus && audioFocusMode != 1) {
						if (manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							return false;
						}
						hasAudioFocus = true;
					}
					if(resumePosition != -1){
						if(exoPlayer.getPlaybackState() == Player.STATE_IDLE)
							exoPlayer.prepare();
						if(playPauseFade && fadeInPlay()){
							id = playedQueue.peek().getId();
							notifyState = true;
							updateId = true;
						} else {
							exoPlayer.setPlayWhenReady(true);
							playing = true;
						}
						if (!playedQueue.isEmpty()) {
							id = playedQueue.peek().getId();
							notifyState = true;
							updateId = true;
						}
					} else {
						playing = false;
						nextPrepared = false;
						TrackEntry track = upcomingQueue.pop();
						if(track == null || track.getData() == null){
							exoPlayer.setPlayWhenReady(false);
							return false;
						}
						notifyQueue = true;
						playedQueue.append(track);
						id = track.getId();
						updateId = true;
						playExoSource(track, true);
						notifyState = true;
						prepareNext = continuePlayback && !nextPrepared;
					}
				}
			} catch (IllegalStateException e) {
				e.toString();
				onPlaybackError();
				resumePosition = -1;
			} catch (IOException e) {
				e.toString();
				eventDispatcher.notifyListeners(7);
				stopKeepQueue();
				return false;
			}
		} if (notifyState) {
			// Listeners and next-track preparation run after the lock has been released.
			eventDispatcher.notifyListeners(2);
		} if (updateId) {
			setPlayingId(id);
		} if (notifyQueue) {
			eventDispatcher.notifyListeners(5);
		} if (prepareNext) {
			prepareNextTrack();
		} return true;
	}
	public final void resumeOrPlay(){
		synchronized (lock){
			if(!playing){
				playQueuedTrack();
				return;
			}
			pause(true);
		}
	}
	public final int getDuration() {
		try {
			if (playerState == 3) {
				synchronized (lock){
					if(exoPlayer != null)
						return (int) exoPlayer.getDuration();
				}
			} else {
				synchronized (lock){
					if(mediaPlayer != null)
						return mediaPlayer.getDuration();
				}
			}
		} catch (Exception ignored) {} return 0;
	}
	public final TrackEntry pollUpcoming(boolean callListeners){
		if(!upcomingQueue.isEmpty()) {
			try {
				TrackEntry entry = upcomingQueue.pop();
				if (entry != null) {
					playedQueue.append(entry);
					if (callListeners)
						eventDispatcher.notifyListeners(5);
					return entry;
				}
			} catch (Exception ignored) {}
		}
		return null;
	}
	public final int toggleShuffle(){
		if(shuffleMode == 1){
			setShuffleMode(0);
			return 0;
		} else {
			setShuffleMode(1);
			return 1;
		}
	}
	public final Equalizer getEqualizer(){
		if(equalizer == null){
			try {
				// Effects are created lazily on the current audio session, and null is returned
				// when one is unavailable.
				equalizer = new Equalizer(1, getAudioSessionId());
			} catch (Exception | UnsatisfiedLinkError e) {
				return null;
			} catch (Throwable e) {
				BPUtils.reportError(e);
				return null;
			}
		}
		return equalizer;
	}
	public final void playIfIdle(){
		boolean playIfIdle;
		synchronized (lock){
			playIfIdle = playedQueue.isEmpty();
		} if(playIfIdle) {
			startPlayback(true);
		}
	}
	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Mode 3 ducks the players to duckVolume, so 1.0 becomes 0.1. volumeLeft and volumeRight
		// keep the user's level, which lets a later gain restore it.
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
			if(audioFocusMode == 3){
				synchronized (lock){
					if(playing){
						try {
							if(!isPlayerNull()) {
								setPrimaryVolume(volumeLeft * duckVolume, volumeRight * duckVolume);
							}
							if(!isNextPlayerNull()) {
								setNextVolume(volumeLeft * duckVolume, volumeRight * duckVolume);
							}
						} catch (Throwable e) {
							BPUtils.reportError(e);
						}
					}
				}
			}
		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			// Modes 2 and 3 pause on a transient loss. pausedByFocus is set only if the track was
			// playing.
			if (audioFocusMode == 3 || audioFocusMode == 2) {
				synchronized (lock) {
					if (playing) {
						pausedByFocus = true;
						focusLostTime = System.currentTimeMillis();
					} pause(false);
					hasAudioFocus = false;
				}
			}
		} else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
			if(audioFocusMode > 1){
				hasAudioFocus = true;
				synchronized (lock){
					try {
						if(!isPlayerNull()) {
							setPrimaryVolume(volumeLeft, volumeRight);
						}
						if(!isNextPlayerNull()) {
							setNextVolume(volumeLeft, volumeRight);
						}
					} catch (Throwable e) {
						BPUtils.reportError(e);
					}
				} if(pausedByFocus){
					pausedByFocus = false;
					// Resume only if focus returns within 25 minutes (1,500,000 ms).
					if(focusLostTime != 0 && (System.currentTimeMillis() - focusLostTime) < 25*60*1000L){
						if(!playing){
							playQueuedTrack();
						}
					} focusLostTime = 0L;
				}
			}
		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			// A permanent loss pauses and clears the transient flag, so a later gain does not
			// resume.
			if(audioFocusMode > 1){
				synchronized (lock){
					hasAudioFocus = false;
					pausedByFocus = false;
					pause(true);
				}
			}
		}
	}
	/** Called when the media file ends */
	@Override
	public final void onCompletion(MediaPlayer player) {
		synchronized (lock){
			if(playerState == 1) {
				// Ignore completion from the spare player or from a player that was already
				// swapped out.
				if(nextMediaPlayer != null && player == nextMediaPlayer)
					return;
				if(player != mediaPlayer)
					return;
			} playing = false;
			// Repeat-one restarts the same track. Tracks of 50 ms or less stop instead of looping.
			if(repeatMode == 2) {
				if (getDuration() > 50) {
					try {
						if(playerState == 3){
							if(exoPlayer != null){
								exoPlayer.seekTo(0L);
								exoPlayer.setPlayWhenReady(true);
							}
						} else {
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						} eventDispatcher.notifyListeners(28);
						eventDispatcher.notifyListeners(42);
						playing = true;
					} catch (Exception ignored) {
						stopKeepQueue();
					}
				} else {
					stopKeepQueue();
				} return;
			}	resumePosition = -1;
			// End of the queue with repeat off and auto-continue on: the next group plays.
			if(upcomingQueue.isEmpty() && repeatMode == 0 && autoContinueMode != 0
					&& queueAutoContinue(getPlayingStream())) {
				playQueuedTrack();
			// End of the queue: rebuild it from the history. With repeatMode 0 the first track is
			// only loaded, not started.
			} else if(upcomingQueue.isEmpty()) {
				reorderFromUpcoming();
				nextPrepared = false;
				if(repeatMode != 0) {
					playQueuedTrack();
				} else {
					startPlayback(true);
					eventDispatcher.notifyListeners(8);
				}
			} else if(continuePlayback && nextPrepared) {
				if(playerState == 3){
					swapAndPlayNext();
				}
			} else {
				playQueuedTrack();
			}
		}
	}
	/**
	 * Queues the library group after the last track by autoContinueMode (menu order): 2 next
	 * album, 1 next artist, 5 next album of the same artist, 4 next folder, 6 a random album.
	 * Groups go by name, the last wraps to the first; false when there is no other group.
	 */
	public final boolean queueAutoContinue(Track last) {
		FolderEntry library = LibraryHelper.getCachedLibrary(context);
		if (last == null || library == null || library.tracks == null)
			return false;
		final int mode = autoContinueMode;
		TreeMap<String, ArrayList<Track>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Object item : library.tracks) {
			if (!(item instanceof Track) || (mode == 5 && !String.valueOf(((Track) item).artist).equalsIgnoreCase(last.artist)))
				continue;
			String key = autoContinueKey((Track) item, mode);
			if (!groups.containsKey(key))
				groups.put(key, new ArrayList<Track>());
			groups.get(key).add((Track) item);
		}
		String current = autoContinueKey(last, mode);
		ArrayList<String> others = new ArrayList<>(groups.keySet());
		others.remove(current);
		if (others.isEmpty())
			return false;
		String next = mode == 6 ? others.get(new Random().nextInt(others.size())) : groups.higherKey(current);
		ArrayList<Track> tracks = groups.get(next != null ? next : groups.firstKey());
		// Album order within the group: album, track number, file.
		Collections.sort(tracks, (a, b) -> {
			int c = String.valueOf(a.album).compareToIgnoreCase(String.valueOf(b.album));
			if (c == 0)
				c = Integer.compare(a.trackNumber, b.trackNumber);
			return c != 0 ? c : String.valueOf(a.path).compareTo(String.valueOf(b.path));
		});
		for (int i = tracks.size() - 1; i >= 0; i--)
			addStreamToQueue(tracks.get(i));
		return true;
	}
	private static String autoContinueKey(Track track, int mode) {
		if (mode == 1)
			return String.valueOf(track.artist);
		if (mode == 4)
			return String.valueOf(new File(String.valueOf(track.path)).getParent());
		return track.album + "\u0001" + track.albumId;
	}
	@Override
	public final void onControlStatusChange(AudioEffect effect, boolean controlGranted){
		Objects.toString(effect);
		// Only losing control of the equalizer is reported.
		if(equalizer != null && effect == equalizer && !controlGranted) {
			eventDispatcher.notifyListeners(13);
		}
	}
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		VolumeMediaPlayer current = mediaPlayer;
		// Returning false makes the platform call onCompletion, which moves on to the next track.
		// Returning true marks the error as handled, and no completion follows.
		if (what != -22) {
			if (what == -38) {
				if (player == current) {
					resumePosition = -1;
					return true;
				}
			} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED && player == current) {
					eventDispatcher.notifyListeners(36);
					return false;
				}
			} else {
				// After a server death the MediaPlayer objects and the effects on their session
				// cannot be reused, so all of them are released. If only the spare player died,
				// just that player and any running fade are dropped.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					synchronized (lock) {
						if(player == mediaPlayer) {
							eventDispatcher.notifyListeners(13);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							} if (nextMediaPlayer != null) {
								nextMediaPlayer.release();
								nextMediaPlayer = null;
								nextPrepared = false;
							} releaseEffects();
							playing = false;
							eventDispatcher.notifyListeners(8);
							eventDispatcher.notifyListeners(1);
						} else if(player == nextMediaPlayer && nextMediaPlayer != null) {
							nextMediaPlayer.release();
							nextMediaPlayer = null;
							nextPrepared = false;
							cancelFade2();
						}
					}
					return true;
				}
				if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
					eventDispatcher.notifyListeners(36);
					return false;
				}
			}
		}
		return true;
	}
	@Override
	public final boolean onInfo(MediaPlayer player, int what, int extra) {
		// The platform has already started the chained player. Swap the references and move the
		// next track into the history so the fields match what is audible.
		if (what == MediaPlayer.MEDIA_INFO_STARTED_AS_NEXT) {
			long id;
			synchronized (lock){
				VolumeMediaPlayer tmpPlayer = mediaPlayer;
				mediaPlayer = nextMediaPlayer;
				nextMediaPlayer = tmpPlayer;
				id = -1L;
				try {
					id = pollUpcoming(false).getId();
				} catch (Exception ignored) {} playing = true;
			} setPlayingId(id);
			notifyPlaylistChanged();
			eventDispatcher.notifyListeners(2);
			prepareNextTrack();
			return true;
		}
		if (what == 973 || what == 1 || what != 100) {
			return false;
		}
		synchronized (lock){
			if(player == mediaPlayer) {
				eventDispatcher.notifyListeners(13);
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				} if (nextMediaPlayer != null) {
					nextMediaPlayer.release();
					nextMediaPlayer = null;
					nextPrepared = false;
				} releaseEffects();
				initMediaPlayer();
				resumePosition = 0;
				boolean wasPlaying = playing;
				playing = false;
				eventDispatcher.notifyListeners(8);
				eventDispatcher.notifyListeners(2);
				eventDispatcher.notifyListeners(1);
				eventDispatcher.notifyListeners(27);
				eventDispatcher.notifyListeners(11);
				startPlayback(false);
				if(wasPlaying){
					playQueuedTrack();
				}
			} else if(nextMediaPlayer != null) {
				nextMediaPlayer.release();
				nextMediaPlayer = null;
				nextPrepared = false;
			}
		} return true;
	}
	@Override
	public final void onPrepared(MediaPlayer player) {
		long realId;
		synchronized (lock){
			if(continuePlayback) {
				VolumeMediaPlayer next = nextMediaPlayer;
				if(player == next) {
					nextPrepared = true;
					if(mediaPlayer != null && repeatMode != 2) {
						try {
							// Chain the prepared player so the platform starts it the moment the
							// current one completes. onInfo then swaps the references on
							// MEDIA_INFO_STARTED_AS_NEXT. Repeat-one (2) skips the chain so the
							// track can loop.
							mediaPlayer.setNextMediaPlayer(next);
						} catch (Exception ignored) {
							nextPrepared = false;
							try {
								mediaPlayer.setNextMediaPlayer(null);
							} catch (Exception ignored2) {}
						}
					} return;
				}
			} System.currentTimeMillis();
			// Set by startPlayback, whose prepare only loads the track.
			if(skipNextPrepare){
				skipNextPrepare = false;
				return;
			} if(audioManager != null && !hasAudioFocus && audioFocusMode != 1){
				if(audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					hasAudioFocus = true;
					player.start();
					playing = true;
				}
			} else {
				player.start();
				playing = true;
			} if(!playedQueue.isEmpty()){
				realId = playedQueue.peek().getId();
			} else {
				realId = -1L;
			}
		}	if(realId != -1L){
			setPlayingId(realId);
			eventDispatcher.notifyListeners(2);
			if(continuePlayback){
				// With crossfade on, nothing is preloaded here. The crossfade prepares the next
				// track synchronously when nothing is ready.
				if(!(fadeEnabled && gaplessSupported)){
					prepareNextTrack();
				}
			}
		}
	}
	public final ProgressiveMediaSource createMediaSource(TrackEntry stream){
		boolean hasStorageAccess = LibraryDatabase.hasStorageAccess(context);
		boolean sdkAtLeast29 = BPUtils.sdkAtLeast29;
		if(sdkAtLeast29 && hasStorageAccess && Prefs.useSaf(context)){
			MediaItem mediaItem = MediaItem.fromUri(Uri.parse(stream.getData()));
			DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
			return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
		}
		File file = new File(stream.getData());
		if(sdkAtLeast29 && !file.canRead() && !hasStorageAccess){
			MediaItem mediaItem = MediaItem.fromUri(stream.getUri());
			DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
			return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
		}
		MediaItem mediaItem = MediaItem.fromUri(file.canRead() ? Uri.fromFile(file)
				: Prefs.useSaf(context) ? Uri.parse(stream.getData()) : stream.getUri());
		DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
	}
	public final void prepareNextTrack(){
		synchronized (lock){
			if (!isPlayerNull()) {
				if (isNextPlayerNull()) {
					prepareNextPlayer();
				} else {
					if(playerState == 1) {
						nextMediaPlayer.reset();
					} else {
						if(nextExoPlayer == null){
							nextPrepared = false;
							return;
						}
						nextExoPlayer.setPlayWhenReady(false);
					}
					nextPrepared = false;
				}
				if(playerState == 3) {
					TrackEntry next = peekNextTrack();
					if(next != null){
						setQueueNext(next);
					}
				} else {
					TrackEntry next = peekNextTrack();
					if (next != null) {
						try {
							setDataSourceFor(next, nextMediaPlayer);
							nextMediaPlayer.prepareAsync();
						} catch (Exception ignored) {}
					}
				}
			}
		}
	}
	public final long[] getPlayedIds() {
		synchronized (lock){
			long[] ids = new long[playedQueue.size];
			for(int i = 0; i < ids.length; i++){
				ids[i] = playedQueue.get(i).getId();
			} return ids;
		}
	}
	public final boolean prepareNextSync(){
		synchronized (lock){
			if (!isPlayerNull()) {
				if (isNextPlayerNull()) {
					prepareNextPlayer();
				} else if(playerState == 1) {
					nextMediaPlayer.reset();
				}
				if(playerState == 3) {
					TrackEntry next = peekNextTrack();
					if(next != null){
						return setQueueNext(next);
					} nextPrepared = false;
					return false;
				}
				nextPrepared = false;
				TrackEntry next = peekNextTrack();
				if (next != null) {
					try {
						setDataSourceFor(next, nextMediaPlayer);
						// Synchronous prepare, so a crossfade can start at once. prepareNextTrack
						// uses prepareAsync instead and relies on onPrepared to set nextPrepared.
						nextMediaPlayer.prepare();
						nextPrepared = true;
					} catch (Exception ignored) {}
				}
				return nextPrepared;
			}
		} return false;
	}
	public final boolean startPlayback(boolean fromUpcoming) {
		boolean started;
		synchronized (lock) {
			started = false;
			try {
				if (playerState == 3) {
					if (exoPlayer == null) {
						initExoPlayer();
					}
				} else if (mediaPlayer == null) {
					initMediaPlayer();
				}
				if (fromUpcoming && upcomingQueue.isEmpty() && resumePosition == -1) {
					return false;
				}
				if (playerState != 3) {
					mediaPlayer.reset();
					playing = false;
					// The synchronous prepare below is still followed by onPrepared. This flag
					// makes that callback return early, so the track is loaded but not started.
					skipNextPrepare = true;
					started = true;
					nextPrepared = false;
					if (!fromUpcoming && playedQueue.isEmpty()) {
						if (upcomingQueue.isEmpty()) {
							return false;
						}
						pollUpcoming(false);
					}
					try {
						setDataSourceFor(fromUpcoming ? pollUpcoming(false) : playedQueue.peek(), mediaPlayer);
						mediaPlayer.prepare();
					} catch (IOException | RuntimeException e) {
						// no prepare callback follows a failed load
						skipNextPrepare = false;
						started = false;
						throw e;
					}
					resumePosition = 0;
					started = true;
				} else {
					if (!fromUpcoming && playedQueue.isEmpty()) {
						if (upcomingQueue.isEmpty()) {
							return false;
						}
						pollUpcoming(false);
					}
					started = playExoSource(fromUpcoming ? pollUpcoming(false) : playedQueue.peek(), false);
					// a seek requested while buffering keeps its position
					if (!(seekPending && resumePosition > 0)) {
						resumePosition = 0;
					}
				}
			} catch (IllegalStateException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			} catch (Exception e) {
				e.toString();
				BPUtils.reportError(e);
			}
		}
		if (started) {
			try {
				setPlayingId(playedQueue.peek().getId());
			} catch (Exception ignored) {
				setPlayingId(-1L);
			}
			eventDispatcher.notifyListeners(2);
			eventDispatcher.notifyListeners(5);
		}
		return started;
	}
	public final Track getCurrentStream(MusicPlaybackService service){
		Track track;
		synchronized (lock){
			if(upcomingQueue.isEmpty()){
				if(!playedQueue.isEmpty()){
					TrackEntry entry = playedQueue.peek();
					if(entry instanceof Track){
						return (Track) entry;
					}
					return LibraryHelper.getTrackById(service, entry.getId());
				}
				return null;
			}
			TrackEntry entry = playedQueue.isEmpty() ? upcomingQueue.peek() : playedQueue.peek();
			if(!(entry instanceof Track)){
				return LibraryHelper.getTrackById(service, entry.getId());
			}
			track = (Track) entry;
		} return track;
	}
	public final boolean switchToPrevious(){
		boolean prepared;
		synchronized (lock) {
			prepared = false;
			if (isPlayerNull() || playedQueue.size < 2) {
				return false;
			}
			if(isNextPlayerNull()) {
				prepareNextPlayer();
			} else if(playerState == 3){
				nextExoPlayer.setPlayWhenReady(false);
			} else {
				nextMediaPlayer.reset();
			} nextPrepared = false;
			// The entry under the current one in the history is loaded into the spare player
			// synchronously, ready for a crossfade back.
			TrackEntry previous = playedQueue.get(playedQueue.size - 2);
			if (previous != null) {
				try {
					if(playerState == 3) {
						prepared = setQueueNext(previous);
					} else {
						setDataSourceFor(previous, nextMediaPlayer);
						nextMediaPlayer.prepare();
						prepared = true;
					}
				} catch (Exception ignored) {}
			}
		} return prepared;
	}
	public final LoudnessEnhancer getLoudnessEnhancer(){
		try {
			if (loudnessEnhancer == null) {
				loudnessEnhancer = new LoudnessEnhancer(getAudioSessionId());
			}
		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return null;
		} return loudnessEnhancer;
	}
	public final boolean playPrevious() {
		// With restartMode 1, after 3000 ms of playback the current track restarts instead of
		// going back.
		if(restartMode == 1 && getPosition() > 3000) {
			return seekTo(0);
		} else if(!initialized){
			synchronized (lock){
				if (!playing && resumePosition != -1) {
					boolean lastPlayedOnly = false;
					if (playedQueue.size == 1 && upcomingQueue.size > 1) {
						upcomingQueue.append(playedQueue.pop());
						reorderFromPlayed();
					} else {
						lastPlayedOnly = true;
					}
					if(playedQueue.size > 1) {
						if(fadeEnabled || playPauseFade)
							cancelFade2();
						if (lastPlayedOnly) {
							upcomingQueue.append(playedQueue.pop());
						}
						if(playerState == 3){
							if(exoPlayer != null) {
								exoPlayer.stop();
							} if(nextExoPlayer != null) {
								nextExoPlayer.stop();
							}
						} else {
							if(nextMediaPlayer != null)
								nextMediaPlayer.reset();
							if(mediaPlayer != null)
								mediaPlayer.reset();
						} nextPrepared = false;
						playing = false;
						resumePosition = -1;
						return startPlayback(false);
					}
				}
			}
		}
		return shuffleUpcoming3();
	}
	public final Track getPlayingStream() {
		synchronized (lock){
			if(!playedQueue.isEmpty()){
				TrackEntry entry = playedQueue.peek();
				if(entry instanceof Track){
					return (Track) entry;
				} else {
					return null;
				}
			}
		} return null;
	}
	public final boolean shuffleUpcoming3() {
		synchronized (lock){
			// With no earlier track, the last upcoming track is played, so going back wraps to the
			// end of the queue.
			if(playedQueue.size <= 1){
				if(!upcomingQueue.isEmpty())
					return skipForward(upcomingQueue.size);
				return false;
			}
			if (isPlayerNull()) {
				return false;
			}
			if (crossfadeEnabled && fadeEnabled && prepareNextTrack2(crossfadeTime)) {
				return true;
			}
			if(playPauseFade){
				cancelFade2();
			}
			if(playerState == 3) {
				upcomingQueue.append(playedQueue.pop());
				playExoSource(playedQueue.peek(), true);
				setPlayingId(playedQueue.peek().getId());
				notifyPlaybackChanged();
			} else {
				upcomingQueue.append(playedQueue.pop());
				mediaPlayer.reset();
				playing = false;
				resumePosition = -1;
				nextPrepared = false;
				try {
					setDataSourceFor(playedQueue.peek(), mediaPlayer);
					mediaPlayer.prepareAsync();
				} catch (Exception exception) {
					exception.getMessage();
				}
			}
		} eventDispatcher.notifyListeners(5);
		if(continuePlayback)
			prepareNextTrack();
		return true;
	}
	public final long[] getOriginalIds(){
		synchronized (lock){
			long[] ids = new long[originalQueue.size];
			for(int i = 0; i < ids.length; i++){
				ids[i] = originalQueue.get(i).getId();
			} return ids;
		}
	}
	public final boolean shouldRestartTrack(){
		synchronized (lock){
			if(restartMode != 1 || getPosition() <= 3000)
				return false;
		} return true;
	}
	public final long[] getUpcomingIds(){
		long[] ids;
		synchronized (lock){
			try {
				ids = new long[upcomingQueue.size];
				for(int i = 0; i < ids.length; i++){
					// Raw index order, so the next track comes last.
					ids[i] = upcomingQueue.get(i).getId();
				}
			} catch (OutOfMemoryError e) {
				BPUtils.reportError(e);
				return new long[0];
			}
		} return ids;
	}
	public final void enqueueStream(final Track stream) {
		addNextStream(stream);
		eventDispatcher.notifyListeners(5);
		int trackCount;
		synchronized (lock){
			trackCount = upcomingQueue.size + playedQueue.size;
		}
		if(trackCount == 1) {
			startPlayback(true);
		}
	}
	public final QueueSnapshot getQueueSnapshot(Context context) {
		ArrayList<Track> queue = new ArrayList<>(upcomingQueue.size + playedQueue.size);
		System.currentTimeMillis();
		LongSparseArray trackById = LibraryHelper.trackCache;
		int playedCount;
		synchronized (lock) {
			if(playedQueue.isEmpty()){
				return new QueueSnapshot(new ArrayList<Track>(0), 0);
			}
			int size = upcomingQueue.size;
			playedCount = playedQueue.size;
			for (int i = 0; i < playedCount; i++) {
				TrackEntry entry = playedQueue.get(i);
				// Entries that are not playable are looked up by id in the cache first, then in
				// the library.
				if(entry.isPlayable()){
					queue.add((Track) entry);
				} else {
					long id = entry.getId();
					Track track = (Track) trackById.get(id);
					if (track == null) {
						track = LibraryHelper.getTrackById(context, id);
					} queue.add(track);
				}
			}
			for (int i = size - 1; i >= 0; i--) {
				TrackEntry entry = upcomingQueue.get(i);
				if(entry.isPlayable()){
					queue.add((Track) entry);
				} else {
					long id = entry.getId();
					Track track = (Track) trackById.get(id);
					if (track == null) {
						track = LibraryHelper.getTrackById(context, id);
					} queue.add(track);
				}
			}
		}
		System.currentTimeMillis();
		// playedCount - 1 is the index of the current track in the flattened list.
		return new QueueSnapshot(queue, playedCount - 1);
	}
	public final void appendStream(Track stream) {
		if (stream == null || stream.id == -1L || stream.getData() == null)
			return;
		boolean onlyTrack;
		synchronized (lock){
			// push puts the entry on top, so it is the next track taken. Playback starts when it
			// is the only track in both queues.
			upcomingQueue.append(stream);
			if(shuffleMode == 1){
				originalQueue.append(stream);
			}
			if(continuePlayback)
				prepareNextTrack();
			onlyTrack = upcomingQueue.size + playedQueue.size == 1;
		}
		if(onlyTrack){
			startPlayback(true);
		}
		eventDispatcher.notifyListeners(5);
		eventDispatcher.notifyListeners(15);
	}
	public final float getPitch(){
		// Returns -1 outside ExoPlayer, and 1 when no player exists yet.
		if(playerState == 3){
			synchronized (lock){
				if(exoPlayer != null){
					PlaybackParameters parameters = exoPlayer.getPlaybackParameters();
					return parameters != null ? parameters.pitch : 1;
				}
			} return 1;
		} return -1;
	}
	public final void addStreamToQueue(Track stream) {
		if (stream == null || stream.id == -1L || stream.getData() == null)
			return;
		synchronized (lock){
			// push puts the entry on top, so it is the next track taken.
			upcomingQueue.append(stream);
			if(shuffleMode == 1){
				originalQueue.append(stream);
			}
		}
	}
	public final float getSpeed(){
		if(playerState == 3){
			synchronized (lock){
				if(exoPlayer != null){
					PlaybackParameters parameters = exoPlayer.getPlaybackParameters();
					return parameters != null ? parameters.speed : 1;
				}
			} return 1;
		} return -1;
	}
	public final void addCustomStream(String dataPath, long id) {
		// Ids 0 and -1 are rejected.
		if (dataPath == null || id == 0L || id == -1L)
			return;
		synchronized (lock){
			QueueItem item = new QueueItem(dataPath, id);
			upcomingQueue.insertAt(0, item);
			if(shuffleMode == 1){
				originalQueue.insertAt(0, item);
			}
		}
	}

	// Names callers use for the members above.

	public final void addBandListener(BandListener listener) { addListener(listener); }
	public final void register(BandListener listener) { addListener(listener); }
	public final void registerListener(BandListener listener) { addListener(listener); }
	public final void bind(BandListener listener) { addListener(listener); }
	public final void removeBandListener(BandListener listener) { removeListener(listener); }
	public final void unregister(BandListener listener) { removeListener(listener); }
	public final void unregisterListener(BandListener listener) { removeListener(listener); }
	public final void unbind(BandListener listener) { removeListener(listener); }
	public final void unregisterBandListener(BandListener listener) { removeListener(listener); }

	// A playing track keeps playing; playQueuedTrack would move on to the next queued one.
	public final boolean play() { return playing || playQueuedTrack(); }
	public final boolean startPlayback() { return playQueuedTrack(); }
	public final boolean restartPlayback() { return playNextTrack(); }
	public final boolean playFromStart() { return playNextTrack(); }
	public final boolean next() { return restartOrNext(); }
	public final boolean previous() { return playPrevious(); }
	public final boolean skipToPrevious() { return shuffleUpcoming3(); }
	public final boolean advanceQueue() { return shuffleUpcoming3(); }
	public final void playPause() { resumeOrPlay(); }
	public final void togglePlayback() { resumeOrPlay(); }
	public final void togglePlayPause() { resumeOrPlay(); }
	public final void pausePlayback() { pause(true); }
	/** The flag is not used; playback stops as in stopPlayback(). */
	public final void stopPlayback(boolean ignored) { stopPlayback(); }
	public final void handleMediaEject() { stopPlayback(); }
	public final void prepare() { playIfIdle(); }
	public final boolean prepareCurrent(boolean fromUpcoming) { return startPlayback(fromUpcoming); }
	public final void update() { prepareNextTrack(); }
	public final boolean willRestartTrack() { return shouldRestartTrack(); }
	public final long getPreviousTrackId() { return getPreviousId(); }
	public final int getPositionMs() { return getPosition(); }
	public final void seekForward() { fastForward5s(); }
	public final void seekBackward() { rewind5s(); }
	public final void fastForward() { fastForward10s(); }
	public final void rewind() { rewind10s(); }
	// headset keys arrive on both press and release, so each step is half of fastForward/rewind
	public final void fastForwardFromHeadset() { fastForward5s(); }
	public final void rewindFromHeadset() { rewind5s(); }
	public final void toggleRepeatMode() { cycleRepeatMode(); }
	public final void toggleRepeat() { cycleRepeatMode(); }
	public final int getRepeatMode() { return repeatMode; }
	public final void enableShuffle(boolean notify) { shuffleUpcoming2(notify); }
	public final void setShuffle(boolean notify) { shuffleUpcoming2(notify); }
	public final float getTempo() { return getSpeed(); }
	public final void setCrossfadeEnabled(boolean enable) { setFadeEnabled(enable); }
	public final void setGaplessEnabled(boolean enable) { setContinuePlayback(enable); }
	public final void setGapless(boolean enable) { setContinuePlayback(enable); }
	public final void refreshPlayer(Context context) { updateContext(context); }
	public final void setBalance(float left, float right) { setVolume(left, right); }
	public final int getPlayerEngine() { return getPlayerState(); }
	public final int getPlaybackMode() { return getPlayerState(); }
	public final int getOutputMode() { return getPlayerState(); }
	public final int getVolumeMode() { return getPlayerState(); }
	public final int getMode() { return getPlayerState(); }
	public final void applyAudioDecoder(int type) { setPlayerState(type); }
	/** An ExoPlayer error moves playback to the MediaPlayer engine. */
	public final void switchToFallback() { setPlayerState(1); }
	public final void notifyError() { onPlaybackError(); }
	public final String getQueuePositionText() { return getQueueInfo(); }
	public final long[] getQueueTrackIds() { return getUpcomingIds(); }
	public final int getQueueCount() { return getQueueSize(); }
	public final boolean hasBackup() { return hasSavedQueue(); }
	public final void resetCache() { releaseAll(); }
	public final void onFavoritesChanged(long id) { notifyTrackChanged(id); }
	public final void notifyPlaylistsChanged(long id) { notifyTrackChanged(id); }
	public final void notifyChanged() { notifyPlaylistChanged(); }
	public final void refreshList() { notifyPlaylistChanged(); }
	public final void refreshQueue() { notifyPlaylistChanged(); }
	public final void refreshQueueState() { notifyPlaylistChanged(); }
	public final void onTracksQueued() { notifyPlaylistChanged(); }
	public final void setPlaying(boolean prepareNext) { notifyHistory(prepareNext); }
	public final void commitQueue(boolean prepareNext) { notifyHistory(prepareNext); }

	public final void enqueue(Track track) { enqueueStream(track); }
	public final void queueTrack(Track track) { enqueueStream(track); }
	public final void enqueueNext(Track track) { appendStream(track); }
	public final void playNext(Track track) { appendStream(track); }
	public final void addTrack(Track track) { addNextStream(track); }
	public final void appendTrack(Track track) { addNextStream(track); }
	public final void prependTrack(Track track) { addStreamToQueue(track); }
	public final void addNext(Track track) { addStreamToQueue(track); }
	public final void addStreamToQueue(MediaItem2 item) {
		if (item instanceof Track)
			addStreamToQueue((Track) item);
	}
	public final void addTrack(String dataPath, long id) { addCustomStream(dataPath, id); }
	public final void addTrackPath(String dataPath, long id) { addCustomStream(dataPath, id); }
	public final boolean playAt(int amount) { return skipForward(amount); }
	public final boolean advance(int amount) { return skipForward(amount); }
	public final boolean playQueueItem(int amount) { return skipForward(amount); }
	/** index 0 leaves the first upcoming track on top. */
	public final void setQueuePosition(int index) { skipUpcoming(index + 1); }
	public final void setCurrentIndex(int amount) { skipUpcoming(amount); }
	public final void resetQueue() { clearQueue(); }
	public final void clearQueueKeepCurrent() { clearUpcoming(); }
	public final boolean removeUpcoming(Track track) { return removeFromUpcoming(track); }
	public final void removeEntry(TrackEntry track) { removeTrack(track); }
	public final boolean moveWithinQueue(int fromPosition, int toPosition) { return moveUpcomingItem(fromPosition, toPosition); }
	public final boolean moveFromHistory(int playedPosition, int upcomingOffset) { return movePlayedToUpcoming(playedPosition, upcomingOffset); }
	public final boolean moveToHistory(int upcomingPosition, int playedPosition) { return moveToPlayed(upcomingPosition, playedPosition); }
	public final boolean shiftCurrent(int amount) { return skipQueue(amount); }

	// FadeTimer: the incoming track is on the primary player, the outgoing one on the spare.
	public final boolean isPaused() { return !playing; }
	/** True once a player of the pair is gone, so a fade step has nothing to change. */
	public final boolean isStopped() { return isPlayerNull() || isNextPlayerNull(); }
	public final void applyVolume(float left, float right) { setPrimaryVolume(left, right); }
	public final void updatePosition(float left, float right) { setNextVolume(left, right); }
	public final void updateState() { onFadeDone(); }
	/** Called by the fade timers when they finish. */
	public final void onFadeDone() {
		synchronized (lock) {
			fadeTimer = null;
		}
	}

	public final boolean isQueueEmpty() {
		synchronized (lock) {
			return upcomingQueue.isEmpty() && playedQueue.isEmpty();
		}
	}
	/** Whether next() has a track to go to; at the end of the queue repeat wraps to the start. */
	public final boolean hasNext() {
		synchronized (lock) {
			return !upcomingQueue.isEmpty() || (repeatMode != 0 && !playedQueue.isEmpty());
		}
	}
	public final boolean hasPrevious() { return getPreviousId() != -1L; }
	/** Returns 3 while playing, 1 when idle and 2 otherwise, as PlaybackState does. */
	public final int getState() {
		if (playing)
			return 3;
		return isIdle() ? 1 : 2;
	}
	/** Event 14 makes screens reload the library. */
	public final void notifyLibraryChanged() {
		eventDispatcher.notifyListeners(14);
	}
	/** Event 6, as sent by seekTo, for a position change made while paused. */
	public final void notifyPositionChanged() {
		eventDispatcher.notifyListeners(6);
	}
	public final void updatePosition() { notifyPositionChanged(); }
	public final void setUiVisible(boolean visible) {
		active = visible;
		isActive = visible;
	}
	public final void setActive(boolean value) { setUiVisible(value); }
	/**
	 * Binds the controller to the service, whose context the players and data sources use, and
	 * applies the stored play/pause fade and decoder choice. Runs on StartupTask's worker thread.
	 */
	public final void startFromPrefs(MusicPlaybackService service) {
		context = service;
		loadFadePreference(service);
		if (!LibraryQueries.initPreferences(service))
			return;
		int decoder = LibraryQueries.bassBoostPrefs.getInt("audio_decoder", 1);
		synchronized (lock) {
			// With no player created yet there is nothing to switch, so the choice is only
			// recorded and the players are built later on the main thread.
			if (mediaPlayer == null && exoPlayer == null) {
				playerState = decoder;
				return;
			}
		}
		setPlayerState(decoder);
	}
	/** Returns false for a track that cannot be queued (id -1 or no data path). */
	public final boolean addToQueue(Track track) {
		if (track == null || track.getId() == -1L || track.getData() == null)
			return false;
		enqueueStream(track);
		return true;
	}
	/**
	 * Makes an upcoming track the current one: the tracks before it move into the history and it
	 * is loaded without being started. Returns false when it is not in upcomingQueue.
	 */
	public final boolean jumpTo(TrackEntry track) {
		synchronized (lock) {
			// The highest index is the occurrence that plays first.
			int index = upcomingQueue.lastIndexOf(track);
			if (index == -1)
				return false;
			skipUpcoming(upcomingQueue.size - index);
		}
		return startPlayback(true);
	}
	/**
	 * Removes a history entry. The current track goes through removeTrack, which moves playback
	 * on to the next track.
	 */
	public final boolean removeFromQueue(Track track) {
		if (track == null)
			return false;
		synchronized (lock) {
			if (!playedQueue.isEmpty() && playedQueue.peek().matches(track)) {
				removeTrack(track);
				eventDispatcher.notifyListeners(5);
				return true;
			}
		}
		return removeStream(track);
	}
}
