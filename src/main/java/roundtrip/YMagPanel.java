/*
 * A vertical slider from 1 to 100, starting at 1, sits in a white box between two blank labels,
 * with a black border around it. Every change of the slider value calls yMagEvent on each
 * registered listener, in the order they were added. The event carries no value, so listeners read
 * the magnification back through getSliderValue.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JPanel used to interact with the y magnification (zoom) in the analysis component of the GUI
 */

class YMagPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * The minimum of 1 keeps the magnification from ever being zero.
     */
    private JSlider slider = new JSlider(JSlider.VERTICAL, 1, 100, 1);
    private String sliderTip = "Use the slider to change the vertical amplitude magnification (zoom).";
    
	private List<YMagListener> listeners = new ArrayList<YMagListener>();
    
// ====== attach listeners ======
 
    private void toDoOnAction() {
    	for (YMagListener listener : listeners) {
    		listener.yMagEvent();
    	}
    }
         
// ============ end listeners ============


	YMagPanel() {
		
		//y-axis zoom
        slider.setToolTipText(sliderTip);
        slider.setBackground(Color.WHITE);
 
        //call the shared method
        slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// This runs for each value change while the knob is dragged, not only on release.
				YMagPanel.this.toDoOnAction();
			}
        });

        //the y magnification panel is boxed in
        Box inputYsliderPanel = Box.createVerticalBox();
        inputYsliderPanel.setBackground(Color.WHITE);
        inputYsliderPanel.setOpaque(true);
        // The opaque blank labels pad white space above and below the slider.
        JLabel whiteLabel1 = new JLabel(" ");
        whiteLabel1.setBackground(Color.WHITE);
        whiteLabel1.setOpaque(true);
        JLabel whiteLabel2 = new JLabel(" ");
        whiteLabel2.setBackground(Color.WHITE);
        whiteLabel2.setOpaque(true);
        inputYsliderPanel.add(whiteLabel1);
        inputYsliderPanel.add(slider);
        inputYsliderPanel.add(whiteLabel2);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.black));
        
        // With no constraint given, BorderLayout puts the box in the center.
        add (inputYsliderPanel);        
	}

	//interface
	interface YMagListener {		
			void yMagEvent();			
	}
	
	//callbacks
	void addListener (YMagListener l) {
		// Nothing checks for duplicates, so a listener added twice is called twice per change.
		listeners.add(l);
	}
	
    //================ Accessors ================
 
    public int getSliderValue() { return(slider.getValue()); };
    /**
     * A new value fires the change listener, so listeners run just as for a user move.
     */
    public void setSliderValue(int s) { slider.setValue(s); };
    
    public int getSliderMax() { return(slider.getMaximum()); };
    
}
