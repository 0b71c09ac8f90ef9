/*
 * Carries one trade request or its result (ticket, type codes, symbol, volume, prices, status) and
 * turns transaction codes into user-facing Android text. Static helpers work from a code alone:
 * buildMessage formats an event from a TradeRecord, an int pair or an MQString, getTitle picks a
 * heading, and getErrorResourceId maps a return code to a string resource. The instance method
 * buildDescription formats this transaction's own fields, optionally against a TradeRecord that
 * holds the earlier values. As a Parcelable, writeToParcel and CREATOR must write and read the
 * same fields in the same order.
 */
package net.syronix.metatrader4.types;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.MQString;

import unnamed.ClipboardUtils;
import unnamed.PriceConverter;

public class TradeTransaction implements Parcelable {
    /**
     * All fields are public and non-final because CREATOR builds an empty instance and assigns
     * each one after reading it from the Parcel.
     */
    public int        ticket;
    public int        orderStatus;
    public String     symbol;
    public int        volume;
    public int        transactionType;
    public int        orderType;
    public double     stopLoss, takeProfit, price, profit, swap;
    public long       expiration;
    public byte       digits;
    public int        requestStatus;

    /*** CONSTRUCTORS ***/

    private TradeTransaction(final int ticket, final int orderStatus, final MQString symbol, final int volume, final int transactionType, final int orderType,
                             final double stopLoss, final double takeProfit, final double price, final int requestStatus, final double profit, final double swap, final byte digits)
    {
        // expiration is not a parameter here, so it stays 0 until a parcel read or a direct
        // assignment sets it; symbol keeps only the String form of the MQString.
        this.ticket       = ticket;
        this.orderStatus  = orderStatus;
        this.symbol       = symbol.toString();
        this.volume       = volume;
        this.transactionType = transactionType;
        this.orderType    = orderType;
        this.stopLoss     = stopLoss;
        this.takeProfit   = takeProfit;
        this.price        = price;
        this.requestStatus= requestStatus;
        this.profit       = profit;
        this.swap         = swap;
        this.digits       = digits;
    }

    /**
     * Gives an empty instance with a null symbol and zero numbers; CREATOR uses it before
     * assigning every parcelled field.
     */
    public TradeTransaction() {
    }

