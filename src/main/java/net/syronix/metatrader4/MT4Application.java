/*
 * Sets up process-wide services at startup: crash handler, settings, theme, display and header
 * helpers, the log path, then the native library. Only when the library loads does it continue
 * with crash-dump upload, chat setup, base-class injection, native registration and
 * initialization, push registration and API setup. A static instance and a message listener let
 * dispatchMessage forward text to the terminal accounts, and messages are dropped until onCreate
 * has set both.
 */
package net.syronix.metatrader4;

import android.content.Context;
import android.content.Intent;

import net.syronix.channels.AlertsBase;
import net.syronix.channels.ChatApi;
import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNotifications;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.SendCrashDumpWorker;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.settings.ThemeSettingItem;

import unnamed.AppServices;
import unnamed.PublisherHandler;
import unnamed.ChatRepository;
import unnamed.HeaderEncoder;
import unnamed.DisplayUtils;
import unnamed.ApiManager;
import unnamed.CrashPaths;

public class MT4Application extends BaseApplication {
	ChatRepository terminalService;
	private static MT4Application instance;
	private static boolean nativeLoaded = false;

	private MessageListener messageListener;

	static {
		// The static initializer gives both publisher classes one shared handler before any
		// instance code runs.
		final PublisherHandler terminalHandler = new PublisherHandler();

		net.syronix.metatrader4.terminal.Publisher.setHandler(terminalHandler);
		net.syronix.channels.Publisher.setHandler(terminalHandler);
	}

	public static Context getContext() {
		return instance;
	}

	public static boolean isLoaded() {
		return nativeLoaded;
	}

	/**
	 * Push registration is repeated before the message is stored on the terminal accounts; with no
	 * terminal instance the message is dropped after registering.
	 */
	private void sendToAccounts(String message) {
		TerminalNotifications.registerPush(this);
		final TerminalAccounts accounts = TerminalInstance.getInstance();
		if (accounts != null) {
			accounts.setUniq(message);
		}
	}

	public static boolean loadNativeLibrary() {
		// Cleared first so that a failed load leaves the flag false even after an earlier success;
		// the error is swallowed and reported only through the return value.
		nativeLoaded = false;
		try {
			System.loadLibrary("mt4");
			nativeLoaded = true;
		} catch (UnsatisfiedLinkError ignored) {
		}
		return nativeLoaded;
	}

	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager()
			.getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// Restarts the task at the launch activity, then ends the process; with no launch
			// intent nothing happens.
			Intent mainIntent = Intent.makeRestartActivityTask(intent.getComponent());
			context.startActivity(mainIntent);
			Runtime.getRuntime().exit(0);
		}
	}

	public static void dispatchMessage(String message) {
		if (instance == null || instance.messageListener == null) {
			return;
		}
		instance.messageListener.onMessage(message);
	}

	@Override
	public void onCreate() {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		Settings.init(this);
		ThemeSettingItem.applySavedTheme();

		DisplayUtils.init(this);
		HeaderEncoder.init(this);

		final StringBuilder path = CrashPaths.getLogsDir();
		if (path != null) {
			Journal.setLogPath(path.toString());
		}

		if (!loadNativeLibrary())
		{
			nativeLoaded = false;
			return;
		}

		CrashPaths.initExternalDir(this);
		SendCrashDumpWorker.sendCrashDumps(this);
		AlertsBase.setStoragePath(CrashPaths.getAlertsFilePath());
		ChatApi.initialize(this, Journal.getPtr(), 1392);
		super.onCreate();

		// Set only after the native load and the base-class injection, so getContext and
		// dispatchMessage see null after any early return above.
		instance = this;
		messageListener = message -> sendToAccounts(message);

		// register application
		if (!registration()) {
			nativeLoaded = false;
			Journal.add("Startup", "Native library registration failed");
			return;
		}

		initialize();

		TerminalNotifications.registerPush(this);

		FintezaConnect.initialize(this, (short) 11, "FINTEZA_APP_ID");
		ApiManager.init(this);

		// Campaign values are applied only when a stored flag says they were saved earlier;
		// missing strings are passed as null.
		boolean promoLoaded = Settings.getBoolean("Preferential.Loaded", false);
		if (promoLoaded) {
			FintezaConnect.setCampaignParams(
				Settings.getString("Preferential.UtmCampaign", null),
				Settings.getString("Preferential.UtmSource", null)
			);
		}
	}

	@Override
	public void onTerminate() {
		Journal.shutdown();
		AppServices.stop(this);
		terminalService.shutdownEngine();
		super.onTerminate();
		if (instance == this) {
			instance = null;
		}
	}

	private native boolean initialize();
	private native boolean registration();

	public interface MessageListener {
		void onMessage(String message);
	}
}
