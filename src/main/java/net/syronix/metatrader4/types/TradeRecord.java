/*
 * Holds one order or position. Identity and order parameters are final, while the six price and
 * money fields and the tradeEnabled flag stay mutable. The constructor leaves the price fields at
 * 0.0 until the private update method fills all six at once, and tradeEnabled starts as true.
 * Static typeName maps the int type code to the label that getTypeName returns.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

import unnamed.ClipboardUtils;

public class TradeRecord {
    /**
     * These are written together by update and read directly by callers such as TradeTransaction;
     * before update runs they are all 0.0.
     */
    public double         currentPrice, openPrice, closePrice, commission, swap, profit;
    public final int         ticket, type;
    public final String      symbol;
    public final String         comment;
    public final byte        digits;
    public final double      stopLoss, takeProfit;
    public final long       openTime, closeTime, expirationTime;
    public final int      volume;
    public boolean           tradeEnabled;


    /*** CONSTRUCTORS ***/

    private TradeRecord(final int order, final MQString symbol, final int type, final MQString comment, final double stopLoss, final double takeProfit,
                        final int volume, final long openTime, final long closeTime, final long expiration, byte digits)
    {
        ticket        = order;
        this.type        = type;
        this.symbol      = symbol.toString();
        this.comment     = comment.toString();
        this.digits      = digits;
        this.stopLoss    = stopLoss;
        this.takeProfit  = takeProfit;
        this.openTime    = openTime;
        this.closeTime   = closeTime;
        expirationTime   = expiration;
        this.volume      = volume;
        tradeEnabled     = true;
    }

    /*** PRIVATE METHODS ***/

    private int getOrder()
    {
        return ticket;
    }

    private void setTradeEnabled(final boolean enabled)
    {
        tradeEnabled = enabled;
    }

    private void update(final double currentPrice, final double openPrice, final double closePrice,
                        final double commission, final double swap, final double profit)
    {
        this.currentPrice = currentPrice;
        this.openPrice   = openPrice;
        this.closePrice  = closePrice;
        this.commission = commission;
        this.swap        = swap;
        this.profit      = profit;
    }


    public String getExpirationText()
    {
        // The raw expirationTime is passed to ClipboardUtils.formatTime unchanged.
        return ClipboardUtils.formatTime(expirationTime);
    }

    public String getTypeName()
    {
        return typeName(type);
    }

    public boolean isPending() {
        // Types 2 to 5 are the limit and stop kinds named by typeName; 0, 1, 6, 7 and unknown
        // codes all return false.
        return (type >= 2 && type <= 5);
    }

    /*** STATIC METHODS ***/

    public static String typeName(final int type) {
        switch (type) {
            case 0:
                return "buy";
            case 1:
                return "sell";
            case 2:
                return "buy limit";
            case 3:
                return "sell limit";
            case 4:
                return "buy stop";
            case 5:
                return "sell stop";
            case 6:
                return "balance";
            case 7:
                return "credit";
            // Any code outside 0 to 7, negatives included, yields "?" rather than an exception.
            default:
                return "?";
        }
    }
}
