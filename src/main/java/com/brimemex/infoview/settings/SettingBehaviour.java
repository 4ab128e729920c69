package com.brimemex.infoview.settings;

import android.content.Context;

/**
 * The app's settings.
 */
public class SettingBehaviour {

    private static SettingBehaviour instance;

    public static SettingBehaviour getInstance(Context context) {
        if (instance == null)
            instance = new SettingBehaviour();
        return instance;
    }

    /**
     * Name of the folder, under external storage, that keeps downloaded data.
     */
    public String getBackUpFolder() {
        return "infoview";
    }
}
