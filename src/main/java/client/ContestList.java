/*
 * Shows a one-column dialog of contest names fetched from the server with GetContestList for the
 * given player kind. updateRoomList clears the table and refills it from a new request. Every row
 * passes checkLegel.
 */
package client;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ContestList extends ListDialog
{
    private Server server;
    private SettingFile settingFile;
    private int playerKind;

    public ContestList(JFrame _frame, Server _server, SettingFile _setting, int _playerKind)
    {
        super(_frame);

        server = _server;
        settingFile = _setting;
        playerKind = _playerKind;

        super.initial();

        setSize(new Dimension(500, 300));
        setLocationRelativeTo(_frame.getState() == JFrame.ICONIFIED ? null : _frame);	//置中於Center
    }

    @Override
    protected String[] getColumnNames() {
        return new String[]{"Contest Name" };
    }

    @Override
    protected Pair<Boolean, String> checkLegel(List<String> rowData) {
        // No row is ever rejected, and the message is left empty.
        return Pair.makePair(true, "");
    }

    @Override
    protected void updateRoomList()
    {
        DefaultTableModel model = (DefaultTableModel) table.getModel();

        int totalRowCount = model.getRowCount();
        // Removing row 0 as many times as there were rows empties the table. Indexes shift down
        // after each removal.
        for (int i = 0; i < totalRowCount; i++)
            model.removeRow(0);

        try {
            // The table is cleared before the request, so on a Warning it stays empty and the
            // error dialog is shown.
            GetContestList getContestList = new GetContestList(server, settingFile, playerKind);
            ArrayList<String> rooms = getContestList.get();

            for (String r : rooms)
                model.addRow(new String[]{r});

            // The single column takes the dialog width less 20 pixels.
            table.getColumnModel().getColumn(0).setPreferredWidth((int) (this.getSize().getWidth() - 20));

            table.revalidate();
        }
        catch (Warning e){
            Message.printError("ERROR: Get ContestList ERROR");
            Message.printError(ExceptionUtils.getStackTrace(e));

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(ContestList.this,
                            "Get ContestList ERROR", "Get ContestList ERROR", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
}
