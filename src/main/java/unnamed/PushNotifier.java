/*
 * Shows push message notifications, each tagged by chat or by message category. showNotification
 * first checks a static suppression mode. It then builds a launch intent carrying the category,
 * the group and a push key, and takes sound and vibration from stored preferences. Finally it
 * builds and posts the notification, retrying once with the default sound if posting throws. A
 * stored count of shown messages rises after each post, appears as subtext before Android O and is
 * zeroed by resetAndDismiss. The static pending state is shared by all instances and is set by
 * setPendingCategory, setPendingChatId and resetPendingState.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.util.Random;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.PushMessage;

public class PushNotifier
{
  final private ChatRepository chatRepository;
  final private PreferenceStore preferences;
  final private ActivityResolver activityResolver;
  final private ServerConnection serverConnection;
  /**
   * Suppression mode read by shouldNotify: 0 shows nothing, 2 hides the pending category, 3 hides
   * the pending chat id, and any other value shows everything.
   */
  private static int notifyMode = 1;
  private static ChatSection pendingCategory;
  /**
   * 0 means no chat is pending; while it is 0, mode 3 hides nothing.
   */
  private static long pendingChatId = 0;

  public PushNotifier(ChatRepository chatRepository, PreferenceStore preferences, ActivityResolver activityResolver, ServerConnection serverConnection)
  {
    this.chatRepository = chatRepository;
    this.preferences = preferences;
    this.activityResolver = activityResolver;
    this.serverConnection = serverConnection;
  }

  private void incrementMessageCount()
  {
    preferences.putInt("GCM.Messages", getMessageCount() + 1);
  }

  /**
   * Tag for notifications outside chats, so each category shares one tag; sections not listed fall
   * to internal:Other.
   */
  public static String getCategoryKey(ChatSection category)
  {
    switch (category)
    {
      case BROKER: return "internal:Broker";
      case MQL5: return "internal:Mql5";
      case TERMINAL: return "internal:Terminal";
      case HOSTING: return "internal:Hosting";
      case STORAGE: return "internal:Storage";
      default: return "internal:Other";
    }
  }

  public static void dismissNotifications(Activity activity)
  {
    if(activity == null)
      return;

    ActivityNotifications.of(activity).cancelAll();
  }

  /**
   * Messages outside CHAT notify only while the server connection has push enabled. Chat messages
   * always go on to the mode check. For example, in mode 3 with pending chat 42, a message for
   * group 42 is hidden and one for 43 is shown.
   */
  private boolean shouldNotify(long groupId, ChatSection category)
  {
    if (category == ChatSection.CHAT || serverConnection.isPushEnabled())
    {
      switch (notifyMode)
      {
      case 0: return false;
      default: return true;
      case 2: return pendingCategory != category;
      case 3: return pendingChatId != groupId || pendingChatId == 0;
      }
    }

    return false;
  }

  public static void setPendingCategory(ChatSection category)
  {
    notifyMode = 2;
    pendingCategory = category;
  }

  public static void setPendingChatId(long chatId)
  {
    notifyMode = 3;
    pendingChatId = chatId;
  }

  /**
   * Returns 0 below Android M, where the count is not read, and whenever anything throws.
   */
  public static int getActiveNotificationCount(Context context)
  {
    int count = 0;
    try
    {
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        count = notificationManager.getActiveNotifications().length;
    }
    catch (Exception ex) { ex.printStackTrace(); }
    
    return count;
  }

  /**
   * Serves as both channel id and channel name on Android O and later; HOSTING, STORAGE and the
   * others share Other.
   */
  private static String getChannelId(ChatSection category)
  {
    switch(category)
    {
    case BROKER:
        return "Broker";
    case MQL5:
        return "MQL5.com";
    case TERMINAL:
        return "MetaTrader Terminal";
    case CHAT:
        return "Chat";
    default:
        return "Other";
    }
  }

  private int getMessageCount()
  {
    return preferences.getInt("GCM.Messages", 0);
  }

  /**
   * Returns null without a context or intent, and showNotification then gives up.
   */
  private Notification buildNotification(long groupId, PushMessage messageData, Context context, Intent intent, int defaults, Uri sound, int messageCount, Bitmap chatAvatar)
  {
    if(context == null || intent == null)
      return null;

    // Separate request codes keep the pending intents apart. A chat uses its message id modulo
    // Integer.MAX_VALUE, so id 5 gives 5. Other categories use the negated ordinal, so ordinal 3
    // gives -3. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same code.
    PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            (messageData.getCategory() == ChatSection.CHAT) ? (int) (messageData.getId() % Integer.MAX_VALUE) : -messageData.getCategory().ordinal(),
            intent,
            getPendingIntentFlags(false)
    );

    String subject = messageData.getAuthor();
    String body = messageData.getPayload();
    final int maxBodyLen = 110;
    String tickerMsg;
    // Ticker text is cut to 110 chars plus an ellipsis, so a 150-char body shows its first 110
    // chars and then the ellipsis.
    if(body == null)
      tickerMsg = null;
    else
      tickerMsg = body.length() > maxBodyLen ? body.substring(0, maxBodyLen) + "\u2026" : body;
    Notification.Builder builder = new Notification.Builder(context);
    // The avatar falls back from the given bitmap to the stored chat avatar, then to the category
    // icon.
    Bitmap avatar = chatAvatar != null ? chatAvatar : loadChatAvatar(groupId, messageData.getCategory());
    if(avatar == null) avatar = loadCategoryIcon(context, messageData.getCategory());
    builder.setContentTitle(subject)
            .setContentText(body)
            .setTicker(tickerMsg)
            .setSmallIcon(serverConnection.usesDefaultIcons() ? R.drawable.status_icon : R.drawable.status_icon_alt)
            .setAutoCancel(true)
            .setDefaults(defaults)
            .setContentIntent(pendingIntent);
    // The custom collapsed and expanded views need the decorated custom view style, available from
    // Android N.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      applyCustomViews(context, builder, subject, body, avatar, chatAvatar);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      builder.setChannelId(getChannelId(messageData.getCategory()));
    builder.setPriority(Notification.PRIORITY_HIGH);
    if(sound != null) builder.setSound(sound);
    // From Android O the count is left out; earlier versions show it as subtext once it exceeds 1.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && messageCount > 1)
      builder.setSubText(String.valueOf(messageCount));
    return builder.build();
  }

  private Bitmap loadChatAvatar(long groupId, ChatSection category)
  {
    if(category == ChatSection.CHAT)
    {
      ChatDialog dialog = chatRepository.getDialogById(groupId);
      Bitmap bmp = chatRepository.getDialogAvatar(dialog, false);
      if (bmp != null)
        return toCircleBitmap(bmp);
    }
    return null;
  }

  private Bitmap loadCategoryIcon(Context context, ChatSection category)
  {
    // In default-icon mode every category gets the same generic avatar.
    int avatarRes = serverConnection.usesDefaultIcons() ? R.drawable.default_avatar : CategoryIcons.getCategoryIcon(category);
    return toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), avatarRes));
  }

  /**
   * Ids fall in 0 to 99; together with the tag, the id decides whether a new post replaces an
   * existing notification.
   */
  private static int randomNotificationId()
  {
    return new Random().nextInt(100);
  }

  /**
   * FLAG_MUTABLE exists from API 31 and FLAG_IMMUTABLE from M, so older versions get only
   * FLAG_UPDATE_CURRENT.
   */
  private int getPendingIntentFlags(boolean mutable)
  {
    if(mutable && Build.VERSION.SDK_INT >= 31)
      return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
    else if(!mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    else
      return PendingIntent.FLAG_UPDATE_CURRENT;
  }

  private Uri getSoundUri()
  {
    // When no sound is stored, the system default notification sound is used; a stored empty or
    // null value yields no sound Uri.
    String fileName = preferences.getString("GCM.Sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());

    return (fileName == null || fileName.isEmpty()) ? null : Uri.parse(fileName);
  }

  /**
   * Copies the bitmap into a transparent ARGB bitmap clipped to a centred circle whose radius is
   * the smaller half-size; 100x60 gives centre (50,30) and radius 30.
   */
  private static Bitmap toCircleBitmap(Bitmap bitmap)
  {
    final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    final int halfX = output.getWidth() / 2;
    final int halfY = output.getHeight() / 2;
    final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    final Canvas c = new Canvas(output);
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    c.drawARGB(0, 0, 0, 0);
    paint.setShader(shader);
    c.drawCircle(halfX, halfY, Math.min(halfX, halfY), paint);

    return output;
  }

  /**
   * The collapsed view shows the fallback avatar, while the expanded view shows only an explicitly
   * passed chat avatar.
   */
  private static void applyCustomViews(Context context, Notification.Builder builder, String title, String body, Bitmap avatar, Bitmap largeAvatar)
  {
    builder.setStyle(new Notification.DecoratedCustomViewStyle());
    {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
      if(avatar != null)
        views.setImageViewBitmap(R.id.avatar_image, avatar);
      views.setTextViewText(R.id.title_text, title);
      views.setTextViewText(R.id.body_text, body);
      builder.setCustomContentView(views);
    }
    {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
      if(largeAvatar != null)
        views.setImageViewBitmap(R.id.avatar_image, largeAvatar);
      views.setTextViewText(R.id.title_text, title);
      views.setTextViewText(R.id.body_text, body);
      builder.setCustomBigContentView(views);
    }
  }

  /**
   * Returns to showing everything; the pending category and chat id are kept but are not read in
   * mode 1.
   */
  public static void resetPendingState()
  {
    notifyMode = 1;
  }

  public void resetAndDismiss(Activity activity)
  {
    preferences.putInt("GCM.Messages", 0);

    dismissNotifications(activity);
  }

  public void showNotification(Context context, long groupId, PushMessage messageData, boolean flag, Bitmap chatAvatar)
  {
    if(context == null || messageData == null)
      return;

    ChatSection category = messageData.getCategory();
    if(!shouldNotify(groupId, category))
      return;

    Intent intent = new Intent(context, activityResolver.getActivityClass());
    intent.putExtra("PUSH_CATEGORY", category.ordinal());
    intent.putExtra("PUSH_GROUP", messageData.getGroup());
    // Without a group id, the category ordinal takes its place in MainActivityPushBy.
    if(groupId != 0)
      intent.putExtra("MainActivityPushBy", groupId);
    else
      intent.putExtra("MainActivityPushBy", category.ordinal());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager == null)
      return;

    Uri sound = getSoundUri();
    int messageCount = getMessageCount();

    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    int vibration = preferences.getInt("GCM.Vibration", 2);
    // Vibration preference 2, the default, always vibrates; 1 vibrates only while the ringer is in
    // vibrate mode; other values give lights only.
    int defaults = (vibration == 1 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ||
            vibration == 2 ?
            Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE :
            Notification.DEFAULT_LIGHTS;
    // The system default sound is played through DEFAULT_SOUND rather than through an explicit
    // Uri.
    if(sound != null && sound.equals(Settings.System.DEFAULT_NOTIFICATION_URI))
    {
      sound = null;
      defaults |= Notification.DEFAULT_SOUND;
    }

    // At most two attempts. If posting throws, the stored sound is cleared and the second try uses
    // the default sound; a second failure is dropped.
    for(int i = 0; i < 2; i++)
    {
      // messageCount + 1 includes this message, so with 2 stored the subtext shows 3.
      Notification notification = buildNotification(groupId, messageData, context, intent, defaults, sound, messageCount + 1, chatAvatar);
      if(notification == null) return;
      // Chat notifications are tagged by group id, others by category key.
      String tag = category == ChatSection.CHAT ? String.valueOf(groupId) : getCategoryKey(category);

      try
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
          String channelId = getChannelId(messageData.getCategory());
          // Registering an existing channel id again does not fail, so this runs before every
          // post.
          NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
          channel.enableLights(true);
          channel.enableVibration(true);
          notificationManager.createNotificationChannel(channel);
          notificationManager.notify(tag, randomNotificationId(), notification);
        }
        else
          notificationManager.notify(tag, randomNotificationId(), notification);

        // Counted only after a successful post.
        incrementMessageCount();

        return;
      }
      catch(RuntimeException e)
      {
        e.printStackTrace();
        preferences.putString("GCM.Sound", null);
        sound = null;
        defaults |= Notification.DEFAULT_SOUND;
      }
    }
  }
}
