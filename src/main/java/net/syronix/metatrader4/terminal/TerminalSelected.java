package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeSymbol;

/*
   Description of the market watch native module
*/

public abstract class TerminalSelected
   extends TerminalSymbols {
   // constructor
   protected TerminalSelected(final Context i_context) {
      super(i_context);
   }

   // add symbol to market watch by name
   public final boolean addSelected(final String i_symbol) {
      // A null symbol returns false before any MQString is allocated.
      if (i_symbol == null) {
         return false;
      }
      final MQString symbol = new MQString();
      // release runs in finally, so the MQString is freed whether addString fails, selectedAdd
      // fails or either one throws.
      try {
         // Through && short-circuiting, selectedAdd is tried only when addString succeeded.
         return symbol.addString(i_symbol) && selectedAdd(symbol);
      } finally {
         symbol.release();
      }
   }

   // add symbol to market watch
   public final native boolean selectedAdd(final int i_symbol_id);

   public final native boolean selectedAdd(final MQString i_symbol);

   // if symbols can be added
   public final native boolean canAddSymbols();

   // if symbol can be deleted from market watch
   public final native boolean selectedCanDelete(final int i_symbol_id);

   // delete symbols from market watch
   public final native boolean selectedDelete(final int[] i_symbol_ids);

   // market watch list
   public final native boolean selectedGet(final List<SelectedRecord> i_symbols);

   /**
    * Looks up a record by MQString name, while selectedGetAt takes a list position.
    */
   public final native SelectedRecord selectedGet(final MQString i_symbol);

   public final native SelectedRecord selectedGetAt(final int i_position);

   // tradable symbol info
   public final native TradeSymbol selectedGetTradable(final int i_symbol_id);

   public final native TradeSymbol selectedGetTradable(final String i_symbol);

   // any tradable symbol
   public final native boolean selectedHasTradable();

   // if symbol is tradable
   public final native boolean selectedIsTradable(final int i_symbol_id);

   public final native boolean selectedIsTradable(final MQString i_symbol);

   // save market watch
   public final native void selectedSave();

   // move symbol in market watch
   public final native boolean selectedShift(final int i_from, final int i_to);

   // refresh record quotes
   public final native boolean selectedUpdate(final int i_symbol_id, final SelectedRecord i_record);

   // symbol of the current chart or market watch
   public final native String getCurrentSymbol();
}
