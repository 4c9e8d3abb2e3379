package es.obdato.qvolslleida.util.mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Finds the address of the device's Google account.
 */
public final class UserEmailFetcher {

	private UserEmailFetcher() {
	}

	/** The name of the first com.google account, or null when there is none. */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
