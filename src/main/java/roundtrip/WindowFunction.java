package roundtrip;

/**
 * The window functions offered by the Analysis panel. Every window is DFT-even (periodic) as used
 * for spectral analysis: sample i of n lies at x = 2i/n - 1, from -1 at the first sample to 0 at
 * the centre sample n/2, so w[i] = w[n-i]. A rectangle has NENBW 1.0 and Hann exactly 1.5.
 */
class WindowFunction {

	/**
	 * Returns the n coefficients of the named window.
	 *
	 * @param name a name from the window list of the Analysis panel
	 * @param n number of samples
	 * @param parameter sigma (Gaussian), alpha (Kaiser-Bessel, Tukey) or tau (Exponential), all
	 *                  relative to half the window; unused by the other windows
	 * @return the window coefficients
	 */
	static double[] windowFunction(String name, int n, double parameter)
	{
		double[] w = new double[n];
		double[] a = cosineSum(name);
		for (int i = 0; i < n; i++)
		{
			double x = 2.0 * i / n - 1.0;
			double ax = Math.abs(x);
			switch(name)
			{
			case "Bartlett":
				w[i] = 1.0 - ax;
				break;
			case "Welch":
				w[i] = 1.0 - x * x;
				break;
			case "Gaussian":
				w[i] = Math.exp(-0.5 * (x / parameter) * (x / parameter));
				break;
			case "Kaiser-Bessel":
				w[i] = besselI0(Math.PI * parameter * Math.sqrt(1.0 - x * x)) / besselI0(Math.PI * parameter);
				break;
			case "Tukey":
				// Flat in the middle, Hann-shaped tapers over the outer alpha of each half: alpha 0
				// never tapers (rectangle), alpha 1 tapers everywhere (Hann).
				w[i] = ax > 1.0 - parameter ? 0.5 * (1.0 + Math.cos(Math.PI * (ax - 1.0 + parameter) / parameter)) : 1.0;
				break;
			case "Exponential":
				// exp(-|x|/tau), written as a power so that tau 0, which the panel accepts, gives
				// its limit (only the centre sample) instead of 0/0.
				w[i] = Math.pow(Math.exp(-1.0 / parameter), ax);
				break;
			default:
				// Cosine sums: sum of a[k] cos(k pi x), peak sum(a) at the centre. In the usual
				// form with z = 2 pi i / n this is sum of (-1)^k a[k] cos(k z).
				w[i] = 0.0;
				for (int k = 0; k < a.length; k++)
					w[i] += a[k] * Math.cos(k * Math.PI * x);
			}
		}
		return w;
	}

	// Published coefficients of the cosine-sum windows, a[0] first, all positive. Blackman-Harris-7
	// is the 7-term minimum side lobe set. The Nuttall, Fast (SFTnF), Min.Lobe (SFTnM), NI (FTNI),
	// HP (FTHP), SR785 (FTSRS) and HFT sets are those of the standard tables of Heinzel, Rüdiger and
	// Schilling (2002); the HP, SR785 and HFT sets have a[0] = 1, so their peak is sum(a), not 1.
	// Any other name is the rectangle.
	private static double[] cosineSum(String name)
	{
		switch(name)
		{
		case "Hamming":				return new double[] {0.54, 0.46};
		case "Hann":				return new double[] {0.5, 0.5};
		case "Blackman":			return new double[] {0.42, 0.5, 0.08};
		case "Exact Blackman":		return new double[] {7938.0 / 18608, 9240.0 / 18608, 1430.0 / 18608};
		case "Blackman-Harris-4":	return new double[] {0.35875, 0.48829, 0.14128, 0.01168};
		case "Blackman-Harris-7":	return new double[] {0.27105140069342, 0.43329793923448, 0.21812299954311,
										0.06592544638803, 0.01081174209837, 0.00077658482522, 0.00001388721735};
		case "Nuttall-3":			return new double[] {0.375, 0.5, 0.125};
		case "Nuttall-3a":			return new double[] {0.40897, 0.5, 0.09103};
		case "Nuttall-3b":			return new double[] {0.4243801, 0.4973406, 0.0782793};
		case "Nuttall-4":			return new double[] {0.3125, 0.46875, 0.1875, 0.03125};
		case "Nuttall-4a":			return new double[] {0.338946, 0.481973, 0.161054, 0.018027};
		case "Nuttall-4b":			return new double[] {0.355768, 0.487396, 0.144232, 0.012604};
		case "Nuttall-4c":			return new double[] {0.3635819, 0.4891775, 0.1365995, 0.0106411};
		case "Flat-Top-Fast-3":		return new double[] {0.26526, 0.5, 0.23474};
		case "Flat-Top-Fast-4":		return new double[] {0.21706, 0.42103, 0.28294, 0.07897};
		case "Flat-Top-Fast-5":		return new double[] {0.1881, 0.36923, 0.28702, 0.13077, 0.02488};
		case "Flat-Top-Min.Lobe-3":	return new double[] {0.28235, 0.52105, 0.19659};
		case "Flat-Top-Min.Lobe-4":	return new double[] {0.241906, 0.460841, 0.255381, 0.041872};
		case "Flat-Top-Min.Lobe-5":	return new double[] {0.209671, 0.407331, 0.281225, 0.092669, 0.0091036};
		case "Flat-Top-NI":			return new double[] {0.2810639, 0.5208972, 0.1980399};
		case "Flat-Top-HP":			return new double[] {1.0, 1.912510941, 1.079173272, 0.1832630879};
		case "Flat-Top-SR785":		return new double[] {1.0, 1.93, 1.29, 0.388, 0.028};
		case "Flat-Top-HFT70":		return new double[] {1.0, 1.90796, 1.07349, 0.18199};
		case "Flat-Top-HFT95":		return new double[] {1.0, 1.9383379, 1.3045202, 0.4028270, 0.0350665};
		case "Flat-Top-HFT90D":		return new double[] {1.0, 1.942604, 1.340318, 0.440811, 0.043097};
		case "Flat-Top-HFT116D":	return new double[] {1.0, 1.9575375, 1.4780705, 0.6367431, 0.1228389, 0.0066288};
		case "Flat-Top-HFT144D":	return new double[] {1.0, 1.96760033, 1.57983607, 0.81123644, 0.22583558,
										0.02773848, 0.00090360};
		case "Flat-Top-HFT169D":	return new double[] {1.0, 1.97441842, 1.65409888, 0.95788186, 0.33673420,
										0.06364621, 0.00521942, 0.00010599};
		case "Flat-Top-HFT196D":	return new double[] {1.0, 1.979280420, 1.710288951, 1.081629853, 0.448734314,
										0.112376628, 0.015122992, 0.000871252, 0.000011896};
		case "Flat-Top-HFT223D":	return new double[] {1.0, 1.98298997309, 1.75556083063, 1.19037717712,
										0.56155440797, 0.17296769663, 0.03233247087, 0.00324954578,
										0.00013801040, 0.00000132725};
		case "Flat-Top-HFT248D":	return new double[] {1.0, 1.985844164102, 1.791176438506, 1.282075284005,
										0.667777530266, 0.240160796576, 0.056656381764, 0.008134974479,
										0.000624544650, 0.000019808998, 0.000000132974};
		default:					return new double[] {1.0};
		}
	}

	// Modified Bessel function of the first kind, order 0, by its power series.
	private static double besselI0(double x)
	{
		double sum = 1.0;
		double term = 1.0;
		for (int k = 1; term > 1e-17 * sum; k++)
		{
			term *= (x / (2 * k)) * (x / (2 * k));
			sum += term;
		}
		return sum;
	}
}
