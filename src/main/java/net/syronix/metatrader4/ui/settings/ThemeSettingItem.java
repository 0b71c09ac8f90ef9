/*
 * Lets the user choose between following the system, light and dark night modes. The choice is
 * saved under the "UI.Theme" key and applied through AppCompatDelegate. bindView draws the row
 * with the current mode as its hint. showDialog opens a single-choice list, and onThemeSelected
 * turns the picked index into a mode, stores it, applies it and notifies the callback.
 * applySavedTheme reapplies the stored mode, falling back to following the system.
 */
package net.syronix.metatrader4.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Settings;

public class ThemeSettingItem implements SettingItemRenderer
{
    private final Context context;

    ThemeSettingItem(Context context)
    {
        this.context = context;
    }

    /**
     * Reads the live default night mode, not the saved one. Only NO and YES get their own names;
     * any other value, such as follow system, falls into the system label.
     */
    private String getThemeName(Resources res)
    {
        switch (AppCompatDelegate.getDefaultNightMode())
        {
            case AppCompatDelegate.MODE_NIGHT_NO:
                return res.getString(R.string.theme_light);
            case AppCompatDelegate.MODE_NIGHT_YES:
                return res.getString(R.string.theme_dark);
            default:
                return res.getString(R.string.settings_theme_system);
        }
    }

    /**
     * Static, so it can run without a row instance; a missing "UI.Theme" value yields
     * follow-system.
     */
    public static void applySavedTheme()
    {
        AppCompatDelegate.setDefaultNightMode(Settings.getInt("UI.Theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    /**
     * The dialog index maps to a mode: 1 gives light, 2 gives dark, and 0 or any other index gives
     * follow-system. This must match the order of the items array in showDialog.
     */
    private static void onThemeSelected(final Callback callback, DialogInterface dialog, int selectedItem)
    {
        int mode;
        dialog.dismiss();

        if (selectedItem == 1)
        {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (selectedItem == 2)
        {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else
        {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }

        // The mode is stored before it is applied, so a later applySavedTheme restores the same
        // choice.
        Settings.putInt("UI.Theme", mode);
        AppCompatDelegate.setDefaultNightMode(mode);

        // The callback is optional; null skips the notification.
        if (callback != null)
            callback.onDone();
    }

    @Override
    public void showDialog(final Callback callback)
    {
        DialogInterface.OnClickListener pickOnListener = (d, n) -> onThemeSelected(callback, d, n);
        // Reverse of the mapping in onThemeSelected. A stored follow-system or any other value
        // leaves index 0 checked; for example, MODE_NIGHT_YES checks index 2.
        int checkedItem = 0;
        switch (Settings.getInt("UI.Theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        {
            case AppCompatDelegate.MODE_NIGHT_NO:
                checkedItem = 1;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                checkedItem = 2;
                break;
        }

        // Order fixes the indexes onThemeSelected receives: 0 system, 1 light, 2 dark.
        final CharSequence[] items =
                {
                        context.getString(R.string.settings_theme_system),
                        context.getString(R.string.settings_theme_light),
                        context.getString(R.string.settings_theme_dark),
                };

        // Choosing an item applies it at once through pickOnListener. Cancel has a null listener,
        // so it just closes the dialog and keeps the old mode.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.settings_choose_theme)
                .setSingleChoiceItems(items, checkedItem, pickOnListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    @Override
    public View bindView(final SettingItem item, View convertView, ViewGroup parent)
    {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused.
        View view = vi.inflate(R.layout.record_settings_checkbox, parent, false);

        TextView title = view.findViewById(R.id.title);
        TextView hint = view.findViewById(R.id.hint);
        CheckBox check = view.findViewById(R.id.check);

        if (title != null)
            title.setText(item.getTitleRes());

        // The shared checkbox layout is reused, but its checkbox is hidden because this row shows
        // a value, not a toggle.
        if (check != null)
            check.setVisibility(View.GONE);

        // The hint shows the name of the mode in effect.
        final String theme = getThemeName(context.getResources());
        if (theme != null && hint != null)
            hint.setText(theme);

        return view;
    }
}
