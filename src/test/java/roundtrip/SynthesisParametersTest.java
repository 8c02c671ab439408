package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static roundtrip.GuiTestHelper.all;
import static roundtrip.GuiTestHelper.button;
import static roundtrip.GuiTestHelper.waitFor;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Synthesis tab's jobs on a drawn wave, through its buttons as a user runs them: Save, CSV
 * Export and Import, Send to Analysis, Play and Stop. A timer answers the file choosers. Needs a
 * display (xvfb-run -a) and the sound-device stand-in on the class path.
 */
class SynthesisParametersTest {
	@TempDir
	static File dir;
	private static FRTmain gui;
	private static SynthesisParameters params;

	/**
	 * Clicks the button; a timer picks the file in the chooser it opens, and closes any message
	 * shown after it, so a failing job cannot block. Returns the last message closed, or null.
	 */
	private static Object clickAndChoose(Container c, String text, File file) throws Exception {
		GuiTestHelper.pickInNextChooser(file);
		return GuiTestHelper.closingMessages(() -> SwingUtilities.invokeAndWait(() -> button(c, text).doClick()));
	}

	/** Sawtooth of 3 harmonics, the second at 45 degrees, drawn with 8-bit sound. */
	@BeforeAll
	static void redraw() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			gui = new FRTmain();
			gui.setVisible(true);
			params = gui.getSynthParams();
			button(params, "Auto-Play").doClick();	// untick: nothing to hear here
			button(params, "Auto").doClick();		// untick, so Redraw does the drawing
			for (JSpinner s : all(params, JSpinner.class, new ArrayList<>()))
				if (((SpinnerNumberModel) s.getModel()).getMaximum().equals(10000)) s.setValue(3);
			all(params, JComboBox.class, new ArrayList<>()).get(0).setSelectedItem(8);
			button(params, "Sawtooth").doClick();
			params.getHarmonicList().setPhaseOfIndex(1, 45);
			params.setDescription("Test wave");
			button(params, "Redraw").doClick();
		});
		waitFor(() -> button(params, "Save").isEnabled());
	}

	@AfterAll
	static void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void saveWritesAWaveFileThatReadsBackWithItsSamplesAndTags() throws Exception {
		File wav = new File(dir, "saw.wav");
		clickAndChoose(params, "Save", wav);
		RawWavFile read = new RawWavFile(gui, wav);
		assertEquals(0, read.readWave(0, wav.length()));
		byte[] sound = params.getSynthesisWindow().getWave().getSound();
		assertEquals(8, read.getConvertedSampleSize());
		assertEquals(sound.length, read.getFrameLength());
		for (int i = 0; i < sound.length; i++)
			assertEquals(sound[i], read.getAudioLin()[i], "sample " + i);
		// Info lists the title and the harmonics
		SwingUtilities.invokeAndWait(() -> {
			FileInfo info = read.getInfoWindow();
			info.showWindow();
			String text = all(info, JEditorPane.class, new ArrayList<>()).get(0).getText().replaceAll("\\s+", " ");
			info.dispose();
			assertTrue(text.contains("Test wave"), text);
			assertTrue(text.contains("Frequency=440.0Hz. Harmonics 0: Freq.=1.0 Ampl.=1.0 Phase=0.0 1: "), text);
		});
	}

	@Test
	void exportThenImportGivesBackTheHarmonics() throws Exception {
		File csv = new File(dir, "saw.csv");
		clickAndChoose(params, "Export", csv);
		String text = Files.readString(csv.toPath());
		// as written, then with a separator that is special in a regular expression
		for (String sep : List.of(text.substring(4, 5), "|")) {
			Files.writeString(csv.toPath(), text.replace(text.substring(4, 5), sep));
			SwingUtilities.invokeAndWait(() -> button(params, "Triangle").doClick());
			clickAndChoose(params, "Import", csv);
			SwingUtilities.invokeAndWait(() -> {
				SpectrumBinList h = params.getHarmonicList();
				assertEquals(3, h.getSize());
				for (int i = 0; i < 3; i++) {
					assertEquals(i + 1, h.getBinByIndex(i).getFreqFactor());
					assertEquals(1. / (i + 1), h.getBinByIndex(i).getAmplitude(), 1e-6);
					assertEquals(i == 1 ? 45 : 0, h.getBinByIndex(i).getPhase(), 1e-6);
				}
			});
		}
	}

	@Test
	void importNamesTheFileLineOfABadNumber() throws Exception {
		File csv = new File(dir, "bad.csv");
		// the header is read in as it goes, so it is the drawn wave's own
		Files.write(csv.toPath(), List.of("sep=,", "Description,Test wave", "Frequency,440,44000", "Noise,false,0",
				"Frequency,Amplitude,Phase", "1,abc,0"));
		assertEquals("Invalid number in amplitude in line 006\n", clickAndChoose(params, "Import", csv));
		assertEquals(3, params.getHarmonicList().getSize());
	}

	@Test
	void importNamesTheLineOfAShortFile() throws Exception {
		File csv = new File(dir, "short.csv");
		Files.write(csv.toPath(), List.of("sep=,", "Description,Test wave"));
		assertEquals("Input File: line 003 is missing or incomplete", clickAndChoose(params, "Import", csv));
		// a frequency line without its sample rate
		Files.write(csv.toPath(), List.of("sep=,", "Description,Test wave", "Frequency,440", "Noise,false,0",
				"Frequency,Amplitude,Phase", "1,1,0"));
		assertEquals("Input File: line 003 is missing or incomplete", clickAndChoose(params, "Import", csv));
		assertEquals(3, params.getHarmonicList().getSize());
	}

	@Test
	void harmonicsRangeIsTheirOwnWhenAllAreNegative() {
		SpectrumBinList h = new SpectrumBinList();
		h.makeTriangle(2);					// amplitudes 1 and -1/9
		h.removeBinByIndex(0);
		assertEquals(-1. / 9, h.getMaxAmp(), 1e-12);
		h.clearBinList();
		h.addSpectrumBin(new SpectrumBin(-2, -0.5, 0));
		assertEquals(-2, h.getMaxFreq());
		assertEquals(-0.5, h.getMaxAmp());
	}

	@Test
	void sendToAnalysisOpensTheAnalysisWindowOnTheWave() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			button(params, "Send to Analysis").doClick();
			AnalysisParameters analysis = gui.getAnalysisParamsWindow();
			assertTrue(analysis.getAnalysisWindow().isShowing());
			assertEquals("Analysis: from Synthesis", analysis.getAnalysisWindow().getTitle());
			byte[] sound = params.getSynthesisWindow().getWave().getSound();
			assertEquals(sound.length, analysis.getRawWave().getFrameLength());
			assertEquals(sound[25], analysis.getRawWave().getAudioLin()[25]);
			assertEquals(44000, analysis.getRawWave().getSampleRate());
		});
	}

	@Test
	void playThenStopTogglesTheButtons() throws Exception {
		AbstractButton play = button(params, "\u25B6");
		AbstractButton stop = button(params, "\u23F9");
		SwingUtilities.invokeAndWait(play::doClick);
		waitFor(() -> stop.isEnabled() && !play.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			stop.doClick();
			assertTrue(play.isEnabled());
			assertFalse(stop.isEnabled());
		});
	}
}
