/*
 * Start screen. It checks for Google Play services. If they are available and a registration_id is
 * stored without a gcm_PK, it starts a request to the register endpoint whose response body is
 * saved as gcm_PK. It then opens MenuInici and finishes. If the check fails, a resolution dialog
 * may be shown, and onResume recreates the activity once the check passes. The saved gcm_PK is
 * later added to the message-list request.
 */
package com.sylavik.masiesvoltrega;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity {
	
	
	public static String nom, telefon, codi;
	public static String nom_prefs, codi_prefs, tel_prefs;

	static final String TAG = "PROVADemo GCM";
    private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_USER = "nom";
	private static final String PROPERTY_CODI = "codi";
	private static final String PROPERTY_TELEFON = "telefon";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Context context;
    private String regid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		context = getApplicationContext();

		// Check device for Play Services APK. If check succeeds, fetch the GCM key if needed and open the menu.
		if (checkPlayServices()) {

			SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs2.getString("reserves", "0");



			String gcm_PK=prefs2.getString("gcm_PK", "");
			String regid=prefs2.getString(PROPERTY_REG_ID, "");
			// Only asks the server when no key is stored yet but a registration id exists. For
			// example, regid "abc" with gcm_PK "" starts the request, while an already stored
			// gcm_PK skips it.
			if(gcm_PK.equals("") && !regid.equals("")) new GetGCM().execute("");

			startActivity (new Intent(this, MenuInici.class));
			finish();
			Log.i("REGID", "REGID: "+regid);


		} else {
			Log.i(TAG, "No se ha encontrado Google Play Services.");
		}



	}

	/**
	 * onResume also runs right after onCreate; because onCreate already called finish() on
	 * success, isFinishing() stops a recreate on that path.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Play services resolved through their dialog: run the start again, which opens the menu
		if (!isFinishing() && checkPlayServices()) recreate();

	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 * Also,
	 * If the version is not correct, displays a dialog that allows the user
	 * to download the APK from the Google Play Store.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A dialog is shown only for errors the user can resolve; either way a failed check
			// returns false.
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			}
			return false;
		}
		return true;
	}





	private class GetGCM extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			String codi = "";
			// Stays null when execute throws, so the read below fails too, and the result is
			// "error".
			HttpResponse response = null;
			try {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String regid=prefs.getString(PROPERTY_REG_ID, "");
				HttpClient httpclient = new DefaultHttpClient();
				// The registration id is appended to the query as is, without URL encoding.
				HttpGet httpget = new HttpGet(CommonUtilities.SERVER_URL+"?regId="+regid);
				Log.i("CRIDA", CommonUtilities.SERVER_URL+"?regId="+regid);
				response = httpclient.execute(httpget);
			} catch (Exception e) {
				codi = "error";
			}

			// Lines are joined with no separator, so a body of "12\n34" yields "1234".
			try {
				// Get the response from the file
				BufferedReader in = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				String retour = "";
				// Read line by line the content of the file
				while ((line = in.readLine()) != null) {
					retour += line;
				}
				codi = retour;
			} catch (Exception e) {

				codi = "error";
			}
			return codi;
		}

		/**
		 * Runs on the UI thread; apply() saves the key to preferences asynchronously.
		 */
		protected void onPostExecute(String result) {
			Log.i("NEW GCM",result);
			// Only a real key is stored, so a failed request is retried on next start
			if(!result.equals("") && !result.equals("error")) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("gcm_PK", result);
				Log.i("GUARDEM gcm_PK", "gcm_PK="+result);

				// Commit the edits!
				editor.apply();
			}
		}
	}

}
