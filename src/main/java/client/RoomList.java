/*
 * Shows a dialog that fetches rooms for one game type through GetRoomList, lists them in a table
 * with a detail panel, and hands back the fields of the room the user picks. The constructor
 * builds the widgets and calls update(), which runs updateRoomList on a background thread. That
 * method reformats each entry with changeShowType and keeps the full entries in RoomData. It posts
 * the column subset chosen by chooseMainData to setRoomList on the event thread. Selecting a row
 * fills the detail labels from RoomData at the same index. Double-click or OK runs
 * dealWithSelectRowData, which validates the choice with checkLegel and closes the dialog.
 */
package client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.exception.ExceptionUtils;

@SuppressWarnings("serial")
public class RoomList extends JDialog {
  private String playerName;
  /**
   * Full comma-joined room entries, in the same order as the table rows, so a table row index is
   * also an index here.
   */
  private ArrayList<String> RoomData;
  private String gameType;
  /**
   * Value labels of the detail panel, one per name from getColumnNames, filled by position from
   * the split entry.
   */
  private ArrayList<JLabel> DetailLabel;
  private GetRoomList getRoomList;
  private JTable table;
  /**
   * Background fetch thread; update() starts a new one only when none is alive, and a successful
   * choice interrupts it.
   */
  private Thread task;
  private JLabel RoomCount_Label;
  /**
   * Null until a choice passes checkLegel, and reset to null on each rejected choice.
   */
  private List<String> rowData = null;
  
