package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel at bottom of AnalysisWindow with controls for video playback
 */
class VideoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JPanel videoPanel;

	// VIDEO CONTROLS
	// controls
	private JButton buttonGoToStart = new JButton("<<");
	private JButton buttonGoToEnd = new JButton(">>");
	private String pause = "\u23F8";// pause
	private String fwd = "\u25BA";// right Playing
	private String bck = "\u25C0";// left Playing
	private JButton buttonPlayBck = new JButton(bck);
	private JButton buttonPlayFwd = new JButton(fwd);
	private JButton buttonStepBck = new JButton("<");
	private JButton buttonStepFwd = new JButton(">");
	private String loop = "\u21BA";// Loop
	private String bounce = "\u21BA\u21BB";// fwd Bckwrds
	private JButton buttonLoop = new JButton(loop);
	private JButton buttonBounce = new JButton(bounce);
	// tooltips
	private String goToStartTip = "Go to the Start of the frames.";
	private String goToEndTip = "Go to the End of the frames.";
	private String playBckTip = "Play backwards.";
	private String playFwdTip = "Play forwards.";
	private String stepBckTip = "Step back to previous frame.";
	private String stepFwdTip = "Step forward to next frame.";
	private String loopTip = "Repeatedly play from the beginning.";
	private String bounceTip = "Continually play forward from the beginning then backwards from the end.";
	// speed
	private JLabel labelSpeed = new JLabel("Speed");
	private String speedTip = "Adjust the video speed.";
	private JTextField fieldSpeed = new JTextField(5);
	// frame number
	private JLabel frameLabel = new JLabel();
	// format
	private NumberFormat decimalFormat;// tostring

	private AnalysisWindow parentPanel; // panel window

	private boolean playing = false;
	private double speed;
	private static final double defaultSpeed = 0.5;

	// layout managers
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);// center align

	private List<VideoButtonListener> listeners = new ArrayList<>();

	/**
	 * Constructor controls the controls for stepping and playing video
	 * 
	 * @param analysisWindow AnalysisWindow that controls the video panel
	 */
	VideoPanel(AnalysisWindow analysisWindow) {// constructor

		super();
		this.parentPanel = analysisWindow;

		frameLabel.setText("Frame: " + parentPanel.getCurrentFrame());

		// Set Number Format for speed
		decimalFormat = NumberFormat.getInstance(Locale.getDefault());
		// Speeds are shown with 1 to 6 decimals, so 0.5 shows as 0.5 and 1 shows as 1.0.
		decimalFormat.setMaximumFractionDigits(6);// 6 decimals
		decimalFormat.setMinimumFractionDigits(1);// at least 1 decimal

		// video controls layout
		buttonGoToStart.setToolTipText(goToStartTip);
		buttonGoToEnd.setToolTipText(goToEndTip);
		buttonPlayBck.setToolTipText(playBckTip);
		buttonPlayFwd.setToolTipText(playFwdTip);
		buttonStepBck.setToolTipText(stepBckTip);
		buttonStepFwd.setToolTipText(stepFwdTip);
		buttonLoop.setToolTipText(loopTip);
		buttonBounce.setToolTipText(bounceTip);
		labelSpeed.setToolTipText(speedTip);
		fieldSpeed.setToolTipText(speedTip);

		// set fieldSpeed
		speed = defaultSpeed;
		fieldSpeed.setText(decimalFormat.format(speed));
		fieldSpeed.setHorizontalAlignment(JTextField.LEFT);
		// The caret is placed at the start so the beginning of the number stays visible in the
		// narrow field.
		fieldSpeed.setCaretPosition(0);

		videoPanel = new JPanel(flowLayoutCenter);
		videoPanel.add(buttonGoToStart);
		videoPanel.add(buttonPlayBck);
		videoPanel.add(buttonStepBck);
		videoPanel.add(buttonStepFwd);
		videoPanel.add(buttonPlayFwd);
		videoPanel.add(buttonGoToEnd);
		videoPanel.add(buttonLoop);
		videoPanel.add(buttonBounce);
		videoPanel.add(labelSpeed);
		videoPanel.add(fieldSpeed);
		videoPanel.add(frameLabel);

		setLayout(new BorderLayout());
		add(videoPanel, BorderLayout.PAGE_END);

		// LISTENERS
		// GO TO START
		buttonGoToStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Start, End and the step buttons always stop playback and restore the button
				// labels before listeners are notified.
				parentPanel.stop();
				unPauseButtons();
				toDoOnAction("Start");
			}
		});

		// GO TO END
		buttonGoToEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parentPanel.stop();
				unPauseButtons();
				toDoOnAction("End");
			}
		});

		// PLAY BCK
		buttonPlayBck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A single playing flag is shared by Play, Loop and Bounce. Pressing any of them
				// while playing stops playback instead of starting another mode.
				if (!playing) {// buttonPlayBck was pressed to start loop
					buttonPlayBck.setText(pause);
					playing = true;
					toDoOnAction("Bck");
				} else {// buttonPlayBck was pressed during loop
					parentPanel.stop();
					unPauseButtons();
				}
			}
		});

		// PLAY FWD
		buttonPlayFwd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (!playing) {// buttonPlay was pressed to start loop
					buttonPlayFwd.setText(pause);
					playing = true;
					toDoOnAction("Fwd");
				} else {// buttonPlay was pressed during loop
					parentPanel.stop();
					unPauseButtons();
				}
			}
		});

		// STEP BCK
		buttonStepBck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parentPanel.stop();
				unPauseButtons();
				toDoOnAction("StepBck");
			}
		});

		// STEP FWD
		buttonStepFwd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parentPanel.stop();
				unPauseButtons();
				toDoOnAction("StepFwd");
			}
		});

		// LOOP
		buttonLoop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!playing) {// buttonLoop was pressed to start loop
					buttonLoop.setText(pause);
					playing = true;
					toDoOnAction("Loop");
				} else {// buttonLoop was pressed during loop
					parentPanel.stop();
					unPauseButtons();
				}
			}
		});

		// BOUNCE
		buttonBounce.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!playing) {// button was pressed to start loop
					buttonBounce.setText(pause);
					playing = true;
					toDoOnAction("Bounce");
				} else {// button was pressed during loop
					parentPanel.stop();
					unPauseButtons();
				}
			}
		});

		// SPEED (use focus)

		fieldSpeed.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent event) {
				// Selection is deferred until focus handling has finished, so that caret placement
				// from a mouse click does not clear it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JTextField field = (JTextField) event.getSource();
						field.selectAll();
					}
				});
			}

			public void focusLost(final FocusEvent event) {

				// A temporary focus loss, such as switching windows, skips validation so that no
				// dialog appears mid-switch.
				if (event.isTemporary()) {
					return;
				}

				JTextField field = (JTextField) event.getSource();

				if (field != fieldSpeed) {
					JOptionPane.showMessageDialog(parentPanel, "Wrong speed field");
					return;
				}

				double tmp = 1.0;

				tmp = Utils.parseLocalDouble(field.getText());

				// A NaN result means the text could not be parsed. The previous speed is kept and
				// the typed text stays in the field.
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(parentPanel, "Invalid number in speed field");
					return;
				}

				// Values outside 0.0001-1000 are rejected the same way, leaving speed unchanged.
				if ((tmp < 0.0001) || (tmp > 1000.0)) {
					JOptionPane.showMessageDialog(parentPanel, "Speed must be between 0.0001 and 1000");
					return;
				}

				// The accepted value is reformatted in the default locale. For example, "2"
				// becomes "2.0".
				fieldSpeed.setText(decimalFormat.format(tmp));
				speed = tmp;
			}
		});// speed listener

	}// VideoPanelConstructor

	/**
	 * Do next depending on button pressed
	 * 
	 * @param button pressed
	 */
	private void toDoOnAction(String button) {
		// Listeners are called in registration order with one of: Start, End, Bck, Fwd, StepBck,
		// StepFwd, Loop, Bounce.
		for (VideoButtonListener listener : listeners) {
			listener.videoEvent(button);
		}
	}

	/**
	 * Implement listener interface
	 * 
	 * @param l listener calls implementer
	 */
	void addListener(VideoButtonListener l) {
		listeners.add(l);
	}

	/**
	 * Reset after button is pressed during video
	 */
	public void unPauseButtons() {
		playing = false;
		buttonPlayFwd.setText(fwd);
		buttonPlayBck.setText(bck);
		buttonLoop.setText(loop);
		buttonBounce.setText(bounce);
	}

	/**
	 * Get speed
	 * 
	 * @return double speed
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * Update frame data and time
	 */
	public void updateFrame() {

		// Time in the file adds the Mark1 offset, while elapsed time counts from Mark1. For
		// example, frame 10 with a step of 441, Mark1 at 4410 and a rate of 44100 gives 0.2 s in
		// the file and 0.1 s from the start.
		double timeInFile = (double) (parentPanel.getCurrentFrame() * parentPanel.getAnalysisParameters().getFtStepSamples()
				+ parentPanel.getFtInputPanel().getMark1Samples()) / (parentPanel.getFtInputPanel().getSampleRate());// s
		double elapsedTime = (double) (parentPanel.getCurrentFrame() * parentPanel.getAnalysisParameters().getFtStepSamples())
				/ (parentPanel.getFtInputPanel().getSampleRate());// s
		frameLabel.setText("Frame: " + parentPanel.getCurrentFrame() + " From start: "
				+ Utils.formatShortTime(elapsedTime) + " in File: " + Utils.formatShortTime(timeInFile));
	}

	interface VideoButtonListener {
		/**
		 * Interface allows VideoPanel to return when the button is pressed
		 * 
		 * @param button pressed
		 */
		void videoEvent(String button);
	}

}// VideoPanel
