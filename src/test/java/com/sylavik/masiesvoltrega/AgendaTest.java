/*
 * Robolectric tests of the agenda against the test server's three events. They cover the search,
 * which narrows the list, opening one event in its detail screen, and downloading the calendar.
 * The download only starts once the storage permission is granted.
 */
package com.sylavik.masiesvoltrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theListShowsTheEventsAndTheSearchFiltersThem() {
        AndroidXMLParsingActivityAgenda agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
        ListView list = agenda.findViewById(android.R.id.list);
        // The list fills in asynchronously from the server, so the test waits for its three rows
        // instead of asserting at once.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        EditText search = agenda.findViewById(R.id.txtSearch);
        search.setText("església");
        // The IME Done action runs the search, and only the event whose description matches stays.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Concert de Nadal a l'església", ((Map<?, ?>) list.getAdapter().getItem(0)).get("desc"));

        search.setText("piscina");
        // Calling Buscador directly with a null view runs the same search; a word matching nothing
        // leaves zero rows.
        agenda.Buscador(null);
        Await.until(() -> list.getAdapter().getCount() == 0);

        search.setText("");
        agenda.Buscador(null);
        // An empty query restores all three events.
        Await.until(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void aTapOpensTheEvent() {
        AndroidXMLParsingActivityAgenda agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
        ListView list = agenda.findViewById(android.R.id.list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Makes the ListView build its child views, so getChildAt(1) returns a row to click.
        shadowOf(list).populateItems();

        // Position 1 is the second event, whose end date arrives as the "datafi" extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleMenuItemActivityAgenda.class.getName(), intent.getComponent().getClassName());
        assertEquals("20/12/2026", intent.getStringExtra("datafi"));

        Activity event = Robolectric.buildActivity(SingleMenuItemActivityAgenda.class, intent).setup().get();
        assertEquals("Concert de Nadal a l'església", ((TextView) event.findViewById(R.id.descripcio)).getText().toString());
        WebView image = event.findViewById(R.id.imatge);
        assertEquals("http://portal.example/app/img/concert.jpg", shadowOf(image).getLastLoadedUrl());
    }

    @Test
    public void theCalendarIsDownloadedOnlyWithTheStoragePermission() {
        AndroidXMLParsingActivityAgenda agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        // Without the write-storage permission, MostraCalendari only requests it, with request
        // code 1024, and queues no download.
        agenda.MostraCalendari(null);
        assertEquals(0, downloads.getRequestCount());
        assertEquals(1024, shadowOf(agenda).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same call enqueues exactly one download, saved to a
        // file ending in /agenda.pdf.
        agenda.MostraCalendari(null);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://push.example/app/agenda.php", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/agenda.pdf"));
    }
}
