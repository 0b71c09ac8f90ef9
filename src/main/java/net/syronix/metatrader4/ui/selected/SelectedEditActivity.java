/*
 * Edits the user's selected symbols with a SelectedEditFragment and saves the list through the
 * Terminal when the activity is destroyed. The wide layout puts the editor in a left panel and a
 * SymbolInfoFragment in a right panel. Add mode swaps that right panel for a SymbolsFragment, and
 * Done puts the info panel back. The narrow layout instead starts SymbolsActivity to add symbols.
 * The delete command puts the editor into selection mode, and the back key leaves it. Menu ids 1,
 * 2 and 3 mean add, delete and done, and onCreateMenu and onOptionsItemSelected must agree on
 * them.
 */
package net.syronix.metatrader4.ui.selected;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.support.MenuBuilder;
import net.syronix.metatrader4.ui.support.MenuItemWrapper;
import net.syronix.metatrader4.ui.symbols.SymbolInfoFragment;
import net.syronix.metatrader4.ui.symbols.SymbolsActivity;
import net.syronix.metatrader4.ui.symbols.SymbolsFragment;
import net.syronix.metatrader4.ui.symbols.SymbolSelectionListener;

public class SelectedEditActivity extends MetaTraderBaseActivity implements MenuActionsProvider,
                                                                            SymbolSelectionListener
{

    /**
     * Created in every onCreate, while infoFragment is created only for the wide layout and stays
     * null on the narrow one.
     */
    private SelectedEditFragment editFragment;
    private SymbolInfoFragment   infoFragment;
    /**
     * True while the right panel shows the symbol picker; it decides whether the menu shows Done
     * or Add/Delete.
     */
    private boolean addMode = false;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // A new fragment is created and put in place on each create, including re-creation after a
        // configuration change.
        editFragment = new SelectedEditFragment();
        if (isWideLayout()) {
            setTitle(R.string.menu_selected_edit);
            setContentView(R.layout.activity_selected_symbols_edit_wide);
            enableHomeUp();
            getSupportFragmentManager().beginTransaction().replace(R.id.left_panel, editFragment)
                    .commit();

            // add info fragment
            infoFragment = new SymbolInfoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.right_panel, infoFragment)
                    .commit();
        } else {
            setTitle(R.string.title_edit_symbols);
            setContentView(R.layout.activity_selected_symbols_edit);
            getSupportFragmentManager().beginTransaction().replace(R.id.selected_edit_fragment,
                    editFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // The selected list is saved once, when the activity is destroyed, rather than after
            // each edit.
            terminal.selectedSave();
        }
    }

    @Override
    public final boolean onCreateMenu(MenuBuilder menu)
    {

        boolean result = false;
        // In add mode only Done is offered; in the other mode Add and Delete appear together, and
        // true is returned only if the items were added.
        if (addMode) {
            MenuItemWrapper done = menu.add(0, 3, 0, getString(R.string
                    .button_done));
            if (done != null) {
                done.setIcon(R.drawable.ic_menu_done);
                done.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem
                        .SHOW_AS_ACTION_ALWAYS);
                result = true;
            }
        } else {
            MenuItemWrapper add = menu.add(0, 1, 0, getString(R.string
                    .add_symbol));
            if (add != null) {
                add.setIcon(R.drawable.ic_menu_add);
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem
                        .SHOW_AS_ACTION_ALWAYS);
                // Add and Delete are disabled while the editor is in selection mode, because
                // selection mode is left through the back key.
                add.setEnabled(editFragment == null || !editFragment.isSelectionMode());
                MenuItemWrapper delete = menu.add(0, 2, 0, getString(R
                        .string.delete_symbols));
                if (delete != null) {
                    delete.setIcon(R.drawable.ic_menu_delete);
                    delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem
                            .SHOW_AS_ACTION_ALWAYS);
                    delete.setEnabled(editFragment == null || !editFragment.isSelectionMode());
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = true;
        switch(item.getItemId()) {
        // Done restores the info fragment in the right panel with the editor's current selection
        // and returns the menu to Add/Delete.
        case 3:
            if (editFragment != null) {
                editFragment.setAddMode(true);
                infoFragment.setSymbols(editFragment.getSelectedSymbols());
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.right_panel, infoFragment)
                    .commit();
            addMode = false;
            refreshMenu();
            break;
        case 1:
            // In the wide layout the right panel becomes a SymbolsFragment, and the shadow
            // background moves to the left panel.
            if (isWideLayout()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.right_panel, new
                        SymbolsFragment()).commit();
                View left = findViewById(R.id.left_panel);
                if (left != null) {
                    left.setBackgroundResource(R.drawable.create_account_shadow_right);
                }
                View right = findViewById(R.id.right_panel);
                if (right != null) {
                    right.setBackgroundDrawable(null);
                }
                addMode = true;
                if (editFragment != null) {
                    editFragment.setAddMode(false);
                }
                refreshMenu();
            } else {
                // In the narrow layout adding happens in SymbolsActivity, and onResume refreshes
                // the editor when the user comes back.
                Intent intent = new Intent(this, SymbolsActivity.class);
                startActivity(intent);
            }
            break;
        case 2:
            if (editFragment != null) {
                // Delete only switches the editor into selection mode; the removal itself is left
                // to the fragment.
                editFragment.setSelectionMode(true);
                refreshMenu();
            }
            break;
        case android.R.id.home:
            finish();
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        boolean result;
        // A first back press in selection mode only leaves that mode and rebuilds the menu so Add
        // and Delete are enabled again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && editFragment !=
                                                                               null &&
            editFragment.isSelectionMode()) {
            editFragment.setSelectionMode(false);
            refreshMenu();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (editFragment != null) {
            editFragment.refresh();
        }
    }

    @Override
    public final void onSymbolIndexSelected(int index) {
        // Selecting a row shows that symbol's details, but only when the wide layout's info panel
        // exists.
        if (isWideLayout() && infoFragment != null) {
            infoFragment.showSymbol(index);
        }
    }

    @Override
    public final void onSymbolSelected(SymbolRecord symbolRecord) {
        // Symbols chosen in the wide layout's picker are added to the editor by name, after the
        // editor is refreshed.
        if (isWideLayout()) {
            editFragment.refresh();
            editFragment.addSymbol(symbolRecord.name);
        }
    }
}
