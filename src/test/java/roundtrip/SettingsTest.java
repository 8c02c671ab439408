package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * Exports the colours, edits the file and imports it, through the Settings window's buttons, and
 * opens the colour editor with a double click on an entry.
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

		// a separator that is special in a regular expression
		Files.writeString(file.toPath(), "sep=|\nAxis Color|0xff654321\n", StandardCharsets.UTF_8);
		clickAndChoose(settings[0], "Import", file);
		assertEquals(new Color(0x65, 0x43, 0x21, 0xff), settings[0].getAxisColor());
	}

	@Test
	void colourEditorShowsTheEntrysName() throws Exception {
		Settings[] settings = new Settings[1];
		GraphicsColorEditor[] editor = new GraphicsColorEditor[1];
		SwingUtilities.invokeAndWait(() -> settings[0] = new FRTmain().getSettings());
		Timer cancelTimer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof GraphicsColorEditor) {
					((Timer) e.getSource()).stop();
					editor[0] = (GraphicsColorEditor) w;
					GuiTestHelper.button(w, "Cancel").doClick();
				}
		});
		cancelTimer.start();
		SwingUtilities.invokeAndWait(() -> {
			// a double click on the Axis Color row opens the editor
			JTable table = GuiTestHelper.all(settings[0], JTable.class, new ArrayList<>()).get(0);
			table.setRowSelectionInterval(2, 2);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 2, false));
		});
		assertEquals("Axis Color", editor[0].getResultName());
	}

	private static void clickAndChoose(Container c, String text, File file) throws Exception {
		GuiTestHelper.pickInNextChooser(file);
		GuiTestHelper.closingMessages(() -> SwingUtilities.invokeAndWait(() -> GuiTestHelper.button(c, text).doClick()));
	}
}
