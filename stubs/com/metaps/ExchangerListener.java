// Stand-in for the metaps Exchanger ad SDK's listener: the callbacks that MainActivity overrides.
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {
    void onStartWaiting(Activity activity);

    void onDismiss(Activity activity, int cause);

    void onShow(Activity activity);

    boolean onShowNotPossible(Activity activity, int errorCode);
}
