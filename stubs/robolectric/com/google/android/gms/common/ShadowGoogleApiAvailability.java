/*
 * Stand-in for the device's Google Play services on the Robolectric host, which has none: Play services
 * answer SUCCESS unless a test's own call sets another code. Registered in robolectric.properties.
 */
package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int resultCode = ConnectionResult.SUCCESS;

    /** For tests only: the code that Play services answer with. */
    public static void setResultCode(int code) {
        resultCode = code;
    }

    /**
     * Ignores the context; the real method checks the device's installed Play services package.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }

    @Resetter
    public static void reset() {
        resultCode = ConnectionResult.SUCCESS;
    }
}
