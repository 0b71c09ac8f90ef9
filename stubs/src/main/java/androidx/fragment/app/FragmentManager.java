// Stand-in for androidx.fragment.app.FragmentManager (fragment).
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds, replaces and removes the fragments of an activity (or of a parent fragment) in their container views,
 * keeps a back stack of transactions, and moves each fragment through its lifecycle in step with its host.
 */
public class FragmentManager {

    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    final FragmentActivity activity;
    final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    private final List<Fragment> active = new ArrayList<>();
    private final ArrayList<Record> backStack = new ArrayList<>();
    private final List<Record> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable execPending = this::executePendingTransactions;
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            popBackStackImmediate();
        }
    };
    private FragmentFactory factory;
    private int state = INITIALIZING;
    private boolean executing;
    private boolean destroyed;
    boolean stateSaved;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
        // Only a manager with no parent fragment registers the back callback, so the back button
        // never pops a child manager's back stack here; in the AndroidX library a child manager
        // whose parent is the primary navigation fragment can also take the back press.
        if (parent == null) {
            activity.getOnBackPressedDispatcher().addCallback(backCallback);
        }
    }

    public FragmentTransaction beginTransaction() {
        return new Record();
    }

    public boolean executePendingTransactions() {
        // A call made while transactions are already executing just returns false here, where the
        // library throws IllegalStateException for re-entrant execution.
        if (executing) {
            return false;
        }
        handler.removeCallbacks(execPending);
        boolean didSomething = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                Record record = pending.remove(0);
                record.run();
                didSomething = true;
            }
        } finally {
            executing = false;
        }
        if (didSomething) {
            moveAll();
        }
        return didSomething;
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f.fragmentId == id) {
                return f;
            }
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            Fragment f = active.get(i);
            if (f.fragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            Fragment f = active.get(i);
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(added));
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public void setFragmentFactory(FragmentFactory fragmentFactory) {
        factory = fragmentFactory;
    }

    public FragmentFactory getFragmentFactory() {
        if (factory != null) {
            return factory;
        }
        if (parent != null) {
            return parent.getParentFragmentManager().getFragmentFactory();
        }
        factory = new FragmentFactory();
        return factory;
    }

    public void popBackStack() {
        enqueue(new Record(true));
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) {
            return false;
        }
        popLast();
        moveAll();
        return true;
    }

    // ---- lifecycle of the host ----

    void dispatchState(int newState) {
        state = newState;
        moveAll();
    }

    void dispatchDestroy() {
        destroyed = true;
        handler.removeCallbacks(execPending);
        pending.clear();
        state = INITIALIZING;
        moveAll();
        backCallback.remove();
    }

    int getState() {
        return state;
    }

    // ---- menus ----

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.state >= CREATED) {
                show |= f.performCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.state >= CREATED) {
                show |= f.performPrepareOptionsMenu(menu);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.state >= CREATED && f.performOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    boolean dispatchContextItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.state >= CREATED && f.performContextItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    void invalidateMenu() {
        activity.invalidateOptionsMenu();
    }

    // ---- transactions ----

    private void enqueue(Record record) {
        // After dispatchDestroy a commit or popBackStack is dropped silently here, while the
        // library throws IllegalStateException on a destroyed manager unless state loss is
        // allowed.
        if (destroyed) {
            return;
        }
        pending.add(record);
        handler.removeCallbacks(execPending);
        handler.post(execPending);
    }

    private void addFragment(Fragment f) {
        if (f.manager != null && f.manager != this) {
            throw new IllegalStateException("Fragment " + f + " is already attached to another FragmentManager");
        }
        f.manager = this;
        if (!active.contains(f)) {
            active.add(f);
        }
        if (!added.contains(f)) {
            added.add(f);
        }
        f.added = true;
        f.removing = false;
        if (f.hasMenu) {
            invalidateMenu();
        }
    }

    private void removeFragment(Fragment f) {
        added.remove(f);
        f.added = false;
        f.removing = true;
        if (f.hasMenu) {
            invalidateMenu();
        }
    }

    private void popLast() {
        Record record = backStack.remove(backStack.size() - 1);
        for (int i = record.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = record.ops.get(i);
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    removeFragment(op.fragment);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    removeFragment(op.fragment);
                    for (Fragment f : op.replaced) {
                        addFragment(f);
                    }
                    break;
                case FragmentTransaction.OP_REMOVE:
                    addFragment(op.fragment);
                    break;
                // Detach and attach ops are not undone on pop here, so popping leaves those
                // fragments as they were, unlike the library, where a popped detach attaches again
                // and a popped attach detaches.
                default:
                    break;
            }
        }
        updateBackCallback();
    }

    private void updateBackCallback() {
        backCallback.setEnabled(!backStack.isEmpty());
    }

    private boolean inBackStack(Fragment f) {
        for (Record record : backStack) {
            for (FragmentTransaction.Op op : record.ops) {
                if (op.fragment == f || op.replaced.contains(f)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves every fragment to the state that its host and its being added allow. */
    void moveAll() {
        for (Fragment f : new ArrayList<>(active)) {
            int target;
            if (f.added) {
                target = state;
            } else if ((f.detached || inBackStack(f)) && !destroyed) {
                target = Math.min(state, CREATED);
            } else {
                target = INITIALIZING;
            }
            moveToState(f, target);
            if (target == INITIALIZING && !f.added) {
                active.remove(f);
                f.manager = null;
            }
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target) {
            switch (f.state) {
                case INITIALIZING:
                    f.performAttach(activity, this);
                    break;
                case ATTACHED:
                    f.performCreate();
                    break;
                case CREATED:
                    f.performCreateView(findContainer(f));
                    break;
                case VIEW_CREATED:
                    f.performStart();
                    break;
                case STARTED:
                    f.performResume();
                    break;
                default:
                    return;
            }
        }
        while (f.state > target) {
            switch (f.state) {
                case RESUMED:
                    f.performPause();
                    break;
                case STARTED:
                    f.performStop();
                    break;
                case VIEW_CREATED:
                    f.performDestroyView();
                    break;
                case CREATED:
                    f.performDestroy();
                    break;
                case ATTACHED:
                    f.performDetach();
                    break;
                default:
                    return;
            }
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.containerId == 0) {
            return null;
        }
        View root = parent != null ? parent.getView() : null;
        View container = root != null ? root.findViewById(f.containerId) : activity.findViewById(f.containerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) container;
    }

    final class Record extends FragmentTransaction {

        private final boolean pop;
        private boolean committed;

        Record() {
            this(false);
        }

        Record(boolean pop) {
            this.pop = pop;
        }

        @Override
        public int commit() {
            // There is no stateSaved check, so a commit after the host's state is saved goes
            // through here, where the library throws IllegalStateException;
            // commitAllowingStateLoss therefore behaves the same as commit.
            checkCommit();
            enqueue(this);
            return addToBackStack ? backStack.size() : -1;
        }

        @Override
        public int commitAllowingStateLoss() {
            return commit();
        }

        @Override
        public void commitNow() {
            if (addToBackStack) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            checkCommit();
            executePendingTransactions();
            run();
            moveAll();
        }

        private void checkCommit() {
            if (committed) {
                throw new IllegalStateException("commit already called");
            }
            committed = true;
        }

        void run() {
            if (pop) {
                if (!backStack.isEmpty()) {
                    popLast();
                }
                return;
            }
            for (Op op : ops) {
                switch (op.cmd) {
                    case OP_ADD:
                        addFragment(op.fragment);
                        break;
                    case OP_REPLACE:
                        for (Fragment f : new ArrayList<>(added)) {
                            if (f != op.fragment && f.containerId == op.fragment.containerId) {
                                op.replaced.add(f);
                                removeFragment(f);
                            }
                        }
                        addFragment(op.fragment);
                        break;
                    case OP_REMOVE:
                        removeFragment(op.fragment);
                        op.fragment.detached = false;
                        break;
                    case OP_DETACH:
                        removeFragment(op.fragment);
                        op.fragment.detached = true;
                        break;
                    case OP_ATTACH:
                        op.fragment.detached = false;
                        addFragment(op.fragment);
                        break;
                    default:
                        break;
                }
            }
            if (addToBackStack) {
                backStack.add(this);
                updateBackCallback();
            }
        }
    }
}
