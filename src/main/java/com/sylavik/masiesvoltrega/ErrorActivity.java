/*
 * Shows, as text, the AccountKitError passed in the launching Intent, or the R.string.na text when
 * no error was passed.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.accountkit.AccountKitError;

public class ErrorActivity extends AppCompatActivity {

    /**
     * Callers must put the error as a Parcelable extra under this exact name.
     */
    static final String HELLO_TOKEN_ACTIVITY_ERROR_EXTRA = "HELLO_TOKEN_ACTIVITY_ERROR_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        final Intent intent = getIntent();
        final AccountKitError error = intent.getParcelableExtra(HELLO_TOKEN_ACTIVITY_ERROR_EXTRA);
        final TextView errorView = findViewById(R.id.error);
        // If the layout has no view with R.id.error, nothing is shown.
        if (errorView != null) {
            if (error != null) {
                errorView.setText(error.toString());
            } else {
                errorView.setText(R.string.na);
            }
        }
    }
}
