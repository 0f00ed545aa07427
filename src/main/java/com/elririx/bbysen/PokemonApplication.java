/*
 * Initialises the platform singleton with this Application when the process starts, before any
 * activity runs.
 */
package com.elririx.bbysen;

import android.app.Application;

import com.caltanix.mosdk.MOPlatform;

public class PokemonApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MOPlatform.instance().init(this);
    }
}
