/*
 * Gson target for the recommended-games answer: rc, then data holding a list of games. Each game
 * carries a title, icon, image, play address, package name and download address, plus an install
 * flag that is set on the device.
 */
package com.ixtatec.assistant.sdk.biz.laucher.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended games, as /box/spread/list answers them.
 */
public class SpreadBean {

    /**
     * SpreadLoader does not read rc; it goes by whether data is present.
     */
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * DataBean has a no-argument constructor, so Gson runs this initializer. An answer without
         * spreadList leaves the list empty, and SpreadLoader's loop does nothing.
         */
        private List<SpreadListBean> spreadList = new ArrayList<>();

        public List<SpreadListBean> getSpreadList() {
            return spreadList;
        }

        public static class SpreadListBean {

            private String spreadTitle;
            private String spreadIcon;
            private String spreadImage;
            private String spreadPlayUrl;
            /**
             * SpreadLoader looks this name up in PackageManager to set install.
             */
            private String spreadPkgName;
            private String spreadDownloadUrl;
            /** Set on the device by the loader, not by the server. */
            private transient boolean install;

            public String getSpreadTitle() {
                return spreadTitle;
            }

            public String getSpreadIcon() {
                return spreadIcon;
            }

            public String getSpreadImage() {
                return spreadImage;
            }

            public String getSpreadPlayUrl() {
                return spreadPlayUrl;
            }

            public String getSpreadPkgName() {
                return spreadPkgName;
            }

            public String getSpreadDownloadUrl() {
                return spreadDownloadUrl;
            }

            /**
             * install is transient, so Gson neither reads it from the answer nor writes it. It
             * stays false until SpreadLoader sets it.
             */
            public boolean isInstall() {
                return install;
            }

            public void setInstall(boolean install) {
                this.install = install;
            }
        }
    }
}
