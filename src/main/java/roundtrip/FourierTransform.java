package roundtrip;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Holds one frame of windowed input and runs a DFT, FFT or CZT on it. Part 1 gives complex bins
 * and ftPart2 turns them into amplitude and phase. After cancel(), the long loops return null at
 * their next check.
 */
class FourierTransform {
	
	private int n; // length of the transform input
	private SpectrumBinList freqResults;

	private AnalysisParameters analysisParams;
	private AnalysisWindow analysisWindow;
	
	private int progressBarIndex;
	private JProgressBar[] ftProgressBars;
	private int ourFrame;
	private int nFrames;
	private double[] inputWindow;
	private double[] windowedWave;
	private double inputWindowMin;
	private double inputWindowMax;
	private double inputWindowAvg;
	private double[] windowFunction;
	private Complex[] part1Result; // results from FFT or DFT or CZT part 1
	private int cztLength;

	private volatile boolean cancel; 
	
	public enum FTtype {DFT, FFT, CZT}

	// Constructor - prepare the input window for the Fourier Transform
	FourierTransform(AnalysisParameters caller, JProgressBar[] progressBarsIn, int progressBarIndexIn, 
			int inFrame, int inNframes, int inWinStartSample, int inWinLength, FTtype typeIn) {
		
		analysisParams = caller; // copy the reference to the caller
		analysisWindow = analysisParams.getAnalysisWindow();

		progressBarIndex = progressBarIndexIn;
		ftProgressBars = progressBarsIn;
		ourFrame = inFrame;
		nFrames = inNframes;
		
		windowFunction = analysisParams.getFFTWindowFunction();
		cancel = false;
		
		inputWindow = analysisWindow.getFtInputPanel().getSubSample(inWinStartSample, inWinStartSample + inWinLength);

		// Remove DC offset if so commanded
		
		if (analysisParams.getFilterDC()) {
			int sum = 0;
			for (int i = 0; i < inputWindow.length; i++)
				sum += inputWindow[i];
			// The mean is subtracted and each sample is rounded back to a whole number, so the
			// input stays integer-valued.
			inputWindowAvg = ( (double) sum ) / inputWindow.length;
			for (int i = 0; i < inputWindow.length; i++)
				inputWindow[i] = (int) Math.round(inputWindow[i] - inputWindowAvg);
		}
		
		// Apply window function
		
		windowedWave = new double[inputWindow.length];
		// Min and max start at opposite extremes so the first sample replaces both. If the window
		// function is null they keep these values.
		inputWindowMax = -Double.MAX_VALUE;
		inputWindowMin = Double.MAX_VALUE;

		if (windowFunction != null) {
			
			for (int i = 0; i < inputWindow.length; i++) {
				// windowFunction must be at least as long as the input window. The weighted
				// samples are rounded to whole numbers again.
				inputWindow[i] = (int) Math.round(inputWindow[i] * windowFunction[i]);
				// windowedWave keeps the samples before padding. Padding below puts a new array in
				// inputWindow, so this copy does not grow.
				windowedWave[i] = inputWindow[i];
				inputWindowMin = Math.min(inputWindowMin, inputWindow[i]);
				inputWindowMax = Math.max(inputWindowMax, inputWindow[i]);
			}

			// Add zero-padding if present
			int pad = analysisParams.getZeroPadding();
			if (pad > 0) { // extend the buffer
				// Arrays.copyOf already fills the pad entries with zeros.
				double[] paddedWindow = Arrays.copyOf(inputWindow, inputWindow.length + pad);
				for (int i = inputWindow.length; i < (inputWindow.length+pad); i++)
					paddedWindow[i] = 0; // fill in the padding with zeroes
				inputWindow = paddedWindow; // put the new array where our caller can get it
			}

			// If FFT, pad to next power of two if necessary

			if (typeIn == FTtype.FFT) {
				// The power-of-two step comes after zero-padding. For example, 1000 samples plus
				// 24 pad is 1024 and stays unchanged, while 1000 with no pad becomes 1024 with 12
				// zeros on each side.
				inputWindow = windowPower2(inputWindow);
			}

			} else {
				// Without a window function the input is neither windowed, padded nor resized, and
				// windowedWave stays all zeros.
				JOptionPane.showMessageDialog(caller, "FourierTransform: Window Function is null");
			}
	} // FourierTransform Constructor

	// Utility to add zeros before and after an array so that the length
	// will be a power of two (as if it had been windowed over an interval
	// of that width to begin with).

