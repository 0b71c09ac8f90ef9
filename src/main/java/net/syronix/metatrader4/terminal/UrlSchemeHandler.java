package net.syronix.metatrader4.terminal;

import android.text.TextUtils;

import java.util.Collections;

import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;

import unnamed.ApiManager;
import unnamed.FirstRunInfo;
import unnamed.PeriodAdapter;
import unnamed.ServerList;

public class UrlSchemeHandler {
   /**
    * Holds parameters from the last handleParams call until applyParams succeeds. It is static and
    * accessed without locking.
    */
   private static FirstRunInfo pendingParams;

   public static boolean applyParams(final TerminalInstance i_terminal, final FirstRunInfo i_params) {
      if (i_terminal == null) {
         return false;
      }

      if (i_params == null) {
         return false;
      }

      // Logins 0 and -1 are the "none" and "server only" markers; any real login needs a server to
      // be named.
      if (i_params.login != 0 && i_params.login != -1 && TextUtils.isEmpty(i_params.server)) {
         Journal.add("UrlScheme", "server is not specified");
         return false;
      }
      // only symbol params is used
      if (i_params.login == -1 && TextUtils.isEmpty(i_params.server)) {
         // Login -1 with no server means the parameters only select symbols or a chart, so no
         // account is looked up.
         i_params.login = 0;
      }

      // find account
      final AccountRecord account = unnamed.UrlSchemeHandler.findAccount(i_terminal, i_params.server, i_params.login);

      // login should be specified from account (if found)
      if (account != null) {
         i_params.login = account.login;
      }

      // account not found
      if (i_params.login == -1 && !TextUtils.isEmpty(i_params.server)) {
         // The server was named but no local account matches, so the login screen is shown and the
         // parameters stay pending.
         Journal.add("UrlScheme", "no accounts found for %1s", i_params.server);
         // request login state
         Publisher.publish(3, -1, 0, new Publisher.KeyValue(0L, null));

         // done
         return false;
      }

      // need to connect
      if (i_params.login != 0 &&
         (i_params.login != i_terminal.getConnectedAccount() ||
            i_params.server != null && !TextUtils.equals(i_terminal.getServerName(), i_params.server) ||
            i_terminal.networkConnectionState() < 3)) {

         // Connecting is needed for a different login, a different server, or a network state
         // below 3.
         final byte[] hash = i_terminal.getServerHash(i_params.server);
         // server hash must exist to do connection
         if (!TextUtils.isEmpty(i_params.server) && (hash == null || hash.length == 0)) {
            // request server list
            ServerList.requestServers(Collections.singletonList(i_params.server));
            // notify with account and server
            ApiManager.requestPromo((short) 51,
               new Publisher.KeyValue(i_params.login, i_params.server));
            // parameters stay pending until the server is known
            return false;
         }

         // try to connect if possible
         else {
            // connect only when password is specified or account exists
            if (!TextUtils.isEmpty(i_params.password) || account != null && account.passwordSaved) {
               i_terminal.connect(i_params.login);
            } else {
               // request login state
               Publisher.publish(3, 1, 0, new Publisher.KeyValue(i_params.login, i_params.server));
               // Returning false leaves pendingParams set, so the parameters can be applied after
               // login.
               return false;
            }

            // done
            return true;
         }
      }

      // configure application
      final StringBuilder params = new StringBuilder();
      // Builds a log line only; for example "params login=5, server=Demo, symbols=EURUSD".
      params.append("params");
      if (i_params.login != -1) {
         params.append(" login=").append(i_params.login);
      }
      if (i_params.server != null) {
         params.append(", server=").append(i_params.server);
      }
      if (i_params.window != null) {
         params.append(", window=").append(i_params.window);
      }
      if (i_params.symbol != null) {
         params.append(", symbols=").append(i_params.symbol);
      }
      if (i_params.period != null) {
         params.append(", period=").append(i_params.period);
      }

      Journal.add("UrlScheme", "%1s", params.toString());

      // selected symbols
      if (i_params.symbols != null) {
         // The list is split on commas with no trimming or removal of duplicates; each piece goes
         // to addSelected as written.
         for (final String symbol : i_params.symbols.split(",")) {
            i_terminal.addSelected(symbol);
         }
      }

      // if symbol specified - add it to selected
      if (i_params.symbol != null) {
         i_terminal.addSelected(i_params.symbol);
      }
      // configure period
      if (i_params.period != null) {
         final int period = PeriodAdapter.parsePeriod(i_params.period);
         // A parse result of 0 means the period could not be parsed, so the chart keeps its
         // current period.
         if (period != 0) {
            i_terminal.historyChartPeriod(period);
         }
      }
      if ("chart".equals(i_params.window) && i_params.symbol != null) {
         final MQString symbol = new MQString();
         symbol.addString(i_params.symbol);
         i_terminal.historyChartSymbol(symbol);
         // The native string buffer is freed at once, after the chart has taken the symbol.
         symbol.release();
      }

      // Cleared only on success, so failed parameters can be tried again once the terminal is
      // ready.
      pendingParams = null;

      return true;
   }

   public static FirstRunInfo getPendingParams() {
      return pendingParams;
   }

   // returns true if params applied, otherwise false; params can be pending if returns false
   public static boolean handleParams(final FirstRunInfo i_params, final boolean i_apply) {
      // remember to process later
      pendingParams = i_params;

      // ignore params now
      if (!i_apply) {
         return false;
      }

      // try to apply
      final TerminalInstance terminal = TerminalInstance.getInstance();
      if (terminal == null) {
         return false;
      }

      return applyParams(terminal, i_params);
   }
}
