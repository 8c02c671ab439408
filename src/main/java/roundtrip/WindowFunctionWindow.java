package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.util.FormatterClosedException;
import java.util.IllegalFormatException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI Window to display window functions
 */

class WindowFunctionWindow extends JFrame {
    private static final long serialVersionUID = 1L;
    
    private FRTmain ourGUI;
    private JFrame ourFrame;
    private JPanel ourPanel;
    private AnalysisParameters analysisParams;
    
    private final int xMargin = 60;
    private final int yMargin = 30;
    private final int yMargin2 = 40; //distance between the two plots
    private int plotWidth;
    private int plotHeight;
    
    private double[] windowFunction;
    private String function;
    private double windowFunctionMax;
    private double parameter;
    private String parameterString = "";
    private String parameterName;
    private double windowFunctionScale;
    private int windowWidth = 5000;
    private int extendedN = 131072;
    private double dBLimit =  -100;
    private int binLimit = 40;
    
    private double mlWidth;
    private JLabel mlWidthValue = new JLabel("undefined");
    private double nenbw; //equivalent noise bandwidth in bins
    private double enbwCF; //equivalent noise bandwidth correction factor in dB
    private double maxSideLobeF;
    private double maxSideLobeValue;
    private JLabel resultLabel = new JLabel("Ready for a New analysis");
    
    private JLabel ftWindowXbinsLabel = new JLabel("X max. bins");
    private SpinnerNumberModel ftWindowXbinsModel = new SpinnerNumberModel(40, 3, 10000,1);
    private JSpinner ftWindowXbinsSpinner = new JSpinner(ftWindowXbinsModel);
    private String ftWindowXbinsTip = "Set the number of frequency bins to be shown on the x-axis.";

    private JLabel ftWindowYdBLabel = new JLabel("Y max. -dB");
    private SpinnerNumberModel ftWindowYdBModel = new SpinnerNumberModel(100, 10, 10000, 10);
    private JSpinner ftWindowYdBSpinner = new JSpinner(ftWindowYdBModel);
    private String ftWindowYdBTip = "Set the lower limit of the y-axis in dB.";
    
    private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
    private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

