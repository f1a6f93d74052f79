package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.sm3.Adapter.ReportTimelyHeaderAdapter;
import com.sm3.Fragment.MultiLinesGraphFragment;
import com.sm3.TestServer;
import com.sm3.eTrade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Commodity, oil and fuel: the main menu's tiles 2, 3 and 4. */
@RunWith(RobolectricTestRunner.class)
public class CommodityOilFuelJobTest extends PriceScreens {

    @Test
    public void commodityJob() throws Exception {
        walk(2, 1, 2, "Sesame"); // MDY
    }

    @Test
    public void oilJob() throws Exception {
        walk(3, 1, 3, "Peanut Oil"); // Local
    }

    @Test
    public void fuelJob() throws Exception {
        walk(4, 2, 3, "Singapore"); // World
    }

    /** Turned with fuel's two-line graph: the system's new copy of its fragment draws without it. */
    @Test
    public void fuelTurnedWithTwoLineGraph() throws Exception {
        Activity a = open(4, true);
        waitFor(() -> rows(a) > 0);
        tapGraph(a, 1);
        ViewGroup buttons = a.findViewById(R.id.FExChgLlBottomBtns);
        buttons.getChildAt(buttons.getChildCount() - 3).performClick();
        waitFor(() -> graph(a) instanceof MultiLinesGraphFragment && lines(a) == 2);
        a.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isDestroyed());
    }

    /** Fuel rows of one label share a header; a second list's adapter leaves the first one its rows. */
    @Test
    public void fuelHeadersGroupEqualLabelsAndEachListKeepsItsRows() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] fuel = {{"YGN Petrol", "YGN Petrol", "MDY Diesel"}, {"2450", "2460", "2540"},
                {"2470", "2480", "2560"}, {"1.2500", "0.4000", "-0.8000"}, {"0", "0", "0"}};
        ReportTimelyHeaderAdapter first = new ReportTimelyHeaderAdapter(a, a, fuel)
                .setLayoutViewType(ReportTimelyHeaderAdapter.VIEW_TYPE.FUEL);
        new ReportTimelyHeaderAdapter(a, a, new String[][]{{"CBM"}, {"3500"}, {"3520"}, {"0.5000"}, {"0"}})
                .setLayoutViewType(ReportTimelyHeaderAdapter.VIEW_TYPE.FOREIGN_EXCHANGE);
        assertEquals(3, first.getItemCount());
        assertEquals(0, first.getItemViewType(0));
        assertEquals(first.getHeaderId(0), first.getHeaderId(1));
        assertNotEquals(first.getHeaderId(1), first.getHeaderId(2));
    }

    /** Not subscribed: the refusal closes on OK. No server and no cache: the connection toast. */
    @Test
    public void errorPathsEndEachScreen() throws Exception {
        for (int tile = 2; tile <= 4; tile++)
            refusalClosesOnOk(open(tile, false));
        TestServer.stop();
        for (int tile = 2; tile <= 4; tile++) {
            Activity a = open(tile, true);
            waitFor(a::isFinishing);
            assertEquals(connectionError(a), toast());
        }
    }

    /**
     * The newest day's list and its first graph (each day once); for fuel, Retail's two-line graph;
     * another tab with its rows, closing the graph; a pull; a market's graph and its intervals;
     * refresh and a day of the archive, each closing the graph; then the cached rows without server.
     */
    private static void walk(int tile, int tab, int rows, String market) throws Exception {
        Activity a = open(tile, true);
        waitFor(() -> rows(a) > 0 && today().equals(text(a, R.id.FExChgBtnCalendar)));
        tapGraph(a, 1);
        assertEquals(5, points(a));
        ViewGroup buttons = a.findViewById(R.id.FExChgLlBottomBtns);
        if (tile == 4) {
            buttons.getChildAt(buttons.getChildCount() - 3).performClick(); // Petrol: YGN and MDY
            waitFor(() -> graph(a) instanceof MultiLinesGraphFragment && lines(a) == 2);
        }
        Fragment first = list(a);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        waitFor(() -> list(a) != first && rows(a) == rows && !graphOpen(a));
        if (tile == 4) // World's rows have no fuel to draw two lines of.
            assertEquals(View.GONE, buttons.getVisibility());
        pull(a);

        tapGraphAndIntervals(a, 1, market);
        Fragment tabbed = list(a);
        a.findViewById(R.id.FExChgBtnGraph).performClick();
        waitFor(() -> list(a) != tabbed && rows(a) == rows && !graphOpen(a));
        tapGraph(a, 1);
        Fragment refreshed = list(a);
        archive(a, R.id.search, 5);
        waitFor(() -> list(a) != refreshed && rows(a) == rows && !graphOpen(a));
        assertEquals(daysBack(5), text(a, R.id.FExChgBtnCalendar));

        TestServer.stop();
        Activity offline = open(tile, true);
        waitFor(() -> rows(offline) > 0 && today().equals(text(offline, R.id.FExChgBtnCalendar)));
    }
}
