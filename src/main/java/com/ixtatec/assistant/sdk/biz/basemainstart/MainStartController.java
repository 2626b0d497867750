/*
 * Drives a start-screen panel with two video players: a tutorial (learn) video and a rotating list
 * of promoted apps (spread entries), each with an icon, title, thumbnail and download button.
 * Creating an instance binds views from the given root, registers a connectivity receiver,
 * restarts a loader that fetches the spread list, and wires click and player listeners.
 * toggleLearnPanel swaps the two panels with animations, and learnPanelCollapsed records which one
 * is showing. The loader callback, a six-second rotation timer and the button handlers share
 * spreadList, currentIndex and adStarted. Owners call setVisibleToUser to start or stop rotation
 * and release to cancel the timer and unregister the receiver.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.view.DownloadButton;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.DownloadInfoFactory;
import com.ixtatec.assistant.DownloadInfoJson;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.NetworkState;
import com.ixtatec.assistant.ParamEvents;
import com.ixtatec.assistant.SpreadLoader;
import com.ixtatec.assistant.StartScreenSettings;
import com.ixtatec.assistant.ValueEvents;
import com.ixtatec.assistant.VideoParseResult;
import com.ixtatec.assistant.VideoParser;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.laucher.bean.GameMsgBean;
import com.ixtatec.assistant.sdk.biz.laucher.bean.SpreadBean;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;
import com.melvabex.library.video.view.YYVideoPlayerView;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MainStartController
 * 新手教学以及推荐广告面板
 */
public class MainStartController {
    private RelativeLayout learnVideoLayout;
    private TextView openLearnVideoText;
    private TextView learnOverText;
    private TextView learnTipText;
    /**
     * Index into spreadList of the entry currently shown in the ad panel. showNextSpread moves it
     * forward and wraps it to 0 after the last entry, and most analytics events log it as the list
     * position.
     */
    int currentIndex = 0;
    /**
     * True while the ad panel is shown and the learn panel is hidden. initViews clears it on a
     * first showing, and toggleLearnPanel flips it on every call.
     */
    boolean learnPanelCollapsed = true;
    private RelativeLayout adVideoLayout;

    private YYVideoPlayerView learnVideoPlayer, adVideoPlayer;
    private TextView adNameText;
    private DownloadButton adDownloadButton;
    private ImageView adIconView;
    private View adMaskView, adPauseMaskView, learnMaskView;
    private TextView adPlayBackText, adPlayNextText, adPauseGoOnText, adPauseNextText,
            learnPlayBackText;
    /**
     * Set only by bindCourse and null until then. The learn start-click handler skips loading
     * while it is null.
     */
    private GameMsgBean.DataBean.VidoeCourseBean courseBean;
    private Animation topExpandAnim, topCollapseAnim, bottomExpandAnim, bottomCollapseAnim,
            leftExpandAnim,
            leftCollapseAnim;
    /**
     * Built by networkReceiver when the learn video is playing and the connection switches to
     * mobile. release cancels it.
     */
    private Dialog wifiDialog;
    /**
     * Filled by onLoadFinished through addAll, so entries from each successful load are appended
     * after any that are already present.
     */
    private List<SpreadBean.DataBean.SpreadListBean> spreadList = new ArrayList<>();
    /**
     * Becomes true the first time the user taps start on the ad player, and nothing in this class
     * sets it back. While it is true, the timer stops advancing and startAutoPlay does not restart
     * it.
     */
    private boolean adStarted = false;

