package net.syronix.metatrader4.ui.settings;

import unnamed.PageController;
import unnamed.DownloadPolicy;
import unnamed.PlayServicesStatusDialog;

public final class SettingsFragmentInjector {
  public static void injectPrimaryDependency(SettingsFragment settingsFragment,
      DownloadPolicy terminalPreferences) {
    // Stores the DownloadPolicy in the downloadPolicy field.
    settingsFragment.downloadPolicy = terminalPreferences;
  }

  public static void injectSecondaryDependency(SettingsFragment settingsFragment,
      PageController settingsStore) {
    // The PageController goes into the field named settingsStore.
    settingsFragment.settingsStore = settingsStore;
  }

  public static void injectTertiaryDependency(SettingsFragment settingsFragment,
      PlayServicesStatusDialog mqIdManager) {
    // The PlayServicesStatusDialog goes into the field named mqIdManager.
    settingsFragment.mqIdManager = mqIdManager;
  }
}
