package roundtrip;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Static helpers shared by the panels: calibrated axes, plot margins and fonts, axis names,
 * number and time formatting, and parsing of numbers typed in the default locale.
 * Axis ticks fall on round values (1, 2 or 5 times a power of ten) spaced so that their labels
 * do not overlap. Every calibrate method draws in the Graphics2D's current colour.
 */
class Utils {

	enum AxisOmit0 {KEEP0, OMIT0}							// draw or leave out the 0 label
	enum AxisOmitNeg {KEEP_NEG, OMIT_NEG}					// also mirror the axis to negative values, or not
	enum AxisExtendYticks {ExtendYticks, No_ExtendYticks}	// draw each Y tick across the plot, or not

	/**
	 * The left margin holds the Y tick labels (up to "-50000") and the turned Y axis name, the
	 * right one half of the last X tick label, and the bottom one a row of X tick labels above
	 * the X axis name.
	 */
	private static final int xMarginL = 65;
	private static final int xMarginR = 30;
	private static final int yMargin = 30;

	private static final Font axisFont = new Font("SansSerif", Font.PLAIN, 11);
	private static final Font msgFont = new Font("SansSerif", Font.BOLD, 14);

	private static final int tickLength = 3;				// pixels
	private static final int labelGap = 20;					// min. pixels between two X tick labels
	private static final int minXtickSpacing = 50;			// min. pixels between X ticks without a tick count

	static int getXmarginL() { return xMarginL; }
	static int getXmarginR() { return xMarginR; }
	static int getYmargin() { return yMargin; }
	static Font getAxisFont() { return axisFont; }
	static Font getMsgFont() { return msgFont; }

	static String getAmplitudeLabel() { return "Amplitude"; }
	static String getAmplitudeDBLabel() { return "Amplitude [dB]"; }
	static String getAngleLabel() { return "Angle [degrees]"; }
	static String getPhaseLabel() { return "Phase [radians]"; }
	static String getIndexLabel() { return "Index [fraction of window]"; }
	static String getFrequencyLabel() { return "Frequency [Hz]"; }

	/**
	 * v rounded away from zero to 1, 2 or 5 times a power of ten, sign kept. For example, 15000
	 * gives 20000, -96 gives -100 and -100 stays -100. 0 gives 0.
	 */
	static double getNiceAxisTop(double v) {
		return Math.signum(v) * nice(Math.abs(v), true);
	}

	/**
	 * Horizontal axis from start to end along y = yBase, start at xBase, with about nTicks
	 * labelled ticks. KEEP_NEG mirrors the ticks to the left of xBase with negative labels.
	 * label, when not null, is written centred under the tick labels.
	 */
	static void calibrateX(Graphics2D g2d, double pixelsPerUnit, double start, double end, int xBase, int yBase,
			AxisOmit0 omit0, AxisOmitNeg omitNeg, int nTicks, String label) {
		g2d.setFont(axisFont);
		FontMetrics metrics = g2d.getFontMetrics();
		boolean mirror = omitNeg == AxisOmitNeg.KEEP_NEG;
		int xEnd = xBase + (int) Math.round((end - start) * pixelsPerUnit);
		g2d.drawLine(mirror ? 2 * xBase - xEnd : xBase, yBase, xEnd, yBase);
		double step = xStep(metrics, nice((end - start) / nTicks, false), start, end, pixelsPerUnit, mirror);
		xTicks(g2d, metrics, start, end, step, pixelsPerUnit, xBase, yBase, omit0 == AxisOmit0.OMIT0, mirror);
		xAxisName(g2d, metrics, mirror ? xBase : (xBase + xEnd) / 2, yBase, label);
	}

