/*
 * A tab strip built from the control_tabs layout, whose first child holds one view per tab. A
 * click marks the touched tab selected, clears the others and reports the new index to an
 * OnTabChangeListener held by weak reference. setSelectedTab changes the selection without
 * reporting it. setConnectionState restyles every tab's background and progress indicator, and
 * setCompact can drop the second tab.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;

public class FlatTabs extends FrameLayout implements View.OnClickListener {
    /**
     * Index within the tab container. onClick compares against it so that only real changes are
     * reported.
     */
    private int selectedIndex = 0;

    /**
     * A weak reference, so the strip does not keep its listener alive; once the listener is
     * collected, clicks are no longer reported.
     */
    private WeakReference listenerRef;

    public FlatTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }
    public FlatTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    /**
     * States 0 and 1 use the offline background and states 2 and 3 the normal one. States 1 and 2
     * show the progress view, while 0 and 3 hide it. Any other value leaves the tabs unchanged.
     */
    public final void setConnectionState(int state) {
        ViewGroup tabs = (ViewGroup) getChildAt(0);

        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);

            if (tab == null)
                continue;

            View progress = tab.findViewById(R.id.connection_progress);

            switch (state) {
                case 0:
                    tab.setBackgroundResource(R.drawable.tabs_tab_offline);

                    if (null != progress) {
                        progress.setVisibility(INVISIBLE);
                    }

                    break;
                case 1:
                    tab.setBackgroundResource(R.drawable.tabs_tab_offline);

                    if (null != progress) {
                        progress.setVisibility(VISIBLE);
                    }

                    break;
                case 2:
                    tab.setBackgroundResource(R.drawable.tabs_tab);

                    if (null != progress) {
                        progress.setVisibility(VISIBLE);
                    }

                    break;
                case 3:
                    tab.setBackgroundResource(R.drawable.tabs_tab);

                    if (null != progress) {
                        progress.setVisibility(INVISIBLE);
                    }

                    break;
            }
        }
    }

    public final void setListener(OnTabChangeListener l) {
        listenerRef = new WeakReference(l);
    }

    /**
     * Does not notify the listener. An index outside the tab range deselects every tab but is
     * still stored.
     */
    public final void setSelectedTab(int index) {
        ViewGroup tabs = (ViewGroup) this.getChildAt(0);

        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);

            if (i == index) {
                tab.setSelected(true);
            }
            else {
                tab.setSelected(false);
            }
        }

        selectedIndex = index;
    }

    /**
     * Runs from the constructors while selectedIndex is still 0, so the first tab starts selected.
     */
    private void initTabs() {
        inflate(getContext(), R.layout.control_tabs, this);
        ViewGroup tabs = (ViewGroup) getChildAt(0);

        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setClickable(true);
            tab.setOnClickListener(this);

            if (i == selectedIndex) {
                tab.setSelected(true);
            }
        }

    }

    /**
     * Ignored while the strip is not shown. The listener hears only a change of index, and
     * selectedIndex is updated after the listener is called.
     */
    @Override
    public void onClick(View view) {
        if (!isShown())
            return;

        ViewGroup tabs = (ViewGroup) this.getChildAt(0);
        int tab = selectedIndex;

        for (int i = 0; i < tabs.getChildCount(); i++) {
            View v = tabs.getChildAt(i);
            if (v == view) {
                tab = i;
                v.setSelected(true);
            }
            else {
                v.setSelected(false);
            }
        }

        if (null != listenerRef && tab != selectedIndex) {
            OnTabChangeListener l = (OnTabChangeListener) listenerRef.get();
            if (null != l) {
                l.onTabChanged(tab);
            }
        }

        selectedIndex = tab;
    }

    /**
     * Removes the tab at index 1 only when exactly four are present, so repeated calls remove at
     * most one tab. Tabs after it shift down one index.
     */
    public final void setCompact(boolean compact) {
        if (compact) {
            ViewGroup tabs = (ViewGroup) this.getChildAt(0);

            if (tabs.getChildCount() == 4) {
                tabs.removeViewAt(1);
            }
        }
    }
}
