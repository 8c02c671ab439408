/*
 * Renders a table cell as a patch of the Color it holds. getTableCellRendererComponent sets the
 * background from cellColor, which subclasses override to change the shade.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that paints the cell in the Color it holds
 */
class UtilTableColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The text is blank, so only the background shows.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (value instanceof Color) {
			setBackground(cellColor((Color) value));
		}
		return this;
	}

	Color cellColor(Color c) {
		return c;
	}
}
