package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Draws the phase of the first FT result as vertical bars from a midline, with a frequency axis
 * and a phase axis.
 */
class PhasePlotPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private FRTmain ourGUI; // for the Color settings
	private AnalysisParameters analysisParams;
	private static final int phaseXFirstLine = 17; // hardwired spacing adjustment
	private int phaseHeight;
	private int freqAxisHeight = 25;
	
	// Constructor
	PhasePlotPanel(FRTmain mainGUI) {
		ourGUI = mainGUI;
		analysisParams = mainGUI.getAnalysisParamsWindow();
	}
		
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		int yMargin = Utils.getYmargin();
		phaseHeight = getHeight() - yMargin;
		
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(ourGUI.getSettings().getAnalysisBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		// With no result or no runner, only the background is painted.
		if (analysisParams.getFTresult()[0] == null ||
				analysisParams.getFTrunner() == null) // hasn't been run yet
			return;
		
		// If the analysis is stale, paint a message
		 
		if (analysisParams.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale()) { 
			// The stale notice is drawn, but the plot is still painted over it.
			g2d.setColor(ourGUI.getSettings().getFFTStalecolor());
			g2d.setFont(Utils.getMsgFont());
			String staleString = "Stale";
			FontMetrics metrics=g2d.getFontMetrics(Utils.getMsgFont());
			g2d.drawString(staleString, 0, metrics.getHeight());
		}
	
		
		g2d.setStroke(new BasicStroke(1.0f));
		
		int xMargin = Utils.getXmarginL(); 

		// Plot the phase spectrum - vertical lines on top of axis
			
		if (analysisParams.getFFTShowPhase()) { 
				
			int nFreqs = analysisParams.getFTresult()[0].getSize(); 
			if (nFreqs == 0) return; // No results yet 
				
			int xPhaseWidthPx = analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotWidth();
			int panExt = analysisParams.getAnalysisWindow().getSpectrumZoomPanel().getSliderValue();
			int freqPan = analysisParams.getAnalysisWindow().getSpectrumZoomPanel().getScrollValue();
			int startIdx = freqPan;
			// The visible span starts at the scroll value and covers slider-value bins. endIdx is
			// read directly, so scroll plus slider must stay below the list size.
			int endIdx = freqPan + panExt;
			double startFreq = analysisParams.getFTresult()[0].getBinByIndex(startIdx).getFreqFactor();
			double endFreq = analysisParams.getFTresult()[0].getBinByIndex(endIdx).getFreqFactor();
			double xScale = xPhaseWidthPx /  (endFreq - startFreq); // pixels per frequency point
			// For example, 400 px over 100 bins gives 4 px per bar.
			double phaseStepPx = (double) xPhaseWidthPx / panExt;
	
			int freqAxisYBase = phaseHeight + freqAxisHeight;
			// The midline sits half the phase height above freqAxisYBase, which works out to
			// phaseHeight/2 + 25.
			int yPhaseBase = freqAxisYBase - phaseHeight/2;
			int xPhaseBase = xMargin;
			int phaseXstart = phaseXFirstLine;
			// Eight radians span the full height. With a height of 400 that is 50 px per radian,
			// so ±π lands about 157 px from the midline.
			double phaseScale = phaseHeight / 8.0; // pixels per radian
			int phaseX1 = 0;
			
			g2d.setColor(ourGUI.getSettings().getPlotColor());
			int idx = startIdx;
			for (int i = 0; i < panExt; i++) {
				double phase = 
						analysisParams.getFTresult()[0].getBinByIndex(idx).getPhase();
				phaseX1 = xPhaseBase + phaseXstart + (int) Math.round(i * phaseStepPx);
				int phaseY2 = yPhaseBase - (int) Math.round(phase * phaseScale);
				g2d.drawLine(phaseX1,yPhaseBase, phaseX1, phaseY2);
				// The index sticks at the last bin, so bars past the end of the list repeat the
				// final phase.
				idx = Math.min(idx + 1, nFreqs-1); // stay within the result list
			} // next point on the phase plot
								
			// draw the axis
				
			if (nFreqs > 0) { // Can only draw a calibrated axis if we have results
				
				g2d.setColor(ourGUI.getSettings().getAxisColor());
				
				Utils.calibrateXint(g2d, xScale, startIdx, endIdx, 0.0, 1.0, 
							xPhaseBase + phaseXstart, yPhaseBase, null) ; // x-axis and frequency and no units
				Utils.calibrateYPhase(g2d, phaseScale,xPhaseBase, yPhaseBase,
						Utils.AxisOmitNeg.KEEP_NEG, Utils.getPhaseLabel());
				// Draw top and bottom "graticules" for the phase scale
						
				int piPx = (int) Math.round(Math.PI * phaseScale); 
				g2d.setColor(ourGUI.getSettings().getAxisGraticuleColor());
				g2d.drawLine(xPhaseBase, yPhaseBase + piPx, xPhaseBase + phaseXstart + xPhaseWidthPx, yPhaseBase +piPx);
				g2d.drawLine(xPhaseBase, yPhaseBase - piPx, xPhaseBase + phaseXstart + xPhaseWidthPx, yPhaseBase - piPx);
			
			} // data to be plotted against axis

		} // Phase spectrum
	} // paintComponent()
} // class PhasePlotPanel
