package roundtrip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

/**
 * One channel of a PCM WAV file, or of a synthesised wave, as sample values for the Analysis
 * window. The file is parsed here chunk by chunk, so the Info report can list its chunks and its
 * LIST/INFO tags.
 */
class RawWavFile
{
	enum PostProcessing { Logic1 }

	private static final double dBFloor = -100.0;					// level of silent samples in the log wave
	private static final double floorRatio = Math.pow(10.0, dBFloor / 20.0);

	private FRTmain mainGUI;
	private File file;
	private FileInfo infoWindow;									// the report shown by Info
	private String errorText = "";									// why the file cannot be read, one line per error
	private double[] audioLin;										// the channel read, as signed sample values
	private double[] audioLog;										// the same in dB relative to absMaxAmplitude
	private double absMaxAmplitude;									// largest absolute sample of all channels
	private int sampleRate;
	private int sampleSize;											// bits per sample
	private int channelActuallyRead;

	RawWavFile(FRTmain mainGUI, File file)
	{
		this.mainGUI = mainGUI;
		this.file = file;
	}

	/**
	 * From the synthesiser: signed little-endian mono bytes of sampleSize bits.
	 */
	RawWavFile(FRTmain mainGUI, byte[] sound, int sampleRate, int sampleSize)
	{
		this.mainGUI = mainGUI;
		this.sampleRate = sampleRate;
		this.sampleSize = sampleSize;
		int bytes = sampleSize / 8;
		decode(sound, 0, sound.length / bytes, 1, bytes, 0, false);
		infoWindow = new FileInfo();
		infoWindow.addFilename("Synthesis");
		infoWindow.add("Source", "Sent from the Synthesis tab", "");
		addFormatRows("PCM signed", 1, (long)sampleRate * bytes, bytes);
	}

	/**
	 * Reads the file with the channel selected in the Analysis tab, shows why if it cannot be
	 * read, then for Logic1 hands the number of errors to postNewLogic, which opens the window
	 * only when there are none.
	 */
	public void readFile(PostProcessing post)
	{
		AnalysisParameters params = mainGUI.getAnalysisParamsWindow();
		int errors = readWave(params.getChannel(), params.getFileSize());
		if(errors != 0)
			JOptionPane.showMessageDialog(mainGUI, errorText, "Cannot read " + file.getName(), JOptionPane.ERROR_MESSAGE);
		if(post == PostProcessing.Logic1)
			params.postNewLogic(errors);
	}

	/**
	 * Parses the RIFF chunks and takes channel (0 left, 1 right; a mono file gives channel 0).
	 * Returns the number of errors, whose reasons are left in errorText; shows no dialog.
	 */
	int readWave(int channel, long fileSize)
	{
		int errors = 0;
		infoWindow = new FileInfo();
		infoWindow.addFilename(file.getAbsolutePath());
		infoWindow.add("File size", "" + fileSize, "bytes");
		try
		{
			byte[] in = Files.readAllBytes(file.toPath());
			if(in.length < 12 || !text(in, 0, 4).equals("RIFF") || !text(in, 8, 4).equals("WAVE"))
			{
				errorText = "Not a RIFF/WAVE file.";
				return 1;
			}
			int fmt = -1, data = -1;								// where the fmt and data contents start
			long dataSize = 0;
			long pos = 12;
			while(pos + 8 <= in.length)
			{
				String id = text(in, (int)pos, 4);
				long size = get(in, (int)pos + 4, 4) & 0xffffffffL;
				infoWindow.add("Chunk '" + id + "'", "" + size, "bytes");
				if(id.equals("fmt "))
					fmt = (int)pos + 8;
				if(id.equals("data"))
				{
					data = (int)pos + 8;
					dataSize = Math.min(size, in.length - data);	// a cut-off file keeps what it has
				}
				if(id.equals("LIST") && text(in, (int)pos + 8, 4).equals("INFO"))
					readTags(in, (int)pos + 12, (int)(pos + 8 + size));
				pos += 8 + size + (size & 1);						// chunks are word aligned
			}
			if(fmt < 0)
			{
				errorText += "No 'fmt ' chunk.\n";
				++errors;
			}
			if(data < 0)
			{
				errorText += "No 'data' chunk.\n";
				++errors;
			}
			if(errors != 0)
				return errors;

			int tag = get(in, fmt, 2) & 0xffff;
			String format = "PCM";
			if(tag == 0xfffe)										// WAVE_FORMAT_EXTENSIBLE: the sub-format GUID starts with the tag
			{
				tag = get(in, fmt + 24, 2) & 0xffff;
				format = "PCM (extensible)";
			}
			int channels = get(in, fmt + 2, 2);
			sampleRate = get(in, fmt + 4, 4);
			long byteRate = get(in, fmt + 8, 4) & 0xffffffffL;
			int blockAlign = get(in, fmt + 12, 2);
			sampleSize = get(in, fmt + 14, 2);
			if(tag != 1)
			{
				errorText = "Format " + tag + " is not PCM; only PCM files can be read.";
				return 1;
			}
			if(channels < 1 || (sampleSize != 8 && sampleSize != 16 && sampleSize != 24 && sampleSize != 32))
			{
				errorText = "Cannot read " + channels + " channels of " + sampleSize + " bits; only 8, 16, 24 and 32 bits.";
				return 1;
			}
			int bytes = sampleSize / 8;
			channelActuallyRead = channel < channels ? channel : 0;
			decode(in, data, (int)(dataSize / (channels * bytes)), channels, bytes, channelActuallyRead, true);
			addFormatRows(format, channels, byteRate, blockAlign);
		}
		catch(IOException e)
		{
			errorText = "Cannot read the file: " + e.getMessage();
			return 1;
		}
		catch(IndexOutOfBoundsException e)
		{
			errorText = "The file is damaged: a chunk runs past the end of the file.";
			return 1;
		}
		return 0;
	}

