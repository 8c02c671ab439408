/*
 * Builds a strip of navigation and zoom buttons and two sync checkboxes for a WavePanel. Each
 * button press becomes a fixed command string, which is sent to every QuickButtonListener
 * registered through addListener. The sync checkboxes work differently: they reach through
 * parentPanel to the other WavePanel and copy zoom/pan or mark values into it directly. Button
 * presses do nothing until at least one listener is added.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Quick navigation and sync button panel
 */
class QuickPanel extends JPanel 
{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Inner holder for all controls; it is placed at PAGE_END so the strip sits at the bottom
	 * however tall this panel grows.
	 */
	private JPanel quickPanel;
	private JButton buttonGoToStart=new JButton("<<");
	private JButton buttonGoToMark1=new JButton("1|<");
	private JButton buttonGoToWindow=new JButton(">| |<");
	private JButton buttonGoToMark2=new JButton(">|2");
	private JButton buttonGoToEnd=new JButton(">>");
	private JButton buttonZoomMin=new JButton("Min");
	private JButton buttonZoomMinus=new JButton("-");
	private JButton buttonZoomPlus=new JButton("+");
	private JButton buttonZoomMax=new JButton("Max");
	private JLabel syncLabel=new JLabel("Sync:");
	private JCheckBox boxSyncZoom=new JCheckBox("Zoom");
	private JCheckBox boxSyncMarks=new JCheckBox("Marks");
	private String goToStartEndTip="Go to the Start or End of the track.";
	private String goToMarkTip="Go to the first or second mark.";
	private String goToWindowTip="Show the time between the marks.";
	private String zoomMaxMinTip="Set zoom to the maximum or minimum.";
	private String zoomPlusMinusTip="Zoom in or out by one step.";
	private String SyncTip="Check to synchronise zoom/pan and/or marks between Input and Average";	
	/**
	 * The sync handlers call getOtherPanel() on this at click time, not in the constructor, so the
	 * other panel only has to be linked before the first checkbox click.
	 */
	private WavePanel parentPanel;
	private FlowLayout flowLayoutCenter=new FlowLayout(FlowLayout.CENTER);
	
	/**
	 * Listeners are notified in the order they were added, and one added twice is notified twice.
	 */
	private List<QuickButtonListener> listeners = new ArrayList<>();
	
