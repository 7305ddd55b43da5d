package com.dordetor.saathi.appHelper;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of App: Fresco's native loader has no library folder there.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