	/**
	 * Takes one channel of the interleaved little-endian samples; 8-bit WAV data is unsigned
	 * (offset8) and is centred on 0.
	 */
	private void decode(byte[] in, int start, int frames, int channels, int bytes, int channel, boolean offset8)
	{
		audioLin = new double[frames];
		audioLog = new double[frames];
		absMaxAmplitude = 0;
		for(int f = 0; f < frames; ++f)
			for(int c = 0; c < channels; ++c)
			{
				int sample = get(in, start + (f * channels + c) * bytes, bytes);
				if(bytes == 1 && offset8)
					sample = (sample & 0xff) - 128;
				absMaxAmplitude = Math.max(absMaxAmplitude, Math.abs((double)sample));
				if(c == channel)
					audioLin[f] = sample;
			}
		for(int i = 0; i < frames; ++i)
		{
			double ratio = Math.abs(audioLin[i]) / absMaxAmplitude;		// NaN for an all-silent wave, which gets the floor too
			audioLog[i] = ratio > floorRatio ? 20.0 * Math.log10(ratio) : dBFloor;
		}
	}

	// the INFO sub-chunks between start and end: id, size and text
	private void readTags(byte[] in, int start, int end)
	{
		int p = start;
		while(p + 8 <= end)
		{
			int size = get(in, p + 4, 4);
			infoWindow.add("Tag " + text(in, p, 4), text(in, p + 8, size).trim(), "");	// trim drops the null padding
			p += 8 + size + (size & 1);
		}
	}

	private void addFormatRows(String format, int channels, long byteRate, int blockAlign)
	{
		infoWindow.add("Format", format, "");
		infoWindow.add("Channels", "" + channels, "");
		infoWindow.add("Sample rate", "" + sampleRate, "samples/s");
		infoWindow.add("Byte rate", "" + byteRate, "bytes/s");
		infoWindow.add("Block align", "" + blockAlign, "bytes");
		infoWindow.add("Bits per sample", "" + sampleSize, "bits");
		infoWindow.add("Frames", "" + audioLin.length, "");
		infoWindow.add("Duration", String.format("%.3f", (double)audioLin.length / sampleRate), "s");
		infoWindow.add("Channel read", "" + channelActuallyRead, "0 left, 1 right");
	}

	// n bytes at p, little-endian, signed by the top byte
	private static int get(byte[] in, int p, int n)
	{
		int value = in[p + n - 1];
		for(int i = n - 2; i >= 0; --i)
			value = (value << 8) | (in[p + i] & 0xff);
		return value;
	}

	private static String text(byte[] in, int p, int n)
	{
		return new String(in, p, n, StandardCharsets.ISO_8859_1);
	}

	public FileInfo getInfoWindow(){return infoWindow;}
	public double[] getAudioLin(){return audioLin;}
	public double[] getAudioLog(){return audioLog;}
	public double getAbsMaxAmplitude(){return absMaxAmplitude;}
	public double getMaxAbsSample(){return Math.pow(2, sampleSize - 1);}		// full scale, e.g. 32768 for 16 bits
	public int getSampleRate(){return sampleRate;}
	public int getFrameLength(){return audioLin.length;}
	public int getChannelActuallyRead(){return channelActuallyRead;}
	public int getConvertedSampleSize(){return sampleSize;}					// play() packs signed little-endian mono samples of this size
	public int getConvertedBytesPerChannel(){return sampleSize / 8;}
}
