/*
 * Checks MainActivity's non-ranking features under Robolectric: launching, the ad loading dialog,
 * locale-dependent sharing, per-app share fallbacks and the web view overlay. Each test gets a
 * fresh activity through launch, which sets the default locale before creation because the share
 * text depends on it. resetLocale restores US after each test. Apps that should answer an intent
 * are registered with the shadow package manager by install. Started intents are then taken back
 * one at a time from the shadow's record.
 */
package jp.co.selnovex.satbox.pen_catch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every generated share message ends with this store page, after one space.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.pen_catch";

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * The locale is set before setup so the activity is created under it. setup drives the create,
     * start and resume lifecycle.
     */
    private static MainActivity launch(Locale locale) {
        Locale.setDefault(locale);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes one started intent off the shadow's record, or null when none is left, so each call
     * checks exactly one start.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertShared(String text, Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Installs an app whose activity takes the action with that data scheme, or else that type. */
    private static ComponentName install(MainActivity activity, String className, String action, String scheme, String type) throws Exception {
        // The package is everything before the last dot, so com.example.notes.ShareActivity lands
        // in package com.example.notes.
        ComponentName component = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a scheme, the filter matches intents whose URI has that scheme. Without one, it
        // matches by MIME type instead, as ACTION_SEND text needs.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType(type);
        }
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void launcherOpensMainActivity() {
        MainActivity activity = launch(Locale.US);
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The manifest's launcher entry must resolve to MainActivity itself.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void exchangerShowsLoadingUntilTheAdAnswers() {
        MainActivity activity = launch(Locale.US);
        activity.CallExchanger();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharesInTheLanguageOfTheLocale() {
        MainActivity japanese = launch(Locale.JAPAN);
        japanese.CallSocialIntent();
        // Under ja_JP the message is Japanese, with the score 120 inserted as given.
        assertShared("「Pen Catch」ペンつかみがDotになって登場！ " + STORE, started(japanese));
        japanese.CallSocialIntentScore(120);
        assertShared("「Pen Catch」120本記録！！ " + STORE, started(japanese));
        japanese.CallSocialIntent("hello");
        // Text passed in is shared unchanged, with no store link appended.
        assertShared("hello", started(japanese));

        // ja alone is not ja_JP; the score message follows the locale at the time of the call.
        MainActivity english = launch(new Locale("ja"));
        english.CallSocialIntent();
        assertShared("[Pen Catch] Pen Catch Appeared Become a Dot! " + STORE, started(english));
        english.CallSocialIntentScore(95);
        // The English score text joins the number and the word with no space, giving 95record.
        assertShared("[Pen Catch] 95record!! " + STORE, started(english));
    }

    @Test
    public void twitterShareGoesToTheFirstTwitterApp() throws Exception {
        MainActivity activity = launch(Locale.US);
        install(activity, "com.example.notes.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
        activity.CallSocialIntentTwitter("hi");
        // A text/plain share activity outside a Twitter package must not be used, so with only the
        // notes app installed nothing starts.
        assertNull(started(activity));

        ComponentName twitter = install(activity, "com.twitter.android.composer.ComposerActivity", Intent.ACTION_SEND, null, "text/plain");
        activity.CallSocialIntentTwitter("hi");
        Intent intent = started(activity);
        // Once a com.twitter.android activity takes text/plain, the intent is aimed at that exact
        // component.
        assertEquals(twitter, intent.getComponent());
        assertShared("hi", intent);
    }

    @Test
    public void facebookAndLineFallBackToTheStoreThenTheWeb() throws Exception {
        MainActivity activity = launch(Locale.US);
        // With activity checking on, starting an intent that nothing resolves throws, so each
        // fallback can succeed only through an installed handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        install(activity, "com.example.browser.Browser", Intent.ACTION_VIEW, "https", null);
        activity.CallSocialIntentFaceBook("hi");
        // Only an https browser exists, so both shares fall back to the web store page of the
        // missing app.
        assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana", started(activity).getDataString());
        activity.CallSocialIntentLine("hi");
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", started(activity).getDataString());

        install(activity, "com.example.store.Store", Intent.ACTION_VIEW, "market", null);
        activity.CallSocialIntentFaceBook("hi");
        // With a market handler present, the market URI is chosen over the web page.
        assertEquals("market://details?id=com.facebook.katana", started(activity).getDataString());
        activity.CallSocialIntentLine("hi");
        assertEquals("market://details?id=jp.naver.line.android", started(activity).getDataString());

        install(activity, "com.facebook.katana.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
        install(activity, "jp.naver.line.android.Main", Intent.ACTION_VIEW, "line", null);
        activity.CallSocialIntentFaceBook("hi");
        Intent facebook = started(activity);
        // With the apps installed, Facebook gets a text share restricted to its package and LINE
        // gets a line URI.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertShared("hi", facebook);
        activity.CallSocialIntentLine("hi");
        assertEquals("line://msg/text/hi", started(activity).getDataString());
        activity.CallSocialIntentLine("100% #1");
        // The % and # must be encoded into the URI for the last path segment to decode back to the
        // exact text.
        assertEquals("100% #1", started(activity).getData().getLastPathSegment());
    }

    @Test
    public void webViewIsLaidOverTheGameOnceAndHidden() {
        MainActivity activity = launch(Locale.US);
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.showWebView(activity, "http://localhost/news", 0.2f, 0.3f, 0.1f, 0.1f);
        activity.showWebView(activity, "http://localhost/other", 0.5f, 0.5f, 0.5f, 0.5f);
        // The second call must not add another overlay, and the first URL stays loaded.
        assertEquals(1, content.getChildCount());
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        // The web view is the second child of the overlay root's second child.
        WebView webView = (WebView) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
        assertEquals("http://localhost/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals(0.5f, ((LinearLayout.LayoutParams) webView.getLayoutParams()).weight, 0.001f);

        activity.webViewVisible(activity, false);
        // INVISIBLE hides the overlay but keeps its layout space, and showing it again restores
        // VISIBLE.
        assertEquals(View.INVISIBLE, root.getVisibility());
        activity.webViewVisible(activity, true);
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
