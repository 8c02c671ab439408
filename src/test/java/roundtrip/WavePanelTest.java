/*
 * Opens a three-second 440 Hz sine sampled at 8000 Hz through the GUI once, then drives the input
 * wave panel's marks, window button and zoom slider and checks the sample span and samples per
 * pixel it shows. The main window and its wave panel are static, set up in @BeforeAll and shared
 * by both tests, which touch Swing only inside invokeAndWait.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opens a 3 second wave through the Open button, as a user does, and drives the input wave panel.
 * Needs a display (xvfb-run).
 */
class WavePanelTest {
	private static final int frames = 24000;		// 3 s at 8000 Hz
	private static FRTmain mainGUI;
	private static WavePanel wavePanel;

	@BeforeAll
	static void openFile() throws Exception {
		short[] samples = new short[frames];
		for (int i = 0; i < frames; i++)
			samples[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
		mainGUI = GuiTestHelper.openInNewMain(GuiTestHelper.writeWav(8000, samples), "Left");
		wavePanel = mainGUI.getAnalysisParamsWindow().getAnalysisWindow().getftWavePanel();
	}

	@AfterAll
	static void close() {
		// Disposes every window, including any opened while loading the file, not only the main
		// one.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void windowButtonShowsTheMarksSpan() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Marks at 6000 and 10000 span 4001 samples, counting both ends.
			wavePanel.getInputOrDecayPanel().setMark1Samples(6000);
			wavePanel.getInputOrDecayPanel().setMark2Samples(10000);
			wavePanel.getInputOrDecayPanel().markMovedActions();
			GuiTestHelper.button(wavePanel.getQuickPanel(), ">| |<").doClick();

			int width = wavePanel.getXWaveWidthPx();
			assertEquals(6000, wavePanel.getStartTimeSamples());
			assertTrue(wavePanel.getEndTimeSamples() >= 10000);
			// the least samples per pixel that hold the 4001 samples of the span
			assertEquals((int) Math.ceil(4001.0 / width), wavePanel.getSamplesPerPixel());
		});
	}

	@Test
	void lowestZoomFitsTheFileAndHighestIsOneSamplePerPixel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			int width = wavePanel.getXWaveWidthPx();
			wavePanel.getZoomPanPanel().setSliderValue(0);
			int spp = wavePanel.getSamplesPerPixel();
			// The two bounds make spp the ceiling of 24000 / width; a width of 800 pixels gives
			// 30.
			assertTrue(spp * width >= frames && (spp - 1) * width < frames, spp + " samples per pixel over " + width);
			assertEquals(0, wavePanel.getStartTimeSamples());
			assertEquals(frames - 1, wavePanel.getEndTimeSamples());

			wavePanel.getZoomPanPanel().setSliderValue(wavePanel.getZoomPanPanel().getSliderMax());
			assertEquals(1, wavePanel.getSamplesPerPixel());
			// At one sample per pixel the shown span can be no wider than the panel.
			assertTrue(wavePanel.getEndTimeSamples() - wavePanel.getStartTimeSamples() <= width);
		});
	}
}
