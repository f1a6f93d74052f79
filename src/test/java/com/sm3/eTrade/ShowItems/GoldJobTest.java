package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sm3.Fragment.GoldMultiLinesGraphFragment;
import com.sm3.TestServer;
import com.sm3.eTrade.R;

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
        // U markets, then the K header and the K markets.
        List<String> newest = Arrays.asList("World Gold", today(), "MDY Gold", "YGN Gold");
        waitFor(() -> markets(a).equals(newest) && rows(a) == 3);

        Fragment listed = list(a);
        a.findViewById(R.id.FExChgBtnGraph).performClick();
        waitFor(() -> list(a) != listed && rows(a) == 3);

        tapGraphAndIntervals(a, 1, "MDY Gold");
        assertEquals("GOLD-YGN Gold/GOLD-MDY Gold/YGN", text(a, R.id.showMultiGraph));
        a.findViewById(R.id.showMultiGraph).performClick();
        waitFor(() -> graph(a) instanceof GoldMultiLinesGraphFragment && chartLines(a, R.id.chart).size() == 1
                && chartLines(a, R.id.chart2).size() == 1 && chartLines(a, R.id.chart3).size() == 1);
        for (int chart : new int[]{R.id.chart, R.id.chart2, R.id.chart3})
            assertEquals(5, chartLines(a, chart).get(0).getValues().size());

        archive(a, R.id.search, 5);
        waitFor(() -> markets(a).size() == 4 && daysBack(5).equals(text(a, R.id.FExChgBtnCalendar)));
        assertEquals(daysBack(5), markets(a).get(1));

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
