/* Stand-in for Account Kit (see AccountKit): the answer of a login. */
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
