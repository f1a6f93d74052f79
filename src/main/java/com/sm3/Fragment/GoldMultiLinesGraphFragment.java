/*
 * Renders three separate line charts from one layout, each plotting one row of the two-dimensional
 * x and y arrays: chart, chart2 and chart3 show rows 0, 1 and 2. instantiate stores the rows,
 * labels and table name. onCreateView first loads the line colours, then for each chart calls
 * setUpGraph to build its data before it configures the axes and enables highlighting on that
 * data. The arrays are static and shared by every instance, while labels, table name and colours
 * belong to each object. Every chart formats its x axis from row 0 of x and time.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.sm3.Helper.GoldYLeftAxisValueFormatter;
import com.sm3.Helper.GraphAxisValueFormatter;
import com.sm3.R;

import java.util.ArrayList;
import java.util.List;

public class GoldMultiLinesGraphFragment extends Fragment {
    private static String DATA = "DATA";
    private static String graphName;
    /**
     * Static, so all instances share the latest rows; each row is one line, and the three charts
     * need at least three rows.
     */
    private static double[][] xValues, yValues, time;
    private String[] labelNames;
    private String tableName;
    /**
     * Assigned in onCreateView and read by setUpGraph, which therefore cannot run before
     * onCreateView sets it.
     */
    private int[]lineColors;
    private static String YMAX_VALUE = "YMAX_VALUE";
    private static String ADDITIONAL_VALUE = "ADDITIONAL_VALUE";

    public GoldMultiLinesGraphFragment() {
    }

    /**
     * labelNames[i] names row i, and its length also picks which y row several axis formatters
     * below receive.
     */
    public GoldMultiLinesGraphFragment instantiate(String tableName, String[] name, double[][] xVal, double[][] yVal, double[][] tim) {
        this.labelNames = name;
        this.tableName = tableName;
        xValues = xVal;
        yValues = yVal;
        time = tim;
        return this;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph_gold, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Any missing input leaves the layout's charts unconfigured.
        if (xValues == null || yValues == null || time == null || labelNames == null)
            return rootView;

        // Must be loaded before the first setUpGraph call, which colours row n with lineColors[n];
        // the resource array needs at least three entries.
        lineColors = this.getResources().getIntArray(R.array.ColorMultiLines);

        // in this example, a LineChart is initialized from xml
        LineChart chart1 = (LineChart) rootView.findViewById(R.id.chart);
        // setUpGraph sets this chart's data, so it must run before the getData() call below.
        setUpGraph(chart1, 0);
        chart1.setDrawGridBackground(false);
        //visible false, background transparent
        chart1.setDrawBorders(false);

        //X Axis
        XAxis xAxis = chart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.parseColor("#a1a3bd"));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // All three charts take their x labels from row 0 of x and time, even though chart2 and
        // chart3 plot rows 1 and 2.
        xAxis.setValueFormatter(new GraphAxisValueFormatter(xValues[0], GraphAxisValueFormatter.FORMAT.XAxis).setTime(time[0]));

        //right
        YAxis yAxisRight = chart1.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        // The same colour value the later charts mark as transparent, so chart1 shows no
        // right-axis text.
        yAxisRight.setTextColor(Color.parseColor("#00ffffff"));

        // With three labels, labelNames.length - 1 is 2, so chart1's y-axis formatters read row 2
        // of y rather than the row 0 it plots.
        yAxisRight.setValueFormatter(new GoldYLeftAxisValueFormatter(yValues[labelNames.length - 1]));

        //Left Axis
        YAxis yAxisLeft = chart1.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextColor(Color.parseColor("#a1a3bd"));
        yAxisLeft.setValueFormatter(new GraphAxisValueFormatter(yValues[labelNames.length-1], GraphAxisValueFormatter.FORMAT.YAxisLeft));

        //Enable highlighting
        chart1.getData().setHighlightEnabled(true);
        // redraw graph
        chart1.invalidate();
        chart1.animateXY(10, 10);

        /*================ End chart1 ================*/


        LineChart chart2 = (LineChart) rootView.findViewById(R.id.chart2);
        // Chart2 plots row 1, and of its axes only the right y axis has visible label text,
        // formatted from row 0.
        setUpGraph(chart2, 1);
        chart2.setDrawGridBackground(false);
        //visible false, background transparent
        chart2.setDrawBorders(false);

        //X Axis
        XAxis xAxis2 = chart2.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setTextSize(10f);
        xAxis2.setTextColor(Color.parseColor("#00ffffff")); // transparent
        xAxis2.setDrawAxisLine(true);
        xAxis2.setDrawGridLines(false);
        xAxis2.setValueFormatter(new GraphAxisValueFormatter(xValues[0], GraphAxisValueFormatter.FORMAT.XAxis).setTime(time[0]));

        //right
        YAxis yAxisRight2 = chart2.getAxisRight();
        yAxisRight2.setDrawGridLines(false);
        yAxisRight2.setTextColor(Color.parseColor("#a1a3bd"));

        yAxisRight2.setValueFormatter(new GraphAxisValueFormatter(yValues[0], GraphAxisValueFormatter.FORMAT.YAxisRight));

        //Left Axis
        YAxis yAxisLeft2 = chart2.getAxisLeft();
        yAxisLeft2.setDrawGridLines(false);
        yAxisLeft2.setTextColor(Color.parseColor("#00ffffff")); // transparent
        yAxisLeft2.setValueFormatter(new GoldYLeftAxisValueFormatter(yValues[0]));

        //Enable highlighting
        chart2.getData().setHighlightEnabled(true);
        // redraw graph
        chart2.invalidate();
        chart2.animateXY(10, 10);

        /*================ End chart2 ================*/

        LineChart chart3 = (LineChart) rootView.findViewById(R.id.chart3);
        // Chart3 plots row 2, and every label colour on it is the transparent value, so it shows
        // its line with no visible axis text.
        setUpGraph(chart3, 2);
        chart3.setDrawGridBackground(false);
        //visible false, background transparent
        chart3.setDrawBorders(false);

        //X Axis
        XAxis xAxis3 = chart3.getXAxis();
        xAxis3.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis3.setTextSize(10f);
        xAxis3.setTextColor(Color.parseColor("#00ffffff")); // transparent
        xAxis3.setDrawAxisLine(true);
        xAxis3.setDrawGridLines(false);
        xAxis3.setValueFormatter(new GraphAxisValueFormatter(xValues[0], GraphAxisValueFormatter.FORMAT.XAxis).setTime(time[0]));

        //right
        YAxis yAxisRight3 = chart3.getAxisRight();
        yAxisRight3.setDrawGridLines(false);
        yAxisRight3.setTextColor(Color.parseColor("#00ffffff")); // transparent

        // The right formatter reads the row picked by labelNames.length - 1 and the left reads row
        // 0; neither row is the row 2 this chart plots.
        yAxisRight3.setValueFormatter(new GoldYLeftAxisValueFormatter(yValues[labelNames.length - 1]));

        //Left Axis
        YAxis yAxisLeft3 = chart3.getAxisLeft();
        yAxisLeft3.setDrawGridLines(false);
        yAxisLeft3.setTextColor(Color.parseColor("#00ffffff")); // transparent
        yAxisLeft3.setValueFormatter(new GoldYLeftAxisValueFormatter(yValues[0]));

        //Enable highlighting
        chart3.getData().setHighlightEnabled(true);
        // redraw graph
        chart3.invalidate();
        chart3.animateXY(10, 10);


        /*================ End chart3 ================*/

        return rootView;
    }


    /**
     * Builds one line from row index, labelled labelNames[index] and coloured lineColors[index], and
     * replaces any data the chart already had. yValues[index] must be at least as long as
     * xValues[index]. Returns the same chart it was given.
     */
    public LineChart setUpGraph(LineChart chart, int index) {
        chart.setBackgroundColor(Color.parseColor("#00ffffff"));
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        // An empty text stops a description label from appearing on the chart.
        Description desc = new Description();
        desc.setText("");

        chart.setDescription(desc);
        /**
         * MultiLineChart
         */
        LineData lineData = new LineData();

        List<Entry> entries = new ArrayList<>();
        int i = 0;
        // For index 1 with x row {0,1} and y row {5,7}, this builds entries (0,5) and (1,7),
        // narrowed to float.
        for (double xValue: xValues[index]){
            entries.add(new Entry((float) xValue,(float)yValues[index][i]));
            i++;
        }

        LineDataSet dataSet = new LineDataSet(entries, labelNames[index]);
        dataSet.setColor(lineColors[index]);
        dataSet.setHighLightColor(Color.YELLOW);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setValueTextColor(this.getActivity().getApplicationContext().getResources().getColor(R.color.colorPrimary));
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        lineData.addDataSet(dataSet);
        // Values are not drawn for the single set, so this colour has no visible effect.
        lineData.setValueTextColor(Color.WHITE);
        chart.setData(lineData);

        return chart;
    }

}
