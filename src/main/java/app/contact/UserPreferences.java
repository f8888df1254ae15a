/*
 * Reads and writes settings in the app's default SharedPreferences. The static methods go to
 * storage on each call. An instance caches the selected account, phone-off flag, tablet mode and
 * popup flag, and sees stored values only after load; until then its fields hold their defaults.
 * saveSelectedAccount writes storage without touching any instance, so a cached copy stays stale
 * until load runs again, whereas setTnsPopupClosed updates both the field and storage.
 */
package app.contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Stores user preferences
 */
public class UserPreferences
{
    // Selected account in accounts list
    private String selectedAccount = null;
    // Phone off setting
    private boolean phoneOff = false;
    // Tablet mode setting (0, 1 or 2)
    private byte tabletMode = 0;
    // Whether the tns popup has been closed
    private boolean tnsPopupClosed = false;

    public static boolean isAltCompaniesEnabled(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key was never stored, but gives false if no preferences object
        // is returned, the opposite of shouldShowOnlyUnknown's null case.
        return preferences != null && preferences.getBoolean("pref_key_alt_companies", true);
    }

    public static boolean shouldShowOnlyUnknown(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored flag, which defaults to true when it has never been stored. It is
        // also true when no preferences exist.
        return preferences == null || preferences.getBoolean("pref_key_only_unknown", true);
    }

    public static void saveSelectedAccount(Context context, String accountNumber)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pref_key_select_account", accountNumber);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new account.
        editor.apply();
    }

    public String getSelectedAccount()
    {
        return selectedAccount;
    }

    public byte getTabletMode()
    {
        return tabletMode;
    }

    public boolean isPhoneOff()
    {
        return phoneOff;
    }

    /**
     * Load user settings from shared preferences
     */
    public void load(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences != null)
        {
            selectedAccount = preferences.getString("pref_key_select_account", null);
            phoneOff = preferences.getBoolean("pref_key_phone_off", false);
            tnsPopupClosed = preferences.getBoolean("pref_key_tns_popup_closed", false);
            // Reset first so that a missing or empty stored value yields 0 rather than a value
            // left from an earlier load. Mapping: "0" gives 0, "1" gives 1, and any other
            // non-empty text, such as "2" or "abc", gives 2.
            tabletMode = 0;
            String tabletModeStr = preferences.getString("pref_key_tablet_mode", null);
            if(!TextUtils.isEmpty(tabletModeStr))
            {
                if(TextUtils.equals(tabletModeStr, "0"))
                {
                    tabletMode = 0;
                }
                else if(TextUtils.equals(tabletModeStr, "1"))
                {
                    tabletMode = 1;
                }
                else
                {
                    tabletMode = 2;
                }
            }
        }
    }

    public void setTnsPopupClosed(Context context)
    {
        tnsPopupClosed = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("pref_key_tns_popup_closed", true);
        editor.apply();
    }

    public boolean isTnsPopupClosed()
    {
        return tnsPopupClosed;
    }
}
