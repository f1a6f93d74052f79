/*
 * Builds Android TableLayout views from column-major string arrays, where items[c][r] is the text
 * of column c in row r, plus header arrays that supply column titles. The constructor is chosen by
 * parameter order and fixes two mode fields: tbl_type picks plain or split header rows, and
 * tbl_header picks the row layout. Each public get...Table call creates a new table, adds header
 * rows, then one MyTableRow per row index with a one-pixel separator between rows. Every cell
 * comes from getTextV, and clickable rows report their row index through the stored listener.
 */
package com.sm3.myCom.Draw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sm3.R;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.Listener.ButtonArrayOnClickListener;
import com.sm3.myCom.ui.MyTableRow;

import java.util.Calendar;
import java.util.Date;

public class MyTableLayout {
    private Activity            activity;
    /**
     * Column-major data: every column array must be at least items[0].length long, because that
     * length alone sets the row count.
     */
    private String              items[][];
    /**
     * Layout depends on the table method: plain tables read titles from header[1] (header[0] for
     * two columns), while grouped tables keep group keys in header[0] and split-header title and
     * index rows after the title rows.
     */
    private String              header[][];
    /**
     * Left null by the three-argument constructor; the click handlers set on 4- and 5-column rows
     * call it.
     */
    private ButtonArrayOnClickListener listener;
    /**
     * Holds TYPE_NORMAL or TYPE_SPLIT_HEADER and selects getTableHeaderRow or getSplitHeader for
     * header rows.
     */
    private int                 tbl_type;
    /**
     * Holds TYPE_NORMAL, TYPE_NORMAL_WITH_MARKCOL or TYPE_NORMAL_WITHOUT_MARKCOL and selects the
     * row builder.
     */
    private int                 tbl_header;

    /**
     * Values are only compared with ==, never combined as bit flags.
     */
    private final int           TYPE_NORMAL                 = 1;
    private final int           TYPE_SPLIT_HEADER           = 2;
    private final int           TYPE_NORMAL_WITH_MARKCOL    = 4;
    private final int           TYPE_NORMAL_WITHOUT_MARKCOL = 8;
    /**
     * Suffix markers tested with endsWith to colour a value cell green (UP), red (DOWN) or blue
     * (neither).
     */
    private String              UP                          = "\uF070";
    private String              DOWN                        = "\uF071";

    /**
     * Fetched once per instance and set on every TextView this class creates.
     */
    private Typeface            zawgyi_font;



    /**
     * Plain headers with the marked 5-column row layout.
     */
    public MyTableLayout(Activity activity, ButtonArrayOnClickListener listener, String[][] items, String[][]headers){
        this.activity   = activity;
        this.items      = items;
        this.header     = headers;
        this.listener   = listener;

        tbl_type       = TYPE_NORMAL;
        tbl_header     = TYPE_NORMAL_WITH_MARKCOL;

        zawgyi_font = myFont.getZawgyiTypeface(activity);
    }

    /**
     * Same parameter types as the others in a different order; gives split headers and rows
     * without the mark column.
     */
    public MyTableLayout(Activity activity, String[][] items, ButtonArrayOnClickListener listener, String[][]header){
        this.activity   = activity;
        this.items      = items;

        this.listener   = listener;
        this.header     = header;

        tbl_type       = TYPE_SPLIT_HEADER;
        tbl_header     = TYPE_NORMAL_WITHOUT_MARKCOL;

        zawgyi_font = myFont.getZawgyiTypeface(activity);
    }

    /**
     * No listener is stored, so tbl_header is TYPE_NORMAL, the only mode in which
     * getNormal2ColsTable adds data rows.
     */
    public MyTableLayout(Activity activity, String[][] items,String[][]header){
        this.activity   = activity;
        this.items      = items;
        this.header     = header;

        tbl_type       = TYPE_NORMAL;
        tbl_header     = TYPE_NORMAL;

        zawgyi_font = myFont.getZawgyiTypeface(activity);
    }

    /**
     * Plain headers with unmarked rows.
     */
    public MyTableLayout(Activity activity, String[][] items,String[][]headers, ButtonArrayOnClickListener listener){
        this.activity   = activity;
        this.items      = items;
        this.header     = headers;
        this.listener   = listener;

        tbl_type       = TYPE_NORMAL;
        tbl_header     = TYPE_NORMAL_WITHOUT_MARKCOL;

        zawgyi_font = myFont.getZawgyiTypeface(activity);
    }



