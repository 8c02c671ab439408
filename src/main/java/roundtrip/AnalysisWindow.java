/*
 * Builds an analysis window that stacks, top to bottom, an average-and-decay wave panel, an input
 * wave panel, a magnitude spectrum, video controls, a phase plot and a shared spectrum zoom/pan
 * bar, and shares the height among whichever of these the analysis parameters mark as shown. The
 * video buttons either step currentFrame directly or start a background thread that walks it
 * through the FT frames. Each frame step sends the frame to the spectrum plot, moves the
 * input-wave cursor and updates the video panel. The volatile stop flag plus an interrupt end any
 * running playback. Moves and resizes are written back to the main GUI so the next window opens
 * with the same geometry, and closing is handed to the analysis parameters.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

class AnalysisWindow extends JFrame
	{
	private static final long serialVersionUID = 1L;
	private WavePanel             ftWavePanel, decayWavePanel;
	private DecayPanel            decayInputPanel;
	private InputPanel            ftInputPanel;
	private AnalysisWindow        thisWindow;
	private AnalysisParameters    analysisParams;
	private SpectrumPanel         spectrumPanel;
	private VideoPanel            videoPanel;
	/**
	 * Volatile because the playback thread writes it while the Swing thread and outside callers
	 * read it. The play loops can briefly leave it at -1 or at nframes, so each thread clamps it
	 * after looping.
	 */
	private volatile int          currentFrame = 0;          // running on the currently selected FT range [0,nframes-1];
	private double                stdInterval;	                 // Standard base interval in milliseconds  
	private Thread                playThread;
	/**
	 * Written by stop() and by each button that starts playback, and re-read on every pass of the
	 * play loops, so it must be visible across threads.
	 */
	private volatile boolean      stop = false;
	private JPanel                phasePanel;
	private PhasePlotPanel        phasePlotPanel;
	private ZoomPanPanel          spectrumZoomPanel;
    private LineBorder  panelsBorder;

/***********************************************************************************************
*
*   AnalysisWindow  -- Constructor: 
*
 ************************************************************************************************/

AnalysisWindow(FRTmain mainGUI)
	{
    setTitle("Analysis");
    thisWindow        = this;
    
	analysisParams    = mainGUI.getAnalysisParamsWindow();
	
	Point newPos   = new Point(mainGUI.getAnalysisLastPosition().x, mainGUI.getAnalysisLastPosition().y+27);            
    setLocation(newPos);
    // The preferred size is set as well as the size because pack() in the constructor sizes the
    // frame from its preferred size, which keeps the saved size.
    setPreferredSize(mainGUI.getAnalysisLastSize());
    setSize(         mainGUI.getAnalysisLastSize()); 
   
    panelsBorder = new LineBorder(Color.lightGray, 3);

/*-----------------------------------------------
| Handle window closing by passing it on to the
| analysis parameters.
|-----------------------------------------------*/

    this.addWindowListener
    (
        new WindowAdapter()
            {
            // Close handling is left to the analysis parameters. The window itself does nothing
            // when it closes.
            public void windowClosing(WindowEvent windowEvent) { analysisParams.analWinCloseActions(); }
		    public void windowClosed (WindowEvent windowEvent) { }
	        }
        );

    addComponentListener
        (
        new ComponentAdapter()
            {
            // Pan limits are refreshed before the height is re-divided. Passing false skips
            // revalidate, so the resize's own layout pass applies the new preferred sizes.
            public void componentResized(ComponentEvent ce)
                {
                mainGUI.setAnalysisLastSize(thisWindow.getSize());

  				ftWavePanel              .inputPanLimits();   // Fetch input wave view X limits from input panel...
  				decayWavePanel           .inputPanLimits();
  				spectrumPanel             .spectrumPanLimits();
  			    configurePanels(false);
                }

            public void componentMoved  (ComponentEvent ce)
			    {
			    mainGUI.setAnalysisLastPosition(thisWindow.getLocation()); 
			    }
			}
        ); 
        
		decayWavePanel = new WavePanel(mainGUI, this, analysisParams.getRawWave(), InputPanel.InputFtDecay.InputDecay);
		// The cast relies on a WavePanel built in InputDecay mode returning a DecayPanel from
		// getInputOrDecayPanel.
		decayInputPanel = (DecayPanel) decayWavePanel.getInputOrDecayPanel();
		TitledBorder decayTitle = new TitledBorder(panelsBorder, "Average and Decay", TitledBorder.CENTER, TitledBorder.TOP);
		decayWavePanel.setBorder(decayTitle);
          		  		 		
		ftWavePanel = new WavePanel(mainGUI, this, analysisParams.getRawWave(),InputPanel.InputFtDecay.InputFT);
		ftInputPanel = ftWavePanel.getInputOrDecayPanel();
		TitledBorder ftWaveTitle = new TitledBorder(panelsBorder, "Input Wave", TitledBorder.CENTER, TitledBorder.TOP);
		ftWavePanel.setBorder(ftWaveTitle);
	  
		spectrumZoomPanel = new ZoomPanPanel(true);
    Responder zoomPanResponder = new Responder();       // Set up a listener to handle zoom and pan events from zoomPanPanel...
		spectrumZoomPanel.addListener(zoomPanResponder);        
		  
		// Each wave panel gets a reference to the other, linking the decay view and the input
		// view.
		decayWavePanel.setOtherPanel(ftWavePanel);  
		ftWavePanel.setOtherPanel(decayWavePanel);  
	              
		spectrumPanel = new SpectrumPanel(mainGUI, spectrumZoomPanel);
		TitledBorder spectrumTitle = new TitledBorder(panelsBorder, "Fourier Transform Frequency Spectrum", TitledBorder.CENTER, TitledBorder.TOP);
		spectrumPanel.setBorder(spectrumTitle);
		
		videoPanel = new VideoPanel(thisWindow);
		VideoResponder videoResponder = new VideoResponder();
		videoPanel.addListener(videoResponder);
		
		phasePanel = new JPanel();
		TitledBorder phaseTitle = new TitledBorder(panelsBorder, "Fourier Transform Phase Spectrum", TitledBorder.CENTER, TitledBorder.TOP);
		phasePanel.setBorder(phaseTitle);
		phasePanel.setLayout(new BorderLayout());
		phasePlotPanel = new PhasePlotPanel(mainGUI);
		phasePlotPanel.setLayout(new BorderLayout());
		phasePanel.add(phasePlotPanel);
		
		// With a vertical BoxLayout, the order of the add calls below is the top-to-bottom order
		// on screen.
		this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		
		this.add(decayWavePanel);
		this.add(ftWavePanel);
		this.add(spectrumPanel);
		this.add(videoPanel);
		this.add(phasePanel);
		this.add(spectrumZoomPanel);
		
		// Spectrum limits are set before pack(). configurePanels runs after pack() so the heights
		// it reads come from a completed layout.
		spectrumPanel.spectrumPanLimits();
		pack();
		configurePanels(true);
		repaint();


 
  	} // end of Constructor
	
