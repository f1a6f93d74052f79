package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.sm3.Fragment.MultiLinesGraphFragment;
import com.sm3.TestServer;
import com.sm3.eTrade.R;

import java.io.File;
import java.lang.reflect.Method;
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

        Fragment listed = list(a);
        a.findViewById(R.id.FExChgBtnGraph).performClick();
        waitFor(() -> list(a) != listed && rows(a) == 3);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        Fragment refreshed = list(a);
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
        waitFor(() -> list(a) != refreshed && !swipe.isRefreshing() && rows(a) == 3);

        tapGraphAndIntervals(a, 1, "CBM");
        a.findViewById(R.id.showMultiGraph).performClick();
        waitFor(() -> graph(a) instanceof MultiLinesGraphFragment && lines(a) == 3);

        tabs.getTabAt(1).select();
        waitFor(() -> markets(a).equals(Arrays.asList("CBM", "YGN")) && rows(a) == 2);
        archive(a, R.id.search, 5);
        waitFor(() -> markets(a).size() == 2 && daysBack(5).equals(text(a, R.id.FExChgBtnCalendar)));

        TestServer.stop();
        Activity offline = open(0, true);
        waitFor(() -> markets(offline).equals(Arrays.asList("Bank", "CBM", "YGN")));
    }

    /** Not subscribed: the refusal closes on OK. No server and no cache, or no tab list: the connection toast. */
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
        } finally {
            membersOnly.stop();
        }
    }
}
