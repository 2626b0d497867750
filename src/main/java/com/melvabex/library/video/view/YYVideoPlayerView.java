/*
 * Stacks a VideoView, a thumbnail, a title, a start button and a progress bar in one FrameLayout;
 * children added later draw on top, so the thumbnail covers the video until it is hidden. The
 * player moves between three looks: start (thumbnail and button shown, playback stopped), loading
 * (button hidden, progress shown) and playing (progress hidden once the video is prepared). Every
 * instance joins a static weak set so that releaseAllVideos and backPress can reach all players. A
 * connectivity receiver is active from attach to detach.
 */
package com.melvabex.library.video.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtatec.assistant.sdk.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A video player: a thumbnail with a start button, a loading indicator, and the framework's
 * VideoView for playing.
 */
public class YYVideoPlayerView extends FrameLayout {

    /** Start button clicks. */
    public interface OnStartClickListener {
        void onStartClick();
    }

    /** Player states; onNetConnectChange is called when connectivity changes while playing. */
    public interface OnPlayerListener {
        void onStart();

        void onError(int what, int extra);

        void onPlaying();

        void onResume();

        void onPause();

        void onComplete();

        void onNetConnectChange();
    }

    /**
     * Weak keys let a dropped view be collected without being removed by hand; the iteration order
     * is not defined.
     */
    private static final Set<YYVideoPlayerView> PLAYERS =
            Collections.newSetFromMap(new WeakHashMap<YYVideoPlayerView, Boolean>());

    public final ImageView thumbImageView;
    public final TextView titleTextView;
    private final VideoView videoView;
    private final Button startButton;
    private final ProgressBar loadingView;
    private String url;
    private OnStartClickListener onStartClickListener;
    /**
     * This listener is called without a null check on start, prepare, completion, error, pause,
     * resume and connectivity change, so it must be set before the first of these events.
     */
    private OnPlayerListener onPlayerListener;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity changes during playback reach the listener; the rest are ignored.
            if (isPlaying()) {
                onPlayerListener.onNetConnectChange();
            }
        }
    };

    public YYVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Added first, so every later child draws above the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        startButton = new Button(context);
        startButton.setText(R.string.video_start);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a start listener set, the button only reports the click and the listener
                // decides what to play; without one, the button plays the url from setUpNormal.
                if (onStartClickListener != null) {
                    onStartClickListener.onStartClick();
                } else {
                    startVideo(url);
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video pauses it; pause does nothing when nothing is playing.
                pause();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the video is prepared, the loading indicator gives way to playback.
                hideLoading();
                onPlayerListener.onPlaying();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player goes back to the start look, which stops the player.
                showStart();
                onPlayerListener.onComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showStart();
                onPlayerListener.onError(what, extra);
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and reports no completion.
                return true;
            }
        });
        // The weak set drops this view once nothing else holds it.
        PLAYERS.add(this);
        // Starting in the start look hides the progress bar, which is visible by default.
        showStart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // CONNECTIVITY_ACTION is sticky, so the receiver fires at once with the last broadcast;
        // the isPlaying check keeps that from reaching the listener unless a video is playing.
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        // This pairs with the register in onAttachedToWindow; unregistering a receiver that is not
        // registered throws.
        getContext().unregisterReceiver(networkReceiver);
        super.onDetachedFromWindow();
    }

    public void setOnStartClickListener(OnStartClickListener listener) {
        onStartClickListener = listener;
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        onPlayerListener = listener;
    }

    /** Keeps the url that the start button plays when no start listener is set. */
    public void setUpNormal(String url, String title) {
        this.url = url;
        titleTextView.setText(title);
    }

    public void showLoading() {
        // With the button gone, no second start click can arrive while the video loads.
        startButton.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /** Stops any playback and returns to the thumbnail and start button. */
    public void showStart() {
        // stopPlayback releases VideoView's player and drops its video, so playing again needs
        // startVideo rather than resume.
        videoView.stopPlayback();
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    public void startVideo(String url) {
        thumbImageView.setVisibility(GONE);
        // showLoading also hides the start button.
        showLoading();
        videoView.setVideoURI(Uri.parse(url));
        // Calling start before preparation only marks the video to play; playback begins once
        // VideoView has prepared it, and onPrepared then hides the loading indicator.
        videoView.start();
        onPlayerListener.onStart();
    }

    public void pause() {
        // The check keeps onPause from being reported when nothing was playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            onPlayerListener.onPause();
        }
    }

    public void resume() {
        // onResume is reported whether or not playback actually restarts.
        videoView.start();
        onPlayerListener.onResume();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public static void releaseAllVideos() {
        // Puts every live player back in the start look, stopping whatever is playing.
        for (YYVideoPlayerView player : PLAYERS) {
            player.showStart();
        }
    }

    /** Stops a playing video and returns true; returns false when none plays. */
    public static boolean backPress() {
        // Stops at the first playing player it meets; any other player keeps playing.
        for (YYVideoPlayerView player : PLAYERS) {
            if (player.isPlaying()) {
                player.showStart();
                return true;
            }
        }
        return false;
    }
}
