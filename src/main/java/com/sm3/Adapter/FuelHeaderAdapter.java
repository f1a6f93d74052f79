/*
 * Feeds a sticky-header RecyclerView from a column-major String[][], where dataList[k][position]
 * is field k of a row. Each row shows column 0 with a relative date built from column 4, then min,
 * max and a signed change value. Rows are grouped under headers whose id is derived from column 0,
 * and a unit suffix is chosen by extraHeaderIndex. The data, the click listener, the graph flag
 * and the tag are static, so the static nested holders can read them. Any setter or constructor
 * call therefore affects every instance.
 */
package com.sm3.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm3.Helper.Utils;
import com.sm3.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import mehdi.sakout.fancybuttons.FancyButton;

public class FuelHeaderAdapter extends RecyclerView.Adapter<FuelHeaderAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<FuelHeaderAdapter.HeaderViewHolder> {

    private Context c;
    private Activity activity;
    /**
     * This is shared by all instances: constructing a new adapter replaces the data that every
     * existing adapter and holder reads.
     */
    private static String[][] dataList;
    /**
     * Only 400 and 500 add a unit suffix to header text. Any other value, including the default of
     * -1, adds nothing.
     */
    int extraHeaderIndex = -1;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private static ReportTimelyHeaderAdapter.OnEntryClickListener onEntryClickListener;
    private static boolean toShowGraph = true;

    private static String CBM_TAG = "TAG";

    public FuelHeaderAdapter(Activity a,Context context,String[][] data, int extraHeaderRes){
        c = context;
        c.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        activity = a;
        dataList = data;
        extraHeaderIndex = extraHeaderRes;
        notifyDataSetChanged();
    }


    /**
     * The notify call rebinds the headers, so the graph button's visibility follows the new static
     * flag. The method returns this for chaining.
     */
    public FuelHeaderAdapter isToShowGraph(boolean toShow){
        toShowGraph = toShow;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("RV", "Creating View Holder");
        int layout = R.layout.rv_entry_fuel;
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.render(dataList, position);
    }

    @Override
    public int getItemCount() {
        // Every column must have at least as many entries as column 0, because binding reads
        // indexes up to this count in columns 0 to 4.
        return dataList[0].length;
    }


    @Override
    public long getHeaderId(int position) {
        // The sticky-header library puts adjacent rows with equal ids under one header.
        return headerId(dataList[0][position]);
    }


    /**
     * Adds the char codes of the string onto the space character (32), wrapping modulo 65536 as a
     * char. For example, "A" gives 32 + 65 = 97. Different strings with the same sum get the same
     * id.
     */
    private long headerId(String category) {
        char id = ' ';
        for (int i = 0; i < category.length(); i++) {
            id = (char) (id + category.charAt(i));
        }
        return id;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_entry_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The header text is the row's column-0 value plus the unit suffix, for example value + "
        // (Ks/Gallon)" when extraHeaderIndex is 400.
        holder.render(dataList[0][position] + getExtraHeaderLabel(position), position);
    }

    private String getExtraHeaderLabel(int p){
        if(extraHeaderIndex==400)return " (Ks/Gallon)";
        else if(extraHeaderIndex==500) return " (Ks/Barrel)";
        else return "";
    }
    /**
     * Stores the listener statically, so row and header clicks on every instance report to the
     * most recently set one.
     */
    public FuelHeaderAdapter seOnEntryClickListener(ReportTimelyHeaderAdapter.OnEntryClickListener m){
        onEntryClickListener = m;
        return this;
    }


    /**
     * Replaces a static tag that is shared by all instances, and returns this for chaining.
     */
    public  FuelHeaderAdapter setCBMTag(String tag){
        CBM_TAG = tag;
        return this;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView time;
        public final TextView min;
        public final TextView max;
        public final TextView buy;
        public final TextView sell;
        FancyButton change;
        public final TextView date;
        public final TextView weight;
        public final TextView weightLabel;
        public final TextView refRate;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            time = (TextView) view.findViewById(R.id.time);
            min = (TextView) view.findViewById(R.id.min);
            max = (TextView) view.findViewById(R.id.max);
            buy = (TextView) view.findViewById(R.id.buy);
            sell = (TextView) view.findViewById(R.id.sell);
            change = (FancyButton) view.findViewById(R.id.change);
            date = (TextView) view.findViewById(R.id.date);
            weight = (TextView) view.findViewById(R.id.weight);
            weightLabel = (TextView) view.findViewById(R.id.weightLabel);
            refRate = (TextView) view.findViewById(R.id.refRate);
        }

        /**
         * Reads one row from the column-major array and wires the click so it reports the bound
         * position.
         */
        public void render(final String[][] entry, final int position) {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onEntryClickListener!=null)onEntryClickListener.onEntryClicked(position);
                }
            });

            // Column 4 must parse as a long, or Long.parseLong throws NumberFormatException. The
            // result is passed to Utils.getRelevantDate, and the returned text is appended to
            // column 0.
            time.setText(entry[0][position]+ Utils.getRelevantDate(Long.parseLong(entry[4][position])));
            min.setText(entry[1][position]);
            max.setText(entry[2][position]);

            // the last two characters of the change value are dropped before parsing
            String changeString = entry[3][position] ;
            String newChangeString = "";
            // For example, "1.5ab" becomes "1.5". A value of two characters or fewer leaves an
            // empty string, which makes Double.parseDouble throw NumberFormatException.
            for (int i = 0; i <changeString.length()-2 ; i++) {
                newChangeString = newChangeString+changeString.charAt(i);
            }
            double changeValue = Double.parseDouble(newChangeString);
            change.setText(newChangeString+"%");

            // A change of zero uses the up icon at font size 0, which hides it, in its own colour.
            // A positive change such as 1.5 shows the up icon at size 16, and a negative change
            // shows the down icon at size 16, each with its own colour.
            if (changeValue==0){ change.setIconResource("\uf062");// \uf062 for up, \uf063 for down
                change.setTextColor(Color.parseColor("#3593b9"));
                change.setIconColor(Color.parseColor("#3593b9"));
                change.setFontIconSize(0);
            }else if(changeValue>0){ change.setIconResource("\uf062");
                change.setTextColor(Color.parseColor("#23c580"));
                change.setIconColor(Color.parseColor("#23c580"));
                change.setFontIconSize(16);
            }else if(changeValue<0){change.setIconResource("\uf063");
                change.setTextColor(Color.parseColor("#FA4545"));
                change.setIconColor(Color.parseColor("#FA4545"));
                change.setFontIconSize(16);
            }

        }
    }



    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private TextView txt;
        public final View showGraphBtn;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            txt = (TextView) view.findViewById(R.id.entryTitle);
            showGraphBtn = view.findViewById(R.id.showGraphBtn);
        }

        /**
         * Header clicks report the same position to the shared listener as row clicks do.
         */
        public void render(String header, final int position) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onEntryClickListener!=null)onEntryClickListener.onEntryClicked(position);
                }
            });
            txt.setText(header);
            // INVISIBLE keeps the button's layout space, so the header height does not change when
            // the graph flag is switched.
            if(toShowGraph)showGraphBtn.setVisibility(View.VISIBLE);
            else showGraphBtn.setVisibility(View.INVISIBLE);
        }

    }

    public interface OnEntryClickListener {
        void onEntryClicked(int position);
    }

}
