/*
 * Edits a key/value task parameter through an OrderedListPanel, either as a KeyValueVector or as a
 * Map. setDisplayValue pushes the parameter's value into the panel and getTaskParameter pulls the
 * panel's contents back through setValue. isMap picks the casts on both paths, so setIsMap must be
 * called before either, and taskParm must already be set.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.BorderLayout;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import se.pureit.util.KeyValueDictionary;

/**
 * <p>Shows and modifies task parameters of type KeyValueVector or
 * java.util.Map, using an OrderedListPanel.</p>
 */
public class TaskParameterKeyValueField extends AbstractTaskParameterComponent {

	/**
	 * Holds the edited copy; the parameter is only updated when getTaskParameter reads it back.
	 */
	private OrderedListPanel keyValuePanel;
	/**
	 * False by default, meaning KeyValueVector mode.
	 */
	private boolean isMap;

	/**
	 * Create a new TaskParameterKeyValueField
	 *
	 * @param taskObjectPanel  - the TaskObjectPanel owning this component
	 */
	public TaskParameterKeyValueField(TaskObjectPanel taskObjectPanel) {
		keyValuePanel = new OrderedListPanel(taskObjectPanel);
		add(keyValuePanel, BorderLayout.CENTER);
	}

	public void setToolTip(String tip) {
		setToolTipText(tip);
	}

	public void setReadWrite(boolean isReadWrite) {
		// Only ever disables editing; passing true later does not re-enable it.
		if (!taskParm.isEditable() || !isReadWrite) {
			keyValuePanel.setIsEditable(false);
		}
	}

	public void setIsMap(boolean isMap) {
		this.isMap = isMap;
	}

	public void setValue(Object newVal) {
		if (isMap) {

			Dictionary newDict = (Dictionary)newVal;

			// The parameter's declared Map class is created through its no-argument constructor,
			// so the stored map keeps that type.
			Class mapClass = taskParm.getParmType();
			Map valueMap;
			try {
				valueMap = (Map)mapClass.newInstance();
			} catch (InstantiationException ie) {
				System.out.println("Internal error: Can not instantiate: " +
								mapClass);
				// On failure the message is printed and the parameter keeps its old value.
				return;
			} catch (IllegalAccessException iae) {
				System.out.println("Internal error: Can not instantiate: " +
								mapClass);
				return;
			}
			Enumeration k = newDict.keys();
			Enumeration e = newDict.elements();
			int max = newDict.size() - 1;
			// Pairs the i-th key with the i-th element, walking both enumerations size() times.
			for (int i = 0; i <= max; i++) {
				Object key = k.nextElement();
				Object value = e.nextElement();
				valueMap.put(key, value);
			}
			taskParm.setValue(valueMap);
		} else {
			KeyValueVector v = (KeyValueVector)newVal;
			// Stores the clone rather than the panel's own vector.
			taskParm.setValue(v.clone());
		}
	}

	public void setDisplayValue() {

		if (isMap) {
			KeyValueDictionary d = obj2KKeyValueDict(taskParm.getValue());
			// The Map is first rebuilt as a KeyValueDictionary, then a clone goes to the panel.
			keyValuePanel.setDictionary((KeyValueDictionary)d.clone());
		} else {
			KeyValueVector v = (KeyValueVector)taskParm.getValue();
			keyValuePanel.setVector((KeyValueVector)v.clone());
		}
	}

	public TaskParameter getTaskParameter() {
		if (isMap) {
			setValue(keyValuePanel.getDictionary());
		} else {
			setValue(keyValuePanel.getVector());
		}
		return taskParm;
	}

	private KeyValueDictionary obj2KKeyValueDict(Object obj) {
		Map map = (Map)obj;
		// Sized to the map, with entries copied in the map's iteration order.
		KeyValueDictionary kvDictionary = new KeyValueDictionary(map.size());
		Iterator i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			kvDictionary.put(e.getKey(), e.getValue());
		}
		return kvDictionary;
	}

	/**
	 * Does this component use parameter generators
	 * @return true if parameter generators are used
	 */
	public boolean useParameterGenerator() {
		return false;
	}

	public boolean hasParameterGeneratorDefined() {
		return false;
	}
}
