/*
 * Builds the Swing control panel for a wave synthesiser. It covers display options, scaling, sound
 * settings, waveform presets and an editable table of harmonics, each row holding a frequency
 * factor, an amplitude and a phase in degrees. Table edits reach the shared SpectrumBinList
 * through focus-lost listeners, and most changes end in reDrawActions. That method validates the
 * rows, creates the SynthesisWindow on first use, sorts the list, rebuilds the rows and asks the
 * window to recalculate. Public getters expose the settings, setEnDisable methods toggle the
 * redraw and sound buttons, and synthesisClosed drops the window so the next redraw builds a new
 * one. The panel can also save the current wave as a mono PCM WAV file with LIST/INFO tags, export
 * the harmonics as CSV and import them from a file.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.FormatterClosedException;
import java.util.IllegalFormatException;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import roundtrip.SpectrumBinList.SpectrumSortBy;

/**
 * Panel that owns the harmonics list and every synthesis setting, and creates the SynthesisWindow
 * lazily on the first redraw whose table input parses.
 */
class SynthesisParameters extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Main frame: used as the parent of every dialog and as the owner of the root pane whose
	 * default button is Redraw.
	 */
	private FRTmain ourGUI;
	/**
	 * Set only by createSynthesisWindow and cleared by synthesisClosed. Most listeners test it for
	 * null first. The play, stop and send-to-analysis handlers do not, but those buttons start
	 * disabled and synthesisClosed disables them again.
	 */
	private SynthesisWindow synthesis;			// value is NULL if the window is closed
	private SynthesisParameters ourWindow;
	
	/**
	 * The Reference Figure box gates Show Vectors, which in turn gates Show Circles; the
	 * Constructor Figure box gates Show Vertical and Show DC; the listeners in the constructor
	 * keep these enable states in step.
	 */
	private JCheckBox displayRefFig = new JCheckBox("Reference Figure");
	private String displayRefFigTip = "Select whether to display the Reference Figure.";
	private JCheckBox displayRefVectors = new JCheckBox("Show Vectors");
	private String displayRefVectorsTip = "Select whether to display the vectors of the harmonics.";
	private JCheckBox displayRefCircles = new JCheckBox("Show Circles");
	private String displayRefCirclesTip = "Select whether to display the circles of the harmonics.";
	private JCheckBox displayConFig = new JCheckBox("Constructor Figure");
	private String displayConFigTip = "Select whether to display the Constructor Figure";
	private JCheckBox displayConVerticals = new JCheckBox("Show Vertical");
	private String displayConVertTip = "Select to display vertical height from constructor to wave";
	private JCheckBox displayConDC = new JCheckBox("Show DC as shift");
	private String displayConDCTip = "Select to apply DC as a vertical shift to the constructor figure";
	private JCheckBox displayComponents = new JCheckBox("Components");
	private String displayComponentsTip = "Select to display the component waves";
	private JCheckBox displaySpectrum = new JCheckBox("Spectrum");
	private String displaySpectrumTip = "Select to display the spectrum";

	private JLabel scaleLabel = new JLabel("Scale");
	private JLabel scaleFactorLabel = new JLabel("Scaling Factor:");
	/**
	 * Text for the manual scale. It is parsed with genFormat when focus leaves it and accepted
	 * only at 0.1 or above; otherwise manScale keeps its previous value.
	 */
	private JTextField scaleFactorField = new JTextField();
	private String scaleTip = "Set the scaling factor manually if the automatic value is not good enough.";
	private JRadioButton scaleManButton = new JRadioButton("Manual");
	private String scaleManTip = "Use the manual scaling factor.";
	private JRadioButton scaleAutButton = new JRadioButton("Automatic");
	private String scaleAutTip = "Use the automatically calculated scaling factor.";
	private ButtonGroup scaleGroup = new ButtonGroup();
	/**
	 * Shows the automatically calculated scale; other code replaces the text through setAutoScale.
	 */
	private JLabel autScaleLabel = new JLabel("not set");
	private String autScaleTip = "This is the automatically calculated scaling factor.";
	/**
	 * The constructor makes this the root pane's default button, so pressing Enter in the frame
	 * triggers a redraw.
	 */
	private JButton buttonRedraw = new JButton("Redraw");
	private String buttonRedrawTip = "Redraw the diagrams with the current parameters.";
	private JCheckBox autoRedraw = new JCheckBox("Auto");
	private String autoRedrawTip = "Select to auatomatically redraw the graphic whenever a parameter is changed.";

	private JLabel soundFrequencyLabel = new JLabel("Frequency");
	private JTextField soundFrequencyField = new JTextField();    
	private String soundFrequencyTip = "Set the frequency with which to play the wave as a sound.";
	private JLabel sampleRateLabel = new JLabel("Sample rate");
	private JTextField sampleRateField = new JTextField();
	private String sampleRateTip = "Set the sample rate in samples per second for the saved WAV file.";
	private JLabel sampleSizeLabel = new JLabel("size");
	/**
	 * Bit depths offered in the combo box; the constructor selects index 1 (16 bits), and
	 * getSampleSize returns the selected item unchanged.
	 */
	private Integer[] sampleSizes = {8,16,24,32};
	private JComboBox<Integer> sampleSizeField = new JComboBox<Integer>(sampleSizes);
	private String sampleSizeTip = "Set the sample size in bits for the sound and sending to analysis. NOTE: sound is full volume above 16 bits!";
	private JLabel durationLabel = new JLabel("Duration [s]:");
	private String durationTip = "Set the number of seconds for which the sound will be played.";
	/**
	 * Playback length in whole seconds, 1 to 10 in steps of 1.
	 */
	private SpinnerModel durationModel  = new SpinnerNumberModel(1, 1, 10, 1);
	private JSpinner durationSpinner = new JSpinner(durationModel);
	private JLabel volumeLabel = new JLabel("Volume:");
	/**
	 * Volume from 0 to 100, starting at 10; VolumeListener turns each value into decibels for the
	 * wave.
	 */
	private JSlider volumeSlider = new JSlider(0, 100, 10);
	private String volumeSliderTip = "Use the slider to change the sound volume.";
	private JCheckBox playSoundOnRedraw = new JCheckBox("Auto-Play");
	private String playSoundonRedrawTip = "If this is checked the sound will be played every time the graphic is redrawn or the frequency is changed.";
	private JButton buttonSoundPlay = new JButton("\u25B6");
	private String buttonSoundPlayTip = "Click this to play the sound for the selected duration.";
	private JButton buttonSoundStop = new JButton("\u23F9");
	private String buttonSoundStopTip = "Click this to stop the sound playing.";

	private JLabel titleLabel = new JLabel("Title:");
	private JTextField titleField = new JTextField(35);
	private String titleTip = "Enter a title text which will be added as metadata to the saved WAV file";
	private JButton buttonSave = new JButton("Save");
	private String buttonSaveTip = "Save the synthesised wave to a sound file .wav.";
	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
	private JButton buttonToAnalysis = new JButton("Send to Analysis");
	private String buttonToAnalysisTip = "Send the synthesised wave too the analysis function.";

	private JLabel harmonicsLabel = new JLabel("Harmonics:");
	/**
	 * Number of harmonics used by the presets, 1 to 10000; createHaFields also sets it to the
	 * current row count so it reflects the table.
	 */
	private SpinnerModel harmonicsModel  = new SpinnerNumberModel(1, 1, 10000, 1);
	private JSpinner	harmonicsSpinner = new JSpinner(harmonicsModel);
	private String harmonicsTip = "Set the number of harmonics to generate. (The first overtone is the second harmonic.)";
	private JButton buttonPopulateSt = new JButton("Sawtooth"); 
	private String buttonPopulateStTip = "<html>Generate the data for an approximation to a sawtooth wave with the selected number of harmonics<br>"
									   + "1*sin(x) + 1/2*sin(2x) + 1/3*sin(3x) + ... or exponential progression"
									   + "</html>";
	private JButton buttonPopulateSq = new JButton("Square"); 
	private String buttonPopulateSqTip = "<html>Generate the data for an approximation to a square wave with the selected number of harmonics<br>"
			   						   + "1*sin(x) + 1/3*sin(3x) + 1/5* sin(5x) + ... or exponential progression"
			   						   + "</html>";
	private JButton buttonPopulateTr = new JButton("Triangle"); 
	private String buttonPopulateTrTip = "<html>Generate the data for an approximation to a trangular wave with the selected number of harmonics<br>"
			   						   + "1*sin(x) - (1/3**2)*sin(3x) + (1/5**2)*sin(5x) - ..."
			   						   + "</html>";
	private JLabel progressionLabel = new JLabel("Progression");
	/**
	 * With 1/n selected the x field is disabled and Triangle is enabled; selecting x**n reverses
	 * both, since the triangle preset takes no progression.
	 */
	private JRadioButton linButton = new JRadioButton("1/n");
	private String buttonLinTip = "Select for a 1/n progression of nth harmonic amplitudes. Note: this does not auto-redraw.";
	private JRadioButton expButton = new JRadioButton("x**n");
	private String buttonExpTip = "Select for x**n progression of nth harmonic amplitudes (not available for triangular) Note: this does not auto-redraw..";
	private ButtonGroup progressionGroup = new ButtonGroup();
	private JLabel progressionXlabel = new JLabel("x:");
	private JTextField progressionXfield = new JTextField();
	private String progressionXtip = "Enter the value for x in the x**n harmonic progression.";
	private JCheckBox noiseOn = new JCheckBox("Add Noise");
	private JLabel noiseLabel = new JLabel("Peak");
	private String noiseTip = "Check the box to add white noise and enter the positive peak value.";
	private JTextField noisePeakField = new JTextField();

	private JButton buttonImport = new JButton("Import");
	private String buttonImportTip = "Import harmonics from a CSV file.";
	private JButton buttonExport = new JButton("Export");
	private String buttonExportTip = "Export harmonics to a CSV file.";
	private JButton buttonAdd = new JButton("Add");
	private String buttonAddTip = "Add a row to the data below.";
	private JButton buttonClearPhases = new JButton("0 Phases");
	private String buttonClearPhasesTip = "Set all the phases to zero";

	/**
	 * These texts are the CSV column names on export and the base labels of the sort buttons,
	 * which append an arrow to the one column that sets the current sort.
	 */
	private String frequencyHeader = "Frequency";
	private String amplitudeHeader = "Amplitude";
	private String phaseHeader = "Phase";
	private String sortUpArrow = "\u2B61";
	private String sortDownArrow = "\u2B63";
	private JButton buttonFreqHeader = new JButton(frequencyHeader);
	private JButton buttonAmplHeader = new JButton(amplitudeHeader);
	private JButton buttonPhaseHeader = new JButton(phaseHeader);

	/**
	 * The list the table shows: row i of the three field arrays displays bin i. Whenever the list
	 * changes size or order, createHaFields must rebuild the rows, or the focus listeners would
	 * write to the wrong bins.
	 */
	private SpectrumBinList harmonics;
	private JTextField[] freqFields;
	/**
	 * Parses every table and scale field in the default locale, so a German user types 0,5 where
	 * an English one types 0.5.
	 */
	private NumberFormat genFormat =  NumberFormat.getInstance(Locale.getDefault());
	/**
	 * Configured in the constructor to show 1 to 5 fraction digits: 440 shows as 440.0 and
	 * 1.234567 as 1.23457.
	 */
	private NumberFormat freqFormat;
	private JTextField[] ampFields;
	/**
	 * Amplitudes are shown with exactly five decimals, e.g. 0.333333 as 0.33333, and phases with
	 * one, e.g. 45.26 as 45.3. reCreateHarmonicList reads the values back from this text, so the
	 * list takes on that rounding.
	 */
	private DecimalFormat ampFormat = new DecimalFormat("0.00000");
	private JTextField[] phaseFields;
	private DecimalFormat phaseFormat = new DecimalFormat("0.0");
	/**
	 * Column width given to each frequency, amplitude and phase text field.
	 */
	private static final int harmonicCols = 10;
	private JButton[] deleteButtons;

	private JPanel harmonicsPanel;
	private JScrollPane hScrollPane;

	/**
	 * Each chooser starts in the user's home directory while its entry is empty, and afterwards in
	 * the folder of the last file chosen with it.
	 */
	private String currentSaveDir = "";
	private String currentImportDir = "";
	private String currentExportDir = "";
	/**
	 * CSV writer, opened and closed within a single Export click.
	 */
	private BufferedWriter outBuffer = null;

	private LineBorder panelsBorder;
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	/**
	 * Playback frequency in Hz; the field listener keeps it between 1 and 20000, while
	 * setFrequency stores any value it is given.
	 */
	private double frequency;
	/**
	 * Samples per second, 2 to 440000 when typed in the field; written into the WAV header as both
	 * the rate and the base of the byte rate.
	 */
	private int sampleRate;
	private int duration;

	private double calcScale;
	/**
	 * Manual scale factor, 100 by default, used when the Manual button is selected.
	 */
	private double manScale;
	/**
	 * Current volume in decibels, from Utils.convertGainToDB applied to the slider value.
	 */
	private float gainDB;
	/**
	 * The x in the x**n amplitude progression, limited to 0.01..10 by its field and 0.9 by
	 * default.
	 */
	private double progressionX;
	/**
	 * Positive peak of the added white noise; 0.8 by default, negatives rejected by its field.
	 */
	private double noisePeak;
	/**
	 * Sort order applied to the harmonics before each redraw; toggled by the three header buttons.
	 */
	private SpectrumSortBy currentSort;


	// constructor
	SynthesisParameters(FRTmain parentGUI) {
		// The constructor builds the Display, Sound and Presets sections and the button row, then
		// the harmonics table. createHaFields must run before hScrollPane is added, and
		// reCreateHarmonicList needs the field arrays that createHaFields fills.
		ourGUI = parentGUI;
		ourWindow = this;	// to make our window available to inner classes.
		
		panelsBorder = new LineBorder(Color.lightGray, 3);

		// set up redraw button as default button
		SwingUtilities.getRootPane(ourGUI).setDefaultButton(buttonRedraw);

		// initialise stuff that is essential for recalculate to work
		float gain = (float)volumeSlider.getValue();
		// gainDB must hold a decibel value before any wave is built, because VolumeListener only
		// updates it when the slider moves.
		gainDB = Utils.convertGainToDB(gain);

		// create harmonics list and initially make a 1st harmonic only i.e. a simple sine
		harmonics = new SpectrumBinList();
		// One harmonic with 1/n amplitudes; 0.9 matches the default progressionX set further down.
		harmonics.makeSawtooth(1, true, 0.9);
		// The Frequency header is given the up arrow below to match this starting sort.
		currentSort = SpectrumSortBy.FREQUENCYUP;
		
		freqFormat = NumberFormat.getInstance(Locale.getDefault());
		freqFormat.setMaximumFractionDigits(5);
		freqFormat.setMinimumFractionDigits(1);

		// set tool tips
		scaleFactorLabel.setToolTipText(scaleTip);
		scaleFactorField.setToolTipText(scaleTip);
		scaleManButton.setToolTipText(scaleManTip);
		scaleAutButton.setToolTipText(scaleAutTip);
		autScaleLabel.setToolTipText(autScaleTip);
		soundFrequencyLabel.setToolTipText(soundFrequencyTip);
		soundFrequencyField.setToolTipText(soundFrequencyTip);
		sampleRateLabel.setToolTipText(sampleRateTip);
		sampleRateField.setToolTipText(sampleRateTip);
		sampleSizeLabel.setToolTipText(sampleSizeTip);
		sampleSizeField.setToolTipText(sampleSizeTip);
		durationLabel.setToolTipText(durationTip);
		durationSpinner.setToolTipText(durationTip);
		titleLabel.setToolTipText(titleTip);
		titleField.setToolTipText(titleTip);
		playSoundOnRedraw.setToolTipText(playSoundonRedrawTip);
		buttonSoundPlay.setToolTipText(buttonSoundPlayTip);
		buttonSoundStop.setToolTipText(buttonSoundStopTip);
		buttonSave.setToolTipText(buttonSaveTip);
		buttonToAnalysis.setToolTipText(buttonToAnalysisTip);
		volumeSlider.setToolTipText(volumeSliderTip);
		volumeLabel.setToolTipText(volumeSliderTip);
		displayRefFig.setToolTipText(displayRefFigTip);
		displayRefVectors.setToolTipText(displayRefVectorsTip);
		displayRefCircles.setToolTipText(displayRefCirclesTip);
		displayConFig.setToolTipText(displayConFigTip);
		displayConVerticals.setToolTipText(displayConVertTip);
		displayConDC.setToolTipText(displayConDCTip);
		displayComponents.setToolTipText(displayComponentsTip);
		displaySpectrum.setToolTipText(displaySpectrumTip);
		harmonicsLabel.setToolTipText(harmonicsTip);
		harmonicsSpinner.setToolTipText(harmonicsTip);
		buttonPopulateSt.setToolTipText(buttonPopulateStTip);
		buttonPopulateSq.setToolTipText(buttonPopulateSqTip);
		buttonPopulateTr.setToolTipText(buttonPopulateTrTip);
		buttonRedraw.setToolTipText(buttonRedrawTip);
		autoRedraw.setToolTipText(autoRedrawTip);
		buttonAdd.setToolTipText(buttonAddTip);
		buttonImport.setToolTipText(buttonImportTip);
		buttonExport.setToolTipText(buttonExportTip);
		buttonClearPhases.setToolTipText(buttonClearPhasesTip);
		linButton.setToolTipText(buttonLinTip);
		expButton.setToolTipText(buttonExpTip);
		progressionXfield.setToolTipText(progressionXtip);
		noiseOn.setToolTipText(noiseTip);
		noiseLabel.setToolTipText(noiseTip);
		noisePeakField.setToolTipText(noiseTip);
		buttonFreqHeader.setToolTipText("Sort harmonics by ascending or descending frequency");
		buttonAmplHeader.setToolTipText("Sort harmonics by ascending or descending amplitude");
		buttonPhaseHeader.setToolTipText("Sort harmonics by ascending or descending phase");
			
		// now create and add the separate parts 

		// create the display panel
		buttonRedraw.setEnabled(true);
		
		JPanel scalePanel = new JPanel(flowLayoutLeft);
		manScale = 100.0;
		scaleFactorField.setColumns(5);
		scaleFactorField.setText(freqFormat.format(manScale));
		scaleGroup.add(scaleManButton);
		scaleGroup.add(scaleAutButton);
		scaleAutButton.setSelected(true); // default is automatic
		// One listener serves the scale field and both scale radio buttons; it tells them apart by
		// event source, and the names set here also label them.
		scaleFactorField.addFocusListener(scaleListener);
		scaleFactorField.setName("ScaleField");
		scaleAutButton.addFocusListener(scaleListener);
		scaleAutButton.setName("ScaleAut");
		scaleManButton.addFocusListener(scaleListener);
		scaleManButton.setName("ScaleMan");
		scalePanel.add(scaleLabel);
		scalePanel.add(scaleAutButton);
		// calcScale is still 0.0 at this point, so the label reads 0.00000000 until setAutoScale
		// replaces the text.
		autScaleLabel.setText(String.valueOf(String.format("%.8f",calcScale))); // this is made valid on redraw
		scalePanel.add(autScaleLabel);
		scalePanel.add(scaleManButton);
		scalePanel.add(scaleFactorLabel);
		scalePanel.add(scaleFactorField);

		JPanel figuresPanel = new JPanel();	
		// Three by three grid filled row by row: figure options in the first two columns,
		// components and spectrum in the third; the ninth cell stays empty.
		figuresPanel.setLayout(new GridLayout(3, 3));
		figuresPanel.add(displayRefFig);
		figuresPanel.add(displayConFig);
		figuresPanel.add(displayComponents);
		figuresPanel.add(displayRefVectors);
		figuresPanel.add(displayConVerticals);
		figuresPanel.add(displaySpectrum);
		figuresPanel.add(displayRefCircles);
		figuresPanel.add(displayConDC);

		displayRefFig.setSelected(true);// default is to display
		displayRefVectors.setSelected(true); // Default is to display
		displayRefCircles.setSelected(false); // Default is to NOT display
		displayConFig.setSelected(false); // Default is to NOT display
		displayConVerticals.setSelected(true); // Default is to display
		// Show Vertical and Show DC start disabled because the Constructor Figure they belong to
		// starts unselected.
		displayConVerticals.setEnabled(false);
		displayConDC.setSelected(true); // Default is to display
		displayConDC.setEnabled(false);
		displayComponents.setSelected(true); 
		displaySpectrum.setSelected(true); 
		autoRedraw.setSelected(true);
		
		// Show Vectors is enabled only while the figure is on, and Show Circles only while both
		// are on. For example, unticking the figure disables both boxes even if Show Vectors stays
		// ticked.
		displayRefFig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (displayRefFig.isSelected()) {
					displayRefVectors.setEnabled(true);
					if (displayRefVectors.isSelected()) displayRefCircles.setEnabled(true);
					else displayRefCircles.setEnabled(false);
				} else {
					displayRefVectors.setEnabled(false);
					displayRefCircles.setEnabled(false);
				}
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		displayRefVectors.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (displayRefVectors.isSelected()) {
					displayRefCircles.setEnabled(true);
				} else {
					displayRefCircles.setEnabled(false);
				}
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		displayRefCircles.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		displayConFig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (displayConFig.isSelected()) {
					displayConVerticals.setEnabled(true);
					displayConDC.setEnabled(true);
				} else {
					displayConVerticals.setEnabled(false);
					displayConDC.setEnabled(false);
				}
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		displayConVerticals.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		displayConDC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (autoRedraw.isSelected()) {
					reDrawActions();
				}
		}});
		// Components and Spectrum share one listener that only changes the visibility of that part
		// of the window and never redraws.
		displayComponents.addActionListener(componentSpectrumListener);
		displaySpectrum.addActionListener(componentSpectrumListener);
		
		JPanel redrawPanel = new JPanel(flowLayoutLeft);
		buttonRedraw.setPreferredSize(new Dimension(80, 20));
		buttonRedraw.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonRedraw.requestFocus();
				reDrawActions();
		}});
		redrawPanel.add(buttonRedraw);
		redrawPanel.add(autoRedraw);

		Box displayPanel = Box.createVerticalBox();
		TitledBorder displayTitle = new TitledBorder(panelsBorder, "Display", TitledBorder.LEFT, TitledBorder.TOP);
		displayPanel.setBorder(displayTitle);
		displayPanel.add(figuresPanel);
		displayPanel.add(scalePanel);
		displayPanel.add(redrawPanel);

		// start the sound panel - play, volume controls etc. 
		JPanel soundFreqPanel = new JPanel(flowLayoutLeft);
		// Default playback frequency of 440 Hz, shown with one decimal.
		frequency = 440;
		soundFrequencyField.setColumns(5);
		soundFrequencyField.setText(String.valueOf(String.format("%.1f",frequency)));
		soundFrequencyField.setHorizontalAlignment(JTextField.LEFT);
		soundFrequencyField.setCaretPosition(0);
		soundFrequencyField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent f) {
				// The select-all is posted with invokeLater so it runs after the current focus
				// event has been processed.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
			}});}
			@Override
			public void focusLost(FocusEvent f) {
				// Temporary losses, such as activating another window, are ignored so the value is
				// only checked when focus really leaves the field.
				if (f.isTemporary()) return; // really lost focus or not?
				JTextField field = (JTextField)f.getSource();
				double tmp = 0;
				// parseLocalDouble reports unreadable text as NaN, so that case is tested before
				// the range.
				tmp = Utils.parseLocalDouble(field.getText());
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(ourGUI,
							"Invalid number in frequency field");
				}else if ((tmp < 1.0) || (tmp > 20000.0)) {
							JOptionPane.showMessageDialog(ourGUI,
									"Frequency must be between 1Hz and 20kHz.");
				}else if (tmp != frequency) {
					frequency = tmp;
					if (synthesis != null) synthesis.recalculate(false, true, playSoundOnRedraw.isSelected()); 
					}
				}
		});
		sampleRate = 44000;
		sampleRateField.setColumns(6);
		sampleRateField.setText(String.valueOf(sampleRate)); 
		sampleRateField.setHorizontalAlignment(JTextField.LEFT);
		sampleRateField.setCaretPosition(0);
		sampleRateField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent f) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
			}});}
			@Override
			public void focusLost(FocusEvent f) {
				if (f.isTemporary()) return; // really lost focus or not?
				JTextField field = (JTextField)f.getSource();
				int tmp = 0;
				try {
					// Integer.parseInt accepts only digits with an optional sign, so text such as
					// "44,100" or "44100.0" is rejected here.
					tmp = Integer.parseInt(field.getText());
				} catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(ourGUI,
							"Invalid number in sample rate field");
					return;
				}
				// Range check; a rejected rate leaves sampleRate unchanged.
				if ((tmp < 2) || (tmp > 440000)) {
							JOptionPane.showMessageDialog(ourGUI,
									"Sample rate must be between 2 and 440 000.");
				}else if (tmp != sampleRate) {
					sampleRate = tmp;
					if (synthesis != null) synthesis.recalculate(false, true, playSoundOnRedraw.isSelected()); 
					}
				}
		});
		sampleSizeField.setSelectedIndex(1);  // default 16 bits
		// A new sample size recalculates an open window straight away, without checking Auto
		// redraw.
		sampleSizeField.addActionListener(e -> { if (synthesis != null) synthesis.recalculate(false, true, playSoundOnRedraw.isSelected()); });
		((JSpinner.DefaultEditor)durationSpinner.getEditor()).getTextField().addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent f) {
			}
			@Override
			public void focusLost(FocusEvent f) {
				if (f.isTemporary()) return; // really lost focus or not?
				// Compares the spinner value with the stored duration when its text editor loses
				// focus, and recalculates only when they differ.
				int newDuration = (int) durationSpinner.getValue();
				if (newDuration != duration) {
					duration = newDuration;
					if (synthesis != null) synthesis.recalculate(false, true, playSoundOnRedraw.isSelected()); 
					}
				}
		});
		// The starting duration is set after the listener is registered, matching the spinner
		// model's initial value of 1.
		duration = 1;
		durationSpinner.setValue(duration);
		soundFreqPanel.add(soundFrequencyLabel);
		soundFreqPanel.add(soundFrequencyField);
		soundFreqPanel.add(sampleRateLabel);
		soundFreqPanel.add(sampleRateField);
		soundFreqPanel.add(sampleSizeLabel);
		soundFreqPanel.add(sampleSizeField);
		soundFreqPanel.add(durationLabel);
		soundFreqPanel.add(durationSpinner);
		volumeSlider.setPaintTicks(false);
		volumeSlider.addChangeListener(new VolumeListener());
		// slider labels
		volumeSlider.setPaintLabels(false);


		JPanel volumePlayPanel = new JPanel(flowLayoutLeft);
		volumePlayPanel.add(volumeLabel);
		volumePlayPanel.add(volumeSlider);
		// Auto-play starts on, so each recalculation started from this panel also asks for the
		// sound to play.
		playSoundOnRedraw.setSelected(true);
		volumePlayPanel.add(playSoundOnRedraw);
		// Play and Stop start disabled; other code enables them through setEnDisableSoundStart and
		// setEnDisableSoundStop.
		buttonSoundPlay.setEnabled(false);
		buttonSoundPlay.addActionListener(new ActionListener()  {
			@Override
			public void actionPerformed(ActionEvent e) {
				synthesis.getWave().asyncPlay();
			}	
		});
		buttonSoundStop.setEnabled(false);
		buttonSoundStop.addActionListener(new ActionListener()  {
			@Override
			public void actionPerformed(ActionEvent e) {
				synthesis.getWave().stopSound();
			}	
		});
		volumePlayPanel.add(buttonSoundPlay);
		volumePlayPanel.add(buttonSoundStop);

		// action listener to save the audio to a wav file
		buttonSave.setEnabled(false);
		// Writes the current wave as a RIFF/WAVE file: the fmt chunk, the data chunk of samples,
		// then a LIST/INFO chunk holding the title and a text listing of the harmonics.
		buttonSave.addActionListener(new ActionListener()  {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (synthesis != null) {
					if (currentSaveDir == "") currentSaveDir = System.getProperty("user.home");
					JFileChooser outFileChooser = new JFileChooser(currentSaveDir);
					outFileChooser.setDialogTitle("Save to File");
					outFileChooser.setApproveButtonText("Save"); // save button text
					// A standard open dialog is shown with its approve button relabelled Save, so
					// the user can also type a new file name.
					int  outfolderChoice = outFileChooser.showOpenDialog(ourGUI);
					if (outfolderChoice != JFileChooser.APPROVE_OPTION) { 
						return;} // did not choose
					File saveFile = outFileChooser.getSelectedFile();
					// Remembers the folder so the next save starts there.
					currentSaveDir = saveFile.getParent();
					if (saveFile.exists()) {
						int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI, 
								newOverwriteDialog, "That File Already Exists - overwrite it?", 
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (newOverwriteSelection != JOptionPane.YES_OPTION) return; // do not save
					}
					// create harmonics data
					String hString = "Frequency=" + synthesis.getWave().getRealFrequency() + "Hz. Harmonics";
					for ( int i = 0; i < harmonics.getSize(); i++) {
						SpectrumBin h = harmonics.getBinByIndex(i);
						hString += " " + i + ": Freq.=";
						hString += h.getFreqFactor();
						hString += " Ampl.=";
						hString += h.getAmplitude();
						hString += " Phase=";
						hString += h.getPhase();
					}
					// null terminate the string and make it length even
					hString += "\0";
					// RIFF chunks have even lengths, so after the terminating NUL an odd length
					// gets a second NUL; for example "Hi" plus NUL is 3 characters and becomes 4.
					if ((hString.length() & 1) != 0) hString += "\0";
					// get descriptive text string
					String dString = titleField.getText() + "\0";
					// Same NUL termination and padding for the title, which goes into the INAM
					// tag.
					if ((dString.length() & 1) != 0) dString += "\0";

					// total size of the title, harmonics info and list chunk tags
					int tagsLength = 8 + 4 + 8 + 8 + hString.length() + dString.length(); // total length of the 'meta' data
					// write out to file
					try (FileOutputStream out = new FileOutputStream(saveFile)) {
						byte[] sound = synthesis.getWave().getSound();
						int bytesPSample = synthesis.getWave().getBytesPerSample();
						// The file is always written as mono; the wave supplies the bytes per
						// sample.
						int channels = 1;
						int bits = bytesPSample * 8;
						int waveChunkSize = 16;
						// Counts everything after the RIFF size field: WAVE (4), the fmt header
						// (8) and body (16), the data header (8), the samples and the tags. For
						// example, 88000 sample bytes and 72 tag bytes give 36 + 88000 + 72 =
						// 88108.
						int fileSize = 4 + 8 + waveChunkSize + 8 + sound.length + tagsLength; // excludes RIFF tag and file size tag
						out.write("RIFF".getBytes());
						write4ByteValueLE(out, fileSize);
						out.write("WAVEfmt ".getBytes());
						write4ByteValueLE(out, waveChunkSize);
						write2ByteValueLE(out, 0x0001); // PCM
						write2ByteValueLE(out, channels); 
						write4ByteValueLE(out, sampleRate);
						// Byte rate, e.g. 44000 samples/s x 1 channel x 2 bytes = 88000 bytes per
						// second at 16 bits.
						write4ByteValueLE(out, sampleRate * channels * bytesPSample); 
						// Block align: bytes in one sample frame, 2 for 16-bit mono.
						write2ByteValueLE(out, channels * bytesPSample);  
						write2ByteValueLE(out, bits);
						out.write("data".getBytes());
						write4ByteValueLE(out, sound.length);
						// 8-bit WAV samples are unsigned, the sound's are signed
						if (bits == 8) {
							sound = sound.clone();
							// XOR with 0x80 maps signed bytes to the unsigned range: -128 becomes
							// 0, 0 becomes 128 and 127 becomes 255. It works on a clone, so the
							// array returned by getSound is left unchanged.
							for (int i = 0; i < sound.length; i++) sound[i] ^= (byte) 0x80;
						}
						out.write(sound);
						// The LIST chunk follows the sample data, as counted in fileSize.
						writeTags(out, hString, dString);
						out.flush();	// force file write
						out.close();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(ourGUI, 
								"Output File: IO Exception opening sound file for write");
						return;
					}
				}
			}		
		});
		JPanel titlePanel = new JPanel(flowLayoutLeft);
		titlePanel.add(titleLabel);
		titlePanel.add(titleField);
		titlePanel.add(buttonSave);

		// action listener for Send to Analysis button
		buttonToAnalysis.setEnabled(false);
		buttonToAnalysis.addActionListener(new ActionListener()  {
			@Override
			public void actionPerformed(ActionEvent e) {
				byte[] sound = synthesis.getWave().getSound();
				AnalysisParameters analysisParams = ourGUI.getAnalysisParamsWindow();
				// Hands the raw sample bytes, the current sample rate and the selected bit depth
				// to the analysis panel.
				analysisParams.waveFromSynthesis(sound, sampleRate, getSampleSize());
			}
		});
		JPanel soundButtonsPanel = new JPanel(flowLayoutLeft);
		soundButtonsPanel.add(buttonToAnalysis);

		Box soundPanel = Box.createVerticalBox();
		TitledBorder soundTitle = new TitledBorder(panelsBorder, "Sound", TitledBorder.LEFT, TitledBorder.TOP);
		soundPanel.setBorder(soundTitle);
		soundPanel.add(soundFreqPanel);
		soundPanel.add(volumePlayPanel);
		soundPanel.add(titlePanel);
		soundPanel.add(soundButtonsPanel);

		// start presets panel
		JPanel presetsShapesPanel = new JPanel(flowLayoutLeft);
		presetsShapesPanel.add(harmonicsLabel);
		presetsShapesPanel.add(harmonicsSpinner);
		presetsShapesPanel.add(buttonPopulateSt);
		presetsShapesPanel.add(buttonPopulateSq);
		presetsShapesPanel.add(buttonPopulateTr);
		// Each preset clears the list, fills it with the spinner's count of harmonics, rebuilds
		// the rows and redraws under Auto; sawtooth and square also take the progression settings.
		buttonPopulateSt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				harmonics.clearBinList();	// clear existing harmonics
				harmonics.makeSawtooth((int) harmonicsSpinner.getValue(), getProgressionLin(), progressionX);
				createHaFields();
				if (autoRedraw.isSelected()) reDrawActions();
			}});
		buttonPopulateSq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				harmonics.clearBinList();	// clear existing harmonics
				harmonics.makeSquare((int) harmonicsSpinner.getValue(), getProgressionLin(), progressionX);
				createHaFields();
				if (autoRedraw.isSelected()) reDrawActions();
			}});
		buttonPopulateTr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				harmonics.clearBinList();	// clear existing harmonics
				// The triangle preset takes only the count, since it has no x**n form.
				harmonics.makeTriangle((int) harmonicsSpinner.getValue());
				createHaFields();
				if (autoRedraw.isSelected()) reDrawActions();
		}});
		
		progressionGroup.add(linButton);
		progressionGroup.add(expButton);
		linButton.setSelected(true); // default is 1/n
		// The progression buttons only switch which controls are enabled; as their tooltips say,
		// they do not redraw.
		linButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (linButton.isSelected()) {
					progressionXfield.setEnabled(false);
					buttonPopulateTr.setEnabled(true);
				} else {
					progressionXfield.setEnabled(true);
					buttonPopulateTr.setEnabled(false);
				}
		}});
		progressionXfield.setColumns(5);
		progressionXfield.setEnabled(false);
		progressionX = 0.9;
		expButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (expButton.isSelected()) {
					progressionXfield.setEnabled(true);
					buttonPopulateTr.setEnabled(false);
				} else {
					progressionXfield.setEnabled(false);
					buttonPopulateTr.setEnabled(true);
				}
		}});
		// Default x of 0.9 shown with one decimal.
		progressionXfield.setText(String.valueOf(String.format("%.1f",progressionX)));
		progressionXfield.setHorizontalAlignment(JTextField.LEFT);
		progressionXfield.setCaretPosition(0);
		progressionXfield.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent f) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
			}});}
			@Override
			public void focusLost(FocusEvent f) {
				if (f.isTemporary()) return; // really lost focus or not?
				JTextField field = (JTextField)f.getSource();
				double tmp = 0;
				tmp = Utils.parseLocalDouble(field.getText());
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(ourGUI,
							"Invalid number in progression x field");
					return;
				}else if ((tmp < 0.01) || (tmp > 10)) {
							JOptionPane.showMessageDialog(ourGUI,
									"x must be between 0.01 and 10.");
							return;
				}else if (tmp != progressionX) {
					progressionX = tmp;
					if (synthesis != null) synthesis.recalculate(true, true, playSoundOnRedraw.isSelected());
					}
				// Reached for every accepted value, changed or not, so leaving the field under
				// Auto always redraws.
				if (autoRedraw.isSelected()) reDrawActions();
				}
		});
		noiseOn.setSelected(false);
		noisePeakField.setColumns(5);
		noisePeakField.setEnabled(false);
		noiseLabel.setEnabled(false);
		noiseOn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The peak field and its label are usable only while Add Noise is ticked; toggling
				// the box also redraws under Auto.
				noisePeakField.setEnabled(noiseOn.isSelected());
				noiseLabel.setEnabled(noiseOn.isSelected());
				if (autoRedraw.isSelected()) reDrawActions();
		}});
		// Default noise peak of 0.8.
		noisePeak = 0.8;
		noisePeakField.setText(String.valueOf(String.format("%.1f",noisePeak)));
		noisePeakField.setHorizontalAlignment(JTextField.LEFT);
		noisePeakField.setCaretPosition(0);
		noisePeakField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent f) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
			}});}
			@Override
			public void focusLost(FocusEvent f) {
				if (f.isTemporary()) return; // really lost focus or not?
				JTextField field = (JTextField)f.getSource();
				double tmp = 0;
				tmp = Utils.parseLocalDouble(field.getText());
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(ourGUI,
							"Invalid number in Noise Peak field");
					field.requestFocus(); // put focus back into this field
					field.selectAll();
					return;
				}else if (tmp < 0.0) {
							JOptionPane.showMessageDialog(ourGUI,
									"Noise Peak must be greater than 0.");
							field.requestFocus(); // put focus back into this field
							field.selectAll();
							return;
				}else if (tmp != noisePeak) {
					noisePeak = tmp;
					if (synthesis != null) {
						if (autoRedraw.isSelected()) 
							synthesis.recalculate(true, true, playSoundOnRedraw.isSelected());
					}
				}
		}});

		JPanel progressionNoisePanel = new JPanel(flowLayoutLeft);
		progressionNoisePanel.add(progressionLabel);
		progressionNoisePanel.add(linButton);
		progressionNoisePanel.add(expButton);
		progressionNoisePanel.add(progressionXlabel);
		progressionNoisePanel.add(progressionXfield);
		progressionNoisePanel.add(noiseOn);
		progressionNoisePanel.add(noiseLabel);
		progressionNoisePanel.add(noisePeakField);

		Box presetsPanel = Box.createVerticalBox();
		TitledBorder presetsTitle = new TitledBorder(panelsBorder, "Presets", TitledBorder.LEFT, TitledBorder.TOP);
		presetsPanel.setBorder(presetsTitle);
		presetsPanel.add(presetsShapesPanel);
		presetsPanel.add(progressionNoisePanel);

		// Start Harmonics panel
		buttonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				// The new row is one unit above the frequency factor of the last row in its
				// current order, with zero amplitude and phase; for example, a last row at 5.0
				// adds 6.0.
				double lastFreq = harmonics.getBinByIndex(harmonics.getSize()-1).getFreqFactor();
				harmonics.addSpectrumBin(new SpectrumBin(lastFreq+1, 0.0, 0.0));
 				createHaFields();
				if (autoRedraw.isSelected()) reDrawActions();
			}
		});
		
		buttonImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				// now select the file
				if(currentImportDir == "") currentImportDir = System.getProperty("user.home");
				JFileChooser openChooser = new JFileChooser(currentImportDir);
				openChooser.setDialogTitle("Read Parameters from File");
				int openChoice = openChooser.showOpenDialog(ourGUI);
				if (openChoice != JFileChooser.APPROVE_OPTION) return;

				File chosenOpenFile = openChooser.getSelectedFile();
				currentImportDir = chosenOpenFile.getParent();
				
				// SynthImport reads and parses the chosen file; the harmonics are replaced only
				// when readFile reports success.
				SynthImport fileIn = new SynthImport(ourGUI, chosenOpenFile); // convenience to keep everything together + parse
				if (fileIn.readFile()) {	
					harmonics.clearBinList();		// clear existing harmonics list of spectrum bins
					// The imported list is installed, and setHarmonicsList then copies its bins
					// into a fresh list held by this panel.
					harmonics = fileIn.getHarmonics();
					setHarmonicsList(harmonics);
					createHaFields();
					
					if (autoRedraw.isSelected()) reDrawActions();
				}
		}});
		
		buttonExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				if(currentExportDir == "") currentExportDir = System.getProperty("user.home");
				// select the file, existing or new name
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Save Parameters to File");
				int expChoice = expChooser.showSaveDialog(ourGUI);
				if (expChoice != JFileChooser.APPROVE_OPTION) return;
				File saveFile = expChooser.getSelectedFile();
				currentExportDir = saveFile.getParent(); // for next time

				if (saveFile.exists()) {
					int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI, 
							newOverwriteDialog, "That File Already Exists - overwrite it?", 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (newOverwriteSelection != JOptionPane.YES_OPTION) return; // do not save
				}

				try {
					// createNewFile leaves an existing file alone; the FileOutputStream below then
					// truncates it.
					saveFile.createNewFile();
					String path = saveFile.getAbsolutePath();
					Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
					outBuffer = new BufferedWriter(outWriter);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(ourGUI, 
							"Output File: IO Exception opening file for write");
					return;
				}
				// write header data and frequencies  
				try {
					Locale here = Locale.getDefault();
			        // Decimal separator of the default formatting locale, used to pick a column
			        // delimiter that cannot clash with numbers.
			        char decSep = new DecimalFormatSymbols(Locale.getDefault(Locale.Category.FORMAT)).getDecimalSeparator();
			        String sep = ",";
			        // Where decimals use a comma, e.g. 1,5 in German, columns are separated by
			        // semicolons; otherwise by commas.
			        if (",".equals(new String(new char[]{decSep}))) sep = ";";
			        // The first line states the delimiter for spreadsheet programs that read a
			        // sep= line.
			        outBuffer.write("sep=" + sep + "\n");
					String buffer = titleField.getText();
					outBuffer.write("Description" + sep + buffer + "\n");
					// Frequency, sample rate, noise flag and noise peak are joined with string
					// concatenation, so the doubles use Java's own decimal point rather than the
					// locale format used for the rows.
					outBuffer.write("Frequency" + sep + frequency + sep + sampleRate + "\n");
					outBuffer.write("Noise" + sep + noiseOn.isSelected() + sep + noisePeak  + "\n");
					outBuffer.write(frequencyHeader + sep + amplitudeHeader + sep + phaseHeader + "\n");
					SpectrumBinList harmonicList = getHarmonicList();
					// One line per bin in current list order, each value formatted with %f in the
					// default locale, e.g. 1.000000 or 1,000000.
					for (int i = 0; i <= harmonicList.getSize()-1; i++) {
						buffer = "";
						buffer += String.format(here, "%f", harmonicList.getBinByIndex(i).getFreqFactor())+ sep;
						buffer += String.format(here, "%f", harmonicList.getBinByIndex(i).getAmplitude())+ sep;
						// The phase is kept and written in degrees, as Import reads it.
						buffer += String.format(here, "%f", harmonicList.getBinByIndex(i).getPhase())+ "\n";
						outBuffer.write(buffer);
					}
					outBuffer.flush();	// force file write
					outBuffer.close();
				} catch (Exception ex) {
					try { outBuffer.close(); } catch (IOException f) { }
					JOptionPane.showMessageDialog(ourGUI, 
							"Output File: IO Exception writing file");
				}						
		}});
		buttonClearPhases.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { 
				// Sets every phase to zero, then rebuilds the rows so the fields show 0.0.
				for (int i = 0; i < harmonics.getSize(); i++) {
					SpectrumBin h = harmonics.getBinByIndex(i);
					h.setPhase(0.0);
				}
				createHaFields();
				if (autoRedraw.isSelected()) reDrawActions();
		}});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(buttonImport);
		buttonPanel.add(buttonExport);
		buttonPanel.add(buttonAdd);
		buttonPanel.add(buttonClearPhases);
		
		// add display panel,  button panel and harmonics panel to content pane
		Box top = Box.createVerticalBox();
		top.add(displayPanel);
		top.add(soundPanel);
		top.add(presetsPanel);
		top.add(buttonPanel);
	
		Dimension buttonSize = new Dimension(120,20);
		// The Frequency header starts with the up arrow because the list starts sorted by
		// ascending frequency.
		buttonFreqHeader.setText(frequencyHeader + sortUpArrow);
		buttonFreqHeader.setPreferredSize(buttonSize);
		buttonFreqHeader.addActionListener(sortButtonsListener);
		buttonAmplHeader.setText(amplitudeHeader);
		buttonAmplHeader.setPreferredSize(buttonSize);
		buttonAmplHeader.addActionListener(sortButtonsListener);
		buttonPhaseHeader.setText(phaseHeader);
		buttonPhaseHeader.setPreferredSize(buttonSize);
		buttonPhaseHeader.addActionListener(sortButtonsListener);

		// Builds the table for the first time, which creates hScrollPane for the add below.
		createHaFields();
		
		setLayout(new java.awt.BorderLayout());
		add(top, BorderLayout.NORTH);
		add(hScrollPane, BorderLayout.CENTER);
		
		// Rebuilds the list from the freshly formatted fields, so the starting values pass through
		// the display rounding, e.g. an amplitude of 0.123456 becomes 0.12346.
		reCreateHarmonicList();
		// redraw and play
		if (synthesis != null) synthesis.recalculate(true, true, getPlayOnRedraw());
	}

