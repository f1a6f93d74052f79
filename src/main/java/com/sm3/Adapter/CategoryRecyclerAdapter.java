/*
 * Turns two parallel arrays, the labels and the image resource ids, into rv_category rows, and
 * opens a different screen for each of the first ten positions. Index k of both arrays fills row
 * k, and the row count comes from labels alone, so images must be at least as long. A tap starts
 * the screen that the switch fixes for that position. The label order must therefore match the
 * switch's screen order.
 */
package com.sm3.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm3.R;
import com.sm3.eTrade.About;
import com.sm3.eTrade.Setting;
import com.sm3.eTrade.ShowItems.MarketWatchOriginal;
import com.sm3.eTrade.ShowItems.ShowCommodity;
import com.sm3.eTrade.ShowItems.ShowForeignExgchg;
import com.sm3.eTrade.ShowItems.ShowFuel;
import com.sm3.eTrade.ShowItems.ShowGold;
import com.sm3.eTrade.ShowItems.ShowNewsList;
import com.sm3.eTrade.ShowItems.ShowOil;
import com.sm3.eTrade.Tender.ShowTender;

/**
 * Displays the categories with their images; a tap opens the screen
 * that belongs to the tapped position.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.ViewHolder> {

    private  Activity activity;
    private  Context context;
    private  String[] labels;
    private  int[] images;
    private  int mBackground;

    private final TypedValue mTypedValue = new TypedValue();


    /**
     * Resolves the theme's selectableItemBackground attribute to a resource id kept in
     * mBackground. The arrays are stored by reference, not copied.
     */
    public CategoryRecyclerAdapter(Activity activity, String[] label, int[] res) {
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, false);
        mBackground = mTypedValue.resourceId;
        this.activity = activity;

        context = activity.getApplicationContext();
        labels = label;
        images = res;
    }


    /**
     * Since the arrays are held by reference, a caller can change their contents and then call
     * this to redraw every row.
     */
    public void update(){
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The label and the image come from the same index of their arrays.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title.setText(labels[position]);

        holder.image.setImageResource(images[position]);
        // The listener is replaced on every bind, so it always reports the position that this
        // holder was most recently bound to.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;
                Context c = v.getContext();
                // The position picks the target screen. For example, a tap on the third row
                // (position 2) opens ShowCommodity.
                switch (position) {
                    case 0:
                        i = new Intent(c, ShowForeignExgchg.class);
                        break;
                    case 1:
                        i = new Intent(c, ShowGold.class);
                        break;
                    case 2:
                        i = new Intent(c, ShowCommodity.class);


                        break;
                    case 3:
                        i = new Intent(c, ShowOil.class);
                        break;
                    case 4:
                        i = new Intent(c, ShowFuel.class);
                        break;
                    case 5:
                        i = new Intent(c, ShowNewsList.class);
                        break;
                    case 6:
                        i = new Intent(c, MarketWatchOriginal.class);
                        break;
                    case 7:
                        i = new Intent(c, ShowTender.class);
                        break;
                    case 8:
                        i = new Intent(c, Setting.class);
                        // Only Setting and About receive the position, 8 or 9, as the "NameIndex"
                        // extra.
                        i.putExtra("NameIndex", position);
                        break;
                    case 9:
                        i = new Intent(c, About.class);
                        i.putExtra("NameIndex", position);
                        break;
                }

                // The activity is started from the tapped view's own context, not from the stored
                // application context.
                c.startActivity(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Holds the title and image views, so the findViewById lookups run once per inflated row
     * instead of on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final ImageView image;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            title = (TextView) mView.findViewById(R.id.title);
            image = (ImageView) mView.findViewById(R.id.image);
        }
    }



}
