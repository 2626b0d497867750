/*
 * Keeps whether the start screen tutorial has been shown, in the private start_screen preferences.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved tutorial-shown flag.
 */
public final class StartScreenSettings {

    private static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    /**
     * Null until init runs; App calls init in onCreate, before any screen reads or writes the
     * flag.
     */
    private static SharedPreferences preferences;

    /**
     * Called by the application with its context.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("start_screen", Context.MODE_PRIVATE);
    }

    public static boolean isTutorialShown() {
        // Reads false until setTutorialShown saves a value.
        return preferences.getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown(boolean shown) {
        // apply writes in the background, but later reads in this process see the new value at
        // once.
        preferences.edit().putBoolean(KEY_TUTORIAL_SHOWN, shown).apply();
    }
}
