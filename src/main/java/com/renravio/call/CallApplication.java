package com.renravio.call;

import android.app.Application;

import com.renravio.call.NumberService.BadgingCounter;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.dalvomex.DalvoMex;

/**
 * The app's start: initialises the SDK before any screen needs its context, starts billing,
 * creates the badge counter so it observes from the first screen on, and loads the app contacts
 * that earlier syncs stored, so lists name them from the first screen on.
 */
public class CallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DalvoMex.initialize(this);
        InnerAppPurchasing.sharedInstance().startObserving();
        BadgingCounter.sharedManager();
        ContactLoader.sharedLoader().loadContactInApp();
    }
}
