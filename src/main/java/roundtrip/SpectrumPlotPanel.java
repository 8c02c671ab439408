package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Draws one frame of the Fourier result as a vertical line per bin. The zoom panel's slider and
 * scroll values pick the bin range, and the Y magnification slider sets the amplitude or dB scale.
 */
class SpectrumPlotPanel  extends JPanel {
	private static final long serialVersionUID = 1L;
	private FRTmain ourGUI;
	private SpectrumPlotPanel ourPanel;
	private AnalysisParameters analysisParams;
	private ZoomPanPanel ourZoomPanel;
	private YMagPanel ourYMagPanel;
	
	private int frame = 0;

	private static final int spectrumXFirstLine = 10;
	
	private int spectrumHeight;		// label + spectrum plot + xAxis + x2Axis
	private int freqAxisHeight = 22;
	private int xSpectrumWidthPx;	// note with margin=0, actual panel width=0
    
	private int ySpectrumBase;
	private int yAxisBase;
	private String yAxisLabel;
	
	private double maxAmplitude;
	private double niceMaxAmplitude;
	private double spectrumYScale;
	private double niceDBLimit;
	private double yTop;

    SpectrumPlotPanel(FRTmain mainGUI, ZoomPanPanel zPanel, YMagPanel yPanel) 
	{	ourGUI = mainGUI;
		ourPanel = this;
		ourZoomPanel = zPanel;
		ourYMagPanel = yPanel;
		analysisParams = mainGUI.getAnalysisParamsWindow();
	}
	
