package unnamed;

import net.syronix.metatrader4.types.TradeRecord;

/**
 * How far, in points, a position's current price still is from its stop-loss and take-profit
 * levels. A level that is not set gives 0.
 */
public final class ProfitCalculator {

    private ProfitCalculator() {
    }

    private static double points(TradeRecord record, double distance) {
        // 0.00125 with 5 digits gives 0.00125 * 10^5 = 125 points; the result is not rounded.
        return distance * Math.pow(10, record.digits);
    }

    private static boolean isSell(TradeRecord record) {
        // Sell types are the odd ones: sell, sell limit, sell stop.
        return (record.type & 1) == 1;
    }

    public static double distanceToStopLoss(TradeRecord record) {
        // Exactly 0 means the level is not set.
        if (record == null || record.stopLoss == 0.) {
            return 0.;
        }
        // Positive while the price has not reached the stop. A buy at 1.10500 with stop 1.10000
        // and 5 digits gives 500.
        final double distance = isSell(record) ? record.stopLoss - record.currentPrice
                : record.currentPrice - record.stopLoss;
        return points(record, distance);
    }

    public static double distanceToTakeProfit(TradeRecord record) {
        if (record == null || record.takeProfit == 0.) {
            return 0.;
        }
        // Positive while the target is still ahead; negative once the price has passed it.
        final double distance = isSell(record) ? record.currentPrice - record.takeProfit
                : record.takeProfit - record.currentPrice;
        return points(record, distance);
    }
}
