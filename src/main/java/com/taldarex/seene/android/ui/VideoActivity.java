/*
 * Plays a video resource whose id arrives as an intent extra. The activity finishes when playback
 * completes, when the optional skip button is pressed, or at once if no id was given. The playback
 * position and paused state are saved in onSaveInstanceState and restored in onCreate, so a
 * recreated activity resumes where it stopped.
 */
package com.taldarex.seene.android.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.util.UIUtils;

public class VideoActivity extends SeeneActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    VideoView vvMain;

    Button btSkip;

    private MediaController mediaController;
    private int videoResId;
    private boolean allowSkip;

    /**
     * The one-argument form hides the skip button.
     */
    public static Intent createIntent(int videoResId) {
        return createIntent(videoResId, false);
    }

    public static Intent createIntent(int videoResId, boolean allowSkip) {
        return new Intents.Builder("video.VIEW")
                .add("com.taldarex.seene.android.core.extra.EXTRA_VIDEO", videoResId) //
                .add("com.taldarex.seene.android.core.extra.EXTRA_ALLOW_SKIP", allowSkip) //
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.inject(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoResId = extras.getInt("com.taldarex.seene.android.core.extra.EXTRA_VIDEO");
            allowSkip = extras.getBoolean("com.taldarex.seene.android.core.extra.EXTRA_ALLOW_SKIP");
        }

        // First launch starts at the beginning and plays immediately.
        int position = 0;
        boolean sleep = false;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("com.taldarex.seene.android.core.extra.POSITION");
            sleep = savedInstanceState.getBoolean("com.taldarex.seene.android.core.extra.SLEEP");
        }

        // The skip button stays visible only when skipping was allowed.
        UIUtils.setGone(btSkip, !allowSkip);
        // getInt returns 0 when the extra is absent, so 0 means there is nothing to play.
        if (videoResId != 0) {
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoResId);
            mediaController = new MediaController(this);
            mediaController.setAnchorView(vvMain);
            vvMain.setMediaController(mediaController);
            vvMain.setOnCompletionListener(this);
            vvMain.setOnPreparedListener(this);
            vvMain.setVideoURI(videoUri);
            // Position is in milliseconds. A saved position of 0 needs no seek.
            if (position > 0) {
                vvMain.seekTo(position);
            }
            // A video that was paused when the state was saved is restored paused.
            if (!sleep) {
                vvMain.start();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached so no late callback reaches the destroyed activity.
        if (vvMain != null) {
            vvMain.setOnCompletionListener(null);
            vvMain.setOnPreparedListener(null);
            vvMain = null;
            mediaController = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (vvMain != null) {
            savedInstanceState.putInt("com.taldarex.seene.android.core.extra.POSITION", vvMain.getCurrentPosition());
            // SLEEP records whether playback was stopped, which onCreate uses to decide whether to
            // start.
            savedInstanceState.putBoolean("com.taldarex.seene.android.core.extra.SLEEP", !vvMain.isPlaying());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller is enabled once the media is prepared.
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    public void onSkipClicked(View view) {
        finish();
    }
}
