/*
 * Shows a borderless, application-modal box with one centered line of text, set through setInfo,
 * and optionally a Cancel button below it. Because the dialog is modal, a caller's
 * setVisible(true) blocks until the dialog is hidden; isCanceled then tells whether Cancel closed
 * it.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoDialog extends JDialog {
	private JLabel label;
	
	boolean isCanceled = false;
	
	public InfoDialog(Frame owner, boolean canCancel) {
		setSize(new Dimension(430, 120));
		// Window close requests are ignored, so with canCancel false the dialog closes only when
		// other code hides it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setModal(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setUndecorated(true);
		// When the owner is minimized, a null location centers the dialog on the screen instead.
		setLocationRelativeTo(owner.getState() == JFrame.ICONIFIED ? null : owner);
		
		label = new JLabel();
		label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(label, BorderLayout.CENTER);
		
		if (canCancel) {
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			JButton button = new JButton("Cancel");
			button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
			button.setAlignmentX(Component.CENTER_ALIGNMENT);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is set before the dialog closes, so a caller that reads it after
					// the dialog returns sees true.
					isCanceled = true;
					dispose();
					setVisible(false);
				}
			});
			button.setFocusPainted(false);
			panel.add(button);
			panel.add(Box.createRigidArea(new Dimension(0, 10)));
	
			getContentPane().add(panel, BorderLayout.SOUTH);
		}
	}
	
	public void setInfo(String text) {
		label.setText(text);
	}
}
