package com.selmelio;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco's native libraries can't load on a JVM, so SoLoader goes to
 * test mode before the app's own start.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
