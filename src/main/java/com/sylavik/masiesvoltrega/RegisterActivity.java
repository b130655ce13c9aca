/*
 * Registration form that collects the user's name before moving on to SMSActivity. onCreate first
 * checks connectivity. When offline, it only shows a dialog and never wires up the form. When
 * online, it prefills the name from the "nom" preference and attaches the register button handler.
 * That handler requires the legal-notice checkbox first and then a non-blank name, saves the name,
 * starts SMSActivity and finishes. MostraAvisLegal opens the legal text in the locale's language
 * code.
 */
package com.sylavik.masiesvoltrega;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {

    Button btnRegister;

    EditText txtNom;

    /**
     * Holds the name read from preferences during the last onCreate, and is null if none was ever
     * saved.
     */
    public static String x_nom;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Comprova si tenim connexió a internet ************
        boolean connectat = isOnline();
        // The button listener is attached only in the online branch, so while offline the register
        // button does nothing on this screen.
        if (!connectat) {

            final AlertDialog alertDialog = new AlertDialog.Builder(
                    RegisterActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.error_internet));

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.activa_internet));

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                // Left empty because the dialog dismisses itself when its button is pressed.
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Showing Alert Message
            alertDialog.show();

        } else {

            // Importa de preferències el nom de l'usuari.
            Context context = getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            x_nom = sharedPref.getString("nom", null);

            txtNom = findViewById(R.id.txtNom);
            // A null name from preferences leaves the field empty.
            txtNom.setText(x_nom, TextView.BufferType.EDITABLE);


            // Button Registrar Usuari
            btnRegister = findViewById(R.id.btnRegister);
            btnRegister.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {


                    boolean chk_avis = ((CheckBox)findViewById(R.id.chk_avis)).isChecked();
                    String nom = txtNom.getText().toString();

                    // The checkbox is checked before the name. An unchecked box with an empty name
                    // shows only the legal-notice dialog.
                    if (!chk_avis) {

                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                RegisterActivity.this).create();

                        // Setting Dialog Title
                        alertDialog.setTitle(getString(R.string.atencio));

                        // Setting Dialog Message
                        alertDialog.setMessage(getString(R.string.avis_legal));

                        // Setting OK Button
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();

                    } else   if (nom.trim().length() > 0) {

                        Intent registro = new Intent(getApplicationContext(),
                                SMSActivity.class);

                        Context context = getApplicationContext();
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("nom", nom);
                        // commit writes synchronously, so the name is on disk before SMSActivity
                        // starts.
                        editor.commit();

                        startActivity(registro);

                        // Close Registration View
                        finish();

                    }
                    else if(nom.trim().length() == 0) {

                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                RegisterActivity.this).create();

                        // Setting Dialog Title
                        alertDialog.setTitle(getString(R.string.atencio));

                        // Setting Dialog Message
                        alertDialog.setMessage(getString(R.string.entra_nom));

                        // Setting OK Button
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();

                    }
                }
            });

        }
    }

    public void MostraAvisLegal(View v) {
        String lan;
        Locale current = Locale.getDefault();
        // Maps the device language to the page's code: "ca" gives 1, "en" gives 3, and anything
        // else, for example "es", gives 2.
        if  ((current.getLanguage()).equals("ca"))lan="1";
        else if ((current.getLanguage()).equals("en"))lan="3";
        else lan="2";

        String url="http://portal.example/app/avis_legal.php?lan="+lan;

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }



    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up already counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