	/**
	 * Constructor for QuickPanel.
	 * @param parent the WavePanel that contains this QuickPanel
	 */
    QuickPanel(WavePanel parent)
    {
    	this.parentPanel=parent;
    	buttonGoToStart.setToolTipText(goToStartEndTip);
    	buttonGoToEnd.setToolTipText(goToStartEndTip);
    	buttonGoToMark1.setToolTipText(goToMarkTip);
    	buttonGoToWindow.setToolTipText(goToWindowTip);
    	buttonGoToMark2.setToolTipText(goToMarkTip);
    	buttonZoomMax.setToolTipText(zoomMaxMinTip);
    	buttonZoomMin.setToolTipText(zoomMaxMinTip);
    	buttonZoomPlus.setToolTipText(zoomPlusMinusTip);
    	buttonZoomMinus.setToolTipText(zoomPlusMinusTip);
    	boxSyncZoom.setToolTipText(SyncTip);
    	boxSyncMarks.setToolTipText(SyncTip);
    	// FlowLayout places components left to right in the order of the add calls below, so that
    	// order is the on-screen order.
    	quickPanel=new JPanel(flowLayoutCenter);
    	quickPanel.add(buttonGoToStart);
    	quickPanel.add(buttonGoToMark1);
    	quickPanel.add(buttonGoToWindow);
    	quickPanel.add(buttonGoToMark2);
    	quickPanel.add(buttonGoToEnd);       
    	quickPanel.add(new JLabel(" "));	//space between buttons
    	quickPanel.add(buttonZoomMin);
    	quickPanel.add(buttonZoomMinus);
    	quickPanel.add(buttonZoomPlus);
    	quickPanel.add(buttonZoomMax);
    	quickPanel.add(syncLabel);
    	quickPanel.add(boxSyncZoom);
    	quickPanel.add(boxSyncMarks);
    	setLayout (new BorderLayout());
		add(quickPanel,BorderLayout.PAGE_END);//send to the bottom
		
		// Listeners for quickPanel buttons
		buttonGoToStart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				// Listeners tell the buttons apart only by these strings: Start, End, Mark1,
				// Window, Mark2, ZoomIn, ZoomOut, ToMax and ToMin; renaming one breaks every
				// listener that matches on it.
				toDoOnAction("Start");
		    }

		});
		buttonGoToEnd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("End");
		    }
		});
		buttonGoToMark1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("Mark1");
		    }

		});
		buttonGoToWindow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("Window");
		    }

		});
		buttonGoToMark2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("Mark2");
		    }

		});
		buttonZoomPlus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("ZoomIn");
		    }

		});
		buttonZoomMinus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("ZoomOut");
		    }

		});
		buttonZoomMax.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("ToMax");
		    }

		});
		buttonZoomMin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				toDoOnAction("ToMin");
		    }
		});				
		
		boxSyncZoom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				// setSelected on a Swing checkbox fires no ActionEvent, so the other panel's
				// handler does not run and the two panels do not bounce the change back and forth.
				parentPanel.getOtherPanel().getQuickPanel().setZoomSync(boxSyncZoom.isSelected());	// Toggle the other panel's box when making this change
				// Values are pushed only when sync is switched on; unchecking leaves the other
				// panel's zoom and scroll as they are.
				if (boxSyncZoom.isSelected())
				{
					parentPanel.getOtherPanel().getZoomPanPanel().setSliderValue(parentPanel.getZoomPanPanel().getSliderValue());	// Push this panel's values to the other when synced
					parentPanel.getOtherPanel().getZoomPanPanel().setScrollValue(parentPanel.getZoomPanPanel().getScrollValue());
				}
		    }

		});
		
		boxSyncMarks.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		    {
				// Unlike zoom, the marks are copied whether the box was just checked or unchecked.
				parentPanel.getOtherPanel().getQuickPanel().setMarksSynced(boxSyncMarks.isSelected());	// Toggle the other panel's box when making this change
				parentPanel.getOtherPanel().getInputOrDecayPanel().setMark1Samples(parentPanel.getInputOrDecayPanel().getMark1Samples());
				parentPanel.getOtherPanel().getInputOrDecayPanel().setMark2Samples(parentPanel.getInputOrDecayPanel().getMark2Samples());
				// Called only after both marks are set, so the other panel reacts to the new pair
				// before it repaints.
				parentPanel.getOtherPanel().getInputOrDecayPanel().markMovedActions();
				parentPanel.getOtherPanel().getInputOrDecayPanel().repaint();
		    }

		});
		
    }
    
	/**
	 * Forwards the command to each registered listener in turn; with an empty list, the press has
	 * no effect.
	 */
	private void toDoOnAction(String button) {
		for (QuickButtonListener listener : this.listeners) {
			listener.quickEvent(button);
		}
	}
	
    void addListener(QuickButtonListener listener) {
		this.listeners.add(listener);
	}
    
    public boolean isZoomSynced()
    {
    	return boxSyncZoom.isSelected();
    }
    /**
     * Changes only the checkbox state: it fires no action and copies no zoom values, which is why
     * the sync handler can use it on the other panel.
     */
    public void setZoomSync(boolean zoomSync)
    {
    	boxSyncZoom.setSelected(zoomSync);
    }
    
    public boolean isMarkSynced()
    {
    	return boxSyncMarks.isSelected();
    }
    /**
     * Like setZoomSync, this only sets the box and leaves the marks uncopied.
     */
    public void setMarksSynced(boolean marksSynced)
    {
    	boxSyncMarks.setSelected(marksSynced);
    }
    
    interface QuickButtonListener {
    	void quickEvent(String button);
    }
}
