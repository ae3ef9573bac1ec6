/*
 * Gives the framework's Room window a fixed 300 by 500 panel holding one label, and hands it the
 * example's game, record list and history page. The nested record list reads a file of
 * "result,score" lines, one per game. It turns them into table rows, a Win/Draw/Lose pie and a
 * mean-score bar. readRecordFile fills the records list that setChartValue reads, so the file must
 * be read before chart values are set.
 */
package example;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import client.Game;
import client.GameRecordList;
import client.LocalServer;
import client.LoginCallBack;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

@SuppressWarnings("serial")
public class ExampleRoom extends Room {
	public ExampleRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
		super(server, setting, roomSetting, login, localserver);
	}

	@Override
	protected JPanel getPanel() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Example Game"));
		panel.setMinimumSize(new Dimension(300, 500));
		panel.setPreferredSize(new Dimension(300, 500));
		return panel;
	}

	@Override
	protected Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting) {
		return new ExampleGame(server, setting, this, roomSetting);
	}

	@Override
	protected GameRecordList getGameRecordList(String path) {
		return new ExampleRecordList(path);
	}

	@Override
	protected File getHistoryHTML() {
		// For game type Example this is <program path>/Board/Example/history.html.
		return new File(ProgramPath.getProgramPath(), String.format("Board%s%s%shistory.html", File.separator, setting.gametype, File.separator));
	}

	/**
	 * A record file holds one "result,score" line a game.
	 */
	public static class ExampleRecordList extends GameRecordList {
		private static final String[] RESULTS = { "Win", "Draw", "Lose" };
		// No initializer: the base constructor fills it through readRecordFile.
		private List<String[]> records;

		/**
		 * Because super(...) reads the file, a field initializer on records would run only
		 * afterwards and overwrite the list just read.
		 */
		public ExampleRecordList(String recordFileName) {
			super(recordFileName);
		}

		@Override
		protected String[] getColumnNames() {
			return new String[] { "Result", "Score" };
		}

		@Override
		protected void setChartSeries() {
			for (String result : RESULTS)
				addPieSeries(result);
			addCategorySeries("Score");
		}

		@Override
		protected void setChartValue() {
			double sum = 0;
			for (String result : RESULTS)
				updatePieValue(result, (int) records.stream().filter(r -> r[0].equals(result)).count());
			for (String[] r : records)
				sum += Double.parseDouble(r[1]);
			// Mean score over all rows, e.g. Win,10 Lose,4 Win,7 gives 21/3 = 7; an empty file
			// gives 0 instead of 0/0, which is NaN.
			updateCategoryValue("Score", records.isEmpty() ? 0 : sum / records.size());
		}

		@Override
		protected List<String[]> readRecordFile() {
			// Each call makes a fresh list, so a reload replaces the rows instead of adding to
			// them.
			records = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new FileReader(recordFileName))) {
				String line;
				while ((line = reader.readLine()) != null)
					if (!line.isEmpty()) records.add(line.split(","));
			} catch (IOException e) {
				// A missing file shows an empty list.
			}
			return records;
		}
	}
}
