/*
 * Draws one line chart from parallel x and y arrays, using a matching time array for the x-axis
 * labels and for the marker on a highlighted point. instantiate stores the series, and
 * onCreateView later builds the entries, data set, axis formatters and highlighting from it. The
 * arrays and the name are static, so every instance draws whatever the latest instantiate call
 * stored, while the x-axis format belongs to the single object that received it.
 */
package com.sm3.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.sm3.Helper.GraphAxisValueFormatter;
import com.sm3.JGraph.models.Jchart;
import com.sm3.R;
import com.sm3.UI.GraphMarkerView;

import java.util.ArrayList;
import java.util.List;

public class GraphFragment extends Fragment {
    private static String DATA = "DATA";
    private static String graphName;
    /**
     * Assigned by reference and static, so a later instantiate on any instance changes what every
     * instance renders.
     */
    private static double xValues[], yValues[], time[];
    private static String axisValues[];
    private static List<Jchart> lines;
    private static String YMAX_VALUE = "YMAX_VALUE";
    private static String ADDITIONAL_VALUE = "ADDITIONAL_VALUE";
    /**
     * Not static, so an instance built without instantiate passes null for this to the x-axis
     * formatter.
     */
    private GraphAxisValueFormatter.FORMAT xAxisFormat;

    public GraphFragment() {
    }

    /**
     * Stores the inputs and returns this for chaining; the chart is only built when onCreateView
     * runs.
     */
    public GraphFragment instantiate(String name, double[] xVal, double[] yVal, double[] tim, GraphAxisValueFormatter.FORMAT graphAxisFormat) {
        graphName = name;
        xValues = xVal;
        yValues = yVal;
        time = tim;
        xAxisFormat = graphAxisFormat;
        return this;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        // The empty listener makes the root clickable, so taps on it stop here instead of going to
        // views beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Returns the plain layout when any array is missing, so no chart is set up.
        if (xValues == null || yValues == null || time == null)
            return rootView;

        // in this example, a LineChart is initialized from xml
        LineChart chart = (LineChart) rootView.findViewById(R.id.chart);

        chart.setBackgroundColor(Color.parseColor("#272731"));
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        Description desc = new Description();
        desc.setText("");
        desc.setPosition(100,100);
        desc.setTextSize(5);

        chart.setDescription(desc);

        // The marker is drawn at a highlighted entry and gets the same time array used for the x
        // labels.
        IMarker marker = new GraphMarkerView(this.getActivity().getApplicationContext(), R.layout.graph_marker_view, time);
        chart.setMarker(marker);


        /// LINE CHART
        List<Entry> entries = new ArrayList<>();
        int index = 0;
        // y is read at each x position, both narrowed to float: x {0,5} with y {2.5,4} gives
        // (0,2.5) and (5,4). A shorter y array makes the index fail, and surplus y values are
        // skipped.
        for (double data: xValues) {
            float xVal = (float)data;
            float yVal = (float)yValues[index];
            entries.add(new Entry(xVal, yVal));
            index ++;
        }

        LineDataSet dataSet = new LineDataSet(entries, graphName);
        dataSet.setColor(this.getActivity().getApplicationContext().getResources().getColor(R.color.colorPrimary));
        dataSet.setHighLightColor(Color.YELLOW);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setValueTextColor(this.getActivity().getApplicationContext().getResources().getColor(R.color.colorPrimary));
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);

        LineData lineData = new LineData(dataSet);
        // Must precede the getData() call used for highlighting below, which reads this data.
        chart.setData(lineData);
        /// LINE CHART ENDS

        //X Axis

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.parseColor("#a1a3bd"));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Formats x labels from the raw x values and the time array, using the format set in
        // instantiate.
        xAxis.setValueFormatter(new GraphAxisValueFormatter(xValues, xAxisFormat).setTime(time));

        //Hide right YAxis
        YAxis yAxisRight = chart.getAxisRight();
        // A disabled axis is not drawn, so the settings that follow for it have no visible effect.
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTextColor(Color.parseColor("#a1a3bd"));

        yAxisRight.setValueFormatter(new GraphAxisValueFormatter(yValues, GraphAxisValueFormatter.FORMAT.YAxisRight));

        //Left Axis
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(Color.parseColor("#a1a3bd"));
        yAxisLeft.setValueFormatter(new GraphAxisValueFormatter(yValues, GraphAxisValueFormatter.FORMAT.YAxisLeft));

        //Enable highlighting
        chart.getData().setHighlightEnabled(true);

        // redraw graph
        chart.invalidate();
        // Each animation lasts 10 milliseconds, so the line shows almost immediately.
        chart.animateXY(10, 10);

        return rootView;
    }


}
