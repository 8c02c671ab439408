package roundtrip;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * The synthesised wave: one period of the sum of the harmonics with its reference and constructor
 * figures, one value per pixel column of the wave plot, and the sound made from it.
 * A harmonic is {frequency factor, amplitude, phase in degrees}; a factor of 0 is DC and adds its
 * amplitude whatever its phase.
 */
class SynthesisedWave {
	private SynthesisParameters ourParams;	// only Play uses it, for the buttons and the volume

	/**
	 * One row {factor, amplitude, phase in radians} per harmonic, as last drawn. It is replaced as a
	 * whole, so the sound thread always reads one consistent set.
	 */
	private double[][] harmonics = new double[0][];
	private double[] wave = new double[0];
	private double[] figureX = new double[0];
	private double[] constructorX = new double[0];
	private double maxAmplitude;
	private double totalDC;

	private volatile byte[] sound;
	private int sampleRate;
	private int sampleSize;
	private double realFrequency;
	private volatile boolean cancelled = false;

	private volatile Clip clip;
	private volatile FloatControl gainControl;

	SynthesisedWave(SynthesisParameters params) {
		ourParams = params;
	}

	/**
	 * Calculates the wave and both figures over one period for the given number of columns.
	 * Column i is the angle i * 360 / width degrees.
	 */
	public void calculateWave(SpectrumBinList h, int width, boolean noiseOn, double noisePeak, boolean dcShift) {
		double[][] harm = new double[h.getSize()][];
		double dc = 0;
		for (int k = 0; k < harm.length; k++) {
			SpectrumBin bin = h.getBinByIndex(k);
			harm[k] = new double[] {bin.getFreqFactor(), bin.getAmplitude(), Math.toRadians(bin.getPhase())};
			if (bin.getFreqFactor() == 0) dc += bin.getAmplitude();
		}
		double[] w = new double[width];
		double[] fx = new double[width];
		double[] cx = new double[width];
		double max = 0;
		// The constructor rays start from the DC level when it is shown as a shift.
		double base = dcShift ? dc : 0;
		for (int i = 0; i < width; i++) {
			double angle = i * 360. / width;
			double x = Math.toRadians(angle);
			double sumX = 0;
			double sumY = dc;
			for (int k = 0; k < harm.length; k++) {
				if (harm[k][0] == 0) continue; // DC is already in sumY
				double arg = harm[k][0] * x + harm[k][2];
				sumX += harm[k][1] * Math.cos(arg);
				sumY += harm[k][1] * Math.sin(arg);
			}
			if (noiseOn) sumY += (Math.random() * 2 - 1) * noisePeak;
			w[i] = sumY;
			fx[i] = sumX;
			max = Math.max(max, Math.abs(sumY));
			// The point on the ray at this angle whose height above the base is the wave's. At 0
			// and 180 degrees the ray is horizontal and has no such point.
			if (angle % 180 == 0) cx[i] = Double.NaN;
			else cx[i] = (sumY - base) * Math.cos(x) / Math.sin(x);
		}
		harmonics = harm;
		totalDC = dc;
		maxAmplitude = max;
		wave = w;
		figureX = fx;
		constructorX = cx;
	}