    /** Get Normal Type Table **/


        // getNormal5ColsTable
        public TableLayout getNormal5ColsTable(){
            TableLayout tbl = new TableLayout(activity);
            tbl.setBackgroundResource(R.color.FExgChgTableRowsColor); // Set Table Row Color
            // FILL_PARENT in both directions, with stretched columns sharing the spare width.
            tbl.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.FILL_PARENT));
            tbl.setStretchAllColumns(true);
            // Split mode reads the split title from header[2][0] and the split position from
            // header[3][0]; a non-numeric index throws NumberFormatException.
            if (tbl_type == TYPE_SPLIT_HEADER)    tbl.addView(getSplitHeader(activity,header[2][0],header[1],Integer.parseInt(header[3][0])));
            else                           tbl.addView(getTableHeaderRow(activity,header[1])); // Add Table Header Row

            // Zero rows leave only the header; the i != l-1 test keeps a separator from trailing
            // the last row.
            int l = items[0].length;
            for (int i = 0; i < l; i++){
                // Unmarked rows show the value in column 3 and the time in column 4; marked rows
                // move these to columns 2 and 3 and put items[4] last.
                if(tbl_header == TYPE_NORMAL_WITHOUT_MARKCOL)   tbl.addView(get5ColsRow(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i],items[4][i]},i)); // Add Table Row
                else                             tbl.addView(get5ColsRowWithMark(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i],items[4][i]},i));
                if (i != l-1) tbl.addView(getSeparatorView(activity)); // Add Row Separator
            }

            return tbl;
        }


        // getNormal4ColsTable
        public TableLayout getNormal4ColsTable(){
            TableLayout tbl = new TableLayout(activity);
            tbl.setBackgroundResource(R.color.FExgChgTableRowsColor); // Set Table Row Color
            tbl.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.FILL_PARENT));
            tbl.setStretchAllColumns(true);
            // In split-header mode this table gets no header row at all.
            if (tbl_type != TYPE_SPLIT_HEADER)    tbl.addView(getTableHeaderRow(activity,header[1])); // Add Table Header Row

            int l = items[0].length;
            for (int i = 0; i < l; i++){
                tbl.addView(get4ColsRow(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i]},i)); // Add Table Row
                if (i != l-1) tbl.addView(getSeparatorView(activity)); // Add Row Separator
            }

            return tbl;
        }


    /** Get 2 Header Type Table **/


        // get2H5ColsTable
        public TableLayout get2H5ColsTable(){
            TableLayout tbl = new TableLayout(activity);
            tbl.setBackgroundResource(R.color.FExgChgTableRowsColor); // Set Table Row Color
            tbl.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.FILL_PARENT));
            tbl.setStretchAllColumns(true);

            // items[5] holds each row's group key; rows sharing a key should be adjacent, since a
            // header is drawn whenever the key changes.
            int l = items[0].length;
            for(int i = 0; i < l; i++){
                // Example: keys {"A","A","B"} draw header A before row 0 and header B before row
                // 2.
                if (i == 0) tbl.addView(draw5ColsHeader(items[5][i],header));
                else if (!items[5][i].equals(items[5][i-1]))    tbl.addView(draw5ColsHeader(items[5][i],header));
                if (tbl_header  == TYPE_NORMAL_WITHOUT_MARKCOL)    tbl.addView(get5ColsRow(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i],items[4][i]},i)); // Add Table Row
                else                             tbl.addView(get5ColsRowWithMark(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i],items[4][i]},i));

                if (i != l-1) tbl.addView(getSeparatorView(activity));
            }

            return tbl;
        }
        /**
         * Finds the group key in headers[0] at index i and builds that group's header from
         * headers[i+1]; returns null when no key matches.
         */
        private MyTableRow draw5ColsHeader(String matchItem,String[][] headers){
            MyTableRow headerRow = null;
            // With two groups, H2RowCount is 2, so headers[1..2] are column titles, headers[3][i]
            // the split titles and headers[4][i] the split indexes.
            int H2RowCount = headers[0].length;
            for (int i = 0; i < H2RowCount; i++){
                if (isMatch(matchItem,new String[]{headers[0][i]})){
                    if (tbl_type == TYPE_NORMAL)    headerRow = getTableHeaderRow(activity,headers[i+1]);
                    else headerRow = getSplitHeader(activity, headers[H2RowCount+1][i],headers[i+1],Integer.parseInt(headers[H2RowCount+2][i]));
                    break;
                }
            }
            return headerRow;
        }


        // get2H4ColsTable
        public TableLayout get2H4ColsTable(){
            TableLayout tbl = new TableLayout(activity);
            tbl.setBackgroundResource(R.color.FExgChgTableRowsColor); // Set Table Row Color
            tbl.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.FILL_PARENT));
            tbl.setStretchAllColumns(true);
            // The first header always comes from header[1]; split mode takes its title from
            // header[3][0] and its index from header[4][0].
            if (tbl_type == TYPE_NORMAL)    tbl.addView(getTableHeaderRow(activity,header[1]));
            else                            tbl.addView(getSplitHeader(activity,header[3][0],header[1],Integer.parseInt(header[4][0])));


            int l = items[0].length;
            // Acts as a one-shot flag: once set to 2 the H2Create < 1 test fails, so the second
            // header is drawn at most once.
            int H2Create = 0;
            for (int i = 0; i < l; i++){
                // Example: header[0] = {"X"} and items[4] = {"Y","Y","X","Y"} put the header[2]
                // titles before row 2 and never again.
                if(isMatch(items[4][i],header[0]) && H2Create < 1){
                    H2Create = 2;
                    if (tbl_type == TYPE_NORMAL)    tbl.addView(getTableHeaderRow(activity,header[2])); // Add Table Header Row
                    else                            tbl.addView(getSplitHeader(activity,header[3][1],header[2],Integer.parseInt(header[4][1])));
                }
                tbl.addView(get4ColsRow(activity,new String[]{items[0][i],items[1][i],items[2][i],items[3][i]},i)); // Add Table Row



                if (i != l-1) tbl.addView(getSeparatorView(activity)); // Add Row Separator

            }

            return tbl;
        }


    /** Get 2 Cols Table **/


        // get2Cols Table
        public TableLayout getNormal2ColsTable(){
            // No background resource is set here, unlike the other tables.
            TableLayout tbl  = new TableLayout(activity);
            tbl.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.FILL_PARENT));
            tbl.setStretchAllColumns(true);
            // Titles come from header[0]; split-header mode draws none.
            if (tbl_type == TYPE_NORMAL)    tbl.addView(getTableHeaderRow(activity,header[0])); // Add Table Header Row

            int l = items[0].length;
            for (int i = 0; i < l; i++) {
                // Rows carry no click listener, so this table works without one.
                if (tbl_header == TYPE_NORMAL)    tbl.addView(get2ColsRow(activity, new String[]{items[0][i], items[1][i]},R.style.MyTextStyleBlack)); // Add Table Row
                if (i != l-1) tbl.addView(getSeparatorView(activity)); // Add Row Separator
            }

            return tbl;
        }


    /** Get TableRow **/


        // Get 5Cols TableRow
        private MyTableRow get5ColsRow(Activity activity,String[]cols,int position){
            MyTableRow tr = new MyTableRow(activity);
            // ListView layout params with weight 1, the same as on the other data rows.
            tr.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT, 1));
            tr.setPadding(8,8,8,8);

            tr.addView(getTextV(activity,cols[0],R.style.MyTextStyleBlack),0);
            tr.addView(getTextV(activity,cols[1],R.style.MyTextStyleBlack),1);
            tr.addView(getTextV(activity,cols[2],R.style.MyTextStyleBlack),2);
            // Value cell colour follows its suffix marker.
            if(cols[3].endsWith(UP))  tr.addView(getTextV(activity, cols[3], R.style.MyTextStyleGreen),3);
            else if(cols[3].endsWith(DOWN)) tr.addView(getTextV(activity, cols[3], R.style.MyTextStyleRed),3);
            else    tr.addView(getTextV(activity, cols[3], R.style.MyTextStyleBlue),3);
            // Column 4 must hold epoch milliseconds as a decimal string, or Long.parseLong throws.
            tr.addView(getTextV(activity, milliSecToDateTime(Long.parseLong(cols[4])),R.style.MyTextStyleBlackDate),4);

            // Set Position ID
            tr.setPosition(position);
            // The stored position is the data row index i, not the child index in the table, which
            // also counts header and separator views.
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The same position is passed as both the second and the third argument, with
                    // TYPE_TABLEROW as the first.
                    listener.onButtonArrayItemClick(ButtonArrayOnClickListener.TYPE_TABLEROW, ((MyTableRow)v).getPosition(), ((MyTableRow)v).getPosition());
                }
            });
            return tr;
        }


        // Get TableHeaderRow
        private MyTableRow getTableHeaderRow(Activity activity,String[] name){
            MyTableRow tr  = new MyTableRow(activity);
            tr.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT, 1));
            tr.setPadding(8, 8, 8, 8); // Set padding in each cell
            tr.setBackgroundResource(R.color.FExgChgTableTitleColor); // Set Color to Table's Title

            int l = name.length;;
            // One cell per title, so the header width follows name.length.
            for(int i = 0; i < l; i++) tr.addView(getTextV(activity, name[i], R.style.MyTextStyle),i);
            return  tr;
        }


        // Get SplitHeader TableRow
        private MyTableRow getSplitHeader(Activity activity, String splitHName, String[] cols, int Index){
            MyTableRow tr  = new MyTableRow(activity);
            // The combined cell spans two columns so it sits above the two data columns it titles.
            TableRow.LayoutParams lpSplitCol = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            lpSplitCol.span = 2;
            TableRow.LayoutParams lpCol = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            lpCol.gravity = Gravity.CENTER_VERTICAL;
            tr.setPadding(8,0,8,0);
            tr.setBackgroundResource(R.color.FExgChgTableTitleColor); // Set Color to Table's Title

            int l = cols.length;
            // Yields cols.length-1 cells because two titles merge into one. Example: cols
            // {"A","B","C","D"} with Index 1 gives A, then a nested cell of splitHName over B and
            // C spanning two columns, then D from cols[3].
            for(int i = 0; i < l-1; i++){
                // An Index outside 0..l-2 adds no merged cell, and the loop never reaches
                // cols[l-1], so that title is not shown.
                if (i == Index)   tr.addView(getR1C1R2C2TableColHeader(activity,splitHName,new String[]{cols[i],cols[i+1]}),lpSplitCol);
                else if (i > Index)    tr.addView(getTextV(activity,cols[i+1], R.style.MyTextStyle),i,lpCol);
                else                   tr.addView(getTextV(activity,cols[i], R.style.MyTextStyle),i,lpCol);
            }
            return tr;
        }


        // Get 4Cols TableRow
        private MyTableRow get4ColsRow(Activity activity,String[] cols, int position) {
            MyTableRow tr  = new MyTableRow(activity);
            tr.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT, 1));
            tr.setPadding(8, 8, 8, 8); // Set padding in each cell

            tr.addView(getTextV(activity, cols[0], R.style.MyTextStyleBlack),0);
            tr.addView(getTextV(activity, cols[1], R.style.MyTextStyleBlack),1);
            // Here the value is column 2 and the time is column 3.
            if(cols[2].endsWith(UP))  tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleGreen),2);
            else if(cols[2].endsWith(DOWN)) tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleRed),2);
            else    tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleBlue),2);
            tr.addView(getTextV(activity, milliSecToDateTime(Long.parseLong(cols[3])),R.style.MyTextStyleBlackDate),3);

            // Set Position ID
            tr.setPosition(position);
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // TYPE_TABLEROW plus the row index, passed in both position arguments as in
                    // the other rows.
                    listener.onButtonArrayItemClick(ButtonArrayOnClickListener.TYPE_TABLEROW,((MyTableRow)v).getPosition(),((MyTableRow)v).getPosition());
                }
            });

            return tr;
        }


        // Get 5Cols TableRowWithMarker
        private MyTableRow get5ColsRowWithMark(Activity activity,String[]cols,int position){
            MyTableRow tr = new MyTableRow(activity);
            tr.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT, 1));
            tr.setPadding(8,8,8,8);

            tr.addView(getTextV(activity,cols[0],R.style.MyTextStyleBlack),0);
            tr.addView(getTextV(activity,cols[1],R.style.MyTextStyleBlack),1);
            if(cols[2].endsWith(UP))  tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleGreen),2);
            else if(cols[2].endsWith(DOWN)) tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleRed),2);
            else    tr.addView(getTextV(activity, cols[2], R.style.MyTextStyleBlue),2);
            // Epoch milliseconds are parsed from column 3 in the marked layout.
            tr.addView(getTextV(activity, milliSecToDateTime(Long.parseLong(cols[3])), R.style.MyTextStyleBlackDate),3);
            // The mark column takes the last cell in plain black style.
            tr.addView(getTextV(activity,cols[4],R.style.MyTextStyleBlack),4);

            // Set Position ID
            tr.setPosition(position);
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onButtonArrayItemClick(ButtonArrayOnClickListener.TYPE_TABLEROW, ((MyTableRow)v).getPosition(), ((MyTableRow)v).getPosition());
                }
            });
            return tr;
        }


        // Get 2Cols TableRow
        private MyTableRow get2ColsRow(Activity activity,String[] name,int txtStyle){
            MyTableRow tr  = new MyTableRow(activity);
            tr.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT, 1));
            tr.setPadding(8,8,8,8);

            int l = name.length;
            for(int i=0; i<l; i++) {
                tr.addView(getTextV(activity, name[i], txtStyle),i);
                // Width 0 with weight 1 replaces the params addView set, so both cells split the
                // row width equally.
                tr.getChildAt(i).setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            }
            return  tr;
        }


    /** Get View, Text and TableColHeader **/



        // getSeparatorView
        private View getSeparatorView(Activity activity){
            View v = new View(activity);
            // One pixel tall and full width, so it draws a thin rule between rows.
            v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,1));
            v.setBackgroundColor(Color.parseColor("#d6d6d6"));

            return v;
        }


        // getTextV
        private TextView getTextV(Activity activity,String text,int txtStyle){
            TextView lbl = new TextView(activity);
            // Text passes through myFont.changeText before display.
            lbl.setText(myFont.changeText(text));
            lbl.setTextAppearance(activity, txtStyle);
            // Set after setTextAppearance, so this typeface is the one in effect over the style.
            lbl.setTypeface(zawgyi_font);

            return lbl;
        }


        // Two-row header cell: spanning title above two column names
        private TableLayout getR1C1R2C2TableColHeader(Activity activity,String colSpanText,String[] colsName){
            // A nested table fills one header cell: the title row above a row of two equal-width
            // column names.
            TableLayout tbl = new TableLayout(activity);

            tbl.addView(get1ColRow(activity,colSpanText,R.style.MyTextStyle));
            tbl.addView(get2ColRowHeader(activity,colsName,R.style.MyTextStyleDate));

            tbl.setStretchAllColumns(true);
            return tbl;
        }
        private TableRow get1ColRow(Activity activity,String name,int txtStyle){
            TableRow tr  = new TableRow(activity);

            // Text Layout Parameter
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            // Centres the title across the nested table's width.
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            tr.addView(getTextV(activity, name, txtStyle),lp);
            return  tr;
        }
        private TableRow get2ColRowHeader(Activity activity,String[] name,int txtStyle){
            TableRow tr  = new TableRow(activity);

            int l = name.length;
            for(int i=0; i<l; i++) {
                tr.addView(getTextV(activity, name[i], txtStyle),i);
                // Zero width with weight 1 gives both names equal shares of the cell.
                tr.getChildAt(i).setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            }
            return  tr;
        }



    /** Helper Functions **/


        // isMatch
        private boolean isMatch(String name,String[] matchNames){
            int l = matchNames.length;
            // Linear search with equals; an empty array returns false and a null name throws
            // NullPointerException.
            for (int i = 0; i < l; i++)   if (name.equals(matchNames[i]))    return true;
            return false;
        }


        // milliSecToDateTime
        private String milliSecToDateTime(long time){
            StringBuffer sbf = new StringBuffer();
            // Uses the default time zone and locale.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(time));
            // HOUR is the 12-hour field (0–11). Example: 13:05 gives HOUR 1, MINUTE 5, PM, so the
            // result is "1:05 P".
            int hr = c.get(Calendar.HOUR);
            if(hr == 0) hr = 12; // 12-hour clock shows 12 instead of 0
            // A single letter is used, and no date is included.
            String s = ((c.get(Calendar.AM_PM)==Calendar.AM) ? "A" : "P");
            // Minutes are zero-padded to two digits, so 00:07 becomes "12:07 A".
            sbf.append(hr+":"+String.format("%02d", c.get(Calendar.MINUTE))+" "+s);
            return sbf.toString();
        }
}
