/*
 * Stand-in for Account Kit's phone login (its SDK is served only for the old support library and its
 * sign-in service is gone). Every phone login answers an AccountKitError saying the service is not available,
 * unless a test's own call has given a verified number.
 */
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {

    private static String verifiedNumber;

    private AccountKit() {
    }

    /** For tests only: the number that the next phone logins verify; null for none. */
    public static void setVerifiedNumber(String number) {
        verifiedNumber = number;
    }

    /** Checks the user's phone; the callback gets the verified number or the error. */
    public static void logInWithPhone(Context context, AccountKitCallback<String> callback) {
        if (verifiedNumber != null) callback.onSuccess(verifiedNumber);
        else callback.onError(new AccountKitError("Account Kit: the sign-in service is not available"));
    }
}
