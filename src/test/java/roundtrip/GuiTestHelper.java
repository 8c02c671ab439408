package roundtrip;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shared by the GUI tests: writes a WAV file, opens it with the Open button of the Analysis
 * tab as a user does, and finds and waits for components. Needs a display (xvfb-run).
 */
class GuiTestHelper {

	/**
	 * A 16-bit PCM WAV file with one array of samples per channel, deleted on exit.
	 */
	static File writeWav(float sampleRate, short[]... channels) throws IOException {
		int frames = channels[0].length;
		byte[] data = new byte[frames * channels.length * 2];
		for (int i = 0, p = 0; i < frames; i++)
			for (short[] c : channels) {
				data[p++] = (byte) c[i];
				data[p++] = (byte) (c[i] >> 8);
			}
		File wav = File.createTempFile("analysis", ".wav");
		wav.deleteOnExit();
		AudioFormat format = new AudioFormat(sampleRate, 16, channels.length, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	/**
	 * A new main window, showing; the channel ("Left" or "Right") is selected, then the file is
	 * opened. Returns when the Analysis window is open.
	 */
	static FRTmain openInNewMain(File wav, String channel) throws Exception {
		FRTmain[] main = new FRTmain[1];
		SwingUtilities.invokeAndWait(() -> {
			main[0] = new FRTmain();
			main[0].setVisible(true);
			button(main[0].getAnalysisParamsWindow(), channel).doClick();
		});
		AnalysisParameters params = main[0].getAnalysisParamsWindow();
		pickInNextChooser(wav);
		SwingUtilities.invokeLater(() -> button(params, "Open").doClick());
		waitFor(() -> params.getAnalysisWindow() != null && params.getAnalysisWindow().isShowing());
		return main[0];
	}

	/**
	 * The next file chooser to open picks the file and approves it, so a test can click a button
	 * that shows one (later, so the test is not blocked while the dialog is up).
	 */
	static void pickInNextChooser(File file) {
		Timer chooserTimer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					((Timer) e.getSource()).stop();
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
		});
		chooserTimer.start();
	}

	/** A step of a test, which may throw. */
	interface Step {
		void run() throws Exception;
	}

	/**
	 * Does the step while a timer closes each message or question it shows, as its close box
	 * does, so a failing job cannot block. Returns the last message closed, or null.
	 */
	static Object closingMessages(Step step) throws Exception {
		Object[] message = new Object[1];
		Timer timer = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (JOptionPane pane : all(w, JOptionPane.class, new ArrayList<>())) {
						message[0] = pane.getMessage();
						w.dispose();
					}
		});
		timer.start();
		try {
			step.run();
		} finally {
			timer.stop();
		}
		return message[0];
	}

	static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				all((Container) k, type, found);
		}
		return found;
	}

	/**
	 * The n-th button (from 0, in layout order) with this text.
	 */
	static AbstractButton button(Container c, String text, int n) {
		List<AbstractButton> found = new ArrayList<>();
		for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<>()))
			if (text.equals(b.getText()))
				found.add(b);
		assertTrue(found.size() > n, "no button " + text);
		return found.get(n);
	}

	static AbstractButton button(Container c, String text) {
		return button(c, text, 0);
	}

	/**
	 * Waits up to 20 s until the condition, read on the event thread, holds.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		boolean[] done = new boolean[1];
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
			if (done[0])
				return;
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
