package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceChangeEvent;
import com.brinoro.task.datasource.model.DataSourceChangeListener;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.util.i18n.I18N;

/**
 * This class is used as a base class for implemeting data source property editors.
 * Initializes the panel structure for editors, handles data source name change.
 */
@SuppressWarnings("serial")
public abstract class AbstractDataSourcePropertyEditor extends JPanel implements DataSourcePropertyEditor {

	/**
	 * The current data source for this editor.	
	 */
	protected DataSource dataSource;
	/**
	 * The data souce name input field.
	 */
	private JTextField nameTF;
	
	/**
	 * The panel for adding and deleting data source elements, parameters etc.
	 */
	protected JPanel elementPanel;
	
	/**
	 * The listener that applies the changes when the name field fires an action.
	 */
	private ActionListener applyActionListener;

	/**
	 * The support for DataSourceChangeEvent listeners.
	 */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructor
	 */
	public AbstractDataSourcePropertyEditor() {
		// The listener is created before createMainPanel() runs, because addNameField() registers
		// it on the name field during that call.
		super(new BorderLayout());
		applyActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		// createMainPanel() calls the overridable addAdditionalFields() while the subclass
		// constructor has not yet run, so subclass fields are still unset there.
		add(createMainPanel(), BorderLayout.CENTER);
		add(elementPanel = createElementPanel(), BorderLayout.SOUTH);
	}


	public void addDataSourceChangeListener(DataSourceChangeListener l) {
		listenerList.add(DataSourceChangeListener.class, l);
	}

	public void removeDataSourceChangeListener(DataSourceChangeListener l) {
		listenerList.remove(DataSourceChangeListener.class, l);
	}

	protected void fireNameChange(String from, String to) {
		// The old name is passed both as the data source name and as the old value of the event.
		fireNameChange(new DataSourceChangeEvent(this, from, from, to));
	}

	protected void fireNameChange(DataSourceChangeEvent e) {

		Object[] listeners = listenerList.getListenerList();
		// The listener list stores class and listener in pairs, so the loop steps by two from the
		// last pair, and later listeners are notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DataSourceChangeListener.class) {
				((DataSourceChangeListener) listeners[i + 1]).dataSourceNameChange(e);
			}
		}

	}
	
	protected void fireElementNameChange(String dsName, String from, String to) {
		fireElementNameChange(new DataSourceChangeEvent(this, dsName, from, to));
	}

	protected void fireElementNameChange(DataSourceChangeEvent e) {
		
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DataSourceChangeListener.class) {
				((DataSourceChangeListener) listeners[i + 1]).dataSourceElementNameChange(e);
			}
		}		
	}

	/**
	 * Set the properties of the given data source and makes the
	 * connection between the gui and the data source.
	 * Needed for all new data sources as well as when selected in the list, i.e.
	 * multiple calls...
	 * @param ds the data source;
	 */
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		// The data source must be non-null, since its name is read directly.
		nameTF.setText(dataSource.getName());
	}

	/**
	 * Applies the changes to data source properties.
	 */
	public void apply() {
		String oldName = dataSource.getName();
		String newName = nameTF.getText();
		// An invalid name leaves the data source unchanged and listeners unnotified; the field
		// keeps the rejected text.
		if (!checkDataSourceName(newName)) {
			return;
		}
		// Listeners are notified before setName(), so during the event the data source still holds
		// the old name.
		if (!newName.equals(oldName)) {
			fireNameChange(oldName, newName);
		}
		// The name is set even when unchanged; only a real change fires an event.
		dataSource.setName(newName);
	}

	/**
	 * Check if the data source nameis valid.
	 * @param name the new name
	 * @return true if the name is ok.
	 */
	protected boolean checkDataSourceName(String name) {
		// A name containing '$' or '.' is rejected; only the first offending character found is
		// reported.
		final char[] invalidChars = new char[] { '$', '.'};
		for (int i=0; i<invalidChars.length; i++) {
			if (name.indexOf(invalidChars[i])>=0) {
				showErrorMessage(getText("error.name"), 
						getText("error.char", ""+invalidChars[i]));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Shows an error message.
	 */
	protected void showErrorMessage(String title, String msg) {
		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Create the gui of the property editor.
	 * @return the main panel of the editor.
	 */
	protected JPanel createMainPanel() {
		JPanel panel = new JPanel(new AlignLayout());
		addNameField(panel);
		addAdditionalFields(panel);
		return panel;
	}

	/**
	 * Panel for adding and deleting data source elements, parameters etc.
	 */
	protected JPanel createElementPanel() {
		// A null layout means components added later need explicit bounds.
		return new JPanel(null);
	}
	
	/**
	 * Initializes the element panel. Override to add own content.
	 */
	protected void initElementPanel(JPanel elementPanel) {
		
	}

	/**
	 * Add a field consisting of a label to the left of the given component to 
	 * the given panel.
	 * @param panel the panel to which to add the field
	 * @param label the label (will always show ":" after the string)
	 * @param jComp the component at the right of the label
	 * @param toolTip the tool tip text for both the label and the component.
	 */
	protected void addField(JPanel panel, String label, JComponent jComp, String toolTip) {
		addField(panel, label, jComp, true, toolTip);
	}

	/**
	 * Add a field consisting of a label to the left of the given component to 
	 * the given panel.
	 * @param panel the panel to which to add the field
	 * @param label the label (will always show ":" after the string)
	 * @param jComp the component at the right of the label
	 * @param flow use a FlowLayout to make the comp be placed to the left without stretching.
	 * @param toolTip the tool tip text for both the label and the component.
	 */
	protected void addField(JPanel panel, String label, JComponent jComp, boolean flow, String toolTip) {
		// The label is right aligned so the colon sits next to the component in the AlignLayout
		// column.
		JLabel lbl = new JLabel(label + ": ", javax.swing.SwingConstants.RIGHT);
		lbl.setToolTipText(toolTip);
		panel.add(lbl);
		jComp.setToolTipText(toolTip);
		if (flow) {
			// Zero gaps keep the wrapped component flush with the label column and at its
			// preferred size.
			JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			flowPanel.add(jComp);
			panel.add(flowPanel);
		} else {
			panel.add(jComp);
		}
	}

	/**
	 * Add the data source name field to the given panel.
	 * @param panel the panel to which to add the field
	 */
	protected void addNameField(JPanel panel) {
		nameTF = new JTextField(16);
		// Pressing Enter in the name field applies all changes through apply().
		nameTF.addActionListener(applyActionListener);
		addField(panel, getText("datasourceName.label"), nameTF, getText("datasourceName.help"));
	}

	/**
	 * Add any additional input fields to the given panel.
	 * @param panel the panel to which to add the field
	 */
	protected abstract void addAdditionalFields(JPanel panel);

	/**
	 * Fetch the given property from properties.
	 */
	private static String getText(String key) {
		// Keys are looked up relative to DataSourceEditor, not this class, under the
		// "propertyEditor." prefix.
		return I18N.getString(DataSourceEditor.class, "propertyEditor." + key);
	}

	/**
	 * Fetch the given property from properties replacing {0} by the given object.
	 */
	private static String getText(String key, Object o) {
		return I18N.getString(DataSourceEditor.class, "propertyEditor." + key, new Object[] { o });
	}
}