// other methods
	private void reDrawActions() {
		// redraw and play the wave
		String errors = checkHarmonicInputs();
		// If any table field does not parse, reDrawActions stops without a message or redraw; the
		// focus listeners report the bad field.
		if (!errors.equals("")) {
			return;
		}
        // The first successful redraw creates the window; later ones reuse it until
        // synthesisClosed clears it.
        if (synthesis == null) createSynthesisWindow();
        // sort harmonics list
   		getHarmonicList().sortBins(currentSort);
   		// Rows are rebuilt after sorting so row i again shows bin i.
   		createHaFields();
		// The Redraw button is disabled for the recalculation; setEnDisableRedraw lets other code
		// enable it again.
		buttonRedraw.setEnabled(false);
		// Any playing sound is stopped before the wave is recalculated.
		synthesis.getWave().stopSound();	// if sound is currently playing stop it
		synthesis.recalculate(true, true, playSoundOnRedraw.isSelected());
	}
	/**
	 * Checks that each row's three fields parse with genFormat and returns one line per failure,
	 * e.g. "Invalid number in phase 2", or an empty string when all parse. It relies on the field
	 * arrays matching the list size.
	 */
	private String checkHarmonicInputs() {
 		harmonics = getHarmonicList();
 		int size = harmonics.getSize();
 		String errors = "";
 		for (int i = 0; i < size; i++) {
			try{
				// NumberFormat.parse reads only a leading number, so "3.5x" passes as 3.5 while
				// empty text or "x3" throws and is reported.
				genFormat.parse(freqFields[i].getText());
			} catch (Exception n) {
				errors += "Invalid number in frequency " + i + "\n";
			}
			try{
				genFormat.parse(ampFields[i].getText());
			} catch (Exception n) {
				errors += "Invalid number in amplitude " + i + "\n";
			}
			try{
				genFormat.parse(phaseFields[i].getText());
			} catch (Exception n) {
				errors += "Invalid number in phase " + i + "\n";
			}
 		}
 		return errors;
	}
	/**
	 * Discards the old table and builds a new grid from the list: a header row of sort buttons,
	 * then one row per bin with an index label, three text fields and a delete button. The new
	 * scroll pane replaces the old one in this panel.
	 */
	private void createHaFields() {
 		harmonics = getHarmonicList();
 		int size = harmonics.getSize();
 		// Keeps the harmonics spinner equal to the row count.
 		harmonicsSpinner.setValue(size);
 		freqFields = new JTextField[size];
 		ampFields = new JTextField[size];
 		phaseFields = new JTextField[size];
 		deleteButtons = new JButton[size];
 		// create h panel for fields
 		if (harmonicsPanel != null) remove(harmonicsPanel);
 		// The old panel and scroll pane are removed first so only the new table stays in the
 		// layout.
 		if (hScrollPane != null) remove(hScrollPane);
 		harmonicsPanel = new JPanel();
		TitledBorder hListTitle = new TitledBorder(panelsBorder, "Harmonics List", TitledBorder.LEFT, TitledBorder.TOP);
		harmonicsPanel.setBorder(hListTitle);
		GridBagLayout harmonicsGrid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		// Cells anchor at the top and take no extra space, except in the last row below.
		c.anchor = GridBagConstraints.PAGE_START;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(2,2,2,2);
		harmonicsPanel.setLayout(harmonicsGrid);
		hScrollPane = new JScrollPane(harmonicsPanel);
		hScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// No horizontal scroll bar; only vertical scrolling appears when the rows overflow.
		hScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
 		// headers
	    c.gridx=1; c.gridy=0;
	    // Headers sit in row 0, columns 1 to 3, above the frequency, amplitude and phase columns;
	    // column 0 holds row numbers and column 4 the delete buttons.
	    harmonicsPanel.add(buttonFreqHeader,c); 
	    c.gridx=2; c.gridy=0;
	    harmonicsPanel.add(buttonAmplHeader,c);
	    c.gridx=3; c.gridy=0;
	    harmonicsPanel.add(buttonPhaseHeader,c);
 		// for loop to set up rows
 		Dimension labelSize = new Dimension(40,20);
 		for(int i = 0; i < size; i++) {
 			JLabel rowLabel = new JLabel(i+ ":", JLabel.RIGHT);
 			rowLabel.setPreferredSize(labelSize);
 			freqFields[i] = new JTextField();
 			freqFields[i].setColumns(harmonicCols);
 			freqFields[i].setText(
 					freqFormat.format(harmonics.getBinByIndex(i).getFreqFactor()));
 			freqFields[i].setHorizontalAlignment(JTextField.LEFT);
 			freqFields[i].setCaretPosition(0);
 			freqFields[i].addFocusListener(fieldListener);
 			// Names encode type and row, e.g. F3, A3 or P3, which fieldListener decodes to find
 			// the bin it edits.
 			freqFields[i].setName("F" + i);
 			freqFields[i].setToolTipText("The freqency of the " + i + Utils.ordinalSuffix(i) +
 					" overtone, the N in sin(Nx)."); 
 			ampFields[i] = new JTextField();
 			ampFields[i].setColumns(harmonicCols); 
 			ampFields[i].setText(
 					ampFormat.format(harmonics.getBinByIndex(i).getAmplitude()));
 			ampFields[i].setHorizontalAlignment(JTextField.LEFT);
 			ampFields[i].setCaretPosition(0);
 			ampFields[i].addFocusListener(fieldListener);
 			ampFields[i].setName("A" + i);
 			ampFields[i].setToolTipText("The amplitude of the " + i + Utils.ordinalSuffix(i) +
 					" overtone, the 1/N in (1/N)*sin(Nx+P)"); 
 			phaseFields[i] = new JTextField();
 			phaseFields[i].setColumns(harmonicCols); 
 			phaseFields[i].setText(
 					phaseFormat.format(harmonics.getBinByIndex(i).getPhase()));
 			phaseFields[i].setHorizontalAlignment(JTextField.LEFT);
 			phaseFields[i].setCaretPosition(0);
 			phaseFields[i].addFocusListener(fieldListener);
 			phaseFields[i].setName("P" + i);
 			phaseFields[i].setToolTipText("The phase shift in degrees of the " + i + Utils.ordinalSuffix(i) +
 					" overtone, the P in sin(x+P)."); 
 			deleteButtons[i] = new JButton("Del.");
 			deleteButtons[i].setPreferredSize(new Dimension(60,20));
 			// The action command carries the row index, which hDeleteButtonsListener parses back.
 			deleteButtons[i].setActionCommand(String.valueOf(i));
 			deleteButtons[i].addActionListener(hDeleteButtonsListener);
 			deleteButtons[i].setToolTipText("Delete this row."); 
 			c.gridx=0; c.gridy=i+1;
 			harmonicsPanel.add(rowLabel,c); 
 			c.gridx=1; c.gridy=i+1;
 			harmonicsPanel.add(freqFields[i],c); 
 			// Amplitude and phase fields get a fixed preferred size of 40 by 20, which overrides
 			// their column width; frequency fields keep the width from their column count.
 			ampFields[i].setPreferredSize(labelSize);
 			c.gridx=2; c.gridy=i+1;
 			harmonicsPanel.add(ampFields[i],c); 
 			phaseFields[i].setPreferredSize(labelSize);
 			c.gridx=3; c.gridy=i+1;
 			harmonicsPanel.add(phaseFields[i],c);
 			c.gridx=4; c.gridy=i+1; 
 			// The shared constraints give weight only to the final row, so the extra space
 			// collects below and to the right and the rows stay packed at the top.
 			if(i == size-1) { c.weightx=1.0; c.weighty=1.0;} // move delete button to top
 			harmonicsPanel.add(deleteButtons[i],c);
 		}   
 		// With BorderLayout an add without a constraint goes to CENTER, the position the
 		// constructor uses.
 		add(hScrollPane);
 		// The layout is redone so the new rows appear at once.
 		revalidate();
   	}

    /**
     * Shows the window's component/spectrum part when either box is ticked and hides it when both
     * are unticked; it does nothing without a window.
     */
    private java.awt.event.ActionListener componentSpectrumListener = new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e){
    		if (synthesis != null) {
    			if(!displayComponents.isSelected() && ! displaySpectrum.isSelected()) {
    				synthesis.setComponentSpectrumVisible(false);
    			} else {
    				synthesis.setComponentSpectrumVisible(true);
    			}
    		}
    		
 		}
    };
    
	/**
	 * A header click toggles that column between up and down, while clicking a different column
	 * starts it at up. For example, Amplitude after Frequency-up gives AMPLITUDEUP, and a second
	 * Amplitude click gives AMPLITUDEDOWN. The other headers lose their arrows.
	 */
	private ActionListener sortButtonsListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JButton which = (JButton)e.getSource();
			if(which == buttonFreqHeader) {
				if(currentSort == SpectrumSortBy.FREQUENCYUP) {
					currentSort = SpectrumSortBy.FREQUENCYDOWN;
					buttonFreqHeader.setText(frequencyHeader + sortDownArrow);
				} else {
					currentSort = SpectrumSortBy.FREQUENCYUP;
					buttonFreqHeader.setText(frequencyHeader + sortUpArrow);
				}
				buttonAmplHeader.setText(amplitudeHeader); // remove sort indicator
				buttonPhaseHeader.setText(phaseHeader);
			}
			if(which == buttonAmplHeader) {
				if(currentSort == SpectrumSortBy.AMPLITUDEUP) {
					currentSort = SpectrumSortBy.AMPLITUDEDOWN;
					buttonAmplHeader.setText(amplitudeHeader + sortDownArrow);
				} else {
					currentSort = SpectrumSortBy.AMPLITUDEUP;
					buttonAmplHeader.setText(amplitudeHeader + sortUpArrow);
				}
				buttonFreqHeader.setText(frequencyHeader);  // remove sort indicator
				buttonPhaseHeader.setText(phaseHeader);
			}
			if(which == buttonPhaseHeader) {
				if(currentSort == SpectrumSortBy.PHASEUP) {
					currentSort = SpectrumSortBy.PHASEDOWN;
					buttonPhaseHeader.setText(phaseHeader + sortDownArrow);
				} else {
					currentSort = SpectrumSortBy.PHASEUP;
					buttonPhaseHeader.setText(phaseHeader + sortUpArrow);
				}
				buttonFreqHeader.setText(frequencyHeader); // remove sort indicator
				buttonAmplHeader.setText(amplitudeHeader);
			}
			// The list is sorted and the rows rebuilt at once, even when Auto redraw is off.
			getHarmonicList().sortBins(currentSort);
			createHaFields();
			if (autoRedraw.isSelected())  reDrawActions();
		}
	};
	
	private ActionListener hDeleteButtonsListener = new ActionListener()  {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The row index comes from the action command set in createHaFields.
			int index = Integer.parseInt(e.getActionCommand());
			harmonics = getHarmonicList();
			// The last remaining row cannot be deleted, so the list never becomes empty.
			if (harmonics.getSize() < 2) return; // always keep at least one
			harmonics.removeBinByIndex(index);
			createHaFields();
			if (autoRedraw.isSelected()) reDrawActions();
	}};

	private FocusListener scaleListener = new FocusListener() {
		@Override
		public void focusGained(final FocusEvent f) {
			// Clicking into the scale field selects Manual, since the user is about to type a
			// manual factor.
			if(f.getSource() == scaleFactorField) {
				// if user clicks in field assume they want manual control of scale
				scaleManButton.setSelected(true);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
			}});}}
		@Override
		public void focusLost(FocusEvent f) {
			if (f.isTemporary()) return; // really lost focus or not?
			if(f.getSource() == scaleFactorField) {
				// set scale as value in field
				Number tmp = 0;
				boolean scaleOK = true;
				double tmp2 = 0;
				try{
					tmp=genFormat.parse(scaleFactorField.getText());
				} catch (Exception n) {
					JOptionPane.showMessageDialog(ourGUI,
							"Invalid number in Scaling Factor");
					scaleOK = false;
				}
				if (scaleOK){
					tmp2 = tmp.doubleValue();
					// Factors below 0.1 are rejected and manScale keeps its previous value.
					if(tmp2 < 0.1) {
						JOptionPane.showMessageDialog(ourGUI,
								"Scaling Factor cannot be less than 0.1");
						scaleOK = false;
					}
				}
				if (scaleOK) manScale = tmp2;
			}
			// This recalculation runs when focus leaves any of the three scale controls under Auto
			// redraw, including a rejected entry.
			if (synthesis != null) {
				if (autoRedraw.isSelected()) synthesis.recalculate(true, false, false);
			}
	}};
	
	/**
	 * Shared listener for every table field: it decodes the field name into type and row,
	 * validates the text and writes the value straight into that bin of the list.
	 */
	private FocusListener fieldListener = new FocusListener() {
		@Override
		public void focusGained(final FocusEvent f) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JTextField field = (JTextField)f.getSource();
					field.selectAll();
			}});}
		@Override
		public void focusLost(FocusEvent f) {
			if (f.isTemporary()) return; // really lost focus or not?
			JTextField field = (JTextField)f.getSource();
			String name = field.getName();
			// Fields without a name are ignored.
			if (name == null || name == "" || name.isEmpty()) return; // called before field sets name
			// For "A12" the type is "A" and the index is 12.
			String type = name.substring(0, 1);
			int index = 0;
			try {
				index = Integer.parseInt(name.substring(1));
			} catch (NumberFormatException n) {
				JOptionPane.showMessageDialog(ourGUI,
						"Internal index of field " +name +" is invalid - written when fields created.");
				return;
			}
			switch (type) {
				case "F":
					Number tmp;
					try{
						tmp=genFormat.parse(field.getText());
					} catch (Exception n) {
						JOptionPane.showMessageDialog(ourGUI,
								"Invalid number in frequency " + index + "\n");
						field.requestFocus(); // put focus back into this field
						field.selectAll();
						return;
					}
					double freq = tmp.doubleValue();
					harmonics.setFrequencyOfIndex(index, freq);
					break;
				case "A":
					try{
						tmp=genFormat.parse(field.getText());
					} catch (Exception n) {
						JOptionPane.showMessageDialog(ourGUI,
								"Invalid number in amplitude " + index + "\n");
						field.requestFocus(); // put focus back into this field
						field.selectAll();
						return;
					}
					// Negative amplitudes are rejected because a sign change is expressed with the
					// phase; focus returns to the field.
					if (tmp.doubleValue() < 0) {
						JOptionPane.showMessageDialog(ourWindow,"Amplitude " + index + " cannot be negative - use the phase.\n");
						field.requestFocus(); // put focus back into this field
						field.selectAll();
						return;
					}
					double amp = tmp.doubleValue();
					harmonics.setAmplitudeOfIndex(index, amp);
					break;
				case "P":
					try{
						tmp=genFormat.parse(field.getText());
					} catch (Exception n) {
						JOptionPane.showMessageDialog(ourGUI,
								"Invalid number in phase " + index + "\n");
						field.requestFocus(); // put focus back into this field
						field.selectAll();
						return;
					}
					double phase = tmp.doubleValue();
 					harmonics.setPhaseOfIndex(index, phase);
 					break;
 				default:
					JOptionPane.showMessageDialog(ourGUI,
							"Internal type of field " +name +" is invalid - written when fields created.");
					break;
			}
			// Under Auto the redraw re-sorts the list, so an edited frequency can move its row.
			if (autoRedraw.isSelected()) reDrawActions();
		}
	};

	/**
	 * Clears the list and refills it from the text fields in row order. Unparsable text and
	 * negative amplitudes are reported and stored as 0, so every row still produces a bin.
	 */
	private void reCreateHarmonicList() {
		harmonics.clearBinList();
		for (int i = 0; i < freqFields.length; i++) {
			Number number = 0;
			try{
				number=genFormat.parse(freqFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourWindow, 
						"Invalid number " + freqFields[i].getText() + " in Frequency field " + i);
				number = 0;
			}
			double freq = number.doubleValue();
			try {
				number=genFormat.parse(ampFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourWindow,
						"Invalid number  "+ ampFields[i].getText() + " in Amplitude field " + i);
				number = 0;
			}
			if (number.doubleValue() < 0) { 
				JOptionPane.showMessageDialog(ourWindow,
						"Invalid number  "+ ampFields[i].getText() + " in Amplitude field " + i + 
						" Amplitude cannot be negative - use the phase.");
				number = 0;
			}
			double amp = number.doubleValue();
			try {
				number=genFormat.parse(phaseFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourWindow, 
						"Invalid number  "+ phaseFields[i].getText() + " in Phase field " + i);
				number = 0;
			}
			double ph = number.doubleValue();
			harmonics.addSpectrumBin(new SpectrumBin(freq, amp, ph));
		}
	}	
	/**
	 * Copies the first nBins bins of an analysed spectrum into the list as new bins, converts
	 * their phases from radians to degrees for display, rebuilds the rows and takes over the given
	 * playback frequency. The repaint at the end expects a synthesis window to exist.
	 */
	public void spectrumToSynthesis(SpectrumBinList h, double frequency, int nBins) {
		// now fill in spectrum data
		harmonics.clearBinList();	// clear existing harmonics
		for (int i = 0; i < nBins; i++) {
			harmonics.addSpectrumBin(new SpectrumBin(h.getBinByIndex(i).getFreqFactor(),
							h.getBinByIndex(i).getAmplitude(),h.getBinByIndex(i).getPhase()));
		}
		// phases are shown in degrees
		harmonics.radToDeg();
		// Rows are rebuilt before any recalculation so the fields match the new list.
		createHaFields(); 
		setFrequency(frequency);
		if(getAutoRedraw()) {
			// Recalculates only when Auto redraw is ticked, passing the auto-play choice.
			getSynthesisWindow().recalculate(true, true, getPlayOnRedraw());
		}
		ourGUI.repaint();
		getSynthesisWindow().repaint(); 
	}
	/**
	 * Replaces any earlier reference with a new window built on the main frame and enables Redraw.
	 */
	public void createSynthesisWindow() {
		buttonRedraw.setEnabled(true);
		synthesis = new SynthesisWindow(ourGUI);
	}
	/**
	 * Converts each slider value to decibels, stores it for later waves and applies it at once to
	 * the open window's wave.
	 */
	private class VolumeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider source = (JSlider)e.getSource();
			float gain = (float)source.getValue();
			gainDB = Utils.convertGainToDB(gain);
			if (synthesis != null) synthesis.getWave().setSoundGain(gainDB);
		}
	}
	
	/**
	 * Writes the least significant byte first, the order RIFF/WAV fields use. For example,
	 * 0x12345678 is written as 78 56 34 12.
	 */
	private void write4ByteValueLE(FileOutputStream out, int in) {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (in & 0x000000FF);
		buffer[1] = (byte) ((in >> 8) & 0x000000FF);
		buffer[2] = (byte) ((in >> 16) & 0x000000FF);
		buffer[3] = (byte) ((in >> 24) & 0x000000FF);
		// A write error only shows a message and is not thrown, so the caller keeps writing the
		// rest of the file.
		try {
			out.write(buffer);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(ourGUI, "Wave File: IO Exception writing 4 bytes - " + e.getMessage());
		}
	}
	/**
	 * Writes the low byte first, like write4ByteValueLE. For example, 0x0010 is written as 10 00.
	 * Only the low 16 bits of the value are kept.
	 */
	private void write2ByteValueLE(FileOutputStream out, int in) {
		byte[] buffer = new byte[2];
		buffer[0] = (byte) (in & 0x000000FF);
		buffer[1] = (byte) ((in >> 8) & 0x000000FF);
		try {
			out.write(buffer);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(ourGUI, "Wave File: IO Exception writing 2 bytes - " + e.getMessage());
		}
	}
	
	/**
	 * Writes the LIST/INFO chunk: an INAM entry with the title and an ICMT entry with the
	 * harmonics text, each a tag, a little-endian length and the text bytes. Both strings arrive
	 * already padded to even length.
	 */
	private void writeTags(FileOutputStream out, String harmonicsText, String description) {
		int dStringLength = description.length();
		int hStringLength = harmonicsText.length();
		// Everything after the LIST size field, e.g. 20 + 4 + 40 = 64 for a 4-character title and
		// 40-character harmonics text.
		int listLength =	4 +// INFO
							4 +// 'INAM'
							4 +// length INAM
							dStringLength +
							4 +// 'ICMT'
							4 + // length
							hStringLength; // harmonics
		try {
			out.write("LIST".getBytes());
			write4ByteValueLE(out, listLength);
			out.write("INFO".getBytes()); // LIST type
			out.write("INAM".getBytes());
			write4ByteValueLE(out, dStringLength);
			// ISO-8859-1 writes one byte per character for Latin-1 text, which keeps the byte
			// count equal to the string length used in the size fields.
			out.write(description.getBytes("ISO-8859-1")); // Latin 1
			out.write("ICMT".getBytes()); // comment
			write4ByteValueLE(out, hStringLength);
			out.write(harmonicsText.getBytes("ISO-8859-1"));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(ourGUI, "Wave File: IO Exception writing tags - " + e.getMessage());
		}
	}
	public SpectrumBinList getHarmonicList() {
		return harmonics;
	}
	/**
	 * Copies each bin into a new list, so later edits here do not change the bins of the list
	 * passed in.
	 */
	public void setHarmonicsList(SpectrumBinList h) {
		harmonics = new SpectrumBinList();
		for (int i = 0; i < h.getSize(); i++) {
			harmonics.addSpectrumBin(new SpectrumBin(h.getBinByIndex(i).getFreqFactor(),
					h.getBinByIndex(i).getAmplitude(),h.getBinByIndex(i).getPhase()));
			}
	}
	public SynthesisWindow getSynthesisWindow() {
		return synthesis;
	}
	public boolean getDisplayRefFig() { 
		return displayRefFig.isSelected();
	}
	public boolean getDisplayRefVectors() { 
		return displayRefVectors.isSelected();
	}
	public boolean getDisplayRefCircles() { 
		return displayRefCircles.isSelected();
	}
	public boolean getDisplayConFig() { 
		return displayConFig.isSelected();
	}
	public boolean getDisplayConVerticals() { 
		return displayConVerticals.isSelected();
	}
	public boolean getDisplayConDC() { 
		return displayConDC.isSelected();
	}
	public boolean getDisplayComponents() {
		return displayComponents.isSelected();
	}
	public boolean getDisplaySpectrum() { 
		return displaySpectrum.isSelected();
	}
	public double getManScale() { 
		return manScale;
	}
	/**
	 * True when the Automatic radio button is selected, otherwise false.
	 */
	public boolean isAutoScale() {
		if (scaleAutButton.isSelected()) return true;
		else return false;
	}
	public double getFrequency() {
		return frequency;
	}
	/**
	 * Stores the frequency without range checking and shows it with three decimals, e.g. 261.6256
	 * as 261.626.
	 */
	public void setFrequency(double freq) {
		frequency = freq;
		try {
			soundFrequencyField.setText(String.valueOf(String.format("%.3f",frequency)));
		} catch (IllegalFormatException f) {
			System.out.println("Illegal format exception in set Frequency: " + f.getMessage());
		} catch (FormatterClosedException c) {
			System.out.println("Formatter closed exception in set Frequency:" + c.getMessage());
		}
	}
	public int getSampleRate() {
		return sampleRate;
	}
	/**
	 * Bit depth of the selected combo entry: 8, 16, 24 or 32.
	 */
	public int getSampleSize() {
		return (Integer)sampleSizeField.getSelectedItem();
	}
	/**
	 * Stores the rate without the 2..440000 check the field applies and shows it in the field.
	 */
	public void setSampleRate(int rate) {
		sampleRate = rate;
		try {
			sampleRateField.setText(String.valueOf(rate));
		} catch (IllegalFormatException f) {
			System.out.println("Illegal format exception in set Sample Rate: " + f.getMessage());
		} catch (FormatterClosedException c) {
			System.out.println("Formatter closed exception in set Sample Rate:" + c.getMessage());
		}
	}
	public float getGainDB() {
		return gainDB;
	}
	public boolean getAutoRedraw() {
		return autoRedraw.isSelected();
	}
	public void setEnDisableRedraw(boolean en) {
		buttonRedraw.setEnabled(en);
	}
	public void setEnDisableSoundStop(boolean en) {
		buttonSoundStop.setEnabled(en);
	}
	public void setEnDisableSoundStart(boolean en) {
		buttonSoundPlay.setEnabled(en);
	}
	public void setEnDisableSoundSave(boolean en) {
		buttonSave.setEnabled(en);
		buttonToAnalysis.setEnabled(en);
	}
	public int getSoundDuration() {
		return (int)durationSpinner.getValue();
	}
	public boolean getPlayOnRedraw() {
		return playSoundOnRedraw.isSelected();
	}
	/**
	 * Shows the given text as the automatic scale value.
	 */
	public void setAutoScale(String s) {
		autScaleLabel.setText(s);
	}
	public void enDisableVolume(boolean en) {
		volumeSlider.setEnabled(en);
	}
	public boolean getProgressionLin() {
		return linButton.isSelected();
	}
	public double getProgressionX() {
		return progressionX;
	}
	public boolean getNoiseOn() {
		return noiseOn.isSelected();
	}
	/**
	 * Sets the Add Noise box and enables or disables the peak field and its label to match,
	 * without redrawing.
	 */
	public void setNoiseOn(boolean b) {
		noiseOn.setSelected(b);
		noisePeakField.setEnabled(b);
		noiseLabel.setEnabled(b);
	}
	public double getNoisePeak() {
		return noisePeak;
	}
	/**
	 * Shows the value with String.valueOf, e.g. 0.25, rather than the one-decimal format used in
	 * the constructor.
	 */
	public void setNoisePeak(double peak) {
		noisePeak = peak;
		noisePeakField.setText(String.valueOf(peak));
	}
	public void setDescription(String description) {
		titleField.setText(description);
		titleField.setCaretPosition(0);
	}
	// focus to close enough to the action!
	public void focusNew() {
		buttonRedraw.requestFocusInWindow();
	}
	/**
	 * Forgets the closed window and disables play, stop, save and send-to-analysis; the next
	 * redraw creates a new window.
	 */
	public void synthesisClosed() {
		synthesis = null;
		buttonSoundPlay.setEnabled(false);
		buttonSoundStop.setEnabled(false);
		buttonSave.setEnabled(false);
		buttonToAnalysis.setEnabled(false);
		}
}	// end SynthesisParameters
