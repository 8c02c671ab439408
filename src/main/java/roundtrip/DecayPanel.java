package roundtrip;

import java.awt.BasicStroke;
import java.awt.Graphics;

/**
 * Subclass of InputPanel.  Responsible for drawing the decay panel part of the
 * GUI, which is the lower-right with the decay time envelope.
 *
 */
class DecayPanel extends InputPanel {

	private static final long serialVersionUID = 1L;

	private FRTmain ourGUI;
	
	/**
	 * DecayPanel constructor.
	 * 
	 * @param mainGUI GUI this is called from
	 * @param an analysis window to use
	 * @param wavePanel wave panel to share with Wave and Analysis
	 * @param ftDecay either Wave, FT or Decay
	 */
	DecayPanel(FRTmain mainGUI, AnalysisWindow an, 
			WavePanel wavePanel, InputFtDecay ftDecay) {
		super(mainGUI, an, wavePanel, ftDecay);
		
		ourGUI = mainGUI;
		// Starts stale so the "Stale" label shows until an analysis has filled the average wave.
		this.setAnalysisIsStale(true);
		setFocusable(true);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		if (waveSamples == null) { return; }
		if (!analysisParams.getShowAvg()) { return; }
		if (analysisParams.getShowAvg()) {
			
			// also mark stale, if it is new input
			if (getAnalysisIsStale()) {
				g2d.setStroke(new BasicStroke(1f)); // line thickness
				g2d.setColor(ourGUI.getSettings().getFFTStalecolor());
				g2d.setFont(Utils.getMsgFont());
				String staleString = "Stale";
				metrics = g2d.getFontMetrics(Utils.getMsgFont());
				g2d.drawString(staleString, 0, metrics.getHeight());
			}
		
			// paint avg line
			int avgStartPixel = Math.max(mark1Pixels, xWaveBase);
			int avgEndPixel   = Math.min(mark2Pixels, xWaveBase+xWaveWidthPx);
			int currentAvgSample = 0;
	
			// decide where y=0 will be:
			int yBase = yAxisBase;
			// Linear averages and FT input have y=0 at the panel bottom; dB averages have y=0 at
			// the 0 dB axis, with losses drawn below it.
			if ( (ftDecay == InputFtDecay.InputFT) ||
				 (analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLinear)) ) { 
				// FT mode on a waveform, or avg in linear, then y=0 at bottom of panel
				yBase = yWaveBase;
			} else { 
				// else y=0 at y=0.dB
				yBase = yAxisBase;
			}
	
			g2d.setColor(ourGUI.getSettings().getAvgWaveColor());
			g2d.setStroke(new BasicStroke()); // line thickness
			
			int prevAvgXPos = mark1Pixels; // x position of the first vertical segment
			int scaledAvgY1 = yBase;
			int scaledAvgY2 = 0;
		
			if (analysisParams.getAvgWave() != null) {
				// Index 0 of the average wave is the sample at mark1, so indices count from mark1
				// rather than from the start of the wave.
				double[] avgWave = analysisParams.getAvgWave();
				// special case if start marker lies left of the visible range
				if (mark1Samples < xStartTimeSamples) {
					// offset the starting sample for display
					currentAvgSample = xStartTimeSamples - mark1Samples;
					// With mark1 off the left edge, the first sample shown is offset by the hidden
					// part. For example, mark1 at 1000 and view start at 1400 begins at index 400,
					// drawn at the left edge.
					prevAvgXPos = xWaveBase;
				}
				scaledAvgY1 = yBase - (int) Math.round( (avgWave[0]) * scale);
				// Each pixel draws a vertical segment from the previous pixel's level to this one,
				// so the trace is joined without diagonal lines.
				for (int i = avgStartPixel; i < avgEndPixel; i++) {
					// each screen pixel draw an 'I', then average over the samples that will fit in one pixel
					double pixelSum = 0, pixelAvg;
					// average all the samples that fall into one pixel
					for (int j = currentAvgSample; 
							 (j <= currentAvgSample+samplesPerPixel - 1) && (j < avgWave.length);
							 j++) {
						// The inner loop averages one pixel's worth of samples. With 4 samples per
						// pixel and currentAvgSample 8, it reads indices 8 to 11 and stops at the
						// array end.
						pixelSum += avgWave[j];
					}
					// The last pixel may hold fewer samples before the array ends.
					pixelAvg = (pixelSum / Math.max(1, Math.min(samplesPerPixel, avgWave.length - currentAvgSample)));
					// check if dB, remove any values below lowest dB panel can show
					if (analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLogRel)) {
						// Clamps values below niceDBLimit so very deep or silent parts do not draw
						// far past the bottom of the panel.
						pixelAvg = Math.max(pixelAvg, niceDBLimit);
					}
					scaledAvgY2 = yBase - (int) Math.round(pixelAvg * scale);
					g2d.drawLine(prevAvgXPos, scaledAvgY1, prevAvgXPos, scaledAvgY2);
					// prepare for next x value
					scaledAvgY1 = scaledAvgY2;
					prevAvgXPos++;
					// currentAvgSample displaying the average samples between marks
					currentAvgSample += samplesPerPixel;
				}
				// if either mark would be within the visible x range, draw the decay interpolation line
				if ( (mark1Pixels > xWaveBase) && (mark1Pixels < (xWaveBase + xWaveWidthPx)) ||
					 (mark2Pixels > xWaveBase) && (mark2Pixels < (xWaveBase + xWaveWidthPx)) ) {
					g2d.setColor(ourGUI.getSettings().getDecayInterpolationColor());
					int intStartPixel = Math.max(mark1Pixels, xWaveBase);
					int intEndPixel   = Math.min(mark2Pixels, xWaveBase+xWaveWidthPx);
					// The gradient is per sample. For example, intersect -3 and gradient -0.01
					// over 1000 samples between the marks runs from -3 to -13. A mark out of view
					// is replaced by the sample at the edge, so the line keeps its slope.
					int decayLineY1 = yBase - (int) Math.round(
							(analysisParams.getDecayIntersect() + (Math.max(mark1Samples, xStartTimeSamples) - mark1Samples) * analysisParams.getDecayGradient()) * scale);
					int decayLineY2 = yBase - (int) Math.round(
							(analysisParams.getDecayIntersect() + (Math.min(mark2Samples, xStartTimeSamples + xWaveWidthPx * samplesPerPixel) - mark1Samples) * analysisParams.getDecayGradient()) * scale);
					g2d.drawLine(intStartPixel, decayLineY1, intEndPixel, decayLineY2);
				}
				// write values next to the markers
				String yUnits ="";
				if (analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLogRel)) {
					yUnits = "dB";
				}
				g2d.setFont(Utils.getAxisFont());
				metrics = g2d.getFontMetrics(Utils.getAxisFont());
				
