package roundtrip;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Manager for different FT types on WAV files.
 * A single FT runs one thread on the entire selection.
 * Averaged and STFT runs break the input into frames according
 *     to the frame and step sizes and either average the results
 *     or provide results for each step.
 */
class FTrunner {
	
	private FourierTransform [] runningTransforms;			// array of thread runners
	private Thread [] threads;
	/**
	 * Raw complex output of part 1, one array per frame, indexed [frame][bin].
	 */
	private Complex[] [] part1Result;
	private Complex [] part1Avg;
	private double [] windowedWave;							// selected and windowed slice of the wave
	private int expandedWindowWidth;
	private int nFreqs = 0;
	/**
	 * Single and averaged runs fill only slot 0. STFT runs fill one slot per frame.
	 */
	private SpectrumBinList [] freqResults;
	private double overallSTFTmaxAmp;

	private AnalysisParameters analysisParams;				// caller, used for progress bars, invoking methods on the window comp
	private int startSample;								// 0 - start of normalized, signed wave array
	private int frameSize;									// duration of frame (number of samples)
	private int nFrames;
	private int stepSize;									// step size (time between successive frame starts), same units as frameSize
	private JProgressBar[] ftProgressBars;					// progress bars 
	private FourierTransform.FTtype dFTfFTcZT;				// what FT algorithm to use
	private AnalysisParameters.FTcombine combineType;		// how to combine data - average of frames, or list of frames
	/**
	 * Separate counters for part 1 and part 2, so part 2 starts again at frame 0. getAndIncrement
	 * gives each frame to exactly one thread.
	 */
	private AtomicInteger stft1NextFrame;
	private AtomicInteger stft2NextFrame;
	private RunFT task;
	private volatile boolean cancelled=false;	// set on the event thread, read by the workers

	FTrunner   (	AnalysisParameters caller,			// who we report progress to
					int startSampleIn,					// start of selection
					int frameSizeIn,				// frame size, samples
					int nFramesIn,					// number of frames
					int stepSizeIn,					// step size, samples
					JProgressBar [] progressBarsIn,		// access to progress bars
					FourierTransform.FTtype typeIn,		// algorithm to use
					AnalysisParameters.FTcombine combineTypeIn)	// how to package the results
	{
		this.analysisParams = caller;
		this.startSample=startSampleIn;
		this.frameSize=frameSizeIn;
		this.nFrames = nFramesIn;
		this.stepSize=stepSizeIn;
		this.ftProgressBars=progressBarsIn;
		this.dFTfFTcZT=typeIn;
		this.combineType=combineTypeIn;
		this.stft1NextFrame = new AtomicInteger(0);
		this.stft2NextFrame = new AtomicInteger(0);
		runningTransforms = new FourierTransform[nFrames];
		// One worker thread per progress bar. With fewer bars than frames, each thread takes
		// several frames.
		threads = new Thread[ftProgressBars.length];
		freqResults = new SpectrumBinList[nFrames];				// 1 slot for single or averaged list, n if there are n frames
		
		// process the params list to do the transform
		switch (combineType){
			case FTsingle:
				freqResults[0]=new SpectrumBinList();
				break;
			case FTaveraged:
				freqResults[0]=new SpectrumBinList();
				break;
			case STFT:
				for (int i=0; i<nFrames; i++) {
					freqResults[i] = new SpectrumBinList();
				}
				break;
			default:
				JOptionPane.showMessageDialog(analysisParams, "Unknown FT type in doTransfrom()");
				break;	
		}
		task=new RunFT();
		// The work starts here, so every field it reads must be set above this line.
		task.execute();
	}
	
	public int getFFTexpandedSize() {
		return(expandedWindowWidth);
	}
	
	public double [] getWindowedWave() {
		return(windowedWave);
	}
	
	public SpectrumBinList[] getFTResult() {
		return(freqResults);
	}
	
	public double getOverallSTFTmaxAmp() {
		return(overallSTFTmaxAmp);
	}
	
	/**
	 * Sets the flag that the worker loops poll, and asks each transform already created to stop.
	 * Slots not yet filled are null and are skipped.
	 */
	public void cancel() {
		cancelled=true;
		for (int i=0; i<runningTransforms.length; i++) {
			if (runningTransforms[i] != null) {
				runningTransforms[i].cancel();
			}
		}
	}
	
	public boolean isCancelled() {
		return(cancelled);
	}
	
	private class RunFT extends SwingWorker<SpectrumBinList[], Integer> {

		RunFT() {

		}

