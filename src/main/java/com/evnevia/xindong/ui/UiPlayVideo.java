/*
 * Plays the video at the "src" intent extra at full width, with the height taken from the "height"
 * extra. The load bar stays visible until the player is prepared or reports an error.
 */
package com.evnevia.xindong.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xingdong.R;

public class UiPlayVideo extends BaseActivity {

	@Override
	protected int getLayoutRes() {
		return R.layout.dialog_video;
	}

	@Override
	protected void init() {
		showLoadBar();
		VideoView videoView = (VideoView) findViewById(R.id.vv_video);
		String src = this.getIntent().getStringExtra("src");
		// The default of -1 is the value of LayoutParams.MATCH_PARENT, so a missing extra makes
		// the view fill the parent's height too.
		int height = this.getIntent().getIntExtra("height", -1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		Uri uri = Uri.parse(src);
		MediaController media = new MediaController(this);

		videoView.setLayoutParams(lp);
		videoView.setMediaController(media);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		// Playback is requested before the listeners are attached; preparation of the URI
		// completes asynchronously.
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				UiPlayVideo.this.hideLoadBar();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				UiPlayVideo.this.hideLoadBar();
				// Returning false lets VideoView run its default error handling after the load bar
				// is hidden.
				return false;
			}
		});
	}

	@Override
	protected void update(boolean isShowLoading) {
	}
}
