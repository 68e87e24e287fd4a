package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.impl.ScenarioUtils;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceChangeEvent;
import com.brinoro.task.datasource.model.DataSourceChangeListener;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.model.ScenarioModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.I18NAction;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The data source editor.
 * The editor has a number of DataSourcePropertyEditor implementations 
 * associated which are used to view and edit the DataSource instances loaded 
 * from the DataSourceModel:
 *
 * <pre>
 *        DataSourceEditor
 *             |
 *             |                                         *
 *             |              DataSourcePropertyEditor
 *             |               /         /           \
 *             |              /         /             \
 *             |  DatabaseSourcePropertyEditor  ...     \
 *             |             /         \                 \
 *             |            /           \                 \
 *             |  DatabasePropertyEditor  DatabaseStringsPropertyEditor
 *             |
 *             |     *
 *             |  DataSource instance
 *  
 * </pre>
 * 
 * Each DataSource instance is edited by its associated property editor.
 * The description of the DataSource instances are retrieved from 
 * DataSourceModel and the graphic gui created and updated from within 
 * the DataSourceEditor.In addition the DataSourceEditor contains the actions
 * which handles the gui interaction which is how the data source instances
 * can be added and removed. These functions are never in the data source
 * property editors which are only responsible of viewing and updating the 
 * properties of the data source instances only.
 */ 
@SuppressWarnings("serial")
public class DataSourceEditor extends JPanel implements DataSourceChangeListener {

	/**
	 * The scenario model.
	 */
	private ScenarioModel scenarioModel;
	
	/**
	 * The data source model.
	 */
	private DataSourceModel dataSourceModel;
	
	/**
	 * The currently selected data source.
	 */
	private DataSource currentDataSource;
	
	/**
	 * The title for the property panel.
	 */
	private TitledBorder border;
	
	/**
	 * The list of installed data source instances.
	 */
	private DataSourceList dataSourceInstanceList;
	
	/**
	 * List of installed data source types.
	 */
	private DataSourceInfo[] installedDSs;
	
	/**
	 * The Data Source Property Editor for the currently selected data source.
	 */
	private DataSourcePropertyEditor propertyEditor;
	
	/**
	 * Action manager.
	 */
	private ActionManager actionManager;

	/**
	 * The data source creation panel.
	 */
	private DataSourceCreatePanel dataSourceCreatePanel;
	
	/**
	 * The data source test panel.
	 */
	private DataSourceTestPanel testPanel;
	
	// Actions
	private ActionCommand createAction;
	private ActionCommand cutAction;
	private I18NAction testAction;
	
	private JPanel paramsParentPanel;

