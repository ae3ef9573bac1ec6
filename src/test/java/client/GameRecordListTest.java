/*
 * Checks the example record list against a temporary record file. It tests the rows shown, the
 * Total label, the pie counts and the mean-score bar, then the Switch and Reload buttons. The file
 * is written before the list is built, because the list reads it while being constructed.
 */
package client;

import static client.TestKit.all;
import static client.TestKit.click;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.style.PieStyler;

import example.ExampleRoom.ExampleRecordList;

/** Record statistics over the example's record file, under Xvfb. */
class GameRecordListTest {

	@SuppressWarnings("unchecked")
	@Test
	void readsCountsAndReloads(@TempDir Path dir) throws Exception {
		Path record = dir.resolve("Game_1.info");
		Files.writeString(record, "Win,10\nLose,4\nWin,7\n");
		// The name passed does not exist; the assertion below expects the list to open Game_1.info
		// in the same directory, under its absolute path.
		ExampleRecordList list = new ExampleRecordList(dir.resolve("missing.info").toString());
		assertEquals(new File(record.toString()).getAbsolutePath(), list.recordFileName);
		JTable table = all(list.getContentPane(), JTable.class, t -> true).get(0);
		assertEquals(3, table.getRowCount());
		assertEquals("Lose", table.getValueAt(1, 0));
		assertEquals(1, all(list.getContentPane(), JLabel.class, l -> l.getText().equals("Total: 3")).size());
		PieChart pie = (PieChart) all(list.getContentPane(), XChartPanel.class, p -> p.getChart() instanceof PieChart).get(0).getChart();
		// Two Win lines and one Lose line give slices of 2 and 1.
		assertEquals(2, pie.getSeriesMap().get("Win").getValue().intValue());
		assertEquals(1, pie.getSeriesMap().get("Lose").getValue().intValue());
		CategoryChart scores = (CategoryChart) all(list.getContentPane(), XChartPanel.class, p -> p.getChart() instanceof CategoryChart).get(0).getChart();
		// The mean of 10, 4 and 7 is 7.
		assertEquals(7.0, scores.getSeriesMap().get("Score").getYData().iterator().next().doubleValue());

		click(list, "Switch");
		// Switch turns the pie labels into raw values.
		assertEquals(PieStyler.AnnotationType.Value, pie.getStyler().getAnnotationType());
		Files.writeString(record, "Draw,1\n", StandardOpenOption.APPEND);
		click(list, "Reload");
		// Reload rereads the file, and the appended Draw,1 makes four rows.
		assertEquals(4, table.getRowCount());
		assertEquals(1, all(list.getContentPane(), JLabel.class, l -> l.getText().equals("Total: 4")).size());
		assertEquals(1, pie.getSeriesMap().get("Draw").getValue().intValue());
		// the mean fell to 5.5: the score axis keeps the top that 7 gave it, 10% above 7
		assertEquals(7.7, scores.getStyler().getYAxisMax(), 1e-9);
		list.dispose();
	}
}
