package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The synthesiser's window: one period of the wave with the reference and constructor figures
 * above the component waves and their spectrum, and a slider for the angle marked on the figures.
 * SynthesisParameters opens it on the first Redraw and forgets it when it is closed.
 */
class SynthesisWindow extends JFrame {
	private static final long serialVersionUID = 1L;
	private SynthesisParameters ourParams;
	private SynthesisedWave wave;
	private SynthesisedWavePanel wavePanel;
	private ComponentPanel componentPanel;
	private JSlider angleSlider = new JSlider(0, 360, 0);
	private String angleTip = "Set the angle of the vectors and points shown on the figures.";
	private SoundWorker soundWorker;	// the sound calculation running now, or null

	SynthesisWindow(FRTmain mainGUI) {
		setTitle("Synthesis");
		ourParams = mainGUI.getSynthParams();
		wave = new SynthesisedWave(ourParams);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// opens beside the main window
		setLocation(mainGUI.getX() + mainGUI.getWidth(), mainGUI.getY());
		// keeps the plot width positive
		setMinimumSize(new Dimension(600, 400));

		wavePanel = new SynthesisedWavePanel(mainGUI, this);
		// Both panels draw with one scale, fitted to the wave panel's height, so they are equally high.
		wavePanel.setPreferredSize(new Dimension(1000, 400));
		componentPanel = new ComponentPanel(mainGUI, this);
		componentPanel.setPreferredSize(new Dimension(1000, 400));
		componentPanel.setVisible(ourParams.getDisplayComponents() || ourParams.getDisplaySpectrum());
		JPanel plotsPanel = new JPanel();
		// BoxLayout gives a hidden component panel no room, so the wave panel takes it all.
		plotsPanel.setLayout(new BoxLayout(plotsPanel, BoxLayout.Y_AXIS));
		plotsPanel.add(wavePanel);
		plotsPanel.add(componentPanel);

		JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel angleLabel = new JLabel("Angle [\u00B0]:");
		angleLabel.setToolTipText(angleTip);
		angleSlider.setToolTipText(angleTip);
		angleSlider.setPreferredSize(new Dimension(400, 45));
		angleSlider.setMajorTickSpacing(90);
		angleSlider.setMinorTickSpacing(15);
		angleSlider.setPaintTicks(true);
		angleSlider.setPaintLabels(true);
		angleSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				wavePanel.setVectorAngle(angleSlider.getValue());
				wavePanel.repaint();
		}});
		anglePanel.add(angleLabel);
		anglePanel.add(angleSlider);

		add(plotsPanel, BorderLayout.CENTER);
		add(anglePanel, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// its result is no longer wanted
				if (soundWorker != null) soundWorker.cancel(true);
				soundWorker = null;
				wave.stopSound();
				ourParams.synthesisClosed();
		}});
		// The wave panel also changes size when the component panel is shown or hidden.
		wavePanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// getWave recalculates the wave for the new width; the automatic scale follows
				// the new height.
				ourParams.setAutoScale(String.format("%.8f", getAutoScale()));
		}});

		pack();
		setVisible(true);
	}

	/**
	 * Recalculates the plotted wave and figures from the harmonics list (graphics) and the sound
	 * (sound), then plays it (play). The sound is calculated on a worker thread with a cancellable
	 * progress dialog; Redraw, Play, Stop, Save and Send to Analysis are set when it is done. A
	 * newer sound calculation supersedes one still running.
	 */
	public void recalculate(boolean graphics, boolean sound, boolean play) {
		if (graphics) calculateGraphics();
		if (sound) {
			wave.stopSound();
			ourParams.setEnDisableSoundStart(false);
			ourParams.setEnDisableSoundStop(false);
			ourParams.setEnDisableSoundSave(false);
			// cancel runs the superseded worker's done() at once, so the new one is current first
			SoundWorker superseded = soundWorker;
			soundWorker = new SoundWorker(play);
			if (superseded != null) superseded.cancel(true);
			soundWorker.execute();
		} else {
			finishRecalculation();
		}
		repaint();
	}

	private void finishRecalculation() {
		ourParams.setAutoScale(String.format("%.8f", getAutoScale()));
		// while a sound is still being calculated, its end enables Redraw
		if (soundWorker == null) ourParams.setEnDisableRedraw(true);
		ourParams.focusNew();
	}

	private void calculateGraphics() {
		wave.calculateWave(ourParams.getHarmonicList(), getPlotWidth(), ourParams.getNoiseOn(),
				ourParams.getNoisePeak(), ourParams.getDisplayConDC());
	}

	/**
	 * The number of wave columns, worked out from the panel's width as SynthesisedWavePanel does.
	 */
	private int getPlotWidth() {
		return (wavePanel.getWidth() / 2) - (Utils.getXmarginL() * 2);
	}

	/**
	 * The panel indexes the wave by its width at the time it paints, which comes before the resize
	 * event, so a wave of another width is recalculated here first.
	 */
	public SynthesisedWave getWave() {
		if (wave.getWave().length != getPlotWidth()) calculateGraphics();
		return wave;
	}

	/**
	 * Pixels per amplitude unit: the manual factor, or with Automatic getAutoScale.
	 */
	public double getScale() {
		if (!ourParams.isAutoScale()) return ourParams.getManScale();
		return getAutoScale();
	}

	/**
	 * The automatic scale, shown beside Automatic even while Manual is selected: the largest
	 * amplitude just fits half the wave panel's height.
	 */
	private double getAutoScale() {
		double max = wave.getMaxAmplitude();
		if (max == 0) max = 1;	// a silent wave keeps a usable scale
		return ((wavePanel.getHeight() / 2) - Utils.getYmargin()) / max;
	}

	public void setComponentSpectrumVisible(boolean visible) {
		componentPanel.setVisible(visible);
		revalidate();
		repaint();
	}

	/**
	 * Calculates the sound in the background. The values are read here on the event thread.
	 */
	private class SoundWorker extends SwingWorker<Void, Void> {
		private boolean play;
		private ProgressMonitor monitor;
		private double frequency = ourParams.getFrequency();
		private int sampleRate = ourParams.getSampleRate();
		private int sampleSize = ourParams.getSampleSize();
		private int duration = ourParams.getSoundDuration();
		private boolean noiseOn = ourParams.getNoiseOn();
		private double noisePeak = ourParams.getNoisePeak();

		SoundWorker(boolean play) {
			this.play = play;
			monitor = new ProgressMonitor(SynthesisWindow.this, "Calculating the sound", "", 0, 100);
			monitor.setMillisToDecideToPopup(100);
			monitor.setMillisToPopup(500);
		}
		@Override
		protected Void doInBackground() {
			wave.calculateSound(frequency, sampleRate, sampleSize, duration, noiseOn, noisePeak, monitor);
			return null;
		}
		@Override
		protected void done() {
			monitor.close();
			// Progress that calculateSound posted before it saw the cancel must not pop it up again.
			monitor.setMillisToDecideToPopup(Integer.MAX_VALUE);
			if (soundWorker != this) return;	// superseded, or the window was closed
			soundWorker = null;
			if (!wave.getCancelled()) {
				ourParams.setEnDisableSoundStart(true);
				ourParams.setEnDisableSoundSave(true);
				if (play) wave.asyncPlay();
			}
			finishRecalculation();
			repaint();
		}
	}
}
