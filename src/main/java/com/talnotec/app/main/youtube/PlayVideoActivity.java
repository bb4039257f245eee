/*
 * Plays a video from a URL passed in the intent, using the platform VideoView with a media
 * controller. A progress bar shows while the video is prepared, and the prepared listener starts
 * playback, shows the player and hides the bar. If playback fails, an error dialog is shown, and
 * closing it ends the activity.
 */
package com.talnotec.app.main.youtube;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;

public class PlayVideoActivity extends AppCompatActivity {

    @BindView(R.id.video_player_progress_bar) ProgressBar progressBar;
    @BindView(R.id.video_player_view) VideoView videoPlayer;

    private MediaController mediaController;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        ButterKnife.bind(this);

        mediaController = new MediaController(this);
        // The progress bar is visible from the start and is hidden only in the prepared listener.
        // With no URL it stays up.
        progressBar.setVisibility(View.VISIBLE);

        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            videoUrl = extraIntent.getStringExtra("videoUrl");
        }
        // Playback is requested before the listeners are set. startVideo does nothing when the
        // "videoUrl" extra is missing.
        startVideo();

        videoPlayer.setOnPreparedListener (mediaPlayer -> {
            mediaPlayer.start();
            videoPlayer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The controller is shown at once so the user sees the playback controls when the
            // video starts.
            mediaController.show();

        });

        videoPlayer.setOnErrorListener(((mediaPlayer, what, extra) -> {
            // error dialog for video playback
            try {
                ErrorDialog errorDialog = ErrorDialog.newInstance(PlayVideoActivity.this);
                errorDialog.show();
                errorDialog.setErrorMessage("Can't play this video\n");
                errorDialog.setOnDismissListener(dialog -> {
                    finish();
                });
            } catch (Exception e) {
                // Any failure while building or showing the dialog is only logged. The activity
                // then stays open.
                Log.e("Error dialog", e.getMessage());
            }

            // Returning true marks the error as handled, so VideoView does not show its own error
            // message.
            return true;
        }));

    }


    private void startVideo() {
        if (videoUrl != null) {
            videoPlayer.setVideoURI(Uri.parse(videoUrl));
            // The controller is anchored to the player before being attached, so it appears over
            // the video.
            mediaController.setAnchorView(videoPlayer);
            videoPlayer.setMediaController(mediaController);
            videoPlayer.start();
        }
    }


}
