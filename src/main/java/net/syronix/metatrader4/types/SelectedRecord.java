/*
 * Holds one quote row. The identity fields (id, symbol, description, digits, flags, point) are
 * final and set once. Bid, ask, high, low, spread, time and direction sit in protected fields that
 * callers read through getters. The constructor turns both MQString arguments into Strings, and
 * toString returns only the symbol.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class SelectedRecord {
    public final int      symbolId;
    public final String   symbol;
    public final String   description;
    public final byte     digits;
    public final int      flags;
    public final double   point;

    /**
     * Unlike the identity fields, these quote values are non-final and protected, so after
     * construction only this class, its package or subclasses can assign them; no setter appears
     * here.
     */
    protected double      _mBid, _mAsk, _mHigh, _mLow;
    protected int         _mSpread;
    protected long       _mTime;
    protected byte        _mDirection;


    /*** CONSTRUCTORS ***/

    public SelectedRecord(final int symbolId, final MQString symbol, final MQString description, final byte digits, final int flags,
                          final double bid, final double ask, final double high, final double low, final int spread,
                          final byte direction, final long time, final double point)
    {
        this.symbolId = symbolId;
        // Only the String form of each MQString is kept; the record holds no field referring to
        // the MQString arguments.
        this.symbol   = symbol.toString();
        this.description = description.toString();
        this.digits   = digits;
        this.flags    = flags;
        this.point    = point;
        _mBid         = bid;
        _mAsk         = ask;
        _mHigh        = high;
        _mLow         = low;
        _mSpread      = spread;
        _mTime        = time;
        _mDirection   = direction;
    }

    public double getAsk()
    {
        return _mAsk;
    }

    public double getBid()
    {
        return _mBid;
    }

    public byte getDirection()
    {
        return _mDirection;
    }

    public double getHigh()
    {
        return _mHigh;
    }

    public double getLow()
    {
        return _mLow;
    }

    public int getSpread()
    {
        return _mSpread;
    }

    public long getTime()
    {
        return _mTime;
    }

    @Override
    public String toString()
    {
        return symbol;
    }
}
