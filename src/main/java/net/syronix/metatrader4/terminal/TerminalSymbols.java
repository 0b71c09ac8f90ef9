/*
 * Adds a per-account symbol base on disk, located by CrashPaths.getSymbolsDir for a server and
 * login pair. openBase loads the native base from that directory, and deleteAccount removes the
 * directory once the parent class has deleted the account. shutdownBase closes the native bases
 * only on termination. The native queries list symbols by bookmark or filter, list groups, and
 * give symbol info by index or name.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.io.File;
import java.util.List;

import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SymbolInfo;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.types.SymbolsGroupRecord;

import unnamed.CrashPaths;

/*
   Description of the symbols native module
*/

public abstract class TerminalSymbols
   extends TerminalAccounts {
   // constructor
   protected TerminalSymbols(final Context i_context) {
      super(i_context);
   }

   @Override
   public boolean deleteAccount(final String i_server, final long i_login) {
      // delete account
      if (super.deleteAccount(i_server, i_login)) {
         // get path to symbol base
         final StringBuilder path = CrashPaths.getSymbolsDir(i_server, i_login);
         // A missing directory path skips file removal, but the method still reports true because
         // the account itself was deleted.
         if (path != null) {
            final File baseFile = new File(path.toString());
            CrashPaths.deleteRecursively(baseFile);
         }

         return true;
      }

      return false;
   }

   @Override
   public boolean openBase(final String i_server, final long i_login) {
      // open base
      final StringBuilder path = CrashPaths.getSymbolsDir(i_server, i_login);
      // Short-circuits so that a null path returns false without calling the native loader.
      return path != null && loadBase(path.toString());
   }

   @Override
   protected void shutdownBase(final boolean i_terminate) {
      // shutdown
      if (i_terminate) {
         // Non-terminating shutdowns leave the symbol bases open.
         shutdownBases();
      }
   }

   // load server symbols base
   private native boolean loadBase(String i_base_path);

   // shutdown bases
   private native void shutdownBases();

   // get list of symbols
   public final native boolean symbolsGet(int i_book_mark, List<SymbolRecord> i_symbols, boolean i_sort);

   public final native boolean symbolsGet(MQString i_filter, List<SymbolRecord> i_symbols, boolean i_sort);

   // get list of groups
   public final native boolean symbolsGetGroups(List<SymbolsGroupRecord> i_groups);

   //--- symbols info
   public final native SymbolInfo symbolsInfo(final int i_index);

   public final native SymbolInfo symbolsInfo(final MQString i_symbol);
}
