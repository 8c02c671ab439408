package roundtrip;

/**
 * One bin of an analysed spectrum, or one harmonic of the synthesiser:
 * frequency factor, amplitude and phase.
 */
class SpectrumBin {
	private double freqFactor;
	private double amplitude;
	private double phase;

	SpectrumBin(double freqFactor, double amplitude, double phase) {
		this.freqFactor = freqFactor;
		this.amplitude = amplitude;
		this.phase = phase;
	}

	public double getFreqFactor() {
		return freqFactor;
	}

	public void setFreqFactor(double freqFactor) {
		this.freqFactor = freqFactor;
	}

	public double getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(double amplitude) {
		this.amplitude = amplitude;
	}

	public double getPhase() {
		return phase;
	}

	public void setPhase(double phase) {
		this.phase = phase;
	}
}
