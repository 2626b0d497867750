/*
 * Inflates the start screen and builds a MainStartController on it, then forwards resume, pause,
 * back and destroy to that controller. On creation it also fetches the game message on a plain
 * thread and, when the answer holds a video course, binds that course to the controller on the UI
 * thread.
 */
package com.ixtatec.assistant.sdk.biz.laucher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.basemainstart.MainStartController;
import com.ixtatec.assistant.sdk.biz.laucher.bean.GameMsgBean;

/**
 * The start screen: shows the layout, creates MainStartController on it and drives it from the
 * activity's lifecycle.
 */
public class LauncherActivity extends AppCompatActivity {

    private MainStartController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent ignores the layout root's own layout params; setContentView
        // then gives it the window's params.
        View view = getLayoutInflater().inflate(R.layout.fragment_main_start, null);
        setContentView(view);
        // The controller exists before the thread starts, so the posted bindCourse always finds it
        // set.
        controller = MainStartController.create(view);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // ApiClient.post blocks, so it runs off the main thread here.
                final GameMsgBean message = JsonUtils.fromJson(ApiClient.post("/box/game/msg", "{}"), GameMsgBean.class);
                // Any level of the answer may be missing; a null at any level skips the binding
                // and leaves the screen as it is.
                if (message != null && message.getData() != null && message.getData().getVidoeCourse() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.bindCourse(message.getData().getVidoeCourse());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller counts as visible from onResume until onPause.
        controller.setVisibleToUser(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.setVisibleToUser(false);
    }

    @Override
    public void onBackPressed() {
        // The controller gets the back press first; the activity closes normally only when the
        // controller returns false.
        if (!controller.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }
}
