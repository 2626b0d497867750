/*
 * Keeps one game's download details and, on a click, queues the download address with Android's
 * DownloadManager before the normal click handling runs.
 */
package com.download.view;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that keeps a game's download; a click hands it to the system DownloadManager, then
 * calls the callback, then the button's own click listener.
 */
public class DownloadButton extends Button {

    public interface Callback {
        void onDownloadStarted();
    }

    private String packageName;
    private String title;
    private String url;
    private Callback callback;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadInfo(String packageName, String title, int type, String url, String info, Callback callback) {
        this.packageName = packageName;
        this.title = title;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        // Without a url the click skips both the download and the callback and goes straight to
        // the normal click handling.
        if (url != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(title)
                    .setDescription(packageName);
            ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // The callback is called with no null check once the request is queued, so it must be
            // set together with the url.
            callback.onDownloadStarted();
        }
        // super.performClick runs the OnClickListener and reports whether one handled the click,
        // so a listener sees the click only after the download is queued.
        return super.performClick();
    }
}