				// time of the first time marker
				double decayStartSecs = ((double) mark1Samples / (double) sampleRate);
				// avg. amp. value at time marker 1
				if((mark1Pixels >= xWaveBase && mark1Pixels <= xWaveBase + xWaveWidthPx)){
					g2d.setColor(ourGUI.getSettings().getDecayInterpolationColorFull());
					//draw Amplitudevalue at marker
					String timeSmpsStr = String.valueOf(mark1Samples);
					String yStr = "";
					// The value is shown only for a fresh analysis; a stale one leaves it blank.
					if(!getAnalysisIsStale()){
						yStr = String.format("%.2f", avgWave[0]);
					}
					String markDecayStartLabel = timeSmpsStr + " : " + yStr + yUnits;
					//write the text
					g2d.drawString(markDecayStartLabel, mark1Pixels, yTop - metrics.getDescent());
				}
				//amp.val. at mark2 and avg. loss in dB/s in region "mark1 to mark2"
				if((mark2Pixels >= xWaveBase) && (mark2Pixels <= (xWaveBase + xWaveWidthPx))){
					g2d.setColor(ourGUI.getSettings().getDecayInterpolationColorFull());
					//draw Amplitudevalue at marker2
					double timeSecs = ((double) mark2Samples / (double) sampleRate);
					String timeSmpsStr = String.valueOf(mark2Samples);
					String yStr = "";
					String markDecayDB = "diff. not ready";
					String markDecayEndLabel = "";
					if(!getAnalysisIsStale()){
						//String.format, to print a float with two decimal places
						yStr = String.format("%.2f", avgWave[avgWave.length - 1]);
						//compute average gradient of decay:
						//loss in db in time from mark 1 to mark 2
						// watch out calculation for dB versus dB/s
						double diff;
						if (analysisParams.getAvgLinLog().equals(AnalysisParameters.AvgScale.AvgLogRel)) {
							// the values are already dB, so their difference is the log of the ratio
							diff = avgWave[avgWave.length -1] - avgWave[0];
						} else {
							// linear values, so the loss in dB is the log of their ratio
							diff = 20. * Math.log10(avgWave[avgWave.length -1] / avgWave[0]);
						}
						//loss dB/s
						double diffPerSec = diff / (timeSecs - decayStartSecs);
						
						// The mark2 labels sit two and three line heights above yTop so they stay
						// clear of the mark1 label.
						markDecayDB = String.format("%.2f", diff) + "dB" + " " +
									  String.format("%.2f", diffPerSec) + "dB" +  "/Sec";
					}					
					//write the description of time and amplitude at end marker2
					markDecayEndLabel   = timeSmpsStr +" : " + yStr + yUnits;
					//write the text
					g2d.drawString(markDecayEndLabel , 
							mark2Pixels - metrics.stringWidth(markDecayEndLabel), 
							yTop - metrics.getHeight() * 3);
					//write the text with details to decay in Gradient
					g2d.drawString(markDecayDB, 
							mark2Pixels - metrics.stringWidth(markDecayDB), 
							yTop - metrics.getHeight() * 2);
				} 
			}
			// draw a line for each time marker, as wide as the decay span
			// start with start mark
			g2d.setColor(ourGUI.getSettings().getMark1Color());
			// Integer division in pixels. A span of 1000 at 4 samples per pixel gives 125; spans
			// under twice samplesPerPixel give 0.
			int halfSpanPx = (analysisParams.getDecaySpan() / 2) / samplesPerPixel;
			int halfSpanLeftPx = Math.max(mark1Pixels - halfSpanPx, xWaveBase);
			int halfSpanRightPx = Math.min(mark1Pixels + halfSpanPx, xWaveBase + xWaveWidthPx);
			// Both ends are clipped to the visible range, and the line is drawn only when the span
			// overlaps it.
			if((halfSpanRightPx >= xWaveBase) && (halfSpanLeftPx <= xWaveBase + xWaveWidthPx)){
				g2d.drawLine(halfSpanLeftPx, yBottom + metrics.getHeight() * 3,
					halfSpanRightPx, yBottom + metrics.getHeight()* 3);
			}
			// then end mark, 10 pixels higher to avoid overlapping with mark1
			g2d.setColor(ourGUI.getSettings().getMark2Color());
			halfSpanLeftPx = Math.max(mark2Pixels - halfSpanPx, xWaveBase);
			halfSpanRightPx = Math.min(mark2Pixels + halfSpanPx, xWaveBase + xWaveWidthPx);
			if((halfSpanLeftPx <= xWaveBase + xWaveWidthPx) && (halfSpanRightPx >= xWaveBase)){
				g2d.drawLine(halfSpanLeftPx, yBottom + metrics.getHeight()* 3 - 10, 
					halfSpanRightPx, yBottom + metrics.getHeight()* 3 - 10);
			}
		}
	}
}
