/*
 * Shows a properties panel for the selected object by choosing among panels kept as cards in a
 * CardLayout inside a scroll pane. showObject picks a card from the object's runtime type and the
 * view mode, and fills that panel through setObject. It then calls switchCard to show the card and
 * scroll to the top, and finally enables or disables the current panel's components for the view.
 * Panels that get this handler as callback report edits through propsAction, which passes them on
 * to registered ObjectPropsListeners as ObjectPropsEvents. The scenario model is stored so that
 * task panels created later receive it too.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.objectprops.paramcomp.AbstractTaskParameterComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;

import se.pureit.swing.util.PureSwingUtil;

/**
 * The ObjectPropsHandler takes care of what kind of props panels that are
 * available for different kind of objects in the TaskTree.
 */
public class ObjectPropsHandler extends JPanel implements
		ObjectPropsCallback {

	/**
	 * Stays null until setScenarioModel is called; task panels created after that call receive it
	 * in showObject.
	 */
	private ScenarioModel scenarioModel;
	private JPanel cardsPanel;
	private CardLayout cards;
	/**
	 * Panel of the card now shown, or null while the empty card is shown; setCurrentReadOnly works
	 * on it.
	 */
	private JPanel currentPanel;
	private JScrollPane scrollPane;

	// Props panels
	private TaskSequenceRootObjectPanel taskSequenceRootPanel;
	private DistributionSummaryPanel distributionSummaryPanel;
	/**
	 * Each panel field starts null and is created and added to cardsPanel the first time its card
	 * is needed. The ReadOnly variants are built with false and are used for RECORDER_VIEW.
	 */
	private TaskSequenceDistributorObjectPanel taskDistributorPanel;
	private TaskSequenceDistributorObjectPanel taskDistributorReadOnlyPanel;
	private TaskSequenceObjectPanel taskSequencePanel;
	private TaskSequenceObjectPanel taskSequenceReadOnlyPanel;
	private TaskObjectPanel taskPanel;
	private TaskObjectPanel taskReadOnlyPanel;
	private TaskInfoObjectPanel taskInfoPanel;

	// Card identifier
	public static final String EMPTY = "empty";
	/**
	 * Names under which the panels are added to cardsPanel and looked up again by switchCard.
	 */
	public static final String TASKSEQUENCE = "tasksequence";
	public static final String TASKSEQUENCEREADONLY = "tasksequencereadonly";
	public static final String TASKSEQUENCEROOT = "tasksequenceroot";
	public static final String DISTRIBUTIONSUMMARY = "distributionsummary";
	public static final String TASK = "task";
	public static final String TASKINFO = "taskinfo";
	public static final String TASKREADONLY = "taskreadonly";
	public static final String TASKDISTRIBUTOR = "taskdistributor";
	public static final String TASKDISTRIBUTORREADONLY = "taskdistributorreadonly";

	// Listener list
	protected EventListenerList propsListeners = new EventListenerList();

	// View modes
	public static final int DEFAULT = -1;
	/**
	 * Values for the view argument of showObject. TASKINFO_METADATA_VIEW matters only for
	 * TaskNode, and RECORDER_VIEW picks the read-only variants or the empty card. READ_ONLY_VIEW
	 * and DEFAULT only change editability after the card is switched.
	 */
	public static final int TASKINFO_METADATA_VIEW = 1;
	public static final int READ_ONLY_VIEW = 2;
	public static final int RECORDER_VIEW = 3;

	public ObjectPropsHandler() {
		init();
	}

	private void init() {
		setLayout(new BorderLayout());

		cards = new CardLayout();
		cardsPanel = new JPanel(cards);
		// The empty card is added first, so CardLayout shows it until showObject picks another
		// card.
		cardsPanel.add(EMPTY, new JPanel());
		scrollPane = PureSwingUtil.createNoBorderScrollPane(cardsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Overrides JComponent so this panel reports no autoscrolling, whatever setAutoscrolls was
	 * given.
	 */
	public boolean getAutoScrolls() {
		return false;
	}

	private void switchCard(String card, JPanel panel) {
		if (panel != null) {
			// Clearing the preferred size lets the panel compute it from its contents again,
			// undoing the 10x10 size that showObject set when this panel was last replaced.
			panel.setPreferredSize(null);
		}
		currentPanel = panel;
		cards.show(cardsPanel, card);
		scrollPane.revalidate();
		// Returns the viewport to the top-left so a newly shown object does not open at the
		// previous scroll position.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	public void showObject(Object obj) {
		showObject(obj, DEFAULT);
	}

	/**
	 * When readOnly is false, every component is enabled first and the non-editable task
	 * parameters are disabled again afterwards, because enableComponents would otherwise leave
	 * them on. Nothing happens while the empty card is shown.
	 */
	public void setCurrentReadOnly(boolean readOnly) {
		if (currentPanel != null) {
			if (readOnly) {
				disableComponents(currentPanel);
			} else {
				PureSwingUtil.enableComponents(currentPanel);
				disableNonEditableTaskParameters(currentPanel);
			}
		}
	}

	/**
	 * Recurses into each child before disabling it, but leaves the passed component itself
	 * enabled. Labels and scroll bars stay enabled, so labels are not greyed and the content can
	 * still be scrolled.
	 */
	private void disableComponents(JComponent component) {
		for (Component comp : component.getComponents()) {
			if (comp instanceof JComponent) {
				disableComponents((JComponent) comp);
			}
			if (!(comp instanceof JLabel) && !(comp instanceof JScrollBar)) {
				comp.setEnabled(false);
			}
		}
	}

	/**
	 * When it meets an AbstractTaskParameterComponent whose parameter is not editable, it disables
	 * that component and its whole subtree. An editable parameter component is left as it is, and
	 * its children are not searched.
	 */
	private void disableNonEditableTaskParameters(JComponent component) {
		for (Component comp : component.getComponents()) {
			if (comp instanceof AbstractTaskParameterComponent) {
				AbstractTaskParameterComponent taskParamComp = (AbstractTaskParameterComponent) comp;
				if (!taskParamComp.getTaskParameter().isEditable()) {
					taskParamComp.setEnabled(false);
					disableComponents(taskParamComp);
				}
			} else if (comp instanceof JComponent) {
				disableNonEditableTaskParameters((JComponent) comp);
			}
		}
	}

	public void showObject(Object obj, int view) {
		// Shrinking the outgoing panel keeps its size from enlarging the CardLayout's preferred
		// size, which is the largest of its cards, so the scroll area fits the next card.
		if (currentPanel != null) {
			currentPanel.setPreferredSize(new Dimension(10, 10));
		}
		if (obj instanceof TaskSequenceNode) {
			// Example: a TaskSequenceNode with RECORDER_VIEW gets the panel built with false under
			// TASKSEQUENCEREADONLY; any other view uses the editable panel.
			if (view == RECORDER_VIEW) {
				if (taskSequenceReadOnlyPanel == null) {
					taskSequenceReadOnlyPanel = new TaskSequenceObjectPanel(false);
					taskSequenceReadOnlyPanel.setCallback(this);
					cardsPanel.add(TASKSEQUENCEREADONLY, taskSequenceReadOnlyPanel);
				}
				taskSequenceReadOnlyPanel.setObject((TaskSequenceNode) obj);
				switchCard(TASKSEQUENCEREADONLY, taskSequenceReadOnlyPanel);
			} else {
				if (taskSequencePanel == null) {
					taskSequencePanel = new TaskSequenceObjectPanel();
					taskSequencePanel.setCallback(this);
					cardsPanel.add(TASKSEQUENCE, taskSequencePanel);
				}
				taskSequencePanel.setObject((TaskSequenceNode) obj);
				// The return that follows skips the editability step at the end, so task sequence
				// panels keep whatever enabled state they set themselves.
				switchCard(TASKSEQUENCE, taskSequencePanel);
			}
			// Task sequence panels handle their own editability
			return;
		} else if (obj instanceof TaskSequenceDistributorNode) {
			// Example: a distributor node with READ_ONLY_VIEW gets the editable TASKDISTRIBUTOR
			// panel, which setCurrentReadOnly(true) then disables. With RECORDER_VIEW it gets the
			// panel built with false and no editability change.
			if (view == RECORDER_VIEW) {
				if (taskDistributorReadOnlyPanel == null) {
					taskDistributorReadOnlyPanel = new TaskSequenceDistributorObjectPanel(
							false);
					taskDistributorReadOnlyPanel.setCallback(this);
					cardsPanel.add(TASKDISTRIBUTORREADONLY, taskDistributorReadOnlyPanel);
				}
				taskDistributorReadOnlyPanel
						.setObject((TaskSequenceDistributorNode) obj);
				switchCard(TASKDISTRIBUTORREADONLY, taskDistributorReadOnlyPanel);
			} else {
				if (taskDistributorPanel == null) {
					taskDistributorPanel = new TaskSequenceDistributorObjectPanel();
					taskDistributorPanel.setCallback(this);
					cardsPanel.add(TASKDISTRIBUTOR, taskDistributorPanel);
				}
				taskDistributorPanel
						.setObject((TaskSequenceDistributorNode) obj);
				switchCard(TASKDISTRIBUTOR, taskDistributorPanel);
			}
		} else if (obj instanceof TaskSequenceRootNode) {
			if (view == RECORDER_VIEW) {
				// Use empty card
				switchCard(EMPTY, null);
			} else {
				// The root and summary panels are not given this handler as callback, unlike the
				// task, sequence and distributor panels.
				if (taskSequenceRootPanel == null) {
					taskSequenceRootPanel = new TaskSequenceRootObjectPanel();
					cardsPanel.add(TASKSEQUENCEROOT, taskSequenceRootPanel);
				}
				taskSequenceRootPanel.setObject((TaskSequenceRootNode) obj);
				switchCard(TASKSEQUENCEROOT, taskSequenceRootPanel);
			}
		} else if (obj instanceof TaskSequenceDistributorNode[]) {
			if (view == RECORDER_VIEW) {
				// Use empty card
				switchCard(EMPTY, null);
			} else {
				// An array of distributor nodes is shown together in one summary panel.
				if (distributionSummaryPanel == null) {
					distributionSummaryPanel = new DistributionSummaryPanel();
					cardsPanel.add(DISTRIBUTIONSUMMARY, distributionSummaryPanel);
				}
				distributionSummaryPanel.setObject((TaskSequenceDistributorNode[]) obj);
				switchCard(DISTRIBUTIONSUMMARY, distributionSummaryPanel);
			}
		} else if (obj instanceof TaskNode) {
			// A task has three cards: the metadata info panel, a read-only panel for
			// RECORDER_VIEW, and the editable panel for every other view.
			if (view == TASKINFO_METADATA_VIEW) {
				if (taskInfoPanel == null) {
					taskInfoPanel = new TaskInfoObjectPanel();
					cardsPanel.add(TASKINFO, taskInfoPanel);
				}
				taskInfoPanel.setObject((TaskNode) obj);
				switchCard(TASKINFO, taskInfoPanel);
			} else if (view == RECORDER_VIEW) {
				if (taskReadOnlyPanel == null) {
					taskReadOnlyPanel = new TaskObjectPanel(false);
					taskReadOnlyPanel.setCallback(this);
					cardsPanel.add(TASKREADONLY, taskReadOnlyPanel);
					// A task panel created after setScenarioModel gets the stored model here; one
					// created earlier got it from setScenarioModel itself.
					if (scenarioModel != null) {
						taskReadOnlyPanel.setScenarioModel(scenarioModel);
					}
				}
				taskReadOnlyPanel.setObject((TaskNode) obj);
				switchCard(TASKREADONLY, taskReadOnlyPanel);
			} else {
				if (taskPanel == null) {
					taskPanel = new TaskObjectPanel();
					taskPanel.setCallback(this);
					cardsPanel.add(TASK, taskPanel);
					if (scenarioModel != null) {
						taskPanel.setScenarioModel(scenarioModel);
					}
				}
				taskPanel.setObject((TaskNode) obj);
				switchCard(TASK, taskPanel);
			}
		} else {
			// Use empty card
			switchCard(EMPTY, null);
		}
		// TASKINFO_METADATA_VIEW and RECORDER_VIEW leave components as they are. On the empty card
		// currentPanel is null, so this step does nothing.
		if (view == READ_ONLY_VIEW) {
			setCurrentReadOnly(true);
		} else if (view == DEFAULT) {
			setCurrentReadOnly(false);
		}
	}

	/**
	 * Null while the empty card is shown.
	 */
	public JPanel getCurrentCard() {
		return currentPanel;
	}

	// --- ObjectPropsCallback ---

	/**
	 * If the parameter 'action' occurs in the props panel then this function is
	 * called to notify the ObjectPropsListener.
	 * 
	 * @see ObjectPropsCallback#propsAction(JPanel)
	 */
	public void propsAction(JPanel originator) {
		// The event's source is this handler, and the panel that raised the action is its
		// originator.
		fireObjectPropsStateChanged(this, originator);
	}

	// --- Listener support ---

	/**
	 * Adds a ObjectPropsListener.
	 */
	public synchronized void addObjectPropsListener(ObjectPropsListener l) {
		propsListeners.add(ObjectPropsListener.class, l);
	}

	/**
	 * Removes a ObjectPropsListener.
	 */
	public synchronized void removeObjectPropsListener(ObjectPropsListener l) {
		propsListeners.remove(ObjectPropsListener.class, l);
	}

	/**
	 * Notifies all the listeners when that the props have updated/changed.
	 */
	public synchronized void fireObjectPropsStateChanged(Object object, JPanel originator) {
		ObjectPropsEvent event = new ObjectPropsEvent(object, originator);
		// Guaranteed to return a non-null array
		Object[] list = propsListeners.getListenerList();
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// end and listeners are called in reverse order of adding.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ObjectPropsListener.class) {
				ObjectPropsListener al = (ObjectPropsListener) list[i + 1];
				al.valuesChanged(event);
			}
		}
	}

	/**
	 * Only the two task panels that already exist are updated; the info, sequence and distributor
	 * panels never receive the model.
	 */
	public void setScenarioModel(ScenarioModel scenarioModel) {
		this.scenarioModel = scenarioModel;
		if (taskReadOnlyPanel != null) {
			taskReadOnlyPanel.setScenarioModel(scenarioModel);
		}
		if (taskPanel != null) {
			taskPanel.setScenarioModel(scenarioModel);
		}
	}
}