	@Override
	public void paintComponent (Graphics g)
	{	super.paintComponent(g);
		
		int yMargin = Utils.getYmargin();			// buffer at top and bottom edges
		// Three margins are reserved: top, bottom, and the gap taken by the frequency axis below
		// the plot.
		spectrumHeight = getHeight()-3*yMargin;		// top and bottom of spectrum
		
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                 RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(ourGUI.getSettings().getAnalysisBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());

		// The background is already filled, so a frame with no data still paints a cleared panel.
		if(frame >= analysisParams.getFTresult().length) return;
		if(analysisParams.getFTresult()[frame] == null) return;
		if(analysisParams.getFTrunner() == null) return;
		
		// y axis calibration
		
		g2d.setStroke(new BasicStroke(1.0f));
		
		int xMarginL = Utils.getXmarginL();
		int xMarginR = Utils.getXmarginR();
		int xSpectrumBase = xMarginL;
		int spectrumXstart = spectrumXFirstLine;	// Always spectrumXFirstLine, not 0
		// This is the pixel width between the first and last tick. It excludes both margins and
		// the spectrumXFirstLine offset.
		xSpectrumWidthPx = getWidth()-xMarginL-xMarginR-spectrumXFirstLine;	// width between ticks
		int yMag = ourYMagPanel.getSliderValue();	// amplitude vertical magnification
		
		if (analysisParams.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale())	// "Stale" marker
		{	g2d.setColor(ourGUI.getSettings().getFFTStalecolor());
			g2d.setFont(Utils.getMsgFont());
			String staleString = "Stale";
			FontMetrics metrics = g2d.getFontMetrics( Utils.getMsgFont());
			g2d.drawString(staleString, 0, metrics.getHeight());
		}
		
		// get spectrum data
		
		int spectrumX1 = 0;
		int spectrumY2 = 0;
		
		// The bin count is taken from frame 0 and also used as the index clamp for the frame being
		// drawn.
		int nFreqs = analysisParams.getFTresult()[0].getSize();
		if(nFreqs <= 0) return;				// probably not yet initialized
		
		int panExt = ourZoomPanel.getSliderValue();
		int freqPan = ourZoomPanel.getScrollValue();
		
		int startIdx = freqPan;
		int endIdx = freqPan+panExt;

		// draw spectrum and axis assuming this is not STFT-running
		
		if ( (!analysisParams.isFTrunning()) && (endIdx < analysisParams.getFTresult()[0].getSize()))
		{	
			double endFreq = analysisParams.getFTresult()[frame].getBinByIndex(endIdx).getFreqFactor();
			// This gives pixels per unit of freq factor across the visible bin range. It is used
			// to place both axis ticks and note or harmonic lines.
			double xScale = xSpectrumWidthPx / (endFreq - analysisParams.getFTresult()[frame].getBinByIndex(startIdx).getFreqFactor());
			
			AnalysisParameters.SpectrumScale scaling = analysisParams.getFtLinLog();
			switch(scaling)
			{
			case SpectrumLinear:
				ySpectrumBase = spectrumHeight+yMargin;	// zero amp on the axis
				
				if (analysisParams.getFTcombine().equals(AnalysisParameters.FTcombine.STFT))	// all sets the same
				{	maxAmplitude = analysisParams.getFTrunner().getOverallSTFTmaxAmp();
				}
				else
				{	maxAmplitude = analysisParams.getFTresult()[frame].getMaxAmp();
				}
				// The slider divides the peak. For example, a peak of 2.0 with yMag 4 gives an
				// axis top near 0.5, so the plot is magnified 4x.
				niceMaxAmplitude = Utils.getNiceAxisTop(maxAmplitude/yMag);		// yMag is a reduction factor
				spectrumYScale = spectrumHeight / niceMaxAmplitude;				
				yAxisBase = ySpectrumBase;
				yTop = niceMaxAmplitude;
				yAxisLabel = Utils.getAmplitudeLabel();
				break;
			case SpectrumLogFS:
			case SpectrumLogRel:
				ySpectrumBase = spectrumHeight+yMargin;		// zero amp on the axis
				maxAmplitude = analysisParams.getFTresult()[frame].getMinAmp();
				// The slider maps linearly to a dB floor. For example, yMag 1 gives -200 dB, yMag
				// 26 gives -100 dB and yMag 51 gives 0 dB.
				double yMagAsLimit = -(51-yMag)*4;				// dB limit from the magnification slider
				niceDBLimit = Utils.getNiceAxisTop(yMagAsLimit);
				// 0 dB sits at the top margin. Negative dB values subtract a negative offset, so
				// lower levels are drawn further down.
				yAxisBase = yMargin;										// baseline is 0 dB
				yTop = niceDBLimit;
				// The floor is negated so the scale is positive pixels per dB.
				spectrumYScale = spectrumHeight / Utils.getNiceAxisTop(-niceDBLimit);
				yAxisLabel = Utils.getAmplitudeDBLabel();
				break;
			
			default:
				JOptionPane.showMessageDialog(ourGUI, "SpectrumPanel: Invalid value for spectrum scaling:"+scaling);
			}

			// plot spectrum

			g2d.setColor(ourGUI.getSettings().getPlotColor());
			
			// panExt steps span the width, so the loop draws panExt+1 lines and the last one lands
			// on the right-hand tick.
			double spectrumStepPx = xSpectrumWidthPx/(double)panExt;
			int idx = startIdx;	// use all values in zoom panel, not a pitch extrapolated subset
			double amplitude=0;
			for(int i=0; i<=panExt; i++)
			{	amplitude = analysisParams.getFTresult()[frame].getBinByIndex(idx).getAmplitude();
				spectrumX1 = xSpectrumBase+spectrumXstart+(int)Math.round(i*spectrumStepPx);				
				if(scaling.equals(AnalysisParameters.SpectrumScale.SpectrumLinear))	//TODO push the if clause outside the loop
				{	spectrumY2 = ySpectrumBase - (int)Math.round( amplitude*spectrumYScale );	
					// if chart window is taller than spectrumY2 we underflow and get an extremely negative y2
				}
				else	// it's a log scale
				{	double limitedAmplitude = Math.max(amplitude,niceDBLimit);
					spectrumY2 = yAxisBase - (int)Math.round( (limitedAmplitude)*spectrumYScale );
				}
				
				g2d.drawLine(spectrumX1,ySpectrumBase,spectrumX1,spectrumY2); 
				// The index is clamped so a range reaching the last bin repeats it rather than
				// reading past the end.
				idx = Math.min(++idx, nFreqs-1);	
			}

			// Freq axis under plot
			
			int freqAxisYBase = spectrumHeight+yMargin+freqAxisHeight;

			g2d.setColor(ourGUI.getSettings().getAxisColor());
			
			// This first axis sits on the plot base and is labelled with raw bin indices (start 0,
			// step 1).
			Utils.calibrateXint(g2d, xScale, startIdx, endIdx, 0.0, 1.0, xSpectrumBase+spectrumXstart, ySpectrumBase, null);
			
			Utils.calibrateY(g2d, spectrumYScale, yTop, xSpectrumBase, 
					yAxisBase, xSpectrumWidthPx, Utils.AxisOmit0.KEEP0,
					Utils.AxisOmitNeg.OMIT_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4, yAxisLabel);
			
			double startFreq = 0.0;
			double freqDelta = (double)analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate()
					/analysisParams.getFTrunner().getFFTexpandedSize();	// typically 44100/65536=0.672 Hz
			if(analysisParams.getFTtype() == FourierTransform.FTtype.CZT)
			{	// Restrict this range to the expanded zoom range
				startFreq = analysisParams.getCZTf0();
				freqDelta = analysisParams.getCZTdeltaF();
			}
			Utils.calibrateXint(g2d, xScale, startIdx, endIdx, startFreq, freqDelta, xSpectrumBase+spectrumXstart, freqAxisYBase, Utils.getFrequencyLabel());
			
			FontMetrics metrics = g2d.getFontMetrics( Utils.getAxisFont());
			
			// Right-aligns "Hz" so it ends one space before the first plot line.
			g2d.drawString("Hz", xSpectrumBase+spectrumXFirstLine-metrics.stringWidth("Hz "), freqAxisYBase+metrics.getDescent());

			// Add musical notes if required.
			if(analysisParams.getShowNotes())
			{	g2d.setColor(ourGUI.getSettings().getSpectrumNotesColor());

				Temperaments music = analysisParams.getTemperaments();
				double firstFreq = startFreq+startIdx*freqDelta;
				double lastFreq = startFreq+endIdx*freqDelta;
				Rectangle2D prevBounds = new Rectangle2D.Double(0,0,0,0);
				Rectangle2D nameBounds = new Rectangle2D.Double(0,0,0,0);
				Rectangle2D nameBoundsString = new Rectangle2D.Double(0,0,0,0);
				// This is the number of semitones up to Nyquist. For example, 44100 Hz gives
				// log2(22050)*12, about 173 notes.
				int nNotes = (int)(Math.log(analysisParams.getRawWave().getSampleRate()/2)/Math.log(2)*12);
				for(int i = 0; i < nNotes; i++)
				{	Temperaments.ScaleNote note = music.getFrequencyByIndex(i);
					double freq = note.frequency();
					if( (freq >= firstFreq) && (freq <= lastFreq) )
					{	int y1 = ySpectrumBase;
						int y2 = ySpectrumBase - spectrumHeight;		// Full height line
						nameBoundsString = metrics.getStringBounds(note.name(), g2d);
						// Converts the frequency to a fractional bin offset, then to pixels with
						// the same scale as the axis.
						int x = (int) Math.round(xSpectrumBase+spectrumXstart + ( (freq-firstFreq)/freqDelta * xScale));
						int xString = x - metrics.stringWidth(note.name())/2;
						nameBounds.setRect(xString, y2, nameBoundsString.getWidth()+2, nameBoundsString.getHeight());
						// A note whose label would overlap the last drawn label is skipped
						// entirely. prevBounds is cloned because nameBounds is reused.
						if(!nameBounds.intersects(prevBounds))
						{	g2d.drawLine(x, y1, x, y2);
							g2d.drawString(note.name(), xString, y2);
							prevBounds = (Rectangle2D)nameBounds.clone();
						}
					}
				}
			}
			// Add harmonics if required
			if(analysisParams.getShowHarmonics())
			{	 g2d.setColor(ourGUI.getSettings().getSpectrumHarmonicsColor());
				double firstFreq = startFreq+startIdx*freqDelta;
				double lastFreq = startFreq+endIdx*freqDelta;
				// add the harmonics lines and write strings with the harmonic number on them.
				// The line position and starting base number comes from firstFreq and lastFreq
				// Then walk out the harmonics until we exceed lastFreq
				
				double fundamental = analysisParams.getFundamental();
				double freq = fundamental;
				
				int harmonic=0;	// h0
				while(freq <= lastFreq)
				{	if(freq >= firstFreq)
					{	int y1 = ySpectrumBase;
						int y2 = ySpectrumBase - spectrumHeight;		// Full height line
						int x = (int) Math.round(xSpectrumBase+spectrumXstart + ( (freq-firstFreq)/freqDelta * xScale));
						String harmonicName = String.valueOf(harmonic);
						int xString = x - metrics.stringWidth(harmonicName)/2;
						g2d.drawLine(x, y1, x, y2);
						// Harmonic numbers are placed one text height above the note names so the
						// two sets do not collide.
						g2d.drawString(harmonicName, xString, y2-metrics.getHeight());
					}
					harmonic++;
					// Harmonic 0 is the fundamental, so harmonic n lies at (n+1) times the
					// fundamental.
					freq = fundamental*(harmonic+1);
				}
			}
		}
	}
	
	/**
	 * This holds the width from the most recent paint, and is 0 before the first one.
	 */
	public int getSpectrumPlotWidth() { return xSpectrumWidthPx; }
	
	/**
	 * Changing the frame repaints at once.
	 */
	public void setFrame(int f) { frame = f;	ourPanel.repaint(); }

}
