/*
 * Immutable description of a tradable symbol: margin, contract size, tick value, volume limits,
 * stop and freeze levels, visibility, sort order and currencies. Values arrive through a private
 * constructor whose parameter order differs from the field order, so each argument is matched to
 * its field by name, not by position. The constructor turns the symbol and description MQStrings
 * into Strings and then calls release on both.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class SymbolInfo {
    public final String      symbol, description;
    public final int         tradeMode;
    public final double      marginInitial, marginMaintenance, marginHedged;
    public final int         calcMode;
    public final double      contractSize, tickValue;
    public final boolean     tradeAllowed;
    public final int         stopsLevel, freezeLevel;
    public final boolean     hasSwap;
    public final int         digits;
    public final boolean     visible;
    public final byte        precision;
    public final int         sortOrder;
    public final double      volumeMin, volumeMax;
    public final String         currencyBase, currencyProfit;


    /*** CONSTRUCTORS ***/

    private SymbolInfo(final MQString symbol, final MQString description, final boolean visible, final int sortOrder, final byte precision, final int digits,
                       final boolean hasSwap, final int freezeLevel, final double volumeMin, final double volumeMax, final int stopsLevel, final boolean tradeAllowed,
                       final int tradeMode, final double tickValue, final double contractSize, final int calcMode,
                       final double marginHedged, final double marginMaintenance, final double marginInitial, final String currencyBase, final String currencyProfit)
    {
        // Both conversions to String run before the release calls at the end, so the fields hold
        // text taken while the MQStrings were still unreleased.
        this.symbol           = symbol.toString();
        this.description      = description.toString();
        this.tradeMode        = tradeMode;
        this.marginInitial    = marginInitial;
        this.marginMaintenance= marginMaintenance;
        this.marginHedged     = marginHedged;
        this.calcMode         = calcMode;
        this.contractSize     = contractSize;
        this.tickValue        = tickValue;
        this.tradeAllowed     = tradeAllowed;
        this.stopsLevel       = stopsLevel;
        this.freezeLevel      = freezeLevel;
        this.hasSwap          = hasSwap;
        this.digits           = digits;
        this.visible          = visible;
        this.precision        = precision;
        this.sortOrder        = sortOrder;
        this.volumeMin        = volumeMin;
        this.volumeMax        = volumeMax;
        // The currency values are plain Strings, stored as passed with no release call.
        this.currencyBase     = currencyBase;
        this.currencyProfit   = currencyProfit;
        symbol.release();
        description.release();
    }
}
