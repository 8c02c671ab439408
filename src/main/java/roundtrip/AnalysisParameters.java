/*
 * Builds the analysis tab's control panel and holds the settings and results the analysis views
 * use: which channel and file to read, which panels to show, the play range, the decay averaging
 * options and the Fourier transform options. Opening a file creates a RawWavFile and asks it to
 * read with PostProcessing.Logic1. postNewLogic, given the resulting error count, creates the
 * AnalysisWindow, and most handlers do nothing until that window exists. doTransformActions starts
 * an FTrunner, and ftDoneActions collects its result. A SwingWorker runs doDecay, and play runs on
 * its own thread. The public getters at the end expose all of this state, and updateResults
 * rebuilds the summary text from ftResultText and decayResultText.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Contains the panel with all UI elements for setting options for the analysis 
 */
class AnalysisParameters extends JPanel
{
/**
 * Fixed serial version for the Serializable contract that JPanel brings with it.
 */
private static final long serialVersionUID = 1L;		//keep the Java compiler happy

/**
 * One light grey 3-pixel line shared by the titled borders of all five sections of the panel.
 */
private javax.swing.border.LineBorder panelsBorder;
private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
/**
 * Writes numbers back into text fields. The constructor ends up with the default locale's format
 * showing one to five fraction digits, so 440 appears as 440.0 in a locale with a decimal point
 * and as 440,0 in one with a decimal comma.
 */
private java.text.NumberFormat decimalFormat;           //real no. formatter
/**
 * Parses typed numbers with the default locale's separators. NumberFormat.parse returns a Long for
 * whole input and a Double otherwise. It stops at the first character it cannot use, so "440Hz"
 * reads as 440, and only text with no leading number throws.
 */
private java.text.NumberFormat genFormat = java.text.NumberFormat.getInstance(Locale.getDefault());
/**
 * This field and the next both hold this panel, because inside the anonymous listeners below the
 * keyword this names the listener. This one is the parent for dialogs, and the next is handed to
 * FTrunner.
 */
private JPanel analysisParamsFrame;                     //reference to this object
private AnalysisParameters analysisParamsObject;        //reference to this object - stupid workaround
private FRTmain mainGUI;                                //pointer to the main GUI
private AnalysisWindow analysis;                        //pointer to the analysis window
private FileInfo fileInfoWindow;                        //reference to the info window
/**
 * Path picked in the Open dialog; it also forms the analysis window title set by postNewLogic.
 */
private String myFilePath = "";                         //file path for the input wave
/**
 * Set from the info window's file name once a read succeeds. Empty means no file has been read
 * yet, which is what Reread checks before doing anything.
 */
private String actualFilePath = "";                     //file path actually read in
/**
 * Empty until the first file is chosen, so the first Open dialog starts in the user's home folder;
 * afterwards it keeps the folder of the last chosen file.
 */
private String currentFileDir = "";                     //most recently opened file directory
private long fileSize;                                  //size of the file from file.length() in bytes
private java.io.File fileIn;                            //input file
/**
 * Opened anew by each Export click and closed when writing ends or fails.
 */
private java.io.BufferedWriter outBuffer = null;        //file buffer for the CSV export
/**
 * Decoded samples, sample rate and frame length of the current input. Open, Reread and
 * waveFromSynthesis each replace it with a new object.
 */
private RawWavFile rawWave;                             //raw wave in the input file

// UI components for File panel
private JLabel channelLabel = new JLabel("Channel");
private JRadioButton channelLeftButton = new JRadioButton("Left");
private JRadioButton channelRightButton = new JRadioButton("Right");
private String channelTip = "Select the stereo channel to read.";
private JButton buttonOpenFile = new JButton("Open");
private String openFileTip = "Open a new wave file and read the selected channel.";
private JButton buttonReread = new JButton("Reread");
private String rereadTip = "Reread the file with the selected channel";
private JButton buttonShowInfo = new JButton("Info");
private String showInfoTip = "Bring up a window with information about the file.";

// UI components for View panel
private JCheckBox showInput = new JCheckBox("Input");
private String showInputTip = "Show or hide the Input panel.";
private JLabel showInputSeparator = new JLabel("-");
private JCheckBox decayShowBox = new JCheckBox("Decay");
private String showAvgBoxTip = "Check to show the average and decay analysis.";
private JCheckBox ftShowWindow = new JCheckBox("Window");
private String ftShowWindowTip = "Show the window boundaries - if none of window, original and final are selected, the input wave will not be shown";
private JCheckBox ftShowOriginal = new JCheckBox("Original");
private String ftShowOriginalTip = "Show the original wave - if none of window, original and final are selected, the input wave will not be shown";
private JCheckBox ftShowFinal = new JCheckBox("Final");
private String ftShowFinalTip = "show the final wave after applying the selected window - if none of window, original and final are selected, the input wave will not be shown";
private JCheckBox ftShowSpectrum = new JCheckBox("Spectrum");
private String ftShowSpectrumTip = "Show the spectrum diagram";
private JCheckBox ftShowPhase = new JCheckBox("Phase");
private String ftShowPhaseTip = "Show Phase diagram";
private JCheckBox showNotes = new JCheckBox("Notes -");
private String showNotesTip = "Show the musical notes in the spectrum";
/**
 * Replaced in the constructor by a combo that lists the temperament names from Temperaments.
 */
private JComboBox<String> temperamentBox = new JComboBox<String>();
private String temperamentTip = "Select the temperament in which to show the frequencies of the notes";
private JLabel aLabel = new JLabel("A:");
private JTextField aField = new JTextField();
private String aTip = "Set the frequency of A for the notes";
private JLabel aHzLabel = new JLabel("Hz");
private JCheckBox showHarmonics = new JCheckBox("Harmonics");
private String showHarmonicsTip = "Check to show the harmonics in the spectrum";
private JLabel harmonicsFromLabel = new JLabel("from");
private String harmonicsFromTip = "Set the frequency of the first harmonic (fundamental) in Hz";
private JTextField harmonicsFromField = new JTextField();
private JLabel harmonicsHzLabel = new JLabel("Hz");

/**
 * A and the first harmonic start from these values; an entry rejected by the field checks leaves
 * the previous value in force.
 */
private static final double defaultA = 440.0;
private double freqA = defaultA;
private static final double defaultFundamental = 256.0;
private double fundamental = defaultFundamental;

//UI components for the Play panel
private JLabel playFromLabel=new JLabel("From");
/**
 * From and To choices for playback, made exclusive by two button groups in the constructor;
 * playButtonLogic keeps the To choice from lying before the From choice.
 */
private JRadioButton fromStartButton=new JRadioButton("Start");
private String fromStartButtonTip = "Play from start of file";
private JRadioButton fromMark1Button=new JRadioButton("Mark1");
private String fromMark1ButtonTip = "Play from Mark1";
private JRadioButton fromMark2Button=new JRadioButton("Mark2");
private String fromMark2ButtonTip = "Play from Mark2";
private JLabel playToLabel=new JLabel("To");
private JRadioButton toEndButton=new JRadioButton("End");
private String toEndButtonTip = "Play to end of file";
private JRadioButton toMark1Button=new JRadioButton("Mark1");
private String toMark1ButtonTip = "Play to Mark1";
private JRadioButton toMark2Button=new JRadioButton("Mark2");
private String toMark2ButtonTip = "Play to Mark2";
private JCheckBox playLoopBox = new JCheckBox("Loop");
private JLabel playLoopTimes = new JLabel("times");
private String playLoopTip = "Play selected range continually the given number of times.";
private String playDurationTip = "Set the number of times to play the loop";
/**
 * Loop count from 1 to 1,000,000, starting at 10, stepping by 1; play passes one less than this to
 * Clip.loop.
 */
private SpinnerNumberModel playDurationModel = new SpinnerNumberModel( 10,1,1000000,1);
private JSpinner playDurationSpinner = new JSpinner(playDurationModel);
private JLabel volumeLabel = new JLabel("Volume:");
/**
 * Volume from 0 to 100, starting at 10; Utils.convertGainToDB turns the value into the dB figure
 * given to the clip's master gain control.
 */
private JSlider volumeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 10);
private String volumeSliderTip = "Use the slider to change the sound volume.";
private JButton buttonPlay=new JButton("\u25B6");
private String buttonPlayTip = "Play the sound";
private JButton buttonStop=new JButton("\u23F9");
private String buttonStopTip = "Stop the sound";

//UI components for Decay panel
private JLabel decaySpanLabel = new JLabel("Span");
/**
 * Steps of 2 from 1 keep the spinner arrows on odd spans 1, 3, 5 and so on; an even span typed in
 * is raised to the next odd value by doDecay.
 */
private SpinnerNumberModel avgSpanModel = new SpinnerNumberModel(1, 1, 100001, 2);
private JSpinner decaySpanSpinner = new JSpinner(avgSpanModel);
private String avgSpanTip = "Set the number of samples over which to average the input wave. Must be odd.";
/**
 * Avg. and RMS choose how doDecay reduces each span of samples; Lin and Log Rel. choose whether
 * the fit is made on amplitudes or on dB values.
 */
private JRadioButton decayAvgButton = new JRadioButton("Avg.");
private String avgAvgButtonTip = "Take the average of the samples in the span";
private JRadioButton decayRmsButton = new JRadioButton("RMS");
private String avgRmsButtonTip = "Take the Root Mean Square of the samples in the span";
private JRadioButton decayLinButton = new JRadioButton("Lin");
private JRadioButton decayLogRelButton = new JRadioButton("Log Rel.");
private String inLinTip = "Linear scaling for the input file.";
private String inLogRelTip = "Logarithmic scaling relative to the maximum amplitude for the input file.";
private JButton decayAnalyseButton = new JButton("Do Decay");
private String decayAnalyseTip = "Click to calculate decay rate of the input wave between the marks.";
/**
 * Created fresh by each Do Decay click; doDecay checks it for cancellation and writes progress
 * into it while averaging.
 */
private ProgressMonitor decayProgress;            //progress of the decay calculation
private DecayWorker decayWorker;
/**
 * Percentage done, written by doDecay on the worker thread and copied into the monitor by
 * workPropertyChange.
 */
private int soFar;

//UI components for Fourier Transform panel
private JLabel zeroPadLabel = new JLabel("Zero pad");
/**
 * Zero samples added after the window, from 0 to 100000; getZeroPadding exposes it.
 */
private SpinnerNumberModel zeroPadModel = new SpinnerNumberModel(0, 0, 100000, 1);
private JSpinner zeroPadSpinner = new JSpinner(zeroPadModel);
private String zeroPadTip = "Set the number of zero amplitude samples to add to the end of the window.";
/**
 * These names are matched literally by ftWindowBoxListener and validateParameter and passed as
 * functionName to WindowFunction.windowFunction, so renaming an entry means changing the same
 * string in all three places.
 */
private String[] windowNames = {
		"Rectangle (none)",
	    "Bartlett", "Welch",
	    "Hamming", "Hann", "Blackman", "Exact Blackman",
	    "Blackman-Harris-4", "Blackman-Harris-7",
	    "Nuttall-3", "Nuttall-3a", "Nuttall-3b",
	    "Nuttall-4", "Nuttall-4a", "Nuttall-4b", "Nuttall-4c",
	    "Flat-Top-Fast-3", "Flat-Top-Fast-4", "Flat-Top-Fast-5",
	    "Flat-Top-Min.Lobe-3", "Flat-Top-Min.Lobe-4", "Flat-Top-Min.Lobe-5",
	    "Flat-Top-NI", "Flat-Top-HP", "Flat-Top-SR785",
	    "Flat-Top-HFT70", "Flat-Top-HFT95", "Flat-Top-HFT90D", "Flat-Top-HFT116D",
	    "Flat-Top-HFT144D", "Flat-Top-HFT169D", "Flat-Top-HFT196D", "Flat-Top-HFT223D",
	    "Flat-Top-HFT248D",
	    "Gaussian", "Kaiser-Bessel", "Tukey",
	    "Exponential"};
private JLabel functionLabel = new JLabel("Window Function:");
private JComboBox<String> ftWindowBox = new JComboBox<String>(windowNames);
private String ftWindowBoxTip = "Select the window for smoothing";
/**
 * Hidden unless the chosen window takes a parameter; ftWindowBoxListener sets its text to Sigma,
 * Alpha or Tau and swaps in the matching tip below.
 */
private JLabel ftParameterLabel = new JLabel("none");
private String ftParameterLabelTip = "Parameter for window function";
private JTextField ftParameterField = new JTextField();
private String ftParameterFieldTip = "Parameter for window function";
private String ftGaussianParameterTip = "The sigma value controls the width of the Gaussian window function";
private String ftKaiserParameterTip = "The alpha value controls shape of the Kaiser-Bessel window function";
private String ftTukeyParameterTip = "The alpha value controls the shape of the Tukey window function - 0 = rectangle, 1 = Hann";
private String ftExponentialParameterTip = "The tau value controls the time constant";
private JButton ftWindowDetailButton = new JButton("Details");
private String ftWindowDetailButtonTip = "Show details of the window function in a separate pop-up";
/**
 * Transform type choices; only CZT enables the f0, fN and Δf fields through enDisableCZT.
 */
private JRadioButton dftButton = new JRadioButton("DFT");
private String dftButtonTip = "Analyse with Discrete Fourier Transform";
private JRadioButton fftButton = new JRadioButton("FFT");
private String fftButtonTip = "Analyse with Fast Fourier Transform - Window size will be increased to a power of 2";
private JRadioButton cztButton = new JRadioButton("CZT");
private String cztButtonTip = "Analyse with Chirp-Z Transform - set parameters below";
private JPanel cztPanel = new JPanel(flowLayoutLeft);
private JLabel f0Label = new JLabel("f₀");
private JTextField f0Field = new JTextField(5);
private String f0Tip = "Enter the starting frequency for the Chirp-Z transform in Hz";
private JLabel fNLabel = new JLabel("fₙ");
private JTextField fMaxField = new JTextField(5);
private String fMaxtip = "Enter the end frequency for the Chirp-Z transform in Hz";
private JLabel deltaFLabel = new JLabel("Δf");
private JTextField deltaField = new JTextField(5);
private String deltaFtip = "Enter the frequency step for the Chirp-Z transform in Hz";
/**
 * Shows the step count from calculateCZTsteps, refreshed after each CZT field edit.
 */
private JLabel cztStepsLabel = new JLabel("= x steps");
private String cztStepsTip = "This shows the resulting number of frequency steps";

/**
 * Exposed through getFilterDC for the transform code.
 */
private JCheckBox ftFilterDCbox = new JCheckBox("Filter DC");
private String ftFilterDCTip = "Check to filter out DC before doing Fourier Transform";
private JRadioButton ftLinButton = new JRadioButton("Lin");
private String ftLinButtonTip = "Show spectrum on linear amplitude scale";
private JRadioButton ftLogAbsButton = new JRadioButton("Log FS");
private String ftLogAbsButtonTip = "Show spectrum on a decibels full scale, i.e. relative to the maximum possible amplitude for the sample size";
private JRadioButton ftLogRelButton = new JRadioButton("Log Rel.");
private String ftLogRelButtonTip = "Show the spectrum on a logarithmic dB scale relative to the maximum amplitude of the file";
/**
 * Frame combination choices; Averaged and STFT enable the Frames and Step fields, Single disables
 * them.
 */
private JRadioButton ftSingleButton = new JRadioButton("Single");
private String ftSingleTip = "Selects a single Fourier Transform (DFT or FFT)";
private JRadioButton ftAveragedButton = new JRadioButton("Averaged");
private String ftAveragedtip = "Selects an average of multiple overlapping DFTs or FFTs. Set the number of Frames and the Step between frames";
private JRadioButton ftStftButton = new JRadioButton("STFT");
private String ftSftTip = "Selects a Short Time Fourier Transform. Set the number of Frames and the Step between frames";

//UI components for Frames panel
private JPanel ftFramesPanel = new JPanel(flowLayoutLeft);
private JLabel nFramesLabel = new JLabel("Frames:");
private JTextField nFramesField = new JTextField(5);
private String nFramesTip = "Set the number of analysis frames for averaging or STFT";
private JLabel stepLabel = new JLabel("Step:");
private JTextField stepSamplesField = new JTextField(5);
private String stepTip = "Set the step size, the number of samples between one frame and the next";
/**
 * Shows the time span covered by the frames, written by updateDuration.
 */
private JLabel durationLabel = new JLabel("");
private String durationLabelTip = "This shows the overall duration analysed by the averaged or STFT transforms.";
private JButton buttonAnalyse = new JButton("Do Transform");
private String analyseTip = "Start the analysis";
private JButton buttonDFTExport = new JButton("Export");
private String exportTip = "Export the first n bins as CSV";
private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
private JButton buttonToSynth = new JButton("Send to Synthesis");
private String toSynthTip = "Send the first n bins to the synthesis function";
/**
 * Number of leading bins for Export and Send to Synthesis, copied into expToSynthBins when the
 * field loses focus.
 */
private JTextField expToSynthNum = new JTextField(3);
private JLabel expToSynthNumLabel = new JLabel("No. of Bins");
private String expToSynthNumTip = "Set the number of bins to export or send to synthesis - 0 includes all.";

// Results panel and children
private JScrollPane resultScrollPane;
private JPanel resultPanel = new JPanel();
/**
 * Reused by every transform run; each run removes the previous run's listener before adding its
 * own.
 */
private JButton cancelButton = new JButton("Cancel");
private String cancelTip = "Cancel the currently running transform.";
private JTextArea resultArea = new JTextArea();
private String resultTip = "The result of the Fourier and Decay analyses will be summarised here.";
/**
 * Fixed texts shown before any transform, while one runs and after a cancel.
 */
private String ftInitialResult = "No Transform done.";
private String ftCalculatingResult = "Calculating";
private String ftCancelled = "Transform Cancelled";
/**
 * Transform part of the summary: written by ftDoneActions on success, by the Cancel button and by
 * postNewLogic for a new file.
 */
private String ftResultText;
private String decayInitialResult = "No Average done.";
/**
 * Decay part of the summary, rewritten by each doDecay that runs to the end.
 */
private String decayResultText;
/**
 * Mean dB between the marks; updateResults shows it only while Log Rel. is selected for the decay.
 */
private String avgBtwMarksText;

/**
 * True from the Do Decay click until DecayWorker.done or a cancel seen by workPropertyChange.
 */
private boolean decayRunning;
/**
 * One value per sample from Mark1 to Mark2 inclusive: an average magnitude, or in Log Rel. mode
 * that value in dB. Open sets it to null until a decay is done.
 */