	private double[] windowPower2(double[] inWindow) {

		int startSize = inWindow.length;
		int expandedWindowWidth = startSize;
		double [] expandedWindow;

		// Exactly one set bit means the length is already a power of two. The same array is then
		// returned, not a copy.
		if (Integer.bitCount(expandedWindowWidth) != 1) {

			expandedWindowWidth = Integer.highestOneBit(startSize) << 1;
			expandedWindow =  new double[expandedWindowWidth];

			// The window is centred, and an odd surplus puts the extra zero at the end. For
			// example, 600 becomes 1024 with zeros at 0..211 and 812..1023, and 5 becomes 8 with
			// one zero before and two after.
			int indexOfWindowStart = (expandedWindowWidth - startSize) / 2;
			int indexOfWindowEnd = indexOfWindowStart + startSize; // exclusive

			for (int i = 0; i < indexOfWindowStart; i++)
				expandedWindow[i] = 0.0;

			for (int i = indexOfWindowStart; i < indexOfWindowEnd; i++)
				expandedWindow[i] = inWindow[i-indexOfWindowStart];

			for (int i = indexOfWindowEnd; i < expandedWindowWidth; i++)
				expandedWindow[i] = 0.0;

		} else // already a power of 2
			expandedWindow = inWindow;

		return expandedWindow;
	} // windowPower2

	// Compute the DFT of input buffer....
	// Returns a complex vector from DC to either the Nyquist frequency 
	// (if the input length is even) or the analog of the Nyquist frequency 
	// (if the input length is odd).

	public Complex[] functionDFTpart1() {

		n = inputWindow.length;
		// This is a direct O(n²) sum. Bin f is f cycles per window, so n = 8 and n = 9 both give
		// bins 0..4.
		part1Result = new Complex[n / 2 + 1]; // spectrum will contain points from bin 0 to bin n/2

		for (int f = 0; f < n/2 + 1; f++) {
			double tmpReal = 0;
			double tmpImag = 0;
			for (int t = 0; t < n; t++) { 
				tmpReal +=  inputWindow[t] * Math.cos( 2 * Math.PI * f * t / n ); 
				tmpImag -=  inputWindow[t] * Math.sin( 2 * Math.PI * f * t / n );
			}

			// Status message: percent completion

			int soFar = 100 * f / (n/2 + 1);
			ftProgressBars[progressBarIndex].setString("DFT Frame " + (ourFrame +1) + " of " + 
					nFrames + " " + soFar + " %");

			// Cancel is checked before bin f is stored, so part1Result is left partly filled.
			if (cancel) return null; // bailing out

			part1Result[f] = new Complex(tmpReal, tmpImag);
		} // outer loop -- onward to the next frequency bin

		return part1Result;
	} // functionDFTpart1

	// Compute the FFT (Cooley-Tukey algorithm), of the input.
	// Returns the full complex spectrum, of the same length as the input.
	//
	// This version combines the "bit reversal" and "transformation" steps
	// into one loop.

	public Complex[] functionFFTpart1(Complex[] input) {

		int inputWidth = input.length;
		// The input array is permuted and overwritten in place. part1Result is a second array
		// holding the same Complex references.
		part1Result = new Complex[inputWidth];

		/* JAVA FFT implementation
	     *   - Uses the Cooley-Tukey decimation-in-time radix-2 algorithm
	     *   - Accepts power-of-2 lengths only
	     *   - Transforms the input array in place
	     *   - Uses precomputed trigonometry tables
	     *   - Doesn't do normalization (DFT vs. IDFT) or scaling!!! 
		 */

		n = input.length;
		// For example, n = 1024 gives levels = 10, and any length that is not a power of two
		// throws.
		int levels = 31 - Integer.numberOfLeadingZeros(n); // Equal to floor(log2(n))
		if (1 << levels != n)
			throw new IllegalArgumentException("FFT Length is not a power of 2");

		// The tables hold cos and sin of +2πk/n. The butterflies combine them as cos − i·sin,
		// which gives the forward transform.
		double[] cosTable = new double[n / 2];
		double[] sinTable = new double[n / 2];
		for (int i = 0; i < n / 2; i++) {
			cosTable[i] = Math.cos(2 * Math.PI * i / n);
			sinTable[i] = Math.sin(2 * Math.PI * i / n);
		}

		// Bit-reversed addressing permutation

		for (int i = 0; i < n; i++) {
			// This reverses the low `levels` bits: with n = 8, i = 1 (001) maps to j = 4 (100).
			// Swapping only when j > i exchanges each pair once.
			int j = Integer.reverse(i) >>> (32 - levels);
			if (j > i) {
				Complex temp = input[i];
				input[i] = input[j];
				input[j] = temp;
			}
		}

		// Cooley-Tukey decimation-in-time iterative radix-2 algorithm
		for (int size = 2; size <= n; size *= 2) {
			int halfsize = size / 2;
			// The twiddle index step runs from n/2 at size 2, where k stays 0, down to 1 at size
			// n.
			int tablestep = n / size;
			for (int i = 0; i < n; i += size) {
				for (int j = i, k = 0; j < i + halfsize; j++, k += tablestep) {
					int l = j + halfsize;
					double tpre =  input[l].getReal() * cosTable[k] + input[l].getImag() * sinTable[k];
					double tpim = -input[l].getReal() * sinTable[k] + input[l].getImag() * cosTable[k];
					// Both outputs are built from the old input[j] and input[l] before either slot
					// is written.
					Complex tmpl = new Complex(input[j].getReal() - tpre, input[j].getImag() - tpim);
					Complex tmpj = new Complex(input[j].getReal() + tpre, input[j].getImag() + tpim);
					input[l] = tmpl;
					input[j] = tmpj;
				} // end inner loop
				
				// The percentage follows the stage size: n = 1024 at size 256 shows 25 %, and the
				// last stage shows 100 %.
				int soFar = 100 * size / n;
				ftProgressBars[progressBarIndex].setString("FFT Frame " + (ourFrame +1) + " of " + 
						nFrames + " " + soFar + "%");
				
				if (cancel) {
					if (freqResults != null)
						freqResults.clearBinList();
					return null; // return error status
				}
				
			} 
			// When n is 2^30, doubling size once more would pass the int range.
			if (size == n) break;  // Prevent overflow in 'size *= 2'
		} // end single FFT

		// Copy back to the result vector
		
		for (int i=0; i < n; i++)
			part1Result[i] = input[i];
		return part1Result;

	} // FFT()

