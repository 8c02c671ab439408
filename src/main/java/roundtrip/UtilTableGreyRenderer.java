package roundtrip;

import java.awt.Color;

/**
 * Table cell renderer that paints the cell in the grey-scale equivalent of the Color it holds
 */
class UtilTableGreyRenderer extends UtilTableColorRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	Color cellColor(Color c) {
		int grey = (int) Math.round(0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue());
		return new Color(grey, grey, grey, c.getAlpha());
	}
}
