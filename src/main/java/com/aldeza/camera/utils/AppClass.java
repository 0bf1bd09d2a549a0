/*
 * Creates both preference singletons once at application start, handing them the application
 * context rather than an activity's.
 */
package com.aldeza.camera.utils;

import android.app.Application;

import com.aldeza.camera.prefrences.RemoteUloPreferences;
import com.aldeza.camera.prefrences.UloPreferences;

public class AppClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //initilize preferences
        UloPreferences.getInstance(this);
        RemoteUloPreferences.getInstance(this);
    }
}