    /**
     * Counts down 6000 ms with 1000 ms ticks, which are ignored. Each finish shows the next entry
     * and starts a fresh countdown, so entries rotate every six seconds; with three entries the
     * index runs 0, 1, 2, 0 and so on.
     */
    private CountDownTimer autoPlayTimer = new CountDownTimer(6 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Cancelling and then calling start again from inside onFinish is what makes the timer
            // repeat. The restart is skipped once the user has started an ad video, which ends the
            // rotation.
            autoPlayTimer.cancel();
            if (!adStarted) {
                // Passing false swaps only the artwork, title and download button. The players are
                // not released during automatic rotation.
                showNextSpread(false);
                autoPlayTimer.start();
            }
        }
    };

    /**
     * Written by setVisibleToUser. onLoadFinished reads it to decide whether rotation starts as
     * soon as the list arrives.
     */
    private boolean visibleToUser;

    private View rootView;

    /**
     * All wiring happens in initViews, so the instance is usable as soon as create returns. The
     * root's context must be an AppCompatActivity, because initViews casts it to reach the support
     * LoaderManager.
     */
    private MainStartController(View view) {
        this.rootView = view;
        initViews();
    }

    /**
     * Each call registers another connectivity receiver and restarts the spread loader, so every
     * instance needs its own release call.
     */
    public static MainStartController create(View view) {
        return new MainStartController(view);
    }

    /**
     * Logs a parse-start event, then asks VideoParser to resolve tag, a source URL, into a
     * playable URL asynchronously. widgetId 1 sends the result to the learn player; any other
     * value, and callers here pass 0, sends it to the ad player.
     */
    private void loadVideo(String tag, final int widgetId) {
        Map<String, String> map = new HashMap<>();
        map.put("param_current_page", "MainStartFragment");
        map.put("param_widgets_id", "" + widgetId);
        map.put("param_task_tag", "" + tag);
        map.put("param_task_action_type", "onParseStart");
        ParamEvents.onEvent("action_video_play_state", map);

        VideoParser.parse(rootView.getContext(), tag, new VideoParser.Callback() {
            @Override
            public void onSuccess(VideoParseResult result) {
                // Both loading indicators are hidden whichever player the result is meant for.
                learnVideoPlayer.hideLoading();
                adVideoPlayer.hideLoading();
                if (widgetId == 1) {
                    learnVideoPlayer.startVideo(result.getUrl());
                } else {
                    adVideoPlayer.startVideo(result.getUrl());
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "" + widgetId);
                map.put("param_task_tag", "" + tag);
                map.put("param_task_action_type", "onParseSuccess");
                // currentIndex is read when the callback runs, not when the parse began. If
                // rotation moved on in between, the newer position is the one logged.
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onFailure(String tag, String msg) {
                // A failed ad parse skips to the next entry and releases the players. A failed
                // learn parse only puts the players back to their start state.
                if (widgetId != 1) {
                    showNextSpread(true);
                }
                learnVideoPlayer.showStart();
                adVideoPlayer.showStart();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "" + widgetId);
                map.put("param_task_tag", "" + tag);
                map.put("param_task_action_type", "onParseFail");
                ParamEvents.onEvent("action_video_play_state", map);
            }
        });
    }

    /**
     * Moves to the next spread entry, or wraps to 0 after the last one, then reloads the icon,
     * thumbnail and title and rebinds the download button. For example, with three entries and
     * currentIndex 2, the test 2 + 1 < 3 fails and the index goes back to 0. When releasePlayers
     * is true, any running video is stopped so it does not keep playing under the new entry's
     * artwork.
     */
    private void showNextSpread(boolean releasePlayers) {
        if (currentIndex + 1 < spreadList.size()) {
            // Both masks are hidden in either branch, so a finished or paused state left by the
            // previous entry does not cover the new one.
            adPauseMaskView.setVisibility(View.GONE);
            adMaskView.setVisibility(View.GONE);
            currentIndex++;
            ImageLoader.load(rootView.getContext(), spreadList.get(currentIndex).getSpreadIcon(), adIconView);
            ImageLoader.load(rootView.getContext(), spreadList.get(currentIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
            adNameText.setText("" + spreadList.get(currentIndex).getSpreadTitle());

            if (releasePlayers) {
                YYVideoPlayerView.releaseAllVideos();
            }
        } else {
            adPauseMaskView.setVisibility(View.GONE);
            adMaskView.setVisibility(View.GONE);
            currentIndex = 0;
            // With an empty list the method returns here, before get(0) is called, and the button
            // rebinding below is skipped as well.
            if (spreadList.isEmpty()) return;
            ImageLoader.load(rootView.getContext(), spreadList.get(currentIndex).getSpreadIcon(), adIconView);
            ImageLoader.load(rootView.getContext(), spreadList.get(currentIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
            adNameText.setText("" + spreadList.get(currentIndex).getSpreadTitle());
            if (releasePlayers) {
                YYVideoPlayerView.releaseAllVideos();
            }

        }

        // Reached only when the list has at least one entry, so currentIndex is valid here.
        final SpreadBean.DataBean.SpreadListBean spreadListBean = spreadList.get(currentIndex);

        // An installed app shows the installed label and a disabled button; otherwise the button
        // shows the try-it label and stays enabled.
        adDownloadButton.setText(rootView.getContext().getString(spreadListBean.isInstall() ? R.string
                .MainStartFragment_str_isntall_game : R.string.MainStartFragment_str_try_it));
        adDownloadButton.setEnabled(!spreadListBean.isInstall());

        // Builds a download descriptor from the entry's package name, title and icon. It is
        // serialised to JSON and handed to the button along with the download URL.
        ResourceDownloadInfo resourceDownloadInfo = DownloadInfoFactory.create(spreadListBean
                .getSpreadPkgName(), 0, spreadListBean.getSpreadTitle(),
                null, null, spreadListBean.getSpreadIcon());
        adDownloadButton.setDownloadInfo(spreadListBean.getSpreadPkgName(),
                spreadListBean.getSpreadTitle(), 2,
                spreadListBean.getSpreadDownloadUrl(),
                DownloadInfoJson.toJson(resourceDownloadInfo), new DownloadButton
                        .Callback() {
                    @Override
                    public void onDownloadStarted() {
                        // Opens the download manager screen once the button reports that a
                        // download has started.
                        rootView.getContext().startActivity(new Intent
                                (rootView.getContext(),
                                        DownloadManagerActivity.class));
                    }
                });
    }

    /**
     * Binds every view, then decides which panel shows first, marks the tutorial as shown,
     * restarts the spread loader, loads the animations and attaches all listeners. The broadcast
     * receiver is registered first, against the root view's context.
     */
    private void initViews() {
        // Listens for connectivity broadcasts so that networkReceiver can react to a switch to
        // mobile data. release unregisters it.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        rootView.getContext().registerReceiver(networkReceiver, filter);

        learnOverText = (TextView) rootView.findViewById(R.id.txtId_learn_mod_over);
        learnTipText = (TextView) rootView.findViewById(R.id.txtId_open_learnVideo_txt);

        learnVideoLayout = (RelativeLayout) rootView.findViewById(R.id.layId_video_player);
        openLearnVideoText = (TextView) rootView.findViewById(R.id.txtId_open_learnVideo);
        learnMaskView = rootView.findViewById(R.id.video_learn_mask_container);
        learnPlayBackText = (TextView) rootView.findViewById(R.id.txtId_video_learn_play_back);
        learnVideoPlayer = (YYVideoPlayerView) rootView.findViewById(R.id.video_player);
        learnVideoPlayer.titleTextView.setText("");

        adVideoLayout = (RelativeLayout) rootView.findViewById(R.id.lay_video_player_ad);
        adVideoPlayer = (YYVideoPlayerView) rootView.findViewById(R.id.video_player_ad);
        adNameText = (TextView) rootView.findViewById(R.id.txtId_ad_name);
        adDownloadButton = (DownloadButton) rootView.findViewById(R.id.txtId_ad_download);
        adIconView = (ImageView) rootView.findViewById(R.id.img_ad_icon);
        adMaskView = rootView.findViewById(R.id.layId_ad_mask_container);
        adPauseMaskView = rootView.findViewById(R.id.layId_ad_mask_container_for_pause);
        adPlayBackText = (TextView) rootView.findViewById(R.id.txtId_play_back);
        adPlayNextText = (TextView) rootView.findViewById(R.id.txtId_play_next);
        adPauseGoOnText = (TextView) rootView.findViewById(R.id.txtId_play_for_pause_goon_play);
        adPauseNextText = (TextView) rootView.findViewById(R.id.txtId_play_next_for_pause);

        // This check runs before the StartScreenSettings.setTutorialShown(true) call below, so it
        // reads the state as it was before this call. When it is false, the learn video is shown
        // instead of the ad panel and learnPanelCollapsed is cleared to match.
        if (!StartScreenSettings.isTutorialShown()) {
            learnVideoLayout.setVisibility(View.VISIBLE);
            adVideoLayout.setVisibility(View.GONE);
            learnTipText.setVisibility(View.GONE);


            learnPanelCollapsed = false;
        }

        // Marks the tutorial as shown, so later instances keep learnPanelCollapsed true and open
        // on the ad panel. Next, restartLoader is called with the callbacks' hash code as the
        // loader id. It replaces any existing loader under that id, so the list is fetched again
        // instead of a cached result being reused.
        StartScreenSettings.setTutorialShown(true);

        ((AppCompatActivity)rootView.getContext()).getSupportLoaderManager().restartLoader(spreadLoaderCallbacks.hashCode(), null,
                spreadLoaderCallbacks);

        // The six Animation objects must exist before toggleLearnPanel runs, because the expand
        // and collapse helpers start them directly.
        initAnimations();

        // Starts the tutorial only after bindCourse has supplied a course; the click is logged
        // either way.
        learnVideoPlayer.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
            @Override
            public void onStartClick() {
                if (courseBean != null) {
                    learnVideoPlayer.showLoading();
                    String courseUrl = courseBean.getCourseUrl();
                    loadVideo(courseUrl, 1);
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_widgets_desc", "教学视频点击");
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        // Logs every learn-player state change together with the current playback position.
        learnVideoPlayer.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {
            @Override
            public void onStart() {
                DebugLog.log("<onStart>");

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onStart");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);

            }

            @Override
            public void onError(int what, int extra) {

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onError");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onPlaying() {
                DebugLog.log("<onPlaying>");

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onPlaying");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onResume() {
                DebugLog.log("<onResume>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onResume");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onPause() {
                DebugLog.log("<onPause>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onPause");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onComplete() {
                DebugLog.log("<onComplete>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onComplete");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);

                // When the tutorial finishes, the panels are toggled; with the learn panel open,
                // this hides it and brings the ad panel back.
                toggleLearnPanel();

            }

            @Override
            public void onNetConnectChange() {
                DebugLog.log("<onNetConnectChange>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_learn");
                map.put("param_task_action_type", "onNetConnectChange");
                map.put("param_other_msg", "" + learnVideoPlayer.getCurrentPosition());
                ParamEvents.onEvent("action_video_play_state", map);
            }
        });

        // toggleLearnPanel runs before the event is built, so the logged task tag is the collapsed
        // state after the toggle.
        openLearnVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLearnPanel();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_open_learnVideo");
                map.put("param_widgets_desc", "教学视频展开按钮");
                map.put("param_task_tag", "" + learnPanelCollapsed);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        // Does the same toggle as the open text and logs the post-toggle state in the same way.
        learnOverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLearnPanel();

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_learn_mod_over");
                map.put("param_widgets_desc", "我已学会");
                map.put("param_task_tag", "" + learnPanelCollapsed);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        //Start Video
        adVideoPlayer.setOnStartClickListener(new YYVideoPlayerView.OnStartClickListener() {
            @Override
            public void onStartClick() {
                // Loads the current entry only when the list has entries. Setting adStarted stops
                // the rotation at its next finish and keeps startAutoPlay from restarting it.
                if (spreadList != null && spreadList.size() > 0) {
                    adVideoPlayer.showLoading();
                    loadVideo(spreadList.get(currentIndex).getSpreadPlayUrl(), 0);
                    adStarted = true;
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_widgets_desc", "推荐广告视频点击");
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        // Logs every ad-player state change with its position and list index. Some states also
        // change the masks or move to another entry.
        adVideoPlayer.setOnPlayerListener(new YYVideoPlayerView.OnPlayerListener() {
            @Override
            public void onStart() {
                DebugLog.log("<onStart>");


                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onStart");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onError(int what, int extra) {


                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onError");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
                // A playback error skips to the next entry and releases the players, wrapping to
                // the first entry after the last.
                showNextSpread(true);

            }

            @Override
            public void onPlaying() {
                DebugLog.log("<onPlaying>");

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onPlaying");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onResume() {
                DebugLog.log("<onResume>");

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onResume");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onPause() {
                DebugLog.log("<onPause>");
                // Shows the pause mask, which offers continue and next buttons.
                adPauseMaskView.setVisibility(View.VISIBLE);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onPause");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onComplete() {
                DebugLog.log("<onComplete>");
                // Shows the end mask, which offers replay and next buttons.
                adMaskView.setVisibility(View.VISIBLE);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onComplete");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }

            @Override
            public void onNetConnectChange() {
                DebugLog.log("<onNetConnectChange>");
                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "videoPlayerView_ad");
                map.put("param_task_action_type", "onNetConnectChange");
                map.put("param_other_msg", "" + adVideoPlayer.getCurrentPosition());
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_video_play_state", map);
            }
        });

        // Logs the click with the current package name, or an empty string when the list is empty,
        // and also sends a separate download event.
        adDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pkgName = "";
                if (spreadList != null && spreadList.size() > 0) {
                    pkgName = spreadList.get(currentIndex).getSpreadPkgName();
                    ValueEvents.onEvent("download_perform", spreadList.get
                            (currentIndex).getSpreadPkgName());
                }

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_ad_download");
                map.put("param_widgets_desc", "体验一下");
                map.put("param_task_tag", pkgName);
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        adPlayBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the end mask and reloads the current entry's video from its play URL.
                adMaskView.setVisibility(View.GONE);
                adVideoPlayer.showLoading();
                loadVideo(spreadList.get(currentIndex).getSpreadPlayUrl(), 0);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_back");
                map.put("param_widgets_desc", "回放");
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);

            }
        });

        learnPlayBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the tutorial by parsing the bound course's URL again into the learn
                // player.
                learnVideoPlayer.showLoading();
                String courseUrl = courseBean.getCourseUrl();
                loadVideo(courseUrl, 1);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_video_learn_play_back");
                map.put("param_widgets_desc", "回放");
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        adPlayNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next entry and releases the players, so the finished video does not
                // linger under the new artwork.
                showNextSpread(true);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_next");
                map.put("param_widgets_desc", "下一个");
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        adPauseNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the end-mask next button, but reached from the pause mask.
                showNextSpread(true);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_next_for_pause");
                map.put("param_widgets_desc", "下一个");
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });

        adPauseGoOnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the paused ad video and removes the pause mask.
                adVideoPlayer.resume();
                adPauseMaskView.setVisibility(View.GONE);

                Map<String, String> map = new HashMap<>();
                map.put("param_current_page", "MainStartFragment");
                map.put("param_widgets_id", "txtId_play_for_pause_goon_play");
                map.put("param_widgets_desc", "续播");
                map.put("param_list_position", "" + currentIndex);
                ParamEvents.onEvent("action_click_btn", map);
            }
        });
    }


    /**
     * 展开或折叠
     */
    private void toggleLearnPanel() {
        // The open text stays unclickable until the top expand or collapse animation ends and its
        // listener turns it back on. A tap in the middle of an animation therefore cannot start
        // the opposite one.
        openLearnVideoText.setClickable(false);

        // Both players return to their start state and any pending parse is cancelled, so a late
        // result cannot start a video in the panel being hidden.
        learnVideoPlayer.showStart();
        adVideoPlayer.showStart();
        VideoParser.cancel();

        // Expanding hides the tip to the left, slides the ad panel away and drops the learn panel
        // in from the top. The learn panel is made visible at once so its expand animation can be
        // seen. The bottom-collapse listener hides the ad panel when its animation ends.
        if (learnPanelCollapsed) {
            collapseLeft(learnTipText);
            collapseBottom(adVideoLayout);
            expandTop(learnVideoLayout);
            learnVideoLayout.setVisibility(View.VISIBLE);

            learnPanelCollapsed = false;
        } else {
            // Reverses the swap: the tip slides back, the learn panel collapses upward and is
            // hidden by its animation listener, and the ad panel expands and is made visible
            // immediately.
            expandLeft(learnTipText);
            collapseTop(learnVideoLayout);
            expandBottom(adVideoLayout);
            adVideoLayout.setVisibility(View.VISIBLE);

            learnPanelCollapsed = true;
        }

        YYVideoPlayerView.releaseAllVideos();
        YYVideoPlayerView.releaseAllVideos();


    }

    /**
     * Stops all videos, puts both players back to their start state and cancels any pending parse.
     * The null checks let it run before the players are bound.
     */
    private void resetVideos() {
        YYVideoPlayerView.releaseAllVideos();
        if (learnVideoPlayer != null) {
            learnVideoPlayer.showStart();
        }
        if (adVideoPlayer != null) {
            adVideoPlayer.showStart();
        }
        VideoParser.cancel();
    }

    /**
     * Loads the six panel animations. Their listeners handle visibility at the start or end of
     * each animation, so a view stays on screen while it animates out and is on screen before it
     * animates in.
     */
    public void initAnimations() {
        topExpandAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_top_expand);
        topCollapseAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_top_collapse);
        bottomCollapseAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_bottom_collapse);
        bottomExpandAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_bottom_expand);
        leftCollapseAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_left_collapse);
        leftExpandAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim
                .startfragment_video_left_expand);

        topExpandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top expand has finished, so the open text can be tapped again.
                openLearnVideoText.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topCollapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The collapse animation has finished, so the learn panel is hidden and the open
                // text is tappable again.
                openLearnVideoText.setClickable(true);
                learnVideoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomExpandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomCollapseAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ad panel is hidden only after its collapse animation has played.
                adVideoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        leftExpandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The tip is made visible as its slide-in starts; it was hidden by the collapse
                // listener or by initViews.
                learnTipText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        leftCollapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tip is hidden once its slide-out ends.
                learnTipText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Stores the course used by the learn start and replay handlers and loads its cover image into
     * the learn player's thumbnail. The argument must be non-null, because its image is read here.
     */
    public void bindCourse(GameMsgBean.DataBean.VidoeCourseBean courseBean) {
        this.courseBean = courseBean;
        ImageLoader.load(rootView.getContext(), courseBean.getCourseImage(), learnVideoPlayer
                .thumbImageView);
        learnVideoPlayer.titleTextView.setText("");
    }

    /**
     * visibleToUser is also read when the ad list arrives, to decide whether the rotation starts
     * then. Hiding releases players and cancels the timer through pause; showing starts the
     * rotation.
     */
    public void setVisibleToUser(boolean visible) {
        visibleToUser = visible;
        if (!visible) {
            pause();
        } else {
            startAutoPlay();
        }
    }

    /**
     * Cancels the rotation timer, unregisters the connectivity receiver and closes any open
     * network dialog. The try block catches the IllegalArgumentException that unregisterReceiver
     * throws for a receiver that is no longer registered, such as on a second call.
     */
    public void release() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        try {
            if (networkReceiver != null)
                rootView.getContext().unregisterReceiver(networkReceiver);

            if (wifiDialog != null) wifiDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clearAnimation stops any animation already running on the view before the collapse starts,
     * so two animations never run on it at once. The other five helpers follow the same pattern.
     */
    public void collapseTop(View view) {
        view.clearAnimation();
        view.startAnimation(topCollapseAnim);

    }

    public void expandTop(View view) {
        view.clearAnimation();
        view.startAnimation(topExpandAnim);
    }

    public void collapseBottom(View view) {
        view.clearAnimation();
        view.startAnimation(bottomCollapseAnim);

    }

    public void expandBottom(View view) {
        view.clearAnimation();
        view.startAnimation(bottomExpandAnim);
    }

    public void collapseLeft(View view) {
        view.clearAnimation();
        view.startAnimation(leftCollapseAnim);

    }

    public void expandLeft(View view) {
        view.clearAnimation();
        view.startAnimation(leftExpandAnim);
    }

    /**
     * Starts rotation only if the user has not started an ad video and the list has entries.
     * setVisibleToUser(true) calls this after the list has loaded.
     */
    public void startAutoPlay() {
        if (!adStarted && spreadList != null && !spreadList.isEmpty()) {
            autoPlayTimer.start();
        }
    }

    /**
     * Returns the player class's back-press result unchanged, so the caller can tell whether a
     * player took the back press.
     */
    public boolean handleBackPress() {
        return YYVideoPlayerView.backPress();
    }


    /**
     * Stops the videos, resets both players and cancels rotation. setVisibleToUser(false) calls
     * this.
     */
    public void pause() {
        resetVideos();
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
    }

    /**
     * Unlike pause, this only stops playback; the player UI and the rotation timer are left as
     * they are.
     */
    public void stopVideos() {
        YYVideoPlayerView.releaseAllVideos();
    }

    final int loaderId = 1;
    /**
     * Loader callbacks for the spread list. The loader id passed in initViews is this object's
     * hash code.
     */
    private final LoaderManager.LoaderCallbacks<SpreadBean> spreadLoaderCallbacks =
            new LoaderManager
                    .LoaderCallbacks<SpreadBean>() {

                @Override
                public Loader<SpreadBean> onCreateLoader(int id, Bundle args) {
                    // Logs an event every time a new loader is created, then hands back a
                    // SpreadLoader bound to the root view's context.
                    ValueEvents.onEvent("MainStartFragment", "spreadLoader", "");
                    return new SpreadLoader(rootView.getContext());

                }

                @Override
                public void onLoadFinished(Loader<SpreadBean> loader, SpreadBean data) {

                    boolean loadSuccess = false;

                    // A load counts as successful only when data is present and its rc is 0. The
                    // entries are then appended to spreadList.
                    if (data != null && data.getRc() == 0) {
                        loadSuccess = true;
                        spreadList.addAll(data.getData().getSpreadList());
                        // For a non-empty list, the entry at currentIndex is shown. That is index
                        // 0 on the first load, because rotation cannot begin before entries exist.
                        if (spreadList != null && spreadList.size() > 0) {
                            ImageLoader.load(rootView.getContext(), spreadList.get
                                    (currentIndex).getSpreadIcon(), adIconView);
                            ImageLoader.load(rootView.getContext(), spreadList.get
                                    (currentIndex).getSpreadImage(), adVideoPlayer.thumbImageView);
                            adNameText.setText(spreadList.get
                                    (currentIndex).getSpreadTitle());
                            // Prepares the ad player with the entry's play URL and an empty title.
                            adVideoPlayer.setUpNormal(spreadList.get
                                    (currentIndex).getSpreadPlayUrl(), "");
                            adVideoPlayer.titleTextView.setText("");

                            // Binding the download button is wrapped so that an exception from the
                            // entry data is printed instead of propagated. In that case the timer
                            // below does not start.
                            try {
                                final SpreadBean.DataBean.SpreadListBean spreadListBean = spreadList.get
                                        (currentIndex);
                                adDownloadButton.setText(rootView.getContext().getString
                                        (spreadListBean.isInstall() ? R.string
                                                .MainStartFragment_str_isntall_game : R.string.MainStartFragment_str_try_it));
                                adDownloadButton.setEnabled(!spreadListBean.isInstall
                                        ());
                                ResourceDownloadInfo resourceDownloadInfo = DownloadInfoFactory.create(spreadListBean
                                        .getSpreadPkgName(), 0, spreadListBean.getSpreadTitle(),
                                        null, null, spreadListBean.getSpreadIcon());
                                adDownloadButton.setDownloadInfo(spreadListBean.getSpreadPkgName(),
                                        spreadListBean.getSpreadTitle(), 2,
                                        spreadListBean.getSpreadDownloadUrl(),
                                        DownloadInfoJson.toJson(resourceDownloadInfo), new DownloadButton
                                                .Callback() {
                                            @Override
                                            public void onDownloadStarted() {
                                                rootView.getContext().startActivity(new Intent
                                                        (rootView.getContext(),
                                                                DownloadManagerActivity.class));
                                            }
                                        });

                                // Rotation starts here only while the panel is visible and no ad
                                // has been started; otherwise a later setVisibleToUser(true)
                                // starts it through startAutoPlay.
                                if (!adStarted && visibleToUser) {
                                    autoPlayTimer.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The request result is logged for every load, successful or not.
                    Map<String, String> map = new HashMap<>();
                    map.put("param_current_page", "MainStartFragment");
                    map.put("param_task_tag",
                            "spreadLoader");
                    map.put("param_page_request_result", "" + loadSuccess);
                    ParamEvents.onEvent("action_request_result", map);
                }

                @Override
                public void onLoaderReset(Loader<SpreadBean> loader) {

                }
            };
    /**
     * On each connectivity broadcast, if the device is connected over mobile data while the
     * tutorial video is playing, the video is paused and a dialog asks whether to continue.
     * Continuing resumes the video; cancelling just closes the dialog and leaves it paused. The ad
     * player is not checked.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (NetworkState.isConnected(rootView.getContext())) {

                if (NetworkState.isMobile(rootView.getContext())) {
                    if (learnVideoPlayer.isPlaying()) {
                        learnVideoPlayer.pause();
                        wifiDialog = new AlertDialog.Builder
                                (rootView.getContext())
                                .setMessage(R.string.MainStartFragment_str_wifi_to_gprs_tips)
                                .setPositiveButton(R.string.MainStartFragment_str_wifi_to_go_on,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                learnVideoPlayer.resume();
                                                wifiDialog.cancel();
                                            }
                                        })
                                .setNegativeButton(R.string.MainStartFragment_str_wifi_to_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                wifiDialog.cancel();
                                            }
                                        }).create();
                        wifiDialog.show();
                    }
                }

            }
        }
    };
}
