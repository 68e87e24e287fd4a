/*
 * Editable key-value list panel: a table over either a dictionary model or a vector model, with
 * add, delete, move-up and move-down buttons below it. setDictionary or setVector installs a fresh
 * model and records which kind is active. Only vector mode enables the move buttons, since the
 * dictionary model ignores row position. Each action finishes or drops any running cell edit,
 * changes the model and then restores a selection. Selection changes refresh which buttons are
 * enabled.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import se.pureit.swing.table.JEditingTable;
import se.pureit.swing.util.I18NAction;
import se.pureit.util.KeyValueDictionary;
import se.pureit.util.i18n.I18N;

public class OrderedListPanel extends JPanel {

  private KeyValueTableModel model;
  private KeyValueTable table;
  /**
   * True while the model is a KeyValueVectorTableModel; it gates both move actions.
   */
  private boolean isVector = false;
  /**
   * Kept here so that a model installed later gets the same setting.
   */
  private boolean isEditable = true;
  private ParameterValueCellRenderer parameterValueCellRenderer;
  private TableCellEditor parameterValueCellEditor;
  private ParameterKeyCellEditor parameterKeyCellEditor;
  /**
   * Appended to the default key and incremented on each add, so keys added through this panel
   * differ by their suffix.
   */
  private int keyCounter;
  private I18NAction addAction,deleteAction,moveUpAction,moveDownAction;
  private JPanel controlPanel;

  public OrderedListPanel(TaskObjectPanel taskObjectPanel) {
    super();

    // Builds the table and the buttons; the model stays unset until setDictionary or setVector is
    // called.
    initPanel();

    parameterValueCellRenderer = new ParameterValueCellRenderer(taskObjectPanel);
    parameterValueCellEditor = new ParameterValueCellEditor(taskObjectPanel);
    parameterKeyCellEditor = new ParameterKeyCellEditor();
  }

  public KeyValueDictionary getDictionary() {
    // Commits any open cell edit so the returned dictionary holds the typed text. setDictionary
    // must have been the last model setter, otherwise the cast throws.
    stopCellEditing();
    return ((DictionaryTableModel)model).getDictionary();
  }

  public void setDictionary(KeyValueDictionary dictionary) {
    // Each call creates a new model, and the table is pointed at it once the table exists.
    model = new DictionaryTableModel(dictionary);
    model.setIsEditable(isEditable);
    model.setColumnNames(getI18NString("title.key"), getI18NString("title.value"));
    if (table != null) {
      table.setModel(model);
    }

    isVector = false;

    // Re-evaluates the buttons for the new model and mode.
    updateActionStates();
  }

  public KeyValueVector getVector() {
    stopCellEditing();
    // Same rule as getDictionary, but setVector must have been the last model setter.
    return ((KeyValueVectorTableModel)model).getVector();
  }

  public void setVector(KeyValueVector vector) {
    model = new KeyValueVectorTableModel(vector);
    model.setIsEditable(isEditable);
    model.setColumnNames(getI18NString("title.key"), getI18NString("title.value"));
    if (table != null) {
      table.setModel(model);
    }

    isVector = true;

    updateActionStates();
  }

  public void setIsEditable(boolean f) {
    isEditable = f;
    if(model != null) {
      model.setIsEditable(isEditable);
    }
  }

  protected void initPanel() {
    setLayout(new BorderLayout());

    // When called from the constructor, the model field is still unset here.
    table = new KeyValueTable(model);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(new Dimension(100, 80));
    add(scrollPane, BorderLayout.CENTER);

    controlPanel = createControls();
    add(controlPanel, BorderLayout.SOUTH);
  }

  private JPanel createControls() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));

    // One row with any number of columns, so the four buttons get equal widths.
    JPanel gridPanel = new JPanel(new GridLayout(1,0));

    // Each action's execute method forwards to the protected action method of the same name below.
    addAction = new I18NAction(OrderedListPanel.class, "OrderedListPanel.add") {
      public void execute() {
        addAction();
      }
    };
    JButton addBtn = new JButton(addAction);
    addBtn.setMargin(new Insets(1,1,1,1));
    deleteAction = new I18NAction(OrderedListPanel.class, "OrderedListPanel.delete") {
      public void execute() {
        deleteAction();
      }
    };
    JButton deleteBtn = new JButton(deleteAction);
    deleteBtn.setMargin(new Insets(1,1,1,1));
    moveUpAction = new I18NAction(OrderedListPanel.class, "OrderedListPanel.up") {
      public void execute() {
        moveUpAction();
      }
    };
    JButton upBtn = new JButton(moveUpAction);
    upBtn.setMargin(new Insets(1,1,1,1));
    moveDownAction = new I18NAction(OrderedListPanel.class, "OrderedListPanel.down") {
      public void execute() {
        moveDownAction();
      }
    };
    JButton downBtn = new JButton(moveDownAction);
    downBtn.setMargin(new Insets(1,1,1,1));

    gridPanel.add(addBtn);
    gridPanel.add(deleteBtn);
    gridPanel.add(upBtn);
    gridPanel.add(downBtn);

    panel.add(gridPanel);
    return panel;
  }

