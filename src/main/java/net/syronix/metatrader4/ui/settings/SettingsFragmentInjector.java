/*
 * Writes the settings fragment's three injected dependencies straight into its fields,
 * downloadPolicy, settingsStore and mqIdManager, with one static method each.
 */
package net.syronix.metatrader4.ui.settings;

import unnamed.PageController;
import unnamed.ChatDownloadPolicy;
import unnamed.PlayServicesStatusDialog;

public final class SettingsFragmentInjector {
  public static void injectSettingsHelper(SettingsFragment settingsFragment,
      ChatDownloadPolicy terminalPreferences) {
    // Stores the ChatDownloadPolicy in the downloadPolicy field.
    settingsFragment.downloadPolicy = terminalPreferences;
  }

  public static void injectPageController(SettingsFragment settingsFragment,
      PageController settingsStore) {
    // The PageController becomes the fragment's settingsStore.
    settingsFragment.settingsStore = settingsStore;
  }

  public static void injectConnectionHelper(SettingsFragment settingsFragment,
      PlayServicesStatusDialog mqIdManager) {
    // The PlayServicesStatusDialog is held in mqIdManager.
    settingsFragment.mqIdManager = mqIdManager;
  }
}