	/**
	 * Vertical axis at xBase with about nTicks labelled ticks from 0 to top; a value v is drawn at
	 * y = yBase - v * pixelsPerUnit, so a negative top runs downwards from yBase. KEEP_NEG mirrors
	 * the ticks below yBase, ExtendYticks draws each tick faintly across widthPx. label, when not
	 * null, is written turned, left of the tick labels.
	 */
	static void calibrateY(Graphics2D g2d, double pixelsPerUnit, double top, int xBase, int yBase, int widthPx,
			AxisOmit0 omit0, AxisOmitNeg omitNeg, AxisExtendYticks extendYticks, int nTicks, String label) {
		g2d.setFont(axisFont);
		FontMetrics metrics = g2d.getFontMetrics();
		boolean mirror = omitNeg == AxisOmitNeg.KEEP_NEG;
		int yTop = yBase - (int) Math.round(top * pixelsPerUnit);
		int yEnd = mirror ? 2 * yBase - yTop : yBase;
		g2d.drawLine(xBase, yTop, xBase, yEnd);
		int extend = extendYticks == AxisExtendYticks.ExtendYticks ? widthPx : 0;

		// a round step, widened until the labels are a line and a bit apart
		double step = nice(Math.abs(top) / nTicks, false);
		double need = (metrics.getHeight() + 6) / Math.abs(pixelsPerUnit);
		if (step < need)
			step = nice(need, true);
		if (!(step > 0) || Double.isInfinite(step))
			return;						// e.g. a top of 0: no ticks
		int d = decimals(step);
		int widest = 0;
		long nSteps = (long) Math.floor(Math.abs(top) / step + 1e-9);
		for (long k = 0; k <= nSteps; k++) {
			double v = Math.signum(top) * k * step;
			int y = yBase - (int) Math.round(v * pixelsPerUnit);
			String s = (k == 0 && omit0 == AxisOmit0.OMIT0) ? "" : format(v, d);
			yTick(g2d, metrics, xBase, y, s, extend);
			widest = Math.max(widest, metrics.stringWidth(s));
			if (mirror && k > 0) {
				s = format(-v, d);
				yTick(g2d, metrics, xBase, 2 * yBase - y, s, extend);
				widest = Math.max(widest, metrics.stringWidth(s));
			}
		}
		yAxisName(g2d, metrics, xBase, yTop, yEnd, widest, label);
	}

	/**
	 * Horizontal axis for the indices startIdx..endIdx, index i at xBase + (i - startIdx) *
	 * pixelsPerIndex and worth startValue + i * step. The ticks fall on round values, at least one
	 * index apart. label, when not null, is written centred under the tick labels.
	 */
	static void calibrateXint(Graphics2D g2d, double pixelsPerIndex, int startIdx, int endIdx, double startValue,
			double step, int xBase, int yBase, String label) {
		g2d.setFont(axisFont);
		FontMetrics metrics = g2d.getFontMetrics();
		int xEnd = xBase + (int) Math.round((endIdx - startIdx) * pixelsPerIndex);
		g2d.drawLine(xBase, yBase, xEnd, yBase);
		double first = startValue + startIdx * step;
		double last = startValue + endIdx * step;
		double pixelsPerValue = pixelsPerIndex / step;
		double tickStep = xStep(metrics, nice(Math.max(step, minXtickSpacing / pixelsPerValue), true),
				first, last, pixelsPerValue, false);
		xTicks(g2d, metrics, first, last, tickStep, pixelsPerValue, xBase, yBase, false, false);
		xAxisName(g2d, metrics, (xBase + xEnd) / 2, yBase, label);
	}

	/**
	 * Time axis in seconds along y for the widthPx pixel columns from xBase, the first showing
	 * startSample.
	 */
	static void calibrateXTime(Graphics2D g2d, int xBase, int widthPx, int startSample, int samplesPerPixel,
			int sampleRate, int y) {
		g2d.setFont(axisFont);
		FontMetrics metrics = g2d.getFontMetrics();
		g2d.drawLine(xBase, y, xBase + widthPx, y);
		double first = (double) startSample / sampleRate;
		double last = first + (double) widthPx * samplesPerPixel / sampleRate;
		double pixelsPerSec = (double) sampleRate / samplesPerPixel;
		double step = xStep(metrics, nice(minXtickSpacing / pixelsPerSec, true), first, last, pixelsPerSec, false);
		xTicks(g2d, metrics, first, last, step, pixelsPerSec, xBase, y, false, false);
	}

