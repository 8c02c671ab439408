package roundtrip;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Draws each synthesis component over 0..360 degrees in the left half, and its amplitude spectrum
 * in the right half.
 */
class ComponentPanel extends JPanel
    {
	private static final long serialVersionUID = 1L;
	private FRTmain        ourGUI;
    private SynthesisWindow synthesis;
    
 
  /***********************************************************************************************
  *
  *  Constructor()
  *
  ************************************************************************************************/
      
  ComponentPanel(FRTmain mainGUI, SynthesisWindow s)   
    { 
    ourGUI        = mainGUI;
    synthesis = s;
   }         // end of constructor

     
  /***********************************************************************************************
  *
  *   Paint panel:   Plot the components and their spectrum
  *
  ************************************************************************************************/

  public void paintComponent(Graphics g)  
    {
    super.paintComponent(g);

    double  scale = synthesis.getScale();                                        // Amplitude scale factor in pixels per (amplitude_unit)
    SpectrumBinList ourHarmonics = ourGUI.getSynthParams().getHarmonicList();// Manage our list of harmonics
    int numHarmonics = ourHarmonics.getSize();
    
    // Both plots share this middle baseline. Screen Y grows downward, so positive amplitudes are
    // drawn above it.
    int yComponentBase = getHeight() / 2;                                        // Y base for plots  
    int xMargin = Utils.getXmarginL();             
    int xComponentBase;
    int xSpectrumBase;
    int ySpectrumBase;

    Graphics2D g2d = (Graphics2D) g;                                   // Cast Graphics object to Graphics2D
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setColor(ourGUI.getSettings().getSynthesisBackground());
    g2d.fillRect(0, 0, getWidth(), getHeight());   
    g2d.setStroke(new BasicStroke(1.0F));

    // Each half loses a margin on both sides. For example, a width of 800 with a margin of 40
    // gives 320.
    int xComponentWidth  = ((getWidth() / 2) - (xMargin * 2));
    xComponentBase = xMargin;
    xSpectrumBase  = (getWidth() / 2) + xMargin;
    ySpectrumBase  = yComponentBase;

    if (ourGUI.getSynthParams().getDisplayComponents())  // ---- Display components -----
         {
         g2d.setColor(ourGUI.getSettings().getAxisColor());
         g2d.drawLine(xComponentBase, yComponentBase, xComponentBase + xComponentWidth, yComponentBase);  // Draw X axis
         Utils.calibrateX(g2d, (double)xComponentWidth/360.0, 0.0, 360.0, xComponentBase, yComponentBase, 
                 Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, 4, Utils.getAngleLabel()); 
         Utils.calibrateY(g2d, scale, synthesis.getWave().getMaxAmplitude(), xComponentBase, yComponentBase, xComponentWidth,
                 Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.KEEP_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4, Utils.getAmplitudeLabel()); 
         
         g2d.setColor(ourGUI.getSettings().getPlotColor());
         
         int componentX1;                                                          // Intialize the first point of the curve
         int componentY1;
         int componentX2=0, componentY2=0;

         double freq=1, amp=1, phase=0;
         double angle = 0.0;
         double componentResultY;
         // Degrees per pixel, so the points 0..xComponentWidth cover exactly 0..360. For example,
         // 360 pixels gives 1 degree per pixel.
         double dAngle = 360.0 / (double)xComponentWidth;
         
         double maxFreq = 0.0;
         
         for (int j=0; j<numHarmonics; j++)                                        // Plot the components
             {                                               
             freq               = ourHarmonics.getBinByIndex(j).getFreqFactor();   // Fetch the components parameters
             maxFreq = Math.max(maxFreq, freq);
             amp                = ourHarmonics.getBinByIndex(j).getAmplitude();                    
             phase              = ourHarmonics.getBinByIndex(j).getPhase();           
                     
             componentX1 = xComponentBase;                                         // Intialize the first point of the curve
             componentY1 = yComponentBase;
             angle = 0.0;
             
             for (int i = 0; i <= xComponentWidth; i++)                            // Step across X axis, making one pixel at a time ...
                 { 
                 // A zero frequency factor is drawn as a flat line at the amplitude, not as
                 // sin(phase).
                 if (freq == 0.0)  componentResultY = amp;                         // Consider case where freq == 0 (DC component)
                 else              componentResultY = amp * Math.sin( Math.toRadians( (angle * freq) + phase));
                 componentX2 = xComponentBase + i;                                 // Always increment X
                 componentY2 = (yComponentBase - (int)Math.round(componentResultY * scale));      // Decrement Y 
                 
                 // The first pixel only sets the starting point, so no line is drawn from the
                 // baseline.
                 if (i > 0) g2d.drawLine(componentX1,componentY1, componentX2,componentY2); // After first point, draw line to new point    

                 componentX1 = componentX2;                                        // Plug the new coordinates into the start of the line
                 componentY1 = componentY2;
                 angle += dAngle;
                 }
             }
         }

    if (ourGUI.getSynthParams().getDisplaySpectrum()) // ----- Display Spectrum ------ 
         {
         int spectrumWidth  = ((getWidth() / 2) - (xMargin * 2));
         plotSpectrum(g2d, spectrumWidth, xSpectrumBase, ySpectrumBase, ourHarmonics, scale, synthesis.getWave().getMaxAmplitude());
         }
    } // end of paintComponent  method


 /*************************************************************************
 *
 *              Plot Spectrum   
 * 
*************************************************************************/
  
private void plotSpectrum(Graphics2D g2d, int widthPx, int xBase, int yBase, SpectrumBinList harmonics, double scale, double maxAmp)
  {
  int             spectrumY2;
  int spectrumX2;
    
  g2d.setColor(ourGUI.getSettings().getAxisColor());
  g2d.setFont(Utils.getAxisFont());
  g2d.drawLine(xBase, yBase, xBase+widthPx, yBase);  // Draw X axis
  
  int nFreqs = harmonics.getSize();                                      // Fetch data form harmonic list
  // The axis range always includes 0, because a positive minimum is lowered to 0 and the maximum
  // is at least 1, which also gives a lone DC component a width.
  double minFreq = Math.floor(harmonics.getMinFreq());
  if (minFreq > 0.0)  minFreq = 0.0;
  double maxFreq = Math.max(Math.ceil(harmonics.getMaxFreq()), 1.0);
      
  double pixelsPerHz = widthPx / (maxFreq - minFreq);
  // For example, a minimum of -2, a maximum of 8 and 400 pixels give 40 pixels per unit, and zero
  // frequency lies 80 pixels right of xBase.
  double xBase2 = xBase - minFreq * pixelsPerHz;       // xBase2 is the equivalent of X=0 after accounting for negative freqs
  double ampl;                                                          
  
  spectrumX2 = 0;
  int nXticks = nFreqs;   
  // With more than 10 frequencies, the axis uses 5 ticks instead of one per frequency.
  if (nFreqs > 10)  nXticks = 5;                              // If more than 10 frequencies, use fewer ticks on axis
    
  // The X axis is labelled from minFreq to maxFreq on the lines' scale, whatever the sort order.
  Utils.calibrateX(g2d, pixelsPerHz, minFreq,
          maxFreq, xBase, yBase, Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, 
          nXticks, "Frequency");  
  
  // The Y axis is drawn at the zero-frequency pixel, not at the left edge.
  Utils.calibrateY(g2d, scale, maxAmp,  (int)Math.round(xBase2), yBase, widthPx,
          Utils.AxisOmit0.OMIT0, Utils.AxisOmitNeg.OMIT_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4, null);

  g2d.setColor(ourGUI.getSettings().getPlotColor());
  
  spectrumX2 = (int)Math.round(xBase2);
  
  for (int i=0; i<nFreqs; i++)                                            // Step across X axis, making one harmonic at a time ...
    { 
    spectrumX2 = (int)Math.round((xBase2 + (harmonics.getBinByIndex(i).getFreqFactor() * pixelsPerHz)));
    
    ampl = harmonics.getBinByIndex(i).getAmplitude();
        
    // A negative amplitude gives a line drawn below the baseline.
    spectrumY2 = yBase - (int)Math.round(ampl * scale);
       
    g2d.drawLine(spectrumX2, yBase, spectrumX2, spectrumY2);   // draw a line up the peak        
    } 

  } // end of plotSpectrum method    
     
    } // end of ComponentPanel class
