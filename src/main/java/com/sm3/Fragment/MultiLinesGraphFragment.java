/*
 * Plots every row of the two-dimensional x and y arrays as its own coloured line in one chart.
 * instantiate stores the arrays, labels and a table name. onCreateView then builds one data set
 * per row, rescales rows after the first when the table name is "GOLD", and attaches axis
 * formatters fed from row 0 and from the last labelled row. The arrays are static and shared
 * across instances, while labels and table name are per object.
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
import com.sm3.Helper.GraphAxisValueFormatter;
import com.sm3.JGraph.models.Jchart;
import com.sm3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MultiLinesGraphFragment extends Fragment {
    private static String DATA = "DATA";
    private static String graphName;
    /**
     * Static, so every instance plots the rows from the latest instantiate call; row i of x pairs
     * with row i of y.
     */
    private static double[][] xValues, yValues, time;
    private String[] labelNames;
    private String tableName;
    private static List<Jchart> lines;
    private static String YMAX_VALUE = "YMAX_VALUE";
    private static String ADDITIONAL_VALUE = "ADDITIONAL_VALUE";

    public MultiLinesGraphFragment() {
    }

    public MultiLinesGraphFragment instantiate(String tableName, String[] name, double[][] xVal, double[][] yVal, double[][] tim) {
        this.labelNames = name;
        this.tableName = tableName;
        xValues = xVal;
        yValues = yVal;
        time = tim;
        return this;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        // Makes the root clickable, so taps on it are consumed instead of reaching views behind
        // it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // tableName is not checked here, yet the loop calls equals on it, so it must be non-null
        // whenever the other inputs are.
        if (xValues == null || yValues == null || time == null || labelNames == null)
            return rootView;

        // in this example, a LineChart is initialized from xml
        LineChart chart = (LineChart) rootView.findViewById(R.id.chart);
        chart.setBackgroundColor(Color.parseColor("#00ffffff"));
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        Description desc = new Description();
        desc.setText("");
        desc.setPosition(100, 100);
        desc.setTextSize(5);
        chart.setDescription(desc);

        /**
         * MultiLineChart
         */
        int[] lineColors = this.getResources().getIntArray(R.array.ColorMultiLines);
        LineData lineData = new LineData();

        // Every row is plotted; each needs matching labelNames and ColorMultiLines entries.
        for (int index = 0; index < xValues.length; index++) {
            List<Entry> entries = new ArrayList<>();
            int i = 0;
            // Each row's y must be at least as long as its x row, since y is read at each x
            // position.
            for (double xValue : xValues[index]) {
                float yValue = (float) yValues[index][i];
                // For table name "GOLD", rows after the first are multiplied by 1300 before
                // plotting: a row-1 value of 1.5 becomes 1950, while row 0 keeps its values. The
                // axis formatters below still receive the unscaled arrays.
                if(this.tableName.equals("GOLD") && index > 0){
                    yValue= yValue*1300;
                }
                entries.add(new Entry((float) xValue, yValue));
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
        }
        lineData.setValueTextColor(Color.WHITE);
        // The getData() call used for highlighting reads this data, so it must be set first.
        chart.setData(lineData);

        //X Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.parseColor("#a1a3bd"));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // X labels are formatted only from row 0 of x and time.
        xAxis.setValueFormatter(new GraphAxisValueFormatter(xValues[0], GraphAxisValueFormatter.FORMAT.XAxis).setTime(time[0]));

        //right
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTextColor(Color.parseColor("#a1a3bd"));

        // The right axis is formatted from row 0 and the left from row labelNames.length - 1,
        // which with three labels is row 2.
        yAxisRight.setValueFormatter(new GraphAxisValueFormatter(yValues[0], GraphAxisValueFormatter.FORMAT.YAxisRight));

        //Left Axis
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(Color.parseColor("#a1a3bd"));
        yAxisLeft.setValueFormatter(new GraphAxisValueFormatter(yValues[labelNames.length-1], GraphAxisValueFormatter.FORMAT.YAxisLeft));

        //Enable highlighting
        chart.getData().setHighlightEnabled(true);

        // redraw graph
        chart.invalidate();
        // Both animation durations are 10 milliseconds, so the lines appear almost at once.
        chart.animateXY(10, 10);

        return rootView;
    }

    private void setData(int count, float range) {
    }

    private LineData generateLineData() {

        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<>();

        for (int index = 0; index < 17; index++) {
            entries.add(new Entry(index + 0.5f, new Random().nextInt() + 15));
        }
        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(Color.rgb(240, 238, 70));
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.rgb(240, 238, 70));
        set.setCircleRadius(5f);
        set.setFillColor(Color.rgb(240, 238, 70));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.rgb(240, 238, 70));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;
    }

}
