/*
 * Paints a synthesised wave on the left half of the panel and, optionally, two figures on the
 * right half. Each call to paintComponent re-reads the parameters, the wave and the scale from the
 * main frame and the synthesis window. It then draws the axes, the wave polyline and a point at
 * vectorAngle. After that it can draw the reference figure, whose vectors and circles come from
 * plotVector, and the constructor figure. plotVector depends on g2d, waveData and ourParams, which
 * paintComponent sets beforehand, so it can only be called during a paint.
 */
package roundtrip;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

/**
 * Panel that displays the wave synthesised from the selected frame of data.
 */
class SynthesisedWavePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private FRTmain ourGUI;
	private SynthesisWindow synthesis;
	private SynthesisParameters ourParams;
	private String noValidCon = "No valid constructor";
	/**
	 * Kept as a field so plotVector draws on the same Graphics as the current paintComponent call;
	 * it is only meaningful during a paint.
	 */
	private Graphics2D g2d;

	private SynthesisedWave waveData;

	/**
	 * Wave origin: x is the left margin and y is the vertical centre of the panel.
	 */
	private int xWaveBase;
	private int yWaveBase;
	/**
	 * Pixel width spanning 0 to 360 degrees; the wave loop places one sample per pixel.
	 */
	private int xWaveWidth;

	/**
	 * Figure origin sits at three quarters of the width, on the same baseline as the wave.
	 */
	private int xFigBase;
	private int yFigBase;

	/**
	 * Pixels per amplitude unit, shared by the wave, both figures and the reference vectors.
	 */
	private double scale;

	/**
	 * Degrees; stays 0 until setVectorAngle is called.
	 */
	private int vectorAngle;
	private double pointRadius = 3.;
	private static final float dash[] = { 5.0f };

	/**
	 * Constructor
	 * 
	 * @param mainGUI         Main Frame of FRT
	 * @param synthesisWindow Parent Synthesis Window
	 */
	SynthesisedWavePanel(FRTmain mainGUI, SynthesisWindow synthesisWindow) {// constructor

		super();
		this.ourGUI = mainGUI;
		this.synthesis = synthesisWindow;

	}// SynthesisedWavePanelConstructor

	/**
	 * Set background and draw wave
	 */
	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g); // paint background

		ourParams = ourGUI.getSynthParams();
		waveData = synthesis.getWave();
		scale = synthesis.getScale();

		int xMargin = Utils.getXmarginL();

		// Half the panel minus a margin on each side, e.g. width 800 with margin 40 gives 400 - 80
		// = 320 pixels.
		xWaveWidth = ((this.getWidth() / 2) - (xMargin * 2));

		xWaveBase = xMargin;

		yWaveBase = this.getHeight() / 2;// get Y baseline from size of GUI component

		xFigBase = (this.getWidth() * 3) / 4;

		yFigBase = yWaveBase;

		// cast Graphics object to 2D
		g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(ourGUI.getSettings().getSynthesisBackground());
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());// fill background color
		g2d.setStroke(new BasicStroke(1));

		// A cancelled wave gets only the message, with no axes or plots.
		if (waveData.getCancelled()) {
			// synthesis was cancelled
			g2d.setColor(ourGUI.getSettings().getMessageColor());
			g2d.drawString("Wave caclulation was cancelled!", 50, 50);
			return;
		}

		// Calibrate X axis
		g2d.setColor(ourGUI.getSettings().getAxisColor());
		g2d.drawLine(xWaveBase, yWaveBase, xWaveBase + xWaveWidth, yWaveBase);

		// Pixels per degree is xWaveWidth / 360, e.g. 320 / 360 = 0.889.
		Utils.calibrateX(g2d, (xWaveWidth / 360.), 0., 360., xWaveBase, yWaveBase, Utils.AxisOmit0.KEEP0,
				Utils.AxisOmitNeg.OMIT_NEG, 4, Utils.getAngleLabel());

		// Calibrate Y axis
		Utils.calibrateY(g2d, scale, waveData.getMaxAmplitude(), xWaveBase, yWaveBase, xWaveWidth, Utils.AxisOmit0.KEEP0,
				Utils.AxisOmitNeg.KEEP_NEG, Utils.AxisExtendYticks.No_ExtendYticks, 4,
				Utils.getAmplitudeLabel());

		int waveX1 = xWaveBase;
		int waveY1 = yWaveBase;
		int waveX2 = 0;
		int waveY2 = 0;
		int figureX1 = xFigBase;
		int figureY1 = yFigBase;
		int figureX2 = 0;
		int figureY2 = 0;

		// plot wave
		g2d.setColor(ourGUI.getSettings().getWaveColor());

		double[] wave = waveData.getWave();
		// x advances one pixel per sample; y is subtracted because screen y grows downward.
		for (int i = 0; i < wave.length; i++) {
			waveX2 = xWaveBase + i;
			waveY2 = yWaveBase - (int) Math.round(wave[i] * scale);
			// The first sample only seeds the start point of the polyline.
			if (i > 0) {
				g2d.drawLine(waveX1, waveY1, waveX2, waveY2);
			}
			waveX1 = waveX2;
			waveY1 = waveY2;
		}

		// Plot point
		int dotXidx;
		int dotX;
		int dotY;
		// Maps the angle to a pixel index, e.g. 90 degrees with 320 pixels gives 80; 360 degrees
		// gives 320, which is clamped to 319 so the wave lookup stays on the last pixel.
		dotXidx = (int) Math.round((double) xWaveWidth * vectorAngle / 360.);
		dotXidx = Math.min(dotXidx, xWaveWidth - 1);
		dotX = xWaveBase + dotXidx;
		dotY = yWaveBase - (int) Math.round(wave[dotXidx] * scale);
		Color oldColor = g2d.getColor();
		Font oldFont = g2d.getFont();
		g2d.setColor(ourGUI.getSettings().getRefPointColor());
		Ellipse2D circle = new Ellipse2D.Double(dotX - pointRadius, dotY - pointRadius, pointRadius * 2., pointRadius * 2.);
		g2d.fill(circle);
		g2d.draw(circle);
		g2d.setColor(oldColor);

		// change the next line to true to see sound samples
		boolean plotSound = false;
		if (plotSound) {
			// plot sound
			g2d.setColor(ourGUI.getSettings().getSoundColor());
			byte[] soundWave = waveData.getSound();
			int soundBytes = (int) Math.round(ourParams.getSampleRate() / waveData.getRealFrequency());
			int soundScale = 1;
			for (int i = 0; i <= soundBytes; i++) {
				waveX2 = xWaveBase + (i * 360) / soundBytes;
				waveY2 = yWaveBase - Math.round(soundWave[i] * soundScale);
				if (i > 0) {
					g2d.drawLine(waveX1, waveY1, waveX2, waveY2);
				}
				waveX1 = waveX2;
				waveY1 = waveY2;
			}
		}

		// Calibrate figure graph X axis
		if (ourParams.getDisplayConFig() || ourParams.getDisplayRefFig()) {
			g2d.setColor(ourGUI.getSettings().getAxisColor());
			double niceMax = Utils.getNiceAxisTop(waveData.getMaxAmplitude());
			Utils.calibrateX(g2d, synthesis.getScale(), 0., niceMax, xFigBase, yFigBase, Utils.AxisOmit0.KEEP0,
					Utils.AxisOmitNeg.KEEP_NEG, 4, null);

			// Calibrate figure graph Y axis
			Utils.calibrateY(g2d, synthesis.getScale(), waveData.getMaxAmplitude(), xFigBase, yFigBase, xWaveWidth,
					Utils.AxisOmit0.OMIT0, Utils.AxisOmitNeg.KEEP_NEG, Utils.AxisExtendYticks.No_ExtendYticks,
					4, null);
		}

		if (ourParams.getDisplayRefFig()) {
			// plot ref figure
			g2d.setColor(ourGUI.getSettings().getRefFigColor());
			double[] figureX = waveData.getFigureX();
			double[] figureY = waveData.getFigureY();

			// Figure coordinates are in amplitude units, scaled like the wave, with y inverted.
			for (int i = 0; i < figureX.length; i++) {
				figureX2 = xFigBase + (int) Math.round(figureX[i] * scale);
				figureY2 = yFigBase - (int) Math.round(figureY[i] * scale);
				if (i > 0) {
					g2d.drawLine(figureX1, figureY1, figureX2, figureY2);
				}
				figureX1 = figureX2;
				figureY1 = figureY2;
			}
			// plot selected vector on ref figure X:0-360 cast to 0-xWidth
			plotVector(vectorAngle);
		}

		if (ourParams.getDisplayConFig()) {

			// Plot con figure
			g2d.setColor(ourGUI.getSettings().getConFigColor());
			double[] figureX = waveData.getConstructorX();
			double[] figureY = waveData.getConstructorY();

			for (int i = 0; i < figureX.length; i++) {

				figureY2 = yFigBase - (int) Math.round(figureY[i] * scale);

				// set X2 to max to suppress drawline for undefined points
				figureX2 = 0;
				if (Double.isNaN(figureX[i]))
					figureX2 = Integer.MAX_VALUE;

				// skip X2 setting if on the wrong side of the baseline
				double angle = i * 360. / xWaveWidth;
				double ourDCBase = yFigBase;
				// When DC display is on, the baseline moves up by the total DC times scale.
				if (ourParams.getDisplayConDC())
					ourDCBase = ourDCBase - (waveData.getTotalDC() * scale);

				int ourDCBaseInt = (int) Math.round(ourDCBase);
				// A point is kept only if 0 < angle < 180 and it lies on or above the baseline
				// (screen y not greater), or 180 < angle < 360 and it lies on or below it; angles
				// of exactly 0, 180 or 360 are always marked undefined.
				if (!((angle > 0) && (angle < 180) && (figureY2 <= ourDCBaseInt))
						&& !((angle > 180) && (angle < 360) && (figureY2 >= ourDCBaseInt)))
					figureX2 = Integer.MAX_VALUE;

				if (figureX2 != Integer.MAX_VALUE) {
					figureX2 = xFigBase + (int) Math.round(figureX[i] * scale);
				}

				// figureX1 starts at xFigBase, so the first defined point joins from the figure
				// origin.
				if ((figureX1 != Integer.MAX_VALUE) && (figureX2 != Integer.MAX_VALUE)) {
					g2d.drawLine(figureX1, figureY1, figureX2, figureY2);
				}
				figureX1 = figureX2;
				figureY1 = figureY2;
				// If X2 is defined mark with point
				if (figureX1 != Integer.MAX_VALUE && figureX2 != Integer.MAX_VALUE
						&& Math.abs(vectorAngle - angle) < (360. / xWaveWidth / 2.)) {
					// Reached only for an index whose angle is within half a pixel step of
					// vectorAngle, e.g. 360 / 320 / 2 = 0.5625 degrees.
					oldColor = g2d.getColor();
					oldFont = g2d.getFont();
					g2d.setColor(ourGUI.getSettings().getConPointColor());
					g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
					// Dashed radius from the baseline origin, DC-shifted if shown, to the selected
					// point.
					g2d.drawLine(xFigBase, ourDCBaseInt, figureX2, figureY2);
					if (ourParams.getDisplayConVerticals()) {
						g2d.drawLine(figureX2, figureY2, figureX2, yFigBase);
						// Links the constructor point to the reference point on the wave, using
						// dotX and dotY computed above.
						g2d.drawLine(dotX, dotY, figureX2, figureY2);
					}
					// Solid stroke is restored because later segments are drawn with the same g2d.
					g2d.setStroke(new BasicStroke(1f));
					circle = new Ellipse2D.Double(figureX2 - pointRadius, figureY2 - pointRadius, pointRadius * 2.,
							pointRadius * 2.);
					g2d.fill(circle);
					g2d.draw(circle);
					g2d.setColor(oldColor);
				} else if ((Math.abs(vectorAngle - angle) < (360. / xWaveWidth / 2.))) {
					// With no valid point at the selected angle, a dashed line of length scale
					// (one amplitude unit) is drawn at that angle, and the message is placed at
					// its end.
					int x = xFigBase + (int) Math.round((scale) * Math.cos(Math.toRadians(angle)));
					int y = ourDCBaseInt - (int) Math.round((scale) * Math.sin(Math.toRadians(angle)));
					int xString = x;
					// When the line points left of the origin, the label is shifted left by its
					// own width so it ends at the line end instead of overlapping the figure.
					if (x < xFigBase) {
						g2d.setFont(Utils.getMsgFont());
						FontMetrics metrics = g2d.getFontMetrics(Utils.getMsgFont());
						xString = xString - metrics.stringWidth(noValidCon);
					}
					oldColor = g2d.getColor();
					g2d.setColor(ourGUI.getSettings().getConPointColor());
					g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
					g2d.drawLine(xFigBase, ourDCBaseInt, x, y);
					g2d.setStroke(new BasicStroke(1f));
					g2d.setFont(Utils.getMsgFont());
					g2d.drawString(noValidCon, xString, y);
					g2d.setColor(oldColor);
					g2d.setFont(oldFont);
				}
			}
		}
	}// paintComponent

	/**
	 * Set angle in degrees 0-360 for next box and point plot.
	 * 
	 * @param angle degrees 0-360
	 */
	public void setVectorAngle(int angle) {
		// No range check and no repaint; the new angle takes effect at the next paint.
		this.vectorAngle = angle;
	}

	/**
	 * Plot a circle and vector at the given angle X:0-360 cast to 0-xWidth
	 */
	private void plotVector(int angle) {
		// With reference vectors hidden, neither circles nor vectors are drawn.
		if (!ourParams.getDisplayRefVectors()) {
			return;
		}

		Color tmp = g2d.getColor();
		g2d.setColor(ourGUI.getSettings().getRefFigCircleColor());

		// plot vectors
		Path2D.Double vectorPath = new Path2D.Double();
		vectorPath.moveTo(xFigBase, yFigBase);

		// plot links
		double[][] vectors = waveData.getFigureVectors(angle);

		// plot circle and links
		double x = xFigBase; // FIgure draws x from left
		double y = yFigBase;

		// Each row gives x and y offsets in columns 0 and 1 and a circle radius in column 2;
		// vectors are chained tip to tail from the figure origin, and each circle is centred on
		// the current tail.
		for (int i = 0; i < vectors.length; i++) {
			if (ourParams.getDisplayRefCircles()) {
				g2d.draw(new Ellipse2D.Double((x - vectors[i][2] * scale), (y - vectors[i][2] * scale),
						(2.0 * scale * vectors[i][2]), (2.0 * scale * vectors[i][2])));
			}
			x += (vectors[i][0] * scale);
			// Subtracted because screen y grows downward.
			y -= (vectors[i][1] * scale);
			vectorPath.lineTo(x, y);
		}

		// draw vectors
		g2d.setColor(ourGUI.getSettings().getRefFigVectorColor());
		g2d.draw(vectorPath);
		// Restores the caller's colour, since g2d is shared with paintComponent.
		g2d.setColor(tmp);
	}

	/**
	 * Get width usable for synthesisedWave
	 * 
	 * @return width in pixels
	 */
	public int getWaveWidth() {
		// Value from the last paint; 0 before the panel has been painted.
		return xWaveWidth;
	}

}// SynthesisedWavePanel
