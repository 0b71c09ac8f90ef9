// Stand-in for androidx.fragment.app.FragmentActivity (fragment).
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;

import java.util.HashMap;
import java.util.Map;

/** A ComponentActivity whose FragmentManager runs its fragments' lifecycle in step with its own. */
public class FragmentActivity extends ComponentActivity {

    private static final int FIRST_FRAGMENT_REQUEST = 0x20000;

    final FragmentManager fragments = new FragmentManager(this, null);
    private final Map<Integer, Object[]> fragmentRequests = new HashMap<>();
    private int nextFragmentRequest = FIRST_FRAGMENT_REQUEST;
    private boolean created;

    public FragmentActivity() {
        super();
    }

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatchState(FragmentManager.CREATED);
    }

    /** Called for each view that this activity's inflater makes: a FragmentContainerView adds its fragment here. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The library's inflater factory also builds fragments for <fragment> tags. This stub
        // handles only FragmentContainerView and passes every other name to ComponentActivity.
        if (FragmentContainerView.class.getName().equals(name)) {
            return new FragmentContainerView(context, attrs, fragments);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        fragments.stateSaved = false;
        if (!created) {
            created = true;
            fragments.dispatchState(FragmentManager.VIEW_CREATED);
        }
        fragments.executePendingTransactions();
        super.onStart();
        fragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        fragments.stateSaved = false;
        super.onResume();
        fragments.executePendingTransactions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatchState(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.stateSaved = true;
        fragments.dispatchState(FragmentManager.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The library also writes its fragments' state into outState so they can be restored
        // later. This stub only marks the manager's state as saved.
        fragments.stateSaved = true;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= fragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= fragments.dispatchPrepareOptionsMenu(menu);
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            return fragments.dispatchOptionsItemSelected(item);
        }
        if (featureId == Window.FEATURE_CONTEXT_MENU) {
            return fragments.dispatchContextItemSelected(item);
        }
        return false;
    }

    /** Starts an activity for a fragment's result under a request code of this activity's own. */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1, options);
            return;
        }
        startActivityForResult(intent, registerFragmentRequest(fragment, requestCode), options);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, registerFragmentRequest(fragment, requestCode));
    }

    private int registerFragmentRequest(Fragment fragment, int requestCode) {
        int code = nextFragmentRequest++;
        fragmentRequests.put(code, new Object[] {fragment, requestCode});
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] request = fragmentRequests.remove(requestCode);
        if (request != null) {
            ((Fragment) request[0]).dispatchActivityResult((Integer) request[1], resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] request = fragmentRequests.remove(requestCode);
        if (request != null) {
            ((Fragment) request[0]).dispatchPermissionsResult((Integer) request[1], permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