	// Invert an FFT by feeding back the conjugate:
	// IFFT(X) = conj(FFT(conj(X))) / N
	// Return the result in a nice new array
	
	private Complex[] functionIFFT(Complex[] in) { 
		// The conjugates go into a new array so the caller's array is not permuted by the FFT.
		Complex[] working = new Complex[in.length];
		for (int i = 0; i < in.length; i++)
			working[i] = in[i].conjugate();
		
		Complex[] inv = functionFFTpart1(working);
		
		for (int i = 0; i < in.length; i++) {
		
			int soFar = 100 * i / (in.length +1);
			ftProgressBars[progressBarIndex].setString("IFFT Frame " + (ourFrame +1) + " of " + 
					nFrames + " " + soFar + " %");
			
			if (cancel) 
				return null;
			
			// Dividing by N undoes the FFT's missing scaling, so an FFT followed by this IFFT
			// returns the original values.
			working[i] = inv[i].conjugate().scalarDivide(in.length);
		}
		
		return working;
	} // functionIFFT

	// Compute the CZT of 
	// 	Input      xComplex, sampled every Dt, starting at to (to is >= 0)
	// 	Output     containing M Points from fo to fo + Df*(M-1)
	
	public Complex[] functionCZTpart1(Complex[] xComplex, double to, double Dt, double fo, double Df, int M) {

		// Direct O(N·M) sum. Output k−1 sums each sample times e^(−i2π·t·f), with t = to +
		// Dt·(n−1) and f = fo + Df·(k−1). Only the real part of each input sample enters the sums.
		int N = xComplex.length;
		Complex[] result = new Complex[M];
		double real = 0;
		double imag = 0;
		
		for (int i = 0; i < M; i++)
			result[i] = new Complex(0,0);
		
		for (int k = 1; k <= M; k++) {
			real = 0;
			imag = 0;
			
			for (int n = 1; n <=N; n++)  {
				double exp = -2 * Math.PI * (to + Dt * (n - 1)) * (fo + Df * (k - 1));
				double reE = Math.cos(exp);
				double imE = Math.sin(exp);				
				real += xComplex[n-1].getReal() * reE;
				imag += xComplex[n-1].getReal() * imE;
			}
			
			result[k-1] = new Complex(real, imag);

			int soFar = 100 * k / M;
			ftProgressBars[progressBarIndex].setString("CZT Frame " + (ourFrame +1) + " of " + 
					nFrames + " " + soFar + " %");
			
			if (cancel) 
				return null;
		}
		
		// Set only when all M points finish, so it stays 0 after a cancel and for the other
		// transforms.
		cztLength = M; 
		return result;
	} // functionCZTpart1
	
	// Common code to compute amplitude and phase from complex FT results
		
