/*
 * Keeps a modal, scrollable log of text passed in through dealText. Each piece is appended to the
 * styled text pane and to allText. Pieces that do not start with ">>" are also collected in
 * sendText and shown on a white background, while ">>" pieces get a light grey one. Two buttons
 * copy either buffer to the system clipboard. clearText resets the pane and both buffers together,
 * so all three stay in step.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang3.exception.ExceptionUtils;

class InteractiveDialog extends JDialog {
	private JTextPane textpane;
	private JScrollPane scrollPane;
	/**
	 * allText mirrors everything in the pane; sendText holds only the pieces without the ">>"
	 * prefix, in the order they arrived.
	 */
	private StringBuilder sendText, allText;
	
	
	InteractiveDialog(Component parent, Game game) {
		setTitle("Interactive Log");
		setSize(new Dimension(500, 600)); 
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		sendText = new StringBuilder();
		allText = new StringBuilder();
		
		textpane = new JTextPane();
		this.scrollPane = new JScrollPane(this.textpane);
		
		textpane.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		textpane.setOpaque(true);
		getContentPane().add(this.scrollPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton copyAllButton = new JButton("Copy All");
		copyAllButton.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 18));
		buttonPane.add(copyAllButton);
		// copySendButton replaces this default a few steps later, so Enter triggers Copy Send.
		getRootPane().setDefaultButton(copyAllButton);
		copyAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringSelection stringSelection = new StringSelection(allText.toString());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null owner means no callback runs when the clipboard contents are later
				// replaced.
				clipboard.setContents(stringSelection, null);
			}
		});
		
		JButton copySendButton = new JButton("Copy Send");
		copySendButton.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 18));
		buttonPane.add(copySendButton);
		getRootPane().setDefaultButton(copySendButton);
		copySendButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringSelection stringSelection = new StringSelection(sendText.toString());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection, null);
			}
		});
		
		this.setVisible(false);
	}
	
	private void appendToPane(String msg, Color c)
    {
	    StyleContext sc = StyleContext.getDefaultStyleContext();
	    // Attributes come from the shared default StyleContext. Only background, font family and
	    // alignment are set, so every other text property comes from the pane.
	    AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Background, c);	    
	    aset = sc.addAttribute(aset, StyleConstants.FontFamily, "Microsoft JhengHei");
	    aset = sc.addAttribute(aset, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);

	    // Inserting at the current document length always appends, which keeps the pane in the
	    // same order as allText.
	    int len = this.textpane.getDocument().getLength();
	    StyledDocument doc = this.textpane.getStyledDocument();
	    try {
			doc.insertString(len, msg, aset);
		} catch (BadLocationException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
    }
	
	void dealText(String text) {
		// Example: ">>ready" is drawn grey and stored only in allText, while "move 3" is drawn
		// white and stored in both buffers. No newline is added, so callers must supply their own.
		if (text.startsWith(">>"))
			appendToPane(text, new Color(230, 230, 230));
		else {
			this.sendText.append(text);
			this.appendToPane(text, Color.WHITE);
		}
		this.allText.append(text);
	}
	
	void clearText() {
		this.textpane.setText("");
		this.allText.delete(0, allText.length());
		this.sendText.delete(0, sendText.length());
	}
}
