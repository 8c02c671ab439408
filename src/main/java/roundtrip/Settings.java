/*
 * Shows and stores the program's colour palette in a window: colorList holds every named colour, a
 * non-editable table mirrors it row for row, and the public getters read entries by index fields
 * that initColorList assigns as it fills the list. The constructor fills the list before building
 * the table, because updatePaletteTable reads it. A double-click opens an editor for the selected
 * row, Export writes a separator line and one name/hex line per colour, Import reads such a file
 * back by matching names, and Reset rebuilds the defaults. After an accepted import, an edit or a
 * reset, this window and the synthesis and analysis windows of the main GUI are repainted when
 * they exist.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A JFrame whose single Colours tab holds the palette table above a row of four buttons.
 */
class Settings extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Fixed pixel widths for the Color, GreyScale and Hex columns; min, max and preferred are all
	 * set to the same value, and the Name column takes whatever width is left because the table
	 * resizes only its last column.
	 */
	private final static int col0Width = 70;
	private final static int col1Width = 70;
	private final static int col2Width = 90;

	private DefaultTableModel paletteTableModel = null;
	private JTable paletteTable = null;
	private JScrollPane paletteScroll;
	private LineBorder tlPanelsBorder = new LineBorder(Color.lightGray, 3);
	/**
	 * Points to this frame so the anonymous listeners below, where this means the listener, can
	 * use it as the dialog parent and repaint it.
	 */
	private JFrame prefsFrame;
	/**
	 * Main window, used as dialog parent for export and to reach the synthesis and analysis
	 * windows that must repaint after a colour changes.
	 */
	private FRTmain ourGUI;

	/**
	 * Each of these holds the position in colorList of one named colour, set in initColorList
	 * right after that entry is added; the getters read colorList at these positions, so
	 * reordering or inserting entries there needs the matching index to change too.
	 */
	private int synthesisBackground;
	private int analysisBackground;
	private int axisColor;
	private int axisGraticuleColor;
	private int plotColor;
	private int waveColor;
	private int refFigColor;
	private int conFigColor;
	private int refFigVectorColor;
	private int refFigCircleColor;
	private int refPointColor;
	private int conPointColor;
	private int soundColor;
	private int soundWindowColor;
	private int mark1Color;
	private int mark1ColorFull;
	private int mark2Color;
	private int mark2ColorFull;
	private int markZeroColor;
	private int cursorColor;
	private int messageColor;
	private int fftWindowColor;
	private int fftOverlapColor;
	private int fftFinalColor;
	private int ftStaleColor;
	private int avgWaveColor;
	private int decayInterpolationColor;
	private int decayInterpolationColorFull;
	private int spectrumNotesColor;
	private int spectrumHarmonicsColor;

	/**
	 * Replaced by a new list on each initColorList call; editing and importing only use set on
	 * existing positions, so the size and order, and with them the index fields, stay as
	 * initColorList left them.
	 */
	private java.util.List<GraphicsColor> colorList; // storage for all the colours

	private JButton buttonExport = new JButton("Export");
	private JButton buttonImport = new JButton("Import");
	private JButton buttonDefaults = new JButton("Reset to Defaults");
	private JButton buttonClose = new JButton("Close");

	private String exportTip = "Export all the colours to a file.";
	private String importTip = "Import colours from a previously exported file.";
	private String defaultstip = "Reset all the colours to their original values - you might want to export them first!";
	private String closeTip = "Close the window.";

	/**
	 * Empty until the first export; then the parent directory of the last saved file, so the next
	 * save dialog opens there.
	 */
	private String currentExportDir = "";

	/**
	 * Writer for the current export; opened and closed within one Export click.
	 */
	private BufferedWriter outBuffer = null;

	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";

	/**
	 * Path and directory of the last imported file; the directory becomes the start folder of the
	 * next Import dialog, with the user's home used while it is empty.
	 */
	private String myFilePath = "";
	private String myFileDir = "";
	/**
	 * Reader for the current import, closed in the finally block of the Import listener.
	 */
	private BufferedReader in;

	/**
	 * Builds the whole window and wires every button; nothing here makes it visible.
	 */
	Settings(FRTmain mainGUI)
	{ // constructor

		prefsFrame = this;
		ourGUI = mainGUI;

		initColorList();

		String[] paletteHeader =
		{ "Color", "GreyScale", "Hex", "Name" };
		// Four columns and no rows; rows are added by updatePaletteTable. Cells are never
		// editable, so colour changes go only through the editor dialog opened by a double-click.
		paletteTableModel = new DefaultTableModel(0, 4)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				// This causes all cells to be not editable
				return false;
			}
		};
		paletteTableModel.setColumnIdentifiers(paletteHeader);

		// Now create the table:
		// this sets up the border for the selected rows
		paletteTable = new JTable(paletteTableModel)
		{
			private static final long serialVersionUID = 1L;
			// The selected row gets a one-pixel red line top and bottom; both highlight and
			// noHighlight keep one pixel of padding left and right so the cell contents don't
			// shift when the selection changes.
			private Border outside = new MatteBorder(1, 0, 1, 0, Color.RED);
			private Border inside = new EmptyBorder(0, 1, 0, 1);
			private Border highlight = new CompoundBorder(outside, inside);
			private Border noHighlight = new EmptyBorder(0, 1, 0, 1);

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
			{
				Component c = super.prepareRenderer(renderer, row, column);
				// Casting to JComponent is needed to set a border; it holds only if each renderer
				// used here returns a JComponent.
				JComponent jc = (JComponent) c;
				if (isRowSelected(row))
				{
					jc.setBorder(highlight);
				}
				else
				{
					jc.setBorder(noHighlight);
				}
				return c;
			}
		};
		// Single selection because editActions works on getSelectedRow, the one selected row.
		paletteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		paletteTable.setFont(new Font("Monospaced", Font.PLAIN, 12));

		// renderers for the color and greyscale columns
		paletteTable.getColumnModel().getColumn(0).setCellRenderer(new UtilTableColorRenderer());
		// Columns 0 and 1 both hold the same Color object; only these renderers make them show
		// differently.
		paletteTable.getColumnModel().getColumn(1).setCellRenderer(new UtilTableGreyRenderer());

		// try to force the col widths
		paletteTable.getColumnModel().getColumn(0).setMinWidth(col0Width);
		paletteTable.getColumnModel().getColumn(0).setMaxWidth(col0Width);
		paletteTable.getColumnModel().getColumn(0).setPreferredWidth(col0Width);
		paletteTable.getColumnModel().getColumn(1).setMinWidth(col1Width);
		paletteTable.getColumnModel().getColumn(1).setMaxWidth(col1Width);
		paletteTable.getColumnModel().getColumn(1).setPreferredWidth(col1Width);
		paletteTable.getColumnModel().getColumn(2).setMinWidth(col2Width);
		paletteTable.getColumnModel().getColumn(2).setMaxWidth(col2Width);
		paletteTable.getColumnModel().getColumn(2).setPreferredWidth(col2Width);

		// Create the Scroll pane to show it in
		paletteScroll = new JScrollPane(paletteTable);
		paletteScroll.setPreferredSize(new Dimension(600, 450));

		// Fills the rows now that colorList exists.
		updatePaletteTable();

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(paletteScroll, BorderLayout.CENTER);

		TitledBorder tlColorTitle = new TitledBorder(tlPanelsBorder, "", TitledBorder.LEFT, TitledBorder.TOP);
		tablePanel.setBorder(tlColorTitle);

		paletteTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// double click listener
		paletteTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent me)
			{
				// Only a double click edits; a single click just selects the row, which
				// editActions then reads.
				if (me.getClickCount() == 2)
				{
					editActions();
				}
			}
		});

		JPanel colorsPanel = new JPanel();

		colorsPanel.add(tablePanel);
		JPanel buttonsPanel = new JPanel();

		buttonsPanel.add(buttonExport);
		buttonsPanel.add(buttonImport);
		buttonsPanel.add(buttonDefaults);
		buttonsPanel.add(buttonClose);

		buttonExport.setToolTipText(exportTip);
		buttonExport.addActionListener(new ActionListener()
		{

			// open a save dialog to a csv file
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (currentExportDir == "")
				{
					// No export yet, so start in the user's home directory.
					currentExportDir = System.getProperty("user.home");
				}
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Export Colours to File");

				int expChoice = expChooser.showSaveDialog(ourGUI);
				if (expChoice != JFileChooser.APPROVE_OPTION)
				{
					return;
				}
				File saveFile = expChooser.getSelectedFile();

				// The folder is remembered even if the overwrite question below is declined.
				currentExportDir = saveFile.getParent();
				// does this file already exist?
				if (saveFile.exists())
				{
					int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI, newOverwriteDialog, "That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					// Only Yes overwrites the file. No or closing the dialog cancels.
					if (newOverwriteSelection != JOptionPane.YES_OPTION)
					{
						return;
					}
				}

				// and write it
				// create and open an output buffer
				try
				{
					// createNewFile returns false, without error, when the file already exists;
					// the FileOutputStream below then truncates it, which is how an agreed
					// overwrite happens.
					saveFile.createNewFile();
					String path = saveFile.getAbsolutePath();
					// Output is UTF-8 text, matching the UTF8 reader used by Import.
					Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
					outBuffer = new BufferedWriter(outWriter);
				}
				catch (IOException ex)
				{
					JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening file for write");
					return;
				}
				// write the file output
				try
				{
					// The separator is a comma unless the format locale also uses a comma as its
					// decimal separator, in which case it is a semicolon; e.g. in a comma-decimal
					// locale the file starts with sep=; followed by lines such as Axis
					// Color;0xb5000000.
					char decSep = new DecimalFormatSymbols(Locale.getDefault(Locale.Category.FORMAT)).getDecimalSeparator();
					String sep = ",";
					if (sep.equals(new String(new char[]
					{ decSep })))
					{
						sep = ";";
					}
					// The first line is exactly five characters, sep= plus one separator, which is
					// the shape Import checks for before reading any colours.
					outBuffer.write("sep=" + sep + "\n");
					String buffer = "";
					for (int i = 0; i < colorList.size(); i++)
					{
						GraphicsColor c = colorList.get(i);
						// One line per colour in list order: name, separator, hex ARGB from
						// stringFromColor.
						buffer = buffer + c.getName() + sep + stringFromColor(c.getColor()) + "\n";
					}
					outBuffer.write(buffer);
					outBuffer.flush();
					outBuffer.close();
				}
				catch (Exception ex)
				{ // include the underlying IO exceptions if they arise.
					try
					{
						// Release the file handle even after a failed write.
						outBuffer.close();
					}
					catch (IOException f)
					{ // the write error is reported below
					}
					JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file: " + ex.getMessage());
				}
			}
		});

		buttonImport.setToolTipText(importTip);
		buttonImport.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{

				String ourOpenRoot = "";
				if (myFileDir.equals(""))
				{
					ourOpenRoot = System.getProperty("user.home");
				}
				else
				{
					ourOpenRoot = myFileDir;
				}

				JFileChooser openChooser = new JFileChooser(ourOpenRoot);
				openChooser.setDialogTitle("Open an Existing File");

				int openChoice = openChooser.showOpenDialog(prefsFrame);
				if (openChoice != JFileChooser.APPROVE_OPTION)
				{
					return;
				}

				File chosenOpenFile = openChooser.getSelectedFile();
				myFilePath = chosenOpenFile.getAbsolutePath();

				myFileDir = chosenOpenFile.getParent(); // the selected directory
				String line = " ";
				String sep = ";";
				String errors = "";

				try
				{
					in = new BufferedReader(new InputStreamReader(new FileInputStream(myFilePath), "UTF8"));
					line = in.readLine();
					// Accepts only a first line of exactly five characters starting with lowercase
					// sep, such as sep=; or sep=,; anything else, including an empty file, ends
					// the import with nothing changed. The return still passes through finally,
					// which closes the reader.
					if (line == null || line.isEmpty() || line.length() != 5 || line.startsWith("sep") == false)
					{
						JOptionPane.showMessageDialog(prefsFrame, "First line of input file must be Sep; or Sep, etc.");
						return;
					}
					// The fifth character is the separator: for sep=; it is the semicolon.
					sep = line.substring(4, 5);
					while ((line = in.readLine()) != null)
					{
						// Blank lines and lines starting with // are skipped, so such a file can
						// carry comments.
						if (line.trim().length() <= 0 || line.trim().startsWith("//"))
						{
							continue;
						}
						// The separator is taken literally, whatever character the file
						// declares. The -1 limit keeps trailing empty fields.
						String[] parts = line.split(Pattern.quote(sep), -1);
						// Colours are matched by name, not by position, so lines may come in any
						// order and names absent from the file keep their current colour; unknown
						// names are gathered and reported together at the end.
						int idx = getIndexOfColor(parts[0]);
						if (idx < 0)
						{
							errors += " " + parts[0];
							continue;
						}
						// A line with no separator or an unparsable hex value stops the import at
						// that line; colours set from earlier lines stay in colorList.
						Color inColor = parts.length > 1 ? colorFromString(parts[1]) : null;
						if (inColor == null)
						{
							JOptionPane.showMessageDialog(prefsFrame, "Input File: invalid color " + line + "\nReading stopped.");
							return;
						}

						// set replaces the entry at its existing index, keeping the list order the
						// index fields rely on.
						colorList.set(idx, new GraphicsColor(parts[0], inColor));
					}
					// now update the panel and repaint

					if (!errors.equals(""))
					{
						JOptionPane.showMessageDialog(prefsFrame, "Input file: the following colors are not used:" + errors);
					}

					// Rebuild the rows from colorList, then repaint so the new colours show.
					updatePaletteTable();
					prefsFrame.repaint();
					// The synthesis and analysis windows may not exist yet, hence the null checks.
					if (ourGUI.getSynthParams().getSynthesisWindow() != null)
					{
						ourGUI.getSynthParams().getSynthesisWindow().repaint();
					}
					if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null)
					{
						ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
					}
				}
				catch (IOException eio)
				{
					JOptionPane.showMessageDialog(prefsFrame, "Input File: IO Exception reading file: "+eio.getMessage());
				}
				finally
				{
					try
					{
						if (in != null)
						{
							in.close();
						}
					}
					catch (IOException f)
					{
						JOptionPane.showMessageDialog(prefsFrame, "Input File: IO Exception closing input file");
					}
				}

			}
		});

		buttonDefaults.setToolTipText(defaultstip);
		buttonDefaults.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Builds a fresh default list, discarding every edit and import; the index fields
				// get the same values again.
				initColorList();
				updatePaletteTable();
				prefsFrame.repaint();
				if (ourGUI.getSynthParams().getSynthesisWindow() != null)
				{
					ourGUI.getSynthParams().getSynthesisWindow().repaint();
				}
				if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null)
				{
					ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
				}
			}
		});

		buttonClose.setToolTipText(closeTip);
		buttonClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{

				// Only hides the window; the frame and colorList stay alive, so the getters keep
				// serving colours and the next showing keeps any changes.
				prefsFrame.setVisible(false);

			}
		});

		Box colorsBox = Box.createVerticalBox(); // column container
		colorsBox.add(colorsPanel);
		colorsBox.add(buttonsPanel);

		tabbedPane.addTab("Colours", null, colorsBox, "Colour settings");

		add(tabbedPane);

		setTitle("Fourier Round Trip Settings");
		pack();

	} // end constructor

	private void editActions()
	{
		// Works on the selected row; the old Color is kept to restore the row if the edit is not
		// accepted.
		Color oldColor = (Color) paletteTable.getValueAt(paletteTable.getSelectedRow(), 0);
		String oldColorName = (String) paletteTable.getValueAt(paletteTable.getSelectedRow(), 3);
		// The name, not the row number, finds the entry in colorList; every row's name came from
		// colorList, so the lookup finds it.
		int oldColorIdx = getIndexOfColor(oldColorName);
		if (oldColorName.equals(colorList.get(oldColorIdx).getName()) == false)
		{
			System.out.println("Name difference in  colors " +oldColorName+" "+colorList.get(oldColorIdx).getName());
		}
		// The editor starts from the colour held in colorList; its result is read as soon as it is
		// constructed, and only the string OK counts as accepting the new colour.
		GraphicsColorEditor editor = new GraphicsColorEditor(prefsFrame, oldColorName, colorList.get(oldColorIdx).getColor());
		if (editor.getResult() != null && editor.getResult().equals("OK"))
		{
			Color newColor = editor.getResultColor();
			// Color.equals compares the full ARGB value, so only an exact match with the synthesis
			// background, alpha included, triggers the warning; the colour is still applied.
			if (newColor.equals(this.getSynthesisBackground()))
			{
				JOptionPane.showMessageDialog(prefsFrame, "New color " + oldColorName+ " is the same as the graphics background, so will not be visible.");
			}
			// Update the store first, then the three display cells of the same row, so table and
			// list agree without a full rebuild.
			colorList.set(oldColorIdx, new GraphicsColor(oldColorName, newColor));
			paletteTable.setValueAt(newColor, paletteTable.getSelectedRow(), 0);
			paletteTable.setValueAt(newColor, paletteTable.getSelectedRow(), 1);
			paletteTable.setValueAt(stringFromColor(newColor), paletteTable.getSelectedRow(), 2);
		}
		else
		{
			// Not accepted: rewrite the row with the old colour.
			paletteTable.setValueAt(oldColor, paletteTable.getSelectedRow(), 0);
			paletteTable.setValueAt(oldColor, paletteTable.getSelectedRow(), 1);
			paletteTable.setValueAt(stringFromColor(oldColor), paletteTable.getSelectedRow(), 2);
		}
		// now update the panel and repaint
		this.repaint();
		if (ourGUI.getSynthParams().getSynthesisWindow() != null)
		{
			ourGUI.getSynthParams().getSynthesisWindow().repaint();
		}
		if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null)
		{
			ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
		}

	}

	private void updatePaletteTable()
	{
		// Clears all rows and adds one per colorList entry in list order, so row i shows entry i;
		// columns 0 and 1 get the same Color, column 2 its hex text and column 3 its name.
		paletteTableModel.setRowCount(0);

		for (int i = 0; i < colorList.size(); i++)
		{
			GraphicsColor c = colorList.get(i);
			paletteTableModel.addRow(new Object[]
			{ c.getColor(), c.getColor(), stringFromColor(c.getColor()), c.getName() });
		}
	}

	// initialise and set the default values
	private void initColorList()
	{ // lots of hard coded stuff here
		// The order of the adds fixes each colour's index, and each index field is set to the
		// position just used, 0 to 29. The names also serve as the keys in exported files, so
		// renaming an entry makes older files report it as not used.
		colorList = new ArrayList<GraphicsColor>();
		colorList.add(new GraphicsColor("Synthesis Background", new Color(252, 252, 252, 255)));
		synthesisBackground = 0;
		colorList.add(new GraphicsColor("Analysis Background", new Color(255, 169, 11, 12)));
		analysisBackground = 1;
		colorList.add(new GraphicsColor("Axis Color", new Color(0, 0, 0, 181)));
		axisColor = 2;
		colorList.add(new GraphicsColor("Axis Graticule Color", new Color(0, 0, 0, 60)));
		axisGraticuleColor = 3;
		colorList.add(new GraphicsColor("Plot Color", new Color(255, 0, 0, 255)));
		plotColor = 4;
		colorList.add(new GraphicsColor("Wave Color", new Color(255, 0, 0, 255)));
		waveColor = 5;
		colorList.add(new GraphicsColor("Reference Figure Color", new Color(0, 0, 255, 120)));
		refFigColor = 6;
		colorList.add(new GraphicsColor("Constructur Figure Color", new Color(237, 125, 49, 180)));
		conFigColor = 7;
		colorList.add(new GraphicsColor("Reference Figure Vector Color", new Color(0, 204, 51, 255)));
		refFigVectorColor = 8;
		colorList.add(new GraphicsColor("Reference Figure Circle Color", new Color(0, 153, 0, 97)));
		refFigCircleColor = 9;
		colorList.add(new GraphicsColor("Reference Figure Point Color", new Color(237, 125, 49, 180)));
		refPointColor = 10;
		colorList.add(new GraphicsColor("Constructor Figure Point Color", new Color(255, 0, 0, 255)));
		conPointColor = 11;
		colorList.add(new GraphicsColor("Sound Color", new Color(160, 180, 160, 120)));
		soundColor = 12;
		colorList.add(new GraphicsColor("Sound Window Color", new Color(0,255, 0, 120)));
		soundWindowColor = 13;
		colorList.add(new GraphicsColor("Mark1 Color", new Color(255, 0, 0, 128)));
		mark1Color = 14;
		colorList.add(new GraphicsColor("Mark1 Label Color", new Color(255, 0, 0, 255)));
		mark1ColorFull = 15;
		colorList.add(new GraphicsColor("Mark2 Color", new Color(0, 0, 255, 128)));
		mark2Color = 16;
		colorList.add(new GraphicsColor("Mark2 Label Color", new Color(0, 0, 255, 255)));
		mark2ColorFull = 17;
		colorList.add(new GraphicsColor("Mark Zero Color", new Color(255, 132, 0, 180)));
		markZeroColor = 18;
		colorList.add(new GraphicsColor("Cursor Color", new Color(200, 132, 54, 255)));
		cursorColor = 19;
		colorList.add(new GraphicsColor("Message Color", new Color(255, 50, 50, 255)));
		messageColor = 20;
		colorList.add(new GraphicsColor("FT Window Color", new Color(0, 0, 0, 180)));
		fftWindowColor = 21;
		colorList.add(new GraphicsColor("FT Overlap Color", new Color(0, 100, 100, 180)));
		fftOverlapColor = 22;
		colorList.add(new GraphicsColor("FT Final Color", new Color(255, 132, 0, 180)));
		fftFinalColor = 23;
		colorList.add(new GraphicsColor("FT Stale Color", new Color(255, 0, 0, 255)));
		ftStaleColor = 24;
		colorList.add(new GraphicsColor("Average Wave Color", new Color(0, 150, 0, 180)));
		avgWaveColor = 25;
		colorList.add(new GraphicsColor("Decay Interpolation Color", new Color(180, 0, 255, 180)));
		decayInterpolationColor = 26;
		colorList.add(new GraphicsColor("Decay Interpolation Color Full", new Color(180, 0, 255, 255)));
		decayInterpolationColorFull = 27;
		colorList.add(new GraphicsColor("Spectrum Notes Color", new Color(0, 0, 255, 154)));
		spectrumNotesColor = 28;
		colorList.add(new GraphicsColor("Spectrum Harmonics Color", new Color(0, 120, 0, 214)));
		spectrumHarmonicsColor = 29;
	}

	public GraphicsColor getColorByName(String name)
	{
		// Linear search returning the first entry with exactly this name, or null when none
		// matches; the returned object is the one stored in colorList.
		for (int i = 0; i < colorList.size(); i++)
		{
			if (colorList.get(i).getName().equals(name))
			{
				return colorList.get(i);
			}
		}
		return null;
	}

	private int getIndexOfColor(String name)
	{
		// Same search as getColorByName but yields the position, or -1 when no name matches;
		// Import treats -1 as an unknown colour.
		for (int i = 0; i < colorList.size(); i++)
		{
			if (colorList.get(i).getName().equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	private String stringFromColor(Color c)
	{
		// getRGB packs alpha, red, green and blue into one int and toHexString writes it unsigned
		// without leading zeros: Color(0, 0, 0, 181) gives 0xb5000000, while Color(255, 169, 11,
		// 12) gives 0xcffa90b with seven digits.
		String hex = Integer.toHexString(c.getRGB());
		return "0x" + hex;
	}

	/**
	 * Parses the text written by stringFromColor back into a Color, returning null when it is not
	 * a number Long.decode accepts, such as an empty field.
	 */
	private static Color colorFromString(String in)
	{ // ARGB hex string with a preceding 0x
		Long colorIn;
		// input can be a 6 digit rgb or 8 digit argb with 0x prepended
		// try to decode
		try
		{
			colorIn = Long.decode(in); // like Integer.decode, will handle sign and 0x, 0X and single 0 - if no sign, OK to set to full ints.
		}
		catch (Exception ex)
		{
			// poss not a Long
			return null;
		}
		// easier to recover here than fight with negatives and complicated boolean algebra
		Long blue = colorIn & 0xFF;
		// Decoding into a Long lets eight-digit values above 0x7fffffff, such as 0xb5000000, parse
		// as positive numbers. Each channel is then a byte mask and shift: for 0xb5000000 blue,
		// green and red are 0 and alpha is 0xb5, which is 181.
		int b = blue.intValue();
		Long green = (colorIn & 0xFF00);
		green = green >> 8;
		int g = green.intValue();
		Long red = colorIn & 0xFF0000;
		red = red >> 16;
		int r = red.intValue();
		// Alpha comes from bits 24 to 31, so a six-digit value such as 0xff0000 yields alpha 0, a
		// fully transparent colour; bits above 31 are dropped by the mask.
		Long alpha = colorIn;
		alpha = alpha >> 24;
		alpha = alpha & 0xFF;
		int a = alpha.intValue();
		return new Color(r, g, b, a);
	}

	// then member functions to return the colours needed
	public Color getSynthesisBackground()
	{
		// Each getter returns the current colour at its fixed index, so edits, imports and resets
		// show at the next paint without further calls.
		return colorList.get(synthesisBackground).getColor();
	}

	public Color getAnalysisBackground()
	{
		return colorList.get(analysisBackground).getColor();
	}

	public Color getAxisColor()
	{
		return colorList.get(axisColor).getColor();
	}

	public Color getAxisGraticuleColor()
	{
		return colorList.get(axisGraticuleColor).getColor();
	}

	public Color getPlotColor()
	{
		return colorList.get(plotColor).getColor();
	}

	public Color getWaveColor()
	{
		return colorList.get(waveColor).getColor();
	}

	public Color getRefFigColor()
	{
		return colorList.get(refFigColor).getColor();
	}

	public Color getConFigColor()
	{
		return colorList.get(conFigColor).getColor();
	}

	public Color getRefFigVectorColor()
	{
		return colorList.get(refFigVectorColor).getColor();
	}

	public Color getRefFigCircleColor()
	{
		return colorList.get(refFigCircleColor).getColor();
	}

	public Color getRefPointColor()
	{
		return colorList.get(refPointColor).getColor();
	}

	public Color getConPointColor()
	{
		return colorList.get(conPointColor).getColor();
	}

	public Color getSoundColor()
	{
		return colorList.get(soundColor).getColor();
	}
	public Color getSoundWindowColor()
	{
		return colorList.get(soundWindowColor).getColor();
	}

	public Color getMark1Color()
	{
		return colorList.get(mark1Color).getColor();
	}

	public Color getMark1ColorFull()
	{
		return colorList.get(mark1ColorFull).getColor();
	}

	public Color getMark2Color()
	{
		return colorList.get(mark2Color).getColor();
	}

	public Color getMarkZeroColor()
	{
		return colorList.get(markZeroColor).getColor();
	}

	public Color getMark2ColorFull()
	{
		return colorList.get(mark2ColorFull).getColor();
	}

	public Color getCursorColor()
	{
		return colorList.get(cursorColor).getColor();
	}

	public Color getMessageColor()
	{
		return colorList.get(messageColor).getColor();
	}

	public Color getFFTWindowColor()
	{
		return colorList.get(fftWindowColor).getColor();
	}

	public Color getFFTOverlapColor()
	{
		return colorList.get(fftOverlapColor).getColor();
	}

	public Color getFFTFinalColor()
	{
		return colorList.get(fftFinalColor).getColor();
	}

	/**
	 * Reads the FT Stale Color entry through the ftStaleColor index.
	 */
	public Color getFFTStalecolor()
	{
		return colorList.get(ftStaleColor).getColor();
	}

	public Color getAvgWaveColor()
	{
		return colorList.get(avgWaveColor).getColor();
	}

	public Color getDecayInterpolationColor()
	{
		return colorList.get(decayInterpolationColor).getColor();
	}

	public Color getDecayInterpolationColorFull()
	{
		return colorList.get(decayInterpolationColorFull).getColor();
	}

	public Color getSpectrumNotesColor()
	{
		return colorList.get(spectrumNotesColor).getColor();
	}

	public Color getSpectrumHarmonicsColor()
	{
		return colorList.get(spectrumHarmonicsColor).getColor();
	}

}
