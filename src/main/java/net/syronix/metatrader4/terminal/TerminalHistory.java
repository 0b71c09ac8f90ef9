/*
 * Adds the chart layer of the terminal on top of the trade layer: a Java-side chart renderer plus
 * native calls that read and change the current chart's symbol, period, mode, view, colors,
 * display options, windows and indicators. The renderer is the only Java state here. It is built
 * on the first refreshRenderer call and then reused. Most settings come in pairs: a no-argument
 * native getter and a same-named setter taking the new value. TerminalObject extends this class
 * with chart object calls.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ChartColorInfo;
import net.syronix.metatrader4.types.ChartWindowInfo;
import net.syronix.metatrader4.types.IndicatorInfo;

/*
   Description of the charts native module
*/

public abstract class TerminalHistory
   extends TerminalTrade {
   // chart renderer
   private ChartRenderer renderer;

   // constructor
   protected TerminalHistory(final Context i_context) {
      super(i_context);
   }

   // create renderer for current context
   protected final void refreshRenderer(final Context i_context) {
      // Only the first call constructs a renderer. Later calls hand the new context to the same
      // instance, so the renderer object survives context changes instead of being rebuilt.
      if (renderer == null) {
         renderer = new ChartRenderer(i_context);
      } else {
         renderer.setContext(i_context);
      }
   }

   // chart renderer
   public final ChartRenderer getChartRenderer() {
      // Returns null until refreshRenderer has run at least once, so code reached before that must
      // not assume a renderer exists.
      return renderer;
   }

   //--- chart state
   public final native int getChartId();

   public final native int getChartPeriod();

   public final native String getChartSymbol();

   public final native boolean isChartTradable();

   public final native void historySync();

   public final native void historyChartSave();

   /**
    * The chart symbol can be chosen either by numeric id or by name as an MQString; both overloads
    * report a boolean result.
    */
   public final native boolean historyChartSymbol(final int i_symbol_id);

   public final native boolean historyChartSymbol(final MQString i_symbol);

   public final native boolean historyChartPeriod(final int i_period);

   public final native int historyChartMode();

   public final native void historyChartMode(final int i_mode);

   public final native int historyChartCursorMode();

   public final native void historyChartCursorMode(final int i_mode);

   //--- chart view
   public final native int historyChartScale();

   /**
    * This overload takes a focus and a step and returns a boolean, while the no-argument one
    * returns the scale as an int. historyChartScaleSet sets a float scale directly.
    */
   public final native boolean historyChartScale(final float i_focus, final float i_step);

   public final native void historyChartScaleSet(final float i_scale);

   /**
    * Takes the start and end points of a move plus a velocity on each axis; historyChartStopMove
    * is the separate call that ends a move.
    */
   public final native boolean historyChartMove(final float i_x1, final float i_y1, final float i_x2, final float i_y2,
                                                final float i_velocity_x, final float i_velocity_y);

   public final native void historyChartStopMove();

   public final native boolean historyChartClick(final float i_x, final float i_y);

   public final native void historyChartPointerDown(final float i_x, final float i_y);

   public final native void historyChartPointerUp(final float i_x, final float i_y);

   public final native int historyChartBorderRight();

   public final native int historyChartTextColor();

   //--- chart colors
   public final native ChartColorInfo historyChartGetCurrentColors();

   /**
    * Takes a scheme number and a dark flag, while historyChartColorScheme applies a given
    * ChartColorInfo for the light or dark variant.
    */
   public final native ChartColorInfo historyChartGetDefaultColors(final int i_scheme, final boolean i_dark);

   public final native void historyChartColorScheme(final ChartColorInfo i_colors, final boolean i_dark);

   //--- chart settings
   public final native boolean historyChartAskLine();

   public final native void historyChartAskLine(final boolean i_enable);

   public final native boolean historyChartDataWindow();

   public final native void historyChartDataWindow(final boolean i_enable);

   public final native boolean historyChartOHLC();

   public final native void historyChartOHLC(final boolean i_enable);

   public final native boolean historyChartObjShared();

   public final native void historyChartObjShared(final boolean i_enable);

   public final native boolean historyChartSeparator();

   public final native void historyChartSeparator(final boolean i_enable);

   public final native boolean historyChartTrade();

   public final native void historyChartTrade(final boolean i_enable);

   public final native boolean historyChartVolumes();

   public final native void historyChartVolumes(final boolean i_enable);

   //--- chart windows and indicators
   public final native boolean historyChartWindows(final List<ChartWindowInfo> i_windows);

   /**
    * In the overloads that take them, indicators are addressed by window number and by index
    * within that window. The overloads without these arguments pass no target from Java.
    */
   public final native boolean historyIndicatorCreate(final int i_window, final String i_name);

   public final native boolean historyIndicatorAdd(final boolean i_update);

   public final native boolean historyIndicatorDelete();

   public final native boolean historyIndicatorDelete(final int i_window, final int i_index);

   public final native boolean historyIndicatorInfo(final IndicatorInfo i_info);

   public final native boolean historyIndicatorInfo(final int i_window, final int i_index, final IndicatorInfo i_info);

   public final native boolean historyIndicatorLevelsDefault();

   public final native boolean historyIndicatorLevelsDefault(final int i_window, final int i_index);

   public final native boolean historyIndicatorSettingsDefault();

   public final native boolean historyIndicatorSettingsDefault(final int i_window, final int i_index);

   public final native boolean historyIndicatorUpdate(final IndicatorInfo i_info);

   public final native boolean historyIndicatorUpdate(final int i_window, final int i_index, final IndicatorInfo i_info);
}
