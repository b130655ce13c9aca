/*
 * Keeps the server-side record of this device current whenever Firebase issues a new token.
 * onTokenRefresh passes the token to sendRegistrationToServer. If a previous token is stored, that
 * method first POSTs the old and new tokens to the registration endpoint through registroServidor
 * and post, and saves the reply as "gcm_PK". It then stores the new token under "registration_id".
 * If no "gcm_PK" exists yet, it runs GetGCM in the background to fetch one. The two preference
 * keys are the state shared with MenuInici, which reads "gcm_PK" to build its page addresses.
 */
package com.sylavik.masiesvoltrega;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);

    }
    /**
     * Checking for a stored token before saving the new one means the very first token skips the
     * old-to-new update and goes through GetGCM instead.
     */
    private void sendRegistrationToServer(String token) {

        //Comprova si s'ha generat algún token
        //si es així, executa registroServidor
        if (getTokenFromPrefs() != null){
            // Must run before saveTokenToPrefs, because registroServidor reads the still-stored
            // previous token as "oldregId".
            registroServidor(token);
        }

        //guarda el token a les preferències
        saveTokenToPrefs(token);
        Log.d(TAG, "Token guardat a preferències: " + token);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mGCM_PK = prefs.getString("gcm_PK","");

        //Comprova si s'ha assignat new GCM_PK i si no és així ho demana
        if (mGCM_PK.equals("")&&!getTokenFromPrefs().equals("")){
            // The argument is ignored, because doInBackground reads "registration_id" from
            // preferences instead.
            new GetGCM().execute("");
        }

    }
    /**
     * Runs a GET with the stored token off the main thread, then saves the reply body as "gcm_PK"
     * on the main thread in onPostExecute.
     */
    private class GetGCM extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String regId=prefs.getString("registration_id","");
            HttpResponse response = null;
            try {
                //Enviem el token a l'script register_gcm.php
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet("https://portal.example/app/register_gcm.php?regId="+ regId);
                Log.i("CRIDA", "https://portal.example/app/register_gcm.php?regId="+ regId);
                response = httpclient.execute(httpget);
            }
            catch(Exception e){
                // If the request throws, response stays null, the read below throws too, and the
                // result is still "error".
                status = "error";
            }

            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String sResponse="";
                String s = "";
                // Concatenates the lines and drops the line breaks, so a body of "57\n" becomes
                // "57".
                while ((s = reader.readLine()) != null) {
                    sResponse += s;
                }
                status =  sResponse;
            }
            catch(Exception e){
                status = "error";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String NewGCM_PK) {

            //Comprova si el new GCM_PK és diferent de buit i d'error i aleshores el guarda


            Log.i("NEW GCM", NewGCM_PK);

            // An empty body or the "error" marker leaves any stored gcm_PK untouched.
            if (!NewGCM_PK.equals("") && !NewGCM_PK.equals("error")){
                Context context = getApplicationContext();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("gcm_PK", NewGCM_PK);
                Log.i("GUARDEM gcm_PK", "gcm_PK="+NewGCM_PK);
                editor.apply();

            }

        }
    }

    private void saveTokenToPrefs(String _token) {
        // Access Shared Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Save to SharedPreferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", _token);
        editor.apply();
    }

    public String getTokenFromPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The null default lets callers tell a token that was never stored apart from a stored
        // one, which is what sendRegistrationToServer tests.
        return preferences.getString("registration_id", null);
    }

    public void setGCM_PK(String gcm_PK) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gcm_PK", gcm_PK);
        editor.apply();
        Log.v(TAG, "GUARDEM gcm_PK: " + gcm_PK);

    }



    /**
     * Returns true only when post completes with status 200. On an IOException, the result stays
     * false and gcm_PK is not changed.
     */
    private boolean registroServidor(String regId){

        String response = null;
        Map<String, String> donnees = new HashMap<String, String>();
        boolean result=false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mGCM_PK = prefs.getString("gcm_PK","");


        // Still holds the previous token here, because the caller saves the new token only after
        // this method returns.
        donnees.put("oldregId",getTokenFromPrefs());
        donnees.put("regId", regId);
        donnees.put("gcm_PK",mGCM_PK);
        donnees.put("usu_pk",CommonUtilities.USU_PK);

        try {
            response = post("https://portal.example/app/register_gcm.php", donnees);

            result=true;

            // The whole reply body becomes the new stored gcm_PK.
            this.setGCM_PK(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the map as a form body of key=value pairs joined by '&'. For example, regId=a and
     * gcm_PK=7 give "regId=a&gcm_PK=7". The pair order follows the HashMap iteration, so it is not
     * fixed. The method returns the reply text, or throws IOException on any status other than
     * 200.
     */
    private static String post(String endpoint, Map<String, String> params)throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // Converts the checked exception to an unchecked one, so the IOException catch in
            // registroServidor does not handle a bad address.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constrói els paràmetres de la requisició
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Announces the exact body length up front and streams without buffering, so exactly
            // bytes.length bytes must be written below.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response

            Reader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder total = new StringBuilder();
            // Reads the whole reply one character at a time before the status is checked.
            for (int d; (d = r.read()) != -1; ) {
                total.append((char) d);
            }
            String r1 = total.toString();

            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
            //Aquesta és la resposta que volem que ens doni, el codi del client
            return r1;
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
