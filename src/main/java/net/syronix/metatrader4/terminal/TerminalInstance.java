package net.syronix.metatrader4.terminal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.FintezaHelper;
import unnamed.FirstRunInfo;
import unnamed.NetworkMonitor;
import unnamed.ScreenNavigator;

/*
   Default terminal instance
   -- incorporate all terminal functionality
*/

public final class TerminalInstance
   extends TerminalMail {
   // shutdown delay
   private static final long TERMINAL_SHUTDOWN_DELAY = 180000; // 3 minutes
   // terminal instance
   private static TerminalInstance instance;
   // number of referencies
   private static int refCount;

   // timer for terminal to shutdown
   private static ShutdownTask shutdownTask = null;

   // lock object
   private static final Object lock2 = new Object();

   // posting messages in main UI thread
   private static final Handler handler = new Handler(Looper.getMainLooper());

   // network status listener
   private static final ScreenNavigator networkListener = new ScreenNavigator() {
      // Runs under the same lock as create and release, so the instance cannot be destroyed while
      // it is being updated. Event type 1 means the network is available; any other type means it
      // is not.
      @Override
      public void navigateTo(final int i_type, final int i_event_type, final Object i_params) {
         synchronized (lock2) {
            if (instance != null && MT4Application.isLoaded()) {
               instance.networkSetAvailable(i_type == 1);
            }
         }
      }
   };

   // constructor
   protected TerminalInstance(final Context i_context)
      throws ClassNotFoundException {
      super(i_context);

      // initialize
      if (!initialize(i_context)) {
         // A failed native initialize is reported as ClassNotFoundException; create catches it and
         // returns null.
         throw new ClassNotFoundException();
      }

      // initialize renderer
      refreshRenderer(i_context);
      // server's time delta
      setUnixTimeDelta(Settings.getLong("OTP.TimeDelta", 0L));
   }

   // check that application started with some preferential parameters
   private static boolean hasUtmParams() {
      // Either key being present counts as already set, which blocks applyUtmParams from writing
      // again.
      return Settings.getString("Preferential.UtmSource", null) != null ||
         Settings.getString("Preferential.UtmCampaign", null) != null;
   }

   // set terminal status
   public static void setStatusCountry(final String i_country) {
      final Locale[] locales = Locale.getAvailableLocales();

      // Only the first two characters are used, so "USA" and "US-east" both match the country code
      // "US".
      if (i_country != null && !TextUtils.isEmpty(i_country) && i_country.length() >= 2) {
         // configure status
         final String l_status = i_country.substring(0, 2);

         // The loop does not stop at the first match, so the last matching locale wins; all of
         // them give the same English country name.
         for (int i = 0; i < locales.length; i++) {
            if (l_status.compareToIgnoreCase(locales[i].getCountry()) == 0) {
               Settings.putString("Status", locales[i].getDisplayCountry(Locale.ENGLISH));
               Settings.putLong("Status.RequestTIme", System.currentTimeMillis());
            }
         }
      }
   }

   // set promo parameters info
   public static void setUtmParams(final String i_source, final String i_campaign) {
      setUtmParamsServer(i_source, i_campaign, null);
   }

   // set promo parameters info
   public static void setUtmParamsServer(final String i_source, final String i_campaign, final String i_server) {
      applyUtmParams(i_source, i_campaign, i_server, false);
   }

   // apply promo source and campaign to analytics systems
   public static void applyUtmParams(final String i_source, final String i_campaign,
                                     final String i_server, final boolean i_force) {
      // do not apply params more than once
      if (hasUtmParams() && !i_force) {
         // The first source and campaign are kept; only i_force can overwrite them.
         return;
      }

      Settings.putString("Preferential.UtmSource", i_source);
      Settings.putString("Preferential.UtmCampaign", i_campaign);

      // get server
      final TerminalServers terminal = TerminalInstance.getInstance();
      // When there is no instance yet, or the server is unknown, the campaign is sent without
      // server details.
      final ServerRecord server = terminal == null ? null : terminal.serversFind(i_server);

      if (server != null) {
         FintezaConnect.setCampaignParams(i_campaign, i_source, server.company, server.website);
      } else {
         FintezaConnect.setCampaignParams(i_campaign, i_source);
      }
   }

   // create instance
   public static TerminalInstance create(final Context i_context,
                                         final RestoreCallback i_callback) {
      // synchronize this code fragment
      synchronized (lock2) {
         // A create that arrives during the delayed shutdown cancels that shutdown and reuses the
         // living instance.
         if (shutdownTask != null) {
            handler.removeCallbacks(shutdownTask);
            shutdownTask = null;
         }

         // update exceptions handler
         if (i_context instanceof Activity) {
            ExceptionHandler.setActivityName(i_context.getClass().getSimpleName());
         }

         // reference terminal
         final TerminalInstance terminal = instance;

         // if instance not created
         if (terminal == null) {
            try {
               // A failed charset refresh is ignored so that the terminal can still start with the
               // current charset.
               MQString.refreshCharset();
            } catch (ExceptionInInitializerError ignored) {
            }
            // check server charset
            MQString.logServerCharset();
            // ref counter zero
            refCount = 0;

            // check that application is loaded
            if (MT4Application.isLoaded()) {
               // crate the JNI interface for terminal API
               try {
                  // create journal
                  Journal.initialize();
                  // create instance
                  instance = new TerminalInstance(i_context);
               } catch (ClassNotFoundException e) {
                  // restore instance to old value
                  instance = null;
                  return null;
               }

               // update MQID
               String mqid = Settings.getGcmUid();
               instance.setMqid(mqid);

               // get referrer id
               final String referrer = FintezaHelper.getUniqId(i_context);
               // check referrer id
               if (referrer != null) {
                  instance.setUniq(referrer);
               }

               // update campaign value for terminal;
               // some campaign may be stored in settings
               String campaign = Settings.getString("Preferential.UtmCampaign", null);
               instance.setCampaign(campaign);

               // startup network monitor
               NetworkMonitor.start(i_context.getApplicationContext());

               // subscribe to network notifications
               instance.subscribe((short) 32766, networkListener);

               // check current connection with internet
               instance.networkSetAvailable(NetworkMonitor.isAvailable());

               // message
               Journal.add("Terminal", "Terminal instance created");

               // check restore callback
               if (i_callback != null) {
                  // restore in separate thread
                  final RestoreThread job = new RestoreThread(i_context, i_callback, UrlSchemeHandler.getPendingParams());
                  // With a callback, bases are restored on a background thread and this method
                  // returns at once. The thread takes the same lock, so it waits until this block
                  // has finished.
                  job.start();
                  // return immediately
               } else if (!RestoreThread.restoreBases(i_context)) {
                  // Without a callback, restoring happens here synchronously; on failure
                  // restoreBases has already cleared the instance.
                  return null;
               }

               // set reference counter
               refCount = 1;
               return instance;
            }

            return null;
         } // if terminal is not created

         // increase reference count
         refCount++;
         // An existing instance is shared, and each create must be matched by one release.
         return terminal;
      } // synchronized code
   }

   // destroy api interface
   private static void destroyInstance() {
      // Callers hold lock2. The order matters: stop network events, disconnect, save servers, then
      // shut down the native side before dropping the instance.
      final TerminalInstance terminal = instance;
      if (terminal == null) {
         return;
      }

      // make unsubscription
      terminal.unsubscribe((short) 32766, networkListener);
      // disconnect from server
      terminal.disconnect(true);

      // store server's base
      terminal.shutdownServers(TerminalNative._sAppContext);

      Journal.add("Terminal", "Terminal instance shutdown");

      // shutdown server bases
      terminal.shutdown();
      // release terminal instance
      instance = null;
      shutdownTask = null;

      // stop network monitor
      if (TerminalNative._sAppContext != null) {
         // The monitor is stopped with the same application context that is cleared just below.
         NetworkMonitor.stop(TerminalNative._sAppContext);
      }

      // release application context
      TerminalNative._sAppContext = null;
   }

   // release terminal
   public static void release(final boolean neverRelease) {
      // synchronize this code fragment
      synchronized (lock2) {
         // An extra release when the count is already zero does nothing, so the count never goes
         // negative.
         if (refCount != 0 && instance != null) {
            // decrement reference counter
            refCount--;

            if (refCount <= 0) {
               refCount = 0;

               // When neverRelease is true, the chart is saved and destruction is delayed 180000
               // ms (3 minutes), so quickly coming back to the app reuses the instance.
               if (!neverRelease) {
                  // destroy interface
                  destroyInstance();
               } else {
                  // save chart
                  instance.historyChartSave();

                  // delay shutdown
                  if (shutdownTask == null) {
                     // A single task is reused. It is removed from the handler only by create or
                     // by restore failure; posting it again adds a second run, which does nothing
                     // once the instance is gone.
                     shutdownTask = new ShutdownTask();
                  }
                  handler.postDelayed(shutdownTask, TERMINAL_SHUTDOWN_DELAY);
               }
            }
         }
      } // synchronized
   }

   // restore callback
   public interface RestoreCallback {
      void onRestored(final TerminalInstance i_terminal);

      void onAccountFound(final TerminalInstance i_terminal, final long i_account, final String i_server);

      void onNoAccount(final TerminalInstance i_terminal);
   }

   // restore base thread
   private static class RestoreThread
      extends Thread {
      private final RestoreCallback callback;
      private final WeakReference<Context> contextRef;
      private final FirstRunInfo params;

      private RestoreThread(final Context i_context, final RestoreCallback i_callback, final FirstRunInfo i_params) {
         callback = i_callback;
         // A weak reference, so a waiting restore thread does not keep a finished activity alive.
         contextRef = new WeakReference<>(i_context);
         params = i_params;
         setName("RestoreThread");
      }

      // static method for restoring base
      private static boolean restoreBases(final Context context) {
         // check that terminal exists
         if (instance == null) {
            // Callers hold lock2 or run from inside create's locked block; the shared static
            // fields are changed without taking the lock again.
            return false;
         }
         // initialize servers interface
         if (!instance.initServers(context)) {
            Journal.add("Terminal", "Can't restore bases.");

            // make unsubscription
            instance.unsubscribe((short) 32766, networkListener);

            // shutdown terminal
            instance.shutdown();
            // release instance
            instance = null;
            // On failure the instance is torn down here, and no delayed shutdown may fire later
            // for an instance that is already gone.
            refCount = 0;

            // cancel delayed shutdown if exists
            if (shutdownTask != null) {
               handler.removeCallbacks(shutdownTask);
               shutdownTask = null;
            }

            // intent is not processed
            return false;
         }
         return true;
      }

      @Override
      public void run() {
         final Context context = contextRef.get();
         if (context == null) {
            // If the context has been collected, the restore is dropped and the instance stays
            // without a server base.
            return;
         }

         // synchronize this restore code block
         synchronized (lock2) {
            // instance may be destroyed
            if (instance == null) {
               // A release before this thread ran may have destroyed the instance; any remaining
               // timer and the count are cleared so no state is left behind.
               if (shutdownTask != null) {
                  handler.removeCallbacks(shutdownTask);
                  shutdownTask = null;
               }
               refCount = 0;
               return;
            }

            // base restoring
            if (!restoreBases(context)) {
               return;
            }

            // check callback
            if (callback != null) {
               // notification about success initialization
               callback.onRestored(instance);

               // check that accounts exist
               if (instance.accountsTotal() != 0) {
                  // get last account
                  long login = Settings.getLong("Main.LastAccount", 0L);
                  // configure server
                  String server;
                  // Startup parameters take priority over the last account; login -1 means that
                  // only a server was given.
                  if (params != null) {
                     // read login and server
                     if (params.login != -1) {
                        login = params.login;
                     } else if (!TextUtils.isEmpty(params.server)) {
                        final AccountRecord account = unnamed.UrlSchemeHandler.findAccount(
                           TerminalInstance.getInstance(), params.server, login);
                        if (account != null) {
                           // Without an explicit login, the account is looked up by server name,
                           // and the last login is used as a fallback.
                           login = account.login;
                        }
                     }

                     // get server
                     server = params.server;

                  } else {
                     server = null;
                  }

                  // connect the last account; account can be removed - check that it exists
                  if (login != 0) {
                     // Connecting runs on its own thread so that lock2 is not held during a
                     // network call.
                     if (instance.accountsGet(login) != null) {
                        final long l_account = login;
                        new Thread(new Runnable() {
                           @Override
                           public void run() {
                              instance.connect(l_account);
                           }
                        }).start();
                     } else if (params != null) {
                        // The login is unknown locally, so the UI is asked to handle it, but only
                        // when it came from startup parameters.
                        callback.onAccountFound(instance, login, server);
                     }
                  } else {
                     // Accounts exist, but no last account and no login were supplied.
                     callback.onNoAccount(instance);
                  }
               }
            }

            // load labels
            ApiManager.loadLabels(false, false);
         }
      }
   }

   // timer task for delayed shutdown os API
   private static class ShutdownTask
      implements Runnable {
      // timer task execution
      @Override
      public void run() {
         synchronized (lock2) {
            // if terminal is still exists
            if (instance != null) {
               destroyInstance();
            }
         }
      }
   }

   public static String getStatus(final String i_default_status) {
      return Settings.getString("Status", i_default_status);
   }

   public static TerminalInstance getInstance() {
      synchronized (lock2) {
         return instance;
      }
   }

   public boolean isNetworkConnected() {
      // State 3 is the value this class treats as connected; UrlSchemeHandler also treats states
      // below 3 as not connected.
      return networkConnectionState() == 3;
   }
}