		@Override
		public SpectrumBinList[] doInBackground() throws Exception {
            // A cancel made before this run starts ends it at once.
            if (cancelled) {
            	return(null);
            }

            // process the params list to do the transform
            switch (combineType){
			case FTsingle:
				part1Result = new Complex [1][];
				FourierTransform ourFT = new FourierTransform(analysisParams, ftProgressBars, 0, 0, 1, startSample, frameSize, dFTfFTcZT);
				runningTransforms[0]=ourFT;
				switch (dFTfFTcZT) {
				case DFT:
					expandedWindowWidth = frameSize+analysisParams.getZeroPadding();
					// Bins from DC to Nyquist of a real input, e.g. 1024 samples give 1024/2+1 =
					// 513 bins.
					nFreqs = expandedWindowWidth/2 + 1;
					part1Result[0] = ourFT.functionDFTpart1();
					// continue with post-FT duties
					break;
				case FFT:
					part1Result[0] = ourFT.functionFFTpart1(ourFT.getFinalInputComplex());
					if (part1Result[0]==null) {
						JOptionPane.showMessageDialog(analysisParams,"FFT failed in FTrunner.RunFT");
						return(null);
					}
					expandedWindowWidth=ourFT.getExpandedWindowWidth();
					nFreqs = expandedWindowWidth/2 + 1;
					break;
				case CZT:
					double czt_t0 = 0.0;
					// Sample period, e.g. 1/44100 s at a 44.1 kHz rate.
					double czt_dT =1.0/analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate();
					double czt_f0 = analysisParams.getCZTf0();
					double czt_deltaF = analysisParams.getCZTdeltaF();
					int czt_Nf = analysisParams.getCZTnF();
					part1Result[0] = ourFT.functionCZTpart1(ourFT.getFinalInputComplex(), czt_t0, czt_dT, czt_f0, czt_deltaF, czt_Nf);
					if (part1Result[0]==null) {
						JOptionPane.showMessageDialog(analysisParams,"CZT failed in FTrunner.RunFT");
						return(null);
					}
					expandedWindowWidth=ourFT.getExpandedWindowWidth();
					nFreqs = ourFT.getCztLength();
					break;
				default:
					JOptionPane.showMessageDialog(analysisParams,"Invalid DFT/FFT/CZT type in FTrunner.RunFT");
					return(null);
				}
				freqResults[0]=ourFT.ftPart2(part1Result[0], nFreqs);
				windowedWave=ourFT.getWindowedWave();
				break;
			case FTaveraged:	// only 1 element in final slot
			case STFT:			// one element per STFT frame
				// set up arrays and run threads - same for averaged or STFT, stuff the results differently per need
				part1Result = new Complex [nFrames][];
				// Frames are taken from the shared counter, not split into fixed blocks, so a fast
				// thread simply takes more frames.
				for (int i=0; i<ftProgressBars.length;i++) {		// 1 thread per progress bar
					Thread anFT = new Thread (new FT1thread(i));	// i is the processor number
					threads[i]=anFT;
					anFT.start();
				}

				// wait for all threads to finish part 1
				for (int i=0; i<ftProgressBars.length; i++) {
					try {
						threads[i].join();		// wait for this thread to finish
					} catch (InterruptedException e) {		// not worrying about the exception
					}
				}

				// Part 2
				if (cancelled) {
					return(null);
				}
				
				// The complex values are averaged bin by bin before part 2. For example, bins
				// (2,0) and (0,2) average to (1,1).
				if (combineType==AnalysisParameters.FTcombine.FTaveraged) {
					part1Avg=new Complex[nFreqs];
					for (int i=0; i<nFreqs; i++) {
						double realSum = 0.0;
						double imagSum = 0.0;
						for (int j=0; j<nFrames; j++) {
							if (cancelled) {
								freqResults=null;
								return(null);
							}
							realSum+=part1Result[j][i].getReal();
							imagSum+=part1Result[j][i].getImag();
						}
						part1Avg[i]=new Complex(realSum/(double)nFrames,imagSum/(double)nFrames);
					}
					// The averaged spectrum goes through one extra transform object, used only for
					// its part 2.
					freqResults[0]=new FourierTransform(analysisParams, ftProgressBars, 0, 0, 1, 0, frameSize, dFTfFTcZT).ftPart2(part1Avg, nFreqs);					
				} else {
					// do part2 for each frame thread by thread
					for (int i=0; i<ftProgressBars.length; i++) {
						Thread anFT = new Thread (new FT2thread());	
						threads[i]=anFT;
						anFT.start();
					}
					// wait for these threads to finish
					for (int i=0; i<ftProgressBars.length; i++) {
						try {
							threads[i].join();							// wait for this thread to finish
						} catch (InterruptedException e) {				// not worrying about the exception
						}
					}
					if (cancelled) {
						freqResults=null;								// get rid of what we have.
						return(null);
					}
					// Double.MIN_VALUE is the smallest positive double, so the result is never
					// below it, even when every frame is zero.
					overallSTFTmaxAmp = Double.MIN_VALUE;
					for (int i=0; i<nFrames; i++) {
						overallSTFTmaxAmp = Math.max(overallSTFTmaxAmp, freqResults[i].getMaxAmp());
					}
				}
				// Averaged and STFT runs report the windowed wave of frame 0.
				windowedWave = runningTransforms[0].getWindowedWave();
				break;
			default:
				JOptionPane.showMessageDialog(analysisParams,"Unknown FT type in FTrunner.doTransform()");
				break;	
			}
			return freqResults;
		}
		
