/*
 * A horizontal scroll bar for panning sits above a horizontal slider for zoom, both stacked at the
 * bottom of the panel. Both controls report through moved(), which calls every registered
 * ZoomPanListener with no argument. Listeners therefore cannot tell which control changed, and
 * read getScrollValue and getSliderValue instead. The slider can be inverted. In that case
 * setSliderValue mirrors its argument, but getSliderValue returns the raw model value. Callers set
 * the scroll range and increments through the setters.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Custom JPanel thats used to interact with zoom and pan in the analysis component of the GUI
 */
class ZoomPanPanel extends JPanel {

	private static final long serialVersionUID = 1L;

    /**
     * The initial visible amount of 10 over the range 0 to 100 means the highest value the bar can
     * reach is 90.
     */
    private JScrollBar scroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, 10, 0, 100);
	private String scrollTip = "Use the scrollbar to traverse the input wave.";
    
	/**
	 * The maximum is read only at construction, and setSliderMax changes the slider but not this
	 * field.
	 */
	private int sliderMax = 200;
	/**
	 * These pixels of empty border on each side narrow the track, and getSliderBend exposes the
	 * inset to callers.
	 */
	private static final int sliderBend = 10;
	private JSlider slider = new JSlider(JSlider.HORIZONTAL, 
                                         0, sliderMax, 
                                         0);

    private String sliderTip = "Use the slider to change the horizontal time magnification (zoom).";   
	
	private List<ZoomPanListener> listeners = new ArrayList<ZoomPanListener>();
	
	// ============ attach listeners ============
 
    private void moved() {
        for (ZoomPanListener zpl : listeners) {
			zpl.zoomedPanned();
		}
    }

	/**
	 * Create a ZoomPan panel, optionally with an inverted slider
	 */
	ZoomPanPanel(boolean invertSlider) {
		
		//side panning
        scroll.setToolTipText(scrollTip);
		scroll.setBackground(Color.WHITE);
        // Adjustment events also fire on setScrollValue and setScrollValues, so listeners run for
        // programmatic moves too.
        scroll.addAdjustmentListener( new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				ZoomPanPanel.this.moved();
			}
        });

        //time magnification
        slider.setToolTipText(sliderTip);
        slider.setPaintTicks(false);
        slider.setPaintLabels(false);
        slider.setEnabled(true);
        slider.setValue(0);
        slider.setInverted(invertSlider);
        // The value is set before the change listener is attached, so no event fires during
        // construction.
        if(invertSlider) slider.setValue(sliderMax);
        slider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				ZoomPanPanel.this.moved();
			}
        });
		
		//narrow the slider
		slider.setBorder(new EmptyBorder(0, sliderBend, 0, sliderBend));
		
		//locate the scroll bar over the slider and wrap it to avoid extra width
        Box fixedBox = Box.createVerticalBox();
		fixedBox.add(scroll);
		fixedBox.add(slider);
		
		setLayout(new BorderLayout()); //to avoid any extra width for the slider
		
        add(fixedBox,BorderLayout.PAGE_END);	
	}
	
	interface ZoomPanListener {
			void zoomedPanned();
	}	

	//callbacks
	void addListener (ZoomPanListener l) {
		listeners.add(l);
	}
	
	// ============ Accessors ============ 
	
	public int getSliderValue() { 
	    return(slider.getValue()); 
	}
	
	public void setSliderValue(int s) {		
        int val = s;
        // The mirroring uses the current maximum: with a maximum of 200, passing 50 to an inverted
        // slider stores 150.
        if(slider.getInverted()) val = slider.getMaximum() - s; 
        slider.setValue(val);
	}

	public int getSliderMax() { return(slider.getMaximum()); }
	public void setSliderMax(int m) { slider.setMaximum(m); }

	public void setSliderMin(int m) { slider.setMinimum(m); }

	public int getSliderBend() { return(sliderBend); }

	public int getSliderExtent() { return(slider.getExtent()); }
	
	/**
	 * This is true during a drag, so callers can tell intermediate values from the final one.
	 */
	public boolean isSliderAdjusting() { 
		return(slider.getModel().getValueIsAdjusting()); 
	}
	
	public int getScrollValue() { return(scroll.getValue()); }

	public void setScrollBlockIncrement(int inc) { 
		scroll.setBlockIncrement(inc); 
	}

	public void setScrollUnitIncrement(int inc) {
		scroll.setUnitIncrement(inc); 
	}

	public void setScrollValue(int v) {
		scroll.setValue(v); 
	}
	
	/**
	 * Sets value, extent, minimum and maximum in one model update.
	 */
	void setScrollValues(int current, int visible, int start, int end) {
		scroll.setValues(current, visible, start, end); 
	}
	
	public boolean isScrollAdjusting() { 
		return(scroll.getModel().getValueIsAdjusting()); 
	}
	
	void scrollRepaint() {
		scroll.repaint();  
	}
	
} // end ZoomPanPanel
