/*
 * Shows a table of price rows in a RecyclerView with sticky section headers, where each row is one
 * position across the parallel String arrays in dataList. The VIEW_TYPE chosen with
 * setLayoutViewType decides which row layout is inflated, which dataList fields fill which views,
 * and how header ids are computed. Each header's text is the row label plus a unit suffix chosen
 * by isFuel, extraHeaderIndex and CBM_TAG. Setters return this for chaining, and most call
 * notifyDataSetChanged so visible rows rebind. Clicks on rows or headers pass the bound position
 * to the OnEntryClickListener.
 */
package com.sm3.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm3.Helper.Utils;
import com.sm3.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import mehdi.sakout.fancybuttons.FancyButton;

public class ReportTimelyHeaderAdapter extends
        RecyclerView.Adapter<ReportTimelyHeaderAdapter.ViewHolder> implements
        StickyRecyclerHeadersAdapter<ReportTimelyHeaderAdapter.HeaderViewHolder> {
    /**
     * dataList[0] holds each row's label and the other indices hold that row's fields, read as
     * dataList[field][position].
     */
    private String[][] dataList;
    private Activity activity;
    private OnEntryClickListener onEntryClickListener;
    private boolean toShowGraph = true;
    private VIEW_TYPE layoutViewType = VIEW_TYPE.FOREIGN_EXCHANGE;
    /**
     * Used as the currency code in the refRate text of foreign exchange rows, and picks a header
     * suffix when extraHeaderIndex is not positive.
     */
    private String CBM_TAG = "TAG";
    /**
     * Reused only to resolve selectableItemBackground; its resourceId is stored in mBackground and
     * set on every inflated row.
     */
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * -1 means no extra header label. 100 to 500 pick fixed unit text, and positive values below
     * 100 are used as a dataList field index.
     */
    int extraHeaderIndex = -1;
    /**
     * When true, getExtraHeaderLabel checks only extraHeaderIndex 400 and 500.
     */
    boolean isFuel = false;
    private int mBackground;
    private Context c;

    public ReportTimelyHeaderAdapter(Activity activity, Context c,
            String[][] dataListparam) {
        this.c = c;
        // resolveRefs is true, so resourceId holds the final drawable resource rather than an
        // attribute reference.
        c.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        this.activity = activity;
        dataList = null;
        notifyDataSetChanged();
        this.dataList = dataListparam;

    }

    /**
     * Shows or hides the graph button in every header on the next bind; INVISIBLE still keeps its
     * space.
     */
    public ReportTimelyHeaderAdapter isToShowGraph(boolean isToShowGraph) {
        this.toShowGraph = isToShowGraph;
        notifyDataSetChanged();

        return this;
    }

    public ReportTimelyHeaderAdapter setExtraHeaderIndex(int extraHeaderIndex) {
        this.extraHeaderIndex = extraHeaderIndex;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Default layout; the checks below replace it for every VIEW_TYPE value. For foreign
        // exchange, viewType 1 from getItemViewType selects the CBM variant.
        int layoutId = R.layout.rv_entry_foreignexchange;
        if (layoutViewType == VIEW_TYPE.FOREIGN_EXCHANGE) {
            if (viewType == 1)
                layoutId = R.layout.rv_entry_foreignexchange_cbm;
            else
                layoutId = R.layout.rv_entry_foreignexchange;
        }
        if (layoutViewType == VIEW_TYPE.COMMODITY)
            layoutId = R.layout.rv_entry_commodity;
        if (layoutViewType == VIEW_TYPE.FUEL)
            layoutId = R.layout.rv_entry_fuel;
        if (layoutViewType == VIEW_TYPE.FUEL_WORLD)
            layoutId = R.layout.rv_entry_fuel_world;
        if (layoutViewType == VIEW_TYPE.GOLD)
            layoutId = R.layout.rv_entry_gold;
        if (layoutViewType == VIEW_TYPE.OIL)
            layoutId = R.layout.rv_entry_oil;
        // OIL_LOCAL reuses the fuel row layout, and render fills the same min, max and time fields
        // for it.
        if (layoutViewType == VIEW_TYPE.OIL_LOCAL)
            layoutId = R.layout.rv_entry_fuel;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layoutId, parent,
                false);
        view.setBackgroundResource(mBackground);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.render(dataList, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Foreign exchange rows whose label contains "CBM" or equals "INTL" get type 1, for
        // example "CBM" gives 1 and "YGN" gives -1. Every other layout returns 0, which
        // onCreateViewHolder ignores.
        if (layoutViewType == VIEW_TYPE.FOREIGN_EXCHANGE) {
            if (dataList[0][position].contains("CBM")
                    || dataList[0][position].equals("INTL"))
                return 1;
            return -1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The label array sets the count, so every other field array read in render must be at
        // least this long.
        return dataList[0].length;
    }

    @Override
    public long getHeaderId(int i) {
        return headerId(dataList[0][i]);
    }

    /**
     * For FUEL and FUEL_WORLD the id is String.hashCode. Otherwise it starts at 32 and adds each
     * character, for example "AB" gives 32+65=97, then 97+66=163.
     */
    private long headerId(String word) {
        long id = 32;

        if (getLayoutViewType() == VIEW_TYPE.FUEL
                || getLayoutViewType() == VIEW_TYPE.FUEL_WORLD) {
            id = word.hashCode();

        } else {
            // character sum, wrapping within the char range
            for (int i = 0; i < word.length(); i++) {
                // The char cast wraps the sum modulo 65536, so ids stay between 0 and 65535 and
                // different labels can share an id.
                id = (char) (id + word.charAt(i));
            }
        }
        return id;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rv_entry_header, parent,
                false);

        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        if (layoutViewType == VIEW_TYPE.COMMODITY) {

            // For example, label "Rice" with extraHeaderIndex 100 and isFuel false renders "Rice
            // (Ks/Viss)".
            holder.render(dataList[0][position] + getExtraHeaderLabel(position),
                    position);
        } else
            holder.render(dataList[0][position] + getExtraHeaderLabel(position),
                    position);
    }

    private String getExtraHeaderLabel(int position) {
        String extra = "";
        // In fuel mode, values other than 400 and 500, including -1, leave the suffix empty.
        if (isFuel) {
            if (extraHeaderIndex == 400) {
                extra = " (Ks/Gallon)";
            } else if (extraHeaderIndex == 500) {
                extra = " (Ks/Barrel)";
            }
        } else {
            if (extraHeaderIndex > 0) {
                if (extraHeaderIndex == 100) {
                    extra = " (Ks/Viss)";
                } else if (extraHeaderIndex == 200) {
                    extra = " (INR/Quintal)";
                } else if (extraHeaderIndex == 300) {
                    extra = " (INR/Quintal)";
                } else if (extraHeaderIndex == 400) {
                    extra = " (Ks/Gallon)";
                } else if (extraHeaderIndex == 500) {
                    extra = " (Ks/Barrel)";
                } else if (extraHeaderIndex < 100) {
                    extra = " ("
                            + Utils.formatCommodity(dataList[extraHeaderIndex][position])
                            + ")";
                }
            } else if (CBM_TAG != null && CBM_TAG.equalsIgnoreCase("cny")) {
                if (dataList[0][position].equalsIgnoreCase("muse"))
                    extra = " (CNY/100KS)";
            } else if (CBM_TAG != null && CBM_TAG.equalsIgnoreCase("thb")) {
                if (dataList[0][position].equalsIgnoreCase("mwd"))
                    extra = " (THB/100KS)";
            } else if (CBM_TAG != null && CBM_TAG.equalsIgnoreCase("bdt")) {
                if (dataList[0][position].equalsIgnoreCase("mgdaw"))
                    extra = " (KS/100TAKA)";
            }

        }
        return extra;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View showGraphBtn;
        private TextView txt;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            txt = (TextView) view.findViewById(R.id.entryTitle);
            showGraphBtn = view.findViewById(R.id.showGraphBtn);
        }

        public void render(final String item, final int position) {

            // A new listener is set on each bind so the captured position matches this header.
            // onEntryClickListener is read at click time, so a listener set later still receives
            // the click.
            mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onEntryClickListener != null) {
                        onEntryClickListener.onEntryClicked(position);

                    }

                }
            });
            txt.setText(item);
            if (toShowGraph)
                showGraphBtn.setVisibility(View.VISIBLE);
            else
                showGraphBtn.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView time;
        public final TextView min;
        public final TextView max;
        public final TextView buy;
        public final TextView sell;
        public final TextView date;
        public final TextView weight;
        public final TextView weightLabel;
        FancyButton change;
        public final TextView refRate;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Each row layout has only some of these ids; findViewById returns null for the
            // others, and render touches only the views for the current VIEW_TYPE.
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
         * Field order per type: FOREIGN_EXCHANGE 1 buy, 2 sell, 3 change, 4 time. COMMODITY, FUEL
         * and OIL_LOCAL 1 min, 2 max, 3 change, 4 time. FUEL_WORLD 1 max, 2 change, 3 time. GOLD 1
         * weight, 2 change, 3 time, 4 unit flag. OIL 1 weight, 2 change, 3 time, 4 date, 5
         * currency. Time fields must parse as long.
         */
        public void render(final String[][] entry, final int position) {
            mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onEntryClickListener != null) {
                        onEntryClickListener.onEntryClicked(position);

                    }

                }
            });
            String changeString = "";
            if (layoutViewType == VIEW_TYPE.FOREIGN_EXCHANGE) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[4][position])));
                buy.setText(entry[1][position]);
                sell.setText(entry[2][position]);
                changeString = entry[3][position];

                // The "INTL" test here uses contains, while getItemViewType uses equals, so the
                // two checks can pick different labels.
                if (entry[0][position].contains("CBM"))
                    refRate.setText("Ref: Rate (KS/" + CBM_TAG + ")");
                if (entry[0][position].contains("INTL"))
                    refRate.setText(CBM_TAG + "/USD");
            }
            if (layoutViewType == VIEW_TYPE.COMMODITY) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[4][position])));
                min.setText(entry[1][position]);
                max.setText(entry[2][position]);
                changeString = entry[3][position];

            }
            if (layoutViewType == VIEW_TYPE.FUEL) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[4][position])));
                min.setText(entry[1][position]);
                max.setText(entry[2][position]);
                changeString = entry[3][position];

            }
            if (layoutViewType == VIEW_TYPE.FUEL_WORLD) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[3][position])));
                max.setText(entry[1][position]);
                changeString = entry[2][position];
            }
            if (layoutViewType == VIEW_TYPE.GOLD) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[3][position])));
                weight.setText(entry[1][position]);
                // Exactly "U" selects the USD per ounce label; any other value shows Ks/Tical.
                weightLabel.setText(entry[4][position].equals("U") ? "USD/OZ" : "Ks/Tical");
                changeString = entry[2][position];

            }
            if (layoutViewType == VIEW_TYPE.OIL) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[3][position])));
                weight.setText(entry[1][position]);
                // Any currency text containing "USD" gives USD/Tonne; everything else gives
                // MYR/Tonne.
                String currency = entry[5][position].contains("USD") ? "USD/Tonne" : "MYR/Tonne";
                weightLabel.setText(currency);
                date.setText(entry[4][position]);
                changeString = entry[2][position];

            }
            if (layoutViewType == VIEW_TYPE.OIL_LOCAL) {
                time.setText(Utils.getRelevantDate(Long.parseLong(entry[4][position])));
                min.setText(entry[1][position]);
                max.setText(entry[2][position]);
                changeString = entry[3][position];

            }

            // drop the last two characters of the change value
            String newChangeString = "";
            // Copies all but the last two characters, for example a 6-character string keeps
            // characters 0 to 3. A string of two or fewer characters leaves newChangeString empty.
            for (int i = 0; i < changeString.length() - 2; i++) {
                newChangeString = newChangeString + changeString.charAt(i);
            }
            // parseDouble throws NumberFormatException for an empty or non-numeric result, so the
            // change field must end with two extra characters after a number.
            double changeValue = Double.parseDouble(newChangeString);
            change.setText(newChangeString + "%");
            // Zero shows blue text using the same icon as a rise, but icon size 0 hides it. A rise
            // shows green with the up icon and a fall shows red with the down icon, both at size
            // 16.
            if (changeValue == 0) {
                change.setIconResource("\uf062");
                change.setTextColor(Color.parseColor("#3593b9"));
                change.setIconColor(Color.parseColor("#3593b9"));
                change.setFontIconSize(0);

            } else if (changeValue > 0) {
                change.setIconResource("\uf062");
                change.setTextColor(Color.parseColor("#23c580"));
                change.setIconColor(Color.parseColor("#23c580"));
                change.setFontIconSize(16);

            } else if (changeValue < 0) {
                change.setIconResource("\uf063");

                change.setTextColor(Color.parseColor("#FA4545"));
                change.setIconColor(Color.parseColor("#FA4545"));
                change.setFontIconSize(16);

            }
        }
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained; it triggers a rebind
     * so headers pick up the new suffix rule.
     */
    public void setFuel(boolean fuel) {
        this.isFuel = fuel;
        notifyDataSetChanged();
    }

    public VIEW_TYPE getLayoutViewType() {
        return layoutViewType;
    }

    /**
     * The type drives onCreateViewHolder, getItemViewType, headerId and render, so it should be
     * set before data is shown.
     */
    public ReportTimelyHeaderAdapter setLayoutViewType(VIEW_TYPE layoutViewType) {
        this.layoutViewType = layoutViewType;

        notifyDataSetChanged();

        return this;
    }

    /**
     * Unlike the other setters this does not call notifyDataSetChanged. It only affects clicks,
     * and listeners read the field when clicked.
     */
    public ReportTimelyHeaderAdapter seOnEntryClickListener(
            OnEntryClickListener onEntryClickListener) {
        this.onEntryClickListener = onEntryClickListener;
        return this;
    }

    /**
     * Selects the row layout, the dataList field order in render, and the header id method.
     */
    public enum VIEW_TYPE {

        FOREIGN_EXCHANGE, COMMODITY, FUEL, FUEL_WORLD, GOLD, OIL, OIL_LOCAL

    }

    /**
     * Receives the position captured when the row or header was last bound.
     */
    public interface OnEntryClickListener {
        public void onEntryClicked(int position);
    }

    /**
     * No notifyDataSetChanged here, so the new tag appears in refRate text and header suffixes
     * only when rows next rebind.
     */
    public ReportTimelyHeaderAdapter setCBMTag(String CBM_TAG) {
        this.CBM_TAG = CBM_TAG;
        return this;
    }

}
