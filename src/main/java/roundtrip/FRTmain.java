/*
 * Builds and owns the main window. It creates the colour settings dialog and the Analysis and
 * Synthesis panels, passing this frame to each, puts the two panels in tabs and opens the settings
 * from a menu. Other windows reach each other through its getters. It also keeps the last position
 * and size of the Analysis window so the next one can reopen there. main builds it on the Swing
 * event thread.
 */
package roundtrip;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main window: the Analysis and Synthesis parameter panels as two tabs, and the colour
 * Settings reached from the menu. Starts the program.
 */
class FRTmain extends JFrame {
	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane = new JTabbedPane();
	private Settings settings;
	private AnalysisParameters analysisParams;
	private SynthesisParameters synthParams;
	private Point analysisLastPosition;
	/**
	 * Starts at 1000 by 800 pixels until setAnalysisLastSize replaces it.
	 */
	private Dimension analysisLastSize = new Dimension(1000, 800);

	FRTmain() {
		setTitle("Fourier Round Trip");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Settings is created first, so getSettings already returns it while the two panels are
		// being constructed.
		settings = new Settings(this);
		analysisParams = new AnalysisParameters(this);
		synthParams = new SynthesisParameters(this);
		tabbedPane.addTab("Analysis", analysisParams);
		tabbedPane.addTab("Synthesis", synthParams);
		add(tabbedPane);

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Settings");
		JMenuItem colours = new JMenuItem("Colours...");
		colours.addActionListener(e -> settings.setVisible(true));
		menu.add(colours);
		menuBar.add(menu);
		setJMenuBar(menuBar);

		// pack sizes the frame first, so getWidth below gives the packed width.
		pack();
		// the first Analysis window opens beside the main window
		analysisLastPosition = new Point(getWidth(), 0);
	}

	public void showAnalysisTab() {
		tabbedPane.setSelectedComponent(analysisParams);
	}

	public void showSynthesisTab() {
		tabbedPane.setSelectedComponent(synthParams);
	}

	public Settings getSettings() {
		return settings;
	}

	public AnalysisParameters getAnalysisParamsWindow() {
		return analysisParams;
	}

	public SynthesisParameters getSynthParams() {
		return synthParams;
	}

	public JFrame getMainWindow() {
		return this;
	}

	public Point getAnalysisLastPosition() {
		return analysisLastPosition;
	}

	public void setAnalysisLastPosition(Point p) {
		analysisLastPosition = p;
	}

	public Dimension getAnalysisLastSize() {
		return analysisLastSize;
	}

	public void setAnalysisLastSize(Dimension d) {
		analysisLastSize = d;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new FRTmain().setVisible(true));
	}
}