private double[] avgWave;					//wave averaged for the intended purpose of this wave
private double avgWaveAbsMax;                           //Maximm of avgWave absolute values
private double avgBtwMarks;                             //average between marks for log only
/**
 * Floor of the log decay plot. The constructor turns -100 dB into expLimit = 10^(-100/20) =
 * 0.00001, and doDecay clamps relative amplitudes to it so log10 never sees zero.
 */
private double dBLimit = -100.0;                        //minimum amplitude of wave for avg wave displays to 0 as dB
private double expLimit;                                //minimum amplitude of wave for avg wave displays to 0 as the exponent of dB Limit: exp(dBLimit)
/**
 * Least-squares slope of avgWave per sample, in amplitude units or in dB depending on the scale;
 * gradientPerSec is this slope times the sample rate.
 */
private double gradient;                                //slope of line for log decay
private double gradientPerSec;                          //gradient scaled to per second
/**
 * Value of the fitted line at index 0, which is the sample at Mark1.
 */
private double intersect;                               //line/wave value at 0

// notes and spectrum results
private Temperaments ourTemperaments;
/**
 * Set when the transform type changes; the next successful ftDoneActions resets the spectrum zoom
 * slider and scroll once and clears it.
 */
private boolean resetZoomPan = true;												//FFT or CZT bins changed, zero and 100% zoom sized
/**
 * Raised by doTransformActions; cleared by a successful ftDoneActions, by the Cancel button, or
 * when the frame range check refuses the run.
 */
private boolean ftRunning;                        //flag says FT is currently running
/**
 * One list per frame; Export and Send to Synthesis read only element 0.
 */
private SpectrumBinList[] freqResults;            //results of the FFT analysis - List of lists of bins
/**
 * 0 means all bins; the field accepts 0 up to half the sample rate.
 */
private int expToSynthBins = 0;                   //such many right down the list will be sent to synthesis

private int actualChannel = 0;                    //channel actually read in
/**
 * Clip opened by play on the sound thread; Open, Reread, Stop and analWinCloseActions stop it.
 */
private javax.sound.sampled.Clip outClip = null;        //sound clip from the file array
private Thread soundThread = null;                      //for Runnable to play sound
/**
 * Set before the sound thread starts so a second Play click is ignored; cleared when play ends or
 * the clip reports a stop.
 */
private boolean soundPlaying;
private float gainDB;                               //gain in dB
/**
 * Non-null once a clip with a master gain control has been opened; it lets the volume slider
 * change the gain while sound is playing.
 */
private javax.sound.sampled.FloatControl gainControl;   //to control the sound
/**
 * Sample under the play cursor; play sets it to -1 once its wait loop ends.
 */
private int cursor = 0;                             //wave cursor, for zoom animation 

private FTrunner ourFTrunner;                       //for Fourier Transform and its Swingworker
/**
 * Coefficients for the current window size, rebuilt by calculateWindowFunction; Open and
 * waveFromSynthesis set it to null until a file is read.
 */
private double[] windowFunction;                    //coefficients of the window function
private String functionName;                           //window fuction name
/**
 * Largest positive coefficient, used to scale the window display's Y axis.
 */
private double windowFunctionMax;                       //max of window function
/**
 * Parameter passed to WindowFunction.windowFunction; it changes only through validateParameter
 * with set false or an accepted entry in the parameter field.
 */
private double ftWindowParameter;                       //parameter for window function

/**
 * One remembered parameter per parameterised window, so switching to another window and back
 * restores the last accepted value.
 */
private double gaussianSigma = 1.0/2.0;                 //Gaussian Window Sigma
private double kaiserAlpha = 3.0;                       //Kaiser-Bessel Window Alpha
private double tukeyAlpha = 1.0/2.0;                   //Tukey Window alpha: 0 = rectangle, 1 = Hann
private double exponentialTau = 1.0/2.0;               //Exponential Window tau
private WindowFunctionWindow infoWindow;
/**
 * Transform input length reported by FTrunner after a run. Export, Send to Synthesis and the
 * resolution line use sampleRate / expandedWindowWidth as the bin spacing, for example 44100 /
 * 4096 = 10.77 Hz.
 */
private int expandedWindowWidth;                        //size of FFT input buffer after applying window function

//progress monitoring
private long mainStart; 					//for thread main start time

//FourierTransform items
private JProgressBar[] ftProgressBars;
private int nUsedProcessors;                                 //number of FT threads actually used

/**
 * Set by the DFT, FFT and CZT buttons; it also picks the title in updateResults and the base
 * frequency in Export and Send to Synthesis.
 */
private FourierTransform.FTtype dFTfFTcZT;         //Fourier Transform type; Discrete, Fast or CZT
/**
 * Each CZT value changes only when its field passes the checks in cztFieldListener; cztSteps is
 * recomputed after any field edit from the values then standing.
 */
private double cztF0 = defaultCZTf0;                //starting frequency for CZT
private double cztFmax = defaultCZTfMax;            //end frequency for CZT
private double cztDeltaF = defaultCZTdeltaF;      //delta F step for CZT
private int cztSteps = defaultCZTnSteps;         //number of steps in CZT   
/**
 * Set by the Single, Averaged and STFT buttons; doTransformActions takes the frame count and
 * thread count from it.
 */
private FTcombine currentFTcombine;                //Fourier Transform Combination type: Single, Averaged or Short Time Fourier Transform
private SpectrumScale currentSpectrumScale;		//for the Spectrum panel scaling
/**
 * Upper bound on transform worker threads, set once in the constructor.
 */
private int nAvailProcessors;                           // no of available processors to use for FT
/**
 * Samples from the start of one frame to the start of the next; the field accepts only values of
 * at least 1.
 */
private int ftStepSamples;                              //step size between the start of one frame and the next
/**
 * Frames for Averaged and STFT; the field accepts only values of at least 2, and the constructor
 * sets it to defaultnFrames.
 */
private int ftNframes = 1;                              //number of frames to calculate the average for

// Defaults for CZT and STFT
private static final int    defaultSampleRate     =  44000; //sample rate Hz
private static final int    defaultStepSamples    =     50; //step samples
private static final int    defaultnFrames        =      2; //number of frames
private static final int    defaultWinSize        =   1000; //window size if no window
/**
 * With these CZT defaults the constructor computes (110 - 100) / 1 = 10, rounded up to 10, plus 1
 * = 11 steps, replacing defaultCZTnSteps.
 */
private static final double defaultCZTf0          =  100.f; //CZT start frequency f0
private static final double defaultCZTdeltaF      =    1.f; //CZT delta f
private static final int    defaultCZTnSteps      =   100;  //number of elements in CZT
private static final double defaultCZTfMax        =  110.f; //CZT end frequency

/*
 * Creates the panel with generic options for data input and the Fourier analysis
 */
