/*
 * Starts the program through main, finds its visible main window on the event thread, then checks
 * the two tab titles, that showSynthesisTab selects the synthesis parameters panel, and that the
 * first menu's first item shows Settings.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FRTmainTest {

	@Test
	void mainShowsBothTabsAndItsMenuOpensTheSettings() throws Exception {
		FRTmain.main(new String[0]);
		// A one-element array lets the event-thread lambda hand the found window back to the test.
		FRTmain[] main = new FRTmain[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof FRTmain && f.isVisible()) {
					main[0] = (FRTmain) f;
				}
			}
		});
		assertNotNull(main[0]);
		SwingUtilities.invokeAndWait(() -> {
			// Assumes the tabbed pane is the content pane's first component; otherwise the cast
			// fails.
			JTabbedPane tabs = (JTabbedPane) main[0].getContentPane().getComponent(0);
			assertEquals("Analysis", tabs.getTitleAt(0));
			assertEquals("Synthesis", tabs.getTitleAt(1));
			main[0].showSynthesisTab();
			assertEquals(main[0].getSynthParams(), tabs.getSelectedComponent());
			main[0].getJMenuBar().getMenu(0).getItem(0).doClick();
			assertTrue(main[0].getSettings().isVisible());
		});
	}
}
