package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.sm3.Fragment.GoldMultiLinesGraphFragment;
import com.sm3.TestServer;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;
import com.sm3.rms.ETmDBControl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldJobTest extends PriceScreens {

    @Test
    public void goldJob() throws Exception {
        Activity a = open(1, true);
        // U markets, then the K markets.
        List<String> newest = Arrays.asList("World Gold", "MDY Gold", "YGN Gold");
        waitFor(() -> markets(a).equals(newest));

        // The first graph after the list load: each day once; refresh closes it.
        tapGraphAndIntervals(a, 1, "MDY Gold");
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.FExChgRlGraphContainer)).getChildCount()); // the last chart alone
        Fragment listed = list(a);
        a.findViewById(R.id.FExChgBtnGraph).performClick();
        waitFor(() -> list(a) != listed && rows(a) == 3 && !graphOpen(a));
        pull(a);

        assertEquals("GOLD-YGN Gold/GOLD-MDY Gold/YGN", text(a, R.id.showMultiGraph));
        a.findViewById(R.id.showMultiGraph).performClick();
        waitFor(() -> graph(a) instanceof GoldMultiLinesGraphFragment && chartLines(a, R.id.chart).size() == 1
                && chartLines(a, R.id.chart2).size() == 1 && chartLines(a, R.id.chart3).size() == 1);
        View first = graph(a).getView().findViewById(R.id.chart);
        for (int chart : new int[]{R.id.chart, R.id.chart2, R.id.chart3}) {
            assertEquals(5, chartLines(a, chart).get(0).getValues().size());
            // The three lines lie over each other, each chart filling the panel.
            View c = graph(a).getView().findViewById(chart);
            assertEquals(first.getTop(), c.getTop());
            assertEquals(((View) c.getParent()).getHeight(), c.getHeight());
        }

        // Stored lines in an order to sort: one with no gold row, then two world (non-K) lines side
        // by side. The three with rows are drawn.
        ETmDBControl db = ETmRegister.efc.getDBControl(a);
        String gold = app.getString(R.string.TableGold), lines = app.getString(R.string.TableGoldGraph);
        String[] world = db.get1Rec4ColsWithRemarkMarketMatch(gold, "World Gold");
        db.insert4ColsWithRemarkTable(gold, new String[]{"LDN Gold", world[1], world[2], "U", "1"});
        db.deleteAllData(lines);
        for (String name : new String[]{"Bago Gold", "World Gold", "LDN Gold", "YGN Gold"})
            db.insertGoldGraph(lines, new String[]{"0", "null", name});
        db.insertGoldGraph(lines, new String[]{"1", "YGN", "USD"});
        Fragment three = graph(a);
        a.findViewById(R.id.showMultiGraph).performClick();
        waitFor(() -> graph(a) != three && chartLines(a, R.id.chart).size() == 1
                && chartLines(a, R.id.chart2).size() == 1 && chartLines(a, R.id.chart3).size() == 1);

        // An archive day closes the open graph.
        Fragment today = list(a);
        archive(a, R.id.search, 5);
        waitFor(() -> list(a) != today && rows(a) == 3 && !graphOpen(a));
        assertEquals(daysBack(5), text(a, R.id.FExChgBtnCalendar));
        // Turned: the system's new copy of the three charts' fragment, kept, draws without them.
        a.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isDestroyed());

        TestServer.stop();
        Activity offline = open(1, true);
        waitFor(() -> markets(offline).equals(newest));
    }

    /** Not subscribed: the refusal closes on OK. No server and no cache: the connection toast. */
    @Test
    public void errorPathsEndTheScreen() throws Exception {
        refusalClosesOnOk(open(1, false));

        TestServer.stop();
        Activity a = open(1, true);
        waitFor(a::isFinishing);
        assertEquals(connectionError(a), toast());
    }
}
