package com.weldelin.android;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication as Robolectric starts it. SoLoader.init needs the native-library folder that
 * Robolectric's host doesn't give, so SoLoader goes into its own test mode first; then the real
 * onCreate runs whole.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