	/**
	 * Phase axis at xBase with ticks at the multiples of pi/2 from 0 to pi above yBase, and with
	 * KEEP_NEG down to -pi below it. The pi/2 labels are left out when there is no room for them.
	 */
	static void calibrateYPhase(Graphics2D g2d, double pixelsPerRadian, int xBase, int yBase, AxisOmitNeg omitNeg,
			String label) {
		g2d.setFont(axisFont);
		FontMetrics metrics = g2d.getFontMetrics();
		boolean mirror = omitNeg == AxisOmitNeg.KEEP_NEG;
		String[] names = {"0", "\u03c0/2", "\u03c0"};
		int pi = (int) Math.round(Math.PI * pixelsPerRadian);
		int yEnd = mirror ? yBase + pi : yBase;
		g2d.drawLine(xBase, yBase - pi, xBase, yEnd);
		int every = Math.PI / 2 * pixelsPerRadian < metrics.getHeight() ? 2 : 1;
		int widest = 0;
		for (int i = 0; i <= 2; i += every) {
			int y = (int) Math.round(i * Math.PI / 2 * pixelsPerRadian);
			yTick(g2d, metrics, xBase, yBase - y, names[i], 0);
			widest = Math.max(widest, metrics.stringWidth(names[i]));
			if (mirror && i > 0) {
				yTick(g2d, metrics, xBase, yBase + y, "-" + names[i], 0);
				widest = Math.max(widest, metrics.stringWidth("-" + names[i]));
			}
		}
		yAxisName(g2d, metrics, xBase, yBase - pi, yEnd, widest, label);
	}

	/**
	 * A short time with its unit, e.g. "0 s", "22.7 µs", "46.44 ms", "1.000 s", "2 min 5.3 s".
	 */
	static String formatShortTime(double seconds) {
		double a = Math.abs(seconds);
		if (a == 0)
			return "0 s";
		if (a < 1e-3)
			return String.format("%.1f \u00b5s", seconds * 1e6);
		if (a < 1)
			return String.format("%.2f ms", seconds * 1e3);
		if (a < 60)
			return String.format("%.3f s", seconds);
		return String.format("%d min %.1f s", (long) (seconds / 60), seconds % 60);
	}

	/**
	 * A time given in milliseconds, written as formatShortTime does.
	 */
	static String formatTime(double milliseconds) {
		return formatShortTime(milliseconds / 1e3);
	}

	/**
	 * value to digits significant digits, with k for thousands and M for millions, e.g.
	 * niceK(12345.6, 3) gives "12.3k" and niceK(0.672, 3) gives "0.672".
	 */
	static String niceK(double value, int digits) {
		String suffix = "";
		if (Math.abs(value) >= 1e6) {
			value /= 1e6;
			suffix = "M";
		}
		else if (Math.abs(value) >= 1e3) {
			value /= 1e3;
			suffix = "k";
		}
		int intDigits = value == 0 ? 1 : (int) Math.floor(Math.log10(Math.abs(value))) + 1;
		NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
		f.setMaximumFractionDigits(Math.max(0, digits - intDigits));
		return f.format(value) + suffix;
	}

	/**
	 * "st", "nd", "rd" or "th" for n; 11, 12 and 13 take "th".
	 */
	static String ordinalSuffix(int n) {
		if (n % 100 >= 11 && n % 100 <= 13)
			return "th";
		switch (n % 10) {
		case 1: return "st";
		case 2: return "nd";
		case 3: return "rd";
		default: return "th";
		}
	}

	static double convertSamplesToSecs(int samples, int sampleRate) {
		return (double) samples / sampleRate;
	}

	/**
	 * The time covered by nFrames windows of windowSize samples whose starts are step samples
	 * apart. For example, 3 frames of 1000 samples at step 500 cover 2000 samples.
	 */
	static double convertFramesToSecs(int nFrames, int sampleRate, int windowSize, int step) {
		return ((nFrames - 1) * (double) step + windowSize) / sampleRate;
	}

	/**
	 * The volume slider's 0..100 as a gain in dB: 100 is 0 dB, 50 about -6 dB. Low values stop at
	 * -80 dB, the minimum of a MASTER_GAIN control, so 0 gives -80 dB rather than minus infinity.
	 */
	static float convertGainToDB(float gain) {
		return (float) Math.max(-80.0, 20.0 * Math.log10(gain / 100.0));
	}

	/**
	 * The whole text, spaces around it aside, as a number in the default locale's format, or
	 * Double.NaN when it is not one.
	 */
	static double parseLocalDouble(String text) {
		String s = text.trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getInstance(Locale.getDefault()).parse(s, pos);
		if (n == null || pos.getIndex() != s.length())
			return Double.NaN;
		return n.doubleValue();
	}

	/**
	 * One readable line for an error dialog: the kind of error and its message.
	 */
	static String displayError(Exception e) {
		String msg = e.getMessage();
		return e.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
	}