/**
 * Handles the buttons of the video controls. It doesn't have any data
 * of its own.
 *
 */
	
private class VideoResponder implements VideoPanel.VideoButtonListener
	{
	
    /**
     * The button text picks the action. Step and jump actions run on the calling thread. Bck, Fwd,
     * Loop and Bounce each start a new playThread that ends when its loop finishes or stop is set.
     */
    public void videoEvent(String button)
    	{
	    		
    	switch(button)
    		{
    		case "Start"  : currentFrame = 0;
    			videoPanel.updateFrame();
    			spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
    			setVideoCursor();
    			break;
    		case "Bck"    :  stop = false;
    			playThread = new Thread(new Runnable()
    				{
    				public void run()
    					{
    					// Frame interval in milliseconds is the FT step in samples over the sample
    					// rate. For example, 441 samples at 44100 Hz gives 10 ms, and a speed of 2
    					// makes each sleep 5 ms.
    					stdInterval = 1000 * ((double)analysisParams.getFtStepSamples() / (double)analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate());
    					long time = (long)(stdInterval / videoPanel.getSpeed());
    					playBck(time);
    					videoPanel.unPauseButtons();
    					// playBck exits after decrementing past frame 0, leaving -1, so the frame
    					// is pulled back to 0.
    					if (currentFrame < 0) currentFrame = 0;
    					}
    				});
    			playThread.start();
    			break;
    		// Stepping back from frame 0 stays at 0.
    		case "StepBck":  int tmp = currentFrame - 1;
    			if (tmp < 0) tmp = 0;
    			currentFrame = tmp;
    			spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
    			setVideoCursor();
    			videoPanel.updateFrame();
    			break;
    		case "Fwd"    :  stop = false;
    			playThread = new Thread(new Runnable()
    				{
    				public void run()
    					{
    					stdInterval = 1000 * ((double)analysisParams.getFtStepSamples() / (double)analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate());
    					long time = (long)(stdInterval / videoPanel.getSpeed());
    					playFwd(time);
    					videoPanel.unPauseButtons();
    					if (currentFrame >= analysisParams.getFtNframes()) currentFrame = analysisParams.getFtNframes() - 1;
    					}
    				});
    			playThread.start();
    			break;
    		// tmp is the variable declared in the StepBck case, since all cases share the switch
    		// scope. The result is capped at the last frame, nframes-1.
    		case "StepFwd" : tmp = currentFrame + 1;
    			currentFrame = Math.min(tmp, analysisParams.getFtNframes() - 1);
    			spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
    			setVideoCursor();
    			videoPanel.updateFrame();
    			break;
    		case "End"    :  currentFrame = analysisParams.getFtNframes() - 1;
    			videoPanel.updateFrame();
    			spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
    			setVideoCursor();
    			break;
    		// Loop replays forward from the current frame, restarts at 0 each time, and runs until
    		// stop is set. The interval is recomputed on each pass, so speed changes take effect
    		// on the next pass.
    		case "Loop"   :  stop = false;
    			playThread = new Thread(new Runnable()
    				{
    				public void run()
    					{
    					while (! stop)
    						{
        					stdInterval = 1000 * ((double)analysisParams.getFtStepSamples() / (double)analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate());
        					long time = (long)(stdInterval / videoPanel.getSpeed());
    						if (! stop) playFwd(time);
    						if (! stop) currentFrame = 0;		// a stop keeps the frame it halted on
    						}
    					videoPanel.unPauseButtons();
    					if (currentFrame < 0) currentFrame = 0;
    					// Whatever frame the stop left behind is clamped into [0, nframes-1].
    					if (currentFrame >= analysisParams.getFtNframes()) currentFrame = analysisParams.getFtNframes() - 1;
    					}
    				});
    			playThread.start();
    			break;
    		// Bounce alternates forward and backward passes until stop is set.
    		case "Bounce" :  stop = false;
    			playThread = new Thread(new Runnable()
    				{
    				public void run()
    					{
    					while (! stop)
    						{
        					stdInterval = 1000 * ((double)analysisParams.getFtStepSamples() / (double)analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate());
        					long time = (long)(stdInterval / videoPanel.getSpeed());
    						if (! stop) playFwd(time);
    						// playFwd ends one past the last frame, so the decrement starts the
    						// backward pass on the last frame. With 5 frames the forward pass
    						// shows 0 to 4 and ends at 5. The decrement gives 4, and the backward
    						// pass shows 4 to 0 and ends at -1, which is clamped to 0. The turning
    						// frames therefore show twice in a row.
    						currentFrame--;
    						if (! stop) playBck(time);    						
    						if (currentFrame < 0) currentFrame = 0;
        					if (currentFrame >= analysisParams.getFtNframes()) currentFrame = analysisParams.getFtNframes() - 1;    						
    						}    						
    					videoPanel.unPauseButtons();
    					}
    				});
    			playThread.start();
    			break;
    		default:  System.out.println("Unexpected button in STFT video panel.");
    		}
    	}
	}

	
