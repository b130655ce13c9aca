/*
 * Robolectric tests of sign-up. The register screen alerts when offline and needs both the legal
 * checkbox and a non-blank name. It then saves the name and opens the SMS check. SMSActivity sends
 * a failed sign-in to ErrorActivity and stores a verified number before opening the menu.
 */
package com.sylavik.masiesvoltrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void noVerifiedNumber() {
        // Clears any verified number a test set, so SMSActivity in later tests fails again as the
        // error test expects.
        AccountKit.setVerifiedNumber(null);
    }

    @Test
    public void offlineShowsTheInternetAlert() {
        // With no active network, creating the register screen must show the internet alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(RegisterActivity.class).setup();

        assertEquals(app.getString(R.string.activa_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theLegalBoxAndTheNameAreRequiredThenTheNameIsSavedAndTheSmsCheckOpens() {
        prefs.edit().putString("nom", "Anna").apply();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText nom = register.findViewById(R.id.txtNom);
        // A name saved earlier prefills the field.
        assertEquals("Anna", nom.getText().toString());

        nom.setText("Jordi");
        register.findViewById(R.id.btnRegister).performClick();
        // The unchecked legal box is reported first, even though a name is filled in.
        assertEquals(app.getString(R.string.avis_legal), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((CheckBox) register.findViewById(R.id.chk_avis)).setChecked(true);
        nom.setText("  ");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.entra_nom), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A name of only spaces is rejected and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        nom.setText("Jordi");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Jordi", prefs.getString("nom", null));
        assertEquals(SMSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With both checks passed, the name is saved, the SMS check opens and the register screen
        // finishes.
        assertTrue(register.isFinishing());
    }

    @Test
    public void theLegalNoticeOpensItsPage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // The handler ignores its view, so null stands in for the clicked button.
        register.MostraAvisLegal(null);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), page.getComponent().getClassName());
        // The legal page URL takes a lan parameter, so only its start is compared.
        assertTrue(page.getStringExtra("URL").startsWith("http://portal.example/app/avis_legal.php?lan="));
    }

    @Test
    public void theSignInServiceErrorIsShownByTheErrorScreen() {
        // With no verified number set, the sign-in reports an error during setup, so SMSActivity
        // moves straight to the error screen.
        Robolectric.buildActivity(SMSActivity.class).setup();

        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals("Account Kit: the sign-in service is not available",
                ((TextView) screen.findViewById(R.id.error)).getText().toString());

        // ErrorActivity started without the error extra shows the R.string.na text.
        Activity empty = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals(app.getString(R.string.na), ((TextView) empty.findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void aVerifiedNumberIsStoredAndTheMenuOpens() {
        // A verified number makes the sign-in succeed during setup, so the number is stored and
        // the menu opens without further steps.
        AccountKit.setVerifiedNumber("+34600111222");

        Robolectric.buildActivity(SMSActivity.class).setup();

        assertEquals("+34600111222", prefs.getString("telefon", null));
        assertEquals(MenuInici.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
