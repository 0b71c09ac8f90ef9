// Stands in for the native library libmt4: chart state of the in-memory core (symbol, period, view settings, colours).
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ChartColorInfo;
import net.syronix.metatrader4.types.ChartWindowInfo;
import net.syronix.metatrader4.types.IndicatorInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TerminalHistory.class)
public class ShadowTerminalHistory extends ShadowTerminalTrade {
    static volatile String chartSymbol;
    static volatile int period = 60, mode = 1, cursorMode, scale = 2;
    static volatile boolean askLine = true, dataWindow, ohlc = true, objShared, separator = true, trade = true, volumes;
    static volatile float scaleValue = 1.0f, offset;
    static ChartColorInfo colors;
    static volatile ChartIndicators indicators = new ChartIndicators();

    static void resetChart() {
        chartSymbol = null;
        period = 60;
        mode = 1;
        cursorMode = 0;
        scale = 2;
        askLine = true;
        dataWindow = false;
        ohlc = true;
        objShared = false;
        separator = true;
        trade = true;
        volumes = false;
        scaleValue = 1.0f;
        offset = 0;
        indicators = new ChartIndicators();
        synchronized (ShadowTerminalHistory.class) {
            colors = null;
        }
    }

    private static void redraw() {
        TerminalCore.publish(3000, 0, (int) System.nanoTime(), null);
    }

    static String symbolOrFirst() {
        if (chartSymbol == null) {
            final List<TerminalCore.Symbol> list = core.selectedSymbols();
            if (!list.isEmpty()) {
                chartSymbol = list.get(0).name;
            }
        }
        return chartSymbol;
    }

    static ChartColorInfo scheme(int scheme, boolean dark) {
        final ChartColorInfo c = new ChartColorInfo();
        c.type = scheme;
        final boolean black = dark || scheme == ChartColorInfo.SCHEME_GREEN_ON_BLACK;
        c.background = black ? 0xFF000000 : 0xFFFFFFFF;
        c.foreground = black ? 0xFFFFFFFF : 0xFF000000;
        c.grid = black ? 0xFF404040 : 0xFFC0C0C0;
        c.chartUp = scheme == ChartColorInfo.SCHEME_GREEN_ON_BLACK ? 0xFF00FF00 : 0xFF2E7D32;
        c.chartDown = scheme == ChartColorInfo.SCHEME_GREEN_ON_BLACK ? 0xFF00FF00 : 0xFFC62828;
        c.bullCandle = black ? 0xFF000000 : 0xFFFFFFFF;
        c.bearCandle = black ? 0xFFFFFFFF : 0xFF000000;
        c.chartLine = c.chartUp;
        c.volume = 0xFF32CD32;
        c.bid = 0xFF808080;
        c.ask = 0xFFFF0000;
        c.last = 0xFF0000FF;
        c.stopLevel = 0xFFFF0000;
        return c;
    }

    @Implementation
    protected int getChartId() {
        // 1 loading until the chart's bars (its symbol's quotes from the server) are there, then 3 ready
        final String symbol = symbolOrFirst();
        return symbol == null ? 0 : core.state == 3 && core.symbol(symbol) != null ? 3 : 1;
    }

    @Implementation
    protected int getChartPeriod() {
        return period;
    }

    @Implementation
    protected String getChartSymbol() {
        return symbolOrFirst();
    }

    @Implementation
    protected boolean isChartTradable() {
        return core.state == 3 && core.symbol(symbolOrFirst()) != null;
    }

    @Implementation
    protected void historySync() {
        redraw();
    }

    @Implementation
    protected void historyChartSave() {
    }

    @Implementation
    protected boolean historyChartSymbol(int symbolId) {
        final TerminalCore.Symbol s = core.symbol(symbolId);
        if (s == null) {
            return false;
        }
        chartSymbol = s.name;
        TerminalCore.publish(3001, 3, 1, null);
        redraw();
        return true;
    }

    @Implementation
    protected boolean historyChartSymbol(MQString symbol) {
        final TerminalCore.Symbol s = core.symbol(symbol == null ? null : symbol.toString());
        return s != null && historyChartSymbol(s.id);
    }

    @Implementation
    protected boolean historyChartPeriod(int value) {
        if (value <= 0) {
            return false;
        }
        period = value;
        TerminalCore.publish(3001, 3, 1, null);
        redraw();
        return true;
    }

    @Implementation
    protected int historyChartMode() {
        return mode;
    }

    @Implementation
    protected void historyChartMode(int value) {
        mode = value;
        redraw();
    }

    @Implementation
    protected int historyChartCursorMode() {
        return cursorMode;
    }

    @Implementation
    protected void historyChartCursorMode(int value) {
        cursorMode = value;
        redraw();
    }

    @Implementation
    protected int historyChartScale() {
        return scale;
    }

    @Implementation
    protected boolean historyChartScale(float focus, float step) {
        final int next = Math.max(0, Math.min(5, scale + (step > 0 ? 1 : -1)));
        final boolean changed = next != scale;
        scale = next;
        redraw();
        return changed;
    }

