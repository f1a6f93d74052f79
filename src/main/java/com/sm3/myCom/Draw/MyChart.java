/*
 * Builds an AChartEngine line-chart view from several series, each a double[][] whose row 1 holds
 * y values and row 2 the matching timestamps. The constructor used decides whether all series
 * share one y axis or each gets its own scale, and getChart dispatches to the matching builder.
 * Each builder sets up the renderer, picks a y-label count with getYpts and calls createLines.
 * createLines places all series on one x axis of merged, sorted timestamps and writes date tick
 * positions and texts into XaxisFPts and XptVals, which addXLabels then reads. The returned view
 * consumes its touch events.
 */
package com.sm3.myCom.Draw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.MotionEvent;
import android.view.View;

import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MyChart {
	private static int TYPE_1Y = 1;
	private static int TYPE_MULTI_Y = 2;
	
	private int DAY_INTERVAL = 1;
	private int MONTH_INTERVAL = 2;
	
	private int chartBgColor = 0xFFbed1e8;
	private int chartMarginColor = 0xFFe9d4e9;

	private int LabelsColor = Color.BLACK;
	private int XLabelsColor = Color.BLACK;
	private int YLabelsColor = Color.BLACK;
	
	/**
	 * One entry per series: row 1 holds y values and row 2 timestamps, which createLines needs in
	 * ascending order within each series.
	 */
	private ArrayList<double[][]> linePoints;
	/**
	 * Index 0 holds the series titles and index 1 the axis titles, of which only the first (the x
	 * title) is read.
	 */
	private ArrayList<String[]> lineNames;
	/**
	 * One colour per series; styles needs at least as many entries, because setMultiSeriesRenderer
	 * reads both with the same counter.
	 */
	private int[] colors;
	private PointStyle[] styles;
	private int yType;
	
	/**
	 * Filled by createLines and read by addXLabels; both are null until the first chart has been
	 * built.
	 */
	private int[] XaxisFPts ;
	private String[] XptVals ;
	
	private Activity activity;
	
    public MyChart( Activity activity, ArrayList<double[][]> linePoints,
    				ArrayList<String[]> itemNames, int[] colors, 
    				PointStyle[] styles	
				  )
    {
    	
    	this.activity = activity;
    	this.linePoints = linePoints;
    	this.lineNames = itemNames;
    	this.colors = colors;
    	this.styles = styles;
    	yType = TYPE_1Y;
    }
    
    public MyChart(Activity activity, int[] colors, ArrayList<double[][]> linePoints, ArrayList<String[]> itemNames,
			PointStyle[] styles, String nextYName) {
		this.activity = activity;
    	this.linePoints = linePoints;
    	this.lineNames = itemNames;
    	this.colors = colors;
    	this.styles = styles;
    	yType = TYPE_MULTI_Y;
	}

	/**
	 * MinXY and MaxXY are indexed as {x, y}, and only the y entries are read. interval is compared
	 * with the ETmFileController INTERVAL_ constants.
	 */
	public View getChart( double []MinXY, double[] MaxXY, long startDate, int interval)
    {
    	return ( yType == TYPE_MULTI_Y) ? 
    		   getMultiYLineChart( MinXY, MaxXY, startDate, interval): 
    		   get1YLineChart( MinXY, MaxXY, startDate,interval);
    			   
    }
    	
    
    private View get1YLineChart( double []MinXY, double[] MaxXY, long startDate, int interval){
    	/*
    	 * One Y
    	 */
    	 XYMultipleSeriesDataset multiDataset = new XYMultipleSeriesDataset();
         XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
         setMultiSeriesRenderer( multiRenderer,colors,styles, chartBgColor, chartMarginColor, true); 
         setXYLabels( multiRenderer, lineNames.get(1), MinXY, MaxXY);
         
         // With fewer than two distinct y values the axis is widened by 1 on each side, e.g. all y
         // = 5 gives an axis from 4 to 6 with 3 labels. Otherwise only the minimum is lowered by 1
         // and one extra label is requested.
         int ypts = getYpts( linePoints);
         if( ypts < 2 ){
        	 multiRenderer.setYAxisMin(MinXY[1] - 1);
             multiRenderer.setYAxisMax(MaxXY[1] + 1);
             ypts += 2;
         }else{
        	 multiRenderer.setYAxisMin(MinXY[1] - 1);
        	 ypts += 1;
         }
         multiRenderer.setYLabels( ypts);
         
         createLines( multiDataset,linePoints,lineNames.get(0), false,startDate,interval);
         if( XaxisFPts != null &&  XptVals != null){
        	 addXLabels( multiRenderer, XaxisFPts,XptVals) ;
         }
         
         multiRenderer.setShowCustomTextGrid(true);
         multiRenderer.setShowGridX(true);
         GraphicalView gV = ChartFactory.getLineChartView(activity, multiDataset, multiRenderer); 
         // Returning true consumes every touch, so the chart's own touch handling for panning and
         // zooming never runs.
         gV.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
		 });
        
        return gV;	
    }
    
    private View getMultiYLineChart( double []MinXY, double[] MaxXY, long startDate, int interval){
    	/*
    	 * Multi Y
    	 */
    	 XYMultipleSeriesDataset multiDataset = new XYMultipleSeriesDataset();
         // Three y scales are created and createLines binds series j to scale j. Scale 2 gets
         // transparent labels, scale 0 labels the left edge and scale 1 the right edge.
         XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer(3);
         setMultiSeriesRenderer( multiRenderer,colors,styles, chartBgColor, chartMarginColor, false);
         setXYLabels( multiRenderer, lineNames.get(1), MinXY, MaxXY);
         
         // Unlike the single-axis chart, the y range is left to the renderer and only the label
         // count is adjusted.
         int ypts = getYpts( linePoints);
         if( ypts < 2){
        	 ypts += 2;
         }else{
        	 ypts += 1;
         }
         multiRenderer.setYLabels( ypts);
         
        multiRenderer.setYLabelsColor( 2, Color.TRANSPARENT);
        multiRenderer.setYAxisAlign(Align.RIGHT , 2);
        multiRenderer.setYLabelsAlign(Align.LEFT , 2);

        multiRenderer.setYLabelsColor( 1, YLabelsColor);
        multiRenderer.setYAxisAlign(Align.RIGHT , 1);
        multiRenderer.setYLabelsAlign(Align.LEFT , 1);
        
        multiRenderer.setYLabelsColor( 0, YLabelsColor);
        multiRenderer.setYAxisAlign(Align.LEFT , 0);
        multiRenderer.setYLabelsAlign(Align.RIGHT , 0);
        
        
         createLines( multiDataset,linePoints,lineNames.get(0), true,startDate,interval);
         if( XaxisFPts != null &&  XptVals != null){
        	 addXLabels( multiRenderer, XaxisFPts,XptVals) ;
         }

        GraphicalView gV = ChartFactory.getLineChartView(activity, multiDataset, multiRenderer); 
        
        gV.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
       
        return gV;	
    }

    
    private void setMultiSeriesRenderer(XYMultipleSeriesRenderer multiRenderer,int []colos, PointStyle[] styles, int chartBgColor, int chartMarginColor, boolean isShowLine_YLabel)
    {
    	multiRenderer.setApplyBackgroundColor(true);
    	multiRenderer.setBackgroundColor(chartBgColor);
    	if( isShowLine_YLabel ){
    		// Margins are {top, left, bottom, right}. The multi-axis chart gets a right margin of
    		// 40 instead of 20 to make room for the right-hand y labels.
    		multiRenderer.setMargins(new int[] {13, 50, 15, 20});
    	}else{
    		multiRenderer.setMargins(new int[] {13, 50, 15, 40});
    	}
    	multiRenderer.setMarginsColor(chartMarginColor);
    	
    	// The grid is shown only for the single-axis chart.
    	multiRenderer.setShowGrid(isShowLine_YLabel);
    	multiRenderer.setGridColor(0xAF4D4D4D);
    	multiRenderer.setAxesColor(Color.BLACK);
    	multiRenderer.setLabelsColor( LabelsColor);
    	multiRenderer.setXLabelsColor( XLabelsColor);
    	multiRenderer.setYLabelsColor( 0, YLabelsColor);
    	multiRenderer.setLabelsTextSize(15f);
    	multiRenderer.setLegendTextSize(15f);
    	multiRenderer.setAxisTitleTextSize(16f);
    	
    	multiRenderer.setXLabelsAlign( Align.CENTER);
    	multiRenderer.setYLabelsAlign(Align.RIGHT);
    	
    	// Series renderers are added in the same order as createLines adds the series, so colour i
    	// and style i apply to series i.
    	int l = colos.length;
    	for( int i = 0; i < l; i++){
    		XYSeriesRenderer r = new XYSeriesRenderer();
    		r.setColor( colos[i]);
    		r.setPointStyle( styles[i]);
    		r.setLineWidth(3f);
    		r.setFillPoints( true);
    		multiRenderer.addSeriesRenderer(r);
    	}
    	
    }
    
   
    
    private void setXYLabels( XYMultipleSeriesRenderer multiRenderer, String[] XYTitle, double[] XYMin , double[] XYMax){
    	// With zero automatic x labels, the only texts on the x axis are the date labels added by
    	// addXLabels.
    	multiRenderer.setXLabels(0);
    	multiRenderer.setXTitle(XYTitle[0]);
    	multiRenderer.setXLabelsAngle(30f);
    }

     private void createLines( XYMultipleSeriesDataset dataset, ArrayList<double[][]> points, String[] itemNames,
    		 				   boolean isMultiYs , long startDate, int interval)
     {
    	 int size = points.size();
    	 Vector<Integer> pts = new Vector<Integer>();
    	 Vector<String> labels = new Vector<String>();
    	 int needDateAdd = interval;
    	 int needInterval = DAY_INTERVAL;
    	 
    	 // Maps the range to a label step: 1W gives 1 day, 1M and 2M give 7 days, 6M gives 1
    	 // month, 1Y gives 3 months and 5Y gives 12 months. Any other value keeps DAY_INTERVAL and
    	 // uses interval itself as needDateAdd.
    	 switch( interval){
    	 	case ETmFileController.INTERVAL_1W:
    	 		needInterval = DAY_INTERVAL;
    	 		needDateAdd = 1;
    	 		break;
    	 	case ETmFileController.INTERVAL_1M:
    	 		needInterval = DAY_INTERVAL;
    	 		needDateAdd = 7;
    	 		break;
    	 	case ETmFileController.INTERVAL_2M:
    	 		needInterval = DAY_INTERVAL;
    	 		needDateAdd = 7;
    	 		break;
    	 	case ETmFileController.INTERVAL_6M:
    	 		needInterval = MONTH_INTERVAL;
    	 		needDateAdd = 1;
    	 		break;
    	 	case ETmFileController.INTERVAL_1Y:
    	 		needInterval = MONTH_INTERVAL;
    	 		needDateAdd = 3;
    	 		break;
    	 	case ETmFileController.INTERVAL_5Y:
    	 		needInterval = MONTH_INTERVAL;
    	 		needDateAdd = 12;
    	 		break;
    	 		
    	 }
    	 
    	 long checkDate = 0;
    	 XYSeries[]xyseries = new XYSeries[size];
    	
    	 for( int i = 0; i < size; i++){
    		 if( isMultiYs ){
    			 // In multi-axis mode series i is bound to y scale i.
    			 xyseries[i] = new XYSeries( itemNames [i],i);
    		 }else{
    			xyseries[i] = new XYSeries( itemNames [i]);
    		 }

    	 }
    	 
    	 // index[j] is a cursor into series j, and the merge works only because each series'
    	 // timestamps ascend like uTimes.
    	 int[] index = new int[size];
    	 int l; 
    	 
    	 double[] uTimes = unionTimes( linePoints);
    	 l = uTimes.length; 
   
    	 
    	 // Walks the merged timeline and plots x as the 1-based position in uTimes, not the
    	 // timestamp. For example, A at times {10, 20} and B at {20, 30} give uTimes {10, 20, 30},
    	 // so A is plotted at x 1 and 2 and B at x 2 and 3.
    	 for( int i = 0; i < l; i++){
    		for( int j = 0; j < size; j++){
    		  	 if( (points.get(j)[2] != null) && (index[j] < points.get(j)[2].length)){
    		  		 if( points.get(j)[2][ index[j] ] == uTimes[i]){/*check time */	  			
    		  			 xyseries[j].add( i+1, points.get(j)[1][index[j]]);
    		  			 index[j]++;
    		  	
    		  			 // Repeated timestamps within a series are skipped, so only the first y
    		  			 // value at a given time is plotted.
    		  			 while( (index[j] < points.get(j)[2].length) && (points.get(j)[2][index[j] - 1] == points.get(j)[2][ index[j]]) ){/*check time duplication*/
    		  				 index[j] += 1;
    		  			 }
    		  		 }
    		  	 }
    		}
    		 
    		// A date label goes on the first timestamp, then on the first timestamp at or after
    		// checkDate. checkDate is advanced by needDateAdd through moveForwardDay or
    		// moveForwardMonth.
    		if( uTimes[i] >= checkDate){
    			pts.add( new Integer(i+1));
    	    	if( interval == ETmFileController.INTERVAL_5Y){ 	/*check if yearly*/
    	    		labels.add( ETmRegister.efc.getDateAsCustomFormat( (long)uTimes[i] , "MMM/yyyy",false));
    	    	}else{
    	    		labels.add( ETmRegister.efc.getDateAsCustomFormat( (long)uTimes[i] , "dd/MMM",false));
    	    	}
    	    	
    			checkDate =(long)uTimes[i];
    			
    			if( needInterval == DAY_INTERVAL){ 	
    				checkDate = ETmRegister.efc.moveForwardDay(  checkDate, needDateAdd);
        		}else{
        			checkDate = ETmRegister.efc.moveForwardMonth( checkDate, needDateAdd);
        		}
    			
    			// If the next timestamp already lies beyond the advanced checkDate, checkDate is
    			// set to it, so that point gets the next label.
    			if( i < l - 1 && ( (long)uTimes[i+1] > checkDate) ){
    				checkDate = (long)uTimes[i+1];
    			}
    			
    		}
    		
    	}


    	 for( int i = 0; i < size; i++){
    		 dataset.addSeries(xyseries[i]);
    	 }
    	 
    	 // The vectors are copied into the fields that addXLabels reads; both have the same length
    	 // because each position is added together with its label.
    	 Integer[] tmp = new Integer[ pts.size()];
    	 XaxisFPts = new int[ pts.size()];
    	 pts.copyInto(tmp);
    	 
    	 XptVals = new String[ labels.size()];
    	 labels.copyInto( XptVals);
    	 
    	 l = tmp.length;
    	 for( int i = 0; i < l; i++){
    		 XaxisFPts[i] = tmp[i];
    	 }
    	 
     }
    
     /**
      * Collects distinct timestamps by their string form, then parses them back and sorts them
      * ascending, e.g. {20, 10} and {10, 30} yield {10, 20, 30}. It reads row 2 of every series,
      * so none may be null here.
      */
     private double[] unionTimes( ArrayList<double[][]> points){
    	 int size = points.size();
    	 Vector<String> dVs = new Vector<String>();
    	 for( int i = 0; i < size; i++){
    		 double[] time = points.get(i)[2];
    		 int tL = time.length;
    		 for( int j = 0; j < tL; j++){
    			 String str = time[j] + "";
    			 if( !dVs.contains( str) ){	 
    				 dVs.add(str);
    			 }
    		 }
    	 }
    	 size = dVs.size();
    	 double[] time = new double[ size ];
    	 for( int i = 0; i < size; i++){
    		 time[i] = Double.parseDouble(dVs.get(i));
    	 }
    	 Arrays.sort( time);
    	 
    	 return time;
     }
     
     /**
      * Counts distinct y values across all series by string form and stops at 8, e.g. y values {1,
      * 1, 2} give 2.
      */
     private int getYpts( ArrayList<double[][]> points ){
    	 int maxYpts = 8;
    	 int size = points.size();
    	 Vector<String> ypts = new Vector<String>();
    	 for( int i = 0; i < size; i++){
    		 double[] tmpYpts = points.get(i)[1];
    		 int tmpYL = tmpYpts.length;
    		 for( int j = 0; j < tmpYL; j++){
    			 String y = tmpYpts[j] + "";
    			 if( !ypts.contains( y)){
    				 ypts.add(y);
    				 if( ypts.size() >= maxYpts){
    					 return maxYpts;
    				 }
    			 }
    		 }
    	 }
    	 
    	 return ypts.size();
     }
     
     /**
      * Pairs each tick position with its date text, so values needs at least as many entries as
      * Xpts.
      */
     private void addXLabels( XYMultipleSeriesRenderer multiRenderer, int[] Xpts, String[] values){
    	 int l = Xpts.length;
    	 for( int i = 0; i < l; i++){
    		 multiRenderer.addXTextLabel(Xpts[i], values[i]);
    	 }
    	 
     }
     

	
}
