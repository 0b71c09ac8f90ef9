/*
 * Collects a free-text problem description and sends it through a system chooser for ACTION_SEND,
 * together with account, build and device details and an optional log attachment. onViewCreated
 * reads the hint, minimum length and attachment path from the arguments. When a minimum is set,
 * each text change recomputes minLengthReached and invalidates the toolbar menu, so addMenuItems
 * rebuilds the send item enabled and untinted only once the length is met. The menu provider is
 * added to the toolbar in onResume and removed in onPause. Pressing the item runs sendReport,
 * which builds subject and body, attaches the log and launches the chooser.
 */
package net.syronix.metatrader4.ui.journal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;

import unnamed.CrashPaths;
import unnamed.FileUris;
import unnamed.IconLoader;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.PageController;
import unnamed.SendDescriptionArguments;
import unnamed.ToolbarFinder;

public class SendDescriptionFragment extends SendDescriptionBaseFragment implements TextWatcher
{
	private EditText descriptionInput;
	/**
	 * The subject is this prefix followed by the connected account and the server name joined by a
	 * dash.
	 */
	public String subjectPrefix = "Feedback from MetaTrader 4 Android ";

	private String  hint = null;
	/**
	 * -1 means no minimum: no text listener is added and the send item is never disabled.
	 */
	private int minLength = -1;
	private String attachmentPath = null;
	boolean minLengthReached = false;
	PageController navigator;
	private Toolbar toolbar;

