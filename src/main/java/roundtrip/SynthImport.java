/*
 * Reads a separator-delimited text file that describes a synthesised spectrum. The first line
 * "sep=X" sets a one-character separator, and the Description, Frequency and Noise lines then set
 * values on the main GUI's synth parameters. A fixed header line follows, and each later non-blank
 * line not starting with "//" becomes a SpectrumBin of frequency, amplitude and phase. Call
 * readFile before getHarmonics, which is null until then. Problems are collected into one error
 * string shown in a dialog, and a missing line or field is reported with the current line number.
 */
package roundtrip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class SynthImport 
{
	private File inFile;
	private BufferedReader in;			// input File
	/**
	 * One-based count of lines read, shown in every message as three digits, e.g. 4 becomes "004".
	 */
	private Integer inLineNo = 0;
	private String errors = "";
	private String sep = "|";

	private FRTmain mainGUI;
	private JFrame mainFrame;
	private SpectrumBinList harmonics;
	
	/**
	 * Numbers parse with the default locale, so the decimal separator in the file must match the
	 * user's locale.
	 */
	private NumberFormat genFormat = NumberFormat.getInstance(Locale.getDefault());


	/**
	 * In the regex this is a literal backslash followed by n, i.e. the two-character text "\n"
	 * written in the file.
	 */
	private static String findNewLine = "\\\\n";	// escaped newline in the text
	private static String replaceNewLine = "\n";	// real newline

	
	SynthImport(FRTmain parentGUI, File file)
	{
		mainGUI = parentGUI;
		mainFrame = parentGUI.getMainWindow();
		inFile = file;
	}
	
	boolean readFile()	// true if OK, false on error
	{
		String line = " ";
		inLineNo = 1;
		String[] parts;
		Number partD;
		errors = "";
		
		try
		{	in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), "UTF8") );
			
			// read parameters
			line = in.readLine();
			// check for sep=x at the start of the first line
			if(line == null || line.isEmpty()) 
			{	 JOptionPane.showMessageDialog(mainFrame, "First line of input file must be sep=; or sep=, etc.");
			 return false;
			}
			// The length check guarantees substring(4,5) exists; only the fifth character is used,
			// so "sep=;;" gives ";".
			if(line.startsWith("sep=") && line.length() > 4)
			{	sep = line.substring(4, 5);
				// get Description
				inLineNo++;
				line = in.readLine();
				// Pattern.quote makes separators such as "|" literal rather than regex operators,
				// and the -1 limit keeps trailing empty fields so field indexes stay stable.
				parts = line.split(Pattern.quote(sep), -1);
				if(!parts[0].equals("Description")) errors+="Description missing in line "+String.format("%03d", inLineNo)+"\n";
				// Rejoining from index 1 restores separators inside the description, so
				// "Description;a;b" yields "a;b".
				mainGUI.getSynthParams().setDescription(buildText(parts, sep, 1));	// everything from 1 onwards (comma in description)
				// get frequency, sampleRate
				inLineNo++;
				line = in.readLine();
				parts = line.split(Pattern.quote(sep), -1);
				if(!parts[0].equals("Frequency")) errors+="Frequency and sample rate missing in line "+String.format("%03d", inLineNo)+"\n";
				double realFreq = 440;
				partD = 0;
				// If parsing fails, partD stays 0, so the frequency set below is 0 while the error
				// is recorded.
				try { partD = genFormat.parse(parts[1]); } catch (NumberFormatException|ParseException|NullPointerException e) { errors += "Frequency invalid value in line "+String.format("%03d", inLineNo)+"\n";}
				realFreq = partD.doubleValue();
				mainGUI.getSynthParams().setFrequency(realFreq);
				int rate = 44000;
				// The rate uses Integer.parseInt, not the locale format, so "44,100" fails and
				// 44000 is kept.
				try { rate = Integer.parseInt(parts[2]); } catch (NumberFormatException|NullPointerException e) { errors += "Sample rate invalid value in line "+String.format("%03d", inLineNo)+"\n"; }
				mainGUI.getSynthParams().setFrequency(realFreq);
				mainGUI.getSynthParams().setSampleRate(rate);
				
				// get Noise
				inLineNo++;
				line = in.readLine();
				parts = line.split(Pattern.quote(sep), -1);
				if(!parts[0].equals("Noise")) errors+="Noise missing in line "+String.format("%03d", inLineNo)+"\n";
				// CHECKED for true or false with either case
				if( !(parts[1].toLowerCase().equals("true")) && !(parts[1].toLowerCase().equals("false")) )
				{	errors += "Noise invalid boolean in line "+String.format("%03d", inLineNo)+"\n";
				}
				// Boolean.valueOf is case-insensitive and yields false for any text other than
				// "true"; the check above records text that is neither value.
				Boolean result = Boolean.valueOf(parts[1]);	// case insensitive
				if(result==null) errors += "Noise invalid boolean in line "+String.format("%03d", inLineNo)+"\n";
				mainGUI.getSynthParams().setNoiseOn(result);
				try { partD = genFormat.parse(parts[2]); } catch (NumberFormatException|ParseException|NullPointerException e) { errors += "Noise invalid peak value in line "+String.format("%03d", inLineNo)+"\n"; }
				mainGUI.getSynthParams().setNoisePeak(partD.doubleValue());
				
				// get header line
				inLineNo++;
				line = in.readLine();
				// The header must match exactly, with the separator the file declares.
				if(!line.equals("Frequency"+sep+"Amplitude"+sep+"Phase")) errors+="Column titles missing or incorrect in line "+String.format("%03d", inLineNo)+"\n";
				
				// get the data
				harmonics = new SpectrumBinList();
				// Blank and "//" lines are skipped but still advance inLineNo, so reported line
				// numbers match the file.
				while((line = in.readLine()) != null)
				{	inLineNo++;
					if(line.trim().length() > 0 && !line.trim().startsWith("//"))
					{	parts = line.split(Pattern.quote(sep), -1);	// -1 (as an argument) implies trailing empty split strings are included
						partD = 0;
						try { partD = genFormat.parse(parts[0]); } catch (Exception n) { errors += "Invalid number in frequency in line "+String.format("%03d", inLineNo)+"\n";}
						double freq = partD.doubleValue();
						try { partD = genFormat.parse(parts[1]); } catch (Exception n) { errors += "Invalid number in amplitude in line "+String.format("%03d", inLineNo)+"\n";}
						double amp = partD.doubleValue();
						try { partD = genFormat.parse(parts[2]); } catch (Exception n) { errors += "Invalid number in phase in line "+String.format("%03d", inLineNo)+"\n";}
						double phase = partD.doubleValue();
						 
						// Errors collected from the header lines are reported here, at the first
						// data row, or after the loop when there is none. One bad row stops the
						// import, leaving only the earlier rows in harmonics.
						if(errors.equals(""))
						{	harmonics.addSpectrumBin(new SpectrumBin(freq, amp, phase));
						}
						else 
						{	JOptionPane.showMessageDialog(mainFrame, errors);
							return false;
						}
					}
				}
				// Reached when there are no data rows, so errors from the header lines are still
				// reported.
				if(!errors.equals(""))
				{	JOptionPane.showMessageDialog(mainFrame, errors);
					return false;
				}
			}	
			else
			{	JOptionPane.showMessageDialog(mainFrame, "First line of input file must be sep=; or sep=, etc.");
			 	return false;
			}
		}
	catch (IOException e) 
		{ JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception reading file"); 
			return false; }
	catch (NullPointerException|ArrayIndexOutOfBoundsException e) 
		{ JOptionPane.showMessageDialog(mainFrame, "Input File: line "+String.format("%03d", inLineNo)+" is missing or incomplete"); 
			return false; }
		
		finally
		{	try 
			{	if(in != null) in.close();	}
		catch (IOException f) 
		{ JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception closing input file after read error"); 
		return false; }
		}
		try 
		{	if(in != null) in.close();	}
		catch (IOException f) 
		{ JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception closing input file"); 
			return false; }

		return true;
	}
	
	/**
	 * Holds the rows added before an error if readFile stopped partway.
	 */
	public SpectrumBinList getHarmonics() { return harmonics; }	// accessor
	
    /**
     * Joins parts from start onward with sep and turns each escaped "\n" into a real newline,
     * writing the replacements back into parts; with sep ";" the parts {"Description","a\nb","c"}
     * give "a", a newline, then "b;c".
     */
    private static String buildText(String[] parts, String sep, int start)
    {
    	String buffer = "";
		Pattern pattern = Pattern.compile(findNewLine);

    	for(int k=start; k<parts.length; k++)
  	   {	if(k>start) buffer+=sep;
	   		Matcher matcher = pattern.matcher(parts[k]);
	   		parts[k] = matcher.replaceAll(Matcher.quoteReplacement(replaceNewLine));
	   		buffer+= parts[k];  
  	   }
    	return buffer;
    }


}
