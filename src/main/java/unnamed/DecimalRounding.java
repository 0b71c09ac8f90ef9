package unnamed;

public class DecimalRounding {

    public static final double[] POWERS_OF_TEN = new double[] {
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000,
    };


    /**
     * Only exponents 0 to 8 read the table; any other exponent, including 9, returns 0.
     */
    public static double powerOfTen(byte exponent) {
        if(exponent >= 0 && exponent <= 8)
            return POWERS_OF_TEN[exponent];

        return 0;
    }


    /**
     * Counts binary digits of a positive value, e.g. 5 (101) gives 3; zero and negatives give -1.
     */
    public static int bitLength(int value) {
        if (value < 1)
            return -1;

        int bitLength = 1;

        while (value > 1) {
            value >>= 1;
            bitLength++;
        }

        return bitLength;
    }


    // Splits a value into its integer and fractional parts
    public static double[] splitIntegerAndFraction(double value) {
        // The cast truncates toward zero, so -2.75 splits into -2 and -0.75.
        double integer = (long) value; 
        return new double[] { integer, value - integer };
    }


    /**
     * Decimals are clamped to 0..9. Example: 3.14159 with 2 decimals scales 0.14159 to 14.159,
     * adds 0.5000001 and truncates to 14, giving 3.14.
     */
    public static double roundToDecimals(double value, int decimals) {
        int exponent = decimals;

        // Clamp the exponent to the table range
        if(exponent >= POWERS_OF_TEN.length) {
            exponent = POWERS_OF_TEN.length - 1;

        } else if (exponent < 0) {
            exponent = 0;
        }
        double power = POWERS_OF_TEN[exponent];

        double[] split = splitIntegerAndFraction(value);

        // Multiply the fraction by power of ten exponent
        split[1] *= power;

        // Round the scaled fraction half away from zero
        if(value > 0) {
            // The offset sits just above one half, so a scaled fraction of exactly .5 rounds away
            // from zero.
            split[1] += 0.5000001;

        } else {
            split[1] += -0.5000001;
        }

        // Nullify fractional part
        double[] split2 = splitIntegerAndFraction(split[1]);

        // Get the new fractional part, represented by a number without digits after point
        split[1] = split2[0];

        return split[0] + split[1] / power;
    }


}
