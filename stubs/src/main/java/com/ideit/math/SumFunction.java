/* Stand-in for the maker's com.ideit.math SumFunction, which no registry serves: the sum of the added
   functions (0 while empty). */
package com.ideit.math;

import java.util.ArrayList;
import java.util.List;

public class SumFunction implements Function {
    private final List<Function> functions = new ArrayList<Function>();

    public void addFunction(Function f) {
        functions.add(f);
    }

    public double getValue(double x) {
        double y = 0;
        for (Function f : functions)
            y += f.getValue(x);
        return y;
    }
}