/**
 * Shows the current frame, then decrements and sleeps, until the frame drops below 0 or stop is
 * set. An interrupt from stop() cuts the sleep short, and the loop condition then sees the flag.
 */
private void playBck(long time)
	{
	while (currentFrame >= 0 && ! stop)
	    	{
			spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
			setVideoCursor();

			videoPanel.updateFrame();
	    	currentFrame--;
	    	try
	    		{
	    		Thread.sleep(time);   		
	    		}
	    	catch (InterruptedException e) { }
	    	}
	}

private void playFwd(long time)
	{
	// nframes is re-read on every pass. On exit currentFrame equals nframes unless stop ended the
	// loop first.
	while (currentFrame < analysisParams.getFtNframes() && ! stop)
    	{
		spectrumPanel.getSpectrumPlotPanel().setFrame(currentFrame);
		setVideoCursor();
		videoPanel.updateFrame();
    	currentFrame++;
    	try
    		{
    		Thread.sleep(time);
    		}
    	catch (InterruptedException e) { }
    	}
	}
	
	private class Responder
		implements ZoomPanPanel.ZoomPanListener
		{
		/**
		 * A zoom or pan recomputes the spectrum limits and redraws the spectrum. The phase panel
		 * is also redrawn because the same zoom bar serves it.
		 */
		public void zoomedPanned()                      // Handle zooming and panning events from zoomPanPanel...
			{ 
			if (spectrumPanel != null) { spectrumPanel.spectrumPanLimits();
				spectrumPanel.revalidate();
				spectrumPanel.repaint();
				}
		    if (phasePanel != null) {
                phasePanel.revalidate();
                phasePanel.repaint();
                }
                
			} 
		}  	
	


	
  	/**************************************************************************
  	 * 
  	 *                  configurePanels
  	 */ //***************************************************************************/
    
    public void configurePanels(boolean refresh)
        {
        int panels = 0;

        if (analysisParams.getFFTShowInput())          {
            if (ftWavePanel  != null) { 
                ftWavePanel.setVisible(true);     panels++;    }
            }
        else { if (ftWavePanel  != null) ftWavePanel.setVisible(false);
            }
        
        if (analysisParams.getFFTShowSpectrum())       {
            if (spectrumPanel != null) {
                spectrumPanel.setVisible(true);   panels++;
                // The video controls appear only when the spectrum is shown and the combine mode
                // is STFT.
                if (analysisParams.getFTcombine() == AnalysisParameters.FTcombine.STFT) videoPanel.setVisible(true);
                else videoPanel.setVisible(false);
                }
            }
        else { if (spectrumPanel != null) spectrumPanel.setVisible(false);
            videoPanel.setVisible(false);
            }
        
        if (analysisParams.getFFTShowPhase())          {
            if (phasePanel!= null)    { 
                phasePanel.setVisible(true);     panels++;    }
            }
        else { if (phasePanel!= null) phasePanel.setVisible(false);
            }

        if (analysisParams.getShowAvg())               {
            if (decayWavePanel != null) { 
                decayWavePanel.setVisible(true);  panels++;    }
            }
          else { if (decayWavePanel != null) decayWavePanel.setVisible(false);
                 }
        
        // Hide the spectrum zoom and pan panel if neither the spectrum nor the phase is showing...
        int spectrumZoomHeight = 0;
        if ( (! analysisParams.getFFTShowSpectrum()) && (! analysisParams.getFFTShowPhase()) )
            {
            spectrumZoomPanel.setVisible(false);
            }
        else
            {
            spectrumZoomPanel.setVisible(true);
            // The zoom bar's current height is used, so it is 0 until that bar has been laid out.
            spectrumZoomHeight = spectrumZoomPanel.getHeight();
            }
        
        int insets = thisWindow.getInsets().top;
        int availableHeight = (int)Math.ceil(thisWindow.getHeight() - insets - spectrumZoomHeight);
        if (videoPanel.isVisible())
            {
            availableHeight -= videoPanel.getHeight();
            }
        
        int height = availableHeight / Math.max(panels,1) ;
        // Every panel gets the input panel's width. Hidden panels also get the height, but
        // BoxLayout ignores invisible components.
        ftWavePanel.     setPreferredSize((new Dimension(ftWavePanel.getWidth(),     height)));
        spectrumPanel.    setPreferredSize((new Dimension(ftWavePanel.getWidth(),     height)));
        phasePanel.    setPreferredSize((new Dimension(ftWavePanel.getWidth(),     height)));
        decayWavePanel.setPreferredSize((new Dimension(ftWavePanel.getWidth(),     height)));
 
        // Only a true refresh forces a new layout. The resize listener passes false.
        if (refresh)  thisWindow.revalidate();

        } // end configurePanels  method


