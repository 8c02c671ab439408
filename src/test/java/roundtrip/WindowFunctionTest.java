package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules the Analysis panel and the Details window rest on: every listed name gives its own
 * window, windows are DFT-even symmetric with their peak at the centre, NENBW, and Tukey's limits.
 */
class WindowFunctionTest
{
	// AnalysisParameters.windowNames
	private static final String[] names = {
		"Rectangle (none)", "Bartlett", "Welch", "Hamming", "Hann", "Blackman", "Exact Blackman",
		"Blackman-Harris-4", "Blackman-Harris-7", "Nuttall-3", "Nuttall-3a", "Nuttall-3b",
		"Nuttall-4", "Nuttall-4a", "Nuttall-4b", "Nuttall-4c",
		"Flat-Top-Fast-3", "Flat-Top-Fast-4", "Flat-Top-Fast-5",
		"Flat-Top-Min.Lobe-3", "Flat-Top-Min.Lobe-4", "Flat-Top-Min.Lobe-5",
		"Flat-Top-NI", "Flat-Top-HP", "Flat-Top-SR785",
		"Flat-Top-HFT70", "Flat-Top-HFT95", "Flat-Top-HFT90D", "Flat-Top-HFT116D",
		"Flat-Top-HFT144D", "Flat-Top-HFT169D", "Flat-Top-HFT196D", "Flat-Top-HFT223D",
		"Flat-Top-HFT248D", "Gaussian", "Kaiser-Bessel", "Tukey", "Exponential"};

	private static double nenbw(double[] w)
	{
		double s1 = 0, s2 = 0;
		for (double v : w) { s1 += v; s2 += v * v; }
		return w.length * s2 / (s1 * s1);
	}

	@Test
	void everyNameIsSymmetricWithItsPeakAtTheCentreAndOnlyTheRectangleIsFlat()
	{
		int n = 1000;
		for (String name : names)
		{
			double[] w = WindowFunction.windowFunction(name, n, 0.5);
			for (int i = 1; i < n; i++)
			{
				assertEquals(w[n - i], w[i], 1e-9, name);
				assertTrue(w[i] <= w[n / 2] + 1e-12, name);
			}
			if (name.startsWith("Rectangle"))
				assertEquals(w[0], w[n / 2], name);
			else
				assertTrue(w[0] < w[n / 2] - 1e-6, name);
		}
		assertEquals(1.0, WindowFunction.windowFunction("Hann", n, 0)[n / 2], 1e-12);
		assertEquals(0.0, WindowFunction.windowFunction("Hann", n, 0)[0], 1e-12);
		// a flat-top with a[0] = 1 peaks at the sum of its coefficients
		assertEquals(1 + 1.942604 + 1.340318 + 0.440811 + 0.043097,
				WindowFunction.windowFunction("Flat-Top-HFT90D", n, 0)[n / 2], 1e-12);
		// the parameter changes the curve
		assertNotEquals(WindowFunction.windowFunction("Kaiser-Bessel", n, 3)[100],
				WindowFunction.windowFunction("Kaiser-Bessel", n, 6)[100]);
	}

	@Test
	void nenbwOfRectangleAndHann()
	{
		assertEquals(1.0, nenbw(WindowFunction.windowFunction("Rectangle (none)", 2044, 0)), 1e-12);
		assertEquals(1.5, nenbw(WindowFunction.windowFunction("Hann", 2044, 0)), 1e-12);
		// Heinzel's NENBW of HFT90D
		assertEquals(3.8832, nenbw(WindowFunction.windowFunction("Flat-Top-HFT90D", 2044, 0)), 1e-4);
	}

	@Test
	void tukeyAtZeroIsTheRectangleAndAtOneIsHann()
	{
		assertArrayEquals(WindowFunction.windowFunction("Rectangle (none)", 501, 0),
				WindowFunction.windowFunction("Tukey", 501, 0.0), 1e-12);
		assertArrayEquals(WindowFunction.windowFunction("Hann", 501, 0),
				WindowFunction.windowFunction("Tukey", 501, 1.0), 1e-12);
	}
}