    /**
     * Call the super constructor and set various GUI characteristics 
     * as well as the tip strings. Also store references to the main GUI
     * and its analysis parameters and set the frame title.
     *  
     * @param gc graphics configuration of the frame
     * @param mainGUI the main GUI
     */
    WindowFunctionWindow(GraphicsConfiguration gc, FRTmain mainGUI){
        super(gc);
        
        ourFrame = this;
        ourGUI = mainGUI;
        
        this.getContentPane().setLayout(new  BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        getContentPane().setLayout(new  BorderLayout());
        
        ourPanel = new FunctionPanel();
        
        analysisParams =  ourGUI.getAnalysisParamsWindow();

        // ==== Control panel ====
        
        JPanel paramsPanel = new JPanel(flowLayoutCenter);

        ftWindowXbinsLabel.setToolTipText(ftWindowXbinsTip);
        ftWindowXbinsSpinner.setToolTipText(ftWindowXbinsTip);
        ftWindowYdBLabel.setToolTipText(ftWindowYdBTip);
        ftWindowYdBSpinner.setToolTipText(ftWindowYdBTip);
 
 
        //============ Add listeners ============
 
        ftWindowXbinsSpinner.addChangeListener(parameterListener);
        ftWindowYdBSpinner.addChangeListener(parameterListener);
        
        paramsPanel.add(ftWindowXbinsLabel);
        paramsPanel.add(ftWindowXbinsSpinner);
        paramsPanel.add(ftWindowYdBLabel);
        paramsPanel.add(ftWindowYdBSpinner);
      
        JPanel resultPanel = new JPanel(flowLayoutLeft);
        resultPanel.add(resultLabel);
        
        add(paramsPanel, BorderLayout.PAGE_START);
        add(ourPanel, BorderLayout.CENTER);
        add(resultPanel, BorderLayout.PAGE_END);
        
        int sizeX = 631;
        int sizeY = 610; 
        setPreferredSize(new Dimension(sizeX, sizeY)); 
        pack();
        setVisible(true);        

        // ==== End Control panel ====
        
        function = analysisParams.getFFTWindowFunctionName();
        parameterName = analysisParams.getFFTParameterName();

        //set frame title
        if (parameterName.equals("")) {
            parameterString = "";
        }
        else {
            parameterString = analysisParams.getRawFFTWindowParameter();
            parameter = analysisParams.getFFTparameterValue();
        }
        ourFrame.setTitle("Window Function " + function + " " + parameterName + " " + parameterString);

    }
    
    /**
     * Any spinner change repaints the frame, which recomputes the window and its transform.
     */
    private ChangeListener parameterListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            ourFrame.repaint();
        }
    };

    /**
     * This class includes methods for rendering the window function and FT(window)
     */
    private class FunctionPanel extends JPanel {
        
        private static final long serialVersionUID = 1L;
        
        FunctionPanel() {
            ourPanel = this;
        }
 
    //============ paintComponent ============ 
    /**
     * Plot the window function and the Fourier transform of the window function 
     */
        
    @Override
    public void paintComponent (Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(ourGUI.getSettings().getAnalysisBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        //dimensions of the plot area
        plotWidth= Math.max(ourPanel.getWidth() - 2*xMargin, 1);	//at least one pixel in a narrow frame
        // Two plots are stacked, with a top margin, a gap and a bottom margin. For example, a 500
        // px panel gives (500 - 30 - 40 - 30) / 2 = 200 px per plot.
        plotHeight = (ourPanel.getHeight() - yMargin - yMargin2 - yMargin) / 2; //allow room for labels

        //read spinners
        // Below half the window width, 2 * plotWidth, as the transform has no more bins.
        binLimit = Math.min((Integer) ftWindowXbinsSpinner.getValue(), 2 * plotWidth - 1);
        // The spinner holds a positive number. The plot works in negative dB below 0.
        dBLimit = -((Integer) ftWindowYdBSpinner.getValue());
        
        // ============ Two-sided plot ============
        
        windowWidth = plotWidth * 4;
        // Transform length grows with the bins shown so the zoomed-in spectrum stays smooth. For
        // example, plotWidth 511 gives windowWidth 2044, and with binLimit 40 that is 817,600.
        // It is kept to at most 2^22 points, which still gives each bin over 500 of them.
        extendedN = (int) Math.min((long) windowWidth * binLimit * 10, 1 << 22); //arbitrary factor for oversampling the FT!
        //round up to the next power of 2
        if(Integer.bitCount(extendedN) != 1) {
            extendedN = Integer.highestOneBit(extendedN) << 1;
        }
        double samplesPerPixel = (double) windowWidth / plotWidth;

        windowFunction = WindowFunction.windowFunction(function,windowWidth, parameter);
        
        //find the maximum of the window function for scaling
        windowFunctionMax = 0;
        for (int i = 0; i < windowWidth; i++) {
           windowFunctionMax = Math.max(windowFunction[i], windowFunctionMax);
        }
        
        // Pixels per unit of amplitude, so the window's peak reaches the full plotHeight.
        windowFunctionScale = plotHeight / windowFunctionMax;

        g2d.setColor(ourGUI.getSettings().getAxisColor());
        int xBase = xMargin, yBase = plotHeight + yMargin;
        
        if (windowFunction.length > 0) {

            //draw the X axis            

            g2d.setColor(ourGUI.getSettings().getAxisColor());
            g2d.drawLine(xBase, yBase, xBase + plotWidth, yBase);
            
            //calibrate
            Utils.calibrateX(g2d, plotWidth, 0, 1, xBase, yBase, 
                    Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, 5, Utils.getIndexLabel());
            
            //draw the Y axis
            Utils.calibrateY(g2d, windowFunctionScale, windowFunctionMax, 
                    xBase, yBase, plotWidth, 
                    Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4, Utils.getAmplitudeLabel());
        }
        
        // ============ Plot window function ============
        
        g2d.setColor(ourGUI.getSettings().getFFTWindowColor());

        int prevScaledY = yBase - (int) Math.round(windowFunction[0] * windowFunctionScale);

        for (int i = 0; i < plotWidth; i++) {
            int sample = (int) Math.round(i * samplesPerPixel);
            // Keeps the rounded sample index inside the array.
            sample = Math.min(sample, windowFunction.length - 1);
            int scaledY = yBase - (int) Math.round(windowFunction[sample] * windowFunctionScale);
            g2d.drawLine(xBase + i, prevScaledY, xBase + i + 1, scaledY);
            prevScaledY = scaledY;
        }  
                
        // ==== Plot the FT of the window ====
         
        //FT
        SpectrumBinList windowFT = FourierTransform.simpleLogFFT(windowFunction, extendedN);
        //scale
        double niceDBLimit = Utils.getNiceAxisTop(dBLimit);      
        // Reused as pixels per dB for the second plot, so the rounded dB limit spans about
        // plotHeight.
        windowFunctionScale = plotHeight / Utils.getNiceAxisTop(- niceDBLimit);

        // This many transform indices make one bin of the unpadded window. For example, 1,048,576
        // / 2044 ≈ 513.
        double samplesPerFreq = (double) extendedN / windowWidth; //# of samples per one FT output index
        // The full plot width spans 2 * binLimit bins, binLimit on each side of zero. So this is
        // transform indices per pixel.
        samplesPerPixel = (double) binLimit / plotWidth * samplesPerFreq * 2; // 2 halves in the displayed area
                
        //draw the second axis    
        g2d.setColor(ourGUI.getSettings().getAxisColor());
        xBase = xMargin;
        // This is the 0 dB line at the top of the second plot. Negative dB values are drawn below
        // it, down to yBase + plotHeight.
        yBase = plotHeight + yMargin + yMargin2;
        Utils.calibrateY(g2d, windowFunctionScale, niceDBLimit, xBase, yBase, plotWidth,
                Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4, Utils.getAmplitudeDBLabel());        
        // Zero frequency sits at the centre of the plot, with plotWidth / 2 / binLimit pixels per
        // bin. Negative offsets are labelled on the left half.
        Utils.calibrateX(g2d, ((double) plotWidth / 2) / binLimit, 0 ,binLimit, 
                xBase + plotWidth / 2, yBase + plotHeight,
                Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.KEEP_NEG, 5, "Frequency Offset [bins]");

        // ==== Plot ====

        int prevLeftX = xBase;
        int prevRightX = xBase + plotWidth;
        
        // Starts at the outermost frequency. Amplitudes are clamped to dBLimit so the curve never
        // leaves the plot area.
        double limitedY = Math.max(dBLimit,
                windowFT.getBinByIndex((int) Math.round((plotWidth / 2) * samplesPerPixel)).
                getAmplitude());
                
        prevScaledY = yBase 
                        - (int) Math.round(limitedY * windowFunctionScale);

        g2d.setColor(ourGUI.getSettings().getPlotColor());

        // Walks from the highest shown frequency down to zero. Each value is drawn twice, once
        // from the left edge and once from the right edge, so both halves meet at the centre as a
        // mirror image.
        for (int i = plotWidth / 2; i >= 0; i--) {        
            int sample = (int) Math.round(i * samplesPerPixel);
            limitedY = Math.max(dBLimit, windowFT.getBinByIndex(sample).getAmplitude());

            int scaledY = yBase 
                        - (int) Math.round(limitedY * windowFunctionScale);

            g2d.drawLine(prevLeftX, prevScaledY, prevLeftX + 1, scaledY);
            g2d.drawLine(prevRightX, prevScaledY, prevRightX - 1, scaledY);        
            prevLeftX++; prevRightX--;
            prevScaledY = scaledY;
        } 
        
        // samplesPerFreq is passed in, so the search starts one bin from zero. The result is in
        // bins of the unpadded window, not transform indices.
        mlWidth = mainLobeWidth(windowFT, samplesPerFreq); //measured in bins of the UNDERLYING FT!
        mlWidthValue.setText(String.format("%.3f", mlWidth));
        
        //find the maximum sidelobe height and location after the main lobe
        int start = (int) Math.ceil(mlWidth) * extendedN / windowWidth;
        int maxSideLobeIdx = start;
        maxSideLobeValue = - Double.MAX_VALUE ;
        for (int i = start; i < windowFT.getSize(); i++) {
            if(windowFT.getBinByIndex(i).getAmplitude() > maxSideLobeValue) {
                maxSideLobeValue = windowFT.getBinByIndex(i).getAmplitude();
                maxSideLobeIdx = i;
            }
        }
        // Converts the index of the largest side lobe back to bins.
        maxSideLobeF = (double) maxSideLobeIdx * windowWidth / extendedN;
        
        //equivalent noise bandwidth in bins
        nenbw = nenbw(windowFunction);
        enbwCF = enbwCorrection(nenbw);
        
        // If formatting throws, the result label is set to an empty string.
        String result = "";
        try {
        result = "<html>Window width: " + windowWidth
                + "   " + "Transform width:" + extendedN + "<br>"
                + "Main Lobe Width [bins]: " + String.format("%.3f", mlWidth)
		        + "   " + "NENBW: " + String.format("%.3f", nenbw)
		        + " " + "Correction Factor: " + String.format("%.3f", enbwCF) + " dB" + "<br>"
		        + "Max Side Lobe Freq.: " + String.format("%.3f", maxSideLobeF)
		        + "   " + "Max. Side Lobe dB: " + String.format("%.3f", maxSideLobeValue)
        	    + "<br>"
        		+ "</html>";
        } catch(IllegalFormatException f) {
        	System.out.println("Illegal format exception in DFT: " + f.getMessage());
        } catch(FormatterClosedException c) {
        	System.out.println("Formatter closed exception in DFT:" + c.getMessage());
        }
        
        resultLabel.setText(result);
    } //paint component
    } //function panel
    
    //================ Private Helpers ================
    //returns a fractional main lobe width in the FT, defined as
    //the last frequency index before the amplitude rises again.
    private double mainLobeWidth(SpectrumBinList spectrum, double samplesPerFreq) {
        // Begins one bin from zero and walks outward while the amplitude does not rise. Equal
        // values keep the walk going. If the amplitude never rises, the result is the last index
        // converted to bins.
        int startSample = (int) Math.floor(samplesPerFreq);
        double currentAmp = spectrum.getBinByIndex(startSample).getAmplitude();
        
        double result = 0;
        int i = startSample;
        while((i < spectrum.getSize()) && !(spectrum.getBinByIndex(i).getAmplitude() > currentAmp)) {
            currentAmp = spectrum.getBinByIndex(i).getAmplitude();
            result = (double) i * windowWidth / extendedN;
            i++;
        }
        return(result);
    }
    
    //calculates and returns the normalized equivalent noise bandwidth (nenbw)
    //in bins for a given window
    private double nenbw(double[] window) {
        double s1 = 0.0;
        double s2 = 0.0;
        for (int i = 0; i < window.length; i++) {
            s1 += window[i];
            s2 += window[i] * window[i];
        }
        // NENBW is N * sum(w^2) / (sum w)^2. A rectangular window gives 1.0 and a Hann window
        // gives about 1.5. An empty or all-zero window divides 0 by 0 and gives NaN.
        return(window.length * s2 / (s1 * s1));
    }
    
    //equivalent noise bandwidth correction in dB
    private double enbwCorrection(double nenbw) {
        // For example, NENBW 1.5 gives 10 * log10(1.5) ≈ 1.76 dB.
        return(10 * Math.log10(nenbw));
    }

}