public AnalysisParameters(FRTmain parentGUI)
{
	// The parent frame is the owner of most dialogs and the route to the synthesis side.
	mainGUI = parentGUI;
	analysisParamsFrame = this;                             //reference to this object
	analysisParamsObject = this;                            //reference to this object - stupid workaround
	// 10^(-100/20) = 0.00001, the amplitude ratio that dBLimit stands for.
	expLimit = java.lang.Math.pow(10.0, dBLimit / 20.0);
	panelsBorder = new javax.swing.border.LineBorder(Color.lightGray, 3);
	// The DecimalFormat is replaced at once by the locale's NumberFormat, so only the second
	// assignment and the fraction-digit limits take effect.
	decimalFormat = new java.text.DecimalFormat("#.###");   //formating of the real numbers display in text boxes
	decimalFormat = java.text.NumberFormat.getInstance(Locale.getDefault());
	decimalFormat.setMaximumFractionDigits(5);
	decimalFormat.setMinimumFractionDigits(1);
	ourTemperaments = new Temperaments();							//object to calculate notes off the spectrum
	// Replaces the empty combo created with the field so it lists the temperament names; this
	// happens before its tooltip, listener and panel slot are attached, which all go to the new
	// object.
	temperamentBox = new JComboBox<String>(ourTemperaments.getTemperamentNames());	//set  up temperaments to choose
	// Both fields get 256 Hz here; aField is set again to 440 Hz where the View section is built.
	aField.setText(decimalFormat.format(defaultFundamental));
	harmonicsFromField.setText(decimalFormat.format(defaultFundamental));

	// Starts with one frame holding a single bin, so the spectrum getters return a non-empty list
	// before any transform.
	freqResults = new SpectrumBinList[ftNframes];             // only one frame to start with
	for (int i = 0; i < ftNframes; ++i)
	{
		freqResults[i] = new SpectrumBinList();
		freqResults[i].addSpectrumBin(new SpectrumBin(1.0, 1.0, 0.0));	//empty bins	
	}

	// Two processors are left free: 8 processors give 6 threads, and 2 or fewer give 1.
	nAvailProcessors = Math.max(java.lang.Runtime.getRuntime().availableProcessors()-2,1);               //max no. of processors to use
    // The window box listener is not attached yet, so functionName is copied from the selection
    // here.
    ftWindowBox.setSelectedIndex(0);                            //applies no window
    functionName = (String) ftWindowBox.getSelectedItem();        //name if chosen window
    
	//Tooltips
    channelLabel.setToolTipText(channelTip);
	// Where a label and its control both get a tip, they share the same text, so hovering either
	// shows the same help.
	channelLeftButton.setToolTipText(channelTip);
	channelRightButton.setToolTipText(channelTip);
	showInput.setToolTipText(showInputTip);
	decayShowBox.setToolTipText(showAvgBoxTip);
	ftShowWindow.setToolTipText(ftShowWindowTip);
	ftShowOriginal.setToolTipText(ftShowOriginalTip);
	ftShowFinal.setToolTipText(ftShowFinalTip);
	ftShowSpectrum.setToolTipText(ftShowSpectrumTip);
	ftShowPhase.setToolTipText(ftShowPhaseTip);
	showNotes.setToolTipText(showNotesTip);
	temperamentBox.setToolTipText(temperamentTip);
	aField.setToolTipText(aTip);
	showHarmonics.setToolTipText(showHarmonicsTip);
	harmonicsFromField.setToolTipText(harmonicsFromTip);
	fromStartButton.setToolTipText(fromStartButtonTip);
	fromMark1Button.setToolTipText(fromMark1ButtonTip);
	fromMark2Button.setToolTipText(fromMark2ButtonTip);
	toEndButton.setToolTipText(toEndButtonTip);
	toMark1Button.setToolTipText(toMark1ButtonTip);
	toMark2Button.setToolTipText(toMark2ButtonTip);
	playLoopBox.setToolTipText(playLoopTip);
	playLoopTimes.setToolTipText(playLoopTip);
	playDurationSpinner.setToolTipText(playDurationTip);
	volumeLabel.setToolTipText(volumeSliderTip);
	volumeSlider.setToolTipText(volumeSliderTip);
	buttonPlay.setToolTipText(buttonPlayTip);
	buttonStop.setToolTipText(buttonStopTip);
	decaySpanLabel.setToolTipText(avgSpanTip);
	decaySpanSpinner.setToolTipText(avgSpanTip);
	decayAvgButton.setToolTipText(avgAvgButtonTip);
	decayRmsButton.setToolTipText(avgRmsButtonTip);
	decayLinButton.setToolTipText(inLinTip);
	decayLogRelButton.setToolTipText(inLogRelTip);
	buttonOpenFile.setToolTipText(openFileTip);
	buttonReread.setToolTipText(rereadTip);
	buttonShowInfo.setToolTipText(showInfoTip);
	decayAnalyseButton.setToolTipText(decayAnalyseTip);
	ftWindowBox.setToolTipText(ftWindowBoxTip);
	ftParameterLabel.setToolTipText(ftParameterLabelTip);
	ftParameterField.setToolTipText(ftParameterFieldTip);
	ftWindowDetailButton.setToolTipText(ftWindowDetailButtonTip);
	ftSingleButton.setToolTipText(ftSingleTip);
	ftAveragedButton.setToolTipText(ftAveragedtip);
	ftStftButton.setToolTipText(ftSftTip);
	dftButton.setToolTipText(dftButtonTip);
	fftButton.setToolTipText(fftButtonTip);
	cztButton.setToolTipText(cztButtonTip);
	zeroPadLabel.setToolTipText(zeroPadTip);
	zeroPadSpinner.setToolTipText(zeroPadTip);
	f0Label.setToolTipText(f0Tip);
	f0Field.setToolTipText(f0Tip);
	fMaxField.setToolTipText(fMaxtip);
	deltaField.setToolTipText(deltaFtip);
	cztStepsLabel.setToolTipText(cztStepsTip);
	ftFilterDCbox.setToolTipText(ftFilterDCTip);
	ftLinButton.setToolTipText(ftLinButtonTip);
	ftLogAbsButton.setToolTipText(ftLogAbsButtonTip);
	ftLogRelButton.setToolTipText(ftLogRelButtonTip);
	buttonAnalyse.setToolTipText(analyseTip);
	buttonDFTExport.setToolTipText(exportTip);
	buttonToSynth.setToolTipText(toSynthTip);
	expToSynthNum.setToolTipText(expToSynthNumTip);
	nFramesLabel.setToolTipText(nFramesTip);
	nFramesField.setToolTipText(nFramesTip);
	stepLabel.setToolTipText(stepTip);
	stepSamplesField.setToolTipText(stepTip);
	durationLabel.setToolTipText(durationLabelTip);
	resultArea.setToolTipText(resultTip);
	cancelButton.setToolTipText(cancelTip);

	//Disable all buttons whose data is not necessairly present
	enDisAbleButtonsForData(false);
	// Neither task runs yet. The data buttons were disabled just above, and postNewLogic enables
	// them once a file has been read.
	ftRunning = false;
	decayRunning = false;

	//File Panel
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	// The File section: channel choice and the Open, Reread and Info buttons in one left-aligned
	// row.
	JPanel filePanel = new JPanel(flowLayoutLeft);	
	javax.swing.border.TitledBorder filePanelTitle =
    		new javax.swing.border.TitledBorder(panelsBorder, "Read File",
    				javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
	filePanel.setBorder(filePanelTitle);
	filePanel.add(channelLabel);
	filePanel.add(channelLeftButton);
	filePanel.add(channelRightButton);
	// Left and right are exclusive, with Left the default; getChannel turns Left into 0 and Right
	// into 1 for the reader.
	ButtonGroup channelGroup = new ButtonGroup();
	channelGroup.add(channelLeftButton);
	channelGroup.add(channelRightButton);
		channelLeftButton.setSelected(true);
	filePanel.add(buttonOpenFile);
	filePanel.add(buttonReread);
	filePanel.add(buttonShowInfo);

	// Open handler: stops playback, resets the results and window choice, asks for a file, then
	// hands it to a new RawWavFile to read.
	buttonOpenFile.addActionListener(new ActionListener()
    {
	   //=========================================================================================
	   // 											Handle Open File button
	   //=========================================================================================
         public void actionPerformed(ActionEvent e)
         { 
      	  // A playing clip is stopped first; the interrupt wakes the play thread from its sleep so
      	  // its finally block closes the clip and re-enables Play.
      	  if(outClip != null && soundThread != null)       //if previous sound is being played
		  {
			  outClip.stop();
			  soundThread.interrupt();
		  }
      	   buttonStop.setEnabled(false);        //remove stop button until joined with sound thread
      	   
      	   //clean up to initial states
      	   freqResults[0] = new SpectrumBinList();
      	   // Old results and the window choice are reset before the dialog opens, so cancelling
      	   // the dialog still leaves them reset.
      	   windowFunction = null;
           ftWindowBox.setSelectedIndex(0);
           functionName = (String) ftWindowBox.getSelectedItem();
           ftParameterLabel.setVisible(false);
           ftParameterField.setVisible(false);

      	   decayAnalyseButton.setSelected(false);
      	   // Empty only before the first choice, so the first dialog opens in the user's home
      	   // folder and later ones open in the last used folder.
      	   if(currentFileDir == "")       //initialise if necessary
      		   currentFileDir = System.getProperty("user.home");			//else preserves old folder path
               javax.swing.JFileChooser openChooser = new javax.swing.JFileChooser(currentFileDir);
               openChooser.setDialogTitle("Open an Existing File");
               int openChoice = openChooser.showOpenDialog(mainGUI);
               // Cancel or a dialog error returns here, with only the reset above applied.
               if(openChoice != JFileChooser.APPROVE_OPTION)
                  return;
               File chosenOpenFile = openChooser.getSelectedFile();
               myFilePath = chosenOpenFile.getAbsolutePath();    //gives selected file name and directory path
               currentFileDir = chosenOpenFile.getParent();
               fileSize = chosenOpenFile.length();
               fileIn = new File(myFilePath);
       		   
               // The constructor only records the file; readFile below does the decoding and error
               // checks.
               rawWave = new RawWavFile(mainGUI, fileIn);		//try to decode it
	   	   
	   		   // The previous analysis window is closed, and the old transform runner and decay
	   		   // average are dropped before the new read starts.
	   		   if(analysis != null)
	   			   analysis.dispose();
	   		   ourFTrunner = null;
	   		   avgWave = null;
	   		   rawWave.readFile(RawWavFile.PostProcessing.Logic1);		//read and check for errors, then set up the window
         }
    });

    buttonReread.addActionListener(new ActionListener()
    {
//=========================================================================================
//												handler for Reread button
//=========================================================================================
        public void actionPerformed(ActionEvent e)
        {
        	// As with Open, a playing clip is stopped and the play thread interrupted so it closes
        	// its clip and restores the buttons.
        	if(outClip != null) //if previous sound is being played
			{
				outClip.stop();
				soundThread.interrupt();
			}
       	   buttonStop.setEnabled(false);        //remove stop button until joined with sound thread

        	// actualFilePath is set only after a successful read, so Reread does nothing before
        	// the first file; it reads the same file again with the channel now selected.
        	if(!actualFilePath.equals(""))		//only if some file read
        	{
        		myFilePath = actualFilePath;
        		fileIn = new File(actualFilePath);
        		rawWave = new RawWavFile(mainGUI, fileIn);		//try to decode it

            	// The old window is disposed, the file is read again and Play is enabled; then the
            	// input panel is marked stale and repainted so the spectrum shows as out of date.
            	if(analysis != null)
            		analysis.dispose();
            	rawWave.readFile(RawWavFile.PostProcessing.Logic1);
            	buttonPlay.setEnabled(true);
                analysis.getFtInputPanel().setAnalysisIsStale(true);     //keeps current view parameters
            	analysis.repaint();
        	}
        }
    });

    buttonShowInfo.addActionListener(new ActionListener()
    {
//=========================================================================================
//												handler for Show Info button
//=========================================================================================
        public void actionPerformed(ActionEvent e)
        {
        	// only if all necessary objects are present or the wave window will not be opened
            if(analysis == null || analysis.getFtInputPanel() == null || analysis.getFtInputPanel() == null)
            	return;
           // The info window belongs to rawWave and is shown only once a read has produced an
           // analysis window.
           fileInfoWindow = rawWave.getInfoWindow();
           fileInfoWindow.showWindow();
        }
    });
    
	//====================================================================================================================
	//****************************************                                                ************************
	//****************************************              VIEW PANEL                        ************************
	//****************************************                                                ************************
	//==================================================================================================================== 
    JPanel viewPanel1 = new JPanel(flowLayoutLeft);
    // The View section stacks four rows: the analysis panels, the note options, the harmonic
    // options and the layers of the input wave.
    viewPanel1.add(decayShowBox);
	viewPanel1.add(ftShowSpectrum);
	viewPanel1.add(ftShowPhase);

	JPanel viewPanel2 = new JPanel(flowLayoutLeft);
	viewPanel2.add(showNotes);
	viewPanel2.add(temperamentBox);
	viewPanel2.add(aLabel);
	viewPanel2.add(aField);
	viewPanel2.add(aHzLabel);
	
	JPanel viewPanel3 = new JPanel(flowLayoutLeft);
    viewPanel3.add(showHarmonics);
    viewPanel3.add(harmonicsFromLabel);
    viewPanel3.add(harmonicsFromField);
    viewPanel3.add(harmonicsHzLabel);
    
    JPanel viewPanel4 = new JPanel(flowLayoutLeft);
	viewPanel4.add(showInput);
	viewPanel4.add(showInputSeparator);
	viewPanel4.add(ftShowWindow);
	viewPanel4.add(ftShowOriginal);
	viewPanel4.add(ftShowFinal);
	
	Box viewPanel = Box.createVerticalBox();
	javax.swing.border.TitledBorder viewPanelTitle =
    		new javax.swing.border.TitledBorder(panelsBorder, "View",
    				javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
	viewPanel.setBorder(viewPanelTitle);
	viewPanel.add(viewPanel1);
	viewPanel.add(viewPanel2);
	viewPanel.add(viewPanel3);
	viewPanel.add(viewPanel4);

    //default settings
    decayShowBox.setSelected(false);
    // These defaults must be in place before the enable helpers below, which read the check box
    // states.
    ftShowSpectrum.setSelected(true);
    ftShowPhase.setSelected(false);
    showNotes.setSelected(false);
    showHarmonics.setSelected(false);
    showInput.setSelected(true);
    ftShowWindow.setSelected(true);
    ftShowOriginal.setSelected(true);
    ftShowFinal.setSelected(true);

    //setup controls
	enDisableNotesHarmonics();
	// With the defaults above, the Notes and Harmonics boxes are enabled because the spectrum is
	// shown, and their fields start disabled because neither box is ticked. Each field group
	// follows whether its own box is ticked, not whether the box is enabled.
	enDisableNotesFields(showNotes.isSelected());
	enDisableHarmonicsFields(showHarmonics.isSelected());
    // Toggling the decay view rebuilds the window layout and recomputes the decay wave panel's
    // limits before repainting.
    decayShowBox.addActionListener(new ActionListener()
    {
    	//=========================================================================================
    	//											handler for show avg. box
    	//=========================================================================================
       public void actionPerformed(ActionEvent e)
       {
    	   if(analysis != null)
   		   {
    		   analysis.configurePanels(true);
    		   analysis.getDecayInputPanel().getWavePanel().inputPanLimits();     //set up wavePanel limits, left, top, right and bottom
    		   analysis.repaint();
   		   }
       }
    });
    // Besides rebuilding the layout, this reruns enDisableNotesHarmonics, so hiding the spectrum
    // disables the note and harmonic boxes even when no file is loaded.
    ftShowSpectrum.addActionListener(new ActionListener()
    {
    	//=========================================================================================
    	//											Handler for Show FFT Spectrum
    	//=========================================================================================
        public void actionPerformed(ActionEvent e)
        {
        	if(analysis != null)
     		   {
        		analysis.configurePanels(true);
        		analysis.repaint();
     		   }
        	enDisableNotesHarmonics();
        }	
     });
    ftShowPhase.addActionListener(new ActionListener()
    {
    	//=========================================================================================
    	//											Handler for Show Phase
    	//=========================================================================================
         public void actionPerformed(ActionEvent e)
         {
  			if(analysis != null)
  				analysis.configurePanels(true);
         }
     });
    // Enables the temperament and A fields to match the box, then repaints so the change shows at
    // once.
    showNotes.addActionListener(new ActionListener()
    {
    	//=========================================================================================
    	//							Handler for showing Notes, and setup
    	//=========================================================================================
    	public void actionPerformed(ActionEvent e)
    	{
    		enDisableNotesFields(showNotes.isSelected());
    		if(analysis != null)
    			analysis.repaint();
        }
    });
    // The chosen name is pushed to the Temperaments object, which getTemperaments exposes.
    temperamentBox.addActionListener(new ActionListener()         //set up the notes for a chosen temperament
    {
    	//=========================================================================================
    	//	set up the notes for a chosen temperament
    	//=========================================================================================
	        public void actionPerformed(ActionEvent e)
	        {
	        	ourTemperaments.setTemperament(getSelectedTemperament());
	        	if(analysis != null)
		        	analysis.repaint();
	        }
	    });
    // aField ends up showing 440 Hz, replacing the 256 Hz set near the top of the constructor.
    aField.setText(decimalFormat.format(defaultA));
    aField.setColumns(4);
    // The select-all on focus is deferred with invokeLater so it runs after Swing has finished the
    // focus change; done at once, the caret placed by a mouse click would clear the selection.
    aField.addFocusListener(new FocusListener()
    {
    	//=========================================================================================
    	//	gains focus
    	//=========================================================================================
		public void focusGained(FocusEvent f)
		{
			SwingUtilities.invokeLater(new Runnable() 
			{
			   public void run() 
			   {
				   JTextField field = (JTextField) f.getSource();
				   field.selectAll();
			   }
			});
		}
    	//=========================================================================================
    	//	loses focus
    	//=========================================================================================
		public void focusLost(FocusEvent f)
		{
			if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

		    JTextField field = (JTextField) f.getSource();

		    boolean aOK = true;
		    // tmp2 keeps the default unless parsing succeeds, and it is stored only while aOK
		    // stays true.
		    Number tmp = 0;
		    double tmp2 = defaultA;
			
	        try {
		    	tmp = genFormat.parse(field.getText());  //don't assign directly as parse may return integer or double
		    }
		    catch (Exception n)
		    {
		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in A");
		    	aOK = false;
		    }
			if(aOK)
			{			
				tmp2 = tmp.doubleValue();
				// Zero and negative frequencies are rejected; freqA and the temperament then keep
				// their earlier A.
				if(tmp2 <= 0.0)
				{
					JOptionPane.showMessageDialog(mainGUI, "A must be greater than 0");
					aOK = false;
				}
			}
		    if(aOK)
		    {
		    	freqA = tmp2;
      			// The new A goes to the temperament object used for note frequencies.
      			ourTemperaments.setA(freqA);                        
		    }
    		if(analysis != null)
    			analysis.repaint();
		}
    });
    showHarmonics.addActionListener(new ActionListener()    
    {
		//=========================================================================================
		//										handler for showing Harmonics
		//=========================================================================================
			public void actionPerformed(ActionEvent e)
	   	   {
	        	enDisableHarmonicsFields(showHarmonics.isSelected());
   	    		if(analysis != null)
   	    			analysis.repaint();
	       }
    });
    harmonicsFromField.setText(decimalFormat.format(defaultFundamental));
    harmonicsFromField.setColumns(5);
    // Same pattern as the A field, for the first harmonic; an accepted value is kept in
    // fundamental, which getFundamental returns.
    harmonicsFromField.addFocusListener(new FocusListener()
    {
    	//=========================================================================================
    	//	gains focus
    	//=========================================================================================

		public void focusGained(FocusEvent f)
		{
			SwingUtilities.invokeLater(new Runnable() 
			{
			   public void run() 
			   {
				   JTextField field = (JTextField) f.getSource();
				   field.selectAll();
			   }
			});
		}
    	//=========================================================================================
    	//	harmonicsFromField loses focus
    	//=========================================================================================
		public void focusLost(FocusEvent f)
		{
			if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

		    JTextField field = (JTextField) f.getSource();

		    boolean fundamentalOK = true;
		    Number tmp = 0;
		    double tmp2 = defaultFundamental;
			
	        try {
		    	tmp = genFormat.parse(field.getText());  //don't assign directly as parse may return integer or double
		    }
		    catch (Exception n)
		    {
		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in first Harmonic");
		    	fundamentalOK = false;
		    }
			if(fundamentalOK)
			{			
				tmp2 = tmp.doubleValue();
				if(tmp2<= 0.0)
				{
					JOptionPane.showMessageDialog(mainGUI, "First Harmonic must be greater than 0");
					fundamentalOK = false;
				}
			}
		    if(fundamentalOK)
		    	fundamental = tmp2;

    		if(analysis != null)
    			analysis.repaint();
		}
    });

    // Showing or hiding the input wave rebuilds the layout, then inputPanLimits recomputes the
    // transform input panel's limits for its new size.
    showInput.addActionListener(new ActionListener()     //hide input wave
    {
   	//=========================================================================================
   	//	handler for show input wave
   	//=========================================================================================
        public void actionPerformed(ActionEvent e)
        {
     		if(analysis != null)
     		{
     		   analysis.configurePanels(true);
     		   analysis.getFtInputPanel().getWavePanel().inputPanLimits();     //set up wavePanel limits, left, top, right and bottom
     		   analysis.repaint();
     		}
        }
     });

	   // Window, Original and Final are the three layers of the input wave; as their tips say,
	   // clearing all three hides the wave, so each change rebuilds the layout and limits.
	   ftShowWindow.addActionListener(new ActionListener()
	      {
	   	//=========================================================================================
	   	//											Handler for Show Window
	   	//=========================================================================================
	         public void actionPerformed(ActionEvent e)
	         {
	  			if(analysis != null)
	  			{
	  			   analysis.configurePanels(true);
	    		   analysis.getFtInputPanel().getWavePanel().inputPanLimits();     //set up wavePanel limits, left, top, right and bottom
	  			   analysis.repaint();
	  			}

	         }
	      });
	   
	   ftShowOriginal.addActionListener(new ActionListener()
	      {
	   	//=========================================================================================
	   	//											Handler for Show Original
	   	//=========================================================================================
	         public void actionPerformed(ActionEvent e)
	         {
	  			if(analysis != null)
	  			{
	  			   analysis.configurePanels(true);
	    		   analysis.getFtInputPanel().getWavePanel().inputPanLimits();     //set up wavePanel limits, left, top, right and bottom
	  			   analysis.repaint();
	  			}
	 		}
	     });
	   
	   ftShowFinal.addActionListener(new ActionListener()
	      {
	   	//=========================================================================================
	   	//											Handler for Show Final
	   	//=========================================================================================
	         public void actionPerformed(ActionEvent e)
	         {
	  			if(analysis != null)
	  			{
	  			   analysis.configurePanels(true);
	    		   analysis.getFtInputPanel().getWavePanel().inputPanLimits();     //set up wavePanel limits, left, top, right and bottom
	  			   analysis.repaint();
	  			}
	        }	
	      });
	
	   // A horizontal Box: the From/To grid on the left, glue, then loop, volume and Play/Stop
	   // stacked on the right.
	   Box playPanel = Box.createHorizontalBox();
    	javax.swing.border.TitledBorder playPanelTitle =
    	new javax.swing.border.TitledBorder(panelsBorder, "Play Sound",
    	javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
    	playPanel.setBorder(playPanelTitle);
            	
    	//play from & to panel
       	ButtonGroup playFromGroup = new ButtonGroup();
       	// Each group makes its three choices exclusive; Start and End are the defaults, so Play
       	// covers the whole file.
       	playFromGroup.add(fromStartButton);
       	playFromGroup.add(fromMark1Button);
       	playFromGroup.add(fromMark2Button);
       	ButtonGroup playToGroup = new ButtonGroup();
       	playToGroup.add(toEndButton);
       	playToGroup.add(toMark1Button);
       	playToGroup.add(toMark2Button);
       	
       	fromStartButton.setSelected(true);
       	toEndButton.setSelected(true);
       	// Every From or To change reruns playButtonLogic, which disables To choices that would lie
       	// before the From point.
       	fromStartButton.addActionListener(playButtonListener);
       	fromMark1Button.addActionListener(playButtonListener);
       	fromMark2Button.addActionListener(playButtonListener);
       	toEndButton.addActionListener(playButtonListener);
       	toMark1Button.addActionListener(playButtonListener);
       	toMark2Button.addActionListener(playButtonListener);
       	// Applied once here so the defaults start consistent.
       	playButtonLogic();

       	// GridLayout fills row by row, giving rows From|To, Start|Mark1, Mark1|Mark2 and
       	// Mark2|End, each pairing a From choice with a To choice.
       	JPanel playFromToPanel = new JPanel(new GridLayout(4,2));
       	playFromToPanel.add(playFromLabel);
       	playFromToPanel.add(playToLabel);
       	playFromToPanel.add(fromStartButton);
       	playFromToPanel.add(toMark1Button);
       	playFromToPanel.add(fromMark1Button);
       	playFromToPanel.add(toMark2Button);
       	playFromToPanel.add(fromMark2Button);
       	playFromToPanel.add(toEndButton);
       	
       	//loop panel
    	JPanel loopPanel = new JPanel(flowLayoutLeft);
    	// The check box is active, but the count spinner and its label stay disabled until Loop is
    	// ticked.
    	playLoopBox.setEnabled(true);
    	enDisableLoop(false);
       	loopPanel.add(playLoopBox);
       	loopPanel.add(playDurationSpinner);
       	loopPanel.add(playLoopTimes);

       	//volume panel
       	JPanel volumePanel = new JPanel(flowLayoutLeft);
       	volumeSlider.setPaintTicks(false);
    	volumeSlider.setPaintLabels(false);
    	volumePanel.add(volumeLabel);
       	volumePanel.add(volumeSlider);

       	//play & stop buttons
       	JPanel playStopPanel = new JPanel(flowLayoutLeft);
            	
            	playStopPanel.add(buttonPlay);
            	playStopPanel.add(buttonStop);
            	
            	//overall panel
            	Box rhsPanel = Box.createVerticalBox();
            	rhsPanel.add(loopPanel);
            	rhsPanel.add(volumePanel);
            	rhsPanel.add(playStopPanel);
            	playPanel.add(playFromToPanel);
            	playPanel.add(Box.createHorizontalGlue());
            	playPanel.add(rhsPanel);

            	playLoopBox.addActionListener(new ActionListener()   //set loop box
            	{
            		public void actionPerformed(ActionEvent e)
            	    {
            			enDisableLoop(playLoopBox.isSelected());
            		}
       	    });
            	// soundPlaying is set before the thread starts so a second click is ignored; play
            	// clears it and swaps the buttons back when it ends.
            	buttonPlay.addActionListener(new ActionListener()
            	{
            		public void actionPerformed(ActionEvent e)
            		{
            			if(soundPlaying) return;
            			soundThread = new Thread(() -> play());     //lambda expression to create Runnable
            			soundPlaying = true;
            			soundThread.start();
                        buttonPlay.setEnabled(false);
                        buttonStop.setEnabled(true);
            		}
       	    });
                  	
            	buttonStop.addActionListener(new ActionListener()
            	{
            		//=========================================================================================
               //handler for stop button
               //=========================================================================================
                   public void actionPerformed(ActionEvent e)
                   {
                	 // Stopping the clip fires its STOP event, whose listener closes the clip and
                	 // restores the buttons; the interrupt ends play's wait loop.
                	 if(outClip != null)
                       {
                		outClip.stop();
                    	soundThread.interrupt();
                       }
                     buttonStop.setEnabled(false);
                     buttonPlay.setEnabled(true);
                   }
        	    });

            	volumeSlider.addChangeListener(new ChangeListener() 
            	{
                    //=========================================================================================
                    //    handler for slider
                    //=========================================================================================
            		public void stateChanged(ChangeEvent e) 
            		{
            			JSlider source = (JSlider)e.getSource();
            			float gain = (float)(source.getValue());
            			gainDB = Utils.convertGainToDB(gain);

            			// The new dB value is applied at once only when a clip with gain control
            			// exists; otherwise play reads the slider again when it opens the next
            			// clip.
            			if(gainControl != null)	//if sound is playing	
            				gainControl.setValue(gainDB);
            		}
            	});
            	
            	//=================== Decay ===============
            	JPanel decayPanel = new JPanel(flowLayoutLeft);
            	// The Decay section: span spinner, Avg./RMS and Lin/Log Rel. choices and the Do
            	// Decay button in one row.
            	javax.swing.border.TitledBorder decayPanelTitle =
            			new javax.swing.border.TitledBorder(panelsBorder, "Decay Rate",
            					javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
        	decayPanel.setBorder(decayPanelTitle);
        	// The spinner editor is widened to 50 pixels while keeping its own height.
        	JComponent decayEd = decaySpanSpinner.getEditor(); 
        	Dimension prefSize = decayEd.getPreferredSize(); 
        	prefSize = new Dimension(50, prefSize.height); 
        	decayEd.setPreferredSize(prefSize); 
        	
        	// Avg. and RMS are exclusive, as are Lin and Log Rel.; Avg. and Lin are the defaults,
        	// and changing either pair marks the decay stale.
        	ButtonGroup decayGroup = new ButtonGroup();
           	decayGroup.add(decayAvgButton);
           	decayGroup.add(decayRmsButton);
           	decayAvgButton.setSelected(true);
           	
        	ButtonGroup decayLogLinGroup = new ButtonGroup();
           	decayLogLinGroup.add(decayLinButton);
           	decayLogLinGroup.add(decayLogRelButton);
           	decayLinButton.setSelected(true);
            decayLinButton.addActionListener(decayLogLinButtonListener);
            decayLogRelButton.addActionListener(decayLogLinButtonListener);

            decayPanel.add(decaySpanLabel);
        	decayPanel.add(decaySpanSpinner);
        	decayPanel.add(decayAvgButton);
        	decayPanel.add(decayRmsButton);
        	decayPanel.add(decayLinButton);
        	decayPanel.add(decayLogRelButton);
        	decayPanel.add(decayAnalyseButton);

        	decaySpanSpinner.addChangeListener(decaySpinnerListener);
        	decayAvgButton.addActionListener(decayAvgRMSListener);
        	decayRmsButton.addActionListener(decayAvgRMSListener);
        	
                 // Do Decay handler: starts a progress monitor and a new DecayWorker that runs
                 // doDecay off the event thread.
                 decayAnalyseButton.addActionListener(new ActionListener()
        	    {
               //================================================================================
               // Handler for Do Decay Button
               //================================================================================
            	   public void actionPerformed(ActionEvent e)
                   {
            		   // The button stays disabled until DecayWorker.done or a cancel seen by
            		   // workPropertyChange enables it again.
            		   decayAnalyseButton.setEnabled(false);
                        decayRunning = true;
                        // A 0 to 100 monitor; after 100 ms it decides whether to appear, and it
                        // appears only if the task looks like taking longer than 500 ms.
                        decayProgress = new ProgressMonitor(mainGUI, "Averaging", "", 0, 100);
                        soFar = 0;
                        decayProgress.setProgress(soFar);
                        decayProgress.setNote(String.format("%d Completed %d%%.\n", 0, soFar));
                        decayProgress.setMillisToDecideToPopup(100);		//don't wait so long
                        decayProgress.setMillisToPopup(500);             //this long before pop up
                        // A fresh worker per click, since a SwingWorker runs only once; its
                        // listener forwards worker events to the monitor.
                        decayWorker = new DecayWorker();
                        decayWorker.addPropertyChangeListener(new workPropertyChange());
                        decayWorker.execute();
                   }
        	    });

        	//================== FOURIER TRANSFORM window function =======================
        	JPanel windowFunctionPanel = new JPanel(flowLayoutLeft);

        	// The listener is attached before index 0 is selected; with no analysis window yet,
        	// its calculateWindowFunction call returns at once.
        	ftWindowBox.addActionListener(ftWindowBoxListener);

        	ftWindowBox.setSelectedIndex(0);
        	ftParameterLabel.setVisible(false);
        	ftParameterField.setVisible(false);
        	ftParameterField.setColumns(5);
        	// Initial text; the box listener writes the stored parameter before the field is
        	// shown.
        	ftParameterField.setText("1");
        	windowFunctionPanel.add(functionLabel);
        	windowFunctionPanel.add(ftWindowBox);
        	windowFunctionPanel.add(ftParameterLabel);
        	windowFunctionPanel.add(ftParameterField);
        	windowFunctionPanel.add(ftWindowDetailButton);

        	ftParameterField.addFocusListener(new FocusListener()
        	{
            	//=========================================================================================
            	//	gains focus
            	//=========================================================================================

        		public void focusGained(FocusEvent f)
        		{
        			SwingUtilities.invokeLater(new Runnable() 
        			{
        			   public void run() 
        			   {
        				   JTextField field = (JTextField) f.getSource();
        				   field.selectAll();
        			   }
        			});
        		}
            	//=========================================================================================
            	//	parameterField loses focus
            	//=========================================================================================
        		public void focusLost(FocusEvent f)
        		{
        			if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

        			// The text is parsed with the local decimal separator, then validateParameter
        			// with set true checks it and stores it for the selected window; a rejected
        			// value leaves both the stored and the current parameter as they were.
        			double tmpParameter = Utils.parseLocalDouble(ftParameterField.getText());
        			if(!validateParameter((String)ftWindowBox.getSelectedItem(), tmpParameter, true)) return;
        			// Only an accepted value becomes the current parameter and rebuilds the window
        			// coefficients.
        			ftWindowParameter = tmpParameter;
        			calculateWindowFunction();
        		}

        	});

        	ftWindowDetailButton.addActionListener(new ActionListener()
        	{
            	//=========================================================================================
            	//	show window function details in a separate window
            	//=========================================================================================
        		public void actionPerformed(ActionEvent e)
        		{
        			// The union of every configuration's bounds gives the extent of all screens
        			// together, used below to keep the pop-up inside it.
        			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        			GraphicsDevice[] devices = ge.getScreenDevices();
        			Rectangle virtualBounds = new Rectangle();
        			for(int i = 0; i < devices.length; ++i)
        			{
        				GraphicsDevice gd = devices[i];
        				GraphicsConfiguration[] gc = gd.getConfigurations();
        				for(int j = 0; j < gc.length; ++j)
        					virtualBounds = virtualBounds.union(gc[j].getBounds());
        			}

        			// A new pop-up opens 20 pixels right of and below the previous one on that
        			// one's screen, or at 20,20 on the default screen. If it would overrun the
        			// space less the insets, that coordinate falls back to 40. For example, y 700
        			// plus 20 for a 400-pixel window on 1080 pixels with 40 pixels of insets gives
        			// 720 + 400 > 1040, so y becomes 40.
        			int newX = 20;
        			int newY = 20;
        			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        			GraphicsConfiguration gc = gd.getDefaultConfiguration();
        			if(infoWindow  != null)
        			{
        				newX = infoWindow.getX() + 20;
        				newY = infoWindow.getY() + 20;
        				gc = infoWindow.getGraphicsConfiguration();
        			}
        			infoWindow = new WindowFunctionWindow(gc, mainGUI);
        			Insets insets = getToolkit().getScreenInsets(gc);
        			if(infoWindow.getSize().getHeight() + newY > virtualBounds.height - insets.bottom - insets.top) newY = 40;
        			if(infoWindow.getSize().getWidth() + newX > virtualBounds.width - insets.left - insets.right) newX = 40;
        			// x is used as computed, while y is offset by the top edge of the chosen
        			// screen.
        			infoWindow.setLocation(newX, gc.getBounds().y + newY);
        		}
        	});

        	//=========================== FOURIER TRANSFORM short panel ===============================
        	Box transformPanel = Box.createVerticalBox();
        	javax.swing.border.TitledBorder ftPanelTitle =
        			new javax.swing.border.TitledBorder(panelsBorder, "Fourier Transform",
        					javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
        	transformPanel.setBorder(ftPanelTitle);

        	// The transform type row also holds the zero padding spinner; DFT is the default type
        	// and the CZT fields start disabled to match.
        	JPanel dftFftPanel = new JPanel(flowLayoutLeft);
        	ButtonGroup ftGroup = new ButtonGroup();
           	ftGroup.add(dftButton);
           	ftGroup.add(fftButton);
           	ftGroup.add(cztButton);
           	dftButton.setSelected(true);
           	dFTfFTcZT = FourierTransform.FTtype.DFT;
        	enDisableCZT(false);
        	ftFilterDCbox.setSelected(false);
        	
           	dftButton.addActionListener(ftTypeButtonListener);
           	fftButton.addActionListener(ftTypeButtonListener);
           	cztButton.addActionListener(ftTypeButtonListener);
           	
           	dftFftPanel.add(dftButton);
           	dftFftPanel.add(fftButton);
           	dftFftPanel.add(cztButton);
           	dftFftPanel.add(zeroPadLabel);
           	dftFftPanel.add(zeroPadSpinner);
           	// A new padding amount marks the current spectrum stale without rerunning the
           	// transform.
           	zeroPadSpinner.addChangeListener(new ChangeListener()
           	{
           		//============================================================================	
           		//			Handler for zero padding no.
           		//============================================================================
        		public void stateChanged(ChangeEvent e)
        		{
        			if(analysis == null) return;
	        		analysis.getFtInputPanel().setAnalysisIsStale(true);
	            	analysis.repaint();
	     		}
	        });

           	//================================================ CZT panel =======================================
        	cztF0 = defaultCZTf0;
        	// Each CZT field starts from its default and shares one focus listener that validates
        	// it and refreshes the step count.
        	f0Field.setText(decimalFormat.format(cztF0));
        	f0Field.addFocusListener(cztFieldListener);
        	cztDeltaF = defaultCZTdeltaF;
        	deltaField.setText(decimalFormat.format(cztDeltaF));
        	deltaField.addFocusListener(cztFieldListener);
        	cztFmax = defaultCZTfMax;
        	fMaxField.setText(decimalFormat.format(cztFmax));
        	fMaxField.addFocusListener(cztFieldListener);
        	cztSteps = defaultCZTnSteps;
        	// With the defaults the label reads =11 steps.
        	cztSteps = calculateCZTsteps();
        	cztStepsLabel.setText("=" + String.valueOf(cztSteps) + " steps");
        	cztPanel.add(f0Label);
        	cztPanel.add(f0Field);
        	cztPanel.add(fNLabel);
        	cztPanel.add(fMaxField);
        	cztPanel.add(deltaFLabel);
        	cztPanel.add(deltaField);
        	cztPanel.add(cztStepsLabel);
        	
        	//=================== Spectrum Scale panel =====================
        	JPanel ftScalingPanel = new JPanel(flowLayoutLeft);
        	// Linear is the default scale; setFtLinLog stores it in currentSpectrumScale at once.
        	ButtonGroup linLogGroup = new ButtonGroup();
           	linLogGroup.add(ftLinButton);
        	linLogGroup.add(ftLogAbsButton);
        	linLogGroup.add(ftLogRelButton);
        	ftLinButton.addActionListener(ftLogLinButtonListener);
        	ftLogAbsButton.addActionListener(ftLogLinButtonListener);
        	ftLogRelButton.addActionListener(ftLogLinButtonListener);
        	ftLinButton.setSelected(true);
        	setFtLinLog();
        	ftScalingPanel.add(ftFilterDCbox);
        	ftScalingPanel.add(ftLinButton);
        	ftScalingPanel.add(ftLogAbsButton);
        	ftScalingPanel.add(ftLogRelButton);
           
        	//================================================ FT Combine panel =======================================
        	JPanel ftCombinePanel = new JPanel(flowLayoutLeft);
        	ButtonGroup ftCombineGroup = new ButtonGroup();
           	ftCombineGroup.add(ftSingleButton);
        	ftCombineGroup.add(ftAveragedButton);
        	ftCombineGroup.add(ftStftButton);
        	ftSingleButton.setSelected(true);
        	currentFTcombine = FTcombine.FTsingle;
           	enDisableFrames(false);
        	   
        	ftSingleButton.addActionListener(ftCombineButtonListener);
        	ftAveragedButton.addActionListener(ftCombineButtonListener);
        	ftStftButton.addActionListener(ftCombineButtonListener);
        	
           	ftCombinePanel.add(ftSingleButton);
           	ftCombinePanel.add(ftAveragedButton);
           	ftCombinePanel.add(ftStftButton);
           	
           	//=================== Frames panel =====================
           	ftFramesPanel.add(nFramesLabel);
           	ftFramesPanel.add(nFramesField);
           	ftFramesPanel.add(stepLabel);
        	ftFramesPanel.add(stepSamplesField);
        	ftFramesPanel.add(durationLabel);
        	// Frames and step start at 2 and 50; both fields share stftFieldListener.
        	ftNframes = defaultnFrames;
        	nFramesField.setText(String.valueOf(ftNframes));
        	nFramesField.setHorizontalAlignment(JTextField.LEFT);
        	nFramesField.setCaretPosition(0);
        	nFramesField.addFocusListener(stftFieldListener);   
           	ftStepSamples = defaultStepSamples;           // default step size
        	stepSamplesField.setText(String.valueOf(ftStepSamples));
        	stepSamplesField.setHorizontalAlignment(JTextField.LEFT);
        	stepSamplesField.setCaretPosition(0);
        	stepSamplesField.addFocusListener(stftFieldListener);
            
           	// =============================== analysis button and subordinates ==============================================
           	
        	JPanel buttonsPanel = new JPanel(flowLayoutLeft);
        	buttonAnalyse.addActionListener(new ActionListener()
        	{
                 	//=========================================================================================
                 	//Handler for Do Analysis Button
                 	//=========================================================================================
        		public void actionPerformed(ActionEvent e)
        		{
        			doTransformActions();
        		}

        	});
        	
        	//********************************************** Export ****************************
           	buttonDFTExport.addActionListener(new ActionListener()
        	{
        		//=========================================================================================
        		//Handler for DFT Export Button
        		//=========================================================================================
        		public void actionPerformed(ActionEvent e)
        		{
        			// The chooser always starts in the user's home folder; showOpenDialog with a
        			// Save button label serves as the save dialog.
        			String outfolderPath = System.getProperty("user.home");
        			javax.swing.JFileChooser outFileChooser = new javax.swing.JFileChooser(outfolderPath);
        			outFileChooser.setDialogTitle("Save to File");
        			outFileChooser.setApproveButtonText("Save");

        			int outfolderChoice = outFileChooser.showOpenDialog(mainGUI);
        			if(outfolderChoice != JFileChooser.APPROVE_OPTION)
        				return;
        			java.io.File chosenFile = outFileChooser.getSelectedFile();
        			outfolderPath = chosenFile.getAbsolutePath();    //gives custom output path;
        			java.io.File saveFile = outFileChooser.getSelectedFile();
        			// Asking first matters because the stream opened below truncates an existing
        			// file.
        			if(saveFile.exists())
        			{
        				int newOverwriteSelection = JOptionPane.showConfirmDialog(mainGUI, newOverwriteDialog,
        						"That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        				// Only an explicit Yes overwrites; No or closing the dialog cancels.
        				if(newOverwriteSelection != JOptionPane.YES_OPTION)
        					return;
        			}
        			//create output file

        			try
        			{
        				// createNewFile returns false for an existing file without error; the
        				// FileOutputStream then truncates it.
        				saveFile.createNewFile();
        				String path = saveFile.getAbsolutePath();
        				java.io.Writer outWriter = new java.io.BufferedWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(path), StandardCharsets.UTF_8)); 
        				// outBuffer wraps the writer in a second BufferedWriter; closing it closes
        				// the whole chain down to the file.
        				outBuffer = new BufferedWriter(outWriter);
        			}
        			catch(IOException ex)
        			{
        				JOptionPane.showMessageDialog(mainGUI, "Output File: IO Exception opening file for write");
        				return;
        			}
        			try
        			{
        				// Numbers use the default locale. When its decimal separator is a comma,
        				// fields are split by semicolons instead, so a comma locale gives rows
        				// like 2,500000;0,125000;90,000000.
        				Locale here = Locale.getDefault();	
        				char decSep = new DecimalFormatSymbols(Locale.getDefault(Locale.Category.FORMAT)).getDecimalSeparator();
        				String sep = ",";					//comma separated outputs
        				if(",".equals(String.valueOf(decSep)))      //versus semicolon if decimal point is comma instead of point
        					sep = ";";
        				
                		// The sep= line tells spreadsheet programs which separator the file uses.
                		outBuffer.write("sep=" + sep + "\n");			//flags the separator
           				LocalDateTime now = LocalDateTime.now();		//gets date and time for output
            			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            			String formattedNow = now.format(formatter);
            			// The title joins the analysis window's title and the export time.
            			String title = analysis.getTitle() + " " + formattedNow;
                		outBuffer.write("Description" + sep + title + "\n");
                		// CZT exports all of its steps, on the base Δf, as their factors are f0/Δf + k.
                		// DFT and FFT export the first expToSynthBins bins, where 0 means every
                		// bin. Only frame 0 is written.
                		int nBins = expToSynthBins;
        				String freq = "";
        				// For DFT or FFT at 44100 Hz with an expanded width of 4096, the base
        				// frequency is 44100 / 4096 = 10.77 Hz.
        				if(dFTfFTcZT == FourierTransform.FTtype.CZT){
        					freq = String.format(here, "%f", cztDeltaF);
        					nBins = cztSteps;
        				}
        				else
        					freq = String.format(here, "%f", (double)rawWave.getSampleRate() / (double)expandedWindowWidth);
        				// For example, asking for 50 bins when frame 0 holds 20 exports all 20.
        				if(nBins == 0 || nBins > freqResults[0].getSize())	//0, or more than there are, exports all bins
        					nBins = freqResults[0].getSize();
                		// Header rows: the base frequency with the sample rate, a fixed no-noise
                		// row, then the column titles.
                		outBuffer.write("Frequency" + sep + freq + sep + analysis.getFtInputPanel().getSampleRate() + "\n");
                		outBuffer.write("Noise" + sep + "false" + sep + "0\n");
                		outBuffer.write("Frequency" + sep + "Amplitude" + sep + "Phase\n");

        				// One row per bin of frame 0, up to nBins.
        				for (int i = 0; i < nBins; ++i)			//output for as many as were intended for synthesis
        				{
        					String buffer = "";
        					try
        					{
        						// Each row holds the bin's frequency factor, amplitude and phase,
        						// the phase turned from radians into degrees, so pi/2 becomes
        						// 90.000000.
        						buffer += String.format(here, "%f", freqResults[0].getBinByIndex(i).getFreqFactor()) + sep;
        						buffer += String.format(here, "%f", freqResults[0].getBinByIndex(i).getAmplitude()) + sep;
        						buffer += String.format(here, "%f", java.lang.Math.toDegrees(freqResults[0].getBinByIndex(i).getPhase())) + "\n";
        					}
        					catch(java.util.IllegalFormatException f)
        					{
					 	 		System.out.println("Illegal format exception in DFT: " + f.getMessage());
        					}
        					catch(java.util.FormatterClosedException c)
        					{
			 		 		System.out.println("Formatter closed exception in DFT:" + c.getMessage());
        					}
        					// A row whose formatting threw is written as far as it got, possibly
        					// empty.
        					outBuffer.write(buffer);
        				}
        				outBuffer.flush();
        				outBuffer.close(); 
        			}
        			catch(Exception ex)
        			{
        				// Any failure closes the writer quietly and reports the message; a partly
        				// written file stays on disk.
        				ex.printStackTrace();
        				try { outBuffer.close(); } catch(IOException c) { }
        				JOptionPane.showMessageDialog(mainGUI, "Output File: Exception writing file " + ex.getMessage());
        			}
        		}
        	});
        	//******************************************** to Synthesis ******************************
           	buttonToSynth.addActionListener(new ActionListener()
        	{
        		//=========================================================================================
        		//Handler for to Synthesis Button
        		//=========================================================================================
        		public void actionPerformed(ActionEvent e)
        		{
        			// The synthesis window is created on first use.
        			if(mainGUI.getSynthParams().getSynthesisWindow() == null)
        				mainGUI.getSynthParams().createSynthesisWindow();
        			double freq = 0.0;
        			int nBins = 0;
        			// CZT sends its step Δf, the base of its factors f0/Δf + k, and all of its
        			// steps. DFT and FFT send the bin spacing of the expanded window, as Export
        			// does, and the chosen bin count.
        			if(dFTfFTcZT == FourierTransform.FTtype.CZT)
        			{
        				freq = cztDeltaF;
        				nBins = cztSteps;
        			}
        			else
        			{
        				freq = (double)rawWave.getSampleRate() / (double)expandedWindowWidth;
        				nBins = expToSynthBins;
        			}
        			// Same clamp as Export: 0, or more bins than frame 0 holds, sends every bin.
        			if(nBins == 0 || nBins > freqResults[0].getSize())	//0, or more than there are, sends all bins
        				nBins = freqResults[0].getSize();

        			// Only frame 0 is sent, with the base frequency and the bin count.
        			mainGUI.getSynthParams().spectrumToSynthesis(freqResults[0], freq, nBins);
        			mainGUI.showSynthesisTab();			//show it!
        			// Bringing the window forward is queued behind the tab switch so the window
        			// ends up on top.
        			EventQueue.invokeLater(new Runnable()
        			{
        				@Override
        				public void run() 
        				{
        					mainGUI.getSynthParams().getSynthesisWindow().toFront();
        					mainGUI.getSynthParams().getSynthesisWindow().repaint();
        				}
        			});							//put it clearly in front, like a dialog  	
        		}
        	});
           	// 0, the default, means every bin.
           	expToSynthBins = 0;
           	expToSynthNum.setColumns(4);
           	expToSynthNum.setText(String.valueOf(expToSynthBins));
           	expToSynthNum.setHorizontalAlignment(JTextField.LEFT);
           	expToSynthNum.setCaretPosition(0);
        	expToSynthNum.addFocusListener(new FocusListener()
        	{
        		//=========================================================================================
        		//	gains focus
        		//=========================================================================================
				public void focusGained(FocusEvent f)
				{
					SwingUtilities.invokeLater(new Runnable() 
					{
					   public void run() 
					   {
						   JTextField field = (JTextField) f.getSource();
						   field.selectAll();
					   }
					});
				}
        		//=========================================================================================
        		//	loses focus
        		//=========================================================================================
				public void focusLost(FocusEvent f)
  				{
    				if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

    				JTextField field = (JTextField) f.getSource();
    				
    		    	int tmp = 0;
    		    	// Only whole numbers are accepted; a bad entry leaves expToSynthBins
    		    	// unchanged.
    		    	try{tmp = Integer.parseInt(field.getText());}
       		    	catch (NumberFormatException n)
       		    	{
       		    		JOptionPane.showMessageDialog(analysisParamsFrame, "Invalid number in First n bins to synthesis field");
       		    		return;
       		    	}
    		    	// Capped at half the sample rate, so 22050 at 44100 Hz.
    		    	if(tmp < 0 || tmp > analysis.getFtInputPanel().getSampleRate()/2)
    		    	{
    		    		JOptionPane.showMessageDialog(analysisParamsFrame, "First n bins to synthesis must be between 0 and sample rate / 2 = " + (analysis.getFtInputPanel().getSampleRate()/2) );
    		    		return;
    		    	}
    		    	
    		    	if(tmp != expToSynthBins)
    		    	    expToSynthBins = tmp;
        		}
        	});

        	//************************** final layout ******************
           	buttonsPanel.add(buttonAnalyse);
           	buttonsPanel.add(buttonDFTExport);
           	buttonsPanel.add(buttonToSynth);
           	buttonsPanel.add(expToSynthNumLabel);
           	buttonsPanel.add(expToSynthNum);

           	//overall panel
        	transformPanel.add(windowFunctionPanel);
        	transformPanel.add(dftFftPanel);
        	transformPanel.add(cztPanel);
        	transformPanel.add(ftScalingPanel);
        	transformPanel.add(ftCombinePanel);
        	transformPanel.add(ftFramesPanel);
        	transformPanel.add(buttonsPanel);
        	
        	//====================================================================================================================
        	//****************************************                                                ************************
        	//****************************************                 RESULTS                        ************************
        	//****************************************                                                ************************
        	//==================================================================================================================== 

        	ftResultText = ftInitialResult;
        	decayResultText = decayInitialResult;
        	avgBtwMarksText = "";

        	resultArea.setEditable(false);
        	resultArea.setAlignmentX(LEFT_ALIGNMENT);
        	resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));  
    		javax.swing.border.TitledBorder resultPanelTitle =
        			new javax.swing.border.TitledBorder(panelsBorder, "Results",
        					javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP);
        	resultPanel.setBorder(resultPanelTitle);
        	updateResults();
        	
    	Box top = Box.createVerticalBox();
        	top.add(filePanel);
        	top.add(viewPanel);
        	top.add(playPanel);
        	top.add(decayPanel);
        	top.add(transformPanel);

        	resultScrollPane = new JScrollPane(resultPanel);
        	resultScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        	resultScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	JPanel overallPanel = new JPanel(new BorderLayout());
    	overallPanel.add(top, BorderLayout.NORTH);
    	overallPanel.setAlignmentX(CENTER_ALIGNMENT);
    	overallPanel.add(resultPanel, BorderLayout.CENTER);

    	JScrollPane overallScrollPane = new JScrollPane(overallPanel);
    	overallScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    	overallScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	add(overallScrollPane);

    	SwingUtilities.invokeLater(new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			overallScrollPane.getVerticalScrollBar().setValue(0);
    		}
    	});
}

