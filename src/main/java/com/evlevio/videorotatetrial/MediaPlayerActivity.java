/*
 * Plays the video whose path arrives in the "filename" intent extra in a VideoView with attached
 * playback controls, and starts playback as soon as the activity is created.
 */
package com.evlevio.videorotatetrial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class MediaPlayerActivity extends Activity {
	private VideoView videoView;
	private String videoPath;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player_activity);
		// getExtras() is used without a null check, so an intent that carries no extras fails here
		// before any view is wired.
		videoPath = getIntent().getExtras().getString("filename");
		videoView = (VideoView) this.findViewById(R.id.videoView);
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		videoView.setMediaController(mc);
		videoView.setVideoPath(videoPath);
		videoView.start();
	}

}
