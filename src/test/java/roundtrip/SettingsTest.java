package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Exports the colours, edits the file and imports it, through the Settings window's buttons.
 * Needs a display (xvfb-run).
 */
class SettingsTest {

	@Test
	void exportedColoursImportBack() throws Exception {
		File file = File.createTempFile("colours", ".csv");
		file.delete();
		file.deleteOnExit();
		Settings[] settings = new Settings[1];
		SwingUtilities.invokeAndWait(() -> settings[0] = new FRTmain().getSettings());

		clickAndChoose(settings[0], "Export", file);
		String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		assertEquals("sep=", text.substring(0, 4));
		String sep = text.substring(4, 5);
		Files.writeString(file.toPath(), text.replace("Axis Color" + sep + "0xb5000000", "Axis Color" + sep + "0xff123456"),
				StandardCharsets.UTF_8);

		clickAndChoose(settings[0], "Import", file);
		assertEquals(new Color(0x12, 0x34, 0x56, 0xff), settings[0].getAxisColor());
		// the others are read back as they were written
		assertEquals(new Color(255, 169, 11, 12), settings[0].getAnalysisBackground());
	}

	private static void clickAndChoose(Container c, String text, File file) throws Exception {
		GuiTestHelper.pickInNextChooser(file);
		SwingUtilities.invokeAndWait(() -> GuiTestHelper.button(c, text).doClick());
	}
}