	public SpectrumBinList ftPart2(Complex[] complexFT, int nFreq) {
		
		if (cancel) {
			if (freqResults != null)
				freqResults.clearBinList();
			return null; // an error return
		}
		
		SpectrumBinList freqResults = new SpectrumBinList();
		// n is the final input length, including padding, so the 2/n scaling uses the full
		// transform length. For CZT it is the input length, not M.
		n = inputWindow.length; 
		// A CZT step f is at f0 + f·Δf, so on the base Δf its factor is f0/Δf + f. DFT and FFT
		// factors are the bin numbers.
		double firstFactor = 0;
		if (analysisParams.getFTtype() == FTtype.CZT)
			firstFactor = analysisParams.getCZTf0() / analysisParams.getCZTdeltaF();
		
		for (int f=0; f < nFreq; f++) {
			double real = complexFT[f].getReal();
			double imag = complexFT[f].getImag();
			// A real sinusoid of amplitude A with whole cycles in n samples gives |X| = A·n/2, so
			// 2/n recovers A. For example, n = 8 and A = 1 give |X| = 4 and an amplitude of 1.
			double amplitude = Math.sqrt(real*real + imag*imag) * 2.0/n;
			double phase = Math.atan2(imag,real);
			phase += Math.PI/2;
			if (phase >= 2*Math.PI) phase -= 2*Math.PI;
			// For example, an atan2 result of 3π/4 becomes 5π/4 after the shift and then −3π/4.
			if (phase > Math.PI) phase -= 2*Math.PI;
	
			// DC has no negative-frequency partner, so the doubled amplitude is halved and the
			// phase is forced to 0. Only a bin at 0 Hz is DC, not the first step of a CZT from f0.
			if (firstFactor + f == 0) { // No conjugate pair at DC
				amplitude /= 2;
				phase = 0;
			}
			
			freqResults.addSpectrumBin(new SpectrumBin(firstFactor + f, amplitude, phase));
			
			// The denominator is n/2 + 1 whatever nFreq is.
			int soFar = 100 * f / (n/2 + 1);
			ftProgressBars[progressBarIndex].setString("Part2a Frame " + (ourFrame +1) + " of " + 
					nFrames + " " + soFar + " %");
			
			if (cancel) 
				{ freqResults.clearBinList(); return null; } // Reclaim a leak on abort
		} // amplitude and phase
		
		double tmpAmp = 0;
		// The maximum is read before conversion, so in SpectrumLogRel every bin is relative to the
		// linear peak and the peak becomes 0 dB. A zero amplitude gives −Infinity.
		double oldMaxAmp = freqResults.getMaxAmp();

		// convert amplitude from linear to decibels if so commanded

		for (int i = 0; i < freqResults.getSize(); i++) {
			tmpAmp = freqResults.getBinByIndex(i).getAmplitude();
			double tmpPhase = freqResults.getBinByIndex(i).getPhase();
			AnalysisParameters.SpectrumScale scaling = analysisParams.getFtLinLog();
			switch(scaling) {
				case SpectrumLinear: // no change	
					break;
				case SpectrumLogFS: // log relative to maximum possible amplitude
					tmpAmp = 20.0 * Math.log10(tmpAmp / analysisParams.getRawWave().getMaxAbsSample());
					break;
				case SpectrumLogRel: // log relative to maximum amplitude this analysis
					tmpAmp = 20.0 * Math.log10(tmpAmp / oldMaxAmp);
					break;
				default:
					// An unrecognised scaling leaves the amplitude linear.
					System.out.println("Invalid value for spectrum scaling:" + scaling);
					break;
			}
			freqResults.setAmplitudeOfIndex(i, tmpAmp);
			freqResults.setPhaseOfIndex(i, tmpPhase);
		
			int soFar = 100 * i / freqResults.getSize();
			ftProgressBars[progressBarIndex].setString("Part2b Frame " + (ourFrame +1) + " of " + 
				nFrames + " " + soFar + " %");
		
			if (cancel) 
				{ freqResults.clearBinList(); return null;} // Reclaim a leak on abort
		} // next frequency bin

		return freqResults;
	} // ftPart2()