	    @Override
	    public void done() {					// called by EDT when doInBackground() finished
            try {
                // get() rethrows any exception from doInBackground into the catch below. It is
                // skipped after a cancel, but the plot is refreshed either way.
                if (!cancelled) {
						get();
                  }
                analysisParams.ftDoneActions();		// update the plot display
            } catch (Exception e) { 
                e.printStackTrace();
            } 
        }
		
	}
	
	private class FT2thread implements Runnable {
		
		public FT2thread() {
			
		}

		@Override
		public void run() {
			int nextFrame = stft2NextFrame.getAndIncrement();
			// Every frame must already have a part 1 result, which the join before part 2 ensures.
			while (nextFrame < nFrames) {
				// do some FT part 2 work - convert the complex array from the frame into a SpectrumBinList, post in the frameI spot
				freqResults[nextFrame]=runningTransforms[nextFrame].ftPart2(part1Result[nextFrame], nFreqs);
				nextFrame = stft2NextFrame.getAndIncrement();
			}
		}
	}
	
	private class FT1thread implements Runnable {
		int processorIdx;
		
		public FT1thread(int processorIdxIn) {
			processorIdx=processorIdxIn;
		}
		
		@Override
		public void run() {		// the main code to do the tranform
			// the FT part 1 the actual transform
			int nextFrame = stft1NextFrame.getAndIncrement();
			while (nextFrame < nFrames) {
				// Frame start in samples. With step 512, frame 3 starts at startSample+1536, and
				// it overlaps earlier frames when the step is smaller than the frame size.
				int offset = nextFrame * stepSize;
				int nextSample = startSample+offset;
				FourierTransform ourFT = new FourierTransform(analysisParams, ftProgressBars, processorIdx, nextFrame, nFrames, nextSample, frameSize, dFTfFTcZT);
				runningTransforms[nextFrame]=ourFT;
				switch (dFTfFTcZT) {
				case DFT:
					expandedWindowWidth = frameSize+analysisParams.getZeroPadding();
					// Every thread writes the same values here, because the inputs are shared.
					nFreqs = expandedWindowWidth/2 + 1;
					part1Result[nextFrame] = ourFT.functionDFTpart1();
					if (part1Result[nextFrame]==null) {
						// A null part 1 result means the transform was cancelled, so this thread
						// stops without taking more frames.
						return;								// triggered by cancel
					}
					break;
				case FFT:
					part1Result[nextFrame] = ourFT.functionFFTpart1(ourFT.getFinalInputComplex());
					if (part1Result[nextFrame]==null) {
						return;								// triggered by cancel
					}
					expandedWindowWidth=ourFT.getExpandedWindowWidth();
					nFreqs = expandedWindowWidth/2 + 1;	
					break;
				case CZT:
					double czt_t0 = 0.0;
					double czt_dT = 1.0/analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate();
					double czt_f0 = analysisParams.getCZTf0();
					double czt_deltaF = analysisParams.getCZTdeltaF();
					int czt_Nf = analysisParams.getCZTnF();
					part1Result[nextFrame] = ourFT.functionCZTpart1(ourFT.getFinalInputComplex(), czt_t0, czt_dT, czt_f0, czt_deltaF, czt_Nf);
					if (part1Result[nextFrame]==null) {
						return;								// triggered by cancel
					}
					
					expandedWindowWidth=ourFT.getExpandedWindowWidth();
					nFreqs = ourFT.getCztLength();
					break;
				default:
					JOptionPane.showMessageDialog(analysisParams,"Unknown FT type in FTrunner.FT1Thread()");
                    break;
				}
				nextFrame = stft1NextFrame.getAndIncrement();
				// Checked after each frame, so a cancel stops this thread at the next frame
				// boundary.
				if (cancelled) {
					return;
				}
			} // end while nextFrame < nFrames - we know we are done
		} // end Runnable.run
	} // end FT1thread
	
	
} // end class
