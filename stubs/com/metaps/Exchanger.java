// Stand-in for the metaps Exchanger ad SDK. It has no ads to serve: the finish screen starts waiting,
// then reports on the main thread that it can't be shown.
package com.metaps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Exchanger {
    static final int NO_AD = 1;

    public static void start(Activity activity, String applicationCode, int mode, boolean testMode) {
    }

    public static void showFinishScreen(final Activity activity, final ExchangerListener listener, boolean testMode) {
        listener.onStartWaiting(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShowNotPossible(activity, NO_AD);
            }
        });
    }
}
