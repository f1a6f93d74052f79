package com.sm3.JGraph.models;

/**
 * A chart data object taken by IChart; the graph fragments keep lists of it but use no member.
 */
public class Jchart {
}
