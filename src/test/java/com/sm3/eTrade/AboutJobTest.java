package com.sm3.eTrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sm3.TestServer;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.myCom.Font.myFont;
import com.sm3.rms.ETmDB;
import com.sm3.rms.ETmDBControl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: About's three rows, the office contacts, the about text and the short codes. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest extends Screens {

    private static <T extends Activity> T load(Class<T> screen, Intent intent) throws Exception {
        // The helper waits until the screen's loading is done, so the assertions see the fetched
        // data.
        T a = start(screen, intent);
        waitForLoaded();
        return a;
    }

    private static void texts(View v, List<TextView> out) {
        // Each parent is added before its children, so indices in the list follow the order on
        // screen, as lines.get(0) and get(2) rely on.
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Each URL is followed by a space, and the test counts phone links by splitting the result on
     * "tel:".
     */
    private static String links(View v) {
        List<TextView> all = new ArrayList<>();
        texts(v, all);
        StringBuilder sb = new StringBuilder();
        for (TextView t : all)
            if (t.getText() instanceof Spanned)
                for (URLSpan u : ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class)) sb.append(u.getURL()).append(' ');
        return sb.toString();
    }

    /** The short codes shown, from the first column of the table below the header row. */
    private static List<String> codes(ShortCodes sc) {
        // The ScrollView's only child is the table. Starting at i = 1 skips the header row, and
        // children that are not TableRows are skipped as well.
        TableLayout tbl = (TableLayout) ((ScrollView) sc.findViewById(R.id.ShortCodesScV)).getChildAt(0);
        List<String> codes = new ArrayList<>();
        for (int i = 1; i < tbl.getChildCount(); i++)
            if (tbl.getChildAt(i) instanceof TableRow)
                codes.add(((TextView) ((TableRow) tbl.getChildAt(i)).getChildAt(0)).getText().toString());
        return codes;
    }

    @Test
    public void rowsOpenContactsAboutTextAndShortCodesThenCachedOffline() throws Exception {
        // NameIndex 9 is About's position among the menu tiles, as MenuJobTest checks.
        About about = start(About.class, new Intent().putExtra("NameIndex", 9));
        ListView rows = about.findViewById(R.id.ShowListLstV);
        assertEquals(3, rows.getAdapter().getCount());
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            shadowOf(rows).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // on its own.
            opened[i] = shadowOf(about).getNextStartedActivity();
        }
        assertEquals(array(R.array.AboutTitles)[0], opened[0].getStringExtra("ContactName"));

        // The loop runs once for each language value from MM to ENG. The server is stopped at the
        // end of the first round, so the later rounds read from the cache.
        for (int lang = Setting.MM; lang <= Setting.ENG; lang++) {
            setLanguage(lang);
            View offices = ((ScrollView) load(ShowContactETradeDetail.class, opened[0]).findViewById(R.id.ContactEtradeScV)).getChildAt(0);
            List<TextView> lines = new ArrayList<>();
            texts(offices, lines);
            assertEquals("Head Office", lines.get(0).getText().toString());
            assertEquals("No. 1, Main Road, Yangon", lines.get(2).getText().toString());
            String links = links(offices);
            // Three "tel:" links make four pieces, for example "tel:a tel:b tel:c " splits into
            // "", "a ", "b ", "c ".
            assertEquals(links, 4, links.split("tel:").length);
            assertTrue(links, links.contains("mailto:sales@example.com") && links.contains("http://www.example.com"));

            AboutETrade text = load(AboutETrade.class, opened[1]);
            assertTrue(text(text, R.id.AboutEtradeLbl).startsWith(lang == Setting.MM ? "\u1008\u1031\u1038" : "Market prices"));
            // The label keeps the Zawgyi typeface in English as well.
            assertSame(myFont.getZawgyiTypeface(app), ((TextView) text.findViewById(R.id.AboutEtradeLbl)).getTypeface());

            ShortCodes sc = load(ShortCodes.class, opened[2]);
            assertEquals(List.of("CBM", "MDY", "YGN"), codes(sc));
            ((TabLayout) sc.findViewById(R.id.tabLayout)).getTabAt(1).select();
            // Tab 1 loads a second list, so the test waits for one of its codes before it checks
            // the whole list.
            waitFor(() -> codes(sc).contains("SS"));
            assertEquals(List.of("BG", "GG", "PP", "SS"), codes(sc));

            // The second round runs in English with the server stopped, from the cached rows.
            TestServer.stop();
        }
    }

    @Test
    public void withoutServerOrCacheEachShowsTheConnectionError() throws Exception {
        // The server is stopped before any screen starts, and this test has cached nothing, so
        // each screen must fail.
        TestServer.stop();
        Class<?>[] screens = {ShowContactETradeDetail.class, AboutETrade.class, ShortCodes.class};
        for (Class<?> screen : screens) {
            // The toasts are reset so that each screen's toast is counted alone.
            ShadowToast.reset();
            start(screen.asSubclass(Activity.class), null);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(array(R.array.ConnectionErrLbls)[0], toastText());
        }
    }

    /** Turned while the server is slow: each screen's wait dialog goes with the old screen. */
    @Test
    public void turnedWhileLoadingLeavesNoWaitDialog() throws Exception {
        try (ServerSocket slow = silentServer()) {
            for (Class<?> screen : new Class<?>[]{ShowContactETradeDetail.class, AboutETrade.class, ShortCodes.class}) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
                // Right after setup the latest dialog is the wait dialog of the screen about to be
                // recreated.
                Dialog wait = ShadowDialog.getLatestDialog();
                c.recreate();
                assertFalse(screen.getSimpleName(), wait.isShowing());
            }
        }
        // The test waits once the slow server is closed, so the loaders finish before the next
        // test starts.
        waitForLoaded();
    }

    /** The app's database connection: while a test holds a transaction on it, the screens' workers wait. */
    private static SQLiteDatabase connection() throws Exception {
        // The private db field and getSQLiteDB are reached by reflection to get the same
        // connection that the workers use.
        Field db = ETmDBControl.class.getDeclaredField("db");
        db.setAccessible(true);
        Method sql = ETmDB.class.getDeclaredMethod("getSQLiteDB");
        sql.setAccessible(true);
        return (SQLiteDatabase) sql.invoke(db.get(ETmRegister.efc.dbcontrol));
    }

    /** The user switches tab while the market list is on its way: each list is cached under its own tab. */
    @Test
    public void tabSwitchedWhileLoadingKeepsEachListUnderItsTab() throws Exception {
        ETmRegister.efc = new ETmFileController(app);
        SQLiteDatabase db = connection();
        // The open transaction keeps the first worker from caching the market list until after the
        // tab has switched.
        db.beginTransaction();
        ShortCodes sc = start(ShortCodes.class, null);
        ((TabLayout) sc.findViewById(R.id.tabLayout)).getTabAt(1).select();
        db.endTransaction();
        ScrollView body = sc.findViewById(R.id.ShortCodesScV);
        waitFor(() -> body.getChildCount() > 0 && codes(sc).equals(List.of("BG", "GG", "PP", "SS")));
        String table = app.getString(R.string.TableShortCodes);
        // The market list, type "M", must be cached with its three codes under its own tab even
        // though tab 1 was showing when it arrived.
        waitFor(() -> {
            String[][] market = ETmRegister.efc.dbcontrol.getShortCode(table, "M");
            return market != null && market[0].length == 3;
        });

        TestServer.stop();
        // With the server gone, a fresh screen's first tab shows these cached codes.
        assertEquals(List.of("CBM", "MDY", "YGN"), codes(load(ShortCodes.class, null)));
    }
}
