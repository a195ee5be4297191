/*
 * Starts MusicService with the decoder setting chosen, plays a list of two WAV files, then opens
 * the queue screen and drags its tempo bar. It checks that the new speed reaches the controller,
 * the ExoPlayer instance and the label. The controller is the shared PlaybackController.INSTANCE,
 * so the service must be running and playing before the queue screen reads its state.
 */
package app.ui5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.ixvivio.bpcommon.activity.QueueActivity;
import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.musicplayer.blackplayerfree.R;

/** The tempo row of the queue page, shown with the ExoPlayer decoder. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSpeedTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
	}

	@Test
	public void tempoBarSetsThePlaybackSpeed() throws Exception {
		// Settings > playback > audio decoder: ExoPlayer.
		LibraryQueries.setAudioDecoder(app, 3);
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		// Lets the service's background start-up finish before a list is played.
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		assertEquals(3, pc.getPlayerState());
		assertTrue(pc.playing);
		// Normal speed at the start; the bar below sits at progress 9 for it.
		assertEquals(1f, pc.getSpeed(), 0.01f);

		QueueActivity screen = Robolectric.buildActivity(QueueActivity.class).setup().get();
		WavLibrary.play(10);
		QueueFragment queue = (QueueFragment) screen.getSupportFragmentManager().getFragments().get(0);
		View tempoRow = queue.getView().findViewById(R.id.layout_tempo);
		assertEquals(View.VISIBLE, tempoRow.getVisibility());
		SeekBar tempo = (SeekBar) tempoRow.findViewById(R.id.seekBar_tempo);
		assertEquals(9, tempo.getProgress());

		SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(tempo).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(tempo);
		// Calling the listener's start and stop around setProgress mimics a drag; moving from 9 to
		// 14 raises the speed from 1 to 1.5, a tenth per step.
		tempo.setProgress(14);
		listener.onStopTrackingTouch(tempo);
		assertEquals(1.5f, pc.getSpeed(), 0.01f);
		// The speed must reach ExoPlayer's own playback parameters, not only the controller's
		// field.
		assertEquals(1.5f, pc.exoPlayer.getPlaybackParameters().speed, 0.01f);
		TextView label = (TextView) tempoRow.findViewById(R.id.tv_playqueue_tempo);
		assertTrue(label.getText().toString(), label.getText().toString().contains("1.5"));
	}
}
