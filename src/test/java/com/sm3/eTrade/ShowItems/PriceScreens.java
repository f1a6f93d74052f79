package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.sm3.Fragment.GraphFragment;

import com.sm3.TestServer;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.Screens;
import com.sm3.eTrade.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared setup of the price screens' job tests: a registered phone, the main menu and its tile. */
abstract class PriceScreens extends Screens {
    static final String PHONE = "9595123456";

    @After
    public void forgetSubscriptions() {
        TestServer.SUBSCRIBED.clear();
    }

    /** Registers the phone, opens the main menu and taps the tile, as a user does; returns the screen. */
    static Activity open(int tile, boolean subscribed) throws Exception {
        ETrade menu = Robolectric.buildActivity(ETrade.class).setup().get();
        TestServer.registerSubscribed(menu, PHONE);
        if (!subscribed) TestServer.SUBSCRIBED.remove(PHONE);
        RecyclerView tiles = menu.findViewById(R.id.categoryRecyclerView);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    static String connectionError(Activity a) {
        return a.getResources().getStringArray(R.array.ConnectionErrLbls)[0];
    }

    static String daysBack(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("dd MMM yy").format(c.getTime());
    }

    static String today() {
        return daysBack(0);
    }

    /** The market that the sticky header of each row of the list the user sees names. */
    static List<String> markets(Activity a) {
        List<String> m = new ArrayList<>();
        RecyclerView rv = recycler(a);
        for (int i = 0; i < rows(a); i++) {
            View header = ((StickyRecyclerHeadersDecoration) rv.getItemDecorationAt(0)).getHeaderView(rv, i);
            m.add(((TextView) header.findViewById(R.id.entryTitle)).getText().toString());
        }
        return m;
    }

    static Fragment list(Activity a) {
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.recyclerFragment);
    }

    static RecyclerView recycler(Activity a) {
        Fragment f = list(a);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    /** Rows of the sticky-header list, -1 while there is none. */
    static int rows(Activity a) {
        RecyclerView rv = recycler(a);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Pulls the list down as a finger does: the screen reloads it and the spinner stops. */
    static void pull(Activity a) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        Fragment before = list(a);
        int n = rows(a);
        long t = SystemClock.uptimeMillis();
        for (int y : new int[]{0, 40, 400, 800, -800})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : y < 0
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 50 + Math.abs(y), 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames: end the spinner's animation as its last frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null) end.invoke(swipe.getChildAt(i));
        waitFor(() -> list(a) != before && !swipe.isRefreshing() && rows(a) == n);
    }

    /** Whether the graph panel is open over the list. */
    static boolean graphOpen(Activity a) {
        return a.findViewById(R.id.graphLayout).getVisibility() == View.VISIBLE;
    }

    /** Taps a row of the list and waits for its new graph. */
    static void tapGraph(Activity a, int position) throws Exception {
        Fragment before = graph(a);
        recycler(a).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> graph(a) != before && graphOpen(a));
    }

    static Fragment graph(Activity a) {
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.graphFragment);
    }

    static List<LineDataSet> chartLines(Activity a, int chart) {
        Fragment g = graph(a);
        LineChart c = g == null || g.getView() == null ? null : (LineChart) g.getView().findViewById(chart);
        return c == null || c.getData() == null ? new ArrayList<>() : c.getData().getDataSets();
    }

    static int lines(Activity a) {
        return chartLines(a, R.id.chart).size();
    }

    /** Points of the single-line graph, -1 while there is none. */
    static int points(Activity a) {
        List<LineDataSet> l = chartLines(a, R.id.chart);
        return graph(a) instanceof GraphFragment && l.size() == 1 ? l.get(0).getValues().size() : -1;
    }

    /**
     * Taps a market of the list: its graph over 1W opens; then each interval button redraws it with
     * the stand-in's days in that span (days back 0,1,2,3,5,8,13,20,40,70,120,250,500,1000,1700).
     */
    static void tapGraphAndIntervals(Activity a, int position, String market) throws Exception {
        tapGraph(a, position);
        waitFor(() -> points(a) == 5 && text(a, R.id.graphCategory).equals(market));
        int[] buttons = {R.id.graphDay, R.id.graph1M, R.id.graph2M, R.id.graph6M, R.id.graph1Y, R.id.graph5Y};
        int[] days = {5, 8, 9, 11, 12, 15};
        for (int i = 0; i < buttons.length; i++) {
            Fragment before = graph(a);
            int n = days[i];
            a.findViewById(buttons[i]).performClick();
            waitFor(() -> graph(a) != before && points(a) == n);
        }
    }

    /** The service's refusal (Myanmar, the default language) shows; OK closes the screen. */
    static void refusalClosesOnOk(Activity a) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ErrMsgLbl) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("ဤဝန်ဆောင်မှုကို ကြည့်ရန် အသင်းဝင်ပါ။", ((TextView) d.findViewById(R.id.ErrMsgLbl)).getText().toString());
        d.findViewById(R.id.ErrMsgBtnOK).performClick();
        assertTrue(a.isFinishing());
    }
}
