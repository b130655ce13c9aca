/*
 * Runs phone sign-in as soon as the screen is created, without setting a layout of its own. On
 * success the verified number is saved under "telefon" in the default shared preferences and the
 * main menu opens. On failure the AccountKitError is handed to ErrorActivity as an extra. Both
 * paths finish this activity, so Back never returns to it.
 */
package com.sylavik.masiesvoltrega;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;

/**
 * Checks the user's phone by SMS through Account Kit.
 */
public class SMSActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountKit.logInWithPhone(this, new AccountKitCallback<String>() {
            public void onSuccess(String telefon) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString("telefon", telefon).apply();
                startActivity(new Intent(SMSActivity.this, MenuInici.class));
                finish();
            }

            public void onError(AccountKitError error) {
                Intent intent = new Intent(SMSActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.HELLO_TOKEN_ACTIVITY_ERROR_EXTRA, error);
                startActivity(intent);
                finish();
            }
        });
    }
}
