/*
 * Shows game records read from a file in a modal dialog: a read-only table in the center, a pie
 * chart of results and a bar chart of scores in tabs on the right, and a total count below.
 * Subclasses supply the column names, the file reading, the chart series and their values; the
 * constructor calls these hooks in a fixed order: fill rows, size columns, create series, then set
 * values. The Reload button repeats every step except setChartSeries, so setChartValue must only
 * update series that already exist. totalGame is reset before each setChartValue call, grows
 * through updatePieValue, and is then written to the label.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.style.PieStyler;
import org.knowm.xchart.style.Styler;

public abstract class GameRecordList extends JDialog{
	private JPanel contentPane;
	private JTable Record_Table;
	private JPanel panel;
	private JButton reloadButton;
	private PieChart chart;
	private CategoryChart categoryChart;
	private XChartPanel<PieChart> chartPanel;
	private XChartPanel<CategoryChart> categoryPanel;
	
	private JPanel resultPanel;
	private JPanel scorePanel;
	/**
	 * checkAndReadRecordFile may overwrite this with a fallback path before readRecordFile runs,
	 * and later reloads keep using that path.
	 */
	protected String recordFileName;
	private JButton switch_btn;
	private JLabel total_label;
	/**
	 * Sum of every value passed to updatePieValue since the last reset, so a pie series that is
	 * updated twice is counted twice.
	 */
	private int totalGame = 0;
	private Component horizontalGlue;
	private Component horizontalStrut;
	protected JTabbedPane tabbedPane;
	
	/**
	 * Dialog:
	 * record table in the center, tabs on the right: one for the pie chart of results and the other for the score chart
	 * Label: String.format("Total: %d", total_game_number)
	 */
	protected GameRecordList(String recordFileName) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 1300, 600);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		this.setModal(true);
		// With application modality, setVisible(true) blocks the caller and input to the other
		// application windows until the dialog closes.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.recordFileName = recordFileName;

		DefaultTableModel model = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
            	return false;
            }
		};
		// All four abstract hooks are called from this constructor, before the subclass's own
		// field initializers and constructor body have run, so they must not rely on subclass
		// instance fields.
		String[] columnNames = this.getColumnNames();
		for(String columnName : columnNames)
			model.addColumn(columnName);
		// One centered renderer is shared by every cell, so all values are drawn as centered text
		// whatever their column type.
		Record_Table = new JTable(model) {
			DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
			{
				renderCenter.setHorizontalAlignment(SwingConstants.CENTER); 
			}
	        @Override
	        public TableCellRenderer getCellRenderer(int row, int column) {
	            return renderCenter;
	        }
		};
		Record_Table.setShowVerticalLines(false);
		Record_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Record_Table.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Record_Table.setRowHeight(30);
		Record_Table.getTableHeader().setFont(new Font("Microsoft JhengHei", Font.BOLD, 17));
		// Auto-resize is off so that the widths from adjustColumnWidth are kept; tables wider than
		// the viewport get a horizontal scrollbar.
		Record_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(Record_Table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		panel = new JPanel();
		contentPane.add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		horizontalStrut = Box.createHorizontalStrut(10);
		panel.add(horizontalStrut);
		
		total_label = new JLabel("");
		panel.add(total_label);
		total_label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		total_label.setText(String.format("Total: %d", totalGame));
		
		horizontalGlue = Box.createHorizontalGlue();
		panel.add(horizontalGlue);
		
		reloadButton = new JButton("Reload");
		reloadButton.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel.add(reloadButton);
		reloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				GameRecordList.this.setGameRecordList(checkAndReadRecordFile());
				GameRecordList.this.adjustColumnWidth();
				totalGame = 0;
				GameRecordList.this.setChartValue();
				total_label.setText(String.format("Total: %d", totalGame));
				chartPanel.revalidate();
				chartPanel.repaint();
				Record_Table.revalidate();
				Record_Table.repaint();
				resultPanel.revalidate();
				resultPanel.repaint();
				scorePanel.revalidate();
				scorePanel.repaint();
			}
		});
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		contentPane.add(tabbedPane, BorderLayout.EAST);
		
		resultPanel = new JPanel();
		tabbedPane.addTab("Result", null, resultPanel, null);
		GridBagLayout gbl_resultPanel = new GridBagLayout();
		gbl_resultPanel.columnWidths = new int[]{160, 0};
		// The fixed first-row heights match the chart heights (330 for the pie, 450 for the bars);
		// the trailing Double.MIN_VALUE weights are the usual GridBagLayout filler.
		gbl_resultPanel.rowHeights = new int[]{330, 0, 0, 0};
		gbl_resultPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_resultPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		resultPanel.setLayout(gbl_resultPanel);
		// Both constraint sets put a chart in cell (0,0) with the same insets and anchor; this one
		// is used for the category chart on the Score tab.
		GridBagConstraints gbc_categoryPanel = new GridBagConstraints();
		gbc_categoryPanel.insets = new Insets(0, 0, 5, 0);
		gbc_categoryPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_categoryPanel.gridx = 0;
		gbc_categoryPanel.gridy = 0;
		
		scorePanel = new JPanel();
		tabbedPane.addTab("Score", null, scorePanel, null);
		GridBagLayout gbl_scorePanel = new GridBagLayout();
		gbl_scorePanel.columnWidths = new int[]{160, 0};
		gbl_scorePanel.rowHeights = new int[]{450, 0, 0, 0};
		gbl_scorePanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_scorePanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		scorePanel.setLayout(gbl_scorePanel);
		GridBagConstraints gbc_chartPanel = new GridBagConstraints();
		gbc_chartPanel.insets = new Insets(0, 0, 5, 0);
		gbc_chartPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_chartPanel.gridx = 0;
		gbc_chartPanel.gridy = 0;
		
		switch_btn = new JButton("Switch");
		switch_btn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GridBagConstraints gbc_switch_btn = new GridBagConstraints();
		gbc_switch_btn.insets = new Insets(0, 0, 5, 0);
		gbc_switch_btn.gridx = 0;
		gbc_switch_btn.gridy = 1;
		resultPanel.add(switch_btn, gbc_switch_btn);
		switch_btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles between Value and Percentage, and any other type becomes Percentage; the
				// chart starts on Percentage, so the first click shows values.
				switch(chart.getStyler().getAnnotationType()) {
				case Value:
					chart.getStyler().setAnnotationType(PieStyler.AnnotationType.Percentage);					
					break;
				case Percentage :
					chart.getStyler().setAnnotationType(PieStyler.AnnotationType.Value);					
					break;
				default:
					chart.getStyler().setAnnotationType(PieStyler.AnnotationType.Percentage);	
					break;
				}
				chartPanel.revalidate();
				chartPanel.repaint();
			}
		});
		
		
		// The chart is assigned after the Switch listener is registered, but the listener only
		// reads it on a click, by which time it exists.
		chart = new PieChartBuilder().width(600).height(330).title("Game Results") .theme(Styler.ChartTheme.GGPlot2).build();
		chart.getStyler().setAnnotationsFont(chart.getStyler().getAnnotationsFont().deriveFont(18f));
		chart.getStyler().setLegendFont(chart.getStyler().getLegendFont().deriveFont(18f));
		chart.getStyler().setAnnotationType(PieStyler.AnnotationType.Percentage);
		chart.getStyler().setHasAnnotations(true);
		
		categoryChart = new CategoryChartBuilder().width(600).height(450).title("Game Scores").theme(Styler.ChartTheme.GGPlot2).build();
		categoryChart.getStyler().setAnnotationsFont(categoryChart.getStyler().getAnnotationsFont().deriveFont(18f));
		categoryChart.getStyler().setLegendFont(categoryChart.getStyler().getLegendFont().deriveFont(18f));
		// Bar annotations show up to four fraction digits, so 2.123456 is shown as 2.1235.
		categoryChart.getStyler().setDecimalPattern("#.####");
		categoryChart.getStyler().setHasAnnotations(true);

		chartPanel = new XChartPanel<PieChart>(chart);
		resultPanel.add(chartPanel, gbc_chartPanel);
		chartPanel.revalidate();
		chartPanel.repaint();
		categoryPanel = new XChartPanel<CategoryChart>(categoryChart);
		scorePanel.add(categoryPanel, gbc_categoryPanel);
		categoryPanel.revalidate();
		categoryPanel.repaint();

		// totalGame is reset right before setChartValue so that the label counts only the values
		// set in this pass.
		this.setGameRecordList(checkAndReadRecordFile());
		this.adjustColumnWidth();
		this.setChartSeries();
		totalGame = 0;
		this.setChartValue();
		total_label.setText(String.format("Total: %d", totalGame));
		Record_Table.revalidate();
		Record_Table.repaint();
	}
	

	/**
	 * Clears the table by removing row 0 once per existing row, then appends each array as a row;
	 * an empty list leaves the table empty. DefaultTableModel pads or trims each row to the column
	 * count.
	 */
	private void setGameRecordList(List<String[]> lists) {
		DefaultTableModel model = (DefaultTableModel)Record_Table.getModel();
		int totalRowCount = model.getRowCount();
		for (int i = 0; i < totalRowCount; i++)
			model.removeRow(0);
		for (String[] Sarray: lists) 
			model.addRow(Sarray);
	}
	/**
	 * Each column gets the largest of its minimum width, its header's preferred width, and each
	 * cell's preferred width plus intercell spacing plus 20, capped at its maximum width. A header
	 * of 60 with cells of 40 and 75 at spacing 1 gives max(60, 61, 96) = 96. Once the cap is
	 * reached, the remaining rows are not measured.
	 */
	private void adjustColumnWidth() {
		for (int column = 0; column < Record_Table.getColumnCount(); column++){
			TableColumn tableColumn = Record_Table.getColumnModel().getColumn(column);
			int preferredWidth = tableColumn.getMinWidth();
			int maxWidth = tableColumn.getMaxWidth();
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if (renderer == null)
				renderer = Record_Table.getTableHeader().getDefaultRenderer();
			Component comp = renderer.getTableCellRendererComponent(
					Record_Table, tableColumn.getHeaderValue(),
					false, false, 0, 0);
			preferredWidth = Math.max(comp.getPreferredSize().width, preferredWidth);

			for (int row = 0; row < Record_Table.getRowCount(); row++) {
				TableCellRenderer cellRenderer = Record_Table.getCellRenderer(row, column);
				Component c = Record_Table.prepareRenderer(cellRenderer, row, column);
				int width = c.getPreferredSize().width + Record_Table.getIntercellSpacing().width + 20;
				preferredWidth = Math.max(preferredWidth, width);	                
				if(preferredWidth >= maxWidth)
				{
					preferredWidth = maxWidth;
					break;
				}
			}
			tableColumn.setPreferredWidth( preferredWidth );
		}
		Record_Table.repaint();
	}
	
	
	/**
	 * Sets the slice to value rather than adding to it, yet adds value to totalGame; the series is
	 * expected to have been created by addPieSeries.
	 */
	protected void updatePieValue(String name, int value) {
		chart.updatePieSeries(name, value);
		totalGame += value;
	}
	protected void addPieSeries(String name) {
		// New slices start at 0 until setChartValue gives them a value.
		chart.addSeries(name, 0);
	}
	/**
	 * Each series holds one "Score" category. The y-axis bounds only widen, with a 10% margin. A
	 * first value of 5 gives 4.5 to 5.5, and a later 8 gives 4.5 to 8.8. The stored bounds are
	 * taken back to the values without their margin, so repeating 5, or a reload, leaves them as
	 * they are. The lower bound is never below 0.
	 */
	protected void updateCategoryValue(String name, double value) {
		categoryChart.updateCategorySeries(name,  new ArrayList<String>(Arrays.asList("Score")), new ArrayList<Double>(Arrays.asList(value)), null);

		double margin = 0.1;
		// A null bound means no value has been set yet, so 0 for the max and Double.MAX_VALUE for
		// the min let the first value set both bounds.
		double currentMax = Math.max(value, categoryChart.getStyler().getYAxisMax() != null ? categoryChart.getStyler().getYAxisMax() / (1 + margin) : 0);
		// Once the lower bound has been clamped to 0, dividing it by 0.9 still gives 0, so for
		// non-negative values it stays 0.
		double currentMin = Math.min(value, categoryChart.getStyler().getYAxisMin() != null ? categoryChart.getStyler().getYAxisMin() / (1 - margin) : Double.MAX_VALUE);
		categoryChart.getStyler().setYAxisMax(currentMax * (1 + margin));
		categoryChart.getStyler().setYAxisMin(Math.max(0, currentMin * (1 - margin)));
	}
	protected void addCategorySeries(String name) {
		// Adds a bar series holding the one "Score" category at 0.0, which updateCategoryValue
		// later replaces.
		categoryChart.addSeries(name, new ArrayList<String>(Arrays.asList("Score")), new ArrayList<Double>(Arrays.asList(0.0)));
	}
	
	/**
	 * If the named file is missing and has a parent directory, the first matching file from
	 * listFiles is used; that order is not defined by the platform. If nothing matches, the name
	 * is kept, and readRecordFile is called in every case.
	 */
	private List<String[]> checkAndReadRecordFile() {
		File recordFile = new File(recordFileName);
		File parentDir = recordFile.getParentFile();
		// fall back to the first "Game_*.info" file in the same directory
		if(!recordFile.exists() && parentDir != null) {
			File[] matchingFiles = parentDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.startsWith("Game_") && name.endsWith(".info")) return true;
					return false;
				}
			});
			if(matchingFiles != null && matchingFiles.length > 0) recordFileName = matchingFiles[0].getAbsolutePath();
		}

        return this.readRecordFile();
	}
	

	/**
	 * Read once, to create the table columns; rows from readRecordFile are fitted to this count.
	 */
	protected abstract String[] getColumnNames();
	protected abstract void setChartSeries();
	/**
	 * Runs at construction and on every reload, after totalGame has been reset; it should report
	 * slice values through updatePieValue so that the total is rebuilt.
	 */
	protected abstract void setChartValue();
	/**
	 * Each returned array becomes one table row, in list order.
	 */
	protected abstract List<String[]> readRecordFile();
}
