package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rules the Analysis panel and the Details window rest on: every listed name gives its own
 * window, windows are DFT-even symmetric with their peak at the centre, NENBW, and Tukey's limits.
 */
class WindowFunctionTest
{
	// the names in the Analysis panel's window list
	private static List<String> names() throws Exception
	{
		List<String> names = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (JComboBox<?> box : GuiTestHelper.all(new FRTmain().getAnalysisParamsWindow(), JComboBox.class, new ArrayList<>()))
				if ("Rectangle (none)".equals(box.getItemAt(0)))
					for (int i = 0; i < box.getItemCount(); i++)
						names.add((String) box.getItemAt(i));
		});
		assertEquals(38, names.size());
		return names;
	}

	private static double nenbw(double[] w)
	{
		double s1 = 0, s2 = 0;
		for (double v : w) { s1 += v; s2 += v * v; }
		return w.length * s2 / (s1 * s1);
	}

	@Test
	void everyNameIsSymmetricWithItsPeakAtTheCentreAndOnlyTheRectangleIsFlat() throws Exception
	{
		int n = 1000;
		for (String name : names())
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
