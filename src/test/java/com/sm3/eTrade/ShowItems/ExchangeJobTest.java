package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.sm3.Fragment.MultiLinesGraphFragment;
import com.sm3.TestServer;
import com.sm3.eTrade.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeJobTest extends PriceScreens {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exchangeJob() throws Exception {
        Activity a = open(0, true);
        waitFor(() -> markets(a).equals(Arrays.asList("Bank", "CBM", "YGN")) && rows(a) == 3);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("USD", tabs.getTabAt(0).getText());
        assertEquals(today(), text(a, R.id.FExChgBtnCalendar));

        // The first graph after the list load: each day once; refresh closes it.
        tapGraphAndIntervals(a, 1, "CBM");
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.FExChgRlGraphContainer)).getChildCount()); // the last chart alone
        Fragment listed = list(a);
        a.findViewById(R.id.FExChgBtnGraph).performClick();
        waitFor(() -> list(a) != listed && rows(a) == 3 && !graphOpen(a));
        pull(a);

        a.findViewById(R.id.showMultiGraph).performClick();
        waitFor(() -> graph(a) instanceof MultiLinesGraphFragment && lines(a) == 3);
        // A tab switch and an archive day close the open graph.
        tabs.getTabAt(1).select();
        waitFor(() -> markets(a).equals(Arrays.asList("CBM", "YGN")) && !graphOpen(a));
        tapGraph(a, 0);
        Fragment tabbed = list(a);
        archive(a, R.id.search, 5);
        waitFor(() -> list(a) != tabbed && markets(a).size() == 2 && !graphOpen(a));
        assertEquals(daysBack(5), text(a, R.id.FExChgBtnCalendar));

        TestServer.stop();
        Activity offline = open(0, true);
        waitFor(() -> markets(offline).equals(Arrays.asList("Bank", "CBM", "YGN")));
    }

    /** Not subscribed: the refusal closes on OK. No server and no cache, or no tab list or an empty one: the connection toast. */
    @Test
    public void errorPathsEndTheScreen() throws Exception {
        refusalClosesOnOk(open(0, false));

        TestServer.stop();
        Activity a = open(0, true);
        waitFor(a::isFinishing);
        assertEquals(connectionError(a), toast());

        // A server that answers the membership check but has no tab list (Menu_Exchange).
        File data = tmp.newFolder();
        Files.copy(new File("stubs/server/data/service.txt").toPath(), new File(data, "service.txt").toPath());
        StubServer membersOnly = new StubServer(StubServer.DEFAULT_PORT, data) {
            @Override
            protected boolean isSubscribed(String phone) {
                return true;
            }
        };
        membersOnly.start();
        try {
            Activity b = open(0, true);
            waitFor(b::isFinishing);
            assertEquals(connectionError(b), toast());

            // The same server with an empty tab list.
            membersOnly.stop();
            Files.write(new File(data, "tabs.txt").toPath(), "[Menu_Exchange] ID Name\n".getBytes());
            membersOnly.start();
            Activity c = open(0, true);
            waitFor(c::isFinishing);
            assertEquals(connectionError(c), toast());
        } finally {
            membersOnly.stop();
        }
    }
}
