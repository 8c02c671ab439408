package roundtrip;

import java.awt.Color;

/**
 * One named entry of the colour palette
 */
class GraphicsColor {
	private final String name;
	private final Color color;

	GraphicsColor(String name, Color color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}
}
