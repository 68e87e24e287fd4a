package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.ScenarioModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * This is a JFrame wrapper around a <code>TaskTypesTreePane</code>.
 */
public class TaskTypesChooser
   extends JFrame
{
    /**
     * The starting size, also restored whenever the frame has shrunk below 150 pixels in either
     * dimension.
     */
    private static final Dimension initSize = new Dimension(270, 400);

    private TaskTypesTreePane     taskTypesTree;
    private TaskTypesPanelCallback callback;

    private JPanel                rootPanel;
    private JButton               addButton;

    /**
     * Standard constructor.
     * <p>
     * <i>callback</i> is optional. It is passed on to the task types tree, and the 'Add'
     * button only has an effect when a callback is specified.
     *
     * @param callback is a listener for changes. Can be set to null
     * @param actionManager not used
     */
    public TaskTypesChooser(TaskTypesPanelCallback callback, ActionManager actionManager)
    {
	setTitle(getText("chooserTitle"));
	this.callback = callback;

	rootPanel = (JPanel)getContentPane();
	initCenter();
	initSouth();

	setSize(initSize);
    }

    private void initCenter()
    {
	// The tree pane must exist before initSouth, because the Add button's listener calls into it.
	taskTypesTree = new TaskTypesTreePane(true);
	taskTypesTree.setShowClassPath(true);
	taskTypesTree.setCallback(callback);
	taskTypesTree.setBorder(BorderFactory.createTitledBorder(getText("chooserTitle")));

	rootPanel.add(taskTypesTree, "Center");
    }


    private void initSouth()
    {
	JPanel panel = new JPanel(new FlowLayout());

	addButton = new JButton(getText("addButton"));

	addButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Add selected
		    if ((callback != null) &&
			(addButton.isEnabled() == true))
		    {
			taskTypesTree.nodeDoubleClicked();
		    }
		}
	    });

	panel.add(addButton);

	JButton dismissButton = new JButton(getText("dismissButton"));

	dismissButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // The dismiss button only hides the frame, so it can be shown again with its state
		    // kept.
		    setVisible(false);
		}
	    });

	panel.add(dismissButton);

	rootPanel.add(panel, "South");
    }

    @Override
    public void setEnabled(boolean bool)
    {
	// Enables only the tree and the Add button; the frame itself and the dismiss button stay
	// enabled.
	taskTypesTree.setEnabled(bool);
	addButton.setEnabled(bool);
    }

    @Override
    public void setVisible(boolean bool)
    {
	// Restores a minimized frame before showing it, and also when hiding it.
	setState(NORMAL);
	if ((getSize().width < 150) || (getSize().height < 150))
	{
	    setSize(initSize);
	}

	super.setVisible(bool);
    }

    public void setScenarioModel(ScenarioModel scenarioModel)
    {
        taskTypesTree.setScenarioModel(scenarioModel);
    }

    //
    // PRIVATE
    //

    private String getText(String key)
    {
	return I18N.getString(TaskTypesChooser.class, key);
    }
}
