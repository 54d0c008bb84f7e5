/*
 * Runs MainActivity's ranking calls against a real RankingServer on a free local port. startServer
 * points the library at it through the property before the activity is built, and stopServer shuts
 * it down after each test. Answers come back through the main looper, so awaitAccess idles the
 * looper until the access flag drops.
 */
package jp.co.selnovex.satbox.pen_catch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Locale;

import jp.co.selnovex.satbox.rankingserver.RankingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private RankingServer server;
    private MainActivity activity;

    /** Idles the main looper, as the game's scripts poll, until the request has finished. */
    static void awaitAccess(MainActivity activity) throws InterruptedException {
        // At most 500 rounds of 10 ms each, about five seconds, before the assertion below fails
        // the test.
        for (int i = 0; i < 500 && activity.GetAccessFlg(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(activity.GetAccessFlg());
    }

    @Before
    public void startServer() throws Exception {
        server = new RankingServer(0);
        System.setProperty("scoreranklib.url", "http://localhost:" + server.getPort());
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void sendScore(int kind, String name, int score) throws InterruptedException {
        activity.CallSendScore(kind, name, score);
        // The flag must already be set when the call returns, before any answer has come back.
        assertTrue(activity.GetAccessFlg());
        awaitAccess(activity);
    }

    @Test
    public void sendsScores() throws Exception {
        sendScore(1, "A", 95);
        assertTrue(activity.GetSendScoreFlg());
        sendScore(1, "B", 120);
        assertTrue(activity.GetSendScoreFlg());
        // After a second success the latest toast still reads the success text.
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchesTheRankingOfOneKindHighestFirst() throws Exception {
        sendScore(1, "A", 95);
        sendScore(2, "C", 300);
        sendScore(1, "ペン太", 120);
        activity.CallStartRanking(1);
        // Right after the request the data is still empty. Once the answer is processed it holds
        // "score name," entries, highest first.
        assertEquals("", activity.GetRankingData());
        awaitAccess(activity);
        assertEquals("120 ペン太,95 A,", activity.GetRankingData());

        // Two requests at once: each answer stands alone, never mixed with the other's.
        activity.CallStartRanking(1);
        activity.CallStartRanking(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives both requests time to answer before the flag is polled.
        Thread.sleep(500);
        awaitAccess(activity);
        String data = activity.GetRankingData();
        assertTrue(data, data.equals("120 ペン太,95 A,") || data.equals("300 C,"));
    }

    @Test
    public void failsWhenTheServerIsDown() throws Exception {
        // With the server stopped, the connection fails and the library reports false.
        server.stop();
        activity.CallStartRanking(1);
        awaitAccess(activity);
        assertEquals("Failure", activity.GetRankingData());
        sendScore(1, "A", 95);
        assertFalse(activity.GetSendScoreFlg());
        assertEquals("Failure…", ShadowToast.getTextOfLatestToast());
    }
}
