package roundtrip;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class is a list of SpectrumBins, which contains all the data for an 
 * analysed or synthesised waveform. It also has methods for setting, updating and sorting the SpectrumBins
 */
class SpectrumBinList 
{
	/**
	 * minFreq/maxFreq and minAmp/maxAmp are cached. Every method that changes bins must keep them
	 * matching the list.
	 */
	private ArrayList<SpectrumBin> bins;
	private double minFreq=0.0;
	private double maxFreq=0.0;
	private double minAmp=0.0;
	private double maxAmp=0.0;
	
	public SpectrumBinList()
	{
		bins= new ArrayList<>();
		bins.clear(); // Make it clear by default.
		// A new, empty list reports min as MAX_VALUE and max as MIN_VALUE, so the maximum of a
		// silent analysis stays positive for Log Rel. to divide by; a cleared one reports max as
		// -MAX_VALUE. Callers should check getSize() before using the range.
		minFreq=Double.MAX_VALUE;
		maxFreq=Double.MIN_VALUE;
		minAmp=Double.MAX_VALUE;
		maxAmp=Double.MIN_VALUE;
	}
	
	   /**
	    * Method sets minFreq and maxFreq according to bins.
	    */
		private void setMinMaxFreq()
		{	
			// A full rescan is needed after a removal or edit, because the old extreme may be
			// gone. Updating in place could only widen the range.
			minFreq=Double.MAX_VALUE;	// Reset min and max to worst-case values
			maxFreq=-Double.MAX_VALUE;
			if (bins.isEmpty())
				 return;
			else {
				for(int i=0;i<bins.size();i++)
				{
					maxFreq =Math.max(maxFreq,bins.get(i).getFreqFactor());
					minFreq =Math.min(minFreq,bins.get(i).getFreqFactor());
				}
			}
		}
		
		
		   /**
		    * Method sets minAmp and maxAmp according to bins.
		    */
			private void setMinMaxAmp()
			{	
				minAmp=Double.MAX_VALUE;	// Reset min and max to worst-case values
				maxAmp=-Double.MAX_VALUE;
				if (bins.isEmpty())
					 return;
				else {
					for(int i=0;i<bins.size();i++)
					{
						maxAmp=Math.max(maxAmp,bins.get(i).getAmplitude());
						minAmp=Math.min(minAmp,bins.get(i).getAmplitude());
					}
				}
			}

		public int getSize()
		{
			return bins.size();
		}
		
		void addSpectrumBin(SpectrumBin bin)
		{
			bins.add(bin);
			// Adding can only widen the range, so comparing with the new bin is enough and no
			// rescan is needed.
			maxFreq =Math.max(maxFreq,bin.getFreqFactor());
			minFreq =Math.min(minFreq,bin.getFreqFactor());
			maxAmp=Math.max(maxAmp,bin.getAmplitude());
			minAmp=Math.min(minAmp,bin.getAmplitude());
		}
		
		public SpectrumBin getBinByIndex(int idx)
		{
			return bins.get(idx);
		}
		
		public double[] getFrequenciesAsArray()
		{
			double[] tmp=new double[bins.size()];
			for (int i=0;i<bins.size();i++)
			{
				tmp[i]=bins.get(i).getFreqFactor();
			}
			return tmp;
		}
		
		public double[] getAmplitudesAsArray()
		{
			double[] tmp=new double[bins.size()];
			for (int i=0;i<bins.size();i++)
			{
				tmp[i]=bins.get(i).getAmplitude();
			}
			return tmp;
		}
		
		public void removeBinByIndex(int idx)
		{
			bins.remove(idx);
			setMinMaxFreq();
			setMinMaxAmp();
		}
		
		public void clearBinList()
		{
			bins.clear();
			minFreq=Double.MAX_VALUE;
			maxFreq=-Double.MAX_VALUE;
			minAmp=Double.MAX_VALUE;
			maxAmp=-Double.MAX_VALUE;
		}
		
		public double getMaxFreq()
		{
			return maxFreq;
		}
		
		public double getMinFreq()
		{
			return minFreq;
		}
			
		public double getMaxAmp()
		{
			return maxAmp;
		}
		
		public double getMinAmp()
		{
			return minAmp;
		}
		
		/**
		 * Only the frequency range is rescanned. The amplitude range is not affected.
		 */
		public void setFrequencyOfIndex(int index, double freq)
		{
			SpectrumBin bin=bins.get(index);
			bin.setFreqFactor(freq);
			bins.set(index, bin);
			setMinMaxFreq();
		}
		
		public void setAmplitudeOfIndex(int index, double amp)
		{
			SpectrumBin bin=bins.get(index);
			bin.setAmplitude(amp);
			bins.set(index, bin);
			setMinMaxAmp();
		}
		
		/**
		 * Phase has no cached range, so there is nothing to update.
		 */
		public void setPhaseOfIndex(int index, double phase)
		{
			SpectrumBin bin=bins.get(index);
			bin.setPhase(phase);
			bins.set(index, bin);
		}
		
		/**
		 * Converts radians to degrees in all bins
		 */
		public void radToDeg()
		{
			// There is no record of the current unit. A second call converts the values again, for
			// example π becomes 180 and then about 10313.
			for (int i=0;i<bins.size();i++)
			{
				SpectrumBin tmp = bins.get(i);
				tmp.setPhase(Math.toDegrees(tmp.getPhase()));
				bins.set(i, tmp);
			}
		}
		
