/*
 * Walks through a whole session as a host would, printing each result instead of asserting on it.
 * It starts a ranking server on a free port and launches the activity from the manifest's launcher
 * intent. It then sends two scores, fetches the ranking, shares a score and shows a web view.
 * Every network call is followed by RankingTest.awaitAccess, which also fails the run if a request
 * never finishes.
 */
package jp.co.selnovex.satbox.pen_catch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.selnovex.satbox.rankingserver.RankingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Unity host's part: launches MainActivity through the manifest and calls it as the
 * game's scripts do, printing what comes back. Run it with mvn -B test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playsTheHost() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reports the one chosen.
        RankingServer server = new RankingServer(0);
        String url = "http://localhost:" + server.getPort();
        System.setProperty("scoreranklib.url", url);
        System.out.println("ranking server: " + url);

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launcher entry rather than being named. asSubclass throws if it
        // is not an Activity, and the cast below throws if it is not a MainActivity.
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The launcher intent becomes the activity's starting intent.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launched, launcher).setup().get();
        System.out.println("launched: " + activity.getClass().getName());

        String[] names = {"Sato", "Suzuki"};
        int[] scores = {95, 120};
        for (int i = 0; i < names.length; i++) {
            activity.CallSendScore(1, names[i], scores[i]);
            RankingTest.awaitAccess(activity);
            System.out.println("CallSendScore(1, " + names[i] + ", " + scores[i] + "): GetSendScoreFlg() = " + activity.GetSendScoreFlg());
        }
        activity.CallStartRanking(1);
        RankingTest.awaitAccess(activity);
        System.out.println("CallStartRanking(1): GetRankingData() = " + activity.GetRankingData());

        activity.CallSocialIntentScore(120);
        // Takes the share intent that the call started and prints its text.
        System.out.println("CallSocialIntentScore(120) shares: " + shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        activity.showWebView(activity, url + "/", 0.1f, 0.1f, 0.1f, 0.1f);
        // Idling runs any work the overlay posted to the main looper before the web view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The web view is found at the same layout position that MainActivityTest checks.
        WebView webView = (WebView) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
        System.out.println("showWebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        // Stopping the server releases its port at the end of a successful run.
        server.stop();
    }
}
