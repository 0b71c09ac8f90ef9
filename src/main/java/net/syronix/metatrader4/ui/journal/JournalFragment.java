/*
 * Shows the tail of one daily log file from the journal directory and lets the user switch days,
 * reload, or start a problem report. onCreate watches the log directory for new files and rebuilds
 * logEntries through loadLogFiles. onViewCreated loads that list, picks today's entry (else the
 * newest) and calls openLog. openLog replaces the per-file FileObserver, so each modification
 * re-runs displayLog on the UI thread. displayLog reads up to the last 64 KiB through readLogTail
 * into a TextView or a wide-layout adapter. logEntries is sorted newest first and is shared by the
 * adapter, the popup listener and findTodayEntry.
 */
package net.syronix.metatrader4.ui.journal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;

import unnamed.Analytics;
import unnamed.DialogArguments;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.ListPopupMenu;
import unnamed.PageController;
import unnamed.SendDescriptionArguments;
import unnamed.WideLogAdapter;

public class JournalFragment extends JournalBaseFragment
{
	/**
	 * Immutable record for one log file: a display title made of month name, day and year, the
	 * absolute path, a day.month.year description, and a midnight calendar date used for the today
	 * comparisons.
	 */
	public static class LogEntry
	{
		final String title;
		final String path;
		final String   description;
		final Calendar date;
		LogEntry(String title_, String path_, String description_, Calendar date_)
		{
			title = title_;
			path = path_;
			description = description_;
			date = date_;
		}
	}

	/**
	 * Backs the log-list popup from the fragment's logEntries, showing the localized today string
	 * for the current day and a check mark on the selected row. today is fixed at construction to
	 * midnight of the current day, so it matches only LogEntry dates built from year, month and
	 * day with no time part.
	 */
	public class LogListAdapter extends BaseAdapter
	{
		/**
		 * Held weakly so the adapter does not keep the activity alive; getItem throws once the
		 * reference has been cleared.
		 */
		private final WeakReference<Context>	contextRef;
		/**
		 * Row that shows the check mark; set from onViewCreated and from popup selections.
		 */
		private int selectedIndex = 0;
		private final Calendar today;

		public LogListAdapter(final Context context)
		{
			contextRef = new WeakReference<Context>(context);
			final Calendar cal = new GregorianCalendar();
			today = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		}

		public void setSelectedIndex(final int index)
		{
			selectedIndex = index;
			// Redraws the rows so the check mark moves to the new index.
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return logEntries.size();
		}

		@Override
		public Object getItem(final int position)
		{
			final Context context = contextRef.get();
			
			if (position < 0 || position > logEntries.size() || context == null)
				throw new IllegalArgumentException();

			return logEntries.get(position);
		}

		@Override
		public long getItemId(final int position)
		{
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when one is given and inflates only when there is none.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.record_sorting_field, parent, false);
			}

			if (convertView == null)
				return null;

			final LogEntry item = (LogEntry) getItem(position);

			if (item == null)
				return null;

			final TextView tv = (TextView) convertView.findViewById(R.id.title);
			
			// Rows dated today show the today string instead of their title.
			if (tv != null)
				if (today.equals(item.date))
					tv.setText(R.string.today);
				else
					tv.setText(item.title);

