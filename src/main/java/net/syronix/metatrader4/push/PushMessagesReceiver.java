/*
 * Handles C2DM registration results and incoming push messages, and shows the status-bar
 * notification for them. register sends one registration request while the shared ignored flag is
 * set. The REGISTRATION broadcast then either records an error code in "C2DM.State" and clears the
 * flag, or hands a changed registration id to PushRegistrator; an unchanged id goes straight to
 * onRegistered. onRegistered stores the ids and sets registered, and requestUpdate acts only after
 * that. A RECEIVE broadcast is checked and passed to AddMessageToDatabase, while showNotification
 * and clearNotifications share the "C2DM.Notifies" counter and notification id 0.
 */
package net.syronix.metatrader4.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Preferences;
import net.syronix.metatrader4.types.PushMessage;
import net.syronix.metatrader4.ui.messages.PushMessagesActivity;

public class PushMessagesReceiver extends BroadcastReceiver
{
	/**
	 * True while a registration request is outstanding; register sets it by compare-and-set, so
	 * further calls do nothing until an error, onRegistered or the pre-API-8 branch clears it.
	 */
	private static final AtomicBoolean ignored = new AtomicBoolean(false);
	/**
	 * Set by onRegistered once a non-empty id is stored; requestUpdate does nothing while it is
	 * false, and nothing in this class resets it.
	 */
	private static final AtomicBoolean registered = new AtomicBoolean(false);

