package net.syronix.metatrader4.ui.widgets;

/**
 * Hears which tab of a FlatTabs strip the user picked.
 */
public interface OnTabChangeListener {
    /**
     * Receives the picked tab as the FlatTabs strip reports it.
     */
    void onTabChanged(int tab);
}