		/**
		 * Generates a list of bins representing a waveform of the Sawtooth type
		 * @param n number of bins 
		 * @param lin linear decay (otherwise it's geometric)
		 * @param x decay factor for the geometric type
		 */
		public void makeSawtooth(int n, boolean lin, double x)
		{
			// Harmonics run 1..n, and n<=0 leaves the list empty. Linear with n=3 gives amplitudes
			// 1, 0.5, 0.333. Geometric with x=0.5 gives 1, 0.5, 0.25.
			clearBinList();
			for(int i = 1; i <= n; ++i) {
	            // Set the frequency
	            double freq = i;
	            double amp = 1.0;

	            if (lin) { // Set the decay factor
	                amp = 1.0/i;
	            } else {
	                amp = Math.pow(x, i - 1);
	            }

				addSpectrumBin(new SpectrumBin(freq, amp, 0.0));
	        }
		}
		
		/**
		 * Generates a list of bins representing a waveform of the Square type
		 * @param n number of bins 
		 * @param lin linear decay (otherwise it's geometric)
		 * @param x decay factor for the geometric type
		 */
		public void makeSquare(int n, boolean lin, double x)
		{
			clearBinList();
			// This makes n odd harmonics 1, 3, …, 2n-1. The geometric exponent is i-1, so it takes
			// the values 0, 2, 4. With x=0.5 that gives 1, 0.25, 0.0625. Linear gives 1, 1/3, 1/5.
			for(int i = 1; i <= n*2; i+=2) {
	            // Set the frequency
	            double freq = i;
	            double amp = 1.0;

	            if (lin) { // Set the decay factor
	                amp = 1.0/i;
	            } else {
	                amp = Math.pow(x, i-1);
	            }

				addSpectrumBin(new SpectrumBin(freq, amp, 0.0));
	        } 
		}
		
		/**
		 * Generates a list of bins representing a waveform of the Triangle type
		 * @param n number of bins 
		 */
		public void makeTriangle(int n)
		{
			clearBinList();
			for(int i = 1; i <= n*2; i+=2) {
	            // Set the frequency
	            double freq = i;
	            // (i+3)/2 uses integer division, so the sign alternates. i=1 gives +1, i=3 gives
	            // -1/9 and i=5 gives +1/25. All phases stay 0, and the sign is carried in the
	            // amplitude.
	            double amp = (Math.pow(-1,((i+3)/2)))*(1.0/(i*i));

				addSpectrumBin(new SpectrumBin(freq, amp, 0.0));
	        }
		}
		
		/**
		 * Sort the spectrum bins according to frequency, amplitude or phase. Ascending and descending methods included
		 * @param criterion FREQUENCYUP, FREQUENCYDOWN,AMPLITUDEUP, AMPLITUDEDOWN, ... 
		 */
		public void sortBins(SpectrumSortBy criterion)
		{
			// Every enum constant is handled. A null criterion throws NullPointerException.
			switch(criterion)
			{
				case FREQUENCYUP:
					bins.sort(new FreqSorterUp());
					break;
				case AMPLITUDEUP:
					bins.sort(new AmpSorterUp());
					break;
				case PHASEUP:
					bins.sort(new PhaseSorterUp());
					break;
				case FREQUENCYDOWN:
					bins.sort(new FreqSorterDown());
					break;
				case AMPLITUDEDOWN:
					bins.sort(new AmpSorterDown());
					break;
				case PHASEDOWN:
					bins.sort(new PhaseSorterDown());
					break;
			}
		}
		
		public enum SpectrumSortBy
		{
			FREQUENCYUP,
			AMPLITUDEUP,
			PHASEUP,
			FREQUENCYDOWN,
			AMPLITUDEDOWN,
			PHASEDOWN
		}
		
		/**
		 * Comparator classes
		 */
		private class PhaseSorterUp implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getPhase() < o2.getPhase()) return -1;
			if(o1.getPhase() > o2.getPhase()) return 1;
			if(o1.getPhase() == o2.getPhase()) return 0;
			return 0;
			}
		}
		
		private class PhaseSorterDown implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getPhase() > o2.getPhase()) return -1;
			if(o1.getPhase() < o2.getPhase()) return 1;
			if(o1.getPhase() == o2.getPhase()) return 0;
			return 0;
			}
		}
		
		private class FreqSorterUp implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getFreqFactor() < o2.getFreqFactor()) return -1;
			if(o1.getFreqFactor() > o2.getFreqFactor()) return 1;
			if(o1.getFreqFactor() == o2.getFreqFactor()) return 0;
			return 0;
			}
		}
		
		private class FreqSorterDown implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getFreqFactor() > o2.getFreqFactor()) return -1;
			if(o1.getFreqFactor() < o2.getFreqFactor()) return 1;
			if(o1.getFreqFactor() == o2.getFreqFactor()) return 0;
			return 0;
			}
		}
		
		private class AmpSorterUp implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getAmplitude() < o2.getAmplitude()) return -1;
			if(o1.getAmplitude() > o2.getAmplitude()) return 1;
			if(o1.getAmplitude() == o2.getAmplitude()) return 0;
			return 0;
			}
		}
		
		private class AmpSorterDown implements Comparator<SpectrumBin>
		{
			@Override
			public int compare(SpectrumBin o1, SpectrumBin o2) {
			if(o1.getAmplitude() > o2.getAmplitude()) return -1;
			if(o1.getAmplitude() < o2.getAmplitude()) return 1;
			if(o1.getAmplitude() == o2.getAmplitude()) return 0;
			return 0;
			}
		}
}
