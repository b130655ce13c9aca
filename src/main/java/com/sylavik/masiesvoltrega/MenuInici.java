/*
 * Main menu screen: each public method takes the clicked View and opens one destination. Most load
 * a page inside the app by starting WebViewDialogActivity with the page address in the "URL"
 * extra, while a few hand the address to whatever external app handles ACTION_VIEW, and one opens
 * the phone dialer. Several addresses append the "gcm_PK" value that MyFirebaseInstanceIDService
 * stores in the default SharedPreferences, so these pages can identify the device. The back button
 * needs two presses within three seconds to close the screen.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MenuInici extends AppCompatActivity{

    /**
     * True only during the three seconds after a first back press. onBackPressed reads it to
     * decide between finishing and warning, and a delayed Runnable clears it again.
     */
    private Boolean exit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
    }

    public void MostraComunicats(View v) {
        // Opens the notice list directly, with no extras and no server address.
        Intent i = new Intent(this, AndroidXMLParsingActivity.class);
        startActivity(i);
    }
    public void MostraAgenda(View v) {
        String url="http://portal.example/app/agenda_rss.php";
        Intent i = new Intent(this, WebViewDialogActivity.class);
        // Every in-app page in this class is passed under the same "URL" extra key.
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraRegistreMenu(View v) {

        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to an empty string when no key has been stored yet. The address then ends in
        // "gcm_PK=" with no value, and the page is still opened.
        String gcm_PK = sharedPref1.getString("gcm_PK","");

        String url="https://portal.example/apps/app/register_menu_gcm.php?gcm_PK="+gcm_PK;
        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraWeb(View v) {
        String url="http://portal.example/app/infocaps_android.php?id=11139";
        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraEntitats(View v) {

        String url="http://portal.example/app/infocaps_android.php?id=10269";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);

    }
    public void MostraInteressos(View v) {
        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = sharedPref1.getString("gcm_PK","");

        // The fixed lan=1 matches the code that RegisterActivity.MostraAvisLegal uses for a
        // Catalan locale.
        String url="https://portal.example/apps/app/interessos_gcm.php?gcm_PK="+gcm_PK+"&lan=1";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraReserves(View v) {

        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = sharedPref1.getString("gcm_PK","");

        String url="https://portal.example/apps/app/form_reserva_gcm.php?gcm_PK="+gcm_PK;

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }


    public void MostraBotiga(View v) {

        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = sharedPref1.getString("gcm_PK","");

        // The same stored key is sent here, but under the parameter name cli instead of gcm_PK.
        String url="https://portal.example/apps/app/botiga/index.php?cli="+gcm_PK;

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraInfo(View v) {
        String url;
        url="http://portal.example/app/infocaps_android.php?id="+"10260";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraGuia(View v) {
        String url;
        url="http://portal.example/app/guia/";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }


    public void MostraSeu(View v) {
        String url;
        url="http://portal.example/app/infocaps_android.php?id="+"10250";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraIncidencies(View v) {

        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = sharedPref1.getString("gcm_PK","");

        // The key is sent under s, with lan=1 as in MostraInteressos.
        String url = "https://portal.example/apps/app/contacta.php?s=" + gcm_PK + "&lan=1";

        Uri uri = Uri.parse(url);
        // Unlike the neighbouring handlers, this page leaves the app for an external viewer. If no
        // installed app handles ACTION_VIEW for the address, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

    }

    public void MostraTelefons(View v) {
        String url;

        url="http://portal.example/app/infocaps_android.php?id="+"10257";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraPlanol(View v) {
        String url;

        url="http://portal.example/app/infocaps_android.php?id="+"10258";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraTransport(View v) {
        String url;

        url="http://portal.example/app/infocaps_android.php?id="+"10259";

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraServeis(View v) {
        String url;

        url="http://portal.example/app/infocaps_android.php?id="+"10186";


        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void MostraNoticies(View v) {

        String url="http://portal.example/app/notis_rss.php";
        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    public void Mostra112(View v) {
        // ACTION_DIAL only fills in the number in the dialer and waits for the user to place the
        // call, so the app needs no call permission.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Starts the dialer in its own task rather than stacking it on this menu's task.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:112"));
        startActivity(callIntent);
    }

    public void MostraPagaments(View v) {
        String url;

        url="http://portal.example/app/payment.php";
        // The payment and social-network handlers below all open their address outside the app
        // with ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }


    public void MostraTwitter(View v) {
        String url;

        url="http://portal.example/app/twitter.php";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void MostraInstagram(View v) {
        String url;

        url="http://portal.example/app/insta.php";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void MostraFacebook(View v) {
        String url;

        url="http://portal.example/app/face.php";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void MostraAlexia(View v){
        String url="http://portal.example/app/alexia.php";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }


    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // cal prémer "back" dues vegades en 3 segons per sortir

        if (exit) {
            // A second press inside the window closes the menu. For example, presses at 0 s and 2
            // s finish the activity, while presses at 0 s and 4 s show the warning twice.
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            // Set only after the toast is shown, so the first press never finishes the activity.
            exit = true;

            // espera 3 segons i posa exit a false.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }
}
