/*
 * Plays one YouTube video, whose id comes from the "videoId" intent extra, in a YouTubePlayerView
 * set up by hand with IFrame options. When the player is ready it loads the video from the start,
 * and a loader view stays up until playback begins. A player error, or no connection 3000 ms after
 * the screen opens, leads to the same handler. It covers the player, hides the loader and shows an
 * error dialog, and closing that dialog finishes the activity. A Handler holds the delayed offline
 * check, and onDestroy clears it.
 */
package com.talnotec.app.main.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.utility.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.jetbrains.annotations.NotNull;

public class YoutubeActivity extends AppCompatActivity {


    private String videoId;
    /**
     * Runs the delayed offline check on the thread that created the activity.
     */
    private final Handler handler = new Handler();

    @BindView(R.id.youtube_player_view) YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        ButterKnife.bind(this);

        Intent extraIntent = getIntent();
        videoId = extraIntent.getStringExtra("videoId");


        // These values go to the embedded IFrame player as its player parameters. Controls are
        // switched on.
        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder()
                .ccLoadPolicy(0)
                .controls(1)
                .ivLoadPolicy(0)
                .rel(0)
                .build();

        // Automatic initialization is turned off so the explicit initialize call below, with these
        // options, sets up the player.
        youTubePlayerView.setEnableAutomaticInitialization(false);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NotNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // The video id is loaded only after onReady, because the player cannot take
                // commands before then. The 0f start time plays it from the beginning.
                youTubePlayer.loadVideo(videoId, 0f);
            }

            @Override
            public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);

                // The loader is also hidden for UNKNOWN, so a state the library cannot name does
                // not leave it showing.
                if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.UNKNOWN) {
                    findViewById(R.id.youtube_loader).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);

                noNetConnectionHandle();
            }
        }, true, iFramePlayerOptions);

        // As a lifecycle observer, the player view follows this activity's lifecycle.
        getLifecycle().addObserver(youTubePlayerView);

        // The connection is checked only once, here. The 3000 ms delay gives the player time
        // before the error appears.
        if (!Utils.isConnectedToInternet()) {
            // show the error after a short delay when offline
            handler.postDelayed(this::noNetConnectionHandle, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the 3000 ms shows no error.
        handler.removeCallbacksAndMessages(null);
    }

    private void noNetConnectionHandle() {
        // The black view covers the player area, and the loader is hidden so the dialog is the
        // only feedback shown.
        findViewById(R.id.blackView).setVisibility(View.VISIBLE);
        findViewById(R.id.youtube_loader).setVisibility(View.GONE);
        ErrorDialog errorDialog = ErrorDialog.newInstance(this);
        errorDialog.show();
        errorDialog.setErrorMessage("Can't play this video\n");
        errorDialog.setOnDismissListener(dialog -> YoutubeActivity.this.finish());
    }

}