//=========================================================================================
//											do Transform actions from button
//=========================================================================================
private void doTransformActions()
{
	// Defaults for Single. ftRunning is raised here and cleared by a successful ftDoneActions, by
	// the Cancel button or by the range check below.
	int nFrames = 1;				//number of FTs to do
	nUsedProcessors = 1;
	ftRunning = true;
	// The scale in force at the start is recorded for the plots of this run.
	setFtLinLog();																//sets what type of plot - lin, logRel or logFS
	// different options from GUI
	switch(currentFTcombine)
	{
		// Single runs one frame on one thread; Averaged and STFT run ftNframes frames on up to
		// nAvailProcessors threads, so 6 processors and 4 frames give 4 threads.
		case FTsingle:		//single
			nFrames = 1;
			nUsedProcessors = 1;
			break;
		case FTaveraged:	//averaged
			nFrames = ftNframes;
			nUsedProcessors = Math.min(nAvailProcessors, ftNframes);
			break;			
		case STFT:			//STFT
			nFrames = ftNframes;
			nUsedProcessors = Math.min(nAvailProcessors, ftNframes);
			break;			
		default:			
			JOptionPane.showMessageDialog(analysisParamsFrame, "Unknown FT Combine in doTransfrom()");
			break;
	}
	//Sanity check - frames don't exceed the end of the frame
	if(analysis.getFtInputPanel().getMark1Samples() + (nFrames-1)*ftStepSamples + analysis.getFtInputPanel().getWindowSize() > rawWave.getFrameLength()-1)
		{
		// The last frame ends at Mark1 + (frames - 1) × step + window. For example, Mark1 1000, 4
		// frames, step 50 and window 2048 reach 3198, so a 3000-sample file is refused before
		// anything is allocated.
		JOptionPane.showMessageDialog(analysisParamsFrame, "The selected frames go beyond the end of the file.\n Reduce the window size, reduce the number of frames, or shift the window backwards.");
		ftRunning = false;
		return;
		}
	// freqResults is rebuilt with ftNframes empty lists even for Single, which uses only the
	// first.
	freqResults = new SpectrumBinList[ftNframes];             // set up number of frames 
	for (int i = 0; i < ftNframes; ++i)										//initialise freqResults in Spectrum Bins
		freqResults[i] = new SpectrumBinList();
	// Timing starts before the window coefficients are recomputed for the current window size.
	mainStart = System.nanoTime();
	calculateWindowFunction();
	// Buttons that would read or replace the data under the running transform stay disabled until
	// ftDoneActions; Play and Do Decay stay available.
	buttonOpenFile.setEnabled(false);
	buttonReread.setEnabled(false);
	buttonAnalyse.setEnabled(false);
	buttonToSynth.setEnabled(false);
	expToSynthNum.setEnabled(false);
	expToSynthNumLabel.setEnabled(false);
	buttonDFTExport.setEnabled(false);
	ftProgressBars = new JProgressBar[nUsedProcessors];
	// progress panel with cancel button and one progress bar per processor
    Box ftProgressPanel = Box.createVerticalBox();
    cancelButton.setAlignmentX(LEFT_ALIGNMENT);
    ftProgressPanel.add(cancelButton);
    // Cancel stops the runner and marks the spectrum stale. updateResults then swaps the progress
    // panel back for the text area. The last run's listener is removed first.
    for(ActionListener l : cancelButton.getActionListeners())
    	cancelButton.removeActionListener(l);
    cancelButton.addActionListener(new ActionListener()
    {
        //=========================================================================================
        //   CANCEL button listener
        //=========================================================================================
            public void actionPerformed(ActionEvent e)
            {
        	   			//to cancel proc threads and exec service
        	   ourFTrunner.cancel();
        	   // After stopping the runner, the spectrum is marked stale and the text area comes
        	   // back with the cancelled message.
        	   ftRunning = false;
        	   analysis.getFtInputPanel().setAnalysisIsStale(true);
        	   ftResultText = ftCancelled;
     		   updateResults();
            }
       });
    // The result area moves into the progress panel showing the calculating text; updateResults
    // puts it back later.
    resultArea.setText(ftCalculatingResult);

    JPanel cancelPanel = new JPanel(flowLayoutLeft);
    cancelPanel.add(resultArea);
    cancelPanel.add(cancelButton);
    ftProgressPanel.add(cancelPanel);
    
	// One 0 to 100 bar per thread, 200 pixels wide, labelled from Processor 1 upwards.
	for(int i = 0; i < nUsedProcessors; i++)
	{
		JProgressBar tmpPB = new JProgressBar(0, 100);
		tmpPB.setValue(0);
		tmpPB.setStringPainted(true);
	    Dimension prefSize = tmpPB.getPreferredSize();
		prefSize.width = 200;
	    tmpPB.setPreferredSize(prefSize);
		ftProgressBars[i] = tmpPB;

		JPanel tmpPBpanel = new JPanel(flowLayoutLeft);
		JLabel tmpPBlabel = new JLabel("Processor " + (i+1));
		tmpPBpanel.add(tmpPBlabel);
		tmpPBpanel.add(tmpPB);
		ftProgressPanel.add(tmpPBpanel);
	}

	// The progress panel takes the place of the results until updateResults runs.
	resultPanel.removeAll();
	resultPanel.add(ftProgressPanel);
	// The runner is then created with this panel, Mark1, the window size, frame count, step, bars,
	// transform type and combine mode; ftDoneActions later reads its result.
	resultPanel.revalidate();
	//create and run an object of class FTrunner doing DFT or FFT or CZT in threads
	ourFTrunner = new FTrunner(analysisParamsObject, analysis.getFtInputPanel().getMark1Samples(), analysis.getFtInputPanel().getWindowSize(),
			nFrames, ftStepSamples, ftProgressBars, dFTfFTcZT, currentFTcombine);
}

