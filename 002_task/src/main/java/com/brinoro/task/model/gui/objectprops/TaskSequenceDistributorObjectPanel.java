/*
 * Edits a TaskSequenceDistributorNode in a form with a name field, a logical-names field and, when
 * enabled, a DistributionEditor. setObject copies the node into the widgets with notifications
 * switched off, then switches them back on. getObject commits the editor's pending values and
 * writes the distribution info, name and logical names back into the same node it received. Edits
 * to the name, Enter in the logical-names field and changes reported by the editor through
 * propsAction all go through notifyCallback, which passes them to the registered callback.
 */
package com.brinoro.task.model.gui.objectprops;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.task.distribution.gui.DistributionEditor;
import com.brinoro.task.model.TaskSequenceDistributorNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * Acts as its own editor's ObjectPropsCallback, so editor changes are relayed through the same
 * informCallback gate as field edits.
 */
public class TaskSequenceDistributorObjectPanel extends AbstractObjectPanel
    implements ObjectPropsCallback {
  private JTextField logicalNames;
  private DistributionEditor distributionEditor;

  private ObjectPropsCallback callback;
  private TaskSequenceDistributorNode current;
  /**
   * False during construction and while setObject fills the widgets, so those programmatic updates
   * are not reported to the callback.
   */
  private boolean informCallback;
  private boolean readWrite;

  private static Icon icon;

  private static final String SHOW_DISTR_PROPERTY = "brinoro.showDistribution";
  /**
   * Static and null until the first panel is built, so the system property is read once and the
   * result is shared by every instance afterwards.
   */
  private static Boolean showDistr;

  static {
    icon = StdIconFactory.getIconFromCollection("Scenario", 2);
  }

  public TaskSequenceDistributorObjectPanel() {
    this(true);
  }

  /**
   * readWrite and informCallback are assigned before super.init() runs.
   */
  public TaskSequenceDistributorObjectPanel(boolean readWrite) {
    super(false);
    informCallback = false;
    this.readWrite = true;
    this.readWrite = readWrite;
    super.init();
  }

  @Override
  protected JComponent initPropsPanel() {
    setHeader(getText("title"), icon);

    // Five columns: 3dlu gaps around a right-aligned label column (2) and a growing field column
    // (4). The leading offset of 1 makes each appended row start at the label column.
    FormLayout layout = new FormLayout("3dlu, right:pref, 3dlu, left:default:grow, 3dlu", "");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.setLineGapSize(Sizes.DLUY2);
    builder.setParagraphGapSize(Sizes.DLUY2);
    builder.setLeadingColumnOffset(1);

    builder.nextColumn();
    initSubPropsPanel(builder);

    // Distribution editor is shown unless disabled by system property
    if (showDistr == null) {
      showDistr = Boolean.TRUE;
      String prop = System.getProperty(SHOW_DISTR_PROPERTY);
      if (prop != null)
        showDistr = Boolean.valueOf(prop);
    }

    if (showDistr && readWrite) {
      builder.appendSeparator(getText("distribution"));
      builder.nextLine();
      // A "0:grow" row takes all spare vertical height. The editor spans three columns from column
      // 2, covering the label, gap and field columns.
      builder.appendRow(new RowSpec("0:grow"));

      distributionEditor = new DistributionEditor();
      CellConstraints cc = new CellConstraints();
      builder.add(distributionEditor, cc.xywh(2, builder.getRow(), 3, 1, "fill, fill"));
    }

    return builder.getPanel();
  }

  protected void initSubPropsPanel(DefaultFormBuilder builder) {
    // The alignment value 4 is SwingConstants.RIGHT, which puts the label text against its field.
    JLabel label = new JLabel((new StringBuilder()).append(getText("name")).append(":").toString(), 4);
    label.setToolTipText(getText("nameInfo"));
    createNameField();
    name.setToolTipText(getText("nameInfo"));
    builder.append(label, name);
    builder.nextLine();

    label = new JLabel((new StringBuilder()).append(getText("logicalNames")).append(":").toString(), 4);
    label.setToolTipText(getText("logicalNamesInfo"));
    logicalNames = new JTextField(20);
    logicalNames.setEditable(true);
    logicalNames.setEditable(true);
    logicalNames.setToolTipText(getText("logicalNamesInfo"));
    // An ActionListener fires only on Enter, so typing alone does not notify the callback;
    // getObject still reads the current text.
    logicalNames.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          notifyCallback();
        }

    });
    builder.append(label, logicalNames);
    builder.nextLine();
  }

  /**
   * The editor is given this panel rather than cb, so its events pass through propsAction and the
   * informCallback check. If distributionEditor has not been created yet, no link is made.
   */
  public void setCallback(ObjectPropsCallback cb) {
    callback = cb;
    if (distributionEditor != null) {
      distributionEditor.setCallback(this);
    }
  }

  @Override
  public void propsAction(JPanel originator) {
    notifyCallback();
  }

  protected void nameChanged() {
    updateHeader();
    notifyCallback();
  }

  private void notifyCallback() {
    if (callback != null && informCallback) {
      callback.propsAction(this);
    }
  }

  private void setInformCallback(boolean state) {
    informCallback = state;
  }

  /**
   * obj must be non-null. Notifications stay off until every widget holds the new node's values.
   */
  public void setObject(TaskSequenceDistributorNode obj) {
    setInformCallback(false);
    current = obj;
    setNameField(current.getName());
    updateHeader();
    logicalNames.setText(current.getLogicalNames());
    if (distributionEditor != null) {
      distributionEditor.setDistributionHandlers(current.getDistributionHandlers());
      distributionEditor.setDistributionInfo(current.getDistributionInfo());
    }

    setInformCallback(true);
  }

  /**
   * applyValues runs before getDistributionInfo so the editor's pending edits are included. The
   * distribution handlers are not written back. The method needs setObject to have been called
   * first, because current is otherwise null.
   */
  public TaskSequenceDistributorNode getObject() {
    if (distributionEditor != null) {
      distributionEditor.applyValues();
      current.setDistributionInfo(distributionEditor.getDistributionInfo());
    }

    current.setName(getNameField());
    current.setLogicalNames(logicalNames.getText());
    return current;
  }

  private void updateHeader() {
    setHeader((new StringBuilder()).append(getText("title")).append(": ").append(getNameField())
        .toString(), icon);
  }

  /**
   * Keys are prefixed; for example "title" is looked up as "taskSequenceDistributorPanel.title".
   */
  private String getText(String key) {
    return I18N.getString(getClass(), (new StringBuilder()).append("taskSequenceDistributorPanel.")
        .append(key).toString());
  }
}
