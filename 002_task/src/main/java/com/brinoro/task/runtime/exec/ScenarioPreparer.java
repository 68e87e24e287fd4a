/*
 * Builds a PreparedScenario from a model scenario. prepare walks the model tree recursively and
 * makes a SequenceExecNode for each sequence and a TaskExecNode with a new task bean for each
 * task. Each writable parameter is set on the bean, except Timeout and ReportResult, which are set
 * on the exec node. Values holding variable references or data source parameters are not set; they
 * are recorded as ValuePointers, and their generator variables are gathered per task. init must
 * come before prepare, and introspect reads current values back into a TaskNode for display.
 */
package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.DataSourceVariable;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.runtime.PreparedScenario;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.VariableUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a scenario of the model into exec nodes: each task class loaded through the task class
 * loader and its parameters set on a new bean; values with ${variable} references or parameter
 * generators, key-value list values too, are left to the executor through ValuePointers.
 */
public class ScenarioPreparer {
    /**
     * Task classes are loaded through this loader, both when preparing and when introspecting,
     * until clearAccessorCache replaces it.
     */
    private ClassLoader classLoader = ScenarioPreparer.class.getClassLoader();
    /**
     * Setters keyed by class name and setter name; a loader switch clears them because a class
     * loaded anew has its own Method objects.
     */
    private final Map<String, Method> accessorCache = new HashMap<String, Method>();
    private TaskSequenceDistributorNode scenarioNode;
    private DataSourceModel dataSourceModel;
    /**
     * A new map on each prepare, so every returned PreparedScenario keeps its own.
     */
    private Map<TaskExecNode, DataSourceVariable[]> generators;

    /** Forgets the task accessors found so far; task classes are loaded through classLoader. */
    public void clearAccessorCache(ClassLoader classLoader) {
        accessorCache.clear();
        this.classLoader = classLoader;
    }

    public void init(TaskSequenceDistributorNode scenarioNode, DataSourceModel dataSourceModel) {
        this.scenarioNode = scenarioNode;
        this.dataSourceModel = dataSourceModel;
    }

    public PreparedScenario prepare() throws TaskException {
        generators = new IdentityHashMap<TaskExecNode, DataSourceVariable[]>();
        // Children are prepared first; any task that fails aborts the whole prepare with a
        // TaskException.
        ScenarioExecNode scenario = new ScenarioExecNode(scenarioNode.getName(), prepareChildren(scenarioNode));
        // The delimiters are copied so that runtime resolution uses the same ones parseValue split
        // on.
        scenario.setVarDelimiters(scenarioNode.getVariablePrefix(), scenarioNode.getVariableSuffix());
        return new PreparedScenario(scenario, dataSourceModel, generators);
    }

    /**
     * The task as it is now, for showing: its type with the values read back from the bean.
     */
    public TaskNode introspect(TaskExecNode taskExecNode, ScenarioModel scenarioModel) throws TaskException {
        TaskNode node = new TaskNode(taskExecNode.getName(), "", taskExecNode.getClassName(),
                taskExecNode.getNoOfInstances(), "");
        // Fills in the parameter list and the verification state from the task class.
        TaskBeanInfoUtil.introspectTask(node, classLoader);
        if (!node.isVerified()) {
            throw new TaskException(node.getErrorMsg());
        }
        for (TaskParameter parm : node.getTaskParameters()) {
            // The task field is transient, so a deserialized node has no bean, and its parameters
            // keep their introspected values.
            Object bean = isExecNodeParameter(parm) ? taskExecNode : taskExecNode.getTask();
            if (bean != null && parm.getReadMethod() != null) {
                try {
                    // Calls the public no-argument getter; any failure, including a missing
                    // method, becomes a TaskException.
                    parm.setValue(bean.getClass().getMethod(parm.getReadMethod()).invoke(bean));
                } catch (Exception e) {
                    throw new TaskException("Reading " + parm.getName() + " failed: " + e, e);
                }
            }
        }
        return node;
    }