//=========================================================================================
//											RadioButtonsListeners Custom Block
//=========================================================================================
private ActionListener decayLogLinButtonListener = new ActionListener()   //lin / logRel button
		{
    //handler for the lin / log buttons on the Decay Panel
     	public void actionPerformed(ActionEvent e)
      	  {
			// A Lin/Log Rel. change only marks the decay stale; the average is redone on the next
			// Do Decay.
			if(analysis == null)
				return;
	        analysis.getDecayInputPanel().setAnalysisIsStale(true);
			analysis.repaint();
      	  }
    };


//=========================================================================================
//      							Handler for Fourier Transform Type buttons like DFT
//=========================================================================================
private ActionListener ftTypeButtonListener = new ActionListener()
{
	public void actionPerformed(ActionEvent e)
	{
		// A change of type makes the next result reset the spectrum zoom. Moving into or out of
		// CZT replaces freqResults with ftNframes slots, of which only the first holds an empty
		// list; DFT and FFT keep each other's results.
		if(e.getSource() == dftButton)
		{
			if(dFTfFTcZT != FourierTransform.FTtype.DFT)
				resetZoomPan = true;
			if(dFTfFTcZT == FourierTransform.FTtype.CZT)		//from CZT to something else, need to set up the freqResults
			{
				freqResults = new SpectrumBinList[ftNframes];             // set up number of frames 
				freqResults[0] = new SpectrumBinList();
			}
			dFTfFTcZT = FourierTransform.FTtype.DFT;
			enDisableCZT(false);
		}
		else if(e.getSource() == fftButton)
		{
			if(dFTfFTcZT != FourierTransform.FTtype.FFT)
				resetZoomPan = true;
			if(dFTfFTcZT == FourierTransform.FTtype.CZT)		//from CZT to something else, need to set up the freqResults
			{
				freqResults = new SpectrumBinList[ftNframes];             // set up number of frames 
				freqResults[0] = new SpectrumBinList();
			}
			dFTfFTcZT = FourierTransform.FTtype.FFT;
		    enDisableCZT(false);
		}
		else if(e.getSource() == cztButton)
		{
			if(dFTfFTcZT != FourierTransform.FTtype.CZT)
				resetZoomPan = true;
			if(dFTfFTcZT == FourierTransform.FTtype.DFT || dFTfFTcZT == FourierTransform.FTtype.FFT)		//from DFT of FFT to CZT, need to set up the freqResults
			{
				freqResults = new SpectrumBinList[ftNframes];             // set up number of frames 
				freqResults[0] = new SpectrumBinList();
			}
			dFTfFTcZT = FourierTransform.FTtype.CZT;
		    enDisableCZT(true);
		}
		else
		{
			JOptionPane.showMessageDialog(mainGUI, "DDFT/FFT/CZT Type action listener on non-existent field");
			return;
		}
        if(analysis != null)     //only if input wave loaded
    	{
           analysis.getFtInputPanel().setAnalysisIsStale(true);     //keeps current view parameters
		   analysis.repaint();
    	}
	}
};

private FocusListener cztFieldListener = new FocusListener()
{
	//=========================================================================================
	//	gains focus
	//=========================================================================================
	public void focusGained(FocusEvent f)
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
		   public void run() 
		   {
			   JTextField field = (JTextField) f.getSource();
			   field.selectAll();
		   }
		});
	}
	//=========================================================================================
	//	loses focus
	//=========================================================================================
	public void focusLost(FocusEvent f)
	{
		if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

	    JTextField field = (JTextField) f.getSource();

	    // Each field is checked separately; only a valid value replaces cztF0, cztDeltaF or
	    // cztFmax, and the step count is recomputed afterwards from whatever values stand.
	    if(field == f0Field)			//f0 field
	    {
	    	boolean f0OK = true;
		    Number tmp = 0;
		    double tmp2 = defaultCZTf0;
	        try {
		    	tmp = genFormat.parse(field.getText());  //don't assign directly as parse may return integer or double
		    }
		    catch (Exception n)
		    {
		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in CZT f0");
		    	f0OK = false;
		    }
			if(f0OK)
			{			
				tmp2 = tmp.doubleValue();
				// f0 may be 0 but not negative.
				if(tmp2 < 0.0)
				{
					JOptionPane.showMessageDialog(mainGUI, "CZT f0 cannot be less than 0");
					f0OK = false;
				}
			}
		    if(f0OK)
		    	cztF0 = tmp2;
	    }
	    else if(field == deltaField)	//delta F field
	    {
	    	boolean deltaFOK = true;
		    Number tmp = 0;
		    double tmp2 = defaultCZTdeltaF;
	        try {
		    	tmp = genFormat.parse(field.getText());  //don't assign directly as parse may return integer or double
		    }
		    catch (Exception n)
		    {
		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in CZT delta F");
		    	deltaFOK = false;
		    }
			if(deltaFOK)
			{			
				tmp2 = tmp.doubleValue();
				// 0 and negative values are rejected; the step count divides by delta F.
				if(tmp2 <= 0.0)
				{
					JOptionPane.showMessageDialog(mainGUI, "CZT delta F must be greater than 0.0");
					deltaFOK = false;
				}
			}
		    if(deltaFOK)
		    	cztDeltaF = tmp2;
	    }
	    else if(field == fMaxField)		//fN field
	    {
	    	Number tmp = 0;
		    double tmp2 = defaultCZTfMax;
		    boolean nfOK = true;
		    try
		    {
		    	tmp = genFormat.parse(field.getText());
		    }
		    catch (Exception e)
		    {
		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in CZT fN field");
		    	nfOK = false;
		    }
		    if(nfOK)
		    {
		    	tmp2 = tmp.doubleValue();
		    	// fN below 0.1 Hz is rejected.
		    	if(tmp2 < 0.1)
		    	{
		    		JOptionPane.showMessageDialog(mainGUI, "CZT fN must be at least 0.1");
		    		nfOK = false;
		    	}
		    	// Above the Nyquist frequency the value is only warned about and still accepted,
		    	// for example 30000 Hz at a 44100 Hz rate.
		    	if(analysis != null && tmp2 > analysis.getFtInputPanel().getSampleRate() / 2)
		    		JOptionPane.showMessageDialog(mainGUI, "The maximum frequency is greater than the Nyquist frequency " + analysis.getFtInputPanel().getSampleRate() / 2 + "Hz and would give aliasing.");
		    }
		    if(nfOK)
		    	cztFmax = tmp2;
	    }    	
	    else
		    JOptionPane.showMessageDialog(mainGUI, "Focus listener on non-existent field");

	    // The order check only warns; the values stay as entered.
	    if(cztFmax <= cztF0)
	    	JOptionPane.showMessageDialog(mainGUI, "CZT end frequency must be greater than starting frequency.");
	    cztSteps = calculateCZTsteps();
	    cztStepsLabel.setText("="+String.valueOf(cztSteps)+" steps");
	}
};

//=========================================================================================
//												handle ft linear-log button
//=========================================================================================
private ActionListener ftLogLinButtonListener = new ActionListener()
{
	//============================================================
	// Handler for log Button on the Fourier Transforms panel
	//============================================================
 	public void actionPerformed(ActionEvent e)
   	{
 		// A scale change only marks the spectrum stale and repaints; Send to Synthesis is
 		// re-evaluated because it needs the linear scale and a fresh analysis.
 		if(analysis == null) return;
        analysis.getFtInputPanel().setAnalysisIsStale(true);
		analysis.repaint();
		enDisableSendToSynth();
  	}
};