    /**
     * The meaning of transaction depends on transactionType: a TradeRecord for 64 to 71, an int
     * array of exactly two tickets for 73, and an MQString for 74. A wrong object type, a wrong
     * array length or any other code, 72 included, gives an empty builder instead of an exception.
     */
    public static SpannableStringBuilder buildMessage(final Context context, final int transactionType, final Object transaction)
    {
        // res is checked for null below; when it is null the text is built with no colour spans.
        final Resources res = context.getResources();
        switch (transactionType) {
            case 64:
            case 65:
            case 66:
            case 67: {
                if (!(transaction instanceof TradeRecord))
                    return new SpannableStringBuilder("");
                final TradeRecord trade = (TradeRecord) transaction;
                final SpannableStringBuilder builder = new SpannableStringBuilder("#");
                builder.append(Integer.toString(trade.ticket)).append("\n");
                // i marks where the type name starts, so the colour span covers just that name;
                // for ticket 12345 the text "#12345\n" is 7 chars long, so i = 7.
                final int i = builder.length();
                builder.append(trade.getTypeName());
                if (res != null) {
                    // buy, buy limit and buy stop
                    if (trade.type == 0
                            || trade.type == 2
                            || trade.type == 4) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the volume
                        // and symbol text appended after it.
                        builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.buy_text)), i, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Every other code takes the sell colour, including 1, 3, 5, 6, 7 and
                        // unknown values.
                        builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.sell_text)), i, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Volume goes through PriceConverter.toPrice before formatLots, while case 71
                // passes the raw volume to formatVolume.
                builder.append(" ").append(ClipboardUtils.formatLots(PriceConverter.toPrice(trade.volume), true));
                builder.append(" ").append(trade.symbol).append(" at ");
                // openPrice, stopLoss and takeProfit are read from the TradeRecord, so they show
                // whatever update last stored there, or 0.0 if update never ran.
                builder.append(ClipboardUtils.formatPrice(trade.openPrice, trade.digits, 0));
                builder.append("\nsl: ");
                builder.append(ClipboardUtils.formatPrice(trade.stopLoss, trade.digits, 0));
                builder.append(" tp: ");
                builder.append(ClipboardUtils.formatPrice(trade.takeProfit, trade.digits, 0));
                return builder;
            }
            case 68:
            case 69:
            case 70: {
                if (!(transaction instanceof TradeRecord))
                    return new SpannableStringBuilder("");
                final TradeRecord trade = (TradeRecord) transaction;
                final SpannableStringBuilder builder = new SpannableStringBuilder("#");
                builder.append(Integer.toString(trade.ticket)).append("\n");
                final int i = builder.length();
                if (res != null) {
                    // buy, buy limit and buy stop
                    if (trade.type == 0
                            || trade.type == 2
                            || trade.type == 4) {
                        builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.buy_text)), i, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.sell_text)), i, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                builder.append(" ").append(ClipboardUtils.formatLots(PriceConverter.toPrice(trade.volume), true));
                builder.append(" ").append(trade.symbol).append("\nsl: ");
                builder.append(ClipboardUtils.formatPrice(trade.stopLoss, trade.digits, 0));
                builder.append(" tp: ");
                builder.append(ClipboardUtils.formatPrice(trade.takeProfit, trade.digits, 0));
                // closePrice is formatted with the trade's digits and passed as the format
                // argument of R.string.order_is_closed.
                builder.append("\n").append(context.getString(R.string.order_is_closed, ClipboardUtils.formatPrice(trade.closePrice, trade.digits, 0)));
                return builder;
            }
            case 71: {
                if (!(transaction instanceof TradeRecord))
                    return new SpannableStringBuilder("");
                final TradeRecord trade = (TradeRecord) transaction;
                // Type 0 and 1, and any negative code, pick order_is_modified; every higher code
                // picks pending_order_is_modified. The ticket is widened to long for
                // Long.toString, which gives the same digits.
                final String msg = context.getString(trade.type <= 1 ? R.string.order_is_modified : R.string.pending_order_is_modified,
                        Long.toString(trade.ticket), trade.getTypeName(), ClipboardUtils.formatVolume(trade.volume, true), trade.symbol);
                return new SpannableStringBuilder(msg);
            }
            case 73: {
                if (!(transaction instanceof int[]))
                    return new SpannableStringBuilder("");
                final int[] order_by = (int[]) transaction;
                if (order_by.length != 2)
                    return new SpannableStringBuilder("");
                // Both ints go straight into R.string.request_close_by as format arguments, first
                // entry then second.
                return new SpannableStringBuilder(context.getString(R.string.request_close_by, order_by[0], order_by[1]));
            }
            case 74: {
                if (!(transaction instanceof MQString))
                    return new SpannableStringBuilder("");
                final MQString symbol = (MQString) transaction;
                // getString returns plain text without resource styling; buildDescription's
                // code-74 branch uses getText instead.
                final StringBuilder builder = new StringBuilder(context.getString(R.string.position_multiple_close_by));
                builder.append(" '").append(symbol.toString()).append("'");
                // For code 74, buildMessage calls release on the argument after reading it; no
                // other branch releases anything.
                symbol.release();
                return new SpannableStringBuilder(builder);
            }
        }
        // Reached only for codes with no case, such as 72 or any value outside 64 to 74.
        return new SpannableStringBuilder("");
    }

    /**
     * Codes 73 and 74 share the closed heading with 68 to 70, while 72 and every unlisted code
     * give an empty string. Only transactionType decides the result.
     */
    public static String getTitle(final Context context, final int transactionType, Object transaction)
    {
        switch (transactionType) {
            case 64:
            case 65:
            case 66:
            case 67:
                return context.getString(R.string.order_is_open);
            case 68:
            case 69:
            case 70:
            case 73:
            case 74:
                return context.getString(R.string.order_is_closed_title);
            case 71:
                return context.getString(R.string.order_is_modified_title);
        }
        return "";
    }

    /**
     * Maps a request return code to a string resource id. Several codes share one message: for
     * example, 137, 141 and 148 all give request_too_many. Any code not listed, 0 included, falls
     * to request_common_error.
     */
    public static int getErrorResourceId(final int retCode)
    {
        switch (retCode) {
            case 144:
                return R.string.request_cancel;
            case 137:
            case 141:
            case 148:
                return R.string.request_too_many;
            case 131:
                return R.string.request_invalid_volume;
            case 132:
                return R.string.request_market_close;
            case 134:
                return R.string.request_no_money;
            case 130:
                return R.string.request_invalid_stops;
            case 146:
                return R.string.request_context_busy;
            case 128:
                return R.string.request_timeout;
            case 129:
                return R.string.request_invalid_price;
            case 139:
                return R.string.request_order_locked;
            case 145:
                return R.string.request_frozen;
            case 6:
                return R.string.request_no_connection;
            case 3:
                return R.string.request_invalid;
            case 133:
                return R.string.request_tarde_disabled;
            case 135:
                return R.string.request_price_changed;
            case 136:
                return R.string.request_price_off;
            case 147:
                return R.string.request_expiration_denied;
            case 149:
                return R.string.request_hedge_prohibited;
            case 150:
                return R.string.request_fifo_prohibited;
            default:
                return R.string.request_common_error;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to the order or set
     * in one method must be mirrored in the other, or every later value is read from the wrong
     * offset.
     */
    public static final Creator<TradeTransaction> CREATOR = new Creator<TradeTransaction>() {
        @Override
        public TradeTransaction createFromParcel(final Parcel source) {
            final TradeTransaction order = new TradeTransaction();
            // profit and swap are not in the parcel, so after a round trip they are 0.0.
            order.ticket = source.readInt();
            order.orderStatus = source.readInt();
            order.symbol = source.readString();
            order.volume = source.readInt();
            order.transactionType = source.readInt();
            order.orderType = source.readInt();
            order.stopLoss = source.readDouble();
            order.takeProfit = source.readDouble();
            order.price = source.readDouble();
            order.requestStatus = source.readInt();
            order.expiration = source.readLong();
            order.digits = source.readByte();
            return order;
        }

        @Override
        public TradeTransaction[] newArray(int size) {
            return new TradeTransaction[size];
        }
    };

    /*** PUBLIC METHODS ***/

    public SpannableStringBuilder buildDescription(final Context context, final TradeRecord trade)
    {
        // Switches on this object's transactionType. For 64 to 67 only the transaction's own
        // fields are used, so trade may be null. The other trade-based branches need a non-null
        // trade; without one they break out and return null, as unknown codes also do.
        switch (transactionType) {
            case 64:
            case 65:
            case 66:
            case 67: {
                // The text starts with the type name, unlike buildMessage, which starts with
                // "#ticket"; no colour span is applied here.
                SpannableStringBuilder builder = new SpannableStringBuilder(TradeRecord.typeName(orderType));
                builder.append(" ").append(ClipboardUtils.formatLots(PriceConverter.toPrice(volume), true));
                builder.append(" ").append(symbol).append(" at ").append(ClipboardUtils.formatPrice(price, digits, 0));
                builder.append("\nsl: ").append(ClipboardUtils.formatPrice(stopLoss, digits, 0));
                builder.append(" tp: ").append(ClipboardUtils.formatPrice(takeProfit, digits, 0));
                return builder;
            }
            case 68:
            case 69:
            case 70:
            case 73: {
                if (trade == null)
                    break;
                SpannableStringBuilder builder = new SpannableStringBuilder("#");
                // The type name comes from trade.type, while volume, price and symbol come from
                // this transaction, so the text mixes both sources; sl and tp are then taken from
                // the trade.
                builder.append(String.valueOf(ticket)).append("\n").append(TradeRecord.typeName(trade.type)).append(" ");
                builder.append(ClipboardUtils.formatLots(PriceConverter.toPrice(volume), true));
                builder.append(" ").append(symbol).append(" at ").append(ClipboardUtils.formatPrice(price, digits, 0));
                builder.append("\nsl: ").append(ClipboardUtils.formatPrice(trade.stopLoss, digits, 0));
                builder.append(" tp: ").append(ClipboardUtils.formatPrice(trade.takeProfit, digits, 0));
                return builder;
            }
            case 71: {
                if (trade == null)
                    break;
                SpannableStringBuilder builder = new SpannableStringBuilder("#");
                builder.append(String.valueOf(ticket)).append("\n").append(TradeRecord.typeName(trade.type)).append(" ");
                // For a modify the volume is the trade's own, and each changed value is shown as
                // the old value from trade, an arrow, then the new value from this transaction.
                builder.append(ClipboardUtils.formatLots(PriceConverter.toPrice(trade.volume), true));
                builder.append(" ").append(symbol);
                // Codes 0 and 1 show only the open price with no arrow; pending types show the old
                // price, an arrow, then the new price.
                if (trade.type <= 1) {
                    builder.append(" at ").append(ClipboardUtils.formatPrice(trade.openPrice, digits, 0));
                } else {
                    builder.append("\nprice: ").append(ClipboardUtils.formatPrice(trade.openPrice, digits, 0));
                    builder.append(" -> ");
                    // the arrow image replaces the "->" just appended
                    builder.setSpan(new ImageSpan(context, R.drawable.ic_text_arrow, ImageSpan.ALIGN_BASELINE), builder.length() - 3, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(ClipboardUtils.formatPrice(price, digits, 0));
                }
                builder.append("\nsl: ").append(ClipboardUtils.formatPrice(trade.stopLoss, digits, 0));
                builder.append(" -> ");
                // After " -> " is appended the length is n, so the span runs from n-3 to n-1,
                // covering "-" and ">" but neither space; for example, n = 20 gives indices 17 to
                // 19.
                builder.setSpan(new ImageSpan(context, R.drawable.ic_text_arrow, ImageSpan.ALIGN_BASELINE), builder.length() - 3, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(ClipboardUtils.formatPrice(stopLoss, digits, 0));
                builder.append("\ntp: ").append(ClipboardUtils.formatPrice(trade.takeProfit, digits, 0));
                builder.append(" -> ");
                builder.setSpan(new ImageSpan(context, R.drawable.ic_text_arrow, ImageSpan.ALIGN_BASELINE), builder.length() - 3, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(ClipboardUtils.formatPrice(takeProfit, digits, 0));
                return builder;
            }
            case 74: {
                // getText keeps any styling in the resource text, and the symbol is appended
                // inside single quotes.
                final SpannableStringBuilder builder = new SpannableStringBuilder(context.getText(R.string.position_multiple_close_by));
                builder.append(" '").append(symbol).append("'");
                return builder;
            }
        }
        // null, not an empty builder, signals an unknown code or a missing trade, so callers have
        // to check for it.
        return null;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public String toString()
    {
        // Returns null when symbol is null, as on an instance from the no-arg constructor.
        // Otherwise it gives the symbol, a comma, the type name, then the volume appended by
        // ClipboardUtils.appendVolume.
        if (symbol != null) {
            final StringBuilder builder = new StringBuilder(symbol);
            builder.append(", ");
            builder.append(TradeRecord.typeName(orderType));
            builder.append(" ");
            ClipboardUtils.appendVolume(builder, volume, true);
            return builder.toString();
        } else {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted; the twelve fields go out in the order CREATOR reads them.
        dest.writeInt(ticket);
        dest.writeInt(orderStatus);
        dest.writeString(symbol);
        dest.writeInt(volume);
        dest.writeInt(transactionType);
        dest.writeInt(orderType);
        dest.writeDouble(stopLoss);
        dest.writeDouble(takeProfit);
        dest.writeDouble(price);
        dest.writeInt(requestStatus);
        dest.writeLong(expiration);
        dest.writeByte(digits);
    }

    /*** PRIVATE METHODS ***/

    private boolean getParams(final int[] longValues, final double[] doubleValues, final MQString symbol)
    {
        // Fills caller-supplied arrays. longValues needs exactly 7 slots, doubleValues exactly 3,
        // and symbol must be non-null; otherwise nothing is written and false is returned.
        if (longValues != null && longValues.length == 7 && doubleValues != null && doubleValues.length == 3 && symbol != null) {
            longValues[0] = ticket;             // order ticket
            longValues[1] = volume;          // position volume
            longValues[2] = transactionType;    // trade transaction type
            longValues[3] = orderType;          // order type
            longValues[4] = requestStatus;      // trade retcode
            longValues[5] = orderStatus;        // order status
            // expiration is divided by 1000 with integer division before the int cast, so 1999
            // becomes 1; a quotient beyond int range keeps only its low 32 bits.
            longValues[6] = (int)(expiration / 1000);    // time expiration
            doubleValues[0] = stopLoss;    // price stop loss
            doubleValues[1] = takeProfit;  // price take profit
            doubleValues[2] = price;       // price execution
            // The field this.symbol, not the parameter, is what gets passed to symbol.addString.
            symbol.addString(this.symbol);
            return true;
        }
        return false;
    }
}
