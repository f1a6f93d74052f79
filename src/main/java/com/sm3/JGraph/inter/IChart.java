package com.sm3.JGraph.inter;

import com.sm3.JGraph.models.Jchart;

import java.util.List;

/**
 * Chart that takes its data as Jchart objects, either as a List or as varargs.
 */
public interface IChart {
    /**
     * Fill the chart with data objects within the List
     * @param jcharts - A list of Jchart Objects
     */
    public void cmdFill(List<Jchart> jcharts);
    /**
     * Fill the chart with data objects within the Vararg Array
     * @param jcharts - A vararg array of Jchart Objects
     */
    public void cmdFill(Jchart ...jcharts);
}
