/*
 * Robolectric tests of the tender screen against the test server. open() sets English and
 * registers a subscribed phone before ShowTender starts. The first test reads the latest tenders
 * grouped by ministry, follows one tender to the image screen, then checks the Other tab and its
 * ministry spinner. The second stops the server first and expects the screen to close with a
 * connection error.
 */
package com.sm3.eTrade.Tender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sm3.TestServer;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Screens;
import com.sm3.eTrade.Setting;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenderJobTest extends Screens {
    static final String PHONE = "9595000012";

    /**
     * The language and the registration must be in place before start; the bare, never set-up
     * Activity only fills the registration's Activity argument.
     */
    private ShowTender open() {
        setLanguage(Setting.ENG);
        TestServer.registerSubscribed(Robolectric.buildActivity(Activity.class).get(), PHONE);
        return start(ShowTender.class, new Intent(app, ShowTender.class));
    }

    /**
     * A missing id or a view that is not a TextView throws here rather than giving null.
     */
    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void latestTendersByMinistryTheTenderImageAndOtherTendersOfEachChosenMinistry() throws Exception {
        ShowTender tender = open();
        ListView latest = tender.findViewById(R.id.TenderLstV);
        // The adapter is set only once loading ends, so reading the list earlier would fail.
        waitFor(() -> latest.getAdapter() != null);
        assertEquals(array(R.array.MainMenu_Eng)[7], text(tender, R.id.categoryName));
        assertEquals(3, latest.getAdapter().getCount());
        View commerce = latest.getAdapter().getView(0, null, latest);
        assertEquals("Ministry of Commerce", label(commerce, R.id.LatestTenderLblTitle));
        // A ministry's tenders are child views inside its row, not rows of the ListView.
        View office = ((ViewGroup) commerce.findViewById(R.id.LatestTenderLlChild)).getChildAt(0);
        assertEquals("Office supplies", label(office, R.id.R2Img1FLbl1));

        office.findViewById(R.id.R2Img1FLlLabels).performClick();
        Intent image = shadowOf(tender).getNextStartedActivity();
        String path = image.getStringExtra("ShowTenderImgInfo");
        assertEquals(app.getCacheDir() + "/Tender/tender1", path);
        // Waits until all five cached files, tender1 to tender5, decrypt, so the image screen
        // finds its file when it starts.
        for (int i = 1; i <= 5; i++) {
            String cached = app.getCacheDir() + "/Tender/tender" + i;
            waitFor(() -> ETmRegister.efc.getDecryptImg(app, cached) != null);
        }
        ShowTenderImage shown = start(ShowTenderImage.class, image);
        assertNotNull(((ImageView) shown.findViewById(R.id.TenderImgV)).getDrawable());

        // The first ministry's older tenders show on the first visit to "Other".
        ((TabLayout) tender.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView other = tender.findViewById(R.id.TenderOtherLstV);
        waitFor(() -> other.getAdapter() != null);
        assertEquals(1, other.getAdapter().getCount());
        assertEquals("Printing services", label(other.getAdapter().getView(0, null, other), R.id.R2Img1FLbl1));
        // The spinner offers each ministry with older tenders; choosing one shows its own.
        Spinner ministries = tender.findViewById(R.id.TenderOtherSpinMinistry);
        // Two entries: the first ministry is shown on the first visit, and selecting index 1
        // switches the list to the other ministry.
        assertEquals(2, ministries.getCount());
        ministries.setSelection(1);
        waitFor(() -> "Bridge maintenance".equals(label(other.getAdapter().getView(0, null, other), R.id.R2Img1FLbl1)));
    }

    @Test
    public void serverStoppedWithNothingCachedShowsTheConnectionErrorAndCloses() throws Exception {
        // The server stops before the screen opens, so the first load fails; with nothing cached,
        // the screen closes and shows the second connection error label.
        TestServer.stop();
        ShowTender tender = open();
        waitFor(tender::isFinishing);
        assertEquals(array(R.array.ConnectionErrLbls)[1], toastText());
    }
}
