package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules of the synthesised wave, without the GUI: DC, the constructor figure's undefined
 * columns, and the sound's length and full scale for each sample size.
 */
class SynthesisedWaveTest {

	private static SpectrumBinList harmonics(double[]... rows) {
		SpectrumBinList list = new SpectrumBinList();
		for (double[] r : rows) list.addSpectrumBin(new SpectrumBin(r[0], r[1], r[2]));
		return list;
	}

	/** Decodes the signed little-endian samples of a sound. */
	private static long[] samples(byte[] sound, int bits) {
		int bytes = bits / 8;
		long[] out = new long[sound.length / bytes];
		for (int i = 0; i < out.length; i++) {
			long v = 0;
			for (int b = 0; b < bytes; b++) v |= (sound[i * bytes + b] & 0xffL) << (8 * b);
			out[i] = (v << (64 - bits)) >> (64 - bits);
		}
		return out;
	}

	@Test
	void dcAddsItsAmplitudeWhateverItsPhase() {
		SynthesisedWave w = new SynthesisedWave(null);
		w.calculateWave(harmonics(new double[] {0, 0.5, 90}, new double[] {1, 1, 0}), 8, false, 0, false);
		// 0.5 + sin x over 8 columns of 45 degrees
		assertEquals(0.5, w.getWave()[0], 1e-12);
		assertEquals(1.5, w.getWave()[2], 1e-12);
		assertEquals(-0.5, w.getWave()[6], 1e-12);
		assertEquals(0.5, w.getTotalDC());
		assertEquals(1.5, w.getMaxAmplitude(), 1e-12);
		// the DC vector points straight up without a circle, and adds nothing to the figure's X
		assertArrayEquals(new double[] {0, 0.5, 0}, w.getFigureVectors(90)[0]);
		assertEquals(1.0, w.getFigureX()[0], 1e-12);
		assertEquals(1.5, w.getFigureY()[2], 1e-12);
		// and the same in the sound: 4 samples a period, the largest at full scale
		w.calculateSound(1, 4, 16, 1, false, 0, null);
		assertArrayEquals(new long[] {10922, 32767, 10922, -10922}, samples(w.getSound(), 16));
	}

	@Test
	void constructorIsUndefinedWhereTheRayIsHorizontal() {
		SynthesisedWave w = new SynthesisedWave(null);
		SpectrumBinList h = harmonics(new double[] {0, 1, 0}, new double[] {1, 1, 0});
		w.calculateWave(h, 8, false, 0, true);
		double[] x = w.getConstructorX();
		for (int i = 0; i < 8; i++) assertEquals(i == 0 || i == 4, Double.isNaN(x[i]), "column " + i);
		// at 45 degrees the height above the DC level is sin 45, and so is X on that ray
		assertEquals(Math.sin(Math.PI / 4), x[1], 1e-12);
		assertEquals(1 + Math.sin(Math.PI / 4), w.getConstructorY()[1], 1e-12);
		// without the DC shift the height is measured from 0
		w.calculateWave(h, 8, false, 0, false);
		assertEquals(1 + Math.sin(Math.PI / 4), w.getConstructorX()[1], 1e-12);
		assertFalse(w.getCancelled());
	}

	@Test
	void soundLastsTheDurationAndReachesFullScaleForEachSampleSize() {
		SynthesisedWave w = new SynthesisedWave(null);
		w.calculateWave(harmonics(new double[] {1, 1, 0}, new double[] {3, 1. / 3., 0}), 100, false, 0, false);
		for (int bits : new int[] {8, 16, 24, 32}) {
			w.calculateSound(441, 44000, bits, 2, false, 0, null);
			assertEquals(bits / 8, w.getBytesPerSample());
			assertEquals(2 * 44000 * bits / 8, w.getSound().length, bits + " bits");
			long max = 0;
			for (long s : samples(w.getSound(), bits)) max = Math.max(max, Math.abs(s));
			assertEquals((1L << (bits - 1)) - 1, max, bits + " bits");
		}
		// 441 Hz at 44000 samples per second rounds to 100 samples a period
		assertEquals(440.0, w.getRealFrequency(), 1e-12);
		long[] s = samples(w.getSound(), 32);
		assertTrue(s[7] == s[107] && s[7] > 0);
	}
}
