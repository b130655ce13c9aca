/* Stand-in for Account Kit (see AccountKit): a login's error, passed to ErrorActivity in an Intent. */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only a message; Account Kit's class also holds an error type and code.
 */
public final class AccountKitError implements Parcelable {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Creator<AccountKitError> CREATOR = new Creator<AccountKitError>() {
        public AccountKitError createFromParcel(Parcel in) {
            return new AccountKitError(in.readString());
        }

        public AccountKitError[] newArray(int size) {
            return new AccountKitError[size];
        }
    };
}
