/*
 * Provides a lazily created, synchronized singleton that holds no state; its icon folder name has
 * the same value as DeviceManager's.
 */
package com.veltemex.eas.android.device;

public class SceneManager {
    private static final String TAG = SceneManager.class.getSimpleName();

    public static final String SCENE_ICON_FOLDER = "device_icons";

    private static SceneManager sInstance = null;

    public static synchronized SceneManager getInstance() {
        if (sInstance == null) {
            sInstance = new SceneManager();
        }
        return sInstance;
    }
}