//=========================================================================================
//								Handler for Single, Averaged and STFT buttons
//=========================================================================================
private ActionListener ftCombineButtonListener = new ActionListener()
{
	public void actionPerformed(ActionEvent e)
	{
		// The selected button decides the mode; Single disables the frame fields, while Averaged
		// and STFT enable them.
		if(ftSingleButton.isSelected())				// correct LHS controls enabled
		{
			currentFTcombine = FTcombine.FTsingle;
			enDisableFrames(false);
		}
		else if(ftAveragedButton.isSelected())
		{
			currentFTcombine = FTcombine.FTaveraged;
			enDisableFrames(true);
		}
		else
		{
			currentFTcombine = FTcombine.STFT;
			enDisableFrames(true);			
		}
		if(analysis != null)     //only if input wave loase
    	{
           analysis.getFtInputPanel().setAnalysisIsStale(true);     //keeps current view parameters
		   analysis.repaint();
    	}
	}
};

//=========================================================================================
//												fill frames and duration on focus lost 
//=========================================================================================
private FocusListener stftFieldListener = new FocusListener()
{
	//=========================================================================================
	//	gains focus
	//=========================================================================================
	public void focusGained(FocusEvent f)
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
		   public void run() 
		   {
			   JTextField field = (JTextField) f.getSource();
			   field.selectAll();
		   }
		});
	}
	//=========================================================================================
	//	loses focus
	//=========================================================================================
	public void focusLost(FocusEvent f)
	{
		if(f.isTemporary()) return;        //ignore temporary for now - changes focus twice with SwingUtilities.invokeLater

	    JTextField field = (JTextField) f.getSource();

	    // Step accepts whole numbers of at least 1 and Frames at least 2; a bad value shows a
	    // message and keeps the old one.
	    if(field == stepSamplesField)			//stepSamplesfield
	    {
		    	int tmp = defaultStepSamples;
		    	boolean stepOK = true;
		    	try{tmp = Integer.parseInt(field.getText());}
       		    catch (NumberFormatException n)
       		    {
       		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in step Samples field");
       		    	stepOK = false;
       		    }
		    	if(stepOK && tmp < 1)
		    	{
			    	JOptionPane.showMessageDialog(mainGUI, "Step Samples must be at least 1");
			    	stepOK = false;
		    	}
		    	if(stepOK)
		    		ftStepSamples = tmp;
	    }
	    else if(field == nFramesField)		//duration field
	    {
	    	int tmp = defaultnFrames;
	    	boolean framesOK = true;
	    	try{tmp = Integer.parseInt(field.getText());}
   		    catch (NumberFormatException n)
   		    {
   		    	JOptionPane.showMessageDialog(mainGUI, "Invalid number in duration Frames field");
   		    	framesOK = false;
   		    }
	    	if(framesOK)
	    	{
		    	if(tmp < 2)
		    	{
		    		JOptionPane.showMessageDialog(mainGUI, "Frames must be at least 2");
		    		framesOK = false;
		    	}
		    	if(framesOK)
		    		ftNframes = tmp;
	    	}
	    }
	    else
		    JOptionPane.showMessageDialog(mainGUI, "Focus listener on non-existent field");

	   // Sanity check - frames don't extend beyond the end of the wave
	   if(analysis != null)     //only if input wave loaded
	   {
		   // If the frames now run past the file, the count is cut to (length - Mark1 - window) /
		   // step rounded down. For example, 10000 samples, Mark1 2000, window 4096 and step 500
		   // give 3904 / 500 = 7.8, so 7 frames.
		   if(analysis.getFtInputPanel().getMark1Samples() + (ftNframes-1)*ftStepSamples + analysis.getFtInputPanel().getWindowSize() > rawWave.getFrameLength()-1)
		   {
			   ftNframes = (int) ((double)(rawWave.getFrameLength()-analysis.getFtInputPanel().getMark1Samples()-analysis.getFtInputPanel().getWindowSize())/ftStepSamples);
			   nFramesField.setText(String.valueOf(ftNframes));
			   JOptionPane.showMessageDialog(analysisParamsFrame, "The selected frames go beyond the end of the file.\n The number of frames has been reduced to make it fit");
		   }
	   }
	   // The duration label is refreshed whichever field changed.
	   updateDuration();
	}
};

private ActionListener playButtonListener = new ActionListener()
{
	public void actionPerformed(ActionEvent e)
	{
		playButtonLogic();
	}
};


private ActionListener decayAvgRMSListener = new ActionListener()   //listens for Average vs. RMS button
{
	//change of Avg. vs. RMS
	public void actionPerformed(ActionEvent e)
	{
		if(analysis == null) return;		//only if both windows exist
        analysis.getDecayInputPanel().setAnalysisIsStale(true);
		analysis.repaint();
	}
};


private ChangeListener decaySpinnerListener = new ChangeListener()   //listens for span spinner changes
{
	//change of span
	public void stateChanged(ChangeEvent e)
	{
		// Span changes only mark the decay stale.
		if(analysis == null) return;
        analysis.getDecayInputPanel().setAnalysisIsStale(true);
		analysis.repaint();
	}
};


private ActionListener ftWindowBoxListener = new ActionListener()
{
 //=========================================================================================
 //						handler for functions box
 //=========================================================================================
          public void actionPerformed(ActionEvent a)
          {
       	   // The name selects which parameter, if any, is shown; parameterised windows get their
       	   // remembered value in the field, and all others hide it.
       	   JComboBox<?> which = (JComboBox<?>)a.getSource();

       	   functionName = (String)which.getSelectedItem();
       	   switch(functionName)		//parameter label and field according to the function
           {
       	   case "Exponential":
           	ftParameterLabel.setText("Tau");
           	ftParameterLabel.setToolTipText(ftExponentialParameterTip);
           	ftParameterLabel.setVisible(true);
           	ftParameterField.setText(decimalFormat.format(exponentialTau));
           	ftParameterField.setToolTipText(ftExponentialParameterTip);
           	ftParameterField.setVisible(true);
        	       	   
               break;
       	   case "Gaussian":
           	ftParameterLabel.setText("Sigma");
           	ftParameterLabel.setToolTipText(ftGaussianParameterTip);
           	ftParameterLabel.setVisible(true);
           	ftParameterField.setText(decimalFormat.format(gaussianSigma));
           	ftParameterField.setToolTipText(ftGaussianParameterTip);
           	ftParameterField.setVisible(true);
           	
               break;
       	   case "Kaiser-Bessel":
           	ftParameterLabel.setText("Alpha");
           	ftParameterLabel.setToolTipText(ftKaiserParameterTip);
           	ftParameterLabel.setVisible(true);
           	ftParameterField.setText(decimalFormat.format(kaiserAlpha));
           	ftParameterField.setToolTipText(ftKaiserParameterTip);
           	ftParameterField.setVisible(true);
           	
               break;
       	   case "Tukey":
           	ftParameterLabel.setText("Alpha");
           	ftParameterLabel.setToolTipText(ftTukeyParameterTip);
           	ftParameterLabel.setVisible(true);
           	ftParameterField.setText(decimalFormat.format(tukeyAlpha));
           	ftParameterField.setToolTipText(ftTukeyParameterTip);
           	ftParameterField.setVisible(true);

               break;
               
          case "Rectangle (none)":
          case "Hann":
          case "Hamming":
          case "Welch":
          case "Bartlett":
          case "Flat-Top-Fast-3":
          case "Flat-Top-Fast-4":
          case "Flat-Top-Fast-5":
          case "Flat-Top-Min.Lobe-3":
          case "Flat-Top-Min.Lobe-4":
          case "Flat-Top-Min.Lobe-5":
          case "Flat-Top-HFT70":
          case "Flat-Top-HFT90D":
          case "Flat-Top-HFT95":
          case "Flat-Top-HFT116D":
          case "Flat-Top-HFT144D":	   
          case "Flat-Top-HFT196D":
          case "Flat-Top-HFT223D":
          case "Blackman-Harris-4":
          case "Blackman-Harris-7":
          case "Flat-Top-HP":
          // Every name without a parameter, listed here or not, reaches this branch.
          default:
           	ftParameterLabel.setText("");
           	ftParameterLabel.setVisible(false);
        	ftParameterField.setVisible(false);
           }
       	   
       	   // validateParameter with set false loads the stored parameter into ftWindowParameter
       	   // and the field for parameterised windows; for the others it accepts, and the field
       	   // text is only reformatted.
       	   double parameter = Utils.parseLocalDouble(ftParameterField.getText());
       	   if(validateParameter((String)ftWindowBox.getSelectedItem(), parameter, false))
       		   ftParameterField.setText(decimalFormat.format(parameter));		   

       	   // Focus leaves the box before the coefficients are rebuilt for the new window.
       	   which.transferFocus();
       	   calculateWindowFunction();
 		}
     };
//=========================================================================================
//								Validate parameter if set, or get default is get
//=========================================================================================
private boolean validateParameter(String function, double param,boolean set)
{
	   // With set true, an accepted param is stored for its window; with set false, param is only
	   // checked, and the stored value becomes ftWindowParameter and the field text. Names outside
	   // every case, such as Bartlett, fall through with no default and return true.
	   switch(function)
	   {
	   case "Rectangle (none)":
   	case "Hamming":
   	case "Hann":
   	case "Blackman":
   	case "Exact Blackman":
   	case "Flat-Top-Fast-3":
	case "Flat-Top-Fast-4":
	case "Flat-Top-Fast-5":
	case "Flat-Top-Min.Lobe-3":
	case "Flat-Top-Min.Lobe-4":
	case "Flat-Top-Min.Lobe-5":
	case "Flat-Top-NI":
	case "Flat-Top-HP":
	case "Flat-Top-SR785":
	case "Flat-Top-HFT70":
	case "Flat-Top-HFT95":
	case "Flat-Top-HFT90D":
	case "Flat-Top-HFT116D":
	case "Flat-Top-HFT144D":
	case "Flat-Top-HFT169D":
	case "Flat-Top-HFT196D":
	case "Flat-Top-HFT223D":
	case "Flat-Top-HFT248D":
	case "Blackman-Harris-4":
	case "Blackman-Harris-7":
	case "Nuttall-3":
	case "Nuttall-3a":
	case "Nuttall-3b":
	case "Nuttall-4":
	case "Nuttall-4a":
	case "Nuttall-4b":
	case "Nuttall-4c":
	case "Welch":
          	   break;

          case "Tukey":
           	// Tukey alpha must lie between 0 and 1 inclusive; NaN is refused.
           	if(Double.isNaN(param) || param < 0.0 || param > 1.0)
           	{
        		   JOptionPane.showMessageDialog(mainGUI, "Analyis: Invalid value in Tukey window function parameter");
        		   return false;
           	}
           	if(set)
           		tukeyAlpha = param;
           	else
           	{
           		ftWindowParameter = tukeyAlpha;
           	   	ftParameterField.setText(decimalFormat.format(tukeyAlpha));		   
           	}
              break;
          case "Gaussian":
           	// Gaussian sigma, like Kaiser alpha below, refuses only NaN and exactly 0.
           	if(Double.isNaN(param) || param == 0.0)
	       	{
      		   JOptionPane.showMessageDialog(mainGUI, "Analyis: Invalid value in Gaussian window function parameter");
      		   return false;
	       	}
           	if(set)
           		gaussianSigma = param;
           	else
           	{
           		ftWindowParameter = gaussianSigma;
           		ftParameterField.setText(decimalFormat.format(gaussianSigma));		   
           	}
              break;
          case "Kaiser-Bessel":
           	if(Double.isNaN(param) || param == 0.0)
      		{
         		   JOptionPane.showMessageDialog(mainGUI, "Analyis: Invalid value in Kaiser-Bessel window function parameter");
         		   return false;
      		}
           	if(set)
           		kaiserAlpha = param;
           	else
           	{
           		ftWindowParameter = kaiserAlpha;
           		ftParameterField.setText(decimalFormat.format(kaiserAlpha));		   
           	}
              break;
          case "Exponential":
            // Exponential tau must lie between 0 and 10000 inclusive.
            if(Double.isNaN(param) || param < 0.0 || param > 10000.0)
            {
        		   JOptionPane.showMessageDialog(mainGUI, "Analyis: Invalid value in Exponentiao window function parameter");
        		   return false;
        	}
           	if(set)
           		exponentialTau = param;
           	else
           	{
           		ftWindowParameter = exponentialTau;
           		ftParameterField.setText(decimalFormat.format(exponentialTau));		   
           	}

           	break;
	   }
	   return true;
}
//=========================================================================================
//							actions to do when FTs done
//=========================================================================================
public void ftDoneActions()
{
            // The runner's frames replace freqResults. Open, Reread, Analyse and Export come back
            // whatever the outcome, while Send to Synthesis waits for enDisableSendToSynth below.
            freqResults = ourFTrunner.getFTResult();
            buttonOpenFile.setEnabled(true);
            buttonReread.setEnabled(true);
            buttonAnalyse.setEnabled(true);
            buttonDFTExport.setEnabled(true);
            // A cancelled run or an empty first frame only logs, leaving the views as they were;
            // updateResults at the end still restores the text area.
            if(ourFTrunner.isCancelled() || freqResults == null || freqResults[0].getSize() < 1)			//something went wrong
	    	{
        	   System.out.println("ftDoneActions no input");
	    	}
            else
            {
                  // A finished run shows frame 0 in the spectrum and video panels.
                  analysis.setCurrentFrame(0);
                  analysis.getSpectrumPanel().getSpectrumPlotPanel().setFrame(0);
            	  analysis.getVideoPanel().updateFrame();
            	  // Spectrum limits are recomputed in every successful run; the slider and scroll
            	  // are reset only after a type change.
            	  if(resetZoomPan)
            	  {
            		  analysis.getSpectrumPanel().spectrumPanLimits();  
            		  analysis.getSpectrumZoomPanel().setSliderValue(0);
            		  analysis.getSpectrumZoomPanel().setScrollValue(0);
            		  resetZoomPan = false;
            	  }
            	  analysis.getSpectrumPanel().spectrumPanLimits();  
            	  analysis.configurePanels(true);
                  analysis.repaint();
                  
                  
                  // The padded size is the window plus zero padding, so 1000 + 24 gives 1024
                  // samples.
                  int paddedSize = analysis.getFtInputPanel().getWindowSize() + (Integer)zeroPadSpinner.getValue();
         		 String paddedSizeString = "";
        		 expandedWindowWidth = ourFTrunner.getFFTexpandedSize();	//size of wave expanded to next power of two for FFT
        		 if((Integer)zeroPadSpinner.getValue() > 0)
        			 paddedSizeString = "Padded Window: " + paddedSize + " samples = "+Utils.formatShortTime(Utils.convertSamplesToSecs(paddedSize, rawWave.getSampleRate())) + ".\n";
        		 String expandedSizeString = "";
        		 // Only FFT and CZT runs report the expanded width, though the resolution line
        		 // below uses it for every type.
        		 if(dFTfFTcZT == FourierTransform.FTtype.FFT || dFTfFTcZT == FourierTransform.FTtype.CZT)
        		 {
       			 expandedSizeString = "FFT/CZT Expanded Window: " + expandedWindowWidth  + " samples = " 
       					 + Utils.formatShortTime(Utils.convertSamplesToSecs(expandedWindowWidth, rawWave.getSampleRate())) + ".\n";
        		 }        		 String functionString = "Window Function: " + functionName;
        		 if(ftParameterField.isVisible())
        			 functionString += (" "+ ftParameterLabel.getText() + " " + ftParameterField.getText());
        		 String overlaps = "";
	   			 // Overlap is (window - step) × 100 / window, so window 1000 and step 50 give
	   			 // 95.000 %.
	   			 if(currentFTcombine == FTcombine.FTaveraged || currentFTcombine == FTcombine.STFT)
	   			 {
	   				 int windowWidth = getAnalysisWindow().getFtInputPanel().getWindowSize();
	   				 overlaps = (ftNframes + " frames at step size " + ftStepSamples + " = " 
		        		+ String.format("%.3f", ((double)windowWidth-ftStepSamples)*100./(double)windowWidth)+" % overlap"
		        		+" covering " + Utils.formatShortTime(Utils.convertFramesToSecs(ftNframes, rawWave.getSampleRate(), 
		        				expandedWindowWidth, ftStepSamples)) + ".\n");

	   			 }
        		 // The window's own time; the expanded window's is given in its own line above.
        		 double windowDuration = analysis.getFtInputPanel().getWindowSize() / (double)rawWave.getSampleRate();
        		 // Resolution is the sample rate over the expanded width, so 44100 / 1024 gives
        		 // 43.066 Hz.
        		 String resolution = "Frequency resolution: " + String.format("%.3f", (double)rawWave.getSampleRate()/expandedWindowWidth) + " Hz.\n";
        		 String notes = "";
    			 if(showNotes.isSelected())
    				 notes = "Notes temperament \"" + (String)temperamentBox.getSelectedItem() + "\" A = " + freqA + " Hz\n";
        		 String harmonics = "";
    			 if(showHarmonics.isSelected())
    				 harmonics = "Harmonics from " + fundamental + " Hz\n";
        		 String cztParameters = "";
        		 if(dFTfFTcZT == FourierTransform.FTtype.CZT)
        		 {
        			cztParameters = "";
        			cztParameters = "Starting Frequency: " + Utils.niceK(cztF0, 3) + " Hz"
        					+ ", End Freq.: " + Utils.niceK(cztFmax, 3) + " Hz"
        					+ ", Delta F: " + Utils.niceK(cztDeltaF, 3) + " Hz"
        					+ ", " + cztSteps + " steps.\n";
        		 }

        		 // Elapsed nanoseconds divided by 1e6 give milliseconds for Utils.formatTime.
        		 long mainEnd = System.nanoTime();           // do REAL, NON INTERRUPT time keeping
        		 long mainElapsedl = (mainEnd - mainStart);        //diff. between start & end times in nanoseconds
        		 double mainElapsed = mainElapsedl / 1.e6; 
        		 ftResultText = "";
             	 try
       		 	 {
        			 // If a format call throws, the message is printed and the transform text
        			 // stays empty.
        			 ftResultText = 
            		"Window: " + analysis.getFtInputPanel().getWindowSize() + " samples = " + Utils.formatShortTime(windowDuration) 
               		+ " from sample " + analysis.getFtInputPanel().getMark1Samples() + " = "
               		+ Utils.formatShortTime(Utils.convertSamplesToSecs(analysis.getFtInputPanel().getMark1Samples(), rawWave.getSampleRate()))	
            		+ ".\n"
            		+ paddedSizeString
            		+ expandedSizeString
            		+ functionString 
					+ ".\n" + overlaps
					+ cztParameters
					+ notes
					+ harmonics
					+ resolution 
            		+ "Processing Time: " + Utils.formatTime(mainElapsed) + ".";
		        }
		        catch(java.util.IllegalFormatException f)
		        {
		 		 	 System.out.println("Illegal format exception in AnalysisParamters ftDoneActions(): " + f.getMessage());
		        }
		        catch(java.util.FormatterClosedException c)
		        {
		 		 	 System.out.println("Formatter closed exception in AnalysisParamters ftDoneActions():" + c.getMessage());
		        }
            	// Only a successful run clears ftRunning and the stale flag here, which lets Send
            	// to Synthesis enable on the linear scale.
            	ftRunning = false;
				analysis.getFtInputPanel().setAnalysisIsStale(false);
            	enDisableSendToSynth();
            }
            // Runs in every case so the progress panel gives way to the summary text.
            updateResults();
}

