/*
 * Builds an abstract Swing room window for one game session. The window holds a game panel
 * supplied by the subclass, set beside a split pane that shows the session's Standard Output and
 * Standard Error text, plus menus for records, debugging, the board, contests and search. Menu
 * actions and window listeners read and update the shared roomSetting while the window is open,
 * and the closing sequence writes it to disk. The constructor builds every component and listener
 * first, then creates the Game through getGame and starts it last. Closing runs a SwingWorker that
 * saves settings and shuts down the game and local server, then returns control to the login
 * window.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Subclasses supply the game panel, the Game, the record list viewer and the history page through
 * the four abstract methods at the end.
 */
public abstract class Room extends JFrame {

	private JPanel contentPane;
	/**
	 * Left pane of the split. Text reaches it through setConnectInfo, which appends on the event
	 * thread.
	 */
	protected JTextArea ConnectText;
	/**
	 * Right pane of the split, fed by setErrorInfo in the same way.
	 */
	protected JTextArea ErrorText;
	private JScrollPane ConnectScroll;
	private JScrollPane ErrorScroll;
	/**
	 * Mirrors roomSetting.scrollAuto; its handler keeps the setting and both caret policies in
	 * step.
	 */
	private JCheckBoxMenuItem AutoScroll;
	/**
	 * Mirrors roomSetting.contestAutoReady; it is also set from outside through setAutoReady.
	 */
	private JCheckBoxMenuItem AutoReady;

	/**
	 * One chooser is reused by every Room Statistics click, so its filters are reset before each
	 * use.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Assigned near the end of the constructor; handlers that run on other threads check it for
	 * null.
	 */
	private Game game = null;
	protected Room_SettingFile roomSetting;
	/**
	 * Non-null only while the debug window is open. It blocks a second window from being created
	 * and is cleared by that window's closing listener.
	 */
	private JFrame popFrame = null;
	/**
	 * Moves between mainPanel and popFrame; at any moment it sits in exactly one of them.
	 */
	private JSplitPane splitPane;
	private JPanel mainPanel;
	private InteractiveDialog interactive;
	protected SettingFile setting;
	
	/**
	 * login is used only when closing, to hand control back; localserver may be null, and closing
	 * checks for that.
	 */
	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
		this.roomSetting = roomSetting;
		this.setting = setting;
		
		//------------Elements------------//
		//Frame
		setTitle("Room");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// getPanel runs inside this superclass constructor, so any field initializers in the
		// subclass have not run yet. The panel's minimum height sets the starting frame height;
		// the width is fixed at 1200.
		JPanel panel = getPanel();
		this.setSize(1200, panel.getMinimumSize().height);
		
		interactive = new InteractiveDialog(this, game);
		
