/*
 * Shows a modal contest dialog with an info line, a Ready button and an AutoStart checkbox. Other
 * threads wait on the dialog object itself. The first Ready click, whether made by the user or
 * through setReady, sets isPressed and calls notify, and each AutoStart toggle stores the choice
 * in the room settings and calls notify too. checkReady reads isPressed under the same lock.
 * Closing the window asks for confirmation and then forwards a closing event to the room. close()
 * removes the window listeners first, so closing from code skips that prompt.
 */
package client;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class Contest extends JDialog
{
	private JLabel Info_Label;
	private JButton Ready_Button;
	private boolean isPressed = false;

	public Contest(Room room, Room_SettingFile roomSetting)
	{
		setTitle("Contest");
		setSize(550,300);
		// Closing is left to the windowClosing listener below, which can refuse after asking.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		toFront();
        setModal(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{550, 0};
		gridBagLayout.rowHeights = new int[]{84, 33, 0, 60, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		Info_Label = new JLabel("INFO");
		Info_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Info_Label.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_Info_Label = new GridBagConstraints();
		gbc_Info_Label.fill = GridBagConstraints.BOTH;
		gbc_Info_Label.insets = new Insets(0, 0, 5, 0);
		gbc_Info_Label.gridx = 0;
		gbc_Info_Label.gridy = 0;
		getContentPane().add(Info_Label, gbc_Info_Label);
		
		JPanel Ready_Panel = new JPanel();
		GridBagConstraints gbc_Ready_Panel = new GridBagConstraints();
		gbc_Ready_Panel.fill = GridBagConstraints.BOTH;
		gbc_Ready_Panel.gridx = 0;
		gbc_Ready_Panel.gridy = 4;
		getContentPane().add(Ready_Panel, gbc_Ready_Panel);
		Ready_Panel.setLayout(new GridLayout(1, 3, 0, 0));
		
		// The 1x3 grid holds an empty left cell, Ready in the middle and AutoStart on the right.
		Ready_Panel.add(new JPanel());
		
		Ready_Button = new JButton("Ready");
		Ready_Button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Locks the dialog object, the same monitor that waiting threads and checkReady
				// use. The isPressed guard makes Ready work only once, so a second click or
				// setReady call does nothing.
				synchronized (Contest.this)
                {
                    if (isPressed == false) {
                        Ready_Button.setBackground(new Color(153, 153, 153));
                        Ready_Button.setForeground(Color.BLACK);
                        // Wakes one thread waiting on the dialog. enableComponent(false) then lets
                        // the subclass disable its own controls.
                        Contest.this.notify();
                        enableComponent(false);
                        Ready_Button.setEnabled(false);
                        isPressed = true;
                    }
                }
			}
		});
		Ready_Button.setBackground(new Color(30, 144, 255));
		Ready_Button.setContentAreaFilled(false);
		Ready_Button.setOpaque(true);
		Ready_Button.setForeground(Color.WHITE);
		Ready_Button.setFocusable(false);
		Ready_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		
		Ready_Panel.add(Ready_Button);
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				int PromptResult = JOptionPane.showConfirmDialog(Contest.this,
                        "Do you want to quit the contest?", "Confirm",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (PromptResult == JOptionPane.YES_OPTION)
				{
					Contest.this.setVisible(false);
					Contest.this.dispose();
					// Forwarding the closing event runs the room window's own closing handling
					// after the contest dialog is gone.
					room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
				}
			}
		});

        final JPanel AutoReady_Panel = new JPanel();
        Ready_Panel.add(AutoReady_Panel);
        AutoReady_Panel.setLayout(new BoxLayout(AutoReady_Panel, BoxLayout.X_AXIS));

        AutoReady_Panel.add(Box.createHorizontalGlue());

        final JCheckBox AutoReady_CheckBox = new JCheckBox("AutoStart");
        AutoReady_CheckBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
        AutoReady_CheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (AutoReady_CheckBox.isSelected()) {
                    // The choice is written straight into the shared roomSetting. notify wakes one
                    // waiting thread so it can act on the new value.
                    roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.YES;
                } else {
                    roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.NO;
                }
                synchronized (Contest.this) {
                    Contest.this.notify();
                }
            }
        });

        AutoReady_Panel.add(AutoReady_CheckBox);

        // The initial state comes from the setting. setSelected fires no ActionEvent, so no notify
        // is sent during construction.
        if (roomSetting.contestAutoReady == Room_SettingFile.ContestAutoReady.YES) {
            AutoReady_CheckBox.setSelected(true);
        }
        else {
            AutoReady_CheckBox.setSelected(false);
        }
	}

	protected void changeInfo(String info){
	    Info_Label.setText(info);
        Info_Label.repaint();
    }

	protected boolean checkReady(){
	    synchronized (Contest.this) {
            return isPressed;
        }
    }

	/**
	 * Every window listener is removed first, so once closed from code no confirmation prompt or
	 * room-close forwarding can follow.
	 */
	protected void close(){
        WindowListener[] listeners = this.getWindowListeners();
        for (int i = 0; i < listeners.length; i++) {
            this.removeWindowListener(listeners[i]);
        }
        Contest.this.setVisible(false);
        Contest.this.dispose();
    }

	public void setReady(){
        // doClick runs the same listener as a user click, including the one-time guard and the
        // notify.
        Ready_Button.doClick();
    }

    protected abstract void enableComponent(boolean b);
}
