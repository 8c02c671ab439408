package roundtrip;

import java.util.Arrays;

/**
 * The notes of a temperament, for marking them on the spectrum. Each temperament is twelve
 * frequency ratios to C; the notes are tuned so that A4 has the frequency set for A. Note index 0
 * is C0 and index i is i semitones above it, so A4 is index 57.
 */
class Temperaments {

	/** A note: its name with its octave, such as "A4" or "C#5", and its frequency in Hz. */
	record ScaleNote(String name, double frequency) {}

	private static final String[] noteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
	private static final String[] temperamentNames = {"Equal", "Pythagorean", "Just Intonation", "Quarter-Comma Meantone"};

	private static final double q = Math.pow(5.0, 0.25);	// the fifth of quarter-comma meantone
	private static final double[][] ratios = {
		{1, Math.pow(2, 1 / 12.0), Math.pow(2, 2 / 12.0), Math.pow(2, 3 / 12.0), Math.pow(2, 4 / 12.0), Math.pow(2, 5 / 12.0),
			Math.pow(2, 6 / 12.0), Math.pow(2, 7 / 12.0), Math.pow(2, 8 / 12.0), Math.pow(2, 9 / 12.0), Math.pow(2, 10 / 12.0),
			Math.pow(2, 11 / 12.0)},
		// pure fifths from Eb to G#
		{1, 2187.0 / 2048, 9.0 / 8, 32.0 / 27, 81.0 / 64, 4.0 / 3, 729.0 / 512, 3.0 / 2, 6561.0 / 4096, 27.0 / 16, 16.0 / 9,
			243.0 / 128},
		// five-limit just intonation
		{1, 16.0 / 15, 9.0 / 8, 6.0 / 5, 5.0 / 4, 4.0 / 3, 45.0 / 32, 3.0 / 2, 8.0 / 5, 5.0 / 3, 9.0 / 5, 15.0 / 8},
		// fifths of 5^(1/4) from Eb to G#, so the major thirds are pure 5/4
		{1, Math.pow(q, 7) / 16, q * q / 2, 4 / Math.pow(q, 3), 5.0 / 4, 2 / q, Math.pow(q, 6) / 8, q, 25.0 / 16,
			Math.pow(q, 3) / 2, 4 / (q * q), Math.pow(q, 5) / 4}};

	private double[] ratio = ratios[0];
	private double freqA = 440.0;

	/** @return the temperament names; the first is the one in use at the start */
	public String[] getTemperamentNames() {return temperamentNames;}

	/** @param name a name from getTemperamentNames */
	public void setTemperament(String name) {ratio = ratios[Arrays.asList(temperamentNames).indexOf(name)];}

	/** @param a the frequency of A4 in Hz */
	public void setA(double a) {freqA = a;}

	/**
	 * @param i semitones above C0
	 * @return the note's name with its octave and its frequency
	 */
	public ScaleNote getFrequencyByIndex(int i)
	{
		int octave = i / 12;
		return new ScaleNote(noteNames[i % 12] + octave, freqA * (ratio[i % 12] / ratio[9]) * Math.pow(2, octave - 4));
	}
}
