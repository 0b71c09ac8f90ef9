/*
 * Lets the user browse entries supplied by a StorageDrawerAdapter and pick one, returning it to
 * the caller as a file Uri result. The places adapter builds every listing: loadEntries(null)
 * gives the root of the selected place, and loadEntries(item) gives the children of an entry.
 * FileListAdapter shows that listing in the content list. A click on an entry either opens it or
 * returns it as the result. The depth counter only decides whether Back resets to the root or
 * closes the screen. Titles go to the toolbar on phone layouts and to the action bar otherwise.
 */
package net.syronix.common.ui.FileChooser;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;

import net.syronix.common.ui.Toolbar;
import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.DrawerItem;
import unnamed.StorageDrawerAdapter;

public class FileChooserActivity
        extends Activity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private FileListAdapter     fileAdapter;
    private StorageDrawerAdapter placesAdapter;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Counts entries opened since the last reset to a root listing. It is only ever compared with
     * zero, so Back returns straight to the root rather than going up one level.
     */
    private int depth = 0;

    private void returnFile(String path) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (depth > 0) {
            // Position -1 makes FileListAdapter.getItem return null, which sends onItemClick into
            // its reset branch: depth becomes 0 and the root of the selected place is shown again.
            onItemClick(null, null, -1, -1);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled, and it toggles the drawer. On tablets
        // drawerLayout is never assigned, so nothing happens there.
        if (R.id.actionbar_back == v.getId()) {
            View navigationDrawer = findViewById(R.id.drawer);
            if (drawerLayout != null && navigationDrawer != null) {
                if (drawerLayout.isDrawerOpen(navigationDrawer)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(navigationDrawer);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet layout needs no window features. On phones the title is hidden and action
        // modes overlay the content; these features must be requested before setContentView, or
        // Android throws.
        if (DisplayUtils.isTablet()) {
            setContentView(R.layout.fragment_file_chooser_wide);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            setContentView(R.layout.fragment_file_chooser);
        }

        // data adapters
        placesAdapter = new StorageDrawerAdapter(this, R.layout.record_file_chooser);
        ListView content = (ListView) findViewById(R.id.content_list);
        // If the layout has no content list, fileAdapter stays null, which is why the drawer click
        // handler checks it.
        if (content != null) {
            fileAdapter = new FileListAdapter(this, placesAdapter.loadEntries(null));
            content.setAdapter(fileAdapter);
            content.setOnItemClickListener(this);
        }

        // drawerLayout and toolbar are set only here, so on tablets both stay null and setTitle
        // falls back to the action bar.
        if (!DisplayUtils.isTablet()) {
            // actionbar
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            if (toolbar != null) {
                ImageView backIcon = (ImageView) toolbar.findViewById(R.id.actionbar_back_icon);
                if (backIcon != null) {
                    backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_navigation_drawer));
                }
                View actionbarBack = toolbar.findViewById(R.id.actionbar_back);
                if (actionbarBack != null) {
                    actionbarBack.setClickable(true);
                    actionbarBack.setOnClickListener(this);
                }
            }
        }

        // drawer
        ListView list = (ListView) findViewById(R.id.places_list);
        list.setAdapter(placesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View ignored, int clicked, long id) {
                // Choosing a place marks it selected, redraws the drawer to show the highlight,
                // retitles the screen, loads that place's root entries and closes the drawer.
                placesAdapter.setSelectedIndex(clicked);
                placesAdapter.notifyDataSetChanged();
                setTitle(placesAdapter.getSelectedTitle());
                if (fileAdapter != null) {
                    fileAdapter.setItems(placesAdapter.loadEntries(null));
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        });

        // initial setup
        setTitle(placesAdapter.getSelectedTitle());
    }

    @Override
    public void onItemClick(AdapterView<?> ignored, View view, int position, long id) {
        // Returns null for any position outside the list, including the -1 sent by onBackPressed.
        DrawerItem item = fileAdapter.getItem(position);
        if (item != null) {
            depth++;
            // type 1 is a selectable file, anything else is browsed into
            if (item.type != 1) {
                fileAdapter.setItems(placesAdapter.loadEntries(item));
            } else {
                returnFile(item.path);
            }
            setTitle(item.title);
        } else {
            depth = 0;
            fileAdapter.setItems(placesAdapter.loadEntries(null));
            setTitle(placesAdapter.getSelectedTitle());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored, so the previous title stays visible.
        if (title == null) return;
        if (toolbar != null) {
            TextView leftTitle = (TextView) toolbar.findViewById(R.id.left_title);
            if (leftTitle != null) {
                leftTitle.setText(title);
            }
        } else {
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.setTitle(title);
            }
        }
    }
}
