/*
 * Runs the general news list and detail screens in English against the test server, and from the
 * local table once the server is stopped. Before each test the language preference is set and the
 * phone registered as subscribed. The first test walks list, detail with its cached image,
 * refresh, an archive day and a tab; the second seeds rows of three ages, stops the server and
 * checks pruning, order and the archive.
 */
package com.sm3.eTrade.ShowItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.sm3.TestServer;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Screens;
import com.sm3.eTrade.Setting;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest extends Screens {
    static final String PHONE = "9595000010";

    @Before
    public void register() {
        // Set before any screen starts so the list shows English titles.
        setLanguage(Setting.ENG);
        TestServer.registerSubscribed(Robolectric.buildActivity(Activity.class).get(), PHONE);
    }

    private ShowNewsList open() {
        return start(ShowNewsList.class, new Intent(app, ShowNewsList.class));
    }

    private static void waitForWorker() throws InterruptedException {
        // The latest dialog is the worker's wait dialog; hidden means its rows are in the adapter.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headlinesDetailWithCachedImageRefreshArchiveAndTabs() throws Exception {
        ShowNewsList news = open();
        ListView list = news.findViewById(R.id.NewsLstV);
        waitForWorker();
        assertEquals("Rice exports rise", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // The recorded intent starts the detail screen for real.
        ShowNewsDetail detail = start(ShowNewsDetail.class, shadowOf(news).getNextStartedActivity());
        waitFor(() -> detail.findViewById(R.id.NewsDetailImgV).getVisibility() == View.VISIBLE);
        assertEquals("Rice exports rise", text(detail, R.id.NewsDetailLblTitle));
        assertEquals("Rice exports rose this week.", text(detail, R.id.NewsDetailLblBdTxt));
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), text(detail, R.id.NewsDetailLblDate));
        // Cache path: cache dir, then the ImageCacheLink string, then the image name.
        String cached = app.getCacheDir() + "/" + app.getString(R.string.ImageCacheLink) + "news1.png";
        // ISO-8859-1 maps each byte to one char; the file must not begin with the PNG signature,
        // yet getDecryptImg still reads an image from it.
        assertFalse(new String(Files.readAllBytes(new File(cached).toPath()), "ISO-8859-1").startsWith("\u0089PNG"));
        assertNotNull(ETmRegister.efc.getDecryptImg(app, cached));

        // The refresh asks again from a day before the newest row: no row may come twice.
        news.findViewById(R.id.NewsBtnRefresh).performClick();
        waitForWorker();
        // A count of 1 shows the overlapping day added no duplicate.
        assertEquals(1, list.getAdapter().getCount());

        // Two days back.
        Dialog date = archive(news, R.id.NewsBtnArchive, 2);
        waitFor(() -> !date.isShowing());
        assertEquals("New market opens", list.getAdapter().getItem(0));

        // "Other" has nothing today: the first load steps back a day.
        ((TabLayout) news.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Tab index 3.
        waitForWorker();
        assertEquals("Port hours extended", list.getAdapter().getItem(0));
    }

    @Test
    public void serverStoppedShowsCachedNewsNewestFirstAfterPruningOldNewsWithImagesAndArchivesFromTheTable()
            throws Exception {
        String table = app.getString(R.string.TableNewsLocal);
        // Created here because no screen has run yet to create the table.
        ETmRegister.efc.checkNewsDBAndCreate(app, table);
        // Older is 3 days old, Newer 1 day, Outlived 30 days with an image file.
        long day = 86400000L, now = System.currentTimeMillis();
        save(table, "Older", now - 3 * day, "");
        save(table, "Newer", now - day, "newer.png");
        save(table, "Outlived", now - 30 * day, "old.png");
        File image = new File(app.getCacheDir() + "/" + app.getString(R.string.ImageCacheLink) + "old.png");
        image.getParentFile().mkdirs();
        // An empty file suffices; only its existence is checked.
        image.createNewFile();
        // Stopped after seeding, so the list can come only from the table.
        TestServer.stop();

        ShowNewsList news = open();
        // Checked before any waiting: setup() has already pruned the 30-day row and deleted its
        // image.
        assertFalse(image.exists());
        ListView list = news.findViewById(R.id.NewsLstV);
        waitForWorker();
        // Outlived is gone; the two left are sorted newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Newer", list.getAdapter().getItem(0));
        assertEquals("Older", list.getAdapter().getItem(1));

        // A day that the table answers hands the detail the stored image name, as the normal list does.
        Dialog date = archive(news, R.id.NewsBtnArchive, 1);
        waitFor(() -> !date.isShowing());
        list.performItemClick(null, 0, 0);
        // Index 2 of NewsInfo is the stored image name.
        assertEquals("newer.png", shadowOf(news).getNextStartedActivity().getStringArrayExtra("NewsInfo")[2]);
    }
}
