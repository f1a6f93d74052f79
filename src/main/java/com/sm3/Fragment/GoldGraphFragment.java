/*
 * Draws one line chart from parallel x and y arrays, and uses a matching time array for the x-axis
 * labels and for the marker shown on a highlighted point. A caller calls instantiate to store the
 * series, and onCreateView later reads it to build entries, a data set, the axis formatters and
 * highlighting. The series and its name sit in static fields, so every instance draws the data
 * from the latest instantiate call, while the x-axis format is kept per object.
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

public class GoldGraphFragment extends Fragment {

    private static String DATA = "DATA";
    private static String graphName;
    /**
     * Static and assigned by reference, so instantiate on any instance replaces what all instances
     * draw, and later changes to the caller's arrays show up here.
     */
    private static double xValues[], yValues[], time[];
    private static List<Jchart> lines;
    private static String YMAX_VALUE = "YMAX_VALUE";
    private static String ADDITIONAL_VALUE = "ADDITIONAL_VALUE";
    /**
     * Per-instance, unlike the arrays, so an instance that never received instantiate passes null
     * for it to the x-axis formatter.
     */
    private GraphAxisValueFormatter.FORMAT xAxisFormat;

    public GoldGraphFragment() {
    }

    /**
     * Only stores the inputs and returns this so it can be chained after the constructor; nothing
     * is drawn until onCreateView runs.
     */
    public GoldGraphFragment instantiate(String name, double[] xVal, double[] yVal, double[] tim, GraphAxisValueFormatter.FORMAT graphAxisFormat) {
        graphName = name;
        xValues = xVal;
        yValues = yVal;
        time = tim;
        xAxisFormat = graphAxisFormat;
        return this;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        // An empty click listener still makes the root clickable, so taps on it are consumed here
        // rather than reaching views behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // If any of the three arrays is missing, the bare inflated layout is returned with no
        // chart set up.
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

        IMarker marker = new GraphMarkerView(this.getActivity().getApplicationContext(), R.layout.graph_marker_view, time);
        chart.setMarker(marker);


        /// LINE CHART
        List<Entry> entries = new ArrayList<>();
        int index = 0;
        // Pairs each x with the y at the same position, narrowing both to float: x {1,2,3} and y
        // {10,20,30} give entries (1,10), (2,20) and (3,30). y must be at least as long as x or
        // the index fails, and extra y values are ignored.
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
        // The getData() call further down returns this object, so data must be set before
        // highlighting is enabled.
        chart.setData(lineData);
        /// LINE CHART ENDS

        //X Axis

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.parseColor("#a1a3bd"));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Labels are formatted from the raw x array plus the time array, in the format given to
        // instantiate.
        xAxis.setValueFormatter(new GraphAxisValueFormatter(xValues, xAxisFormat).setTime(time));

        //Hide right YAxis
        YAxis yAxisRight = chart.getAxisRight();
        // Disabled, so the colour and formatter set below are not drawn.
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
        // Both durations are 10 milliseconds, so the line appears almost at once.
        chart.animateXY(10, 10);

        return rootView;
    }


}