			final ImageView images = (ImageView) convertView.findViewById(R.id.check);
			// INVISIBLE rather than GONE keeps the icon's space reserved in unselected rows.
			if (images != null)
				if (selectedIndex == position)
				{
					images.setImageResource(R.drawable.ic_check_actionmode);
					images.setVisibility(View.VISIBLE);
				}
				else
					images.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}

	public JournalFragment()
	{
		super(true);
	}
	
	
	/**
	 * Scans from the end toward the start and returns the first entry dated today; file names are
	 * unique per day, so there is at most one. Otherwise it falls back to index 0, the newest
	 * entry, so callers must make sure the list is not empty because get(0) would throw.
	 */
	private LogEntry findTodayEntry() {
		for (int i = logEntries.size(); i > 0; i--) {
			final LogEntry entry = logEntries.get(i-1);
			if (entry != null && DateUtils.isToday(entry.date.getTime().getTime())) {
				return entry;
			}
		}
		return logEntries.get(0);
	}

	// Month by position
	public static String getMonthName(final int month)
	{
		// Month is zero-based: 0 is January and 11 is December; anything else gives "?".
		if (month < 0 || month >= 12)
			return "?";
		try {
			final Calendar cal = Calendar.getInstance();
			// Day 1 is set before the month so that a current day such as 31 cannot roll the
			// calendar into the next month when the target month is shorter.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			// "LLLL" formats the stand-alone full month name in the default locale.
			final SimpleDateFormat sdf = new SimpleDateFormat("LLLL");
			sdf.setCalendar(cal);
			return sdf.format(cal.getTime());
		} catch (IllegalArgumentException ex) {
			return "?";
		}
	}

	/**
	 * Returns at most the last 65536 bytes of the file, decoded with the platform charset, or null
	 * when there is no view, an I/O error or no memory. It hides the log_is_cut notice first and
	 * shows it only when the file was longer than the buffer. Example: a 100000-byte file gives sz
	 * 65536 and skips 34464 bytes. The text up to the first newline is then dropped, so the
	 * display starts at a whole line.
	 */
	private String readLogTail(final String filename)
	{
		final View root = getView();		
		// The cut notice lives in the fragment's view, so nothing is read while no view exists.
		if (filename == null || root == null)
			return null;

		final View logCutNotice = root.findViewById(R.id.log_is_cut);
		if (logCutNotice != null)
			logCutNotice.setVisibility(View.GONE);

		try
		{
			File f = new File(filename);
			InputStream is = new FileInputStream(f);
			int length = (int) f.length();

			final int bufSize = 65536;
			final int sz = Math.min(bufSize, length); // log buf size

			// The byte array is kept in readBuffer and reused across refreshes; a failed
			// allocation leaves it null and gives up for this call.
			if (readBuffer == null || readBuffer.length < length)
			{
				readBuffer = null;
				try
				{
					readBuffer = new byte[sz];
				}
				catch(OutOfMemoryError outOfMemoryError)
				{
					readBuffer = null;
					return null;
				}
			}

			is.skip(length - sz);

			// Only a single read that fills all sz bytes is accepted; a short read falls through
			// to return null.
			if (is.read(readBuffer) == sz)
			{
				is.close();
				try
				{
					String string = new String(readBuffer, 0, sz);

					if (length != sz)
					{
						final int i = string.indexOf('\n');
						if (i >= 0)
							string = string.substring(i + 1);

						if (logCutNotice != null)
							logCutNotice.setVisibility(View.VISIBLE);
					}
					return string;
				}
				catch(OutOfMemoryError outOfMemoryError)
				{
					return null;
				}
			}
			is.close();
		}
		catch(IOException ignored)
		{
		}

		return null;
	}

	/**
	 * Stops the previous file watcher before replacing it, so only the open log triggers
	 * refreshes. Journal.flush runs before displayLog so that pending journal output is on disk
	 * when the tail is read. With a null path no new watcher is started, and displayLog gets null
	 * from readLogTail. Always returns true.
	 */
	private boolean openLog(final String newLogPath)
	{
		if (logFileWatcher != null)
			logFileWatcher.stopWatching();
			
		currentLogPath = newLogPath;

		Journal.flush();
		
		if (currentLogPath != null)
		{
			logFileWatcher = new FileObserver(currentLogPath)
			{
				@Override
				public void onEvent(int i, String s)
				{
					
					// FileObserver events arrive off the UI thread, so MODIFY events are posted to
					// the UI thread before any view is touched; once the fragment has no activity
					// the refresh is skipped.
					if ((i & FileObserver.MODIFY) != 0)
					{
						final Activity activity = getActivity();
						if (activity == null)
							return;
						
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								displayLog();
							}
						});
					}
				}
			};
			logFileWatcher.startWatching();
		}

		displayLog();
		return (true);
	}

	/**
	 * Minimum description length, passed to the send screen both in the hint text and as its
	 * enable threshold.
	 */
	private static final int SEND_LOG_MIN_LENGTH = 20;

	private void showSendDescription()
	{
		String hint = getString(R.string.log_describe_problem, SEND_LOG_MIN_LENGTH);
		// Tablets open the description screen in the dialog container, phones in the main content
		// container.
		final int resContentID = DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content;
		final DialogArguments args = new SendDescriptionArguments(currentLogPath, hint, SEND_LOG_MIN_LENGTH);
		navigator.sendCommand(resContentID, R.id.nav_send_description, args.getArgs());
	}

	/**
	 * Last subtitle shown, reapplied in onResume.
	 */
	private String subtitle2 = null;
	PageController navigator;
	private TextView logView;
	private WideLogAdapter wideAdapter;
	private ListView logListView;

	private void updateSubtitle(LogEntry currentEntry)
	{
		final Calendar cal = new GregorianCalendar();
		final Calendar todayCal = new GregorianCalendar(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

		// Subtitle
		final Context context = getActivity();
		final Resources res = context == null? null : context.getResources();

		// A null entry clears the subtitle. Today's entry shows the today string only when
		// resources are reachable; otherwise the entry's title is used.
		if (currentEntry == null)
			subtitle2 = null;
		else if (todayCal.equals(currentEntry.date) && res != null)
			subtitle2 = res.getString(R.string.today);
		else
			subtitle2 = currentEntry.title;
		setSubtitle(subtitle2);
	}

	/**
	 * Pushes the current file tail to whichever view onViewCreated set up: wideAdapter on tablets,
	 * logView on phones. On phones tabs become single spaces and the ScrollView jumps to logView
	 * height minus its own height, the start of the last screenful, so the newest lines are
	 * visible.
	 */
	private void displayLog()
	{
		final String log = readLogTail(currentLogPath);
		if (DisplayUtils.isTablet()) {
			if (wideAdapter != null) {
				wideAdapter.setText(log);
			}
		} else {
			if (logView != null) {
				if (log != null) logView.setText(log.replace('\t', ' '));
				else logView.setText("file is unavailable");
			}


			final View root = getView();
			if (root == null)
				return;

			final ScrollView scrollView = (ScrollView) root.findViewById(R.id.scroll);
			if (scrollView != null && logView != null)
				scrollView.scrollTo(0, logView.getHeight() - scrollView.getHeight());
		}
	}

	private String currentLogPath;
	private String logDirectory;
	/**
	 * Newest-first list rebuilt by loadLogFiles.
	 */
	private ArrayList<LogEntry> logEntries = new ArrayList<LogEntry>();
	private FileObserver logDirWatcher;
	private FileObserver logFileWatcher;
	private byte[] readBuffer;
	private LogListAdapter listAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showNavigation();

		logDirectory = Journal.getLogPath();
		final Activity activity = getActivity();

		// Reacts only to CREATE in the log directory, so a newly started day's file reloads the
		// list; the activity captured above is used to post to the UI thread.
		logDirWatcher = new FileObserver(Journal.getLogPath())
		{
			@Override
			public void onEvent(int i, String s)
			{
				if (i != FileObserver.CREATE)
					return;
					
				if (activity != null)
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadLogFiles();
					}
				});
			}
		};

		logDirWatcher.startWatching();
		if (activity != null)
			listAdapter = new LogListAdapter(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Both layouts name their log view log_view: a ListView in the wide layout and a TextView
		// otherwise, matched in onViewCreated.
		if (DisplayUtils.isTablet())
			return inflater.inflate(R.layout.fragment_journal_wide, container, false);
		else
			return inflater.inflate(R.layout.fragment_journal, container, false);
	}

	/**
	 * Keeps only files named as eight digits plus ".log". Digits 1–4 are the year, 5–6 the month
	 * (must be 1..12) and 7–8 the day (must be 1..31); names failing these checks are skipped. The
	 * title is month name, day and year, and the description is day.month.year without zero
	 * padding.
	 */
	public void loadLogFiles()
	{
		if (logEntries == null)
			return;

		// Cleared first so a reload from the directory watcher does not duplicate entries; if the
		// directory cannot be listed, the list stays empty.
		logEntries.clear();

		final File dir = new File(logDirectory);
		final File[] files = dir.listFiles();
		if (files == null)
			return;

		for (File f : files)
		{
			String file = f.getName();
			if (!file.endsWith(".log"))
				continue;

			String name = file.substring(0, file.length() - 4);
			if (!name.matches("\\d{8}"))
				continue;

			StringBuilder displayName = new StringBuilder();
			StringBuilder description = new StringBuilder();

			// month
			int month = ((name.charAt(name.length() - (8 - 4)) - '0') * 10)
				+ (name.charAt(name.length() - (8 - 5)) - '0');
			if (month > 0 && month <= 12)
			{
				displayName.append(getMonthName(month - 1)).append(' ');

				// day
				int day = ((name.charAt(name.length() - 2) - '0') * 10)
					+ (name.charAt(name.length() - 1) - '0');
				if (day <= 0 || day > 31)
					continue;

				displayName.append(day).append(", ").append(name.substring(0, name.length() - 4));
				description.append(day).append('.').append(month).append('.')
						.append(name.substring(0, name.length() - 4));

				int year = ((name.charAt(0) - '0') * 1000) + (name.charAt(1) - '0') * 100 + 
					(name.charAt(2) - '0') * 10 + (name.charAt(3) - '0');
				// GregorianCalendar months are zero-based, hence month - 1; the time part is
				// midnight, matching the adapter's today value.
				GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
				logEntries.add(new LogEntry(displayName.toString(), f.getAbsolutePath(),
						description.toString(), cal));
			}
		}
		
		// Descending by date, so index 0 is the newest log.
		Collections.sort(logEntries, new Comparator<LogEntry>()
		{
			@Override
			public int compare(LogEntry lhs, LogEntry rhs) 
			{
				if (rhs.date == null)
					return -1;

				return rhs.date.compareTo(lhs.date);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final FragmentActivity activity = getActivity();
		if (item == null || activity == null)
			return false;
			
		final Resources res = activity.getResources();
		switch (item.getItemId())
		{
		// Opens a popup over logEntries; picking a row moves the check mark, opens that file and
		// updates the subtitle.
		case R.id.show_logs_list:
			final View view = activity.findViewById(R.id.show_logs_list);

			final ListPopupMenu.OnItemSelectedListener
					listener = new ListPopupMenu.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(int position)
				{
					if (position < 0 || position >= logEntries.size())
						return;
						
					LogEntry currentEntry = logEntries.get(position);
					if (currentEntry == null)
						return;

					if (JournalFragment.this.listAdapter != null)
						JournalFragment.this.listAdapter.setSelectedIndex(position);

					openLog(currentEntry.path);
					updateSubtitle(currentEntry);
				}
			};

			final ListPopupMenu pm = new ListPopupMenu(activity);
			if (listAdapter != null)
				pm.setAdapter(listAdapter);
			pm.setItemListener(listener);
			showPopup(pm, view);
			
			break;
		// Flushes pending journal output and rereads the tail without reopening the file or its
		// watcher.
		case R.id.show_logs_reload:
			Journal.flush();
			displayLog();
			break;
		case R.id.send_log:
			showSendDescription();
			// The base class also handles the item after the send screen is requested, and its
			// result is returned.
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		final View root = getView();
		if (root == null)
			return;

		final ScrollView scrollView = (ScrollView) root.findViewById(R.id.scroll);
		// Scrolling is posted so that it runs after layout, when both heights are known.
		root.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (scrollView != null && logView != null)
					scrollView.scrollTo(0, logView.getHeight() - scrollView.getHeight());
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();

		final Resources res = getResources();
		setTitle(res.getString(R.string.menu_journal));
		setSubtitle(subtitle2);
		showNavigation();
		
		Journal.flush();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Picks the view matching the layout inflated in onCreateView.
		if (DisplayUtils.isTablet()) {
			logListView = (ListView) view.findViewById(R.id.log_view);
			wideAdapter = new WideLogAdapter(getActivity());
			logListView.setAdapter(wideAdapter);
		} else {
			logView = (TextView) view.findViewById(R.id.log_view);
		}

		loadLogFiles();

		// With no log files, nothing is opened and no subtitle is set.
		if (!logEntries.isEmpty())
		{
			final LogEntry entry = findTodayEntry();
			int index = 0;

			if (listAdapter != null)
			{
				if (entry != null)
				{
					index = logEntries.indexOf(entry);
				}
				listAdapter.setSelectedIndex(index);
			}

			if (entry != null)
			{
				updateSubtitle(entry);
				openLog(entry.path);
			}
		}
		// Runs even after openLog has displayed the log, so the view is filled when there is no
		// entry.
		displayLog();

		Analytics.AnalyticsScreen.JOURNAL.track();
	}
	
	@Override
	public void addMenuItems(Menu menu, MenuInflater inflater)
	{
		final IconLoader iconLoader = new IconLoader(getContext());
		// All three actions always show in the toolbar; tablets tint the icons gray, phones use
		// the toolbar selector color.
		final int color = DisplayUtils.isTablet() ? R.color.gray_6 : R.color.toolbar_icon_selector;

		MenuItem sendLog = menu.add(Menu.NONE, R.id.send_log, Menu.NONE, R.string.send_log);
		sendLog.setIcon(iconLoader.getTintedIcon(R.drawable.ic_send_mail, color));
		sendLog.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem showLogs = menu.add(Menu.NONE, R.id.show_logs_list, Menu.NONE,
				R.string.show_log_list);
		showLogs.setIcon(iconLoader.getTintedIcon(R.drawable.ic_menu_period_day, color));
		showLogs.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem reload = menu.add(Menu.NONE, R.id.show_logs_reload, Menu.NONE, R.string.refresh);
		reload.setIcon(iconLoader.getTintedIcon(R.drawable.ic_update, color));
		reload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

}