//=========================================================================================
//												worker methods called by thread
//=========================================================================================
private void doDecay()
{
	// Runs on the DecayWorker thread. Without an analysis window, or with the Decay view hidden,
	// it returns and leaves the previous results in place.
	if(analysis == null)
		return;
	if(decayShowBox.isSelected())
	{
		int halfSpan, span;
		span = (Integer)decaySpanSpinner.getValue();	           //number of samples to average over
		// The span must be odd so the window is centred on each sample. An even value is raised by
		// one (4 becomes 5) and written back to the spinner, which fires the span listener and
		// marks the decay stale until the fit below clears it.
		if((span & 1) != 1)
		{
			span++;
			decaySpanSpinner.setValue(span);
		}
		// For a span of 5, halfSpan is 2, and each value uses samples i - 2 to i + 2.
		halfSpan = span/2;                //span must be odd and >=1, so result is correct
		// Mark1 is moved right to at least halfSpan + 1 so i + j never goes below 0; with halfSpan
		// 2, a Mark1 of 1 becomes 3.
		if(analysis.getDecayInputPanel().getMark1Samples()-halfSpan < 0) // Ensure Mrk1 has room for at least one element of the average, else moves it right   
			analysis.getDecayInputPanel().setMark1Samples( java.lang.Math.max(analysis.getDecayInputPanel().getMark1Samples(), halfSpan+1));

		// Mark2 is moved left to at most length - halfSpan - 1 so i + halfSpan stays inside the
		// samples; with 10000 samples and halfSpan 2 the limit is 9997.
		if(analysis.getDecayInputPanel().getMark2Samples()+halfSpan >= rawWave.getFrameLength()) //ensure Mrk22 has one sample room to the right of the wave, else moves it left 
			analysis.getDecayInputPanel().setMark2Samples(Math.min(analysis.getDecayInputPanel().getMark2Samples(), rawWave.getFrameLength()-halfSpan-1));

		//range of samples to average, between the marks
		int avgEndFrame = 1 + analysis.getDecayInputPanel().getMark2Samples();
		int avgStartFrame = analysis.getDecayInputPanel().getMark1Samples();	

		// avgWave gets one slot per sample from Mark1 to Mark2 inclusive, matching the loop below,
		// which ends one past Mark2.
		double[] waveIn = rawWave.getAudioLin();			//get the wave input buffer
		//get space for avgWave
		avgWave = new double[analysis.getDecayInputPanel().getMark2Samples()-analysis.getDecayInputPanel().getMark1Samples()+1];
		avgWaveAbsMax = 0.0;
		int avgIdx = 0;
		double tmpAvg;
		double sumX = 0.;       //sums Xi, Yi, Xi^2, Yi^2, XiYi, for i from 0 to avgWave.length
		double sumY = 0.;       // XiYi is value times index
		double sumXsq = 0.;		// in Avg. vs. RMS wave calculation
		double sumYsq = 0.;
		double sumXY = 0.;
		int toDo = avgWave.length;

		// Cancellation and progress are checked for every summed sample; a cancel returns with
		// avgWave partly filled and the decay still marked stale.
		for(int i = avgStartFrame; i < avgEndFrame; ++i)
		{
			tmpAvg = 0.0;
			for(int j = -halfSpan; j <= halfSpan; ++j)
			{
				if(decayProgress != null)
				{
					if (decayProgress.isCanceled()) 
					{
						return;
					}
					soFar = avgIdx*100/toDo;
					decayProgress.setProgress(soFar);
					decayProgress.setNote(String.format(" Averaging %d%%. Completed\n", soFar));
				}
				// Avg. sums magnitudes and RMS sums squares. For example, samples 3, -4 and 0 with
				// span 3 give Avg. 7 / 3 = 2.33 and RMS sqrt(25 / 3) = 2.89.
				if(decayAvgButton.isSelected() ) 	//Avg.
					tmpAvg += java.lang.Math.abs(waveIn[i + j]);
				else                      //RMS
					tmpAvg += waveIn[i + j] * waveIn[i + j];
			}
			if(decayAvgButton.isSelected() )        //Avg.
				avgWave[avgIdx] = tmpAvg / span;
			else   //RMS
				avgWave[avgIdx] = java.lang.Math.sqrt(tmpAvg / span);
			// Sums for a least-squares line, with x the index from 0 and y the averaged value.
			sumX += (double)avgIdx;					//prepare for line of best fit in RMS or log plot
			sumY += avgWave[avgIdx];
			sumXsq += (double)avgIdx*avgIdx;
			sumYsq += avgWave[avgIdx] * avgWave[avgIdx];
			sumXY += avgIdx * avgWave[avgIdx];
			avgWaveAbsMax = java.lang.Math.max(avgWaveAbsMax, avgWave[avgIdx]);
			++avgIdx;
		}
		// In Log Rel. mode each value becomes dB relative to the file's largest absolute
		// amplitude, floored at expLimit. One tenth of the maximum gives -20 dB, and silence gives
		// -100 dB. The fit sums are rebuilt on the dB values.
		if(getAvgLinLog() == AvgScale.AvgLogRel )    //if log plot, convert to dB and calculate the sums all over
		{
			sumX = 0.;                              //sums Xi, Yi, Xi^2, Yi^2, XiYi, for i from 0 to avgWave.length
			sumY = 0.;                              // XiYi is value times index
			sumXsq = 0.;							// in Avg. vs. RMS wave calculation
			sumYsq = 0.;
			sumXY = 0.;
			for(int i = 0; i < avgWave.length; ++i)
			{
				if(decayProgress != null)
				{
					if (decayProgress.isCanceled()) 
					{
						return;
					}
					soFar = i*100/toDo;
					decayProgress.setProgress(soFar);
					decayProgress.setNote(String.format(" Log %d%%. Completed\n", soFar));
				}

				avgWave[i] = 20. * java.lang.Math.log10(java.lang.Math.max(java.lang.Math.abs(avgWave[i])/rawWave.getAbsMaxAmplitude(), expLimit));   //log rel. maximum
				sumX		+= (double)i;			//prepare for line of best fit in log calculation
				sumY		+= avgWave[i];
				sumXsq 		+= (double)i * i;
				sumYsq 		+= avgWave[i] * avgWave[i];
				sumXY 		+= i * avgWave[i];
			}
			avgWaveAbsMax = 0.;							//ensures 0 at the top and negative line when log
			// Mean of the dB values, so -20 and -40 give -30 dB.
			avgBtwMarks = sumY/avgWave.length;			//average between marks
			avgBtwMarksText = "Avg. between marks: " + String.format("%.2f", avgBtwMarks) + "dB";
		}
		// Slope = (n·Σxy - Σx·Σy) / (n·Σx² - (Σx)²) per sample; a single-sample range makes both
		// parts 0, giving NaN.
		gradient = (avgWave.length*sumXY - sumX*sumY) / (avgWave.length*sumXsq - sumX*sumX);      //gradient of best fit line
		// Scaling to seconds: -0.0005 dB per sample at 44100 Hz is -22.05 dB per second.
		gradientPerSec = gradient * rawWave.getSampleRate();										//gradient scaled to dB/second
		intersect = (sumY - gradient * sumX) / avgWave.length;										//line/wave value at 0
		// The stale flag is cleared only after the fit, so a cancel above leaves the decay marked
		// stale.
		analysis.getDecayInputPanel().setAnalysisIsStale(false);
	}
	else		// with the Decay view hidden its marks can't be set, and no average is made to measure
		return;
	// The field gradient keeps the per-sample slope returned by getDecayGradient; decayRate
	// holds only the per-second figure shown in the result text.
	double decayRate;
	if(getAvgLinLog() == AvgScale.AvgLogRel)					//log scale
		decayRate = gradientPerSec;
	else														//lin scale
	{
		// Lin mode compares the last and first averages over the time between marks: 1.0 falling
		// to 0.1 over 0.5 s gives 20 log10(0.1) / 0.5 = -40 dB per second.
		double time = (double)(analysis.getDecayInputPanel().getMark2Samples() - analysis.getDecayInputPanel().getMark1Samples())
				/ (analysis.getDecayInputPanel().getSampleRate() );
		decayRate = 20. * java.lang.Math.log10(avgWave[avgWave.length-1] / avgWave[0]) / time;
	}
	String timeTo60 = "";
	// The sign test always uses the fitted per-second slope, but the printed time uses
	// decayRate. In linear mode these two come from different calculations.
	if(gradientPerSec < 0.0)												//if tailing off
	{
		timeTo60 = "\n";
		// For example, -40 dB per second reaches -60 dB in 60 / 40 = 1.50 seconds.
		timeTo60 += String.format("%.2f", 60. / -decayRate) + " Seconds to -60dB.";
	}
	// updateResults then rebuilds the whole summary with the new decay text.
	decayResultText = "Decay Rate = " + String.format("%.2f", decayRate) + " dB/Second." + timeTo60;
	updateResults();
	analysis.repaint();			//update images
}

/**
 * Runs on soundThread: builds a mono byte buffer for the chosen range of the decoded channel,
 * plays it as a Clip and moves the input panel's cursor with the playback position.
 */
private void play()
{
	int startFrame = 0;
	if(fromStartButton.isSelected()) startFrame = 0;
	// The mark positions come from the transform input panel, not from the decay panel.
	if(fromMark1Button.isSelected()) startFrame = analysis.getFtInputPanel().getMark1Samples();
	if(fromMark2Button.isSelected()) startFrame = analysis.getFtInputPanel().getMark2Samples();

	// The end defaults to the frame length, so From Start To End covers the whole file.
	int endFrame = rawWave.getFrameLength();
	if(toMark1Button.isSelected()) endFrame = analysis.getFtInputPanel().getMark1Samples();
	if(toMark2Button.isSelected()) endFrame = analysis.getFtInputPanel().getMark2Samples();
	if(toEndButton.isSelected()) endFrame = rawWave.getFrameLength();

	outClip = null;
	float sampleRate = rawWave.getSampleRate();
	int sampleSize = rawWave.getConvertedSampleSize();
	// Signed little-endian mono at the converted sample size, matching the byte layout built
	// below.
	AudioFormat soundInFormat = new AudioFormat(sampleRate, sampleSize, 1, true, false);	//mono for now
	double[] soundIn = rawWave.getAudioLin();
	// Bytes reserved are (end - start + 1) × bytes per sample, so 0 to 44100 at 16 bits gives
	// 44101 × 2 = 88202 bytes.
	int lengthToPlay = (endFrame-startFrame+1) * rawWave.getConvertedBytesPerChannel();		//1 since channels always 1
	// An empty or reversed range (for example From Mark2 To Mark1) returns before any clip is
	// opened, and Play is ready again once the Play handler has disabled it.
	if(lengthToPlay <= 0)
	{
		soundPlaying = false;
		EventQueue.invokeLater(() -> { buttonStop.setEnabled(false); buttonPlay.setEnabled(true); });
		return;
	}
	byte[] soundToPlay = new byte[lengthToPlay];
	int outIdx = 0;
	for(int i = startFrame; i < endFrame; ++i)
	{
		// Each sample is rounded to an integer, and its low bytes are stored least significant
		// first.
		Integer soundSample = (int)java.lang.Math.round(soundIn[i]);
		//split into little-endian bytes
		switch(sampleSize)
		{
			case 8:
				soundToPlay[outIdx] = (byte)(soundSample & 0xff);
				break;
			case 12:
				soundToPlay[2*outIdx] = (byte)(soundSample & 0xff);
				soundToPlay[2*outIdx +1] = (byte)((soundSample >> 8) & 0xff);
				break;
			case 16:
				soundToPlay[2*outIdx] = (byte)(soundSample & 0xff);
				soundToPlay[2*outIdx +1] = (byte)((soundSample >> 8) & 0xff);
				break;
			case 24:
				soundToPlay[3*outIdx] = (byte)(soundSample & 0xff);
				soundToPlay[3*outIdx +1] = (byte)((soundSample >> 8) & 0xff);
				soundToPlay[3*outIdx +2] = (byte)((soundSample >> 16) & 0xff);
			    break;
			case 32:
				soundToPlay[4*outIdx] = (byte)(soundSample & 0xff);
				soundToPlay[4*outIdx +1] = (byte)((soundSample >> 8) & 0xff);
				soundToPlay[4*outIdx +2] = (byte)((soundSample >> 16) & 0xff);
				soundToPlay[4*outIdx +3] = (byte)((soundSample >> 24) & 0xff);
				break;
			case 64:
				soundToPlay[8*outIdx] = (byte)(soundSample & 0xff);
				soundToPlay[8*outIdx +1] = (byte)((soundSample >> 8) & 0xff);
				soundToPlay[8*outIdx +2] = (byte)((soundSample >> 16) & 0xff);
				soundToPlay[8*outIdx +3] = (byte)((soundSample >> 24) & 0xff);
				soundToPlay[8*outIdx +4] = (byte)((soundSample >> 32) & 0xff);
				soundToPlay[8*outIdx +5] = (byte)((soundSample >> 40) & 0xff);
				soundToPlay[8*outIdx +6] = (byte)((soundSample >> 48) & 0xff);
				soundToPlay[8*outIdx +7] = (byte)((soundSample >> 56) & 0xff);
				break;
			default: 
				String error = (String.valueOf(sampleSize) + " bits per sample not supported!");
				JOptionPane.showMessageDialog(mainGUI, "Analysis Parameters: "+ error);
				break;
		}
		++outIdx;
	}
	// Waiting time in whole seconds, rounded up: 66150 frames at 44100 Hz is 1.5 seconds, so 2;
	// looped three times, 4.5 becomes 5.
	int duration = (int)Math.ceil((endFrame-startFrame) / sampleRate);
	if(playLoopBox.isSelected())
		duration = (int)Math.ceil((int)playDurationSpinner.getValue() * (endFrame-startFrame) / sampleRate);
	try
	{
		// A Clip is opened on an audio stream over the byte buffer.
		outClip = AudioSystem.getClip();
		java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(soundToPlay);
		java.io.InputStream soundStream = new AudioInputStream(byteStream, soundInFormat, soundToPlay.length);
		outClip.open((AudioInputStream) soundStream);
		// The volume slider is offered only when the clip supports master gain; the current slider
		// value is applied before playback starts.
		if(outClip.isControlSupported(FloatControl.Type.MASTER_GAIN))
		{ //if this sound supports volume
			volumeSlider.setEnabled(true);
			float gain = (float)volumeSlider.getValue();
        	gainDB = Utils.convertGainToDB(gain);
			gainControl = (FloatControl) outClip.getControl(FloatControl.Type.MASTER_GAIN);
			gainControl.setValue(gainDB);	//adjust it

		}
		else
			volumeSlider.setEnabled(false);			//make this slider ghosted for this sound

		// When the clip stops, whether at the end of its data or through Stop, the listener closes
		// it and restores the buttons.
		outClip.addLineListener(new LineListener()
		{
		    public void update(LineEvent evt)
			{
		       if(evt.getType() == LineEvent.Type.STOP)
		       {
		    	   outClip.stop();
		    	   outClip.flush();
				   outClip.drain();
		    	   outClip.close();
		    	   soundPlaying = false;
		    	   buttonStop.setEnabled(false);
		           buttonPlay.setEnabled(true);
		       }
		    }
		});
		// Clip.loop counts repeats after the first pass, so a count of 10 plays the range ten
		// times.
		if(playLoopBox.isSelected())
			outClip.loop((int)playDurationSpinner.getValue() - 1);
		else
			outClip.start();

		try 
		{
			// About every 42 ms, roughly 24 times a second, the clip position is mapped into the
			// range, wrapping on each loop: with start 1000 and range 500, position 1234 gives 234
			// + 1000 = 1234, and position 1600 gives 100 + 1000 = 1100.
			long elapsedTime = 0L;
			long updateTime = 42L;
			int pos = 0;
			cursor = 0;
			while ((elapsedTime < 1000*duration) && outClip != null) 
			{
				pos = outClip.getFramePosition();
				// Position 0 is skipped, so the cursor moves only once playback has begun.
				if(pos > 0)
				{
					cursor = pos%(endFrame-startFrame) + startFrame;
					analysis.getFtInputPanel().setCursor(cursor);
					analysis.getftWavePanel().goToSample(cursor);
				}
				Thread.sleep(updateTime);
				elapsedTime += updateTime;
			}
			// -1 is handed to the input panel once the wait ends.
			cursor = -1;
			analysis.getFtInputPanel().setCursor(cursor);
		} 
		catch (InterruptedException e1){}
	}
	catch(LineUnavailableException l)
	{
		// Audio errors show a dialog; the finally block below still closes the clip and restores
		// the buttons.
		JOptionPane.showMessageDialog(mainGUI, "Audio Line Unavailable Error!\n" + Utils.displayError(l));
		return;
	}
	catch(IOException io)
	{
		JOptionPane.showMessageDialog(mainGUI, "Audio I/O Error!\n" + Utils.displayError(io));
		return;
	}
	catch(IllegalArgumentException ia)
	{
		JOptionPane.showMessageDialog(mainGUI, "Audio I/O Error!\n" + Utils.displayError(ia));
		return;
	}
	finally
	{
		// Runs after a normal end, after an interrupt from Open, Reread or Stop, and after each
		// error dialog.
		if(outClip != null)
		{
	    	outClip.stop();
	    	outClip.flush();
			outClip.drain();
	    	outClip.close();
		}
    	soundPlaying = false;
    	buttonStop.setEnabled(false);
        buttonPlay.setEnabled(true);
	}
}

