/*
 * Loads the user's messages as XML on a background thread, turns each "comunicat" element into a
 * map of string fields, and shows the maps in a RecyclerView. A load starts from onCreate, from
 * every onResume (so a first start begins two loads), and from a pull-to-refresh. Each finished
 * load builds a fresh adapter, clears the launcher badge and stops the refresh spinner. Tapping a
 * row copies that row's displayed texts into an Intent for SingleMenuItemActivity. The request URL
 * carries the gcm_PK that MainActivity stores in the default shared preferences.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

	// All static variables
	static final String URL = CommonUtilities.XML_URL + "?usu_pk=" + CommonUtilities.USU_PK;
	// XML node keys
	static final String KEY_ITEM = "comunicat"; // parent node
	/**
	 * Each key is used three ways: as the XML child tag read by the parser, as the map key the
	 * adapter binds, and as the Intent extra name.
	 */
	static final String KEY_PK = "id";
	static final String KEY_LLEGIT = "llegit";
	static final String KEY_REMITENT = "remitent";
	static final String KEY_DEMANARESPOSTA = "demanaresposta";
	static final String KEY_RESPOSTA = "resposta";
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	/**
	 * This is not an XML tag; it is only a map key, and it holds a fixed label that is set only
	 * for entries that have an image.
	 */
	static final String KEY_URLTXT = "txt_imatgeadjunta";

	/**
	 * Replaced by a new instance on every finished load, so it always reflects the latest result
	 * list.
	 */
	MyRecyclerViewAdapter adapter;
	SwipeRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		refreshLayout = findViewById(R.id.swipeLayout);

		new loadmore().execute();

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new loadmore().execute();
				Toast.makeText(getApplicationContext(), "Actualitzat", Toast.LENGTH_SHORT).show();

			}

		});
	}

	@Override
	public void onItemClick(View view, int position) {
		Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);

		// Values are read back from the tapped row's TextViews rather than from the map, so the
		// Intent gets exactly the text the adapter put into those views.
		String descripcio=((TextView) view.findViewById(R.id.descripcio)).getText().toString();
		String data=((TextView) view.findViewById(R.id.data)).getText().toString();
		String urlimg=((TextView) view.findViewById(R.id.url_img)).getText().toString();
		String pk=((TextView) view.findViewById(R.id.com_PK)).getText().toString();
		String lle=((TextView) view.findViewById(R.id.llegit)).getText().toString();
		String remcom=((TextView) view.findViewById(R.id.remitent)).getText().toString();
		String demresp=((TextView) view.findViewById(R.id.demanaresposta)).getText().toString();
		String respcom=((TextView) view.findViewById(R.id.resposta)).getText().toString();

		Intent in = new Intent(getApplicationContext(), SingleMenuItemActivity.class);

		in.putExtra(KEY_DATA, data);
		in.putExtra(KEY_DESC, descripcio);
		in.putExtra(KEY_PK, pk);
		in.putExtra(KEY_URLIMG, urlimg);
		in.putExtra(KEY_LLEGIT, lle);
		in.putExtra(KEY_REMITENT, remcom);
		in.putExtra(KEY_DEMANARESPOSTA, demresp);
		in.putExtra(KEY_RESPOSTA, respcom);

		startActivity(in);

	}

	/**
	 * Runs on the UI thread from onPostExecute; each call installs a new layout manager and
	 * adapter over the given list, replacing whatever list was shown before.
	 */
	public void actualitzaLlistat(ArrayList<HashMap<String, String>> menuItems) {

		RecyclerView rvNumbers = findViewById(R.id.rvNumbers);
		// Setting the layoutManager
		rvNumbers.setLayoutManager(new LinearLayoutManager(this));

		adapter = new MyRecyclerViewAdapter(this, menuItems);
		adapter.setClickListener(this);
		adapter.notifyDataSetChanged();
		// Setting the adapter
		rvNumbers.setAdapter(adapter);



	}

	public void onResume(){
		super.onResume();
		new loadmore().execute();

	}


	/**
	 * Fetches and parses off the main thread, then hands the list to actualitzaLlistat on the UI
	 * thread.
	 */
	private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>> {

		protected ArrayList<HashMap<String, String>> doInBackground(Void... paramss) {
			// Keys i valors del XML

			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			// Reads the key saved by MainActivity; when none is stored, the default "" makes the
			// URL end in "&gcm_PK=".
			String gcmPK = (PreferenceManager.getDefaultSharedPreferences(AndroidXMLParsingActivity.this.getApplicationContext())).getString("gcm_PK", "");
			String xml="";
			xml = parser.getXmlFromUrl(URL+"&gcm_PK="+gcmPK);
			Log.i("XML", URL+"&gcm_PK="+gcmPK);
			try {
				// Turns each char back into one ISO-8859-1 byte and decodes the bytes with the
				// platform default charset (UTF-8 on Android). For example, the two chars "Ã©"
				// become bytes C3 A9, which decode to "é".
				xml = new String(xml.getBytes("ISO-8859-1"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Document doc = parser.getDomElement(xml); // getting DOM element

			// Matches every "comunicat" element in document order at any depth; if there are none,
			// the loop is skipped and an empty list is shown.
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all item nodes <item>
			for (int i = 0; i < nl.getLength(); i++) {

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value

				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
				map.put(KEY_LLEGIT, parser.getValue(e, KEY_LLEGIT));
				map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
				map.put(KEY_PK, parser.getValue(e, KEY_PK));
				map.put(KEY_DEMANARESPOSTA, parser.getValue(e, KEY_DEMANARESPOSTA));
				map.put(KEY_RESPOSTA, parser.getValue(e, KEY_RESPOSTA));
				// The image entries are added only for a non-empty img, so rows without an image
				// have neither the img key nor the label key in their map.
				if(parser.getValue(e, KEY_URLIMG).length()>0) {
					map.put(KEY_URLTXT, "(imatge adjunta)");
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
				}

				Log.i("DADES", "Demana resposta:"+parser.getValue(e, KEY_DEMANARESPOSTA)+" "+parser.getValue(e, KEY_DATA) + " " + parser.getValue(e, KEY_DESC) + " " + parser.getValue(e, KEY_URLIMG));

				// adding HashList to ArrayList
				menuItems.add(map);
			}

			return menuItems;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			actualitzaLlistat(menuItems);

			//Eliminem el badge
			ShortcutBadger.removeCount(getApplicationContext());

			// Stops the swipe spinner whichever of the three triggers started the load.
			refreshLayout.setRefreshing(false);


		}

	}





}
