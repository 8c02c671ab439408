/*
 * Shows a modal editor for one named colour: the name appears read-only above a colour chooser
 * that starts at the given colour. OK stores the chooser's current colour and Cancel stores the
 * original one, and both set a result string and dispose the dialog. The constructor blocks in
 * setVisible until the dialog closes, so the caller reads the getters once construction returns.
 * If the window is closed without either button, the result and the colour stay null.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class GraphicsColorEditor extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JDialog ourDialog;
	private JFrame ourParent;
	private String oldName ="";
	private Color oldColor;
	private Color resultColor;
	private String result;
	private JLabel nameLabel= new JLabel("Name:");
	private JTextField nameField= new JTextField(30);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancel = new JButton("Cancel");
	
	// Constructor
	GraphicsColorEditor(JFrame ourGUI, String inName, Color inColor) {
			super(ourGUI, "Palette Color Editor",true);
			
			ourDialog = this;
			ourParent = ourGUI;
			
			// This replaces the modality that the super call's true flag sets, so only the
			// parent's window tree is blocked. It has to be set before setVisible.
			setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			
			this.setTitle("Graphics Colour Editor - " + inName);
			int currentX = ourParent.getX();
			int currentY = ourParent.getY();
			// The dialog opens 200 px left of and 100 px below the parent's top-left corner.
			this.setLocation(currentX-200, currentY+100);
			
			oldName = inName;
			oldColor = inColor;
			
			JPanel namePanel = new JPanel();
			// The field shows the entry's name, read-only, and getResultName returns it.
			nameField.setText(oldName);
			nameField.selectAll();
			nameField.setEditable(false);
			namePanel.add(nameLabel);
			namePanel.add(nameField);

			//  Let the user edit the color
			
			final JColorChooser ourChooser = new JColorChooser(oldColor); 
			
			// Confirm the changes made
			
			buttonOK.setToolTipText("Apply the edits and close the window");
			buttonOK.setPreferredSize(new Dimension(100,20));
			
			buttonOK.addActionListener(
					new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent ok) {
										result = "OK";
										// The chosen colour is read here, at click time, so later
										// chooser changes are not seen once the dialog is
										// disposed.
										resultColor = ourChooser.getColor();
										ourDialog.dispose(); 
								}}); // addActionListener()
			
			buttonCancel.setToolTipText("Close the window");
			buttonCancel.setPreferredSize(new Dimension(100,20));
			
			buttonCancel.addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent can) { 
											result = "Cancel";
											// Cancel returns the original colour, so a caller can
											// apply resultColor whichever button was pressed.
											resultColor = oldColor;
											ourDialog.dispose(); 
								}}); // addActionListener()
			
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.add(buttonOK);
			buttonsPanel.add(buttonCancel);

			Box overallBox = Box.createVerticalBox();
			overallBox.add(namePanel);
			overallBox.add(ourChooser);
			overallBox.add(buttonsPanel);
			this.add(overallBox);

			this.pack();
			// On a modal dialog this call returns only after dispose runs, which delays the
			// constructor's return until a choice is made.
			this.setVisible(true);

	} // constructor
	
	// getters
	public String getResult(){ return result;}
	public Color getResultColor() { return resultColor; } 
	public String getResultName() { return nameField.getText(); }
	
} // class GraphicsColorEditor