		//MenuBar
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);
		
		JMenuItem Room_Statistics = new JMenuItem("Room Statistics");
		Room_Statistics.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds <program folder>/Board/<gametype>; for program folder /app and gametype
				// go, that is /app/Board/go.
				File f = new File(String.format("%s%sBoard%s%s", ProgramPath.getProgramPath(), File.separator, File.separator, setting.gametype));
							
				if (!f.exists())
					fileChooser.setCurrentDirectory(new File(ProgramPath.getProgramPath()));
				else
					fileChooser.setCurrentDirectory(f);
				
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"INFO FILES", "info");
				
				// Clears the filter added by an earlier click, so only the accept-all filter and
				// this "info" filter are offered.
				fileChooser.resetChoosableFileFilters();
				fileChooser.setFileFilter(filter);

				int selectValue = fileChooser.showDialog(Room.this,
						"選擇檔案");

				// Cancel or an error leaves nothing opened.
				if (selectValue == JFileChooser.APPROVE_OPTION) {
					String path = fileChooser.getSelectedFile().getAbsolutePath();
					GameRecordList gameRecordList = getGameRecordList(path);
					// When the room is iconified, a null parent centres the list on the screen
					// instead.
					gameRecordList.setLocationRelativeTo((Room.this.getState() == JFrame.ICONIFIED) ? null : Room.this);
					gameRecordList.setVisible(true);
				}
			}
		});
		mnFile.add(Room_Statistics);
		
		JMenuItem Game_Record = new JMenuItem("Game Record");
		Game_Record.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				File f = getHistoryHTML();
				boolean isFailed = !BoardWebSocketServer.openWebpage(f.getAbsolutePath());
				if (isFailed)
					JOptionPane.showMessageDialog(Room.this, "Start \"history.html\" by browser ERROR", "Error",
							JOptionPane.ERROR_MESSAGE);
			}
		});
		mnFile.add(Game_Record);

		JMenu mnDebug = new JMenu("Debug");
		menuBar.add(mnDebug);
		
		AutoScroll = new JCheckBoxMenuItem("AutoScroll");
		AutoScroll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// ALWAYS_UPDATE makes the caret follow appended text, and that is what keeps each
				// pane scrolled to the bottom.
				if(AutoScroll.isSelected()) {
					roomSetting.scrollAuto = Room_SettingFile.ScrollAuto.AUTO;
					((DefaultCaret)ConnectText.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
					((DefaultCaret)ErrorText.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
				} else {
					roomSetting.scrollAuto = Room_SettingFile.ScrollAuto.NO;
					((DefaultCaret)ConnectText.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
					((DefaultCaret)ErrorText.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
				}
			}
		});
		mnDebug.add(AutoScroll);
		
		/* Init */
		if (roomSetting.scrollAuto == Room_SettingFile.ScrollAuto.AUTO)
			AutoScroll.setSelected(true);
		else
			AutoScroll.setSelected(false);
		
		JMenuItem IncreaseFontSize = new JMenuItem("Increase Font Size");
		IncreaseFontSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// There is no upper limit. deriveFont keeps the family and style and changes only
				// the size.
				roomSetting.debugFontSize += 2;
				ConnectText.setFont(ConnectText.getFont().deriveFont((float)roomSetting.debugFontSize));
				ErrorText.setFont(ErrorText.getFont().deriveFont((float)roomSetting.debugFontSize));
			}
		});
		mnDebug.add(IncreaseFontSize);
		
		JMenuItem DecreaseFontSize = new JMenuItem("Decrease Font Size");
		DecreaseFontSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click subtracts 2 points while the size stays above zero.
				if (roomSetting.debugFontSize > 2)
					roomSetting.debugFontSize -= 2;				
				// The font is reapplied even when the size did not change; for example 4 drops to
				// 2, and a further click leaves it at 2.
				ConnectText.setFont(ConnectText.getFont().deriveFont((float)roomSetting.debugFontSize));
				ErrorText.setFont(ErrorText.getFont().deriveFont((float)roomSetting.debugFontSize));
			}
		});
		mnDebug.add(DecreaseFontSize);

		JMenuItem DebugWindow = new JMenuItem("Pop Debug Window");
		DebugWindow.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("serial")
			public void actionPerformed(ActionEvent e) {
				// A second click only brings the open window forward.
				if(popFrame != null) {
					popFrame.requestFocus();
					return;
				}
				
				popFrame = new JFrame();
				JMenuBar pop_menubar = new JMenuBar();
				JCheckBox onTheTop = new JCheckBox("Always On Top");
				onTheTop.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						if(onTheTop.isSelected()) {
							popFrame.setAlwaysOnTop(true);
						} else {
							popFrame.setAlwaysOnTop(false);
						}
					}
				});
				pop_menubar.add(onTheTop);
				
				// The bounds come from the default screen only, so a window saved on another
				// monitor fails the check below.
				GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				int MaxWidth =  gd.getDisplayMode().getWidth();
				int MaxHeight =  gd.getDisplayMode().getHeight();
				
				// Saved geometry is used only if the window lies entirely on the default screen.
				// For example, X=1800 with width 300 on a 1920-wide screen gives 2100 > 1920, so
				// the window falls back to mainPanel's size, centred on the room.
				if(roomSetting.popWindowLocaleX < 0 || roomSetting.popWindowLocaleY < 0 ||
						roomSetting.popWindowWidth <= 0 || roomSetting.popWindowHeight <= 0 ||
						roomSetting.popWindowLocaleX+roomSetting.popWindowWidth > MaxWidth || roomSetting.popWindowLocaleX+roomSetting.popWindowWidth <= 0 ||
						roomSetting.popWindowLocaleY+roomSetting.popWindowHeight > MaxHeight || roomSetting.popWindowLocaleY+roomSetting.popWindowHeight <= 0 ) {
					// mainPanel still holds both the game panel and the split pane at this point,
					// so the pop window starts at their combined size.
					popFrame.setSize(mainPanel.getSize());
					popFrame.setLocationRelativeTo((Room.this.getState() == JFrame.ICONIFIED) ? null : Room.this);
				} else {
					popFrame.setSize(roomSetting.popWindowWidth, roomSetting.popWindowHeight);
					popFrame.setLocation(roomSetting.popWindowLocaleX, roomSetting.popWindowLocaleY);
				}
				popFrame.setResizable(true);
				popFrame.setJMenuBar(pop_menubar);
				// Adding splitPane here detaches it from mainPanel, because a Swing component has
				// only one parent. The closing listener below adds it back.
				popFrame.getContentPane().add(splitPane);
				popFrame.setTitle("Debug Window");
				popFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				// Undoes what this handler does: reattaches the split pane, disposes the window,
				// clears popFrame and restores the room from iconified.
				popFrame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent we) {
						mainPanel.add(splitPane);
						mainPanel.revalidate();
						popFrame.setVisible(false);
						popFrame.dispose();
						popFrame = null;
						Room.this.setState(JFrame.NORMAL);
					}
				});
				// Each move and resize is written into roomSetting, so the next opening reuses the
				// geometry if it passes the screen check.
				popFrame.addComponentListener(new ComponentAdapter() {
					public void componentResized(ComponentEvent evt) {
						Component c = (Component)evt.getSource();
						roomSetting.popWindowWidth = c.getWidth();
						roomSetting.popWindowHeight = c.getHeight();
					}
					public void componentMoved(ComponentEvent evt) {
						Component c = (Component)evt.getSource();
						roomSetting.popWindowLocaleX = c.getX();
						roomSetting.popWindowLocaleY = c.getY();
					}
				});
				
				popFrame.setVisible(true);
				// Revalidating and repainting lets the game panel take the space the split pane
				// gave up.
				mainPanel.remove(splitPane);
				mainPanel.revalidate();
				mainPanel.repaint();
				// The room is iconified so the debug window stands alone; the closing listener
				// restores NORMAL.
				Room.this.setState(JFrame.ICONIFIED);
			}
		});
		mnDebug.add(DebugWindow);

		JMenu mnBoard = new JMenu("Board");
		menuBar.add(mnBoard);

		JMenuItem OpenBoard = new JMenuItem("Open Board");
		OpenBoard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				final InfoDialog infoDialog = new InfoDialog(Room.this, false);

				// The worker thread owns the info dialog. Its finally block has the event thread
				// hide and dispose the dialog, after setVisible(true) below, whether openBoard
				// succeeds or throws Warning, however soon it returns.
				new Thread(() -> {
					try {
						infoDialog.setInfo("Opening the Board...");
						
						// With no game, nothing is opened and the dialog simply closes.
						if (game != null)
							game.openBoard(false);
						
					} catch (Warning e) {
						Message.printError("#ERROR OPEN BOARD");
						Message.printError(ExceptionUtils.getStackTrace(e));
						JOptionPane.showMessageDialog(Room.this, "Open Board ERROR", "Error", JOptionPane.ERROR_MESSAGE);
					} finally {
						SwingUtilities.invokeLater(() -> {
							infoDialog.setVisible(false);
							infoDialog.dispose();
						});
						System.gc();
					}
				}).start();

				infoDialog.setVisible(true);
			}
		});
		mnBoard.add(OpenBoard);
		
		JMenu mnContest = new JMenu("Contest");
		menuBar.add(mnContest);
		
		AutoReady = new JCheckBoxMenuItem("AutoStart");
		// This only records the choice in roomSetting; the value is read elsewhere.
		AutoReady.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(AutoReady.isSelected()) {
					roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.YES;
				} else {
					roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.NO;
				}
			}
		});
		mnContest.add(AutoReady);
		
		if (roomSetting.contestAutoReady == Room_SettingFile.ContestAutoReady.YES)
			AutoReady.setSelected(true);
		else
			AutoReady.setSelected(false);
		
		JMenu mnSearch = new JMenu("Search");
		menuBar.add(mnSearch);
		
		JMenuItem About = new JMenuItem("About");
		About.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The request runs off the event thread, so the menu returns at once while
				// getSearchInfo builds its text.
				new Thread(() -> {
					if(game != null)
						JOptionPane.showMessageDialog(Room.this, game.getSearchInfo(), "Search Information", JOptionPane.INFORMATION_MESSAGE, null);
				}).start();
			}
		});
		
		JMenuItem InteractiveLog = new JMenuItem("Interactive Log");
		InteractiveLog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Shows the dialog created in the constructor; it keeps text passed in through
				// setInteractiveLog.
				new Thread(() -> interactive.setVisible(true)).start();
			}
		});
		mnSearch.add(InteractiveLog);
		
		JMenuItem InputWindow = new JMenuItem("Input Window");
		InputWindow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				new Thread(() -> {
					JFrame frame = new JFrame("Input Window");
					frame.setSize(new Dimension(300, 200));
					frame.setLocationRelativeTo(Room.this);
					frame.getContentPane().setLayout(new BorderLayout());
					
					JLabel label = new JLabel("You can send some input to search");
					label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
					frame.getContentPane().add(label, BorderLayout.NORTH);
					
					JTextField field = new JTextField();
					field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
					frame.getContentPane().add(field, BorderLayout.CENTER);
					
					JButton btn = new JButton("Send");
					btn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 18));
					frame.getContentPane().add(btn, BorderLayout.SOUTH);
					
					frame.setVisible(true);
				}).start();
			}
		});
		// About sits in the Search menu after Interactive Log.
		mnSearch.add(About);

		// contentPane
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A single cell with weight 1.0 in both directions lets mainPanel take all extra space;
		// 1435 by 463 are the cell's minimum width and height.
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[]{1435, 0};
		gbl_contentPane.rowHeights = new int[]{463, 0};
		gbl_contentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);
		
		mainPanel = new JPanel();
		GridBagConstraints gbc_mainPanel = new GridBagConstraints();
		gbc_mainPanel.fill = GridBagConstraints.BOTH;
		gbc_mainPanel.gridx = 0;
		gbc_mainPanel.gridy = 0;
		contentPane.add(mainPanel, gbc_mainPanel);
		// mainPanel lays out the game panel and the debug split pane side by side.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.add(panel);

		splitPane = new JSplitPane();
		// The weight sets how extra width is shared between the panes; for example 0.5 gives each
		// half of any growth. It is read back into roomSetting on closing.
		splitPane.setResizeWeight(roomSetting.splitWeight);
		splitPane.setAlignmentY(Component.CENTER_ALIGNMENT);
		splitPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		ConnectText = new JTextArea();
		ConnectText.setFont(new Font("Monospaced", Font.PLAIN, roomSetting.debugFontSize));
		ConnectText.setBackground(roomSetting.debugBGColor);
		ConnectText.setForeground(roomSetting.debugFontColor);
		ConnectText.setEditable(false);
		// Uses the same caret policy choice as the AutoScroll handler, so the startup state
		// matches the menu tick.
		if (roomSetting.scrollAuto == Room_SettingFile.ScrollAuto.AUTO) {
			((DefaultCaret)ConnectText.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		} else {
			((DefaultCaret)ConnectText.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
		ConnectScroll = new JScrollPane(ConnectText);
		splitPane.setLeftComponent(ConnectScroll);
		
		JLabel stdo = new JLabel("Standard Output");
		stdo.setHorizontalAlignment(SwingConstants.CENTER);
		stdo.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		ConnectScroll.setColumnHeaderView(stdo);
		
		ErrorText = new JTextArea();
		ErrorText.setFont(new Font("Monospaced", Font.PLAIN, roomSetting.debugFontSize));
		ErrorText.setBackground(roomSetting.debugBGColor);
		ErrorText.setForeground(roomSetting.debugFontColor);
		ErrorText.setEditable(false);
		if (roomSetting.scrollAuto == Room_SettingFile.ScrollAuto.AUTO) {
			((DefaultCaret)ErrorText.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		} else {
			((DefaultCaret)ErrorText.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
		ErrorScroll = new JScrollPane(ErrorText);
		splitPane.setRightComponent(ErrorScroll);

		JLabel stderr = new JLabel("Standard Error");
		stderr.setHorizontalAlignment(SwingConstants.CENTER);
		stderr.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		ErrorScroll.setColumnHeaderView(stderr);
		mainPanel.add(splitPane);
		
		// The info dialog is shown while the worker saves settings and shuts things down in the
		// background; the DONE listener then restores the login window and disposes this frame.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				final InfoDialog infoDialog = new InfoDialog(Room.this, false);

				SwingWorker<Void, Void> mySwingWorker = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {						
						infoDialog.setInfo("Storing The Setting...");
						
						// Copied before writing, so the current weight is what gets saved.
						roomSetting.splitWeight = splitPane.getResizeWeight();
						// A failed write is logged, and closing continues with the game and server
						// shutdown.
						try {
							setting.writeSettingFile();
							roomSetting.writeSettingFile();
							roomSetting.getInitSetting();
						} catch (Exception e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
						
						infoDialog.setInfo("Closing The Search...");
						// The dialog is passed on with the close call.
						if (game != null) {
							game.close(infoDialog);
						}
						
						if (localserver != null) {
							infoDialog.setInfo("Closing The LocalServer...");
							localserver.closeLocalServer();
						}
						
						// A synthetic WINDOW_CLOSING is dispatched on the event thread so the pop
						// window's own listener reattaches splitPane and clears popFrame there.
						// Dispatching it directly gets past the modal InfoDialog, whose filter
						// would drop a posted event aimed at the blocked pop window.
						if(popFrame != null && popFrame.isVisible()) {
							JFrame pop = popFrame;
							SwingUtilities.invokeLater(() -> pop.dispatchEvent(new WindowEvent(pop, WindowEvent.WINDOW_CLOSING)));
						}
						return null;
					}
				};

				mySwingWorker.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// SwingWorker delivers property changes on the event thread, so the window
						// work below runs there.
						if (evt.getPropertyName().equals("state")) {
							if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
								// The login window is made ready before the room and the dialog
								// are hidden and disposed.
								login.enableConnectBtn();
								login.reLoadGameSetting();
								login.showWindow();

								infoDialog.setVisible(false);
								infoDialog.dispose();
								Room.this.setVisible(false);
								// we.getWindow() is this Room, the window whose closing started
								// the sequence.
								we.getWindow().dispose();
								System.gc();
							}
						}
					}
				});

				mySwingWorker.execute();

				infoDialog.setVisible(true);
			}
		});
		
		// A second listener that logs the open and close steps and repaints when the window is
		// activated, restored or opened.
		this.addWindowListener(new WindowListener() {
			@Override
			public void windowActivated(WindowEvent e) {
				Room.this.repaint();
			}
			@Override
			public void windowClosed(WindowEvent e) {
				Message.printInfo(">> Closed the Room Window");
			}
			@Override
			public void windowClosing(WindowEvent e) {
				Message.printInfo(">> Closing the Room Window");
			}
			@Override
			public void windowDeactivated(WindowEvent e) {}
			@Override
			public void windowDeiconified(WindowEvent e) {
				Room.this.repaint();
			}
			@Override
			public void windowIconified(WindowEvent e) {}
			@Override
			public void windowOpened(WindowEvent e) { 
				Room.this.repaint();
			}
		});
		
		// getGame is called last, after ConnectText, ErrorText, interactive and every listener
		// exist, so whatever the game does once started finds them built.
		game = getGame(server, setting, roomSetting);
		// Logs the thread id and stack trace, flushes Message output when debug mode is off, and
		// shows a warning centred on the screen if the room is iconified.
		game.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, final Throwable e) {
				Message.printError("#ERROR: Thread%d", t.getId());
				Message.printError(ExceptionUtils.getStackTrace(e));
				if(!Message.enable_debug) {
					Message.outputMessage();
				}
				JOptionPane.showMessageDialog((Room.this.getState() == JFrame.ICONIFIED) ? null : Room.this, "Please contact the administrator", "UNKNOWN ERROR", JOptionPane.WARNING_MESSAGE);
			}
		});
		game.start();
	}
	
	/**
	 * Can be called from any thread, because the title change is posted to the event thread.
	 */
	public void changeTitle(final String title) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				setTitle(title);
			}
		});
	}
	
	/**
	 * Passes null because no progress dialog is shown here; does nothing when the game has not
	 * been created or is no longer alive.
	 */
	public void stopGame() {
		if(game != null && game.isAlive())
			game.close(null);
	}

	/**
	 * synchronized covers only posting the task. The appends run later on the event thread, in
	 * posting order, each followed by a line separator.
	 */
	public synchronized void setErrorInfo(final String info) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				ErrorText.append(info);
				ErrorText.append(System.getProperty("line.separator"));
				// Jumping the caret to the document end keeps the newest line in view.
				if (roomSetting.scrollAuto == Room_SettingFile.ScrollAuto.AUTO)
					ErrorText.setCaretPosition(ErrorText.getDocument().getLength());
			}
		});
	}

	public synchronized void setConnectInfo(final String info) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				ConnectText.append(info);
				ConnectText.append(System.getProperty("line.separator"));
				if (roomSetting.scrollAuto == Room_SettingFile.ScrollAuto.AUTO) {
					ConnectText.setCaretPosition(ConnectText.getDocument().getLength());
				}
			}
		});
	}

	/**
	 * Text passed to setErrorInfo shows up here only after its event-thread task has run.
	 */
	public String getErrorInfo() {
		return ErrorText.getText();
	}

	public String getConnectInfo() {
		return ConnectText.getText();
	}

	/**
	 * The count includes the empty line after a trailing separator; after a single
	 * setErrorInfo("a") on an empty pane the text is "a" plus a separator, and the count is 2.
	 */
	public int getErrorLineCount() {
		return ErrorText.getLineCount();
	}

	public int getConnectLineCount() {
		return ConnectText.getLineCount();
	}

	/**
	 * Both panes are cleared together on the event thread, after any appends already posted.
	 */
	public void cleanDebugText() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ConnectText.setText("");
				ErrorText.setText("");
			}
		});
	}
	
	/**
	 * Posted to the event thread, so it can be called from game threads.
	 */
	public void topWindows() {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				Room.this.toFront();
				Room.this.repaint();
			}
		});
	}
	
	/**
	 * setSelected fires no ActionEvent, so roomSetting.contestAutoReady is left unchanged by this
	 * call.
	 */
	public void setAutoReady(boolean enable) {
		AutoReady.setSelected(enable);
	}
	
	public Game getGame() {
		return this.game;
	}

	/**
	 * Passes the message to the Interactive Log dialog's dealText.
	 */
	public void setInteractiveLog(String msg) {
		interactive.dealText(msg);
	}
	
	public void clearInteractiveLog() {
		interactive.clearText();
	}
	
	/**
	 * Supplies the game panel; it is called once, early in the constructor, before the frame is
	 * sized.
	 */
	protected abstract JPanel getPanel();
	/**
	 * Creates the Game, which the constructor then gives an uncaught-exception handler and starts.
	 */
	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);
	/**
	 * Builds the viewer for the .info file chosen in Room Statistics; the caller positions it and
	 * makes it visible.
	 */
	protected abstract GameRecordList getGameRecordList(String path);
	/**
	 * Returns the page the Game Record item opens in a browser.
	 */
	protected abstract File getHistoryHTML();
}
