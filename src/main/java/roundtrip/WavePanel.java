package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Wave panel includes a plot of the input wave (an InputPanel, or a DecayPanel for the decay),
 * the y magnification panel at the right of the plot, and the zoom/pan and quick button panels
 * below it. It holds the visible sample range that the plot draws.
 */
class WavePanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	private RawWavFile rawWave;
	private InputPanel inputOrDecayPanel;
	private YMagPanel yMagPanel;
	private ZoomPanPanel zoomPanPanel;
	private QuickPanel quickPanel;
	private WavePanel otherPanel;			// the other wave panel of the analysis window, for sync

	private int xWaveBase, xWaveWidthPx;	// left edge and width of the plot, in pixels
	private int xStartTimeSamples;			// leftmost sample shown
	private int xEndTimeSamples;			// rightmost sample shown
	private int samplesPerPixel;			// samples drawn in each pixel column
	private int maxSamplesPerPixel;			// samples per pixel at the lowest zoom
	private int visibleSamples;				// samples across the plot width
	private static final int zoomStep = 10;	// slider units for one step of the + and - buttons
	private boolean settingLimits = false;	// true while inputPanLimits sets the scroll bar
	private boolean syncing = false;		// true while this panel pushes its zoom and pan to the other

	WavePanel(FRTmain mainGUI, AnalysisWindow an, RawWavFile rawWave, InputPanel.InputFtDecay ftDecay)
	{
		this.rawWave = rawWave;
		yMagPanel = new YMagPanel();
		yMagPanel.addListener(new YMagResponder());
		zoomPanPanel = new ZoomPanPanel(false);		// knob at the left is the lowest zoom
		zoomPanPanel.addListener(new ZoomPanResponder());
		quickPanel = new QuickPanel(this);
		quickPanel.addListener(new QuickResponder());

		// The input panel reads these while it is made, before any layout. The first
		// inputPanLimits() replaces them.
		xWaveBase = Utils.getXmarginL();
		xWaveWidthPx = 1;
		samplesPerPixel = 1;
		xStartTimeSamples = 0;
		xEndTimeSamples = 0;

		if (ftDecay == InputPanel.InputFtDecay.InputDecay)
			inputOrDecayPanel = new DecayPanel(mainGUI, an, this, ftDecay);
		else
			inputOrDecayPanel = new InputPanel(mainGUI, an, this, ftDecay);
		// A new width gives new limits. The window's own resize handler can run before the
		// plot is laid out again.
		inputOrDecayPanel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent ce) { inputPanLimits(); }
		});

		JPanel waveAndYzoom = new JPanel(new BorderLayout());
		waveAndYzoom.add(inputOrDecayPanel, BorderLayout.CENTER);
		yMagPanel.setMaximumSize(new Dimension(25,2000));
		waveAndYzoom.add(yMagPanel, BorderLayout.LINE_END);	// send the y magnification panel to the right
		Box zoomAndQuick = Box.createVerticalBox();
		zoomAndQuick.add(zoomPanPanel);
		zoomAndQuick.add(quickPanel);
		setLayout(new BorderLayout());
		add(waveAndYzoom, BorderLayout.CENTER);		// send the plot and y magnification holder to the middle
		add(zoomAndQuick, BorderLayout.PAGE_END);	// and the zoom/pan and quick buttons below
	}

	/**
	 * When user adjusts y magnification the wave is drawn again at the new scale
	 */
	private class YMagResponder implements YMagPanel.YMagListener
	{
		@Override
		public void yMagEvent() {
			inputOrDecayPanel.repaint();
		}
	}

	/**
	 * A move of the slider or the scroll bar sets new limits. With Zoom sync on, a zoom or a pan
	 * gives the other panel this panel's slider and scroll values. A slider value that came from
	 * the other panel is not pushed back, nor anything while the other panel pushes its own.
	 */
	private class ZoomPanResponder implements ZoomPanPanel.ZoomPanListener
	{
		@Override
		public void zoomedPanned() {
			if (settingLimits) return;		// the scroll bar was set by inputPanLimits itself
			boolean panned = zoomPanPanel.getScrollValue() != xStartTimeSamples;
			inputPanLimits();
			if (quickPanel.isZoomSynced() && !otherPanel.syncing &&
					(panned || zoomPanPanel.getSliderValue() != otherPanel.getZoomPanPanel().getSliderValue()))
			{
				syncing = true;
				otherPanel.getZoomPanPanel().setSliderValue(zoomPanPanel.getSliderValue());
				otherPanel.getZoomPanPanel().setScrollValue(zoomPanPanel.getScrollValue());
				syncing = false;
			}
		}
	}

	/**
	 * The quick buttons move the slider or the scroll bar, whose listener then sets the limits.
	 * The scroll bar keeps its value within the file, and the slider within its range.
	 */
	private class QuickResponder implements QuickPanel.QuickButtonListener
	{
		@Override
		public void quickEvent(String button) {
			switch (button)
			{
			case "Start"  : zoomPanPanel.setScrollValue(0);
				break;
			case "End"    : zoomPanPanel.setScrollValue(rawWave.getFrameLength());
				break;
			case "Mark1"  : zoomPanPanel.setScrollValue(inputOrDecayPanel.getMark1Samples() - visibleSamples / 2);
				break;
			case "Mark2"  : zoomPanPanel.setScrollValue(inputOrDecayPanel.getMark2Samples() - visibleSamples / 2);
				break;
			case "Window" :
				// The zoom whose samples per pixel is the least that holds the span. For example,
				// 4001 samples over 900 pixels need 5 samples per pixel.
				int span = inputOrDecayPanel.getWindowSize();
				int spanSamplesPerPixel = (int) Math.ceil((double) span / xWaveWidthPx);
				double zoom = 1 - Math.log(spanSamplesPerPixel) / Math.log(maxSamplesPerPixel);
				zoomPanPanel.setSliderValue((int) Math.floor(zoom * zoomPanPanel.getSliderMax()));
				zoomPanPanel.setScrollValue(inputOrDecayPanel.getMark1Samples());
				break;
			case "ZoomIn" : zoomPanPanel.setSliderValue(zoomPanPanel.getSliderValue() + zoomStep);
				break;
			case "ZoomOut": zoomPanPanel.setSliderValue(zoomPanPanel.getSliderValue() - zoomStep);
				break;
			case "ToMax"  : zoomPanPanel.setSliderValue(zoomPanPanel.getSliderMax());
				break;
			case "ToMin"  : zoomPanPanel.setSliderValue(0);
				break;
			default: System.out.println("Unexpected button in quick panel.");
			}
		}
	}

	/**
	 * Sets samples per pixel from the zoom slider and the plot width: the slider's lowest value
	 * fits the whole file, its highest draws one sample per pixel, with even ratios between.
	 * The view keeps its centre, within the file. Then sets the scroll bar over the file and
	 * the visible range, and repaints.
	 */
	void inputPanLimits()
	{
		int frameLength = rawWave.getFrameLength();
		xWaveBase = Utils.getXmarginL();
		xWaveWidthPx = Math.max(inputOrDecayPanel.getWidth() - xWaveBase - Utils.getXmarginR(), 1);
		maxSamplesPerPixel = Math.max((int) Math.ceil((double) frameLength / xWaveWidthPx), 1);
		double zoom = (double) zoomPanPanel.getSliderValue() / zoomPanPanel.getSliderMax();
		// For example, 490 at the lowest zoom gives 22 half way and 1 at the highest.
		samplesPerPixel = (int) Math.round(Math.pow(maxSamplesPerPixel, 1 - zoom));

		int centre = zoomPanPanel.getScrollValue() + Math.min(visibleSamples, frameLength) / 2;
		visibleSamples = samplesPerPixel * xWaveWidthPx;
		xStartTimeSamples = Math.max(Math.min(centre - visibleSamples / 2, frameLength - visibleSamples), 0);
		xEndTimeSamples = Math.min(xStartTimeSamples + visibleSamples, frameLength - 1);

		settingLimits = true;
		// The scroll bar model cuts the extent to the file when the whole file fits.
		zoomPanPanel.setScrollValues(xStartTimeSamples, visibleSamples, 0, frameLength);
		zoomPanPanel.setScrollBlockIncrement(Math.max(visibleSamples / 3, 1));
		zoomPanPanel.setScrollUnitIncrement(samplesPerPixel * 10);	// ten pixels a click on an arrow
		settingLimits = false;
		zoomPanPanel.repaint();
		inputOrDecayPanel.repaint();
	}

	/**
	 * Scrolls so that the sample is at the left edge when it is out of view. The play thread
	 * calls this, so the scroll is done on the event thread.
	 */
	public void goToSample(int sample)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (sample < xStartTimeSamples || sample > xEndTimeSamples)
					zoomPanPanel.setScrollValue(sample);
			}
		});
	}

	public InputPanel getInputOrDecayPanel() { return inputOrDecayPanel; }

	public QuickPanel getQuickPanel() { return quickPanel; }

	public ZoomPanPanel getZoomPanPanel() { return zoomPanPanel; }

	public void setOtherPanel(WavePanel p) { otherPanel = p; }

	public WavePanel getOtherPanel() { return otherPanel; }

	public int getXWaveBase() { return xWaveBase; }

	public int getXWaveWidthPx() { return xWaveWidthPx; }

	public int getStartTimeSamples() { return xStartTimeSamples; }

	public int getEndTimeSamples() { return xEndTimeSamples; }

	public int getSamplesPerPixel() { return samplesPerPixel; }

	public int getInputYMag() { return yMagPanel.getSliderValue(); }

}
