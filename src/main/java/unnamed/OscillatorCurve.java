/*
 * Describes a periodic waveform whose rate varies over x in [0, 1]. addPoint builds a sorted
 * piecewise-linear profile. normalize rescales that profile and precomputes its running
 * trapezoidal integral. getVelocity evaluates the waveform selected by type at the phase
 * integralAt(x), and getValue gives a matching rate term scaled by the profile value; for the
 * default sine it is exactly the x-derivative. normalize must run after the last addPoint and
 * before any lookup, because addPoint resets integrals to zeros.
 */
package unnamed;

import java.util.Arrays;

public class OscillatorCurve {

    /**
     * Selects the waveform in getValue and getVelocity; any unlisted value, including the default
     * 0, uses sine.
     */
    int type;
    float[] values = new float[0];
    double[] positions= new double[0];

    /**
     * integrals[i] is the area under the profile from the first point up to positions[i].
     */
    double[] integrals;
    double twoPi =  Math.PI * 2;
    private boolean normalized = false;

    public void addPoint(double position, float value) {
        int count = values.length + 1;
        // Example: positions [0, 1] with 0.5 added. binarySearch returns -2, so the index is 1,
        // and after the shift positions become [0, 0.5, 1].
        int index = Arrays.binarySearch(positions, position);
        if (index < 0) {
            index = -index - 1;
        }
        positions = Arrays.copyOf(positions, count);
        values = Arrays.copyOf(values, count);
        // Every insert drops the previously computed integrals.
        integrals = new double[count];
        // Shifts the positions and values tails right by one to open the insertion slot. The
        // copyOf above already grew the arrays.
        System.arraycopy(positions, index, positions, index + 1, count - index - 1);
        System.arraycopy(values, index, values, index + 1, count - index - 1);
        positions[index] = position;
        values[index] = (float) value;
        normalized = false;
    }

    /**
     * Interpolates linearly between the two bracketing points. Example: points (0, 1) and (1, 3)
     * at pos 0.5 give s 2, off 1 and v 2. Clamping keeps pos strictly inside (0, 1). A pos before
     * the first point or after the last would index outside the arrays, so the points are expected
     * to span 0 to 1.
     */
    double positionValue(double x) {
        double v = 0;
        double pos = (x <= 0) ? 0.00001 : (x >= 1) ? 0.999999 : x;
        int index = Arrays.binarySearch(positions, pos);
        if (index > 0) {
            v = 0;
        } else if (index == 0) {
            v = 0;
        } else {
            index = -index - 1;
            double s = (values[index - 1] - values[index]) / (positions[index - 1] - positions[index]);
            double off = values[index - 1] - s * positions[index - 1];
            v = off + pos * s;
        }
        return v;
    }

    /**
     * Adds the segment's exact area to the stored integral at its left point: c(x-p) + s(x²-p²)/2.
     * Example: points (0, 1) and (1, 3) at x 0.5 give 0 + 0.5 + 0.25 = 0.75.
     */
    double integralAt(double x) {
        if (x < 0) {
            x = 0;
        } else if (x > 1) {
            x = 1;
        }
        double v = 0;
        int index = Arrays.binarySearch(positions, x);
        if (index > 0) {
            v = integrals[index];
        } else if (index == 0) {
            v = 0;
        } else {
            index = -index - 1;
            double s = (values[index - 1] - values[index]) / (positions[index - 1] - positions[index]);
            double c = values[index - 1] - s * positions[index - 1];
            v = integrals[index - 1] + c * (x - positions[index - 1])
                    + s * (x * x - positions[index - 1] * positions[index - 1]) / 2;
        }
        return v;
    }

    public double getValue(double x) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 4 * positionValue(x) * Math.signum((4 * integralAt(x) + 3) % 4 - 2);
            case 3:
                return positionValue(x) * 2;
            case 4:
                return -positionValue(x) * 2;
            case 5:
                return -twoPi * positionValue(x) * Math.sin(twoPi * integralAt(x));
            case 6:
                return 4 * positionValue(x) * ((4 * integralAt(x) + 2) % 4 - 2);
            default:
                return twoPi * positionValue(x) * Math.cos(twoPi * integralAt(x));
        }
    }

    public double getVelocity(double x) {
        switch (type) {
            case 1:
                // Square wave: +1 while the fractional phase is below one half and -1 after it;
                // exactly one half gives 0.
                return Math.signum(.5 - (integralAt(x) % 1));
            case 2:
                // Triangle wave, shifted by +1 so that phase 0 gives 0 and phase 0.25 gives the
                // peak of 1.
                return 1 - Math.abs((4 * integralAt(x) + 1) % 4 - 2);
            case 3:
                // Rising sawtooth: 0 at phase 0, climbing toward 1, then jumping to -1 at phase
                // 0.5.
                return (2 * integralAt(x) + 1) % 2 - 1;
            case 4:
                // Falling sawtooth, starting at 0 at phase 0.
                return 1 - (2 * integralAt(x) + 1) % 2;
            case 5:
                return Math.cos(twoPi * integralAt(x));
            case 6:
                // bounce is -1 at phase 0 and 0 at phase 0.25, so the result goes from 0 to 1.
                double bounce = 1 - Math.abs((4 * integralAt(x)) % 4 - 2);
                return 1 - bounce * bounce;
            default:
                return Math.sin(twoPi * integralAt(x));
        }
    }

    /**
     * Example: values [1, 3] at [0, 1] have a sum of 4 and an area of 2. Scaling by 2 gives [2, 6]
     * with area 4. At least one point is required, since integrals exists only after addPoint. A
     * zero area divides by zero.
     */
    public void normalize() {
        double sum = 0;
        double x = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        for (int i = 1; i < values.length; i++) {
            double h = (values[i - 1] + values[i]) / 2;
            x += (double) (positions[i] - positions[i - 1]) * h;
        }
        // scale values so that their trapezoidal integral equals their sum
        for (int i = 0; i < values.length; i++) {
            values[i] *= sum / x;
        }
        integrals[0] = 0;
        // Running trapezoid sums of the rescaled values; the last entry is the total phase over
        // the profile.
        for (int i = 1; i < values.length; i++) {
            double h = (values[i - 1] + values[i]) / 2;
            double w = (double) (positions[i] - positions[i - 1]) ;
            double aa = w * h;
            integrals[i] = integrals[i - 1] + aa;
        }
        normalized = true;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "pos =" + Arrays.toString(positions) + " period=" + Arrays.toString(values);
    }
}
