/*
 * Drives the market-watch news screens against the test server: each test registers a phone,
 * starts a screen, waits for its worker and then checks the list rows, the intent handed to the
 * detail screen and the archive date dialog. Both subscribed tests then store an older row with an
 * empty image name, pick today again and check that the detail still gets the image name kept in
 * the table. The last test drops the phone from the server's members and expects the refusal
 * dialog, whose OK ends the screen.
 */
package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sm3.TestServer;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Screens;
import com.sm3.myCom.Font.myFont;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketWatchJobTest extends Screens {
    /**
     * Taking this phone out of TestServer.SUBSCRIBED is what makes the server refuse it.
     */
    static final String PHONE = "9595000011";

    /**
     * Registration always comes first; for an unsubscribed run only the server's membership entry
     * is removed afterwards.
     */
    private MarketWatchOriginal open(boolean subscribed) {
        TestServer.registerSubscribed(Robolectric.buildActivity(Activity.class).get(), PHONE);
        if (!subscribed) TestServer.SUBSCRIBED.remove(PHONE);
        return start(MarketWatchOriginal.class, new Intent(app, MarketWatchOriginal.class));
    }

    @Test
    public void myanmarHeadlinesDetailAndArchive() throws Exception {
        MarketWatchOriginal watch = open(true);
        ListView list = watch.findViewById(R.id.NewsLstV);
        // The latest dialog is the fetch's wait dialog; once hidden, the adapter holds the
        // server's rows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(array(R.array.MainMenu_Mm)[6], text(watch, R.id.categoryName));
        assertEquals("ပဲဈေး ခိုင်မာ", list.getAdapter().getItem(0));
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.r1Img1F_Lbl);
        // assertSame checks that the row uses the very Typeface instance myFont hands out, not
        // just an equal one.
        assertSame(myFont.getZawgyiTypeface(app), row.getTypeface());

        list.performItemClick(null, 0, 0);
        // Robolectric starts nothing here; the click's intent is only recorded and read back.
        Intent detail = shadowOf(watch).getNextStartedActivity();
        assertEquals(ShowNewsDetail.class.getName(), detail.getComponent().getClassName());
        // NewsInfo holds title, body, image name and date as dd/MM/yy, here today's date.
        assertArrayEquals(new String[]{"ပဲဈေး ခိုင်မာ", "ရန်ကုန်တွင် ပဲဈေး ခိုင်မာခဲ့သည်။", "watch1.png",
                new SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().getTime())},
                detail.getStringArrayExtra("NewsInfo"));

        // One day back picks yesterday; the dialog stays open until the worker's rows are shown.
        Dialog date = archive(watch, R.id.NewsBtnArchive, 1);
        waitFor(() -> !date.isShowing());
        assertEquals("နှမ်း ဝယ်လိုအား တက်", list.getAdapter().getItem(0));

        // With an older row stored, the table answers today: the detail gets the stored image name.
        save(app.getString(R.string.TableMarketWatchLocal), "Older", System.currentTimeMillis() - 3 * 86400000L, "");
        // Zero days back picks today, the day the older stored row must not displace.
        Dialog today = archive(watch, R.id.NewsBtnArchive, 0);
        waitFor(() -> !today.isShowing());
        list.performItemClick(null, 0, 0);
        assertEquals("watch1.png", shadowOf(watch).getNextStartedActivity().getStringArrayExtra("NewsInfo")[2]);
    }

    @Test
    public void listScreenFetchesWithoutTheUiThreadAndTakesTheStoredImageNameFromTheTable() throws Exception {
        // Registered directly because this screen is built by hand instead of through open().
        TestServer.registerSubscribed(Robolectric.buildActivity(Activity.class).get(), PHONE);
        // Only created, so that the UI thread runs nothing: the worker alone fetches and stores today's row.
        ShowMWatchList watch = Robolectric.buildActivity(ShowMWatchList.class, new Intent(app, ShowMWatchList.class))
                .create().get();
        String table = app.getString(R.string.TableMarketWatchLocal);
        // Polls up to 400 times at 30 ms, about 12 seconds, without idling the main looper as
        // waitFor does, so the counted row can only come from the worker thread.
        for (int i = 0; i < 400 && ETmRegister.efc.getNewsDataRowCount(app, table) < 1; i++) Thread.sleep(30);
        assertEquals(1, ETmRegister.efc.getNewsDataRowCount(app, table));
        waitForLoaded();

        // 3 * 86400000 ms stores the row three days back.
        save(table, "Older", System.currentTimeMillis() - 3 * 86400000L, "");
        Dialog today = archive(watch, R.id.NewsBtnArchive, 0);
        waitFor(() -> !today.isShowing());
        ListView list = watch.findViewById(R.id.NewsLstV);
        list.performItemClick(null, 0, 0);
        assertEquals("watch1.png", shadowOf(watch).getNextStartedActivity().getStringArrayExtra("NewsInfo")[2]);
    }

    @Test
    public void notSubscribedShowsTheRefusalAndOkClosesTheScreen() throws Exception {
        MarketWatchOriginal watch = open(false);
        // Polls until the latest dialog is the error dialog, as the refusal only appears after the
        // server answers.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ErrMsgLbl) != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("ဤဝန်ဆောင်မှုကို ကြည့်ရန် အသင်းဝင်ပါ။",
                ((android.widget.TextView) refusal.findViewById(R.id.ErrMsgLbl)).getText().toString());
        // The click finishes the screen at once, so isFinishing holds without idling the looper.
        refusal.findViewById(R.id.ErrMsgBtnOK).performClick();
        assertTrue(watch.isFinishing());
    }
}
