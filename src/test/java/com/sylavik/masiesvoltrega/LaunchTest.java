/*
 * Robolectric tests of launch and the main menu. Launch opens the menu right away while fetching
 * the server key in the background. Missing Play Services hold the menu back until they are
 * available. Each menu button sends its intent, and pressing Back twice quickly leaves the menu.
 */
package com.sylavik.masiesvoltrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void launchFetchesTheKeyFromTheServerAndOpensTheMenu() {
        // A stored registration token is what MainActivity sends to the server to get its key.
        prefs.edit().putString("registration_id", "token-launch").apply();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The menu opens and the launcher finishes at once; the key only arrives later in the
        // background.
        assertEquals(MenuInici.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        Await.until(() -> !prefs.getString("gcm_PK", "").isEmpty());
        // The expected key is whatever the server answers for the same regId query, so the test
        // does not hard-code it.
        String key = new XMLParser().getXmlFromUrl(CommonUtilities.SERVER_URL + "?regId=token-launch");
        assertEquals(key, prefs.getString("gcm_PK", ""));
    }

    @Test
    public void launchWithoutPlayServicesShowsTheirDialogAndNoMenuUntilTheyAreResolved() {
        // The shadow reports Play Services as missing, which must produce a dialog instead of the
        // menu.
        ShadowGoogleApiAvailability.setResultCode(ConnectionResult.SERVICE_MISSING);

        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(launch.get().isFinishing());

        launch.pause().stop();
        ShadowGoogleApiAvailability.setResultCode(ConnectionResult.SUCCESS);
        // After the result switches to SUCCESS, restarting and resuming the same activity checks
        // again, and the idle runs the posted work that opens the menu.
        launch.restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MenuInici.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuButtonsOpenTheirPagesTheBrowserTheDialerAndTheNotices() {
        // The stored key must reach the booking form URL as its gcm_PK parameter.
        prefs.edit().putString("gcm_PK", "1234").apply();
        Activity menu = Robolectric.buildActivity(MenuInici.class).setup().get();

        click(menu, "Reserves");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), page.getComponent().getClassName());
        String url = "https://portal.example/apps/app/form_reserva_gcm.php?gcm_PK=1234";
        assertEquals(url, page.getStringExtra("URL"));
        Activity web = Robolectric.buildActivity(WebViewDialogActivity.class, page).setup().get();
        // WebViewDialogActivity's content view is the WebView itself, so it is the first child of
        // the content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        click(menu, "Twitter");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/app/twitter.php", browser.getDataString());

        // The 112 button opens the dialer with that number rather than calling it.
        click(menu, "112");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        click(menu, "Comunicats");
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheMenu() {
        Activity menu = Robolectric.buildActivity(MenuInici.class).setup().get();

        // The first press only shows the exit toast and keeps the menu open.
        menu.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // After four seconds the three-second window has passed, so the next press again counts as
        // a first press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());

        // A second press straight after the first one finishes the menu.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Clicks the first view whose text contains the label; it throws if no such view exists.
     */
    private static void click(Activity activity, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
