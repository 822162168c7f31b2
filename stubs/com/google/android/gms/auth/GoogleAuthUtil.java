/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services (the device
 * program that hands out OAuth tokens, which this host lacks). It hands on to the device's
 * AccountManager: a token is given only for a "com.google" account on the device, and it is kept
 * there as the account's token for the scope, so the same one comes back until it is cleared. A new
 * token is a random one; the server stand-ins take any token. No consent screen is needed.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            accountManager.setAuthToken(account, scope, token);
        }
        return token;
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, new Account(accountName, ACCOUNT_TYPE), scope);
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }
}
