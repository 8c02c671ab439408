package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The Spectrum panel includes a plot (within which the zoom/pan panel sets limits) 
 * and the y magnification panel at the right of the plot
 */
class SpectrumPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	private AnalysisParameters analysisParams;
	private ZoomPanPanel zoomPanPanel;
	private YMagPanel yMagPanel;
	private SpectrumPlotPanel plotPanel;	
	private int spectrumPanExtent;
	
	SpectrumPanel(FRTmain mainGUI, ZoomPanPanel zoomPanPanel)
	{	
		// yMagPanel must be built before plotPanel, because the plot is given it.
		this.zoomPanPanel = zoomPanPanel;
		analysisParams=mainGUI.getAnalysisParamsWindow();
		yMagPanel = new  YMagPanel();
		yMagPanel.addListener(new YMagResponder());
		plotPanel=new SpectrumPlotPanel(mainGUI, zoomPanPanel, yMagPanel);
		JPanel spectrumAndYzoom =new JPanel(new BorderLayout());
		spectrumAndYzoom.add(plotPanel, BorderLayout.CENTER);
		yMagPanel.setMaximumSize(new Dimension(25,2000));
		spectrumAndYzoom.add(yMagPanel, BorderLayout.LINE_END);	// send the y magnification panel to the right
		setLayout(new BorderLayout());
		add(spectrumAndYzoom, BorderLayout.CENTER);		// send the plot and y magnification holder to the middle
		spectrumPanLimits();									//This needed to initialise zoomPanPanel.
	}
	
	/**
	 * When user adjusts y magnification the plotPanel needs re-painting because it is a different size 
	 */
	private class YMagResponder implements YMagPanel.YMagListener
	{
		@Override
		public void yMagEvent() {
			plotPanel.revalidate();
			plotPanel.repaint();
		}
		
	}

	/**
	 * Sets the values of panScrollStart,End,Current in the zoomPanPanel according to 
	 * the number of frequency bins and the extent set by the slider (spectrumPanExtent)
	 */
	void spectrumPanLimits()
	{
		// The method returns only when both slider and scroll are adjusting. If only one is
		// adjusting, it recalculates.
		if (zoomPanPanel.isSliderAdjusting()&&zoomPanPanel.isScrollAdjusting()){return;};		//stop it coming into this method repeatedly
		// The bin count comes from the first FT result, so that array must have at least one
		// element.
		int nFreqs=analysisParams.getFTresult()[0].getSize();
		if (nFreqs<=1){return;}		//Return and stay reporting zero length if no FT has been calculated.
		// The slider range is 1..nFreqs-1. For example, 513 bins gives 1..512.
		zoomPanPanel.setSliderMax(nFreqs-1);						//JScrollBar won't work with zero length arguments.
		zoomPanPanel.setSliderMin(1);	
		spectrumPanExtent = zoomPanPanel.getSliderValue();
		int panScrollStart = 0;
		int panScrollEnd = nFreqs -1;
		// This clamps the position so the window fits. With 513 bins and an extent of 100, the
		// start is at most 412.
		int panScrollCurrent= Math.min(zoomPanPanel.getScrollValue(),panScrollEnd-spectrumPanExtent);
		// A block step is a third of the extent, but never 0. For example, an extent of 2 gives 1.
		zoomPanPanel.setScrollBlockIncrement((Math.max(spectrumPanExtent/3,1)));
		zoomPanPanel.setScrollUnitIncrement(1);
		zoomPanPanel.setScrollValues(panScrollCurrent,spectrumPanExtent,panScrollStart,panScrollEnd); //sets current, then extent, then start, then end
		zoomPanPanel.repaint();
		return;
	}	

	public SpectrumPlotPanel getSpectrumPlotPanel() {
		return plotPanel;
	}
	
	public YMagPanel getSpectrumYMagPanel()
	{
		return yMagPanel;
	}
	
	public int getSpectrumPlotWidth()
	{
		return plotPanel.getSpectrumPlotWidth();
	}

}