	// v > 0 as f * 10^e with 1 <= f < 10, then f rounded up (or to the nearest) to 1, 2, 5 or 10
	private static double nice(double v, boolean up) {
		double e = Math.floor(Math.log10(v));
		double f = e < 0 ? v * Math.pow(10, -e) : v / Math.pow(10, e);
		double n;
		if (up)
			n = f <= 1 + 1e-9 ? 1 : f <= 2 + 1e-9 ? 2 : f <= 5 + 1e-9 ? 5 : 10;
		else
			n = f < Math.sqrt(2) ? 1 : f < Math.sqrt(10) ? 2 : f < Math.sqrt(50) ? 5 : 10;
		return e < 0 ? n / Math.pow(10, -e) : n * Math.pow(10, e);
	}

	// decimals needed to write the multiples of a round step
	private static int decimals(double step) {
		if (!(step > 0) || step >= 1)
			return 0;
		return (int) Math.ceil(-Math.log10(step) - 1e-9);
	}

	private static String format(double v, int decimals) {
		return String.format("%." + decimals + "f", v + 0.0);		// + 0.0 turns -0 into 0
	}

	// step, widened to a round step that keeps the widest end label labelGap pixels from the next
	private static double xStep(FontMetrics metrics, double step, double first, double last, double pixelsPerValue,
			boolean mirror) {
		int d = decimals(step);
		int w = Math.max(metrics.stringWidth(format(first, d)), metrics.stringWidth(format(mirror ? -last : last, d)));
		double need = (w + labelGap) / pixelsPerValue;
		return step < need ? nice(need, true) : step;
	}

	// ticks with centred labels below y at the multiples of step from first to last, first at xBase
	private static void xTicks(Graphics2D g2d, FontMetrics metrics, double first, double last, double step,
			double pixelsPerValue, int xBase, int y, boolean omit0, boolean mirror) {
		if (!(step > 0) || Double.isInfinite(step))
			return;
		int d = decimals(step);
		long kEnd = (long) Math.floor(last / step + 1e-9);
		for (long k = (long) Math.ceil(first / step - 1e-9); k <= kEnd; k++) {
			double v = k * step;
			int x = xBase + (int) Math.round((v - first) * pixelsPerValue);
			xTick(g2d, metrics, x, y, (k == 0 && omit0) ? "" : format(v, d));
			if (mirror && k != 0)
				xTick(g2d, metrics, 2 * xBase - x, y, format(-v, d));
		}
	}

	private static void xTick(Graphics2D g2d, FontMetrics metrics, int x, int y, String s) {
		g2d.drawLine(x, y, x, y + tickLength);
		g2d.drawString(s, x - metrics.stringWidth(s) / 2, y + tickLength + metrics.getAscent());
	}

	// the axis name one row below the tick labels (digits have no descent, so an ascent apart)
	private static void xAxisName(Graphics2D g2d, FontMetrics metrics, int xCentre, int y, String label) {
		if (label != null)
			g2d.drawString(label, xCentre - metrics.stringWidth(label) / 2, y + tickLength + 2 * metrics.getAscent());
	}

	// tick left of x with its label right-aligned and centred on y; extend > 0 draws a faint line across
	private static void yTick(Graphics2D g2d, FontMetrics metrics, int x, int y, String s, int extend) {
		g2d.drawLine(x - tickLength, y, x, y);
		if (extend > 0) {
			Color c = g2d.getColor();
			g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 80));
			g2d.drawLine(x, y, x + extend, y);
			g2d.setColor(c);
		}
		g2d.drawString(s, x - tickLength - 2 - metrics.stringWidth(s), y + (metrics.getAscent() - metrics.getDescent()) / 2);
	}

	// the axis name turned to read upwards, centred between y1 and y2, left of labels widest pixels wide
	private static void yAxisName(Graphics2D g2d, FontMetrics metrics, int x, int y1, int y2, int widest, String label) {
		if (label == null)
			return;
		int xName = Math.max(metrics.getAscent(), x - tickLength - 2 - widest - 3 - metrics.getDescent());
		AffineTransform old = g2d.getTransform();
		g2d.translate(xName, (y1 + y2) / 2);
		g2d.rotate(-Math.PI / 2);
		g2d.drawString(label, -metrics.stringWidth(label) / 2, 0);
		g2d.setTransform(old);
	}
}
