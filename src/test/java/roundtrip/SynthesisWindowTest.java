package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static roundtrip.GuiTestHelper.all;
import static roundtrip.GuiTestHelper.button;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Redraws a preset through the Synthesis tab as a user does, and checks the wave and sound the
 * window computed. Needs a display (xvfb-run -a).
 */
class SynthesisWindowTest {

	@Test
	void redrawOfTheSquarePresetDrawsItsWaveAndMakesItsSound() throws Exception {
		FRTmain[] gui = new FRTmain[1];
		SwingUtilities.invokeAndWait(() -> {
			gui[0] = new FRTmain();
			gui[0].setVisible(true);
			SynthesisParameters params = gui[0].getSynthParams();
			button(params, "Auto-Play").doClick();	// untick: nothing to hear here
			button(params, "Auto").doClick();		// untick, so Redraw does the drawing
			for (JSpinner s : all(params, JSpinner.class, new ArrayList<>()))
				if (((SpinnerNumberModel) s.getModel()).getMaximum().equals(10000)) s.setValue(5);
			button(params, "Square").doClick();
			button(params, "Redraw").doClick();
		});
		// Redraw is enabled again when the sound has been calculated
		AbstractButton redraw = button(gui[0].getSynthParams(), "Redraw");
		long end = System.currentTimeMillis() + 20000;
		while (!redraw.isEnabled()) {
			assertTrue(System.currentTimeMillis() < end, "sound not calculated");
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			SynthesisParameters params = gui[0].getSynthParams();
			SynthesisedWave wave = params.getSynthesisWindow().getWave();
			// sin x + sin 3x / 3 + ... + sin 9x / 9 over one period, one value per column
			double[] w = wave.getWave();
			assertTrue(w.length > 100);
			for (int i = 0; i < w.length; i++) {
				double x = 2 * Math.PI * i / w.length;
				double expected = 0;
				for (int k = 1; k <= 9; k += 2) expected += Math.sin(k * x) / k;
				assertEquals(expected, w[i], 1e-9);
			}
			assertEquals(5, wave.getFigureVectors(45).length);
			// 1 s of 16-bit sound at 44000 samples per second, 100 samples per period of 440 Hz
			byte[] sound = wave.getSound();
			assertEquals(88000, sound.length);
			assertEquals(440.0, wave.getRealFrequency(), 1e-12);
			int max = 0;
			for (int i = 0; i < sound.length; i += 2) {
				int s = (short) ((sound[i] & 0xff) | (sound[i + 1] << 8));
				max = Math.max(max, Math.abs(s));
			}
			assertEquals(32767, max);
			assertTrue(button(params, "\u25B6").isEnabled() && button(params, "Save").isEnabled()
					&& button(params, "Send to Analysis").isEnabled());
			params.getSynthesisWindow().dispose();
			gui[0].dispose();
		});
	}

	@Test
	void spectrumAxisHasATickUnderEachLineOfAListWithANegativeFrequency() throws Exception {
		File csv = File.createTempFile("negative", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), List.of("sep=,", "Description,x", "Frequency,440,44000", "Noise,false,0",
				"Frequency,Amplitude,Phase", "-1,1,0", "1,1,0", "2,1,0"));
		FRTmain[] gui = new FRTmain[1];
		SwingUtilities.invokeAndWait(() -> {
			gui[0] = new FRTmain();
			gui[0].setVisible(true);
			button(gui[0].getSynthParams(), "Auto-Play").doClick();	// untick: nothing to hear here
		});
		SynthesisParameters params = gui[0].getSynthParams();
		GuiTestHelper.pickInNextChooser(csv);
		SwingUtilities.invokeAndWait(() -> button(params, "Import").doClick());
		GuiTestHelper.waitFor(() -> params.getSynthesisWindow() != null && button(params, "Redraw").isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			ComponentPanel panel = all(params.getSynthesisWindow(), ComponentPanel.class, new ArrayList<>()).get(0);
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			panel.paint(image.getGraphics());
			int y = panel.getHeight() / 2;		// the spectrum's baseline
			int lines = 0;
			// the red lines in the right half, above the baseline; the grey ticks below it
			for (int x = panel.getWidth() / 2; x < panel.getWidth() - 1; x++) {
				if (red(image.getRGB(x, y - 10)) && !red(image.getRGB(x - 1, y - 10))) {
					lines++;
					boolean tick = false;
					for (int dx = -1; dx <= 1; dx++)
						tick |= (image.getRGB(x + dx, y + 2) >> 16 & 0xff) < 200;
					assertTrue(tick, "no tick under the line at x = " + x);
				}
			}
			assertEquals(3, lines);
			params.getSynthesisWindow().dispose();
			gui[0].dispose();
		});
	}

	private static boolean red(int rgb) {
		return (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 200;
	}

	@Test
	void quickRedrawsLeaveNoProgressDialogOpenAndOnlyTheLastSoundReady() throws Exception {
		FRTmain[] gui = new FRTmain[1];
		SwingUtilities.invokeAndWait(() -> {
			gui[0] = new FRTmain();
			gui[0].setVisible(true);
			button(gui[0].getSynthParams(), "Redraw").doClick();
		});
		SynthesisParameters params = gui[0].getSynthParams();
		GuiTestHelper.waitFor(() -> button(params, "Redraw").isEnabled());
		for (int i = 0; i < 5; i++)
			SwingUtilities.invokeAndWait(() -> {
				button(params, "Reference Figure").doClick();
				// the event thread is kept busy, so the progress of this sound waits in its queue
				// until the second click has superseded it
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				button(params, "Reference Figure").doClick();
			});
		// a sound still being calculated when the next redraw comes is not made ready
		SynthesisedWave wave = params.getSynthesisWindow().getWave();
		SwingUtilities.invokeAndWait(() -> {
			synchronized (wave) {
				button(params, "Reference Figure").doClick();
				button(params, "Reference Figure").doClick();
				assertFalse(button(params, "Save").isEnabled(), "the superseded sound was made ready");
			}
		});
		GuiTestHelper.waitFor(() -> button(params, "Redraw").isEnabled());
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				assertFalse(w instanceof JDialog && w.isShowing(), "a progress dialog is open");
			assertTrue(button(params, "Save").isEnabled());
			params.getSynthesisWindow().dispose();
			gui[0].dispose();
		});
	}
}
