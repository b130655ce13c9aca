/*
 * Shows one notice passed in through intent extras and reports to the server what the user does
 * with it. When a notice whose read flag is not "1" opens, a background GET marks it read. If the
 * notice asks for an answer, the stored answer is shown, or else an input and a send button
 * appear. Both server calls go through EnviaServidor, and only a successful send switches the
 * screen to the read-only answer view.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SingleMenuItemActivity extends AppCompatActivity {

	private String pk, gcmPK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);

		Intent in = getIntent();
		pk = in.getStringExtra(AndroidXMLParsingActivity.KEY_PK);
		// Falls back to an empty key when none is stored, so the server calls then carry an empty
		// gcm_PK.
		gcmPK = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcm_PK", "");

		((TextView) findViewById(R.id.data)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_DATA));
		((TextView) findViewById(R.id.remitent)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_REMITENT));
		((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_DESC));

		String img = in.getStringExtra(AndroidXMLParsingActivity.KEY_URLIMG);
		// The image view is shown and loaded only for a non-empty URL; a null or empty extra
		// leaves it as the layout defines it.
		if (img != null && img.length() > 0) {
			WebView imatge = findViewById(R.id.imatge);
			imatge.setVisibility(View.VISIBLE);
			imatge.loadUrl(img);
		}

		// Avisem el servidor que aquest usuari ha llegit el comunicat
		if (!"1".equals(in.getStringExtra(AndroidXMLParsingActivity.KEY_LLEGIT)))
			new EnviaServidor(null).execute(CommonUtilities.LLEGIT_URL + "?id=" + pk + "&gcm_PK=" + gcmPK);

		if ("1".equals(in.getStringExtra(AndroidXMLParsingActivity.KEY_DEMANARESPOSTA))) {
			String resposta = in.getStringExtra(AndroidXMLParsingActivity.KEY_RESPOSTA);
			if (resposta != null && resposta.length() > 0) {
				mostraResposta(resposta);
			} else {
				final EditText txtResposta = findViewById(R.id.txtResposta);
				txtResposta.setVisibility(View.VISIBLE);
				findViewById(R.id.btnResposta).setVisibility(View.VISIBLE);
				findViewById(R.id.btnResposta).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String resposta = txtResposta.getText().toString();
						// Answers that are empty or only whitespace are ignored and nothing is
						// sent.
						if (resposta.trim().length() == 0) return;
						try {
							// The answer is URL-encoded as ISO-8859-1, the same charset XMLParser
							// uses to decode the server's lists.
							new EnviaServidor(resposta).execute(CommonUtilities.RESPOSTA_URL + "?id=" + pk + "&gcm_PK=" + gcmPK
									+ "&resposta=" + URLEncoder.encode(resposta, "ISO-8859-1"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Used both when a stored answer arrives with the intent and after the server accepts a new
	 * one; it hides the input and the button.
	 */
	private void mostraResposta(String resposta) {
		TextView txt = findViewById(R.id.resposta);
		txt.setText(resposta);
		txt.setVisibility(View.VISIBLE);
		findViewById(R.id.txtResposta).setVisibility(View.GONE);
		findViewById(R.id.btnResposta).setVisibility(View.GONE);
	}

	private class EnviaServidor extends AsyncTask<String, Void, Boolean> {
		private final String resposta;

		EnviaServidor(String resposta) {
			this.resposta = resposta;
		}

		/**
		 * Any exception, including a network failure, is reported as false rather than thrown.
		 */
		protected Boolean doInBackground(String... urls) {
			try {
				Log.i("CRIDA", urls[0]);
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
				response.getEntity().consumeContent();
				return response.getStatusLine().getStatusCode() == 200;
			} catch (Exception e) {
				return false;
			}
		}

		protected void onPostExecute(Boolean ok) {
			// The input turns read-only only after a 200 reply, so after a failure the user can
			// send again; mark-read calls pass a null answer and never get here.
			if (ok && resposta != null) mostraResposta(resposta);
		}
	}
}
