/*
 * Shows one agenda event from the extras sent by the agenda list: start date, end date and
 * description. It can also show an optional image loaded into a WebView.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SingleMenuItemActivityAgenda extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item2);

		Intent in = getIntent();
		((TextView) findViewById(R.id.data)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATA));
		((TextView) findViewById(R.id.datafi)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATAFI));
		((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DESC));

		String img = in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_URLIMG);
		// The image view is made visible and loaded only when the URL extra is present and
		// non-empty.
		if (img != null && img.length() > 0) {
			WebView imatge = findViewById(R.id.imatge);
			imatge.setVisibility(View.VISIBLE);
			imatge.loadUrl(img);
		}
	}
}
