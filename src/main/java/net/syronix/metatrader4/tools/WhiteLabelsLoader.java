/*
 * Refreshes the terminal's list of server labels from an HTTPS endpoint and keeps a folder of
 * per-server icon files in step with it. run checks a once-a-day timer kept in Preferences. When
 * the timer is due or the update is forced, run downloads the label data into a direct buffer and
 * passes it to the native processLabels to update the server database. It then deletes icons of
 * servers that disappeared and saves the response cookies and the update time. Both paths then
 * call loadMissingIcons, unless an early return or a stop request ends the run, and isStopped is
 * also checked between icon downloads.
 */
package net.syronix.metatrader4.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.ServerRecord;

public class WhiteLabelsLoader extends StoppableThread
{
	/**
	 * The native library has to be loaded before processLabels can be called.
	 */
	static
	{ NativeLibrary.load(); }

	/**
	 * When true, the daily limit is skipped and the request carries no server timestamp.
	 */
	private boolean forceUpdate;
	private final String userAgent;
	private final String appVersion;
	/**
	 * True only for a display density of exactly 240 dpi; it selects hires=1 in icon requests.
	 */
	private final boolean hiresIcons;

	public WhiteLabelsLoader(Context context, boolean force)
	{
		forceUpdate = force;
		appVersion = readAppVersion(context);
		userAgent = buildUserAgent(appVersion);
		hiresIcons = context.getResources().getDisplayMetrics().densityDpi == 240;
	}

	/**
	 * Appends a dot, the app version and the Android release in parentheses to a fixed prefix; for
	 * version "1090" on release "4.4" the result ends in "/4.1090 (And 4.4)".
	 */
	public static String buildUserAgent(String appVersion)
	{
		StringBuilder userAgentBuilder = new StringBuilder("MetaTrader 4 Android/4");
		userAgentBuilder.append('.').append(appVersion).append(" (And ").append(Build.VERSION.RELEASE).append(')');
		return userAgentBuilder.toString();
	}

	/**
	 * Returns the package versionName without its first four characters, e.g. "4.0.1090" gives
	 * "1090"; if the package info can't be read it returns an empty string.
	 */
	public static String readAppVersion(Context context)
	{
		String version = "";
		PackageInfo pi = null;
		try
		{ pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); }
		catch (PackageManager.NameNotFoundException e)
		{ if (!ExceptionHandler.silent) e.printStackTrace(); }

