/*
 * Plays the video at the URL in the intent in a full-screen VideoView with a MediaController.
 * Playback starts only once the player is prepared, at the position saved when the screen was last
 * re-created. Reaching the end, a playback error or a missing URL all finish the activity.
 * onSaveInstanceState stores the current position under the key that onCreate reads back.
 */
package com.pritalia.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;

/**
 * Plays a movie trailer (extra "videoURL") full screen with the standard controls, and closes
 * when it ends.
 */
public class VideoFullscreenActivity extends URActivity {

    private static final Logger LOGGER = Logger.getLogger(VideoFullscreenActivity.class);

    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window is already full screen when its layout is
        // built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        String videoUrl = getIntent().getStringExtra(Const.VIDEO_URL);
        // Resumes where playback was when the screen was re-created (e.g. rotated).
        final int startPosition = savedInstanceState != null ? savedInstanceState.getInt(Const.VIDEO_PROGRESS, 0) : 0;

        mVideoView = (VideoView) findViewById(R.id.video_fullscreen_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        // Seeking waits for the prepared callback, because the player has no media to seek in
        // until then. A start position of 0 plays from the beginning.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoView.seekTo(startPosition);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // what and extra are the MediaPlayer error codes. Returning true marks the error
                // as handled, so VideoView shows no error dialog of its own.
                LOGGER.e("Cannot play " + getIntent().getStringExtra(Const.VIDEO_URL) + " (" + what + "/" + extra + ")");
                finish();
                return true;
            }
        });

        if (videoUrl != null) {
            mVideoView.setVideoURI(Uri.parse(videoUrl));
        } else {
            // With no URL nothing is loaded and none of the listeners above ever fire.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is in milliseconds and is read back under Const.VIDEO_PROGRESS in onCreate.
        outState.putInt(Const.VIDEO_PROGRESS, mVideoView.getCurrentPosition());
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.activity_video_fullscreen;
    }

    @Override
    public void onChangeMainFragment(boolean addToBackStack) {
    }

    /** The activity hosts no screen fragment, so back simply closes the player. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