    @Implementation
    protected void historyChartScaleSet(float value) {
        scaleValue = value;
        scale = Math.max(0, Math.min(5, Math.round(value)));
        redraw();
    }

    @Implementation
    protected boolean historyChartMove(float x1, float y1, float x2, float y2, float vx, float vy) {
        final float delta = (x2 - x1) + vx;
        offset = Math.max(0, offset + delta);
        redraw();
        return delta != 0 && offset > 0;
    }

    @Implementation
    protected void historyChartStopMove() {
    }

    @Implementation
    protected boolean historyChartClick(float x, float y) {
        return false;
    }

    @Implementation
    protected void historyChartPointerDown(float x, float y) {
    }

    @Implementation
    protected void historyChartPointerUp(float x, float y) {
        if (cursorMode == 1000) {
            ShadowTerminalObject.place(x, y);
        }
    }

    @Implementation
    protected int historyChartBorderRight() {
        return 0;
    }

    @Implementation
    protected int historyChartTextColor() {
        return historyChartGetCurrentColors().foreground;
    }

    @Implementation
    protected ChartColorInfo historyChartGetCurrentColors() {
        synchronized (ShadowTerminalHistory.class) {
            if (colors == null) {
                colors = scheme(ChartColorInfo.SCHEME_BLACK_ON_WHITE, false);
            }
            return colors;
        }
    }

    @Implementation
    protected ChartColorInfo historyChartGetDefaultColors(int scheme, boolean dark) {
        return scheme(scheme, dark);
    }

    @Implementation
    protected void historyChartColorScheme(ChartColorInfo value, boolean dark) {
        synchronized (ShadowTerminalHistory.class) {
            colors = value;
        }
        redraw();
    }

    @Implementation protected boolean historyChartAskLine() { return askLine; }
    @Implementation protected void historyChartAskLine(boolean v) { askLine = v; redraw(); }
    @Implementation protected boolean historyChartDataWindow() { return dataWindow; }
    @Implementation protected void historyChartDataWindow(boolean v) { dataWindow = v; redraw(); }
    @Implementation protected boolean historyChartOHLC() { return ohlc; }
    @Implementation protected void historyChartOHLC(boolean v) { ohlc = v; redraw(); }
    @Implementation protected boolean historyChartObjShared() { return objShared; }
    @Implementation protected void historyChartObjShared(boolean v) { objShared = v; redraw(); }
    @Implementation protected boolean historyChartSeparator() { return separator; }
    @Implementation protected void historyChartSeparator(boolean v) { separator = v; redraw(); }
    @Implementation protected boolean historyChartTrade() { return trade; }
    @Implementation protected void historyChartTrade(boolean v) { trade = v; redraw(); }
    @Implementation protected boolean historyChartVolumes() { return volumes; }
    @Implementation protected void historyChartVolumes(boolean v) { volumes = v; redraw(); }

    @Implementation
    protected boolean historyChartWindows(List<ChartWindowInfo> windows) {
        if (windows == null) {
            return false;
        }
        windows.clear();
        final String symbol = symbolOrFirst();
        if (symbol == null) {
            return false;
        }
        for (String[] names : indicators.names(symbol)) {
            windows.add(ReflectionHelpers.callConstructor(ChartWindowInfo.class,
                ClassParameter.from(String[].class, names)));
        }
        return true;
    }

    @Implementation protected boolean historyIndicatorCreate(int window, String name) { return indicators.create(window, name); }
    @Implementation protected boolean historyIndicatorAdd(boolean update) { return changed(indicators.add()); }
    @Implementation protected boolean historyIndicatorDelete() { return indicators.discard(); }
    @Implementation protected boolean historyIndicatorDelete(int window, int index) { return changed(indicators.delete(window, index)); }
    @Implementation protected boolean historyIndicatorInfo(IndicatorInfo info) { return indicators.info(-1, -1, info); }
    @Implementation protected boolean historyIndicatorInfo(int window, int index, IndicatorInfo info) { return indicators.info(window, index, info); }
    @Implementation protected boolean historyIndicatorLevelsDefault() { return indicators.levelsDefault(-1, -1); }
    @Implementation protected boolean historyIndicatorLevelsDefault(int window, int index) { return indicators.levelsDefault(window, index); }
    @Implementation protected boolean historyIndicatorSettingsDefault() { return indicators.settingsDefault(-1, -1); }
    @Implementation protected boolean historyIndicatorSettingsDefault(int window, int index) { return indicators.settingsDefault(window, index); }
    @Implementation protected boolean historyIndicatorUpdate(IndicatorInfo info) { return indicators.update(-1, -1, info); }
    @Implementation protected boolean historyIndicatorUpdate(int window, int index, IndicatorInfo info) { return changed(indicators.update(window, index, info)); }

    private static boolean changed(boolean done) {
        if (done) {
            redraw();
        }
        return done;
    }
}
