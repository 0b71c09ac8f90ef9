package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.io.File;
import java.util.List;

import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.HistoryInfoRecord;
import net.syronix.metatrader4.types.SelectedInfo;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

import unnamed.CrashPaths;

/*
   Description of the trading native module
*/

public abstract class TerminalTrade
   extends TerminalSelected {

   // constructor
   protected TerminalTrade(final Context i_context) {
      super(i_context);
   }

   //---
   // handles response of trading server, by updating stat info
   private static void tradeDealsCounter(final int i_retcode) {
      // count successful deals only
      if (i_retcode == 0) {
         // The stored value is read and then written back without locking, so two responses
         // handled at the same time can count as one.
         final long num_deals = Settings.getLong("Trade.SuccessCounter", 0L);
         Settings.putLong("Trade.SuccessCounter", num_deals + 1L);
      }
   }


   /**
    * The trade base file is removed only after every parent class has deleted the account
    * successfully.
    */
   @Override
   public boolean deleteAccount(final String i_server, final long i_login) {
      // delete account
      if (super.deleteAccount(i_server, i_login)) {
         // get path to trade base
         final StringBuilder path = CrashPaths.getTradesDir(i_server, i_login);
         if (path != null) {
            final File baseFile = new File(path.toString());
            CrashPaths.deleteRecursively(baseFile);
         }

         return true;
      }

      return false;
   }

   @Override
   public void save() {
      // Parent bases are saved before the trade base.
      super.save();

      // save trade
      saveBase();
   }

   /**
    * The symbol base must open first; if it fails, the trade base is never loaded.
    */
   @Override
   public boolean openBase(final String i_server, final long i_login) {
      // open trade base
      if (!super.openBase(i_server, i_login)) {
         return false;
      }

      final StringBuilder path = CrashPaths.getTradesDir(i_server, i_login);
      return path != null && loadBase(path.toString());
   }

   @Override
   protected void shutdownBase(final boolean i_terminate) {
      // The parent shutdown runs first, then the trade base is saved even when it is not being
      // closed, so data survives a soft shutdown.
      super.shutdownBase(i_terminate);

      // save trade
      saveBase();

      // shutdown
      if (i_terminate) {
         // Closing the base also saves it; this happens only on a terminating shutdown.
         closeBase();
      }
   }

   // check that trading is activated
   public final native boolean tradeAllowed();

   // trade periods
   public final native boolean tradePeriod(final long[] i_periods);

   public final native boolean setTradePeriod(final int i_tag, final boolean i_update_ui_completed);

   public final native boolean setCustomTradePeriod(final long i_min_ping_microseconds,
                                                    final long i_max_delay_microseconds, final boolean i_update_ui_completed);

   // check if trade context is busy
   public final native boolean tradeContextBusy();

   // get current transaction in trading context
   public final native TradeTransaction tradeContextTransaction();

   // get current transaction state in trading context
   public final native int tradeContextState();

   // check trading timeout
   public final native boolean tradeCheckTimeout();

   // check transaction
   public final native boolean tradeCheckTransaction(final TradeTransaction i_transaction);

   // send request for trading server
   public final native boolean tradeTransaction(final TradeTransaction i_transaction);

   // save data
   private native void saveBase();

   // load server trades base
   private native boolean loadBase(String i_base_path);

   // save and close trades base
   private native void closeBase();

   //---
   // get list of active positions
   public final native boolean tradeGet(final List<TradeRecord> i_trades);

   // get specified trade
   public final native TradeRecord tradeGet(final int i_index);

   // get trade summary info
   public final native boolean tradeGetInfo(TradeInfoRecord i_trade);

   // get current trade result
   public final native boolean tradeGetProfit(SelectedInfo i_profit, final String i_path);

   // update trade record
   public final native boolean tradeUpdate(TradeRecord i_trade);

   // if position can be closed by opposite
   public final native boolean tradeIsCloseByEnabled(final int i_position);

   // if position can be closed by several opposite positions
   public final native boolean tradeIsMultiCloseByEnabled(final int i_position);

   //---
   // current trade sort criterion
   public final native int tradeSortMode();

   // current trade sort direction
   public final native boolean tradeSortDirection();

   // set sort criterion for trades list
   public final native boolean tradeSort(final int i_sort_mode, final boolean i_ascending);

   // if any trade position exist
   public final native boolean tradePositionExist();

   //---
   // get trading history
   public final native boolean tradeHistoryInfo(HistoryInfoRecord i_info);

   public final native TradeRecord tradeHistoryGet(final int i_index);

   public final native boolean tradeHistoryFilter(final MQString i_symbol);

   public final native int tradeHistoryTotal();

   // count of orders' symbols
   public final native int tradeHistoryOrdersSymbolsCount();

   // symbol at specified index
   public final native String tradeHistoryOrdersSymbolAt(final int i_index);

   //---
   // trade risk warning is accepted by user
   public final native boolean isRiskAccepted();

   // accept trading risk
   public final native void riskAccept(final boolean i_accept);

   //---
   // current history sort criterion
   public final native int tradeHistorySortMode();

   // current history sort direction
   public final native boolean tradeHistorySortDirection();

   // set sort criterion
   public final native boolean tradeHistorySort(final int i_sort_mode, final boolean i_ascending);
}