	/**
	 * Below API 24 a file Uri to the log is attached directly. From API 24 on, the log must sit
	 * under the crash root directory; it is copied to the same relative path under the app cache
	 * dir and shared through a content Uri from FileUris. A missing root, any other location or an
	 * I/O error leaves the intent without an attachment.
	 */
	private void attachLogFile(final Intent intent, final Activity activity)
	{
		if (attachmentPath == null)
			return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
		}
		else
		{
			// Api >= 24 uses file provider with cached files only:
			StringBuilder cacheDir = CrashPaths.getRootDir();
			if (cacheDir == null)
				return;

			String srcFilename = attachmentPath;
			String fileDir = srcFilename;

			String cacheDirString = cacheDir.toString();
			if (srcFilename.startsWith(cacheDirString))
			{
				// Example: with root R and a log at R + "/logs/a.log", the copy goes to cacheDir +
				// "/logs/a.log".
				fileDir = activity.getCacheDir().getAbsolutePath() + srcFilename.substring(cacheDirString.length());
			}
			else
			{
				return;
			}

			File file = new File(fileDir);
			try
			{
				// mkdirs creates the whole path, including a directory at the file's own name;
				// delete removes that last entry, leaving the parent directories for the new file.
				file.mkdirs();
				file.delete();

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				FileInputStream fileInputStream = new FileInputStream(srcFilename);

				byte[] buf = new byte[1024];
				int size = 0;
				// Copies in 1 KB chunks until read stops returning a positive count.
				while ((size = fileInputStream.read(buf)) > 0)
					fileOutputStream.write(buf, 0, size);
			}
			catch (IOException ignored)
			{
				return;
			}

			Uri path = FileUris.getUriForFile(activity, "net.syronix.metatrader4", file);
			intent.putExtra(Intent.EXTRA_STREAM, path);
		}
	}

	/**
	 * Returns false without sending when the activity, the input view or the terminal is missing,
	 * or when no app can take the chooser. The body holds the localized header, the user's text if
	 * any and, only when the connected account has a record, the account name, number, server, the
	 * optional id from Settings, the build code and device and OS details.
	 */
	private boolean sendReport()
	{
		final FragmentActivity activity = getActivity();
		if (activity == null)
			return false;

		if (descriptionInput == null)
			return false;

		final Resources res = activity.getResources();
		final TerminalInstance terminal = TerminalInstance.getInstance();
		if (terminal == null)
			return false;

		final String mqID = Settings.getGcmUid();
		final AccountRecord account = terminal.accountsGet(terminal.getConnectedAccount());
		
		String defaultSubject = subjectPrefix + terminal.getConnectedAccount() + "-" + terminal.getServerName();

		StringBuilder defaultText = new StringBuilder(res.getString(R.string.problem_description));
		defaultText.append(":\n\n\n");
		if (!TextUtils.isEmpty(descriptionInput.getText()))
		{
			defaultText.append(descriptionInput.getText());
			defaultText.append("\n\n");
		}
		if (account != null)
		{
			defaultText.append(account.name);
			defaultText.append(",\n");
			defaultText.append(terminal.getConnectedAccount());
			defaultText.append(", ");
			defaultText.append(terminal.getServerName());
			if(mqID != null)
			{
				defaultText.append(",\n");
				defaultText.append("MQ ID: ");
				defaultText.append(mqID);
			}
			defaultText.append(",\n");
			defaultText.append("MetaTrader 4");
			defaultText.append(" build ");
			defaultText.append(ExceptionHandler.getVersionCode());

			defaultText.append(",\n");
			defaultText.append(Build.BRAND);
			defaultText.append(" ");
			defaultText.append(Build.DEVICE);
			defaultText.append(" (");
			defaultText.append(Build.DISPLAY);
			defaultText.append(") ");
			defaultText.append(Build.VERSION.RELEASE);
			defaultText.append("(");
			defaultText.append(Build.VERSION.CODENAME);
			defaultText.append(")");
			defaultText.append(" ");
			defaultText.append(Build.VERSION.SDK_INT);
			defaultText.append("SDK");
		}

		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/html");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, defaultSubject);
		i.putExtra(Intent.EXTRA_TEXT   , defaultText.toString());

		attachLogFile(i, activity);

		Journal.flush();
		try
		{
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			String sendString = null;
			// The chooser title falls back to empty when the string cannot be read, for example
			// when getString throws because the fragment is detached.
			try
			{
				sendString = getString(R.string.problem_description);
			}
			catch (Resources.NotFoundException ignored)
			{
			}
			catch (NullPointerException ignored)
			{
			}
			catch (IllegalStateException ignored)
			{
			}
			Intent result = Intent.createChooser(i, sendString == null? "" : sendString);
			// The read and write grants let the receiving app open the content Uri attached by
			// attachLogFile.
			result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			result.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivity(result);
			// Reached only after startActivity returns without throwing.
			navigator.handleEvent(this);
		}
		catch (ActivityNotFoundException ex)
		{
			// With no app to handle the send, the failure is written to the journal and the press
			// reports false.
			Journal.add("Android", "Don't have email account");
			return false;
		}
		return true;
	}

	public void setHint(final String hint)
	{
		this.hint = hint;
	}
	public void setAttachmentPath(final String path)
	{
		attachmentPath = path;
	}
	public void setMinLength(int length)
	{
		minLength = length;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_send_description, container, false);
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.description_done)
		{
			return sendReport();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showNavigation();
		setTitleRes(R.string.problem_description);
		
		// Added here and removed in onPause, so the send item exists only while the fragment is
		// resumed.
		if (toolbar != null) {
			toolbar.addMenuProvider(menuProvider);
		}
	}

	/**
	 * Routes toolbar menu callbacks into this fragment's own menu methods.
	 */
	private final MenuProvider menuProvider = new MenuProvider() {
		@Override
		public boolean onMenuItemSelected(MenuItem menuItem) {
			return onOptionsItemSelected(menuItem);
		}

		@Override
		public void onPrepareMenu(Menu menu) {
			MenuHelper.onPrepareMenu(this, menu);
		}

		@Override
		public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
			addMenuItems(menu, menuInflater);
		}

		@Override
		public void onMenuClosed(Menu menu) {
			MenuHelper.onMenuClosed(this, menu);
		}
	};

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
		// Uses the whole current text length, not the change counts: with minLength 20, 19
		// characters keep the item disabled and the 20th enables it.
		minLengthReached = descriptionInput.getText().length() >= minLength;
		inflateOptionsMenu();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (toolbar != null) {
			toolbar.removeMenuProvider(menuProvider);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Reads the values that JournalFragment packed with SendDescriptionArguments.
		final SendDescriptionArguments args = new SendDescriptionArguments(getArguments());

		this.setHint(args.getHint());
		this.setMinLength(args.getMinLength());
		this.setAttachmentPath(args.getAttachmentPath());

		descriptionInput = (EditText) view.findViewById(R.id.problem_description);
		if (hint != null)
			descriptionInput.setHint(hint);

		// Without a minimum, minLengthReached stays false: the icon stays tinted gray, but the
		// item is not disabled.
		if (minLength != -1)
			descriptionInput.addTextChangedListener(this);

		// Looked up here so that onResume and onPause can attach and detach the menu provider.
		toolbar = ToolbarFinder.findToolbar(this);
	}

	@Override
	protected boolean inflateOptionsMenu()
	{
		// Invalidating makes the toolbar call onCreateMenu again, so addMenuItems sees the new
		// minLengthReached.
		if (toolbar != null)
			toolbar.invalidateMenu();

		return super.inflateOptionsMenu();
	}

	@Override
	public void addMenuItems(Menu menu, MenuInflater inflater)
	{
		MenuItem item = menu.add(Menu.NONE, R.id.description_done, Menu.NONE, R.string.button_done);

		final IconLoader iconLoader = new IconLoader(requireContext());
		item.setIcon(minLengthReached ? iconLoader.getIcon(R.drawable.ic_send_mail) :
				iconLoader.getTintedIcon(R.drawable.ic_send_mail, R.color.gray_7));

		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (minLength != -1)
			item.setEnabled(minLengthReached);
		super.addMenuItems(menu, inflater);
	}
}
