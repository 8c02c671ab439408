/*
 * Drives the Analysis tab through its buttons and fields on the event thread, as a user would, and
 * checks the transforms, the decay measure, playback, export, Send to Synthesis and the file info
 * window. One FRTmain and its AnalysisParameters are built once in openTheRightChannel, and every
 * test shares them, so several tests restore a setting they changed. Helpers click a button by its
 * text (the n-th when a text repeats), type into a field and fire its focus loss, set the marks,
 * and poll through GuiTestHelper.waitFor until background work is over. Results are read back from
 * the parameters object, the results text area and exported files.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the Analysis tab, done with its buttons and fields as a user does, on a 2 s stereo
 * file at 8192 Hz: 1000 Hz on the left, a 440 Hz tone of phase -135 degrees decaying by e every
 * 0.5 s on the right, so a 1024-sample window has 8 Hz bins and 440 Hz is bin 55. Needs a display
 * (xvfb-run).
 */
class AnalysisParametersTest {
	/**
	 * 2 s of frames, 16384 per channel.
	 */
	private static final int rate = 8192, frames = 2 * rate;
	private static final short[] left = new short[frames], right = new short[frames];
	private static File wav;
	private static FRTmain main;
	private static AnalysisParameters params;

	@TempDir
	File dir;

	@BeforeAll
	static void openTheRightChannel() throws Exception {
		for (int i = 0; i < frames; i++) {
			left[i] = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / rate));
			// exp(-2i/rate) falls to 1/e at i = 4096, half a second in, and the phase term -0.75
			// pi is the -135 degrees the DFT test expects.
			right[i] = (short) (26000 * Math.exp(-2.0 * i / rate) * Math.sin(2 * Math.PI * 440 * i / rate - 0.75 * Math.PI));
		}
		wav = GuiTestHelper.writeWav(rate, left, right);
		// Opening on the right channel gives the window title ending in "Channel 1" that the first
		// test checks.
		main = GuiTestHelper.openInNewMain(wav, "Right");
		params = main.getAnalysisParamsWindow();
	}

	@AfterAll
	static void close() {
		// Closes every window left by any test, the analysis and details windows included.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private static void click(String text, int n) throws Exception {
		// invokeAndWait makes the button's listeners finish before the test reads any state; work
		// they hand to other threads still needs transform's wait.
		SwingUtilities.invokeAndWait(() -> GuiTestHelper.button(params, text, n).doClick());
	}

	private static void click(String text) throws Exception {
		click(text, 0);
	}

	// types into a field and leaves it, which is when the Analysis tab reads it
	private static void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// The listeners are called directly because the field never really held focus.
			for (FocusListener l : field.getFocusListeners())
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}

	// the component after this one in its panel, such as the field after its label
	private static Component next(Component c) {
		Container p = c.getParent();
		// The loop stops one short of the end, so the panel's last component has nothing after it
		// and falls through to the error.
		for (int i = 0; i < p.getComponentCount() - 1; i++)
			if (p.getComponent(i) == c)
				return p.getComponent(i + 1);
		throw new AssertionError("nothing after " + c);
	}

	private static JLabel label(String text) {
		for (JLabel l : GuiTestHelper.all(params, JLabel.class, new ArrayList<>()))
			if (text.equals(l.getText()))
				return l;
		throw new AssertionError("no label " + text);
	}

	/**
	 * Sets both marks and then runs the moved-mark handling on the event thread, as a drag of the
	 * marks would.
	 */
	private static void marks(int mark1, int mark2) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			InputPanel input = params.getAnalysisWindow().getFtInputPanel();
			input.setMark1Samples(mark1);
			input.setMark2Samples(mark2);
			input.markMovedActions();
		});
	}

	private static void transform() throws Exception {
		click("Do Transform");
		// Done only when the run has ended and the input panel no longer flags its analysis as
		// stale.
		GuiTestHelper.waitFor(() -> !params.isFTrunning() && !params.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale());
	}

	// a Chirp-Z from f0 to fN in steps of df; fN is typed first, as it must stay above f0
	private static void czt(String f0, String fN, double df) throws Exception {
		click("CZT");
		type((JTextField) next(label("fₙ")), fN);
		type((JTextField) next(label("f₀")), f0);
		// Δf is written in the default locale's format, so 0.5 is typed as that locale writes it.
		type((JTextField) next(label("Δf")), NumberFormat.getInstance().format(df));
	}

	// the lines Export writes to the file
	private static List<String> export(File out) throws Exception {
		GuiTestHelper.pickInNextChooser(out);
		// invokeLater leaves the test thread free while the chooser opened by Export is shown.
		SwingUtilities.invokeLater(() -> GuiTestHelper.button(params, "Export").doClick());
		// Export is done once the file has any bytes.
		GuiTestHelper.waitFor(() -> out.length() > 0);
		return Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
	}

	private static String results() {
		// The results are the first JTextArea in the parameters panel.
		return GuiTestHelper.all(params, JTextArea.class, new ArrayList<>()).get(0).getText();
	}

	private static int largestBin(SpectrumBinList bins) {
		int largest = 0;
		// Strict comparison keeps the lower index when two bins tie.
		for (int i = 1; i < bins.getSize(); i++)
			if (bins.getBinByIndex(i).getAmplitude() > bins.getBinByIndex(largest).getAmplitude())
				largest = i;
		return largest;
	}

	// the transform of the 1024 samples from 0, linear, single
	private static void fftOfTheFirstWindow() throws Exception {
		marks(0, 1023);
		click("FFT");
		click("Single");
		click("Lin", 1);			// the first Lin is the decay's
		transform();
	}

	@Test
	void openReadsTheSelectedChannelAndRereadTheOther() throws Exception {
		assertTrue(params.getAnalysisWindow().getTitle().endsWith("Channel 1"));
		assertEquals(right[100], params.getRawWave().getAudioLin()[100]);

		click("Left");
		click("Reread");
		assertTrue(params.getAnalysisWindow().getTitle().endsWith("Channel 0"));
		assertEquals(left[100], params.getRawWave().getAudioLin()[100]);
		click("Right");
		click("Reread");
		assertEquals(right[100], params.getRawWave().getAudioLin()[100]);
	}

	@Test
	void dftFftAndCztHaveTheirLargestBinAt440Hz() throws Exception {
		fftOfTheFirstWindow();
		// With 1024 samples expanded to 1024, bin 55 gives 55 * 8192 / 1024 = 440 Hz.
		assertEquals(440.0, largestBin(params.getFTresult()[0]) * (double) rate / params.getFTrunner().getFFTexpandedSize());
		click("DFT");
		transform();
		// The DFT is not expanded, so it keeps 8 Hz bins and 440 Hz stays bin 55.
		assertEquals(55, largestBin(params.getFTresult()[0]));

		// Chirp-Z from 430 to 450 Hz in steps of 0.5 Hz
		czt("430", "450", 0.5);
		transform();
		// (450 - 430) / 0.5 + 1 = 41 steps, both ends included.
		assertEquals(41, params.getFTresult()[0].getSize());
		// The tolerance of 0.5 Hz is one step.
		assertEquals(440.0, 430 + 0.5 * largestBin(params.getFTresult()[0]), 0.5);
	}

	@Test
	void dftGivesTheTonesPhaseAndCztsFirstStepAtTheSameFrequencyTheSameBin() throws Exception {
		marks(0, 1023);
		click("DFT");
		click("Single");
		click("Lin", 1);
		transform();
		SpectrumBin bin = params.getFTresult()[0].getBinByIndex(55);
		assertEquals(-135.0, Math.toDegrees(bin.getPhase()), 0.5);

		czt("440", "460", 1);		// its first step is 440 Hz, not DC
		transform();
		SpectrumBin step = params.getFTresult()[0].getBinByIndex(0);
		// CZT step 0 and DFT bin 55 are both at 440 Hz, so amplitude and phase must agree to a
		// millionth.
		assertEquals(bin.getAmplitude(), step.getAmplitude(), 1e-6 * bin.getAmplitude());
		assertEquals(bin.getPhase(), step.getPhase(), 1e-6);
	}

	@Test
	void resultsGiveTheWindowsOwnTimeBesideTheExpandedOne() throws Exception {
		marks(0, 999);				// 1000 samples, expanded to 1024 for the FFT
		click("FFT");
		click("Single");
		transform();
		// 1000 / 8192 s is written as "122.07 ms", and the expanded 1024 / 8192 s as "125.00 ms".
		assertTrue(results().contains("Window: 1000 samples = " + Utils.formatShortTime(1000. / rate) + " "), results());
		assertTrue(results().contains("Expanded Window: 1024 samples = " + Utils.formatShortTime(1024. / rate)), results());
	}

	@Test
	void cztExportAndSendToSynthesisGiveEachStepItsFrequency() throws Exception {
		marks(0, 1023);
		click("Single");
		click("Lin", 1);
		czt("400", "1400", 10);		// step 4 is 440 Hz
		transform();
		List<String> lines = export(new File(dir, "czt.csv"));
		// The separator is whatever follows the first four characters of the first line.
		String sep = lines.get(0).substring(4);
		// the Synthesis tab's frequency times the row's factor: 10 Hz times 44
		assertEquals("Frequency" + sep + String.format("%f", 10.0) + sep + rate, lines.get(2));
		// Five header lines, then (1400 - 400) / 10 + 1 = 101 steps.
		assertEquals(5 + 101, lines.size());
		// Step 4 is 440 Hz, written as the factor 44 of the 10 Hz base.
		assertTrue(lines.get(5 + 4).startsWith(String.format("%f", 44.0) + sep), lines.get(5 + 4));

		click("Send to Synthesis");
		SynthesisParameters synth = main.getSynthParams();
		SpectrumBinList harmonics = synth.getHarmonicList();
		// The base frequency times the largest harmonic's factor brings back the tone's 440 Hz.
		assertEquals(440.0, synth.getFrequency() * harmonics.getBinByIndex(largestBin(harmonics)).getFreqFactor(), 1e-9);
		// Brings back the Analysis tab for the tests that follow.
		SwingUtilities.invokeAndWait(() -> main.showAnalysisTab());
	}

	@Test
	void aCztStepOfZeroIsRefused() throws Exception {
		czt("400", "1400", 10);
		// closingMessages closes the dialog raised by typing 0 and returns its message.
		Object message = GuiTestHelper.closingMessages(() -> type((JTextField) next(label("Δf")), "0"));
		assertEquals("CZT delta F must be greater than 0.0", message);
		// The refused value leaves the earlier step of 10 Hz in place.
		assertEquals(10.0, params.getCZTdeltaF());
	}

	@Test
	void aShorterResultReachesThePhasePanelOnlyTogetherWithItsZoomRange() throws Exception {
		marks(0, 1023);
		click("Single");
		// Turns the phase view on only when it is off; the click at the end toggles it again.
		if (!params.getFFTShowPhase())
			click("Phase");
		czt("400", "1400", 10);		// 101 steps
		transform();
		ZoomPanPanel zoom = params.getAnalysisWindow().getSpectrumZoomPanel();
		SwingUtilities.invokeAndWait(() -> zoom.setSliderValue(0));		// the whole range
		// At the lowest zoom the view reaches index 100, the last of the 101 steps.
		assertEquals(100, zoom.getScrollValue() + zoom.getSliderValue());
		PhasePlotPanel phase = GuiTestHelper.all(params.getAnalysisWindow(), PhasePlotPanel.class, new ArrayList<>()).get(0);
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);

		czt("440", "460", 1);		// 21 steps
		// Everything up to the asserts runs inside one event-thread task, so nothing the transform
		// queues for the event thread can run yet.
		SwingUtilities.invokeAndWait(() -> {
			// the event thread is kept busy until the transform's own work is over
			GuiTestHelper.button(params, "Do Transform").doClick();
			long end = System.currentTimeMillis() + 10000;
			// Waits, for at most 10 s, until the runner itself holds the 21-step result.
			while (params.getFTrunner().getFTResult()[0].getSize() < 21 && System.currentTimeMillis() < end)
				Thread.yield();
			try {
				// A further 300 ms for any of the runner's work done off the event thread.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			assertEquals(0, params.getFTresult()[0].getSize(), "the result was handed on before its zoom range");
			// Paints the phase plot in this in-between state, with the parameters' result still
			// empty.
			phase.paint(image.getGraphics());
		});
		GuiTestHelper.waitFor(() -> !params.isFTrunning());
		// A second paint once the hand-over is done.
		SwingUtilities.invokeAndWait(() -> phase.paint(image.getGraphics()));
		assertEquals(21, params.getFTresult()[0].getSize());
		// After the hand-over, the zoom range lies within the 21 indices 0..20.
		assertTrue(zoom.getScrollValue() + zoom.getSliderValue() <= 20);
		click("Phase");
	}

	@Test
	void aTemperamentChosenBeforeAnyFileIsTheOneTheNotesUse() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A fresh main window with no file opened.
			AnalysisParameters fresh = new FRTmain().getAnalysisParamsWindow();
			GuiTestHelper.button(fresh, "Notes -").doClick();
			for (JComboBox<?> box : GuiTestHelper.all(fresh, JComboBox.class, new ArrayList<>()))
				box.setSelectedItem("Just Intonation");		// only the temperament box has it
			assertEquals("Just Intonation", fresh.getSelectedTemperament());
			// Index 60 is C5, 528 Hz in this temperament.
			assertEquals(528.0, fresh.getTemperaments().getFrequencyByIndex(60).frequency(), 1e-9);	// C5
		});
	}

	@Test
	void logScalesGiveTheLevelInDecibels() throws Exception {
		fftOfTheFirstWindow();
		double peak = params.getFTresult()[0].getBinByIndex(55).getAmplitude();
		click("Log FS");
		transform();
		// Log FS is measured against full scale, 32768 for 16-bit samples.
		assertEquals(20 * Math.log10(peak / 32768), params.getFTresult()[0].getBinByIndex(55).getAmplitude(), 1e-9);
		click("Log Rel.", 1);	// the first Log Rel. is the decay's
		transform();
		// Bin 55 is the peak, so it reads 0 dB relative.
		assertEquals(0.0, params.getFTresult()[0].getBinByIndex(55).getAmplitude(), 1e-9);
		click("Lin", 1);
	}

	@Test
	void stftGivesOneSpectrumPerFrameAndAveragedOne() throws Exception {
		marks(0, 1023);
		click("FFT");
		click("STFT");
		// Four frames 1024 samples apart start at 0, 1024, 2048 and 3072, all within the file.
		type((JTextField) next(label("Frames:")), "4");
		type((JTextField) next(label("Step:")), "1024");
		transform();
		SpectrumBinList[] spectra = params.getFTresult();
		// STFT gives one spectrum per frame.
		assertEquals(4, spectra.length);
		for (SpectrumBinList s : spectra)
			assertEquals(55, largestBin(s));
		// the tone has decayed by exp(-2 * 3/8) from the first frame to the last
		assertEquals(Math.exp(-0.75), spectra[3].getBinByIndex(55).getAmplitude() / spectra[0].getBinByIndex(55).getAmplitude(), 0.01);

		AnalysisWindow analysis = params.getAnalysisWindow();
		// The video panel's ">" button steps from frame 0 to frame 1.
		SwingUtilities.invokeAndWait(() -> GuiTestHelper.button(analysis.getVideoPanel(), ">").doClick());
		assertEquals(1, analysis.getCurrentFrame());

		click("Averaged");
		transform();
		// Averaging the frames gives one spectrum, still peaking at 440 Hz.
		assertEquals(55, largestBin(params.getFTresult()[0]));
		click("Single");
	}

	@Test
	void aTypedWindowParameterIsUsedAndShownInTheDetails() throws Exception {
		Container functionPanel = GuiTestHelper.button(params, "Details").getParent();
		// In the function panel, component 1 is the window list and component 3 its parameter
		// field.
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) functionPanel.getComponent(1)).setSelectedItem("Gaussian"));
		type((JTextField) functionPanel.getComponent(3), NumberFormat.getInstance().format(0.3));
		// the first coefficient is at the window's edge, 1/sigma from the centre
		assertEquals(Math.exp(-0.5 / (0.3 * 0.3)), params.getFFTWindowFunction()[0], 1e-12);

		click("Details");
		// The details window's title names the window and its sigma.
		GuiTestHelper.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof WindowFunctionWindow && w.isShowing()
						&& ((WindowFunctionWindow) w).getTitle().startsWith("Window Function Gaussian Sigma"))
					return true;
			return false;
		});
		assertEquals(0.3, params.getFFTparameterValue(), 1e-12);
		// Index 0 puts the first window back for the other tests.
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) functionPanel.getComponent(1)).setSelectedIndex(0));
	}

	@Test
	void decayGivesTheRateBetweenTheMarks() throws Exception {
		// Decay toggles the decay view; it is clicked only when the view is hidden.
		if (!params.getShowAvg())
			click("Decay");
		click("RMS");
		click("Log Rel.");
		SwingUtilities.invokeAndWait(() -> {
			((JSpinner) next(label("Span"))).setValue(41);
			InputPanel decay = params.getAnalysisWindow().getDecayInputPanel();
			// The marks span 0.125 s to 1.5 s of the decaying tone.
			decay.setMark1Samples(1024);
			decay.setMark2Samples(12288);
		});
		click("Do Decay");
		GuiTestHelper.waitFor(() -> !params.isDecayRunning());
		// e every 0.5 s is 20 log10(e^-2) = -17.37 dB per second
		assertEquals(-17.37, params.getDecayGradient() * rate, 0.2);
		// The rate is also written in the results text.
		assertTrue(results().contains("Decay Rate = -17"), results());

		// a file opened anew has no decay measured yet
		AnalysisWindow before = params.getAnalysisWindow();
		// Reopens the same file; invokeLater, as in export, keeps the chooser from blocking the
		// test thread.
		GuiTestHelper.pickInNextChooser(wav);
		SwingUtilities.invokeLater(() -> GuiTestHelper.button(params, "Open").doClick());
		// A reopened file gets a new analysis window.
		GuiTestHelper.waitFor(() -> params.getAnalysisWindow() != before && params.getAnalysisWindow().isShowing());
		assertTrue(results().contains("DECAY\nNo Average done.\n"), results());
	}

	@Test
	void decayWithItsViewHiddenGivesNoRateAndAtTheFilesEndKeepsTheSpanInside() throws Exception {
		// This time the decay view is hidden before Do Decay.
		if (params.getShowAvg())
			click("Decay");
		click("Log Rel.");
		click("Do Decay");
		GuiTestHelper.waitFor(() -> !params.isDecayRunning());
		assertTrue(results().contains("DECAY\nNo Average done.\n"), results());

		click("Decay");
		InputPanel decay = params.getAnalysisWindow().getDecayInputPanel();
		SwingUtilities.invokeAndWait(() -> {
			((JSpinner) next(label("Span"))).setValue(41);
			decay.setMark1Samples(1024);
			decay.setMark2Samples(frames - 20);		// the span's last sample would be one past the end
		});
		click("Do Decay");
		GuiTestHelper.waitFor(() -> !params.isDecayRunning());
		// A span of 41 reaches 20 samples past mark 2, so mark 2 is moved back to 16384 - 21 =
		// 16363, keeping the last sample at 16383.
		assertEquals(frames - 21, decay.getMark2Samples());
		assertTrue(results().contains("Decay Rate = -17"), results());
	}

	@Test
	void playFromMark1ToMark2LoopedTwiceEndsAndEnablesPlayAgain() throws Exception {
		// 4915 / 8192 is about 0.6 s.
		marks(2048, 2048 + 4915);				// 0.6 s
		click("Mark1", 1);						// From; the first Mark1 is To
		click("Mark2");							// To
		click("Loop");
		// The spinner after Loop sets two passes.
		SwingUtilities.invokeAndWait(() -> ((JSpinner) next(GuiTestHelper.button(params, "Loop"))).setValue(2));
		long start = System.currentTimeMillis();
		click("\u25B6");
		// The play button is disabled while it plays.
		assertFalse(GuiTestHelper.button(params, "\u25B6").isEnabled());
		GuiTestHelper.waitFor(() -> GuiTestHelper.button(params, "\u25B6").isEnabled());
		// Two passes of 0.6 s take 1.2 s; 1150 ms leaves a small margin.
		assertTrue(System.currentTimeMillis() - start >= 1150, "stopped before playing twice");
		click("Loop");
		click("Start");
		click("End");
	}

	@Test
	void exportWritesEveryBinWhenNoNumberIsGiven() throws Exception {
		fftOfTheFirstWindow();
		List<String> lines = export(new File(dir, "bins.csv"));
		String sep = lines.get(0).substring(4);
		assertEquals("Frequency" + sep + "Amplitude" + sep + "Phase", lines.get(4));
		// 1024 samples give 1024 / 2 + 1 = 513 bins, from 0 Hz to 4096 Hz.
		assertEquals(5 + 513, lines.size());
		assertTrue(lines.get(5 + 55).startsWith(String.format("%f", 55.0) + sep));
	}

	@Test
	void exportAndSendWithMoreBinsAskedForThanComputedGiveEveryBin() throws Exception {
		fftOfTheFirstWindow();
		// The field two components after Send to Synthesis holds the number of bins to give.
		JTextField bins = (JTextField) next(next(GuiTestHelper.button(params, "Send to Synthesis")));
		type(bins, "1000");
		try {
			assertEquals(5 + 513, export(new File(dir, "more.csv")).size());
			click("Send to Synthesis");
			// Asking for 1000 still gives the 513 bins that exist.
			assertEquals(513, main.getSynthParams().getHarmonicList().getSize());
		} finally {
			// Put back to 0 so later tests get every bin.
			type(bins, "0");
			SwingUtilities.invokeAndWait(() -> main.showAnalysisTab());
		}
	}

	@Test
	void sendToSynthesisFillsTheHarmonicsWithEveryBinWhenNoNumberIsGiven() throws Exception {
		fftOfTheFirstWindow();
		// The marks change after the first transform, so the second uses 1000 samples expanded to
		// 1024.
		marks(0, 999);				// 1000 samples, expanded to 1024 for the FFT
		transform();
		click("Send to Synthesis");
		SpectrumBinList harmonics = main.getSynthParams().getHarmonicList();
		assertEquals(513, harmonics.getSize());
		assertEquals(params.getFTresult()[0].getBinByIndex(55).getAmplitude(), harmonics.getBinByIndex(55).getAmplitude(), 1e-9);
		assertEquals(8.0, main.getSynthParams().getFrequency(), 1e-9);		// the bin spacing, 8192 Hz / 1024
		SwingUtilities.invokeAndWait(() -> main.showAnalysisTab());
	}

	@Test
	void infoShowsTheFileAndExportsItAsHtml() throws Exception {
		click("Info");
		FileInfo info = params.getRawWave().getInfoWindow();
		assertTrue(info.isShowing());
		assertEquals("File Metadata of " + wav.getAbsolutePath(), info.getTitle());
		File html = new File(dir, "info.html");
		GuiTestHelper.pickInNextChooser(html);
		SwingUtilities.invokeLater(() -> GuiTestHelper.button(info, "Export").doClick());
		GuiTestHelper.waitFor(() -> html.length() > 0);
		// The HTML table has a row for the sample rate.
		assertTrue(Files.readString(html.toPath()).contains("<td>Sample rate<td>8192<td>"));

		// closing the question whether to overwrite keeps the file
		Files.writeString(html.toPath(), "kept");
		GuiTestHelper.pickInNextChooser(html);
		// closingMessages closes the overwrite question, which keeps the old file.
		assertEquals("New output file already exists. Do you want to overwrite it?", GuiTestHelper.closingMessages(() -> SwingUtilities.invokeAndWait(() -> GuiTestHelper.button(info, "Export").doClick())));
		assertEquals("kept", Files.readString(html.toPath()));
	}

	@Test
	void detailsDrawMoreBinsThanANarrowWindowHas() throws Exception {
		click("Details");
		// One-element array, so the lambda can store the window it finds.
		WindowFunctionWindow[] details = new WindowFunctionWindow[1];
		GuiTestHelper.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof WindowFunctionWindow && w.isShowing())
					details[0] = (WindowFunctionWindow) w;
			return details[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			details[0].setSize(220, 610);			// a plot 100 px wide, of a 400-sample window
			details[0].validate();
			// A thousand bins in the first spinner, more than the 100-pixel plot is wide.
			GuiTestHelper.all(details[0], JSpinner.class, new ArrayList<>()).get(0).setValue(1000);
			// The test passes when this paint completes without an exception.
			details[0].paint(new BufferedImage(220, 610, BufferedImage.TYPE_INT_RGB).getGraphics());
			details[0].dispose();
		});
	}
}
