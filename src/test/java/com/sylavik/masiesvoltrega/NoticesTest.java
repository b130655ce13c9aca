/*
 * Robolectric tests of the notices list and the notice screen against the test server. Each test
 * uses its own key, so read flags and answers it stores don't affect the others. They cover the
 * list rows and the extras sent on a tap, marking a notice read, sending an answer, and
 * XMLParser's behaviour on bad input.
 */
package com.sylavik.masiesvoltrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theListShowsTheServersNoticesAndATapOpensOne() {
        // The test server returns three notices for each key.
        RecyclerView list = openList("key-list");

        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Festa Major de la Vila: programa d'actes i cartell.", text(first, R.id.descripcio));
        // The first notice has an image and a sender, so its row shows the attached-image label
        // and the unread envelope.
        assertEquals(app.getString(R.string.imatge_adjunta), text(first, R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.ico_sobre, envelope(first));
        View second = list.getChildAt(1);
        assertEquals("Reunió de veïns dijous a les 19 h. Hi assistireu?", text(second, R.id.descripcio));
        // The second notice has neither an image nor a sender: the label is empty and no envelope
        // is drawn.
        assertEquals("", text(second, R.id.txt_imatgeadjunta));
        assertNull(((ImageView) second.findViewById(R.id.imatge_sobre)).getDrawable());

        first.performClick();
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleMenuItemActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("101", notice.getStringExtra("id"));
        assertEquals("Ajuntament", notice.getStringExtra("remitent"));
        assertEquals("http://portal.example/app/img/cartell.jpg", notice.getStringExtra("img"));
        // "0" marks the notice as unread, which makes the notice screen tell the server it was
        // read.
        assertEquals("0", notice.getStringExtra("llegit"));

        // the first row, recycled for the second, which has no sender
        ((MyRecyclerViewAdapter) list.getAdapter()).onBindViewHolder(
                (MyRecyclerViewAdapter.ViewHolder) list.getChildViewHolder(first), 1);
        assertNull(((ImageView) first.findViewById(R.id.imatge_sobre)).getDrawable());
        assertNull(first.findViewById(R.id.pastilla).getBackground());
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadOnTheServer() {
        RecyclerView list = openList("key-read");
        list.getChildAt(0).performClick();
        Activity notice = Robolectric.buildActivity(SingleMenuItemActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals("Ajuntament", text(notice.getWindow().getDecorView(), R.id.remitent));

        // The read call runs in the background, so the test polls the server's list for this key
        // until the notice reports llegit 1.
        Await.until(() -> new XMLParser().getXmlFromUrl(AndroidXMLParsingActivity.URL + "&gcm_PK=key-read")
                .contains("<llegit>1</llegit>"));
        // A fresh list then shows the opened envelope for that notice.
        assertEquals(R.drawable.ico_sobre_on, envelope(openList("key-read").getChildAt(0)));
    }

    @Test
    public void anAnswerSentComesBackInTheList() {
        RecyclerView list = openList("key-answer");
        // The second notice asks for an answer, so its screen shows the input and the send button.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity notice = Robolectric.buildActivity(SingleMenuItemActivity.class, intent).setup().get();

        ((TextView) notice.findViewById(R.id.txtResposta)).setText("Sí, hi aniré");
        notice.findViewById(R.id.btnResposta).performClick();
        // The answer view appears only after the server accepts the send.
        Await.until(() -> notice.findViewById(R.id.resposta).getVisibility() == View.VISIBLE);

        // A fresh list shows the stored answer. Opening the notice again shows it read-only, with
        // the send button gone.
        View again = openList("key-answer").getChildAt(1);
        assertEquals("Sí, hi aniré", text(again, R.id.resposta));
        again.performClick();
        Activity answered = Robolectric.buildActivity(SingleMenuItemActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals("Sí, hi aniré", text(answered.getWindow().getDecorView(), R.id.resposta));
        assertEquals(View.GONE, answered.findViewById(R.id.btnResposta).getVisibility());
    }

    @Test
    public void aBodyThatIsNotXmlGivesNoNoticesAndAMissingTagReadsEmpty() {
        XMLParser parser = new XMLParser();
        // A body that is not XML parses to an empty document: zero notices and no exception.
        assertEquals(0, parser.getDomElement("not found").getElementsByTagName("comunicat").getLength());

        Element notice = (Element) parser.getDomElement("<comunicat><id>7</id></comunicat>").getDocumentElement();
        assertEquals("7", parser.getValue(notice, "id"));
        // A tag that is absent reads as "".
        assertEquals("", parser.getValue(notice, "img"));
    }

    /**
     * Stores the key the list sends to the server, then waits until the adapter is set and three
     * rows are laid out.
     */
    private RecyclerView openList(String key) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcm_PK", key).apply();
        Activity activity = Robolectric.buildActivity(AndroidXMLParsingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvNumbers);
        Await.until(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the row's envelope drawable was created from; it fails when the row
     * has no envelope.
     */
    private static int envelope(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.imatge_sobre)).getDrawable()).getCreatedFromResId();
    }
}
