package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

// panel to show analysis settings and waveforms and allow selection of FFT range

class InputPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private FRTmain ourGUI;							// overall GUI frame
	private JPanel thisPanel;						// used in mouse listeners
	private WavePanel wavePanel;					// the WavePanel parent object of this object;
													// we need this here so each panel knows about the other
	protected AnalysisParameters analysisParams;	// the STFT analysis and reconstruction parameters
	/**
	 * paintComponent switches this between the linear and dB arrays, so the clamps and
	 * getSubSample use whichever was drawn last.
	 */
	protected double[] waveSamples;					// linear or log (dB) waveform currently being drawn

	private RawWavFile rawWave;						// contains raw samples for whole file

	protected int sampleRate;						// sampling rate
	private int frameLength;						// length of whole file
	private double absMaxAmplitude;					// max abs value of the input WAV
	protected Graphics2D g2d;						// the graphics context we're in
	private int xMargin, yMargin;					// drawing margins and related measurements set in Utils
	
	protected int xWaveBase, xWaveWidthPx;				// the left x-extent of the input wave, and its width
	private int xEndTimeSamples;					// the rightmost wave sample show onscreen
	protected int xStartTimeSamples;				// the leftmost wave sample show onscreen
	protected int samplesPerPixel;					// samples being drawn for each pixel column.
	private int currentSample;						// sample number currently being worked on
	protected int yWaveBase;								// the vertical center of the wave
	protected int yTop, yBottom;						// top and bottom extents of waveform
		
	enum InputFtDecay {InputFT, InputDecay}			// additional parameter to indicate whether this panel is for 
													// input (above FFT), or input to DECAY
	protected InputFtDecay ftDecay;				// which type of panel this is
	
	// mark1 and mark2 are samples of the wave itself
	protected int mark1Samples = 44100;				// mark1, in samples
	/**
	 * The constructor replaces these starting values.
	 */
	protected int mark2Samples = 88200;				// mark2, in samples
	private int markZeroSamples = 88200;			// mark0 used to demarcate padding for FFT
	private int cursorSamples = -1;					// cursor position as the user moves through the STFT
	
	protected int mark1Pixels = 0, mark2Pixels = 0;	// where mark 1 and mark 2 are horizontally, on the screen,
													// in panel pixels, and the mark0 position
	private int markZeroPixels = 0;
	private Rectangle2D mark1Bounds = new Rectangle2D.Double(), 
			mark2Bounds = new Rectangle2D.Double();	// what range of screen pixels clicking will grab a mark
	private Rectangle2D mark1LabelBounds = new Rectangle2D.Double(), 
			mark2LabelBounds = new Rectangle2D.Double(); // what range of screen pixels clicking will select a mark,
													// so it appears frameed and ready to take keyboard input
	private int boundTolerance = 6;					// how many pixels on the screen to use to allow clicks
													// on either side of a mark for dragging it
	private boolean mark1Dragging = false, mark2Dragging = false;	// set this to true when the mouse has clicked on a mark
	private boolean mark1Selected = false, mark2Selected = false;	// set this to true when the selection is ready for keyboard

	private int yHeight;									// overall height of the amplitude (sine)
															// and decay (surface) panels
	protected double scale;									// what to multiply samples by to fit to yHeight
	private double niceAxisTop;								// make the y axis end at the nearest count of the tick ampl.
	private Utils.AxisOmitNeg keepNeg;
	protected int yAxisBase;								// vert. offset of the y-axis
	
	protected FontMetrics metrics;							// used for placing text on canvases
	
	// right mouse click menu for the input panel
	private JPopupMenu rMouseMenu = new JPopupMenu();
	private JMenuItem rMouseMark1Here = new JMenuItem("Mark1 here");
	private JMenuItem rMouseMark2Here = new JMenuItem("Mark2 here");
	private int rMouseX;								// remember where we right-clicked onscreen
	
	protected double niceDBLimit;							// limit the DECAY surface to this max,
															// for an improved display

	private int scaledYMax;									// for finding max/min within a columns y-range
	private int scaledYMin;
	private double pixelYMax;
	private double pixelYMin;
	
	/**
	 * Starts stale so the processed waveform stays hidden until an analysis clears the flag.
	 */
	private boolean anlysisIsStale = true;

	// primary object constructor
	InputPanel(FRTmain mainGUI, AnalysisWindow an, WavePanel wp, InputFtDecay ftD) {			
		ourGUI = mainGUI;
		wavePanel = wp;
		ftDecay = ftD;
		this.thisPanel = this;
		this.analysisParams = ourGUI.getAnalysisParamsWindow();
		this.rawWave = analysisParams.getRawWave();
		this.setAnalysisIsStale(true);
      
		rMouseMenu.add(rMouseMark1Here);
		rMouseMark1Here.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setMark1FromPixelOnScreen(rMouseX);
				mark1Selected = true;
				mark2Selected = false;
				repaint();
				wavePanel.inputPanLimits();
			}
	    });

		rMouseMenu.add(rMouseMark2Here);
		rMouseMark2Here.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setMark2FromPixelOnScreen(rMouseX);
				mark2Selected = true;
				mark1Selected = false;
				repaint();
				wavePanel.inputPanLimits();
			}
	    });
		
		waveSamples = rawWave.getAudioLin();
		sampleRate = rawWave.getSampleRate();
		frameLength = rawWave.getFrameLength();
		absMaxAmplitude = rawWave.getAbsMaxAmplitude();

		xMargin = Utils.getXmarginL();
		yMargin = Utils.getYmargin();
		// Before layout getHeight() is 0, so yHeight, yWaveBase and scale here are only
		// provisional. paintComponent recomputes them on every paint.
		yHeight = thisPanel.getHeight() - (yMargin * 2);
						
		yWaveBase = yMargin + (yHeight / 2);			// vert location of base line
		
		xStartTimeSamples = wavePanel.getStartTimeSamples();
		xEndTimeSamples = wavePanel.getEndTimeSamples();
		samplesPerPixel = wavePanel.getSamplesPerPixel();
		
		scale = (yHeight / 2D) / rawWave.getAbsMaxAmplitude() * wavePanel.getInputYMag();
		
		xWaveBase = wavePanel.getXWaveBase();
		xWaveWidthPx = wavePanel.getXWaveWidthPx();
		
		mark1Pixels = xWaveBase;
		mark1Samples = 0;
		mark2Pixels = xWaveBase + xWaveWidthPx;
		// For example, a 5-sample file puts mark2 on sample 4 instead of 10.
		mark2Samples = Math.min(10, rawWave.getFrameLength() - 1);
		markZeroSamples = mark2Samples;
		
		// in order to get keyboard events on a JPanel, it must be focusable
		this.setFocusable(true);
		// and set up a keyboard listener for this JPanel
		this.addKeyListener( new keyb());
		
		// when the panel loses focus, clear the mark selection
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent f) {
				mark1Selected = false;
				mark2Selected = false;
				repaint();
			}
			@Override
			public void focusGained(FocusEvent f) {
			}
		});
		
		// these two listeners allow selecting and dragging the marks
		this.addMouseListener(new MouseAdapter() {
			@Override
			 public void mouseClicked(MouseEvent c) {
			  	// Clicks are ignored while this panel's own analysis runs, or while the other
			  	// panel's runs with marks synced. markMovedActions would otherwise push new marks
			  	// into the running analysis.
			  	if (ftDecay == InputFtDecay.InputFT &&
			  			(analysisParams.isFTrunning() || (analysisParams.isDecayRunning() && wavePanel.getQuickPanel().isMarkSynced())) ||
			  			ftDecay == InputFtDecay.InputDecay &&
			  			(analysisParams.isDecayRunning() || (analysisParams.isFTrunning() && wavePanel.getQuickPanel().isMarkSynced()))) {
			  		return;
			  	}
				  thisPanel.requestFocusInWindow();
				  if (c.getButton() == MouseEvent.BUTTON3) {
				  	// The menu opens only for clicks over the wave area. rMouseX keeps the click
				  	// position for the menu actions.
				  	if (xMargin <= c.getX() && c.getX() < xMargin + xWaveWidthPx) {
				  		rMouseMenu.show(c.getComponent(), c.getX(), c.getY());
				  		rMouseX = c.getX();
				  	}
				  }
				  // if an input panel was clicked on, make the mark line framed and ready to edit by the keyboard
				  else if (c.getButton() == MouseEvent.BUTTON1) {
					  // Mark line hit areas are tested before the label areas, so a click inside
					  // both selects by the line.
					  if (mark1Bounds != null && mark1Bounds.contains(c.getX(), c.getY())) {
 							mark1Selected = true;
 							mark2Selected = false;
 						}
					  else if (mark2Bounds != null && mark2Bounds.contains(c.getX(), c.getY())) {
							mark2Selected = true;
							mark1Selected = false;
						}
					  else if (mark1LabelBounds != null && mark1LabelBounds.contains(c.getX(), c.getY())) {
							mark1Selected = true;
							mark2Selected = false;
						}
					  else if (mark2LabelBounds != null && mark2LabelBounds.contains(c.getX(), c.getY())) {
							mark2Selected = true;
							mark1Selected = false;
						}
					  else {
						  mark1Selected = false;
						  mark2Selected = false;
					  }
					  repaint();
				  }
			 }
			@Override
			 public void mousePressed(MouseEvent c) {
				if (ftDecay == InputFtDecay.InputFT &&
				  			(analysisParams.isFTrunning() || (analysisParams.isDecayRunning() && wavePanel.getQuickPanel().isMarkSynced())) ||
				  			ftDecay == InputFtDecay.InputDecay &&
				  			(analysisParams.isDecayRunning() || (analysisParams.isFTrunning() && wavePanel.getQuickPanel().isMarkSynced()))) {
				  		return;
				  	}
				 if (mark1Bounds != null && mark1Bounds.contains(c.getX(), c.getY())) {
					 mark1Dragging = true;
					 mark2Selected = false;
				 }
				 if (mark2Bounds != null && mark2Bounds.contains(c.getX(), c.getY())) {
					 mark2Dragging = true;
					 mark1Selected = false;
				 }
				 // if both are getting dragged because they overlap, only drag one:
				 // mark2 if mark1 sits at the left edge, otherwise mark1
				 if (mark1Dragging && mark2Dragging) {
					 // A mark1 at the left edge can move neither left (clamped at xWaveBase) nor
					 // right past mark2 - 1, so dragging it would be stuck; hand the drag to mark2
					 // instead.
					 if (mark1Pixels == xWaveBase)
						 mark1Dragging = false;
					 else
						 mark2Dragging = false;
				 }
				 if (mark1LabelBounds != null && mark1LabelBounds.contains(c.getX(), c.getY())) {
						mark1Selected = true;
						mark2Selected = false;
				 }
				 if (mark2LabelBounds != null && mark2LabelBounds.contains(c.getX(), c.getY())) {
						mark2Selected = true;
						mark1Selected = false;
				 }
			 }
			@Override
			public void mouseReleased(MouseEvent c) {
				 // The release position is applied once more before the drag ends, so the final
				 // mouse position wins.
				 if (mark1Dragging) {
					 moveMark1(c.getX(), c.isShiftDown());
					 mark1Dragging = false;
					 mark1Selected = true;
					 mark2Selected = false;
					 repaint();
				 }
				 if (mark2Dragging) {
					 moveMark2(c.getX(), c.isShiftDown());
					 mark2Dragging = false;
					 mark2Selected = true;
					 mark1Selected = false;
					 repaint();
				 }
			 }
		});
		
		this.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent c) {
				// Pan limits are refreshed on every drag event, before the marks move.
				wavePanel.inputPanLimits();
				if (mark1Dragging) {
					moveMark1(c.getX(), c.isShiftDown());
					repaint();		
				}
				if (mark2Dragging) {
					moveMark2(c.getX(), c.isShiftDown());
					repaint();		
				}
				}
		});
	} // end of constructor

	@Override
	// repaint the input wave panel when necessary
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		this.yMargin = Utils.getYmargin();
		this.yHeight = thisPanel.getHeight() - (yMargin * 2);

		String yLabel = "";			// label for left side of input
		
		// in DECAY with a non-linear average scale, draw a decibel surface
		if (ftDecay != InputFtDecay.InputFT && !analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) {
			keepNeg = Utils.AxisOmitNeg.OMIT_NEG;
			
			waveSamples = rawWave.getAudioLog();
			
			// for the amplitude surface, we want to draw X and Y from the top-left corner
			yWaveBase = yMargin + yHeight;
			yAxisBase = yMargin;
			// In both branches yTop holds the larger y (lower on screen) and yBottom the smaller,
			// so lines drawn from yBottom to yTop span the whole plot.
			yTop = yWaveBase;
			yBottom = yAxisBase;
						 		
			// y-axis lower limit in dB, derived from the input magnification
			double yMagAsLimit = -((101 - wavePanel.getInputYMag()) * 4D);
			niceDBLimit = Utils.getNiceAxisTop(yMagAsLimit);
			absMaxAmplitude = analysisParams.getAvgWaveAbsMax();
			
			niceAxisTop = Utils.getNiceAxisTop(yMagAsLimit);
			
			// 0 dB maps to yAxisBase (the top) and niceAxisTop maps to yMargin + yHeight (the
			// bottom). For example, with yHeight 200 and niceAxisTop -100, scale is 2, so -50 dB
			// lands 100 px below the top.
			scale = (-yHeight) / niceAxisTop;
			yLabel = Utils.getAmplitudeDBLabel();
		}
		// otherwise draw the linear waveform
		else {
			keepNeg = Utils.AxisOmitNeg.KEEP_NEG;
			
			waveSamples = rawWave.getAudioLin();
			
			// the linear wave is centered vertically
			yWaveBase = yMargin + (yHeight / 2);
			yAxisBase = yWaveBase;
			yTop = yAxisBase + yHeight/2;
			yBottom = yAxisBase  - yHeight/2;
			absMaxAmplitude = rawWave.getMaxAbsSample();
			
			// Higher magnification lowers the axis top and so enlarges the wave. For example, a
			// max of 30000 at magnification 2 gives 15000 before rounding.
			niceAxisTop = Utils.getNiceAxisTop(absMaxAmplitude / wavePanel.getInputYMag());
			
			scale = (yHeight / 2D) / niceAxisTop;
		
			yLabel = Utils.getAmplitudeLabel();
		}
	
		
		if (waveSamples == null)
			return;
		
		// Get the 2D graphics and the current height and width so we can fill the
		// background color, get more drawing done.
		// Try to make it all fast and sharp	
		
		g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			    RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
			    RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
			    RenderingHints.VALUE_STROKE_PURE);
		
		
		g2d.setColor(ourGUI.getSettings().getAnalysisBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		g2d.setStroke(new BasicStroke(1F));
		
		xMargin = Utils.getXmarginL();
		
		xStartTimeSamples = wavePanel.getStartTimeSamples();
		xEndTimeSamples = wavePanel.getEndTimeSamples();
		samplesPerPixel = wavePanel.getSamplesPerPixel();
		int pad = analysisParams.getZeroPadding();
		// markZeroSamples is always derived from mark2 plus the zero padding, so the constructor's
		// value lasts only until the first paint.
		markZeroSamples = mark2Samples + pad;
		
		xWaveBase = wavePanel.getXWaveBase();
		xWaveWidthPx = wavePanel.getXWaveWidthPx();
		
		// draw the horizontal axis at the wave base line
		g2d.setColor(ourGUI.getSettings().getAxisColor());
		g2d.drawLine(xWaveBase, yWaveBase, xWaveBase+xWaveWidthPx, yWaveBase); 
		
		Utils.calibrateXTime(g2d, xWaveBase, xWaveWidthPx, xStartTimeSamples, samplesPerPixel, sampleRate, yTop);
		
		g2d.setFont(Utils.getAxisFont());
		metrics = g2d.getFontMetrics(Utils.getAxisFont());
		
		// want to write the name of the horiz (time) axis, so we need to set the font, get the metrics, and write it
		String xLabel = "Time [seconds]";
		g2d.drawString(xLabel, xWaveBase + (xWaveWidthPx/2) - metrics.stringWidth(xLabel)/2, yHeight + yMargin*2 - metrics.getDescent());
		
		Utils.calibrateY(g2d, scale, niceAxisTop,
				xWaveBase, yAxisBase, xWaveWidthPx, Utils.AxisOmit0.KEEP0, keepNeg, 
				Utils.AxisExtendYticks.ExtendYticks, 4, yLabel);
		
		g2d.setColor(ourGUI.getSettings().getSoundColor());
		
		int pixelY1 = yWaveBase;
		int pixelY2 = yWaveBase;
		currentSample = xStartTimeSamples;
		
		// draw the waveform, one pixel column at a time
		boolean draw = true;			// used for fading
		for (int i = 0; i < xWaveWidthPx; i++) {
			int maxSample = currentSample + samplesPerPixel;
			
			// The last column takes every sample up to xEndTimeSamples, so a tail that doesn't
			// fill a whole samplesPerPixel step is still drawn.
			if (i == xWaveWidthPx - 1)
				maxSample = xEndTimeSamples;
			
			/* for a dB surface, we want to find the maximum dB for the range and scale that
			 * instead of just finding the value of the first sample to scale
			 */
			
			if (ftDecay != InputFtDecay.InputFT && !analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) {			
				// start with impossible max and min to get the real ones
				pixelYMax = Double.NEGATIVE_INFINITY;
				pixelYMin = Double.POSITIVE_INFINITY;
				for (int j = currentSample; j < maxSample && j < waveSamples.length; j++) {
					pixelYMax = Math.max(pixelYMax, waveSamples[j]);
					pixelYMin = Math.min(pixelYMin, waveSamples[j]);
				}
				
				// clamp the dB values to niceDBLimit
				double limitedYMax = Math.max(pixelYMax, niceDBLimit);
				scaledYMax = yAxisBase - (int) Math.round(limitedYMax * scale);
				double limitedYMin = Math.max(pixelYMin, niceDBLimit);
				scaledYMin = yAxisBase - (int) Math.round(limitedYMin * scale);
			}
			else {
				// These locals shadow the fields. Seeding with 0 makes every column's line include
				// the baseline, so a column past the file end draws a zero-length line at
				// yWaveBase.
				double pixelYMax = 0d;
				double pixelYMin = 0d;
				for (int j = currentSample; j < maxSample && j < waveSamples.length; j++) {
					pixelYMax = Math.max(pixelYMax, waveSamples[j]);
					pixelYMin = Math.min(pixelYMin, waveSamples[j]);
				}
				scaledYMax = yWaveBase - (int) Math.round(pixelYMax * scale);
				scaledYMin = yWaveBase - (int) Math.round(pixelYMin * scale);
			}
			
			// if we're inside the FFT window, show or hide the window depending on the value of fftShowOriginal
			// this way you can switch back and forth when you get the whole FFT drawn onscreen between
			// showing the original WAV, and showing the effect itself.
			if (currentSample >= mark1Samples && currentSample <= markZeroSamples) {
				g2d.setColor(ourGUI.getSettings().getSoundWindowColor());
				draw = analysisParams.getFFTShowOriginal();
			}
			else {
				g2d.setColor(ourGUI.getSettings().getSoundColor());
				draw = true;
			}
			
			// if we are scaled so that we show more than one sample per pixel,
			// draw a vertical line from the top to the bottom of the sample interval
			if (samplesPerPixel > 1) {
				if (draw)
					g2d.drawLine(xWaveBase + i, scaledYMax, xWaveBase + i, scaledYMin);
			}
			// if we are scaled so we show one sample per pixel
			// (i.e. zoomed all the way down to the sample level)
			// set pixelY2 to the next point and draw a sloped line between them 
			else {
				// pixelY1 starts at yWaveBase, so at one sample per pixel the first segment rises
				// from the baseline.
				if (currentSample < waveSamples.length) {
					if (ftDecay != InputFtDecay.InputFT && !analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) {
						// clamp the dB value to niceDBLimit
						double limitedYMax = Math.max(waveSamples[currentSample], niceDBLimit);
						pixelY2 = yAxisBase - (int) Math.round(limitedYMax * scale);
					}
					else
						pixelY2 = yWaveBase - (int) Math.round(waveSamples[currentSample] * scale);

					
					if (draw)
						g2d.drawLine(xWaveBase + i, pixelY1,  xWaveBase + i + 1, pixelY2);
					pixelY1 = pixelY2;
				}
			}
			
			currentSample = currentSample + samplesPerPixel;
		}
	
		g2d.setFont(Utils.getAxisFont());
		metrics = g2d.getFontMetrics(Utils.getAxisFont());
		
		// redraw marks every time in case they move
		mark1Pixels = xWaveBase + (int) Math.round((double)  (mark1Samples - xStartTimeSamples) / samplesPerPixel);
		// A mark outside the visible columns gets null bounds. The mouse handlers test for null,
		// so an off-screen mark can be neither selected nor dragged.
		if (mark1Pixels < xWaveBase || mark1Pixels > xWaveBase + xWaveWidthPx) {
			mark1Bounds = null;				// if the line isn't in range, it can't be dragged
			mark1LabelBounds = null;
		}
		else {
			g2d.setColor(ourGUI.getSettings().getMark1Color());
			g2d.drawLine(mark1Pixels, yBottom, mark1Pixels, yTop);
			
			double timeSecs = mark1Samples / (double) sampleRate;
			double mark1Y = waveSamples[mark1Samples];
			String timeSmpsStr = String.valueOf(mark1Samples);
			String timeSecsStr = String.format("%.6f", timeSecs);
			String yStr = "";
			if (ftDecay != InputFtDecay.InputFT && !analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) {
				yStr = String.format("%.2f", mark1Y);
				yStr = yStr + "dB";
			}
			else
				yStr = String.format("%.0f", mark1Y);
		
			final String mark1Label = timeSmpsStr + " : " + yStr;

			// draw its time in seconds, and its sample number and amplitude
			g2d.setColor(ourGUI.getSettings().getMark1ColorFull());
			g2d.drawString(timeSecsStr,  mark1Pixels, yBottom + metrics.getHeight());
			g2d.drawString(mark1Label,  mark1Pixels, yBottom + metrics.getHeight()*2);
			
			// Bounds may have been nulled on an earlier paint while the mark was off-screen, so
			// they are rebuilt here.
			if (mark1Bounds == null) {
				mark1Bounds = new Rectangle2D.Double();
				mark1LabelBounds = new Rectangle2D.Double();
			}
			mark1Bounds.setRect(mark1Pixels - boundTolerance/2, yBottom, boundTolerance, yHeight);
			
			int labelWidth = Math.max(metrics.stringWidth(timeSecsStr),metrics.stringWidth(mark1Label));
			mark1LabelBounds.setRect(mark1Pixels, yBottom + metrics.getDescent() - 1, labelWidth, metrics.getHeight() * 2);
			
			if (mark1Selected)
				g2d.draw(mark1LabelBounds);
		}

		// mark2 sits at the left side of its pixel column
		mark2Pixels = xWaveBase + (int) Math.floor((double)  (mark2Samples - xStartTimeSamples) / samplesPerPixel);
		if (mark2Pixels < xWaveBase || mark2Pixels > xWaveBase + xWaveWidthPx) {
			mark2Bounds = null;				// if the line isn't in range, it can't be dragged
			mark2LabelBounds = null;
		}
		else {
			// if mark 2 is going to be off the screen but the file is as large or larger than the screen,
			// move it onscreen so it can be used
			if (mark2Samples > xEndTimeSamples - samplesPerPixel + 1 && xEndTimeSamples >= xWaveWidthPx* samplesPerPixel) {
				mark2Pixels = xWaveBase + xWaveWidthPx;
			}
			
			g2d.setColor(ourGUI.getSettings().getMark2Color());
			g2d.drawLine(mark2Pixels, yBottom - metrics.getHeight(), mark2Pixels, yTop);

			double timeSecs = mark2Samples / (double) sampleRate;
			double mark2Y = waveSamples[mark2Samples];
			String timeSmpsStr = String.valueOf(mark2Samples);
			String timeSecsString = String.format("%.6f",timeSecs);
			String yStr = "";
			if (ftDecay != InputFtDecay.InputFT && !analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) {
				yStr = String.format("%.2f", mark2Y);
				yStr = yStr + "dB";
			}
			else
				yStr = String.format("%.0f", mark2Y);
		
			String mark2Label = timeSmpsStr + " : " + yStr;
			
			// show the Y value and time with its units
			g2d.setColor(ourGUI.getSettings().getMark2ColorFull());
			g2d.drawString(timeSecsString,  mark2Pixels - metrics.stringWidth(timeSecsString), yBottom - metrics.getHeight());
			g2d.drawString(mark2Label,  mark2Pixels - metrics.stringWidth(mark2Label), yBottom - metrics.getDescent());
			
			// set up the areas for dragging and selecting the mark
			if (mark2Bounds == null) {
				mark2Bounds = new Rectangle2D.Double();
				mark2LabelBounds = new Rectangle2D.Double();
			}
			mark2Bounds.setRect(mark2Pixels - boundTolerance/2, yBottom, boundTolerance, yHeight);
			
			int labelWidth = Math.max(metrics.stringWidth(timeSecsString),metrics.stringWidth(mark2Label));
			mark2LabelBounds.setRect(mark2Pixels, yBottom + metrics.getDescent() - 1, labelWidth, metrics.getHeight() * 2 + 2);
			mark2LabelBounds.setRect(mark2Pixels - metrics.stringWidth(mark2Label), yBottom - metrics.getHeight() * 2, labelWidth, metrics.getHeight() * 2);
			
			if (mark2Selected)
				g2d.draw(mark2LabelBounds);
				
		}

		// if this is the FFT panel, show all the reconstruction lines and details
		if (ftDecay == InputFtDecay.InputFT) {
			// put a line at the fake zero position
			markZeroPixels = mark2Pixels;
			markZeroPixels = xWaveBase + (int) Math.floor((double)  (markZeroSamples - xStartTimeSamples) / samplesPerPixel);
	
			// The padding line appears only with positive padding and only when mark2 + pad lies
			// inside the visible sample range.
			if (pad > 0 && (((mark2Samples + pad >= xStartTimeSamples && mark2Samples + pad <= xEndTimeSamples)))) {
				g2d.setColor(ourGUI.getSettings().getMarkZeroColor());
				g2d.drawLine(markZeroPixels, yWaveBase, markZeroPixels, yBottom);
			}
			
			// show the frame of zeros to contain the frame
			if ((pad > 0 && (((mark2Samples + pad >= xStartTimeSamples && mark2Samples + pad <= xEndTimeSamples))) || 
					(mark2Samples >= xStartTimeSamples && mark2Samples <= xEndTimeSamples))) {
				g2d.setStroke(new BasicStroke(3F));
				g2d.setColor(ourGUI.getSettings().getFFTFinalColor());
				// Clip the zero-padding bar to the visible plot width.
				int zeroStart = Math.max(mark2Pixels, xWaveBase);
				int zeroEnd = Math.min(markZeroPixels, xWaveBase + xWaveWidthPx);
				g2d.drawLine(zeroStart, yWaveBase, zeroEnd, yWaveBase);
				
				g2d.setStroke(new BasicStroke(1F));
			}
			
			// if the user has clicked somewhere to position the cursor, display it
			if (cursorSamples >= 0) {
				int cursorPixels = ((cursorSamples - xStartTimeSamples) / samplesPerPixel) + xWaveBase;
				g2d.setColor(ourGUI.getSettings().getCursorColor());
				g2d.drawLine(cursorPixels, yBottom - metrics.getHeight(), cursorPixels, yTop);
			}
			
			// if we're in the region, draw the window
			int nOverlaps = analysisParams.getFtNframes();
			int overlapInc = analysisParams.getFtStepSamples();
			// For example, mark2 at 1000 with 4 frames and a 256-sample step gives lastOverlapEnd
			// 1768.
			int lastOverlapEnd= mark2Samples + (nOverlaps - 1) * overlapInc;

			// Draw when the start of the windowed span is visible, its end is visible, or the span
			// covers the whole view.
			if ((mark1Samples >= xStartTimeSamples && mark1Samples <= xEndTimeSamples) ||
				(lastOverlapEnd >= xStartTimeSamples  && lastOverlapEnd <= xEndTimeSamples) ||
				(mark1Samples < xStartTimeSamples && lastOverlapEnd > xEndTimeSamples)) {
				
				if (analysisParams.getFFTWindowFunction() != null) {
				
					// draw the window if the user wants to see it
					if (analysisParams.getFFTShowWindow()) {
						g2d.setColor(ourGUI.getSettings().getFFTWindowColor());
						
						double[] windowFunction = analysisParams.getFFTWindowFunction();
						
						double windowFunctionYscale = (yHeight / 2D) / (Math.round(analysisParams.getFFTWindowFunctionMax()));

						// if ftCombine is set to show only one window frame, just do that; otherwise do them all
						int overlapsToDo = 1;
						if (!analysisParams.getFTcombine().equals(AnalysisParameters.FTcombine.FTsingle))
							overlapsToDo = nOverlaps;
						
						for (int w = 0; w < overlapsToDo; w++) {
							if (w != 0) {
								// the overlapped frames after the first get their own color
								g2d.setColor(ourGUI.getSettings().getFFTOverlapColor());
							}
							
							// start-X-value of the iFFT for an overlap is the mark1 position for the overall calc,
							// adjusted by the overlap values
							int currentOverlapStartSample = mark1Samples + (w * overlapInc);
							
							// A frame starting left of the view gives a negative pixel. Such
							// columns are skipped by the xPixel >= 0 test and the Math.max below.
							int currentOverlapStartPixel = (currentOverlapStartSample - xStartTimeSamples) / samplesPerPixel;
							
							int currentOverlapEndSample = mark2Samples + (w * overlapInc); 
							int currentOverlapEndPixel = (currentOverlapEndSample - xStartTimeSamples) / samplesPerPixel;
							// Stop tracing at the right edge of the plot.
							currentOverlapEndPixel = Math.min(currentOverlapEndPixel, xWaveWidthPx);
														
							// starting Y position of the window is windowFunction[0] * windowFunctionYscale
							int yPrev = (int) Math.round(windowFunction[0] * windowFunctionYscale);
							
							int xSample;
							int xPixel = Math.max(currentOverlapStartPixel, 0);		// start our X at whichever is leftmost or a pixel position we can draw at
							// put a tic mark at the start of each window
							g2d.drawLine(xPixel + xWaveBase, yTop - 5, xPixel + xWaveBase, yTop - 15);
							
							// if it's onscreen, make two window-function lines to frame the input wave,
							// one above and one below the X axis
							for ( ; xPixel < currentOverlapEndPixel; xPixel++) {
								if (xPixel >= 0) {
									// The index is relative to the frame's own start. For example,
									// with 4 samples per pixel and a frame starting at pixel -3,
									// xPixel 0 reads windowFunction[12].
									xSample = ((xPixel - currentOverlapStartPixel) * samplesPerPixel);
									int yValue = (int) Math.round(windowFunction[xSample] * windowFunctionYscale);
													// draw a mirror image above and below the X axis
													g2d.drawLine(xPixel + xWaveBase, yWaveBase + yPrev,
															xPixel + xWaveBase + 1, yWaveBase + yValue);
													g2d.drawLine(xPixel + xWaveBase, yWaveBase - yPrev,
															xPixel + xWaveBase + 1, yWaveBase - yValue);
									yPrev = yValue;
								}
							} // for xPixel
						} // for w, overlaps
					} // if FFTShowWindow
					
					// only show the final processed waveform if the analysis isn't stale
					if (analysisParams.getFFTShowFinal() &&
							!getAnalysisIsStale() && analysisParams.getFTrunner().getWindowedWave() != null) {
						// draw the final result between the visible parts of mark1 and mark2
						int finalStartPixel = Math.max(mark1Pixels, xWaveBase);
						int finalEndPixel = Math.min(mark2Pixels, xWaveBase + xWaveWidthPx);
						int currentFinalSample = 0;
						// different color for actual input
						g2d.setColor(ourGUI.getSettings().getFFTFinalColor());
						g2d.setStroke(new BasicStroke());
						
						// create a vert line at the position of the first sample
						int prevFinalXPos = mark1Pixels;
						
						// draw waveform
						int scaledFinalY1 = yWaveBase;
						int scaledFinalY2 = 0;
						
						double[] windowedWave = analysisParams.getFTrunner().getWindowedWave();
						
						// if mark1 isn't visible, start drawing samples at the first visible pixel
						if (mark1Samples < xStartTimeSamples) {
							// windowedWave index 0 is mark1's sample. For example, mark1 at 1000
							// and xStartTimeSamples 1400 start drawing at index 400.
							currentFinalSample = xStartTimeSamples - mark1Samples;
							prevFinalXPos = xWaveBase;
						}
				
						// draw the waveform
						for (int i = finalStartPixel; i <  finalEndPixel; i++) {
							// shadow the display of the main waveform
							double pixelYMax = 0d;
							double pixelYMin = 0d;
							// The upper bound is inclusive, so each column also takes the first
							// sample of the next column.
							for (int j = currentFinalSample; j <= currentFinalSample + samplesPerPixel && j < windowedWave.length; j++) {
								pixelYMax = Math.max(pixelYMax, windowedWave[j]);
								pixelYMin = Math.min(pixelYMin, windowedWave[j]);
							}
							int scaledYMax = yWaveBase - (int) Math.round(pixelYMax * scale);
							int scaledYMin = yWaveBase - (int) Math.round(pixelYMin * scale);
				
							
							// if we are scaled so that we show more than one sample per pixel,
							// draw a vertical line from the top to the bottom of the sample interval 
							if (samplesPerPixel > 1) {
								g2d.drawLine(prevFinalXPos, scaledYMax, prevFinalXPos, scaledYMin);
							}
							// if zoomed in all the way, draw a sloped line between samples
							else {
								if (currentFinalSample < windowedWave.length) {
									// don't limit the maximum value, since this wasn't only one FFT but an overlap-
									// added set and so could be higher than the max for one block.
									if (i == xWaveWidthPx - 1)
										scaledFinalY2 = yWaveBase - (int) Math.round(windowedWave[currentFinalSample] * scale);
									else
										scaledFinalY2 = yWaveBase - (int) Math.round(windowedWave[currentFinalSample] * scale);
									g2d.drawLine(prevFinalXPos, scaledFinalY1, prevFinalXPos + 1, scaledFinalY2);
								
									scaledFinalY1 = scaledFinalY2;
								}
							}
							
							prevFinalXPos++;
							currentFinalSample = currentFinalSample + samplesPerPixel;
						} // for each pixel loop
					}
				} // ran FT
			} // if window in range
		} // if FFT
	} // end of paint() method
	
	// this method returns the subsample for this object, which can be used to create a spectral plot
	public double[] getSubSample(int start, int end) {
		// end is exclusive. An end past waveSamples.length pads with zeros, start greater than end
		// throws IllegalArgumentException, and the copy comes from whichever linear or dB array
		// the last paint selected.
		return Arrays.copyOfRange(waveSamples, start, end);
	}
	
	public int getMark1Samples() {
		return mark1Samples;
	}

	public void setMark1Samples(int s) {
		mark1Samples = s;
		// Truncating division gives only a provisional pixel; paintComponent recomputes the mark
		// position on the next paint.
		mark1Pixels = ((mark1Samples - xStartTimeSamples) / samplesPerPixel) + xWaveBase;
	}
	
	public int getMark2Samples() {
		return mark2Samples;
	}

	public void setMark2Samples(int s) {
		mark2Samples = s;
		mark2Pixels = ((mark2Samples - xStartTimeSamples) / samplesPerPixel) + xWaveBase;
	}

	public int getWindowSize() {
		// Both marks are included and the result is never negative. For example, marks at 100 and
		// 1123 give 1024.
		return Math.max(mark2Samples - mark1Samples + 1, 0);
	}
	
	public double getFundamental() {
		// For example, 44100 / 1024 gives about 43.07 Hz. A zero-size window yields Infinity
		// rather than an exception.
		return sampleRate / ((double) getWindowSize());
	}
	
	public int getSampleRate() {
		return sampleRate;
	}

	// returns the length of the window (mark2 - mark1 + 1 samples) in seconds
	public double getWindowPeriod() {
		return ((double) getWindowSize()) / ((double) sampleRate);
	}
	
	// set the marker for the play cursor onscreen
	public void setCursor(int c) {
		cursorSamples = c;
		repaint();
	}

	/**
	 * Moves mark1 by whole pixels and snaps its sample to the start of that column. With Shift,
	 * mark2 moves by the same delta.
	 */
	private void moveMark1(int newX, boolean shiftDown) {
		int deltaXpx = newX - mark1Pixels;
		if (deltaXpx > 0) {
			if (shiftDown) {
				// fileEndPx is the column holding the last sample of the file. With Shift, the
				// delta is capped so mark2 stops there, and never goes negative.
				int fileEndPx = xWaveBase + ((frameLength - wavePanel.getStartTimeSamples() - 1) / samplesPerPixel);
				if (mark2Pixels + deltaXpx >= fileEndPx) {
					deltaXpx = fileEndPx - mark2Pixels;
					if (deltaXpx < 0)
						deltaXpx = 0;
				}
			}
			if (mark1Pixels + deltaXpx >= xWaveBase + xWaveWidthPx) 
				deltaXpx = (xWaveBase + xWaveWidthPx) - mark1Pixels;		
			// Without Shift, mark1 stays at least one pixel left of mark2.
			if (!shiftDown && mark1Pixels + deltaXpx >= mark2Pixels - 1) 
				deltaXpx = mark2Pixels - 1 - mark1Pixels;
		}
		else if (deltaXpx < 0) {
			if (mark1Pixels + deltaXpx < xWaveBase) 
				deltaXpx = -(mark1Pixels - xWaveBase);		
		}

		mark1Pixels = mark1Pixels + deltaXpx;
		// For example, xWaveBase 50, 8 samples per pixel, xStartTimeSamples 1000 and mark1Pixels
		// 60 give sample 1080.
		mark1Samples = ((mark1Pixels - xWaveBase) * samplesPerPixel) + xStartTimeSamples;
		if (mark1Samples > waveSamples.length - 1)
				mark1Samples = waveSamples.length - 1;
		
		if (shiftDown) {
			mark2Pixels = mark2Pixels + deltaXpx;
			
			mark2Samples = ((mark2Pixels - xWaveBase) * samplesPerPixel) + xStartTimeSamples;
			if (mark2Samples > waveSamples.length - 1)
				mark2Samples = waveSamples.length - 1;
		}
		
		markMovedActions();
	}

	/**
	 * Mirror of moveMark1, with only left moves limited by mark1. Right moves are capped only at
	 * the plot's right edge.
	 */
	private void moveMark2(int newX, boolean shiftDown) {
		int deltaXpx = newX - mark2Pixels;
		if (deltaXpx < 0) {
			if (shiftDown) {
				// fileStartPx is the column of sample 0. For example, xStartTimeSamples 800 at 8
				// samples per pixel puts it 100 px left of xWaveBase.
				int fileStartPx = xWaveBase - (wavePanel.getStartTimeSamples() / samplesPerPixel);
				if (mark1Pixels + deltaXpx < fileStartPx) {
					deltaXpx = fileStartPx - mark1Pixels;
				}
			}
			if (mark2Pixels + deltaXpx < xWaveBase)
				deltaXpx = xWaveBase - mark2Pixels;
			// Without Shift, mark2 stays at least one pixel right of mark1.
			if (!shiftDown && mark2Pixels + deltaXpx <= mark1Pixels + 1)
				deltaXpx = mark1Pixels + 1 - mark2Pixels;
		}
		else if (deltaXpx > 0) {
			if (mark2Pixels + deltaXpx > xWaveBase + xWaveWidthPx)
				deltaXpx = xWaveBase + xWaveWidthPx - mark2Pixels;
		}

		mark2Pixels = mark2Pixels + deltaXpx;
		mark2Samples = ((mark2Pixels - xWaveBase) * (samplesPerPixel)) + xStartTimeSamples;
		if (mark2Samples > waveSamples.length - 1)
			mark2Samples = waveSamples.length - 1;

		if (shiftDown) { 
			mark1Pixels = mark1Pixels + deltaXpx;
			
			mark1Samples = ((mark1Pixels - xWaveBase) * (samplesPerPixel)) + xStartTimeSamples;
			if (mark1Samples > waveSamples.length - 1)
				mark1Samples = waveSamples.length - 1;
		}
		
		markMovedActions();

	}
	
	/**
	 * The result is clamped to the left edge, one pixel left of mark2, and one pixel inside the
	 * right edge.
	 */
	private void setMark1FromPixelOnScreen(int x) {
		int targetPx = Math.max(x, xWaveBase);
		targetPx = Math.min(targetPx, mark2Pixels - 1);
		targetPx = Math.min(targetPx, xWaveBase + xWaveWidthPx - 1);
		mark1Pixels = targetPx;
		mark1Samples = ((targetPx - xWaveBase) * samplesPerPixel) + xStartTimeSamples;
		if (mark1Samples > waveSamples.length - 1)
				mark1Samples = waveSamples.length - 1;
		
		markMovedActions();
	}

	/**
	 * mark2 is kept at least one pixel right of mark1 and of the left edge. Only the sample clamp
	 * below limits it on the right.
	 */
	private void setMark2FromPixelOnScreen(int x) {
		int targetPx = Math.max(x, mark1Pixels + 1);
		targetPx = Math.max(targetPx, xWaveBase + 1);
		mark2Pixels = targetPx;
		mark2Samples = ((targetPx - xWaveBase) * (samplesPerPixel)) + xStartTimeSamples;
		if (mark2Samples > waveSamples.length - 1)
			mark2Samples = waveSamples.length - 1;

		markMovedActions();
	}

	private class keyb implements KeyListener {
		@Override
		public void keyPressed(KeyEvent e) {			
			// on the right arrow key, move the selected mark right
			if (e.getKeyCode() ==  KeyEvent.VK_RIGHT) {
				// if mark1 is framed and ready, move it with the keyboard right-
				if (mark1Selected)  {
					// if the Shift key is down, move mark1 and mark2 together
					if (e.isShiftDown() ) {
						// With Shift, both marks step one sample right while mark2 is still before
						// the last sample of the file.
						if (mark2Samples < frameLength - 1 && mark1Samples < xEndTimeSamples) {
							mark1Samples++;
							mark2Samples++;
						}
					}
					// otherwise only move in the mark if there's enough room for it to its right to be a line.
					// this also protects against forcing the two lines together for doing combined moves
					else {
						// The strict test keeps mark1 at least one sample left of mark2.
						if (mark1Samples + 1 < mark2Samples && (mark1Samples + 1 < xEndTimeSamples)) {
							mark1Samples++;
						}
						if (mark1Samples > waveSamples.length - 1)
								mark1Samples = waveSamples.length - 1;
					}
				}
				else if (mark2Selected) {
					// if the Shift key is down, move mark1 and mark2 together
					if (e.isShiftDown() ) {
						if (mark2Samples < xEndTimeSamples) {
							mark1Samples++;
							mark2Samples++;
						}
					}
					else if (mark2Samples < xEndTimeSamples)
							mark2Samples++;					
				}
			}
			else if (e.getKeyCode() ==  KeyEvent.VK_LEFT) {
				// if mark1 is framed and ready, move it with the keyboard left-
				if (mark1Selected)  {
					// have we scrolled off the screen?  we need two marks onscreen to move!
					if (mark1Samples > xStartTimeSamples) {
						mark1Samples--;
						if (e.isShiftDown()) 
							mark2Samples--;
					}
				}
				else if (mark2Selected) {
					// if the Shift key is down, move mark1 and mark2 together
					if (e.isShiftDown() ) {
						// have we scrolled off the screen? we need two marks onscreen to move!
						if (mark1Samples > 0 && mark2Samples > xStartTimeSamples) {
							mark1Samples--;
							mark2Samples--;
						}
					}
					else if (mark2Samples - 1 > mark1Samples)
							mark2Samples--;
				}
			}
			
			if ((e.getKeyCode() ==  KeyEvent.VK_RIGHT || e.getKeyCode() ==  KeyEvent.VK_LEFT) &&
					(mark1Selected || mark2Selected)) {
				// recompute pixel locations from updated sample locations
				mark1Pixels = ((mark1Samples - xStartTimeSamples) / samplesPerPixel) + xWaveBase;
				mark2Pixels = ((mark2Samples - xStartTimeSamples) / samplesPerPixel) + xWaveBase;
				
				markMovedActions();
				 
				wavePanel.inputPanLimits();
				repaint();
			}
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
		}
	
		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Synced marks are pushed to the other panel first. An FT panel recomputes its window and STFT
	 * parameters at once, while a DECAY panel is only marked stale.
	 */
	protected void markMovedActions() {
		if (wavePanel.getQuickPanel().isMarkSynced()) {
			wavePanel.getOtherPanel().getInputOrDecayPanel().setMark1Samples(mark1Samples);
			wavePanel.getOtherPanel().getInputOrDecayPanel().setMark2Samples(mark2Samples);
			wavePanel.getOtherPanel().getInputOrDecayPanel().repaint();
			if (wavePanel.getOtherPanel().getInputOrDecayPanel().ftDecay == InputFtDecay.InputFT) {
				analysisParams.calculateWindowFunction();
				analysisParams.updateSTFTParameters();
			}
			else
				wavePanel.getOtherPanel().getInputOrDecayPanel().setAnalysisIsStale(true);
		}
	
		if (ftDecay == InputFtDecay.InputFT) {
			analysisParams.calculateWindowFunction();
			analysisParams.updateSTFTParameters();
		}
		else
			setAnalysisIsStale(true);
	}

	public WavePanel getWavePanel() {
		return wavePanel;
	}

	public boolean getAnalysisIsStale() {
		return anlysisIsStale;
	}

	public void setAnalysisIsStale(boolean s) {
		anlysisIsStale = s;
	}
	
}
