/*
 * Application subclass that only runs IGApp's onCreate and adds nothing more.
 */
package com.telnora.rsyj;

import com.melberel.IGApp;

public class DemoApplication extends IGApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
