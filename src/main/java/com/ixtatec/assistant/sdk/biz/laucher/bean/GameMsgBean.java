/*
 * Gson target for the game message answer: data, then vidoeCourse, then the course's video address
 * and image address.
 */
package com.ixtatec.assistant.sdk.biz.laucher.bean;

/**
 * The game message, as /box/game/msg answers it; its data holds the tutorial course.
 */
public class GameMsgBean {

    /**
     * Null when the answer has no data field, so LauncherActivity checks each level before using
     * it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private VidoeCourseBean vidoeCourse;

        public VidoeCourseBean getVidoeCourse() {
            return vidoeCourse;
        }

        /**
         * Gson fills these fields by name; a field missing from the answer stays null.
         */
        public static class VidoeCourseBean {

            private String courseUrl;
            private String courseImage;

            public String getCourseUrl() {
                return courseUrl;
            }

            public String getCourseImage() {
                return courseImage;
            }
        }
    }
}