	/**
	 * Calculates duration seconds of sound from the harmonics of the last calculateWave, as
	 * signed little-endian mono PCM of sampleSize bits, scaled so the largest value is full scale.
	 * The period is rounded to whole samples, so the real frequency may differ from the one asked
	 * for; each period is the same, only the noise is new in every sample. The monitor, when not
	 * null, shows the progress; cancelling it leaves getCancelled() true and the previous sound in
	 * place, as does interrupting the thread, which does not count as a cancel.
	 */
	public synchronized void calculateSound(double frequency, int rate, int size, int duration,
			boolean noiseOn, double noisePeak, ProgressMonitor monitor) {
		cancelled = false;
		double[][] harm = harmonics;
		// For example, 44000 samples per second at 441 Hz gives 100 samples, so 440 Hz.
		int period = (int) Math.max(1, Math.round(rate / frequency));
		double[] periodValues = new double[period];
		int lastPercent = -1;
		for (int j = 0; j < period; j++) {
			if (monitor != null) {
				if (monitor.isCanceled()) {
					cancelled = true;
					return;
				}
				final int percent = (int) (100L * j / period);
				if (percent != lastPercent) {
					lastPercent = percent;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							monitor.setProgress(percent);
					}});
				}
			}
			if (Thread.currentThread().isInterrupted()) return;
			double x = 2 * Math.PI * j / period;
			double sum = 0;
			for (int k = 0; k < harm.length; k++) {
				if (harm[k][0] == 0) sum += harm[k][1];
				else sum += harm[k][1] * Math.sin(harm[k][0] * x + harm[k][2]);
			}
			periodValues[j] = sum;
		}
		int nSamples = duration * rate;
		double[] values = new double[nSamples];
		double max = 0;
		for (int i = 0; i < nSamples; i++) {
			values[i] = periodValues[i % period];
			if (noiseOn) values[i] += (Math.random() * 2 - 1) * noisePeak;
			max = Math.max(max, Math.abs(values[i]));
		}
		// Full scale is the largest positive sample, e.g. 32767 for 16 bits.
		double fullScale = (1L << (size - 1)) - 1;
		double factor = fullScale / max;
		int bytes = size / 8;
		byte[] out = new byte[nSamples * bytes];
		for (int i = 0; i < nSamples; i++) {
			long sample = Math.round(values[i] * factor);
			for (int b = 0; b < bytes; b++) {
				out[i * bytes + b] = (byte) ((sample >> (8 * b)) & 0xff);
			}
		}
		sampleRate = rate;
		sampleSize = size;
		realFrequency = (double) rate / period;
		sound = out;
	}

	/**
	 * Plays the sound on its own thread with the volume slider's gain. Play is disabled and Stop
	 * enabled until the clip stops.
	 */
	public void asyncPlay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}).start();
	}

	private void play() {
		try {
			AudioFormat format = new AudioFormat(sampleRate, sampleSize, 1, true, false);
			final Clip ourClip = AudioSystem.getClip();
			ourClip.open(format, sound, 0, sound.length);
			if (ourClip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				ourParams.enDisableVolume(true);
				gainControl = (FloatControl) ourClip.getControl(FloatControl.Type.MASTER_GAIN);
				gainControl.setValue(ourParams.getGainDB());
			} else {
				gainControl = null;
				ourParams.enDisableVolume(false);	// this line cannot follow the slider
			}
			// STOP comes when the sound has run out or Stop was pressed. Only the clip still
			// current resets the buttons, so a stale STOP cannot undo a newer Play.
			ourClip.addLineListener(new LineListener() {
				@Override
				public void update(LineEvent evt) {
					if (evt.getType() == LineEvent.Type.STOP) {
						ourClip.close();
						if (clip == ourClip) {
							clip = null;
							gainControl = null;
							setPlayButtons(false);
						}
					}
				}
			});
			clip = ourClip;
			setPlayButtons(true);
			ourClip.start();
		} catch (LineUnavailableException l) {
			JOptionPane.showMessageDialog(ourParams, "Audio Line Unavailable Error!\n" + Utils.displayError(l));
		} catch (IllegalArgumentException ia) {
			JOptionPane.showMessageDialog(ourParams, "Audio I/O Error!\n" + Utils.displayError(ia));
		}
	}

	private void setPlayButtons(final boolean playing) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ourParams.setEnDisableSoundStart(!playing);
				ourParams.setEnDisableSoundStop(playing);
		}});
	}

	/**
	 * Stops the sound playing now, if any, and sets Play and Stop at once, before a caller such as
	 * the window closing can disable them. The clip's own STOP then leaves the buttons alone.
	 */
	public void stopSound() {
		Clip c = clip;
		if (c == null) return;
		clip = null;
		gainControl = null;
		c.stop();
		ourParams.setEnDisableSoundStart(true);
		ourParams.setEnDisableSoundStop(false);
	}

	/**
	 * Changes the gain of the sound playing now; the next Play reads it from the slider.
	 */
	public void setSoundGain(float gainDB) {
		FloatControl control = gainControl;
		if (control != null) control.setValue(gainDB);
	}

	public double[] getWave() {
		return wave;
	}
	public double getMaxAmplitude() {
		return maxAmplitude;
	}
	public double getTotalDC() {
		return totalDC;
	}
	public double[] getFigureX() {
		return figureX;
	}
	// The tip of the vector chain rises and falls with the wave, and so do the constructor points.
	public double[] getFigureY() {
		return wave;
	}
	/**
	 * For each harmonic {dx, dy, radius} of its vector at the angle, each starting at the tip of
	 * the one before. A DC vector points straight up and does not turn, so it has no circle.
	 */
	public double[][] getFigureVectors(int angleDegrees) {
		double x = Math.toRadians(angleDegrees);
		double[][] harm = harmonics;
		double[][] vectors = new double[harm.length][];
		for (int k = 0; k < harm.length; k++) {
			if (harm[k][0] == 0) {
				vectors[k] = new double[] {0, harm[k][1], 0};
			} else {
				double arg = harm[k][0] * x + harm[k][2];
				vectors[k] = new double[] {harm[k][1] * Math.cos(arg), harm[k][1] * Math.sin(arg), Math.abs(harm[k][1])};
			}
		}
		return vectors;
	}
	public double[] getConstructorX() {
		return constructorX;
	}
	public double[] getConstructorY() {
		return wave;
	}
	public byte[] getSound() {
		return sound;
	}
	public int getBytesPerSample() {
		return sampleSize / 8;
	}
	public double getRealFrequency() {
		return realFrequency;
	}
	public boolean getCancelled() {
		return cancelled;
	}
}
