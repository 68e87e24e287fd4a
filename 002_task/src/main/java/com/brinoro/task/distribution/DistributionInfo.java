/*
 * Holds a distribution's type and all of its settings in one string-keyed table, storing even
 * numbers as strings. Typed getters parse the strings back: the localized infinite string reads as
 * Integer.MAX_VALUE, and a missing or unparsable value reads as 0. Handlers add their own keys
 * through setParam. clone copies the table so that a clone can be edited without changing the
 * original.
 */
package com.brinoro.task.distribution;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A wrapper class for distribution details.
 */
public class DistributionInfo implements Serializable,Cloneable {
    /**
     * These are the keys in the parameter table; through createParam they also form the resource
     * keys for parameter names and descriptions.
     */
    public static final String START = "param.start";
    public static final String STOP = "param.stop";
    public static final String INSTANCES = "param.instances";
    public static final String POINTS = "param.points";

    private String type;
    private Hashtable<String, Object> params;

    public DistributionInfo(String type,
                            int startTime,int stopTime,int instances,int points,
                            Hashtable params) {
        this.type = type;
        // A given table is kept as is, not copied, so the four values set below are written into
        // the caller's table too.
        if(params != null) {
            this.params = params;
        }
        else {
            this.params = new Hashtable<String, Object>();
        }
        setStartTime(startTime);
        setStopTime(stopTime);
        setInstances(instances);
        setPoints(points);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStartTime() {
        return getIntParam(START);
    }

    public void setStartTime(int startTime) {
        params.put(START, String.valueOf(startTime));
    }

    public int getStopTime() {
        return getIntParam(STOP);
    }

    public void setStopTime(int stopTime) {
        params.put(STOP, String.valueOf(stopTime));
    }

    public int getInstances() {
        return getIntParam(INSTANCES);
    }

    public void setInstances(int instances) {
        params.put(INSTANCES, "" + instances);
    }

    public int getPoints() {
        return getIntParam(POINTS);
    }

    public void setPoints(int points) {
        params.put(POINTS, "" + points);
    }

    public Hashtable getParams() {
        return params;
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }

    public Object getParam(String identifier) {
        if (params != null)
            return params.get(identifier);
        else
            return null;
    }

    public int getIntParam(String identifier) {
        // The result stays 0 when the value is missing or is not an integer, and the failure is
        // only printed to standard output.
        int result = 0;
        try {
            String str = (String)params.get(identifier);
            // The infinite string is checked before parsing, so it maps to Integer.MAX_VALUE
            // instead of failing as a number.
            if(DistributionHandler.getInfiniteString().equals(str))
                return Integer.MAX_VALUE;
            result = Integer.parseInt(str);

        }
        catch (NullPointerException npe) {
            System.out.println("DistributionInfo: " + identifier + " not found");
        }
        catch (NumberFormatException nfe) {
            System.out.println("DistributionInfo: " + identifier + " not legal number");
        }
        return result;
    }

    public float getFloatParam(String identifier) {
        // Uses the same 0 fallback as getIntParam, but the infinite string is not recognised here
        // and also gives 0.
        float result = 0;
        try {
            // Values read here must be stored as strings, because of the cast.
            result = new Float((String)params.get(identifier));
        }
        catch (NullPointerException npe) {
            System.out.println("DistributionInfo: " + identifier + " not found");
        }
        catch (NumberFormatException nfe) {
            System.out.println("DistributionInfo: " + identifier + " not legal number");
        }
        return result;
    }

    /**
     * Set an arbitrary parameter in the parameter hashtable.
     */
    public void setParam(String identifier, Object value) {
        params.put(identifier, value);
    }

    public Object clone() {
        try {
            DistributionInfo newObject = (DistributionInfo) super.clone();
            if(this.params != null) {
                // Entries are copied into a new table so that edits to the clone's table leave the
                // original's untouched; the value objects themselves are shared.
                Hashtable newParams = new Hashtable();
                Enumeration e = this.params.keys();

                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    Object value = this.params.get(key);
                    newParams.put(key,value);
                }

                newObject.params = newParams;
            }
            
            return newObject;
        } 
        catch (CloneNotSupportedException e) {
            // This cannot be reached, since the class implements Cloneable.
            throw new InternalError();
        }
    }
}
