/*
 * Base for the distribution handlers: each subclass owns a DistributionInfo, clamps it in
 * updateValues, and turns it into a Function, a chart model and a Distribution. Handlers are
 * created by type name from class names read from the localized text resources. Those resources
 * also supply the type list, parameter names and descriptions. New settings should go through
 * setDistributionInfo, because it runs updateValues so the subclass rules hold before any function
 * is built.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;

import java.util.Vector;

import se.pureit.util.i18n.I18N;

/**
 * Superclass for all distribution handlers.
 */
public abstract class DistributionHandler {
    /**
     * Both are filled lazily from the text resources on first use and then cached for the life of
     * the class.
     */
    private static String[] types = null;
    private static String infiniteString = null;

    public static DistributionHandler createHandler(String type) {
        String className = getText(type + ".class");
        DistributionHandler handler = null;
        try {
            // Any failure to load or instantiate the named class leaves the result null, so
            // callers must check for null.
            handler = (DistributionHandler)Class.forName(className).newInstance();
        }
        catch(Exception e) {
            // Ignore exception, null will be returned below
        }
        return handler;
    }

    /**
     * Get all distribution types.
     */
    public static String[] listTypes() {
        if(types == null) {
            int num = 0;
            try {
                // A missing or unparsable count leaves num at 0, and an empty type list is then
                // cached.
                num = Integer.parseInt(getText("dist.num"));
            }
            catch(Exception e) {}
            types = new String[num];
            for(int i = 0; i < types.length; i++)
                types[i] = getText("dist." + i);
        }
        return types;
    }

    /**
     * Get the infinite-string, i.e. a string shown as the "infinite" value
     * (which is mapped to Integer.MAX_VALUE internally).
     */
    public static String getInfiniteString() {
        if(infiniteString == null) {
            infiniteString = getText("param.infinite");
        }
        return infiniteString;
    }

    protected String type;
    protected DistributionInfo di;

    public String getType() {
        return type;
    }

    public DistributionInfo getDistributionInfo() {
        return di;
    }

    public void setDistributionInfo(DistributionInfo di) {
        this.di = di;
        // Clamps values and recomputes derived ones on the given info, which the handler now
        // shares with the caller instead of copying.
        updateValues();
    }

    public DistributionParameter[] getParameters() {
        DistributionParameters params = new DistributionParameters();
        params.addParameter(createParam(DistributionInfo.START, TimeValue.class));
        params.addParameter(createParam(DistributionInfo.STOP, TimeValue.class));
        params.addParameter(createParam(DistributionInfo.INSTANCES,Integer.class));
        initParameters(params);
        return params.getParameters();
    }

    protected DistributionParameter createParam(String identifier, Class type) {
        return new DistributionParameter(identifier, type,
                                         getText(identifier + ".name"),
                                         getText(identifier + ".desc"),
                                         true);
    }

    protected DistributionParameter createIterationsComboParam() {
        DistributionParameter iterations = createParam(DistributionInfo.INSTANCES, Integer.class);
        Vector values = new Vector();
        // Reads system properties numbered from 0 and stops at the first missing one, so a gap in
        // the numbering ends the list; if none are set, the list is empty.
        for(int i=0; ; i++) {
            String str = System.getProperty("brinoro.numlist." + i);
            if(str != null)
                values.addElement(str);
            else
                break;
        }
        iterations.setValues(values);
        return iterations;
    }

    protected abstract void initParameters(DistributionParameters params);

    public abstract Function getFunction();

    public abstract Distribution getDistribution();

    public abstract FunctionChartDataModel getChartModel();

    public abstract void updateValues();

    protected static String getText(String key) {
        return I18N.getString(DistributionHandler.class, key);
    }

    public String getName() {
        return getText(type + ".name");
    }

    public String getDescription() {
        return getText(type + ".desc");
    }

    public String toString() {
        return getName();
    }
}
