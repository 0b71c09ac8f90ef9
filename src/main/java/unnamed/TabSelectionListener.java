/*
 * Adapts TabLayout tab events for a ChatSearchPanel. Selection goes to the panel's static
 * dispatchTabSelected together with the panel. The other three events go to TabListeners helpers
 * together with this listener.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabChangeListener {
  public final ChatSearchPanel controller;

  public TabSelectionListener(ChatSearchPanel controller) {
    this.controller = controller;
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    TabListeners.onTabUnselected(this, tab);
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    TabListeners.onTabReselected(this, tab);
  }

  @Override
  public void onTabSelectedChanged(TabLayout.Tab tab) {
    TabListeners.onTabSelectedChanged(this, tab);
  }

  @Override
  public final void onTabSelected(TabLayout.Tab tab) {
    // The only callback that reaches the panel directly; it is final, so subclasses cannot change
    // the routing.
    ChatSearchPanel.dispatchTabSelected(controller, tab);
  }
}
