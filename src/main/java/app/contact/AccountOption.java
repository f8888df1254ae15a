/*
 * Collects the device's Google-type accounts for display. loadGoogleAccounts asks AccountManager
 * for every registered authenticator and every account, pairs each account with the authenticator
 * of its type, and keeps an option only when that type passes isGoogleAccount. Each option carries
 * the account name, the authenticator's type and a label text read from the authenticator's
 * package. toString joins name and label, and toCharSequences maps a list to those strings in the
 * same order.
 */
package app.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AccountOption {
    private final String accountName;
    private String accountType;
    private CharSequence label;

    /**
     * Type and label stay null when no authenticator matched, which later makes isGoogleAccount
     * false. A label id of 0 means there is no resource to read, and a lookup that yields nothing
     * falls back to an empty label so toString shows only the name.
     */
    private AccountOption(final Context context, final String name, final AuthenticatorDescription authenticator) {
        accountName = name;
        if (authenticator != null) {
            accountType = authenticator.type;
            final String packageName = authenticator.packageName;
            final PackageManager packageManager = context.getPackageManager();
            final int labelId = authenticator.labelId;
            if (labelId != 0 && packageManager != null) {
                this.label = packageManager.getText(packageName, labelId, null);
            }
            if (this.label == null) this.label = "";
        }
    }

    public static CharSequence[] toCharSequences(final ArrayList<AccountOption> list) {
        final int len = list.size();
        final CharSequence[] result = new CharSequence[len];
        for (int i = 0; i < len; i++) result[i] = list.get(i).toString();
        return result;
    }

    public static ArrayList<AccountOption> loadGoogleAccounts(final Context context) {
        final ArrayList<AccountOption> result = new ArrayList<>();
        final AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            final AuthenticatorDescription[] authenticators = accountManager.getAuthenticatorTypes();
            final Account[] accounts = accountManager.getAccounts();
            for (final Account account : accounts) {
                final AuthenticatorDescription authenticator = findAuthenticator(account.type, authenticators);
                final AccountOption a = new AccountOption(context, account.name, authenticator);
                if (a.isGoogleAccount()) result.add(a);
            }
        }
        return result;
    }

    /**
     * Linear scan that returns the first description whose type equals the account type exactly
     * and case-sensitively; it returns null when none matches, including for an empty array.
     */
    private static AuthenticatorDescription findAuthenticator(final String accountType, final AuthenticatorDescription[] items) {
        for (final AuthenticatorDescription d : items) {
            if (d.type != null && d.type.equals(accountType)) return d;
        }
        return null;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isGoogleAccount() {
        // Matching is case-insensitive and on a substring, so any type that contains "google"
        // counts. Without a matching authenticator the type is null and the account does not.
        final String type = (accountType != null) ? accountType.toUpperCase() : "";
        return type.contains("GOOGLE");
    }

    @NotNull
    @Override
    public String toString() {
        // Both parts must be non-empty for the combined form, e.g. name "a" with label "B" gives
        // "a (B)"; otherwise the bare name is returned.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(accountName)) {
            return accountName + " (" + label + ")";
        } else {
            return accountName;
        }
    }
}
