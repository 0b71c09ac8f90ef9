package unnamed;

import android.graphics.Color;

@SuppressWarnings({"JavaDoc"})
public final class ColorUtils2 {
	// Per-thread scratch array: luminance() allocates nothing per call, and threads never share a
	// buffer.
	private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<double[]>();

	/**
	 * Converts RGB to XYZ.
	 *
	 * @param red red value in the range [0, 255].
	 * @param green Green value in the range [0, 255].
	 * @param blue blue value in the range [0, 255].
	 * @param outXyz result XYZ values.
	 */
	public static void rgbToXyz(int red, int green, int blue, double[] outXyz) {
		if (outXyz.length != 3) {
			throw new IllegalArgumentException("outXyz must have a length of 3.");
		}
		// Normalized RGB values in the range [0, 1].
		double r = red / 255.0;
		double g = green / 255.0;
		double b = blue / 255.0;

		// Values converted to linear RGB space.
		double rl = r < 0.04045 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
		// Inverse sRGB gamma. Values below 0.04045 are linear, the rest follow the power curve:
		// 128 gives 0.502, then about 0.216.
		double gl = g < 0.04045 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
		double bl = b < 0.04045 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);

		// sRGB-to-XYZ matrix scaled by 100; white (255, 255, 255) gives Y = 100, since 0.2126 +
		// 0.7152 + 0.0722 = 1.
		outXyz[0] = (0.4124 * rl + 0.3576 * gl + 0.1805 * bl) * 100;
		outXyz[1] = (0.2126 * rl + 0.7152 * gl + 0.0722 * bl) * 100;
		outXyz[2] = (0.0193 * rl + 0.1192 * gl + 0.9505 * bl) * 100;
	}

	/**
	 * Converts XYZ to RGB.
	 *
	 * @param x X component value.
	 * @param y Y component value.
	 * @param z Z component value.
	 * @return Integer containing the RGB values
	 */
	public static int xyzToRgb(double x, double y, double z) {
		// The inverse matrix expects XYZ on the 0..100 scale from rgbToXyz, hence the division by
		// 100.
		double r = (3.2406 * x +-1.5372 * y +-0.4986 * z) / 100.;
		double g = (-0.9689 * x + 1.8758 * y + 0.0415 * z) / 100.;
		double b = (0.0557 * x +-0.2040 * y + 1.0570 * z) / 100.;

		// Out-of-gamut input can give values below 0 or above 1; clampChannel keeps each channel
		// in 0..255.
		r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
		g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
		b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;

		return Color.rgb(
			clampChannel((int)Math.round(r * 255), 0, 255),
			clampChannel((int)Math.round(g * 255), 0, 255),
			clampChannel((int)Math.round(b * 255), 0, 255)
		);
	}

	public static int blendColors(int a, int b, float ratio) {
		// ratio 0 yields a and 1 yields b. Channels are truncated, not rounded: 0 and 255 at 0.5
		// give 127.
		final float inverseRatio = 1f - ratio;
		float a2 = (float) Color.alpha(a);
		float r = (float) Color.red(a);
		float g = (float) Color.green(a);
		float b2 = (float) Color.blue(a);
		float a1 = (float) Color.alpha(b);
		float r1 = (float) Color.red(b);
		float g1 = (float) Color.green(b);
		float b1 = (float) Color.blue(b);

		a2 = a2 * inverseRatio + a1 * ratio;
		r = r * inverseRatio + r1 * ratio;
		g = g * inverseRatio + g1 * ratio;
		b2 = b2 * inverseRatio + b1 * ratio;

		return Color.argb((int) a2, (int) r, (int) g, (int) b2);
	}

	public static double luminance(int foreground) {
		// The buffer is overwritten on every call on this thread. Alpha is ignored; Y / 100 is
		// relative luminance in 0..1.
		double[] result = threadLocalXyz();
		colorToXyz(foreground, result);

		// Now use the Y as the relative luminance
		return result[1] / 100;
	}

	private static double[] threadLocalXyz() {
		double[] result = xyzBuffer.get();
		if (result == null) {
			result = new double[3];
			xyzBuffer.set(result);
		}
		return result;
	}

	private static int compositeAlpha(int foregroundAlpha, int backgroundAlpha) {
		// 1 - (1 - a)(1 - b) in 0..255 integers: 128 over 128 gives 255 - 127 * 127 / 255 = 192.
		return 255 - (255 - backgroundAlpha) * (255 - foregroundAlpha) / 255;
	}

	/**
	 * Computes the result of overlaying {@code src} on top of {@code dst}. Both should have
	 * non-premultiplied alpha with 8-bit precision.
	 */
	public static int compositeColors(int src, int dst) {
		final int dstA = Color.alpha(dst);
		final int srcA = Color.alpha(src);
		final int finalA = compositeAlpha(srcA, dstA);

		return Color.argb(
			finalA,
			compositeComponent(Color.red(src), srcA, Color.red(dst), dstA, finalA),
			compositeComponent(Color.green(src), srcA, Color.green(dst), dstA, finalA),
			compositeComponent(Color.blue(src), srcA, Color.blue(dst), dstA, finalA)
		);
	}

	private static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int finalA) {
		// A fully transparent result returns 0 and avoids dividing by zero.
		if (finalA == 0) {
			return 0;
		}
		// Alpha-weighted sum of both colors divided back by the final alpha; integer division
		// truncates.
		return (255 * fgC * fgA + bgC * bgA * (255 - fgA)) / (finalA * 255);
	}

	/**
	 * Set the alpha component of {@code color} to be {@code alpha}.
	 */
	public static int withAlpha(int color, int alpha) {
		if (alpha < 0 || alpha > 255) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}
		// Clears the old alpha byte before OR-ing. The range check keeps the shifted alpha inside
		// the top byte.
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	public static void colorToXyz(int color, double[] outXyz) {
		rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
	}

	private static int clampChannel(int channel, int min, int max) {
		if (channel < min) {
			return min;
		}
		return Math.min(channel, max);
	}
}
