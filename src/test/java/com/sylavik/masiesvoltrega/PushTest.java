/*
 * Robolectric tests of the push services. A data message becomes a notification that opens the
 * notices list. A token refresh stores the token and fetches the server key for it, and a later
 * refresh keeps the key the server already gave. A key fetch that fails while the network is down
 * stores no key, and the next refresh gets one.
 */
package com.sylavik.masiesvoltrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void aMessagePostsItsNotificationOpeningTheNotices() {
        Notification titled = receive(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Ajuntament").addData("titol", "Nou comunicat").build());
        // The "title" data field becomes the notification title, "titol" becomes its text, and the
        // channel comes from resources.
        assertEquals("Ajuntament", titled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nou comunicat", titled.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), titled.getChannelId());
        // Tapping the notification opens the notices list.
        Intent opens = shadowOf(titled.contentIntent).getSavedIntent();
        assertEquals(AndroidXMLParsingActivity.class.getName(), opens.getComponent().getClassName());

        Notification untitled = receive(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("titol", "Avís").build());
        // Without a "title" field, the notification falls back to a fixed title.
        assertEquals("VILA EXEMPLE", untitled.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aRefreshStoresTheTokenAndItsKeyAndTheNextPassesTheKeyOn() {
        refreshToken();
        String first = FirebaseInstanceId.getInstance().getToken();
        Await.until(() -> !prefs.getString("gcm_PK", "").isEmpty());
        // The new token is saved under registration_id, and the key is the server's answer for
        // that token.
        assertEquals(first, prefs.getString("registration_id", null));
        String key = prefs.getString("gcm_PK", "");
        assertEquals(key, new XMLParser().getXmlFromUrl(CommonUtilities.SERVER_URL + "?regId=" + first));

        refreshToken();
        String second = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, second);
        Await.until(() -> second.equals(prefs.getString("registration_id", null)));
        // After the second refresh the stored key is unchanged, and the server gives the same key
        // for the new token, so the key went along with it.
        assertEquals(key, prefs.getString("gcm_PK", ""));
        assertEquals(key, new XMLParser().getXmlFromUrl(CommonUtilities.SERVER_URL + "?regId=" + second));
    }

    @Test
    public void aKeyFetchThatFailsStoresNoKeyAndTheNextRefreshGetsOne() {
        ProxySelector network = ProxySelector.getDefault();
        // A SOCKS proxy that refuses every connection makes all HTTP requests from the service
        // fail.
        ProxySelector.setDefault(new ProxySelector() { // the network is down: every connection fails
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            refreshToken();
            // The service logs under "NEW GCM" once the failed fetch has finished, which is what
            // the test waits for.
            Await.until(() -> !ShadowLog.getLogsForTag("NEW GCM").isEmpty());
        } finally {
            // Restored in finally so later tests have network even if the wait times out.
            ProxySelector.setDefault(network);
        }
        // A failed fetch leaves no key stored.
        assertEquals("", prefs.getString("gcm_PK", ""));

        refreshToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        Await.until(() -> token.equals(prefs.getString("registration_id", null)));
        // With the network back, the next refresh stores the server's key for the new token.
        assertEquals(new XMLParser().getXmlFromUrl(CommonUtilities.SERVER_URL + "?regId=" + token),
                prefs.getString("gcm_PK", ""));
    }

    /**
     * Delivers the message to a freshly created messaging service, then reads the notification
     * posted under id 0, so a later message in the same test replaces the earlier one.
     */
    private Notification receive(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    /**
     * Starts the instance-id service with the refresh event intent; each call yields a new token.
     */
    private void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
    }
}
