/*
 * Provides the shared frame for a dialog that lists rows in a read-only table and lets the user
 * pick one. A subclass supplies the column names, fills the table through updateRoomList on a
 * background thread, and decides through checkLegel whether a chosen row is acceptable. The
 * constructor only stores the parent; initial must be called afterwards to build the window and
 * start the first load. getChooseRowInfo shows the dialog and returns the accepted row.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class ListDialog extends JDialog {
	protected JTable table;
	private List<String> rowData = null;
	/**
	 * This is the background loader thread. update starts a new one only when none is running, and
	 * accepting or closing the dialog interrupts it.
	 */
	protected Thread task;
	private JFrame parent;
	
	ListDialog(JFrame parent) {
		this.parent = parent;
	}
	
	protected void initial() {
		setSize(new Dimension(900, 450));
		// When the parent is minimized, a null location centers the dialog on the screen.
		setLocationRelativeTo(parent.getState() == JFrame.ICONIFIED ? null : parent);
		getContentPane().setLayout(new BorderLayout());
		
		String headerName[] = getColumnNames();
		
		DefaultTableModel model = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (String s : headerName)
			model.addColumn(s);
		
		table = new JTable(model) {
			// A single centered renderer is returned for every cell, so no per-column renderer is
			// ever used by this table.
			private DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer() {{
				this.setHorizontalAlignment(JLabel.CENTER);
			}};
			public TableCellRenderer getCellRenderer(int row, int column) {
                return renderCenter;
            }
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowVerticalLines(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		table.setRowHeight(30);
		table.getTableHeader().setFont(new Font("Microsoft JhengHei", Font.BOLD, 17));
		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				int selectedRow = table.getSelectedRow();
				// Only a double click with a row selected accepts that row; a single click just
				// selects it.
				if (mouseEvent.getClickCount() == 2 && selectedRow != -1)
					dealWithSelectRowData();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton reloadButton = new JButton("Reload");
		reloadButton.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 18));
		buttonPane.add(reloadButton);
		reloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});
		
		
		JButton okButton = new JButton("OK");
		okButton.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 18));
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dealWithSelectRowData();
			}
		});
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				task.interrupt();
			}
		});
		this.update();
	}
	
	private void dealWithSelectRowData() {
		int selectedRow = table.getSelectedRow();
		
		if (selectedRow == -1) {
			JOptionPane.showMessageDialog(ListDialog.this, "You have not selected", "Error", JOptionPane.ERROR_MESSAGE);
			rowData = null; //確定按鈕按了之後回傳的資訊
			return;
		}
		
		rowData = new ArrayList<String>();
		// Every cell is cast to String, so the model must hold only String values. The list gets
		// one entry per column, in column order.
		for (int i = 0; i < table.getColumnCount(); i++)
			rowData.add((String) table.getValueAt(selectedRow, i));
		
		Pair<Boolean, String> pair = checkLegel(rowData);
		
		if (pair.a) {
			// On acceptance the loader is interrupted before the dialog is hidden and disposed.
			task.interrupt();
			setVisible(false);
			dispose();
		}
		else {
			JOptionPane.showMessageDialog(ListDialog.this, pair.b, "Error", JOptionPane.ERROR_MESSAGE);
			rowData = null;
		}
	}
	
	public List<String> getChooseRowInfo() {
		// For a modal dialog setVisible blocks until the dialog is hidden, so the returned list is
		// the accepted row, or null if no row was accepted.
		setVisible(true);
		return rowData;
	}
	
	protected void adjustColumnWidth() {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			// Width starts at the column minimum and grows to the widest of the header and each
			// cell. Each cell is counted with the intercell spacing added.
			int preferredWidth = tableColumn.getMinWidth();
	        int maxWidth = tableColumn.getMaxWidth();
	 
	        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
	        if (renderer == null) {
	            renderer = table.getTableHeader().getDefaultRenderer();
	        }
	        Component comp = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0, 0);
	        preferredWidth = Math.max(comp.getPreferredSize().width, preferredWidth);
	 
	        for (int row = 0; row < table.getRowCount(); row++) {
	            renderer = table.getCellRenderer(row, column);
	            comp = table.prepareRenderer(renderer, row, column);
	            int width = comp.getPreferredSize().width + table.getIntercellSpacing().width;
	            preferredWidth = Math.max(preferredWidth, width);
	 
	            // Once the column maximum is reached, the remaining rows are skipped, since the
	            // width cannot grow any further.
	            if (preferredWidth >= maxWidth) {
	                preferredWidth = maxWidth;
	                break;
	            }
	        }
	 
	        tableColumn.setPreferredWidth(preferredWidth);
		}
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.repaint();

		Rectangle r = getBounds();
		Dimension d = table.getPreferredSize();
		// Only the width changes: the dialog grows to the table's preferred width plus 25 pixels
		// when that is larger. Example: a 900-pixel dialog and a 1000-pixel table give 1025, while
		// a 700-pixel table leaves the dialog at 900.
		setBounds(r.x, r.y, (int) Math.max(r.getWidth(), d.getWidth() + 25), (int) r.getHeight());
		setLocationRelativeTo(parent.getState() == JFrame.ICONIFIED ? null : parent);
	}
	
	private void update() {
		// A Reload click while a load is still running is ignored, so at most one loader thread
		// exists at a time.
		if (task == null || !task.isAlive()) {
			this.task = new Thread(new Runnable() {
				@Override
				public void run() {
					updateRoomList();
				}
			});
			this.task.start();
		}
	}
	
	protected abstract String[] getColumnNames();
	protected abstract Pair<Boolean, String> checkLegel(List<String> rowValues);
	protected abstract void updateRoomList();
}
