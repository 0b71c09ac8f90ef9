/*
 * Lets the user pick a "com.google" account or lists those accounts. From API 23, chooseAccount
 * launches the platform account chooser through the given launcher; listAccounts reads the account
 * names from AccountManager and reports them, or any exception thrown, to the DataCallback.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultLauncher;

public class AccountPicker {

    public void chooseAccount(Context context, ActivityResultLauncher<Intent> launcher, DataCallback<List<String>> callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The account picked in the chooser comes back through whatever result callback the
            // launcher was registered with, not through callback.
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null, new String[]{"com.google"}, null, null, null, null);
            if (intent != null) {
                launcher.launch(intent);
            } else {
                // No chooser intent available, fall back to listing the accounts directly
                listAccounts(context, callback);
            }
        }
    }

    public void listAccounts(Context context, DataCallback<List<String>> callback) {
        try {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> accountNames = new ArrayList<>();
            // A null array and a device with no such accounts both give an empty list, which still
            // goes to onSuccess.
            if (accounts != null) {
                for (Account account : accounts) {
                    accountNames.add(account.name);
                }
            }
            callback.onSuccess(accountNames);
        }  catch (Exception error) {
            callback.onFailure(error);
        }
    }
}
