/*
 * Immutable trading parameters of one symbol: index, digits, stop and freeze levels, spread, trade
 * and calculation modes, swap settings and volume limits. There are two protected constructors.
 * The shorter one forwards to the full one with fixed values for the volume, tick size and SL/TP
 * mode fields.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class TradeSymbol {
    public final int    symbolIndex, digits;
    public final int    stopsLevel, freezeLevel;
    public final int    spread;
    public final byte   tradeMode;
    public final String name, description;
    public final byte   calcMode;
    public final int    swapMode, swapDays;
    // volumes in lots x 100, tick size in points
    public final int    volumeMin, volumeMax, volumeStep;
    public final int    tickSize;
    public final int    sltpMode;

    protected TradeSymbol(final int symbolIndex, final MQString name, final MQString description, final byte calcMode, final int digits,
                          final int stopsLevel, final int freezeLevel, final int spread, final byte tradeMode, final int swapMode, final int swapDays)
    {
        // The defaults passed on are volumeMin 1, volumeMax 10000, volumeStep 1, tickSize 1 and
        // sltpMode 0, in the units stated on the volume fields.
        this(symbolIndex, name, description, calcMode, digits, stopsLevel, freezeLevel, spread, tradeMode, swapMode, swapDays,
            1, 10000, 1, 1, 0);
    }

    protected TradeSymbol(final int symbolIndex, final MQString name, final MQString description, final byte calcMode, final int digits,
                          final int stopsLevel, final int freezeLevel, final int spread, final byte tradeMode, final int swapMode, final int swapDays,
                          final int volumeMin, final int volumeMax, final int volumeStep, final int tickSize, final int sltpMode)
    {
        this.volumeMin   = volumeMin;
        this.volumeMax   = volumeMax;
        this.volumeStep  = volumeStep;
        this.tickSize    = tickSize;
        this.sltpMode    = sltpMode;
        this.symbolIndex = symbolIndex;
        this.digits      = digits;
        this.stopsLevel  = stopsLevel;
        this.freezeLevel = freezeLevel;
        this.spread      = spread;
        this.tradeMode   = tradeMode;
        // name and description keep only the String forms of the MQString arguments; unlike
        // SymbolInfo, this constructor makes no release call.
        this.name        = name.toString();
        this.description = description.toString();
        this.calcMode    = calcMode;
        this.swapMode    = swapMode;
        this.swapDays    = swapDays;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