    private ExecNode[] prepareChildren(AbstractInfoNode parent) throws TaskException {
        List<ExecNode> children = new ArrayList<ExecNode>();
        // Children that are neither TaskNode nor TaskSequenceNode are skipped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            Object child = parent.getChildAt(i);
            if (child instanceof TaskNode) {
                children.add(prepareTask((TaskNode) child));
            } else if (child instanceof TaskSequenceNode) {
                TaskSequenceNode seqNode = (TaskSequenceNode) child;
                SequenceExecNode seq = new SequenceExecNode(seqNode.getName(), seqNode.getNoOfInstances(),
                        prepareChildren(seqNode));
                // Without this copy the sequence would keep the NONE default.
                seq.setExecCondition(seqNode.getExecCondition());
                children.add(seq);
            }
        }
        return children.toArray(new ExecNode[children.size()]);
    }

    private TaskExecNode prepareTask(TaskNode node) throws TaskException {
        Task task;
        try {
            // LinkageError is caught too, so a class with missing dependencies is reported as a
            // TaskException instead of escaping as an Error.
            task = (Task) classLoader.loadClass(node.getClassPath().trim()).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            throw new TaskException("Task " + node.getName() + ": class " + node.getClassPath() + " can't be loaded: " + e, e);
        }
        TaskExecNode execNode = new TaskExecNode(node.getName(), node.getNoOfInstances(), task);
        List<ValuePointer> dynVals = new ArrayList<ValuePointer>();
        List<DataSourceVariable> taskGenerators = new ArrayList<DataSourceVariable>();
        if (node.getTaskParameters() != null) {
            for (TaskParameter parm : node.getTaskParameters()) {
                // Parameters without a write method are read-only and are not set.
                if (parm != null && parm.getWriteMethod() != null) {
                    setParameter(node, execNode, parm, dynVals, taskGenerators);
                }
            }
        }
        // dynVals stays null when no value needs resolving at run time.
        if (!dynVals.isEmpty()) {
            execNode.setDynVals(dynVals.toArray(new ValuePointer[dynVals.size()]));
        }
        if (!taskGenerators.isEmpty()) {
            // Only tasks with generators enter the map, which PreparedScenario.collect relies on.
            generators.put(execNode, taskGenerators.toArray(new DataSourceVariable[taskGenerators.size()]));
        }
        return execNode;
    }

    private void setParameter(TaskNode node, TaskExecNode execNode, TaskParameter parm,
            List<ValuePointer> dynVals, List<DataSourceVariable> taskGenerators) throws TaskException {
        // The setter is looked up on the object that will actually receive the value.
        Object bean = isExecNodeParameter(parm) ? execNode : execNode.getTask();
        Method setter = accessor(bean.getClass(), parm);
        Object value = parm.getValue();
        try {
            if (value instanceof String || value instanceof StringBuffer) {
                Object[] data = parseValue(value.toString(), taskGenerators);
                if (data != null) {
                    dynVals.add(new ValuePointer(bean, setter, data));
                    return;
                }
                // "42" for an Integer setter becomes Integer 42, and a StringBuffer for a String
                // setter becomes its text. An unsupported type throws IllegalArgumentException,
                // reported below as a TaskException.
                if (!setter.getParameterTypes()[0].isInstance(value)) {
                    value = ValuePointer.convert(value.toString(), setter.getParameterTypes()[0]);
                }
            } else if (value instanceof KeyValueVector) {
                // The bean gets its own copy, whose values are resolved in place at run time.
                KeyValueVector vector = (KeyValueVector) ((KeyValueVector) value).clone();
                // Only String entries are examined; an entry with references gets a pointer to its
                // index i in this copy.
                for (int i = 0; i < vector.size(); i++) {
                    Object[] data = vector.valueAt(i) instanceof String
                            ? parseValue((String) vector.valueAt(i), taskGenerators) : null;
                    if (data != null) {
                        dynVals.add(new ValuePointer(vector, i, data));
                    }
                }
                value = vector;
            }
            // Dynamic values never reach here because of the early return, so the bean keeps its
            // default until the executor applies the pointer.
            setter.invoke(bean, value);
        } catch (DataSourceException e) {
            // Data source errors carry only their message, not the exception text.
            throw new TaskException("Task " + node.getName() + ", parameter " + parm.getName() + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new TaskException("Task " + node.getName() + ", parameter " + parm.getName() + " can't be set: " + e, e);
        }
    }

    /**
     * Literal strings, VariableRefs and a null for each generator value, or null when the value is
     * a plain literal.
     */
    private Object[] parseValue(String value, List<DataSourceVariable> taskGenerators) throws DataSourceException {
        String prefix = scenarioNode.getVariablePrefix();
        String suffix = scenarioNode.getVariableSuffix();
        // "id=${user}" with no data source parameter yields ["id=", VariableRef user]. "abc"
        // yields null. Each generator part adds a null placeholder and appends its variable to
        // taskGenerators in the same order.
        boolean generated = dataSourceModel != null && dataSourceModel.containsDataSourceParam(value);
        Object[] parts = generated ? dataSourceModel.parseVariables(value) : new Object[] {value};
        List<Object> data = new ArrayList<Object>();
        for (Object part : parts) {
            if (part instanceof DataSourceVariable) {
                taskGenerators.add((DataSourceVariable) part);
                data.add(null);
            } else {
                Object[] refs = VariableUtil.parseVariables((String) part, prefix, suffix);
                if (refs == null) {
                    data.add(part);
                } else {
                    // A variable reference alone is enough to make the value dynamic.
                    generated = true;
                    for (Object ref : refs) {
                        data.add(ref);
                    }
                }
            }
        }
        return generated ? data.toArray() : null;
    }

    private Method accessor(Class<?> cls, TaskParameter parm) throws TaskException {
        String key = cls.getName() + "#" + parm.getWriteMethod();
        Method method = accessorCache.get(key);
        if (method == null) {
            for (Method m : cls.getMethods()) {
                // Among one-argument methods of that name, the last one whose type equals the
                // declared parameter type wins; without one, the first found is used.
                if (m.getName().equals(parm.getWriteMethod()) && m.getParameterTypes().length == 1
                        && (method == null || m.getParameterTypes()[0] == parm.getParmType())) {
                    method = m;
                }
            }
            if (method == null) {
                throw new TaskException(cls.getName() + " has no method " + parm.getWriteMethod());
            }
            // Only successful lookups are cached, so a missing method is searched for again on
            // each call.
            accessorCache.put(key, method);
        }
        return method;
    }

    private static boolean isExecNodeParameter(TaskParameter parm) {
        // These two properties are set on the TaskExecNode, which has the Timeout and ReportResult
        // setters.
        return TaskBeanInfo.TIME_OUT_PROPERTY.equals(parm.getName())
                || TaskBeanInfo.REPORT_RESULT_PROPERTY.equals(parm.getName());
    }
}