	/**
	 * Constructor.
	 * Initialize the Actions for this Editor.
	 */
	public DataSourceEditor(ActionManager actionManager) {
		this.actionManager = actionManager;
		init();
		// init() runs first so the actions exist before createMainPanel() builds the test button
		// from testAction.
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);
		// enableControls() needs the instance list, which createMainPanel() creates.
		enableControls();
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				enableControls();
			}
			public void ancestorMoved(AncestorEvent event) {
			}
			public void ancestorRemoved(AncestorEvent event) {
				// Changes in the open property editor are applied whenever the editor leaves its
				// window.
				applyCurrentValues(); 
				enableControls();
			}			
		});
	}
	
	public void setScenarioModel(ScenarioModel scenarioModel) {
		this.scenarioModel = scenarioModel;
		if (scenarioModel != null) {
			setDataSourceModel(scenarioModel.getDataSourceModel());
		}
	}
	
	
	/**
	 * Set the DataSourceModel of the editor, which passes the models
	 * down to the dialogs and is called from setScenarioModel().
	 * @param dataSourceModel the data source model
	 */
	private void setDataSourceModel(DataSourceModel dataSourceModel) {
		this.dataSourceModel = dataSourceModel;
		if (dataSourceModel != null) {
			if (dataSourceCreatePanel != null) {
				dataSourceCreatePanel.setDataSourceModel(dataSourceModel);
			}
			if (testPanel != null) {
				testPanel.setDataSourceModel(dataSourceModel);
			}
			
			installedDSs = dataSourceModel.getDefaultDataSourceInfos();
			
			// setDataSourceModel is reached only through setScenarioModel, after construction, so
			// the list exists.
			dataSourceInstanceList.setDataSources(dataSourceModel.getDataSources());
		}
		// The current data source is cleared even though the list selection is left unchanged.
		this.currentDataSource = null;
	}

	
	/**
	 * Initiate this panel: create actions.
	 */
	protected void init() {
		initActions();
	}
		
	/**
	 * Intialize all class specific actions.
	 */
	private void initActions() {
		createAction = new ActionCommand(this, "create-command") {
			public void execute() {
				doCreate();
			}
		};
		cutAction = new ActionCommand(this, "cut-command") {
			public void execute() {
				DataSource ds = dataSourceInstanceList.getSelectedDataSource();
				if (ds != null) {
					// Clearing the selection first swaps out the property editor before the data
					// source is removed.
					dataSourceInstanceList.clearSelection();
					deleteDataSource(ds);
				}
				enableControls();
			}
		};
		testAction = new I18NAction(getClass(), "startTest") {
			public void execute() {
				// Pending edits are applied so the test sees the current values.
				applyCurrentValues();
				if (testPanel == null) {
					testPanel = new DataSourceTestPanel(dataSourceModel);
				}
				testPanel.showInDialog(DataSourceEditor.this);				
			}
		};
		
		actionManager.addActionCommand(createAction);
		actionManager.addActionCommand(cutAction);
	}

	/**
	 * Handle the ADD button to create a new data source.
	 */
	private void doCreate() {
		applyCurrentValues();
		if (dataSourceCreatePanel == null) {
			dataSourceCreatePanel = new DataSourceCreatePanel();
			dataSourceCreatePanel.setDataSourceModel(dataSourceModel);
		}
		dataSourceCreatePanel.showInDialog(this);
	}
	
	/**
	 * Add the given data source instance to the data source model.
	 * The data source name will be given a new unique name, if the 
	 * data source name already exists in the model.
	 * Fire data source change event to the scenario model.
	 * Repaint the data source list.
	 * 
	 * @param ds the data source to add.
	 */
	protected void addDataSource(DataSource ds) {
		// Check if the same data source name is already existing,
		// and make a new unique name
		if (ds == null) {
			return;
		}
		String newName = ds.getName();
		// Tries the original name, then name1 to name48; if all are taken the data source keeps
		// its name and is added anyway.
		for(int i=1; i<50; i++) {
			DataSource ds2 = dataSourceModel.getDataSource(newName);
			if (ds2 == null) {
				ds.setName(newName);
				break;
			}
			// The suffix is appended to the original name, not to the previous candidate.
			newName = ds.getName() + i;
		}
		dataSourceModel.addDataSource(ds);
		dataSourceInstanceList.addDataSource(ds);
		if (scenarioModel != null) {
			scenarioModel.fireDataSourceChanged();
		}
	}
	
	/**
	 * Deletes the given data source.
	 * @param ds the data source
	 */
	private void deleteDataSource(DataSource ds) {
		if (ds != null) {
			dataSourceModel.deleteDataSource(ds);
			dataSourceInstanceList.deleteDataSource(ds);
			// Change usages of this ds to 'unknown'
			if (scenarioModel != null) {
				// Scenario references to the deleted data source are renamed to "?".
				ScenarioUtils.renameDataSourceName(scenarioModel, ds.getName(), "?");
				scenarioModel.fireDataSourceChanged();
			}
		}
	}

	
	/**
	 * Return the currently selected data source in the list
	 * or null if none
	 */
	protected DataSource getCurrentDataSource() {
		return currentDataSource;
	}
	
	
	/**
	 * Set the properties of the selected data source.
	 * Needed for all new data sources as well as when selected in the list, i.e.
	 * multiple calls...
	 * @param ds the selected data source, or null if none
	 */
	private void setCurrentDataSource(DataSource ds) {
		this.currentDataSource = ds;
		
		// Remove the instance as listener
		if (propertyEditor !=  null) {
			propertyEditor.removeDataSourceChangeListener(this);
		}
		paramsParentPanel.removeAll();
		
		if (currentDataSource == null) {
			border.setTitle("");
			paramsParentPanel.revalidate();
			repaint();
			return;
		}
		
		// Selected name of current data source
		for(int i=0; i<installedDSs.length; i++) {
			if (ds.getClass().getName().equals(installedDSs[i].getClassName())) {
				border.setTitle( installedDSs[i].getName() + " " + getText("properties.label") );
			}
			
		}
		paramsParentPanel.removeAll();
		// An editor may be shared; setDataSource() rebinds it, so the listener is added again
		// after removal above.
		propertyEditor = currentDataSource.getPropertyEditor();
		if (propertyEditor != null) {
			propertyEditor.setDataSource(currentDataSource);
			propertyEditor.addDataSourceChangeListener(this);
			paramsParentPanel.add((JComponent)propertyEditor);
		}
		
		paramsParentPanel.revalidate();
		repaint();
	}

	/**
	 * Enable or disable action buttons depending on the current state.
	 */
	private void enableControls() {
		DataSource ds = dataSourceInstanceList.getSelectedDataSource();
		
		createAction.setEnabled(true);
		cutAction.setEnabled(ds != null);
		testAction.setEnabled(ds != null);
		
	}
	
	/**
	 * Applies the values of the current data source.
	 * Needed when exiting to update the data source model from this editor,
	 * and when adding or removing data source. 
	 */
	private void applyCurrentValues() {
		if (propertyEditor != null) {
			propertyEditor.apply();
		}
		dataSourceInstanceList.repaint();
	}

	/**
	 * The name of the data source was changed in the
	 * property editor.
	 */
	public void dataSourceNameChange(DataSourceChangeEvent evt) {	
		// The model is renamed first, then scenario references, so both use the same old and new
		// names.
		if (dataSourceModel != null) {
			dataSourceModel.renameDataSource(evt.getOldValue(), evt.getNewValue());
		}
		if (scenarioModel != null) {
			ScenarioUtils.renameDataSourceName(scenarioModel, evt.getOldValue(), evt.getNewValue());
			scenarioModel.fireDataSourceChanged();
		}
		dataSourceInstanceList.repaint();
	}

	public void dataSourceElementNameChange(DataSourceChangeEvent evt) {
		if (scenarioModel != null) {
			ScenarioUtils.renameDataSourceElementName(scenarioModel, evt.getDataSourceName(), evt.getOldValue(), evt.getNewValue());
			scenarioModel.fireDataSourceChanged();
		}
	}


	/*
	 * Create the complete panel...
	 */
	JPanel createMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		JPanel dataSourceListPanel = new JPanel(new BorderLayout());
		
		dataSourceListPanel.add(createDataSourceListPanel(), BorderLayout.CENTER);
		JPanel dataSourcePropsPanel = createDataSourcePropsPanel();
		
		JSplitPane hSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dataSourceListPanel, dataSourcePropsPanel);
		hSplit.setOneTouchExpandable(true);
		
		panel.add(hSplit, BorderLayout.CENTER);
		return panel;
	}

	/*
	 * Returns the panel with LHS controls of split panel....
	 */
	JPanel createDataSourceListPanel() {
		JPanel panel = new JPanel(new BorderLayout());			
		dataSourceInstanceList = new DataSourceList();
		
		dataSourceInstanceList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Edits of the previously selected data source are applied before the selection
				// switches editors.
				applyCurrentValues();
				DataSource ds = dataSourceInstanceList.getSelectedDataSource();
				setCurrentDataSource(ds);
				enableControls();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(dataSourceInstanceList);
		scrollPane.setPreferredSize(new Dimension(100,150));
		scrollPane.setMinimumSize(new Dimension(50,50));
		panel.add(scrollPane, BorderLayout.CENTER);
		
		return panel;
	}

	/*
	 * Returns the panel with RHS controls of split panel....
	 */
	JPanel createDataSourcePropsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(460, 300));

		paramsParentPanel = new JPanel(new BorderLayout());	
		// The title is filled in by setCurrentDataSource().
		border = new TitledBorder(""); // this will be set at selection
		paramsParentPanel.setBorder(border);
		panel.add(paramsParentPanel, BorderLayout.CENTER);
		
		JPanel tmp = new JPanel();
		JButton test = new JButton(testAction);
		tmp.add(test);
		panel.add(tmp, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Fetch the given property from properties.
	 */
	private static String getText(String key) {
		return I18N.getString(DataSourceEditor.class, "dataSourceEditor." + key);
	}

}