	// small implementation of the Cooley-Tukey FFT
	// Used for the brief log-frequency spectrum display
	// Not user-facing: No status reports or cancel/abort services
	public static SpectrumBinList simpleLogFFT(double[] window, int extendedWidthIn) {

		// extendedWidthIn must be a power of two, or IllegalArgumentException is thrown.
		int extendedWidth = extendedWidthIn;
		if (Integer.bitCount(extendedWidth ) != 1) 
			throw new IllegalArgumentException("Length is not a power of 2");
		SpectrumBinList freqResults = new SpectrumBinList();
		double[] extendedWindow = new double[extendedWidth];
		
		if (extendedWidth > window.length) { // Add zeroes after to make a power-of-two length
			for (int i = 0; i < window.length; i++)
				extendedWindow[i] = window[i];
			for (int i = window.length; i < extendedWidth; i++)
				extendedWindow[i] = 0;
		} else { // Already a power of two
			// Here the window is used directly, and only its first extendedWidth samples are read
			// below.
			extendedWindow = window;
		}

		double[] real = new double[extendedWidth];
		double[] imag = new double[extendedWidth];
		for (int i = 0; i < extendedWidth; i++) {
				real[i] = extendedWindow[i];
				imag[i] = 0; 
		}
		
		int n = real.length;
		if (n != imag.length)
			throw new IllegalArgumentException("Mismatched lengths");

       /*
		* JAVA FFT implementation
	     *   - Uses the Cooley-Tukey decimation-in-time radix-2 algorithm
	     *   - Accepts power-of-2 lengths only
	     *   - Transforms the real and imaginary arrays in place
	     *   - Uses precomputed trigonometry tables
	     *   - Doesn't do normalization (DFT vs. IDFT) or scaling!!! 
		 */

        int levels = 31 - Integer.numberOfLeadingZeros(n); // Equal to floor(log2(n))
        if (1 << levels != n)
            throw new IllegalArgumentException("Length is not a power of 2");
        
        double[] cosTable = new double[n / 2];
        double[] sinTable = new double[n / 2];
        for (int i = 0; i < n / 2; i++) {
            cosTable[i] = Math.cos(2 * Math.PI * i / n);
            sinTable[i] = Math.sin(2 * Math.PI * i / n);
        }
        
        // Bit-reversed addressing permutation
        for (int i = 0; i < n; i++) {
            int j = Integer.reverse(i) >>> (32 - levels);
            if (j > i) {
                double temp = real[i];
                real[i] = real[j];
                real[j] = temp;
                temp = imag[i];
                imag[i] = imag[j];
                imag[j] = temp;
            }
        }
        
        // Cooley-Tukey decimation-in-time iterative radix-2 algorithm
        for (int size = 2; size <= n; size *= 2) {
            int halfsize = size / 2;
            int tablestep = n / size;
            for (int i = 0; i < n; i += size) {
                for (int j = i, k = 0; j < i + halfsize; j++, k += tablestep) {
                    int l = j + halfsize;
                    double tpre =  real[l] * cosTable[k] + imag[l] * sinTable[k];
                    double tpim = -real[l] * sinTable[k] + imag[l] * cosTable[k];
                    real[l] = real[j] - tpre;
                    imag[l] = imag[j] - tpim;
                    real[j] += tpre;
                    imag[j] += tpim;
                } // end inner loop
            } 
            if (size == n) break;  // Prevent overflow in 'size *= 2'
        } // Single FFT complete

		// Convert result to a Spectrum Bin List

		for (int f=0; f < n/2; f++) {
			double amplitude = Math.sqrt(real[f] * real[f] + imag[f] * imag[f]) * 2.0/n;
			freqResults.addSpectrumBin(new SpectrumBin(f, amplitude, 0));
		} // amplitude only

		// Convert amplitude to decibels

		double maxAmplitude = freqResults.getMaxAmp();
		
		for (int i = 0; i < freqResults.getSize(); i++) {
			// dB relative to the largest bin, so the peak reads 0 dB. An all-zero window gives NaN
			// for every bin.
			double ampDb = 20.0 * Math.log10(freqResults.getBinByIndex(i).getAmplitude() / maxAmplitude);
			freqResults.getBinByIndex(i).setAmplitude(ampDb);
		}

		return freqResults;       
	}

	// to allow a flag to abort requests
	public void cancel() {cancel = true;}

	// get the windowed input, before any zero-padding
	public double[] getWindowedWave() {return windowedWave;};

	// get the actual input sent to the Fourier Transform
	public double[] getFinalInput() { return inputWindow;};

	// get the actual input sent to the Fourier Transform in complex form
	public Complex[] getFinalInputComplex() {
		// Builds a new Complex array with zero imaginary parts on each call.
		Complex[] result = new Complex[inputWindow.length];
		for (int i = 0; i < inputWindow.length; i++)
			result[i] = new Complex(inputWindow[i], 0);
		return result;
	};

	// get the length of the input sent to the Fourier Transform
	public int getExpandedWindowWidth() {return inputWindow.length;};
	
	// get the length used by CZT (zero for all other transforms)
	public int getCztLength() {return cztLength;};
	
	// get the complex result
	public Complex[] getComplexResult() { return part1Result; };
	
} // FourierTransform class