private void setVideoCursor()
	{
	// The cursor sample is the start mark plus one FT step per frame. For example, mark 1000, step
	// 256 and frame 3 give sample 1768.
	int cursor = getFtInputPanel().getMark1Samples() + analysisParams.getFtStepSamples() * currentFrame;
	ftInputPanel.setCursor(cursor);
	}
	
/**********************************************************************/
/*
/*    getAnalysisParmeters  --  Pass parameter object  to whomever wants it.
/*
/*********************************************************************/
	
public AnalysisParameters getAnalysisParameters() { return analysisParams;    }

/**********************************************************************/
/*
/*    getSpectrumPanel  --  Pass spectrum Panel to whomever wants it.
/*
/*********************************************************************/

public SpectrumPanel getSpectrumPanel()         { return spectrumPanel;    }
public ZoomPanPanel getSpectrumZoomPanel()     { return spectrumZoomPanel;    }

/**********************************************************************/
/*
/*    getFTWavePanel  --  Pass inputPanel   to whomever wants it.
/*
/*********************************************************************/

public WavePanel getftWavePanel()       { return ftWavePanel;                }

public InputPanel getFtInputPanel()    { return ftInputPanel;       }

public DecayPanel  getDecayInputPanel() { return decayInputPanel;        }

public VideoPanel getVideoPanel() { return videoPanel; }
/**
 * Sets the window title to "Analysis: " followed by the given text.
 * @param t - String, text to show after "Analysis: "
 */

public void setAnalysisTitle(String t)     
    {                                                    
    // The text is always prefixed with "Analysis: ".
    thisWindow.setTitle("Analysis: " + t);
    }

/**
 * Only the video panel is repainted. The spectrum plot and the input cursor keep their old frame
 * until the next video action.
 */
public void setCurrentFrame(int f)
	{
	currentFrame = f;
	videoPanel.repaint();
	}
public int getCurrentFrame() { return currentFrame; }
/**
 * The flag is set before the interrupt, so a thread woken from sleep sees stop and leaves its
 * loop. It then restores the video buttons through its own exit code.
 */
public void stop() 
	{ 
	stop = true;
	if (playThread != null) playThread.interrupt();
	}
//***************************************************************************
//***************************************************************************
//***************************************************************************

    }  // end AnalysisWindow class
