/*
 * Shows agenda entries fetched as XML in a ListView through a SimpleAdapter, optionally filtered
 * by a search text. The first load runs from onCreate with an empty search; later loads run with
 * the box's text when the keyboard's Done action fires or Buscador is called. Each load parses
 * every "agenda" element into a map of dates, description and optional image fields, and replaces
 * the list's adapter. Tapping a row sends the row's displayed texts to
 * SingleMenuItemActivityAgenda. MostraCalendari downloads a PDF through DownloadManager, or asks
 * for storage permission first.
 */
package com.sylavik.masiesvoltrega;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityAgenda extends AppCompatActivity {

	// All static variables
	static final String URL = CommonUtilities.XML_AGENDA_URL + "?usu_pk=" + CommonUtilities.USU_PK;
	private String txt_search;
	EditText txtSearch;
	// XML node keys
	static final String KEY_ITEM = "agenda"; // parent node
	static final String KEY_DATA = "data";
	static final String KEY_DATAFI = "datafi";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	/**
	 * A map-only key for a fixed label, set only when the entry has an image; it is not read from
	 * the XML.
	 */
	static final String KEY_URLTXT = "txt_imatgeadjunta";

	// XML node objects
	public ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		// An empty search string loads the unfiltered agenda; it reaches the URL as
		// "&txt_search=".
		new loadmore().execute(""); //Aquesta funció s'encarrega de fer la crida al WS i recuperar la llista

		// selecting single ListView item
		((ListView) findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Reads back from the row's views what the SimpleAdapter bound; for an entry
				// without an image, url_img holds "".
				String descripcio=((TextView) view.findViewById(R.id.descripcio)).getText().toString();
				String data=((TextView) view.findViewById(R.id.data)).getText().toString();
				String datafi=((TextView) view.findViewById(R.id.datafi)).getText().toString();

				String urlimg=((TextView) view.findViewById(R.id.url_img)).getText().toString();

				Intent in = new Intent(getApplicationContext(), SingleMenuItemActivityAgenda.class);

				in.putExtra(KEY_DATA, data);
				in.putExtra(KEY_DATAFI, datafi);
				in.putExtra(KEY_DESC, descripcio);
				in.putExtra(KEY_URLIMG, urlimg);

				startActivity(in);

			}


		});



		txtSearch=findViewById(R.id.txtSearch);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action starts a search; returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String txtsearch=txtSearch.getText().toString();
					new loadmore().execute(txtsearch); //Aquesta funció s'encarrega de fer la crida al WS i recuperar la llista

					// Hides the keyboard once the search has been started.
					InputMethodManager inputMethodManager = (InputMethodManager) AndroidXMLParsingActivityAgenda.this.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					handled = true;

				}
				return handled;
			}
		});

	}

	public String gettxtSearch() {
		return txt_search;
	}

	/**
	 * Takes a View so it has the signature of a click handler.
	 */
	public void MostraCalendari(View v){

		// The fully qualified android.Manifest is needed because this package's own Manifest class
		// would otherwise be picked by the simple name.
		if(ActivityCompat.checkSelfPermission(AndroidXMLParsingActivityAgenda.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
			DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri downloadUri = Uri.parse("http://push.example/app/agenda.php");

			final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// Save the file to Downloads.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "agenda.pdf");
			dm.enqueue(request);
		}else{
			// Only the permission request happens in this branch; no download starts here, so a
			// later call once the permission is granted does the download.
			ActivityCompat.requestPermissions(AndroidXMLParsingActivityAgenda.this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1024);
		}



	}



	/**
	 * Reloads the agenda filtered by the text typed in the search box.
	 * */
	public void Buscador(View v) {

		// Same flow as the keyboard Done action: it reads the box, starts a filtered load and
		// hides the keyboard.
		txtSearch=findViewById(R.id.txtSearch);
		String txtsearch=txtSearch.getText().toString();
		Log.i("txt_search", txtsearch);
		new loadmore().execute(txtsearch); //Aquesta funció s'encarrega de fer la crida al WS i recuperar la llista

		InputMethodManager inputMethodManager = (InputMethodManager) AndroidXMLParsingActivityAgenda.this.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);


	}
	/**
	 * Expects exactly one String argument (the search text), which every caller in this class
	 * passes.
	 */
	private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		private String parameter;

		protected ArrayList<HashMap<String, String>> doInBackground(String... parameters) {

			parameter = parameters[0];
			Log.i("AQUIIII", parameter);
			// Keys i valors del XML

			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			String xml = "";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// The stored registration id is sent as reg_id; when none is stored it is sent as an
			// empty value.
			String regid = prefs.getString("registration_id", "");




			try {
				// Percent-encodes the search as ISO-8859-1 bytes, for example "café rosa" becomes
				// "caf%E9+rosa". Java requires every platform to support ISO-8859-1.
				parameter = URLEncoder.encode(parameter, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				parameter = null;
			}


			xml = parser.getXmlFromUrl(URL+"&reg_id="+regid+"&txt_search="+parameter);
			Log.i("CRIDA", URL+"&reg_id="+regid+"&txt_search="+parameter);
			try {
				// Same char-to-byte re-decode as in the message list: chars become ISO-8859-1
				// bytes and are decoded as the default charset.
				xml = new String(xml.getBytes("ISO-8859-1"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Document doc = parser.getDomElement(xml); // getting DOM element

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all item nodes <item>
			for (int i = 0; i < nl.getLength(); i++) {

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value

				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DATAFI, parser.getValue(e, KEY_DATAFI));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
				// The image keys are added only for a non-empty img, and here the label text is
				// Spanish.
				if(parser.getValue(e, KEY_URLIMG).length()>0){
					map.put(KEY_URLTXT, "(imagen adjunta)");
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
				}
				Log.i("DADES", parser.getValue(e, KEY_DATA) + " "+parser.getValue(e, KEY_DATAFI) + " " + parser.getValue(e, KEY_DESC) + " " + parser.getValue(e, KEY_URLIMG));

				// adding HashList to ArrayList
				menuItems.add(map);
			}



			return menuItems;
		}


		/**
		 * SimpleAdapter pairs the from-keys with the view ids by position; keys missing from a map
		 * bind as empty text.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);

			// A NullPointerException is caught and logged, leaving the previously set adapter in
			// place.
			try {
				// Adding menuItems to ListView
				ListAdapter adapter = new SimpleAdapter(
						AndroidXMLParsingActivityAgenda.this, menuItems,
						R.layout.list_item2, new String[] {
						KEY_DESC, KEY_DATA, KEY_DATAFI, KEY_URLIMG, KEY_URLTXT }, new int[] {
						R.id.descripcio, R.id.data,  R.id.datafi, R.id.url_img, R.id.txt_imatgeadjunta});
				((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
			}catch(NullPointerException e){ e.printStackTrace(); }


		}

	}



}
