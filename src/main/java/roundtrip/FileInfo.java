/*
 * Collects metadata rows and a file name, then shows them as an HTML table in a read-only editor
 * pane inside its own window. Callers add rows with add(name, contents, units) and set the name
 * with addFilename; showWindow then assembles the whole page into buffer and displays it. The
 * Export button writes that same buffer to a UTF-8 file the user picks, Print prints the pane with
 * a page-number footer, and Close disposes the window. Export therefore writes the page as built
 * by the most recent showWindow call.
 */
package roundtrip;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

class FileInfo extends JFrame {

	/**
	 * A JFrame with an editor pane to be used to list out file contents information
	 */
	
	private static final long serialVersionUID = 1L;
	
	// useable format string <tag>text</tag>\n or <tag>\n, then use </tag>
	//      must follow - for h1 style set margins to 0
	private String buffer;					// StringBuilder might be more efficient, but this isn't an issue
	private String h1 = "<h1 style=\"margin-bottom:0px\">";
	private String h2 = "<h2 style=\"margin-bottom:0px\">";
	
	private String filename, content;			// file name and table rows
	private JButton exportButton = new JButton("Export");
	private String exportButtonTip = "Export report to an html file.";
	private JButton printButton = new JButton("Print");
	private String printButtonTip = "Print the summary report. Note the number of pages is not available in the print dialog.";
	private JButton closeButton = new JButton("Close");
	private String closeButtonTip = "Close the summary.";
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
	/**
	 * Empty until the first export; it then holds the folder of the last file chosen, so the next
	 * save dialog opens there.
	 */
	private String currentExportDir="";
	private BufferedWriter outBuffer=null;	// file buffer
	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";

	
	private JFrame infoFrame; 				// access to 'this' from ActionListener
	private JEditorPane htmlPane;
	private JScrollPane infoScrollPane;
	
	public FileInfo() {
		infoFrame = this;
		content = " ";
		htmlPane = new JEditorPane("text/html", buffer);		// turn into HTML panel
		htmlPane.setEditable(false);
		infoScrollPane = new JScrollPane(htmlPane);

		printButton.setToolTipText(printButtonTip);
		printButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					htmlPane.print(null, new MessageFormat("Page - {0}"));
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		});

		exportButton.setToolTipText(exportButtonTip);
		exportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// On the first export the chooser starts in the user's home directory.
				if (currentExportDir=="") {
					currentExportDir=System.getProperty("user.home");
				}
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Save Report to HTML File");
				expChooser.setMultiSelectionEnabled(false);
				expChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("HTML files", "htm","html");
				expChooser.setFileFilter(filter);
				expChooser.setFileHidingEnabled(true);
				int expChoice = expChooser.showSaveDialog(infoFrame);
				if (expChoice != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File saveFile = expChooser.getSelectedFile();
				currentExportDir=saveFile.getParent();
				// An existing file is overwritten only after the user confirms with Yes.
				if (saveFile.exists()) {
                  	int newOverwriteSelection=JOptionPane.showConfirmDialog(infoFrame, newOverwriteDialog, "That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  	if (newOverwriteSelection != JOptionPane.YES_OPTION) {
                  		return;
                  	}
                }
				try {
					// createNewFile only makes an empty file when none exists; the
					// FileOutputStream then truncates any existing file, so a confirmed overwrite
					// replaces the old content completely.
					saveFile.createNewFile();
					String path=saveFile.getAbsolutePath();
					Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
					outBuffer=new BufferedWriter(outWriter);
				}catch (IOException ex) {
					JOptionPane.showMessageDialog(infoFrame, "Output File: IO Exception opening file for write" + ex.getMessage());
					return;
			
				}
				try {
					// write to the file
					outBuffer.write(buffer);
					outBuffer.flush();
					outBuffer.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any error from this second close is ignored so the error dialog below still
					// appears.
					try { outBuffer.close(); } catch (IOException c) { }
					JOptionPane.showMessageDialog(infoFrame, "Output File: Exception writing file " + ex.getMessage());
				}
			}
		});

		closeButton.setToolTipText(closeButtonTip);
		closeButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				infoFrame.dispose();
			}
			
		});
		
		JPanel buttonPanel=new JPanel(flowLayoutCenter);
		buttonPanel.add(exportButton);
		buttonPanel.add(printButton);
		buttonPanel.add(closeButton);
		
		Box overallPanel = Box.createVerticalBox();
		overallPanel.add(infoScrollPane);
		overallPanel.add(buttonPanel);
		add(overallPanel);
		pack();
		// The window stays hidden until showWindow. setSize comes after pack, so the window is 600
		// by 600 whatever size pack chose.
		this.setVisible(false);
		setSize(600,600);
		
	}
	
	void showWindow() {							// builds the HTML report and shows the window
		// set up the panel buffer
		buffer="";										// brand new
		appendString("<html><head><title>Fourier Round Trip</title>");
		// Makes the table fill the pane's width and lets long words in cells wrap instead of
		// widening the table.
		appendString("<style>table {width: 100%;}table td {word-wrap: break-word;</style>");

		appendString("</head>");
		appendString(h1+"Input File Info</h1>");
		appendString(h2+"File: "+filename+"</h2>");
		appendString("<table  border=\"1\">");
		appendString("<tr> <th>Name</th> <th>Contents</th> <th>Units / Flags</th> </tr>");
		appendString(content);
		appendString("</table></body></html>");
		htmlPane.setText(buffer);
		// Moves the caret to the top so the pane opens scrolled to the start of the report.
		htmlPane.setCaretPosition(0);
		infoFrame.setVisible(true);
		infoFrame.revalidate();
		infoFrame.repaint();
	}
		
	private void appendString(String in) {
		// Every fragment ends with a newline, so the exported file has one fragment per line.
		buffer=buffer+in+"\n";
	}
	
	/**
	 * Each call adds one table row, with the three strings inserted as HTML text. For example,
	 * add("Rate", "44100", "Hz") appends <tr><td>Rate<td>44100<td>Hz</tr> and a newline.
	 */
	public void add(String type, String info, String units) {
		content=content+"<tr>";
		content=content+"<td>"+type+"<td>"+info+"<td>"+units;
		content=content+"</tr>\n"; 
	}
	
	/**
	 * Also sets the window title. Call it before showWindow so the name appears in the File
	 * heading.
	 */
	public void addFilename(String name) {
		filename = name;
		infoFrame.setTitle("File Metadata of "+filename);
	}

	public String getFilename() {
		return(filename);
	}
	
}
