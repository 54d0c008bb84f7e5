// Stand-in for Unity's engine activity, which can't run here: a plain Activity that MainActivity extends.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's activity, which sets its player view as content in onCreate, this one adds no
 * view.
 */
public class UnityPlayerActivity extends Activity {
}