//=========================================================================================
//											background thread worker classes
//=========================================================================================
private class DecayWorker extends SwingWorker<Void, Void>
{
    /**
     * The worker runs doDecay off the event thread; done re-enables the button and clears
     * decayRunning, whether the decay finished, returned early or was cancelled.
     */
    @Override
    public Void doInBackground()
    {
    	doDecay();		//this bit is in the worker background
    	return null;
    }

     @Override
     public void done()
     {
         decayProgress.setProgress(0);
         decayAnalyseButton.setEnabled(true);
     	 decayRunning = false;
     }
}


private class workPropertyChange implements PropertyChangeListener
{
    //=========================================================================================
    //    handler for Decay Rate progress monitor
    //=========================================================================================
	   public void propertyChange(java.beans.PropertyChangeEvent p)
       {
        // SwingWorker reports its state changes here on the event thread. Each event copies soFar
        // into the monitor. A cancelled monitor cancels the worker, and a cancel or a finished
        // worker closes the monitor and re-enables Do Decay.
        decayProgress.setProgress(soFar);
        decayProgress.setNote(String.format("Completed %d%%.\n", soFar));
        if (decayProgress.isCanceled()) 
        {
            decayWorker.cancel(true);
        }
        if(decayProgress.isCanceled() || decayWorker.isDone())
        {
            decayAnalyseButton.setEnabled(true);
        	decayRunning = false;
            decayProgress.close();
        }
      }
}


public void analWinCloseActions()
{
	// Shuts down any clip and leaves Open as the only enabled file button, ready for a new file.
	if(outClip != null)
	{
    	outClip.stop();
    	outClip.flush();
		outClip.drain();
    	outClip.close();
	}
	soundPlaying = false;
	enDisAbleButtonsForData(false);
	buttonOpenFile.setEnabled(true);
}

public void postNewLogic( int errors)
{
	// errors is the count from reading. Zero builds a new analysis window for rawWave and resets
	// the summaries; any other value disposes the old window and disables the data buttons.
	if(errors == 0)
	{
		analysis = new AnalysisWindow(mainGUI);

		calculateWindowFunction();

		// The path is first taken from the dialog, then replaced by the file name the info window
		// reports.
		actualFilePath = myFilePath;	//get details for result window
		actualFilePath = rawWave.getInfoWindow().getFilename();				//which comes from file name
		actualChannel = rawWave.getChannelActuallyRead();					//and the channel actually read		
		ftResultText = ftInitialResult;
		decayResultText = decayInitialResult;
		avgBtwMarksText = "";
		updateResults();
		
		if(fileInfoWindow != null)
			fileInfoWindow.dispose();
		// The data buttons come on, but Export and Send to Synthesis wait for a transform, and
		// Stop waits for playback.
		enDisAbleButtonsForData(true);
		buttonDFTExport.setEnabled(false);				//needs a transform done first
		buttonToSynth.setEnabled(false);
		expToSynthNum.setEnabled(false);
		expToSynthNumLabel.setEnabled(false);
		buttonStop.setEnabled(false);
		analysis.setVisible(true); 
		analysis.setAnalysisTitle(myFilePath + " Channel " + actualChannel );

		// Both input panels get their drawing limits, analysis.stop is called and frame 0 is
		// selected, before the duration label is refreshed with the file's rate and window size.
		analysis.getFtInputPanel().getWavePanel().inputPanLimits();
		analysis.getDecayInputPanel().getWavePanel().inputPanLimits();
		analysis.stop();
		analysis.setCurrentFrame(0);
		
        updateSTFTParameters();
	}
	else	// there were errors
	{
		// On errors, the old window and transform runner are dropped and the data buttons
		// disabled.
		if(analysis != null)
			analysis.dispose();
	
		ourFTrunner = null;
		ftResultText = ftInitialResult;
		updateResults();
		
	    if(fileInfoWindow != null)
	    	fileInfoWindow.dispose();
	    enDisAbleButtonsForData(false);
	}
}

//=========================================================================================
//								Update Results
//=========================================================================================
private void updateResults()
{
	// The title follows the current type and mode settings, which can differ from those of the
	// last transform run.
	String transformTitle = "";
	if(dFTfFTcZT == FourierTransform.FTtype.FFT)
  		 transformTitle = "FAST FOURIER TRANSFORM";
	else if(dFTfFTcZT == FourierTransform.FTtype.DFT)
  		 transformTitle = "DISCRETE FOURIER TRANSFORM";
	else if(dFTfFTcZT == FourierTransform.FTtype.CZT)
 		 transformTitle = "CHIRP Z-TRANSFORM";
	if(currentFTcombine == FTcombine.FTaveraged)
		transformTitle += " - AVERAGED";
	if(currentFTcombine == FTcombine.STFT)
		transformTitle += " - SHORT TERM FT ANIMATION";
	String resultText = "DATA SOURCE\n";
	resultText += "Input file: " + actualFilePath  + "\n";
	resultText += "Channel: " + actualChannel  + "\n";
	resultText += transformTitle + "\n";

	// Log Rel. decay mode adds the dB average between the marks.
	resultText += ftResultText + "\n";
	resultText += "DECAY\n";
	resultText += decayResultText + "\n";
	if(getAvgLinLog() == AvgScale.AvgLogRel)
		resultText += avgBtwMarksText;
	// The text area replaces whatever resultPanel held, including the transform progress panel.
	resultArea.setText(resultText);
    resultPanel.removeAll();
    resultPanel.add(resultArea);
    resultPanel.revalidate();
    resultPanel.repaint();
}


//=========================================================================================
//								Update the STFT duration display
//=========================================================================================
public void updateSTFTParameters()
{
	updateDuration();
}

/**
 * The steps include both ends: 100 to 110 by 1 gives 10 + 1 = 11, and 100 to 150 by 0.3 gives
 * ceil(166.67) + 1 = 168.
 */
private int calculateCZTsteps(){
	return (int) Math.ceil((cztFmax-cztF0)/cztDeltaF) + 1;
}

//=========================================================================================
//											handle loop actions
//=========================================================================================
private void enDisableLoop(boolean e)
{
	// Enables or disables the loop count spinner and its label together.
	playLoopTimes.setEnabled(e);
	playDurationSpinner.setEnabled(e);
	playLoopTimes.setEnabled(e);
}

//=========================================================================================
//											handle notes and harmonics actions
//=========================================================================================
private void enDisableNotesHarmonics()
{
	//Notes box
	showNotes.setEnabled(ftShowSpectrum.isSelected());					//enable Notes by FFT Spectrum selection
	// The note and harmonic fields follow whether their own box is ticked, not whether the box is
	// enabled.
	enDisableNotesFields(showNotes.isSelected());
	//Harmonics box
	showHarmonics.setEnabled(ftShowSpectrum.isSelected());							//enable Harmonics by FFT Spectrum selection
	enDisableHarmonicsFields(showHarmonics.isSelected());
}

//=========================================================================================
//											En/Dis At/Able Notes fields
//=========================================================================================
private void enDisableNotesFields(boolean e)
{
	temperamentBox.setEnabled(e);
	aLabel.setEnabled(e);
	aField.setEnabled(e);
	aHzLabel.setEnabled(e);
}

//=========================================================================================
//										En/Dis At/Able Harmonics fields
//=========================================================================================
		private void enDisableHarmonicsFields(boolean e)
		{
			harmonicsFromLabel.setEnabled(e);
			harmonicsFromField.setEnabled(e);
			harmonicsHzLabel.setEnabled(e);
		}

//=========================================================================================
//												En/Dis At/Able CZT fields
//=========================================================================================
private void enDisableCZT(boolean e)
{
	f0Label.setEnabled(e);
	f0Field.setEnabled(e);
	fNLabel.setEnabled(e);
	fMaxField.setEnabled(e);
	deltaFLabel.setEnabled(e);
	deltaField.setEnabled(e);
	cztStepsLabel.setEnabled(e);
}

//=========================================================================================
//										ghost average and STFT controls for Single FFT
//=========================================================================================
private void enDisableFrames(boolean e)
{
	nFramesLabel.setEnabled(e);
	nFramesField.setEnabled(e);
	stepLabel.setEnabled(e);
    stepSamplesField.setEnabled(e);
	durationLabel.setEnabled(e);
}

/**
 * Keeps To after From. From Start allows every end. From Mark1 disables To Mark1 and moves a To
 * Mark1 choice to End. From Mark2 disables both marks and selects End.
 */
private void playButtonLogic()
{
	if(fromStartButton.isSelected())
	{
		toMark1Button.setEnabled(true);
		toMark2Button.setEnabled(true);
		toEndButton.setEnabled(true);
	}
	if(fromMark1Button.isSelected())
	{
		toMark1Button.setEnabled(false);
		toMark2Button.setEnabled(true);
		toEndButton.setEnabled(true);
		if(toMark1Button.isSelected())
			toEndButton.setSelected(true);
	}
	if(fromMark2Button.isSelected())
	{
		toMark1Button.setEnabled(false);
		toMark2Button.setEnabled(false);
		toEndButton.setEnabled(true);
		toEndButton.setSelected(true);
		if(toMark1Button.isSelected() || toMark2Button.isSelected())
			toEndButton.setSelected(true);
	}
}

/**
 * With e false this never reads analysis, so it can run before any file is loaded. With e true,
 * enDisableSendToSynth needs analysis.
 */
private void enDisAbleButtonsForData(boolean e)
{
	buttonReread.setEnabled(e);
	buttonPlay.setEnabled(e);
	buttonStop.setEnabled(e);
	buttonShowInfo.setEnabled(e);
	buttonAnalyse.setEnabled(e);
	decayAnalyseButton.setEnabled(e);
	if(e)
		enDisableSendToSynth();
	else
	{
		buttonToSynth.setEnabled(false);
		expToSynthNum.setEnabled(false);
		expToSynthNumLabel.setEnabled(false);
	}
	// Export follows e here; postNewLogic disables it again until a transform has run.
	buttonDFTExport.setEnabled(e);
}

//=========================================================================================
//							Enable/Disable the Send to Synthesis button
//=========================================================================================
private void enDisableSendToSynth() {
	// Needs an analysis window; Send to Synthesis and its bin count are enabled only on the linear
	// scale with a spectrum that matches the current settings.
	if(ftLinButton.isSelected() && !analysis.getFtInputPanel().getAnalysisIsStale()){ //only for linear spectrum
		buttonToSynth.setEnabled(true);
		expToSynthNum.setEnabled(true);
		expToSynthNumLabel.setEnabled(true);
	}
	else{
		buttonToSynth.setEnabled(false);
		expToSynthNum.setEnabled(false);
		expToSynthNumLabel.setEnabled(false);
	}
}

//=========================================================================================
//									update duration label giving total duration
//=========================================================================================
private double updateDuration()
{
	// Before a file is loaded, the label uses 44000 Hz and a 1000-sample window; with a file, it
	// uses the input panel's rate and window and also marks the spectrum stale.
	int sRate=defaultSampleRate;
	int winSize=defaultWinSize;
	if(analysis != null)
	{
		sRate=analysis.getFtInputPanel().getSampleRate();
	    winSize=analysis.getFtInputPanel().getWindowSize();
	    getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
	    getAnalysisWindow().repaint(); 		
	}
	double secs=Utils.convertFramesToSecs(ftNframes, sRate, winSize, ftStepSamples);
   	durationLabel.setText("covering " + Utils.formatShortTime(secs));
	return secs;
}

//=========================================================================================
//					Fourier Transform*************************************************
//=========================================================================================

//get values and objects from workers
public boolean isDecayRunning(){return decayRunning;}
public boolean isFTrunning(){return ftRunning;}
/**
 * Left maps to 0 and Right to 1.
 */
public int getChannel(){if(channelLeftButton.isSelected()) return 0;
						else return 1;}
public SpectrumBinList[] getFTresult(){return freqResults;}					//array[nFrames] of lists[nbins] of bins[N]
public AnalysisWindow getAnalysisWindow(){return analysis;}
public RawWavFile getRawWave(){return rawWave;}								//get input file controls
public long getFileSize(){return fileSize;}

//get FFT parameters from controls
public double[] getFFTWindowFunction(){return windowFunction;}
public String getFFTWindowFunctionName (){return (String)ftWindowBox.getSelectedItem();}
public double getFFTWindowFunctionMax(){return windowFunctionMax;}
public String getFFTParameterName(){return ftParameterLabel.getText();}
public String getRawFFTWindowParameter(){return ftParameterField.getText();}
public double getFFTparameterValue(){return ftWindowParameter;}

//get transform type and frame controls
public FourierTransform.FTtype getFTtype(){return dFTfFTcZT;}			//DFT, FFT or CZT
public FTcombine getFTcombine(){return currentFTcombine;}
public int getFtStepSamples(){return ftStepSamples;}				//number of samples in a step from one frame to the next
public void setStftStepSamples(int samplesIn)						//set the step and show it in the field
{
	// The field is updated too so its text matches the stored step; the duration label is not
	// refreshed here.
	ftStepSamples = samplesIn;
	stepSamplesField.setText(String.valueOf(samplesIn));
}
public int getFtNframes(){return ftNframes;}						//number of frames for the FFT
public int getZeroPadding(){return (Integer)zeroPadSpinner.getValue();}				//no. of zero padding samples to add to end of window
public double getCZTf0(){return cztF0;}                         //starting frequency for CZT
public double getCZTfN(){return cztFmax;}                               //end frequency
public double getCZTdeltaF(){return cztDeltaF;}                 //frequency step
public int getCZTnF(){return cztSteps;}                                 //number of frequency steps

//get FT parameters for displays
public boolean getFFTWindowDetail(){return ftWindowDetailButton.isSelected();}   //get Info button selected
public boolean getFFTShowWindow(){return ftShowWindow.isSelected();}
public boolean getFFTShowOriginal(){return ftShowOriginal.isSelected();}
public boolean getFFTShowFinal(){return ftShowFinal.isSelected();}
public boolean getFFTShowSpectrum(){return ftShowSpectrum.isSelected();}
public boolean getFFTShowInput(){return showInput.isSelected();}
public boolean getFFTShowPhase(){return ftShowPhase.isSelected();}

public boolean getShowNotes(){return showNotes.isSelected();}
public double getFreqA(){return freqA;}
public String getSelectedTemperament(){return (String)temperamentBox.getSelectedItem();}
public boolean getShowHarmonics(){return showHarmonics.isSelected();}
public double getFundamental(){return fundamental;}
public Temperaments getTemperaments(){return ourTemperaments;}

//=========================================================================================
//********************************             Decay ***********************************
//========================================================================================
public boolean getShowAvg(){return decayShowBox.isSelected();}
public int getDecaySpan(){return (Integer)decaySpanSpinner.getValue();}


/**
 * Rebuilds the window coefficients for the current window size. Nothing happens without an
 * analysis window or with a zero window, and windowFunction then keeps its previous array.
 */
public void calculateWindowFunction()
{
	if(analysis == null) return;
	int newWindowSize = analysis.getFtInputPanel().getWindowSize();
	if(newWindowSize == 0) return;

	windowFunction  = WindowFunction.windowFunction(functionName, newWindowSize, ftWindowParameter);	//set up window function
	// The maximum starts at 0, so it ends as the largest positive coefficient, used for the window
	// display's scale.
	windowFunctionMax = 0.0;
	for(int i = 0; i < newWindowSize; ++i)								//keeps track of max window function element for Y axis attenuation scaling
		if(windowFunction[i] > windowFunctionMax)
			windowFunctionMax = windowFunction[i];
    // Any change to the window marks the spectrum stale and repaints.
    analysis.getFtInputPanel().setAnalysisIsStale(true);
    analysis.repaint(); 		
}

	public FTrunner getFTrunner(){return ourFTrunner;}

	public boolean getFilterDC(){return ftFilterDCbox.isSelected();}

	/*
	 * Set the current Spectrum scale: Lin, LogFS or LogRel from the radio boxes
	 */
	private void setFtLinLog()
	{
	    // Lin, then Log FS; anything else counts as Log Rel.
	    if(ftLinButton.isSelected())
	    	currentSpectrumScale = SpectrumScale.SpectrumLinear;
	    else if (ftLogAbsButton.isSelected())
	    	currentSpectrumScale = SpectrumScale.SpectrumLogFS;
	    else
	    	currentSpectrumScale = SpectrumScale.SpectrumLogRel;
	}
	public SpectrumScale getFtLinLog(){return currentSpectrumScale;}

	//=========================================================================================
	//******************************** Decay wave ***************************************************************************
	//=========================================================================================
	public double[] getAvgWave(){return avgWave;}
	public double getAvgWaveAbsMax(){return avgWaveAbsMax;}
	public double getDecayGradient(){return gradient;}
	public double getDecayIntersect(){return intersect;}
	public AvgScale getAvgLinLog()
	{
		// Lin selected means linear; otherwise the decay uses Log Rel.
		if(decayLinButton.isSelected())
			return AvgScale.AvgLinear;
		else
			return AvgScale.AvgLogRel;
	}
	//load up the Analysis tab with a wave from the synthesis
	public void waveFromSynthesis(byte[] sound, int sampleRate, int sampleSize)
	{
		// Loads bytes from the synthesis side as a new input, resetting results and the window
		// choice as Open does. postNewLogic(0) is called directly, so the new analysis window
		// exists before the window function and title are set.
		channelLeftButton.setSelected(true);
		//initialise results so no results listed until FFT and decay are done:
		freqResults = new SpectrumBinList[ftNframes];
		freqResults[0] = new SpectrumBinList();
		windowFunction = null;
		ftWindowBox.setSelectedIndex(0);
		ftParameterLabel.setVisible(false);
		ftParameterField.setVisible(false);
		decayAnalyseButton.setEnabled(false);

		if(analysis != null)
			analysis.dispose();
		rawWave = new RawWavFile(mainGUI,sound, sampleRate, sampleSize);
		postNewLogic(0);
		calculateWindowFunction();
		//Switch to AnalWin
		mainGUI.showAnalysisTab();
		analysis.setTitle("Analysis: from Synthesis");
	}

	/**
	 * Spectrum amplitude scale chosen by the Lin, Log FS and Log Rel. buttons.
	 */
	enum SpectrumScale
	{
		SpectrumLinear, SpectrumLogFS, SpectrumLogRel;
	}

	/**
	 * How frames combine: one transform, an average of several, or a short-time sequence.
	 */
	enum FTcombine
	{
		FTsingle, FTaveraged, STFT;
	}
	/**
	 * Scale of the decay average: linear magnitudes or dB relative to the file's maximum.
	 */
	enum AvgScale
	{
		AvgLinear, AvgLogRel;
	}
}