	static void showNotification(Context context, String title, String text, int largeIcon)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is increased and saved before the notification is built, so on API 11 and
		// later the third unanswered message shows the number 3; clearNotifications resets it to
		// 0.
		int notifies = Preferences.getInt("C2DM.Notifies", 0) + 1;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PushMessagesActivity.class), 0);
		String sound = Preferences.getString("C2DM.Sound", null);
		Preferences.setInt("C2DM.Notifies", notifies);

		// ticker shows at most 110 characters of the message
		String ticker;
		// Example: a 150-character text gives a ticker of its first 110 characters plus "...", 113
		// characters in all.
		if (text.length() > 110)
			ticker = text.substring(0, 110) + "...";
		else
			ticker = text;

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int defaults;
		// Setting 2 always vibrates, setting 1 vibrates only in vibrate ringer mode, and any other
		// value gives lights only.
		switch (Preferences.getInt("C2DM.Vibration", 0))
		{
			case 1:
				// vibrate only when the ringer is in vibrate mode
				if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				{
					defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
					break;
				}
				defaults = Notification.DEFAULT_LIGHTS;
				break;
			case 2:
				defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				break;
			default:
				defaults = Notification.DEFAULT_LIGHTS;
				break;
		}

		Uri soundUri;
		// A null or empty sound setting gives no custom sound; a setting equal to the system
		// default notification URI becomes the DEFAULT_SOUND flag instead of an explicit URI.
		if (!TextUtils.isEmpty(sound))
		{
			soundUri = Uri.parse(sound);
			if (soundUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI))
			{
				defaults |= Notification.DEFAULT_SOUND;
				soundUri = null;
			}
		}
		else
			soundUri = null;

		Notification notification;
		// Below API 11 the old constructor is used; its small icon depends on whether the API
		// level is below 9, and neither a large icon nor a number is set.
		if (Build.VERSION.SDK_INT < 11)
		{
			int icon = Build.VERSION.SDK_INT < 9 ? R.drawable.ic_status_notify_froyo : R.drawable.ic_status_notify_gingerbread;
			notification = new Notification(icon, ticker, System.currentTimeMillis());
			notification.setLatestEventInfo(context, title, text, contentIntent);
			notification.defaults |= defaults;
			if (soundUri != null)
				notification.sound = soundUri;
		}
		else
		{
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(title).setContentText(text).setTicker(ticker).setSmallIcon(R.drawable.ic_status_notify)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon)).setAutoCancel(true)
					.setDefaults(defaults).setContentIntent(contentIntent);
			if (soundUri != null)
				builder.setSound(soundUri);
			// A count of 1 shows no number.
			if (notifies > 1)
				builder.setNumber(notifies);
			notification = builder.getNotification();
		}

		// Id 0 is used for every notification, so a new message replaces the previous one and
		// clearNotifications removes it.
		if (notification != null)
			manager.notify(0, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			//---- Registration messages, such as the registration ID or an error message

			// get new registration id
			String newKey = intent.getStringExtra("registration_id");
			// get error id
			String error = intent.getStringExtra("error");

			// Each known error code maps to its own state value from 1 to 6, and an unknown code
			// leaves the state unchanged; only SERVICE_NOT_AVAILABLE schedules another
			// registration.
			if (error != null)
			{
				// registration fail
				if ("SERVICE_NOT_AVAILABLE".equals(error))
				{
					Journal.add("Message", "Not available");
					Preferences.setInt("C2DM.State", 6);
					MT4Application.schedulePushRegistration();
				}
				else if ("ACCOUNT_MISSING".equals(error))
				{
					// no Google account on this mobile
					Preferences.setInt("C2DM.State", 5);
					Journal.add("Push", "Invalid google account");
				}
				else if ("AUTHENTICATION_FAILED".equals(error))
				{
					Preferences.setInt("C2DM.State", 4);
					Journal.add("Push", "Invalid google account");
				}
				else if ("TOO_MANY_REGISTRATIONS".equals(error))
				{
					// too many applications on this mobile using push notifications
					Preferences.setInt("C2DM.State", 3);
					Journal.add("Push", "Too many apps with C2DM registrations");
				}
				else if ("INVALID_SENDER".equals(error))
				{
					// sender account is incorrect
					Preferences.setInt("C2DM.State", 2);
					Journal.add("Push", "Invalid sender account");
				}
				else if ("PHONE_REGISTRATION_ERROR".equals(error))
				{
					Preferences.setInt("C2DM.State", 1);
					Journal.add("Push", "Push messages not supported");
				}

				// Clearing the flag lets a later register call send a new request.
				ignored.set(false);
				return;
			}

			String unregistered = intent.getStringExtra("unregistered");
			if (unregistered != null)
				// application is unregistered
				return;

			if (newKey != null)
			{
				// get saved registration id
				String oldKey = Preferences.getString("C2DM.Key", "");
				// An unchanged key completes the registration with the stored id and requests a
				// client update; a new key starts PushRegistrator to send it.
				if (newKey.equals(oldKey))
					// if new registration id and old registration id is the same, don't send it to server again
					onRegistered(context, Preferences.getString("C2DM.RID", ""), newKey);
				else
				{
					// A changed id is handed to PushRegistrator, which is started here;
					// onRegistered is not called on this path.
					PushRegistrator th = new PushRegistrator(context, newKey);
					th.start();
				}
			}
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action) && context != null && intent != null)
		{
			// process message
			String by = intent.getStringExtra("by");
			String text = intent.getStringExtra("payload");
			String receivedId = intent.getStringExtra("id");
			// All three extras must be present and the id digits only; a digits-only id can still
			// exceed the long range, e.g. twenty nines, which the parse below rejects.
			if (TextUtils.isEmpty(by) || TextUtils.isEmpty(text) || TextUtils.isEmpty(receivedId) || !TextUtils.isDigitsOnly(receivedId))
				return;

			long id;
			try
			{ id = Long.parseLong(receivedId); }
			catch (NumberFormatException e)
			{
				Journal.add("Push", "Can't process message. Invalid id: %1$s", receivedId);
				return;
			}

			// The receive time is taken from the local clock, and AddMessageToDatabase is started
			// to store the message.
			PushMessage message = new PushMessage(id, by, text, System.currentTimeMillis(), true);
			AddMessageToDatabase th = new AddMessageToDatabase(context, message);
			th.start();
		}
	}

	/**
	 * key is saved as "C2DM.RID" and uid as "C2DM.Key", the argument order the unchanged-id path
	 * in onReceive relies on.
	 */
	protected static void onRegistered(final Context context, String key, String uid)
	{
		ignored.set(false);
		// An empty key stores nothing and leaves registered as it was, but ignored has already
		// been cleared.
		if (!TextUtils.isEmpty(key))
		{
			Preferences.setString("C2DM.RID", key);
			Preferences.setString("C2DM.Key", uid);
			Preferences.setInt("C2DM.State", 0);
			registered.set(true);

			// requestUpdate returns at once unless registered is true, so it must follow the set
			// above.
			requestUpdate(context);
			MT4Application.getTerminal().postEvent(32761);
		}
	}

	public static void clearNotifications(Context context)
	{
		// Resetting the counter makes the next showNotification count start again at 1.
		Preferences.setInt("C2DM.Notifies", 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	public static void register(Context context)
	{
		// compareAndSet lets only one caller through while a request is outstanding; the others
		// return without doing anything.
		if (ignored.compareAndSet(false, true))
			if (Build.VERSION.SDK_INT < 8)
			{
				// Below API 8 state 1 is recorded, the same value used for
				// PHONE_REGISTRATION_ERROR, and the flag is cleared at once.
				Preferences.setInt("C2DM.State", 1);
				ignored.set(false);
			}
			else
			{
				Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
				// The request carries a broadcast PendingIntent as the app extra plus the sender
				// account; the answer arrives as the REGISTRATION broadcast handled in onReceive.
				intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
				intent.putExtra("sender", "push-sender@mail.example");
				context.startService(intent);
			}
	}

	public static void requestUpdate(Context context)
	{
		if (!registered.get())
			return;

		long current = System.currentTimeMillis();
		// This class only reads "C2DM.LastUpdate"; example: 10 minutes since the last update is
		// 600000 ms, below 900000, so no update starts.
		long registrationTime = Preferences.getLong("C2DM.LastUpdate");
		// update at most once per 15 minutes
		if (current - registrationTime >= 900000L)
		{
			UpdateClient updater = new UpdateClient(context);
			updater.start();
		}
	}
}