  public RoomList(Room room, String gameType, GetRoomList getRoomList) {
    super(room);
    this.setSize(new Dimension(1000, 600));
    // A minimized owner has no useful on-screen position, so the dialog is centered on the screen
    // instead.
    if(room.getState() == JFrame.ICONIFIED) this.setLocationRelativeTo(null);
    else this.setLocationRelativeTo(room);
    this.setTitle("Room List");
    
    
    this.gameType = gameType;
    this.getRoomList = getRoomList;
    this.playerName = room.setting.account;
    
    // Cells are read-only so a double-click selects a row rather than starting an edit.
    DefaultTableModel model = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) { return false; };
    };
    String headers[] = { "Room ID", "Room State", "Host", "Round"};
    for (String columnName : headers) {
      model.addColumn(columnName);
    }
    // Every cell is drawn with one shared, centered renderer.
    table = new JTable(model) {
      DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
      {
        this.renderCenter.setHorizontalAlignment(SwingConstants.CENTER);
      }
      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        return this.renderCenter;
      }
    };
    this.table.setShowVerticalLines(false);
    this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.table.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
    this.table.setRowHeight(30);
    this.table.getTableHeader().setFont(new Font("Microsoft JhengHei", Font.BOLD, 17));
    this.table.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent mouseEvent) {
        int row = table.getSelectedRow();
        // A double-click on a selected row takes the same path as the OK button.
        if (mouseEvent.getClickCount() == 2 && row != -1)
          dealWithSelectRowData();
      }
    });
    this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent event) {
        int row = table.getSelectedRow();
        if (row != -1) {
          // The split entry must have no more fields than there are detail labels, or
          // DetailLabel.get throws.
          String[] select_detail = RoomData.get(row).split( "," );
          // Labels past the entry's last field are cleared, not left with the last room's values.
          for (JLabel label : DetailLabel) label.setText("");
          for (int t = 0; t < select_detail.length; t++) {
            JLabel label = DetailLabel.get(t);
            label.setText(select_detail[t]);
          }
        } else {
          // Selection is cleared, for example by setRoomList before a refill, so every detail
          // value is blanked.
          for (int t = 0; t < getRoomList.getColumnNames().length; t++) {
            JLabel label = DetailLabel.get(t);
            label.setText("");
          }
        }
      }
    });
    
    
    this.getContentPane().setLayout(new MigLayout("", "[grow][]", "[grow][baseline]"));
    
    JScrollPane Table_ScrollPane = new JScrollPane();
    this.getContentPane().add(Table_ScrollPane, "cell 0 0,grow");
    Table_ScrollPane.setViewportView(table);
    
    
    JScrollPane Detail_ScrollPane = new JScrollPane();
    this.getContentPane().add(Detail_ScrollPane, "cell 1 0,grow");
    
    JPanel Detail_Panel = new JPanel();
    Detail_ScrollPane.setViewportView(Detail_Panel);
    String[] all_header = getRoomList.getColumnNames();
    StringBuilder mig_row_setting = new StringBuilder();
    // One "[fill]" row constraint per column name, so four names give "[fill][fill][fill][fill]".
    for (int i = 0; i < all_header.length; i++) mig_row_setting.append("[fill]");
    Detail_Panel.setLayout(new MigLayout("gap 0 0 0 0", "[][150px,grow,left]", mig_row_setting.toString()));
    
    DetailLabel = new ArrayList<>();
    for (int i = 0; i < all_header.length; i++) {
      JLabel name = new JLabel(all_header[i] + ":", SwingConstants.RIGHT);
      name.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 18));
      name.setOpaque(true);
      name.setBackground(Color.LIGHT_GRAY);
      name.setBorder(new EmptyBorder(0, 10, 0, 10));
      // Row i holds the name label in column 0 and its value label in column 1.
      Detail_Panel.add(name, String.format("growx,cell 0 %d", i));
      
      JLabel value = new JLabel();
      value.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 18));
      value.setBorder(new EmptyBorder(0, 10, 0, 10));
      Detail_Panel.add(value, String.format("cell 1 %d", i));
      
      DetailLabel.add(value);
    }
    
    JLabel lblDetail = new JLabel("Detail");
    lblDetail.setBackground(Color.LIGHT_GRAY);
    lblDetail.setHorizontalAlignment(SwingConstants.CENTER);
    lblDetail.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 19));
    lblDetail.setOpaque(true);
    Detail_ScrollPane.setColumnHeaderView(lblDetail);
    
    
    JPanel Button_Panel = new JPanel();
    // "cell 0 1 2 1" places the button bar in row 1 spanning both columns.
    this.getContentPane().add(Button_Panel, "cell 0 1 2 1,grow");
    Button_Panel.setLayout(new BoxLayout(Button_Panel, BoxLayout.X_AXIS));
    
    
    RoomCount_Label = new JLabel("Room Count: ");
    RoomCount_Label.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 17));
    Button_Panel.add(RoomCount_Label);
    
    Component horizontalGlue = Box.createHorizontalGlue();
    Button_Panel.add(horizontalGlue);
    
    JButton Reload_Button = new JButton("Reload");
    Reload_Button.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 17));
    Reload_Button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // A reload while a fetch is still running does nothing.
        update();
      }
    });
    Button_Panel.add(Reload_Button);
    
    JButton OK_Button = new JButton("OK");
    OK_Button.setFont(new Font("Microsoft JhengHei UI", Font.PLAIN, 17));
    OK_Button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        dealWithSelectRowData();
      }
    });
    Button_Panel.add(OK_Button);
    
    // The first fetch starts as soon as the dialog is built.
    update();
  } // constructor
  
  /**
   * Called on the thread started by update(). The table, the count and the error dialog are posted
   * to the event thread.
   */
  protected void updateRoomList() {
    try {
      // Each entry is split on commas, converted by changeShowType and joined again, and RoomData
      // is replaced as a whole only if the fetch succeeds.
      RoomData = new ArrayList<>( getRoomList.get(gameType, playerName)
          .stream()
          .map(info -> String.join(",", getRoomList.changeShowType(info.split(","))) )
          .collect(Collectors.toList()) );
      // The table gets chooseMainData's subset, while the count below uses the full RoomData size.
      ArrayList<String> rooms = getRoomList.chooseMainData(RoomData);
      // Swing components are changed only on the event thread.
      SwingUtilities.invokeLater(() -> {
        this.setRoomList(rooms);
        RoomCount_Label.setText("Room Count: " + String.valueOf(RoomData.size()) );
      });
      
    } catch (Exception | Warning e1) {
      Message.printError("ERROR: Get RoomList ERROR");
      Message.printError(ExceptionUtils.getStackTrace(e1));
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog( RoomList.this, "Get RoomList ERROR", "Get RoomList ERROR", JOptionPane.WARNING_MESSAGE);
        }
      });
    }
  }
  
  private void setRoomList(ArrayList<String> rooms) {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    // The count is taken before the loop because each removeRow(0) shrinks the model, so a model
    // with 3 rows gets 3 removals.
    int totalRowCount = model.getRowCount();
    // Clearing the selection first makes the selection listener blank the detail panel before the
    // rows change.
    table.clearSelection();
    for (int i = 0; i < totalRowCount; i++) model.removeRow(0);
    for (String s : rooms) {
      // The comma-separated fields of each room string fill the row's cells in column order.
      String[] sArray = s.split(",");
      model.addRow(sArray);
    }
  }
  
  private void dealWithSelectRowData() {
    int row = table.getSelectedRow();
    if (row == -1) {
      JOptionPane.showMessageDialog(this, "You have not selected", "Error", JOptionPane.ERROR_MESSAGE);
      this.rowData = null;
      return;
    }
    
    // The full entry from RoomData, not just the visible table columns, is what gets validated and
    // returned.
    this.rowData = Arrays.asList(RoomData.get(row).split(","));
    Pair<Boolean, String> pair = getRoomList.checkLegel(this.rowData);
    // On success the fetch thread is stopped and the dialog disposed. On failure checkLegel's
    // message is shown and the dialog stays open.
    if (pair.a) {
      task.interrupt();
      this.setVisible(false);
      this.dispose();
    } else {
      JOptionPane.showMessageDialog(this, pair.b, "Error", JOptionPane.ERROR_MESSAGE);
      this.rowData = null;
      return;
    }
  }
  
  
  
  /**
   * Returns whatever rowData holds when setVisible(true) returns: null unless a choice has passed
   * checkLegel.
   */
  public List<String> getChooseRowInfo() {
    this.setVisible(true);
    return this.rowData;
  }
  
  
  private void update() {
    if (task == null || !task.isAlive()) {
      task = new Thread(new Runnable() {
        public void run() {
          updateRoomList();
        }
      });
      task.start();
    }
  }
}