		if (pi != null)
			version = pi.versionName.substring(4);
		return version;
	}

	@Override
	public void run()
	{
		final StringBuilder urlBuilder = new StringBuilder("https://updates.example/public/whitelabels/mt4/mobile");

		Terminal terminal = MT4Application.getTerminal();
		// Without a terminal or an icons folder the thread ends with nothing done.
		if (terminal == null)
			return;

		StringBuilder iconsPath = Folders.getIconsPath();
		if (iconsPath == null)
			return;
		final String sIconsPath = iconsPath.toString();

		long currentTime = System.currentTimeMillis();
		long lastUpdateTime = Preferences.getLong("Labels.LastUpdateTime");

		// labels are reloaded at most once a day unless forced
		if (!forceUpdate && currentTime - lastUpdateTime < 86400000L)
			loadMissingIcons(terminal, sIconsPath);
		else
		{
			// The version is URL-encoded because it goes into the query string.
			try
			{ urlBuilder.append("?ver=").append("MetaTrader4Android").append("%20").append(URLEncoder.encode(appVersion, "UTF-8")); }
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return;
			}

			urlBuilder.append("&protocol=2");

			if (!forceUpdate)
			{
				long stamp = terminal.serversGetStamp();
				urlBuilder.append("&timestamp=").append(stamp);
			}

			Journal.add("WhiteLabels", "Start loading labels");

			try
			{
				URL url = new URL(urlBuilder.toString());
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(60000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("User-Agent", userAgent);
				// A cookie saved from an earlier successful response is sent back.
				String labelsCookie = Preferences.getString("Labels.Cookie", null);
				if (!TextUtils.isEmpty(labelsCookie))
					urlConnection.setRequestProperty("Cookie", labelsCookie);

				int responseCode = urlConnection.getResponseCode();

				// A 304 counts as a completed check and resets the daily timer; any other non-200
				// code leaves the timer as it was, so the next run tries again.
				if (responseCode == 304)
				{
					Journal.add("WhiteLabels", "All labels up to date");
					Preferences.setLong("Labels.LastUpdateTime", System.currentTimeMillis());
				}
				else if (responseCode != 200)
					Journal.add("WhiteLabels", "Can't load labels: %1$d", responseCode);
				else
				{
					// The response is limited to 524288 bytes. The loop stops once the buffer is
					// full, and each read is limited to the remaining space.
					final ByteBuffer buffer = ByteBuffer.allocateDirect(524288);
					if (buffer == null)
					{
						Journal.add("WhiteLabel", "Can't obtain buffer");
						return;
					}

					try
					{
						InputStream inputStream = urlConnection.getInputStream();
						byte[] block = new byte[1024];
						int readed;
						int size = 0;
						((Buffer) buffer).position(0);

						// Each read asks for at most 1024 bytes or the space left, so put never
						// overflows; a longer response is cut at 524288 bytes, and size counts the
						// bytes actually stored.
						while (buffer.position() < buffer.limit() && (readed = inputStream.read(block, 0, Math.min(block.length, buffer.remaining()))) > 0)
						{
							buffer.put(block, 0, readed);
							size += readed;
						}

						inputStream.close();

						// Names are collected before processLabels changes the server database,
						// and sorted so the binarySearch below works.
						List<String> oldServers = new ArrayList<String>();
						List<ServerRecord> loList = new ArrayList<ServerRecord>();
						if (terminal.serversGet(loList))
							for (ServerRecord sr : loList)
								if (!TextUtils.isEmpty(sr.name)) oldServers.add(sr.name);
						Collections.sort(oldServers);

						// On failure the method returns before cookies or the update time are
						// saved and without loading icons, so the next run repeats the whole
						// download.
						if (!processLabels(buffer, size, true))
						{
							Journal.add("WhiteLabel", "Can't process white labels");
							urlConnection.disconnect();
							return;
						}

						List<String> newServers = new ArrayList<String>();
						loList.clear();
						if (terminal.serversGet(loList))
							for (ServerRecord sr : loList)
								if (!TextUtils.isEmpty(sr.name)) newServers.add(sr.name);

						// Names still present are removed from oldServers, leaving only the
						// dropped ones; e.g. old [A, B, C] and new [B, C, D] leave [A], whose icon
						// file is deleted.
						for (String os : newServers)
						{
							int pos = Collections.binarySearch(oldServers, os);
							if (pos >= 0)
								oldServers.remove(pos);
						}

						// icons of servers that are gone are deleted
						for (String os : oldServers)
						{
							File file = new File(sIconsPath, os);
							if (file.exists())
								file.delete();
						}

						Journal.add("WhiteLabels", "Labels updated successful");

					}
					finally
					{ ((Buffer) buffer).clear(); }

					// Each Set-Cookie header adds only its part before the first ';', joined with
					// "; "; e.g. "sid=1; Path=/" adds "sid=1", and a header with no ';' or
					// starting with one adds nothing.
					StringBuilder cookies = new StringBuilder();
					String headerName = null;
					int i = 0;
					while ((headerName = urlConnection.getHeaderFieldKey(i)) != null)
					{
						if ("Set-Cookie".equalsIgnoreCase(headerName))
						{
							String value = urlConnection.getHeaderField(i);
							int semicolonIndex = value.indexOf(';');
							if (semicolonIndex > 0)
							{
								if (cookies.length() > 0)
									cookies.append("; ");
								cookies.append(value.substring(0, semicolonIndex));
							}
						}
						i++;
					}

					// When the response sets no cookie, the saved cookie is kept.
					if (cookies.length() != 0)
						Preferences.setString("Labels.Cookie", cookies.toString());

					// On this path the timer is reset only after a 200 response was processed.
					Preferences.setLong("Labels.LastUpdateTime", System.currentTimeMillis());
				}

				urlConnection.disconnect();
			}
			catch (NullPointerException e)
			{ Journal.add("WhiteLabels", "Can't load data: %1$s", e.getMessage()); }
			catch (IOException e)
			{
				e.printStackTrace();
				Journal.add("WhiteLabels", "Can't load data: %1$s", e.getMessage());
			}

			// Reached after the request whether it succeeded or threw; missing icons are fetched
			// unless the thread has been stopped.
			if (!isStopped())
				loadMissingIcons(terminal, sIconsPath);
		}
	}

	/**
	 * Downloads an icon for each server that has no file of the same name in the icons folder,
	 * posting event 100 to the terminal after each success, and stops early once isStopped returns
	 * true.
	 */
	private void loadMissingIcons(Terminal terminal, String sIconsPath)
	{
		List<ServerRecord> serverList = new ArrayList<ServerRecord>();
		if (terminal.serversGet(serverList))
			for (ServerRecord sr : serverList)
			{
				if (isStopped())
					break;

				File iconFile = new File(sIconsPath, sr.name);
				if (!iconFile.exists() && downloadIcon(sr.name, iconFile))
					terminal.postEvent(100);
			}
	}

	/**
	 * Requests the icon by URL-encoded server name and writes the body to iconFile; returns true
	 * only after the whole body is written, and false on a missing terminal, a non-200 code or a
	 * caught exception.
	 */
	private boolean downloadIcon(String serverName, File iconFile)
	{
		Terminal terminal = MT4Application.getTerminal();
		if (terminal == null)
			return false;

		final StringBuilder urlBuilder = new StringBuilder("https://updates.example/public/whitelabels/mt4/mobile");

		try
		{
			urlBuilder.append("?logo=").append(URLEncoder.encode(serverName, "UTF-8")).append("&hires=").append(hiresIcons ? 1 : 0);

			URL url = new URL(urlBuilder.toString());
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(60000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("User-Agent", userAgent);

			int responseCode = urlConnection.getResponseCode();
			// A non-200 answer creates no file, so the icon is requested again on a later run.
			if (responseCode != 200)
			{
				Journal.add("WhiteLabels", "Can't load icon %1$s. Server return error %2$d", serverName, responseCode);
				urlConnection.disconnect();
				return false;
			}

			FileOutputStream output = new FileOutputStream(iconFile);

			InputStream inputStream = urlConnection.getInputStream();
			byte[] block = new byte[1024];
			int readed = 0;

			while ((readed = inputStream.read(block, 0, block.length)) > 0)
				output.write(block, 0, readed);

			output.close();
			inputStream.close();

			return true;
		}
		catch (NullPointerException e)
		{ Journal.add("WhiteLabels", "Can't load icon: %1$s", e.getMessage()); }
		catch (IOException e)
		{
			e.printStackTrace();
			Journal.add("WhiteLabels", "Can't load icon: %1$s", e.getMessage());
		}
		return false;
	}

	/**
	 * Implemented in the native library; it receives the buffer and the count of valid bytes in
	 * it, and run reads the resulting server list back through serversGet.
	 */
	@SuppressWarnings("UnusedDeclaration")
	private native boolean processLabels(ByteBuffer response, int size, boolean updateServersDatabase);
}
