package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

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
		byte[] data = new byte[frames * 2];
		for (int i = 0; i < frames; i++) {
			short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		File wav = File.createTempFile("wavepanel", ".wav");
		wav.deleteOnExit();
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, wav);

		SwingUtilities.invokeAndWait(() -> mainGUI = new FRTmain());
		// Open shows a file chooser; a timer picks the file in it.
		Timer chooserTimer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					((Timer) e.getSource()).stop();
					chooser.setSelectedFile(wav);
					chooser.approveSelection();
				}
		});
		chooserTimer.start();
		SwingUtilities.invokeLater(() -> findButton(mainGUI.getAnalysisParamsWindow(), "Open").doClick());
		for (int i = 0; i < 100 && mainGUI.getAnalysisParamsWindow().getAnalysisWindow() == null; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> { });
		wavePanel = mainGUI.getAnalysisParamsWindow().getAnalysisWindow().getftWavePanel();
	}

	@AfterAll
	static void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private static AbstractButton findButton(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = findButton((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void windowButtonShowsTheMarksSpan() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			wavePanel.getInputOrDecayPanel().setMark1Samples(6000);
			wavePanel.getInputOrDecayPanel().setMark2Samples(10000);
			wavePanel.getInputOrDecayPanel().markMovedActions();
			findButton(wavePanel.getQuickPanel(), ">| |<").doClick();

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
			assertTrue(spp * width >= frames && (spp - 1) * width < frames, spp + " samples per pixel over " + width);
			assertEquals(0, wavePanel.getStartTimeSamples());
			assertEquals(frames - 1, wavePanel.getEndTimeSamples());

			wavePanel.getZoomPanPanel().setSliderValue(wavePanel.getZoomPanPanel().getSliderMax());
			assertEquals(1, wavePanel.getSamplesPerPixel());
			assertTrue(wavePanel.getEndTimeSamples() - wavePanel.getStartTimeSamples() <= width);
		});
	}
}