//
//  ************** action methods ******************
//

  protected void addAction() {
    // Does nothing on a read-only panel; the other actions guard the same way.
    if(!isEditable) return;

    // Commits an open edit before the rows change.
    stopCellEditing();

    // Post-increment, so the first add uses counter 0 and the next add uses 1.
    String defaultKey = getI18NString("default.key") + keyCounter++;
    String defaultValue = getI18NString("default.value");
    if(model instanceof KeyValueVectorTableModel) {
      ((KeyValueVectorTableModel)model).addRow(defaultKey, defaultValue);
    }
    else if(model instanceof DictionaryTableModel) {
      ((DictionaryTableModel)model).addRow(defaultKey, defaultValue);
    }
    // Selects the last row, which is where both addRow variants report the insert.
    int row = model.getRowCount() - 1;
    table.setRowSelectionInterval(row, row);
  }

  protected void deleteAction() {
    if(!isEditable) return;

    // The edit is discarded rather than committed, since its row may be removed.
    if (table.isEditing())
      table.removeEditor();

    int selectedRow = table.getSelectedRow();
    if (selectedRow >= 0) {
      model.removeRow(selectedRow);
      int numRows = table.getRowCount();
      if (numRows > 0) {
        // Keeps the same index if rows remain past it, otherwise picks the new last row: deleting
        // row 4 of 5 leaves 4 rows and selects row 3.
        int nextRow = numRows > selectedRow ? selectedRow : numRows - 1;
        table.setRowSelectionInterval(nextRow, nextRow);
      }
    }

    updateActionStates();
  }

  protected void moveUpAction() {
    if(!isEditable) return;

    if (table.isEditing())
      table.removeEditor();

    int selectedRow = table.getSelectedRow();
    // Row 0 cannot move up, and no selection (-1) is excluded as well.
    if (selectedRow > 0) {
      Object key = model.getKeyAt(selectedRow);
      Object value = model.getValueAt(selectedRow);
      // Moves by removal and then positional insert; in dictionary mode this button is disabled by
      // updateActionStates.
      model.removeRow(selectedRow);
      model.addRow(selectedRow - 1, key, value);
      table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
    }

    updateActionStates();
  }

  protected void moveDownAction() {
    if(!isEditable) return;

    if (table.isEditing())
      table.removeEditor();

    int selectedRow = table.getSelectedRow();
    // Needs a selected row that is not the last: with 3 rows, only rows 0 and 1 can move down.
    if(selectedRow >= 0 && selectedRow < table.getRowCount() - 1) {
      Object key = model.getKeyAt(selectedRow);
      Object value = model.getValueAt(selectedRow);
      model.removeRow(selectedRow);
      // After the removal, index selectedRow + 1 lands the pair just below its old neighbour: A B
      // C with row 0 selected gives B A C.
      model.addRow(selectedRow + 1, key, value);
      table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
    }

    updateActionStates();
  }

//
//  ************ helper functions *****************
//

  private void stopCellEditing() {
    // editingStopped makes the table store the editor value into the model and then remove the
    // editor.
    if (table.isEditing())
      table.editingStopped(null);
  }

  protected void updateActionStates() {
    int selectedRow = table.getSelectedRow();
    boolean haveSelection = table.getRowCount() > 0 && selectedRow >= 0;
    deleteAction.setEnabled(haveSelection);
    // Moves are enabled only in vector mode, and only where a neighbour exists in that direction.
    moveUpAction.setEnabled(isVector && haveSelection && selectedRow > 0);
    moveDownAction.setEnabled(isVector && haveSelection && selectedRow < table.getRowCount() - 1);
  }

  private static String getI18NString(String key) {
    // Keys are prefixed with the class scope; for example, "title.key" is looked up as
    // "OrderedListPanel.title.key".
    return I18N.getString(OrderedListPanel.class, "OrderedListPanel." + key);
  }

  class KeyValueTable extends JEditingTable {
    KeyValueTable(KeyValueTableModel model) {
      super(model, null, null);
      // Allows one selected row at a time, which all the actions rely on through getSelectedRow.
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // Skips intermediate drag events, so the buttons update once the selection settles.
          if(!e.getValueIsAdjusting()) {
            updateActionStates();
          }
        }
      });
    }

    public TableCellRenderer getCellRenderer(int row, int col) {
      if(col == 1) { // value
        return parameterValueCellRenderer;
      }
      return super.getCellRenderer(row, col);
    }

    public TableCellEditor getCellEditor(int row, int col) {
      if(col == 1) { // value
        return parameterValueCellEditor;
      }
      // Every column other than the value column, which means the key column, uses the plain text
      // editor.
      return parameterKeyCellEditor;
    }

    public boolean editCellAt(int row, int col, EventObject e) {
      if (super.editCellAt(row, col, e)) {
        // Let focus move from the value editor's text field back to the table
        hackFocusForEditorComponent();
        return true;
      }
      return false;
    }

    protected void hackFocusForEditorComponent() {
      if (getEditorComponent() instanceof ParameterValueCellEditor) {
        ParameterValueCellEditor editComp = (ParameterValueCellEditor) getEditorComponent();
        editComp.textField.setNextFocusableComponent(this);
      }
    }

  } // class KeyValueTable

}
