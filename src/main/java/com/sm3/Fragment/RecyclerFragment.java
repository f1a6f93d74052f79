/*
 * Shows a two-dimensional string table as a RecyclerView list with sticky headers through
 * ReportTimelyHeaderAdapter. A caller creates the fragment and chains one of the instantiate
 * overloads to store the table, row layout, click listener and graph flag. When the framework
 * later calls onCreateView, that stored state configures the adapter, the sticky header decoration
 * and the header touch listener. Header taps and entry taps both go to the same
 * OnEntryClickListener.
 */
package com.sm3.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sm3.Adapter.ReportTimelyHeaderAdapter;
import com.sm3.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

public class RecyclerFragment extends Fragment{

    /**
     * Static, like layoutViewType, listData and CBM_TAG, so one value is shared by every
     * RecyclerFragment and the latest instantiate call sets it for all of them.
     */
    private static boolean isToShowGraph;
    /**
     * Instance field, unlike its neighbours; while it is null, onCreateView binds no adapter.
     */
    private ReportTimelyHeaderAdapter.OnEntryClickListener onEntryClickListener;
    private static ReportTimelyHeaderAdapter.VIEW_TYPE layoutViewType;
    private static String[][] listData;
    private static String CBM_TAG;

    /**
     * Stays -1 unless the five-argument overload sets it; onCreateView treats it differently per
     * layout.
     */
    private int extraHeaderIndex = -1;

    /**
     * Stores the arguments and returns this so it can be chained onto the constructor; it must run
     * before onCreateView reads them. CBM_TAG and extraHeaderIndex keep whatever they already
     * held.
     */
    public RecyclerFragment instantiate(String[][] data, ReportTimelyHeaderAdapter.VIEW_TYPE layout, ReportTimelyHeaderAdapter.OnEntryClickListener onEntryClick, boolean isToShowGraph){
        this.onEntryClickListener = onEntryClick;
        this.layoutViewType = layout;
        this.listData = data;
        this.isToShowGraph = isToShowGraph;
        return this;
    }

    /**
     * Same as the four-argument form, and also sets the extra header index handed to the adapter.
     */
    public RecyclerFragment instantiate(String[][] data, ReportTimelyHeaderAdapter.VIEW_TYPE layout, ReportTimelyHeaderAdapter.OnEntryClickListener onEntryClick, boolean isToShowGraph, int extraHeaderIndex){
        this.onEntryClickListener = onEntryClick;
        this.layoutViewType = layout;
        this.listData = data;
        this.isToShowGraph = isToShowGraph;
        this. extraHeaderIndex = extraHeaderIndex;
        return this;
    }

    /**
     * Same as the four-argument form, and also sets the static tag handed to the adapter through
     * setCBMTag.
     */
    public RecyclerFragment instantiate(String[][] data, ReportTimelyHeaderAdapter.VIEW_TYPE layout, ReportTimelyHeaderAdapter.OnEntryClickListener onEntryClick, boolean isToShowGraph, String CBM_TAG){
        this.onEntryClickListener = onEntryClick;
        this.layoutViewType = layout;
        this.listData = data;
        this.isToShowGraph = isToShowGraph;
        this.CBM_TAG = CBM_TAG;
        return this;
    }

    public RecyclerFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the list layout and attaches an adapter only when data, listener and view type were
     * all set; otherwise the view is returned with no adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);


        if(listData != null && onEntryClickListener != null && layoutViewType != null){
            String log = "";
            // Logs the table one row per line, reading it as [column][row]: columns {a,b} and
            // {c,d} log "a / c / " then "b / d / ". Assumes listData has at least one column.
            for(int i = 0 ; i < listData[0].length ; i++){
                for(int  j = 0 ; j < listData.length ; j ++){
                    log += listData[j][i] + " / ";
                }
                log+="\n";
            }

            Log.i("LOG_LIST", log);

            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setAdapter(null);
            // The FUEL branch also turns on the adapter's fuel mode and always passes
            // extraHeaderIndex, even the default -1.
            if(layoutViewType == ReportTimelyHeaderAdapter.VIEW_TYPE.FUEL){
                ReportTimelyHeaderAdapter headerRecyclerAdapter = new ReportTimelyHeaderAdapter(getActivity(),getActivity().getApplicationContext(), listData)
                        .setLayoutViewType(ReportTimelyHeaderAdapter.VIEW_TYPE.FUEL)
                        .setExtraHeaderIndex(extraHeaderIndex)
                        .seOnEntryClickListener(onEntryClickListener)
                        .isToShowGraph(isToShowGraph).setCBMTag(CBM_TAG);
                headerRecyclerAdapter.setFuel(true);

                recyclerView.setAdapter(headerRecyclerAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                // The decoration draws sticky headers from the adapter; the touch listener uses it
                // to find which header was tapped.
                final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(headerRecyclerAdapter);
                recyclerView.addItemDecoration(headersDecor);

                final StickyRecyclerHeadersTouchListener touchListener =
                        new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);

                touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        // A header tap reports its position through the same callback used for
                        // entries.
                        onEntryClickListener.onEntryClicked(position);
                    }
                });
                recyclerView.addOnItemTouchListener(touchListener);

                // Cached header views are dropped on onChanged so they are redrawn after a full
                // data refresh; only onChanged is overridden.
                headerRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        headersDecor.invalidateHeaders();
                    }

                });
            }else{
                ReportTimelyHeaderAdapter headerRecyclerAdapter = new ReportTimelyHeaderAdapter(getActivity(),getActivity().getApplicationContext(), listData)
                        .setLayoutViewType(layoutViewType)
                        .seOnEntryClickListener(onEntryClickListener)
                        .isToShowGraph(isToShowGraph).setCBMTag(CBM_TAG);

                // Outside FUEL the index is passed only when positive, so 0 and the default -1
                // leave the adapter's own value.
                if(extraHeaderIndex > 0){
                    headerRecyclerAdapter.setExtraHeaderIndex(extraHeaderIndex);
                }

                recyclerView.setAdapter(headerRecyclerAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(headerRecyclerAdapter);
                recyclerView.addItemDecoration(headersDecor);

                final StickyRecyclerHeadersTouchListener touchListener =
                        new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);

                touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        onEntryClickListener.onEntryClicked(position);
                    }
                });
                recyclerView.addOnItemTouchListener(touchListener);

                headerRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        headersDecor.invalidateHeaders();
                    }

                });
            }

        }
        return view;
    }

}
