/*
 * Fetches the recommended game list from the server on a loader's background thread and marks each
 * game as installed or not by asking PackageManager for its package.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.laucher.bean.SpreadBean;

/**
 * Loads the recommended games from the server and marks those installed on the device.
 */
public class SpreadLoader extends AsyncTaskLoader<SpreadBean> {

    public SpreadLoader(Context context) {
        super(context);
        // Loading starts as soon as the loader is created, without waiting for startLoading.
        forceLoad();
    }

    @Override
    public SpreadBean loadInBackground() {
        SpreadBean bean = JsonUtils.fromJson(ApiClient.post("/box/spread/list", "{}"), SpreadBean.class);
        // A null bean means no answer or an unreadable one, and it is returned as null for the
        // caller to handle.
        if (bean != null && bean.getData() != null) {
            PackageManager packageManager = getContext().getPackageManager();
            for (SpreadBean.DataBean.SpreadListBean spread : bean.getData().getSpreadList()) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not on the
                    // device; that is how absent games are told apart.
                    packageManager.getPackageInfo(spread.getSpreadPkgName(), 0);
                    spread.setInstall(true);
                } catch (PackageManager.NameNotFoundException e) {
                    spread.setInstall(false);
                }
            }
        }
        return bean;
    }
}
