/*
 * Tests ETmFileController under Robolectric: round trips of encrypted strings and string arrays
 * under the app's pswdS key, the ordering of commodity rows by a list of types, saving exchange
 * rows against one stored time without repeats, and the tender image queue going on after a failed
 * download. The image test serves images from a local HttpServer whose handler holds back the
 * broken reply on two latches. This lets the later downloads be queued while the first is still in
 * flight. The test then waits until each queued file is cached and decrypts to a bitmap.
 */
package com.sm3.eTm.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sm3.R;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ShowItems.ShowForeignExgchg;
import com.sm3.rms.ETmDBControl;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ETmFileControllerTest {

    @Test
    public void storedValuesComeBackWhole() {
        Context context = RuntimeEnvironment.getApplication();
        ETmFileController efc = new ETmFileController(context);
        String pswd = context.getResources().getString(R.string.pswdS);

        String phone = "959123456789";
        String stored = efc.encryptData(phone, pswd);
        // Encrypted text must differ from the plain text and hold no line break, since it is kept
        // on one line in SharedPreferences and SQL strings.
        assertFalse(stored.equals(phone) || stored.contains("\n"));
        assertEquals(phone, efc.decryptData(stored, pswd));

        // Longer than one block and not ASCII, as cached prices and news names are.
        String[] values = {"1,234.50 \uF070", "\u1000\u103B\u1015\u103A /cache/Tender/a b.png", ""};
        // The empty string round-trips too, because PKCS5 padding turns zero bytes into one full
        // block and strips it again on decryption.
        assertArrayEquals(values, efc.decryptData(efc.encryptData(values, pswd), pswd));
    }

    /** Yangon commodity rows keep the order of their types, also when a type between them has no rows. */
    @Test
    public void rowsAreOrderedByTypeAlsoWhenATypeBetweenHasNone() {
        // The outer array is laid out by column: rows[0] holds the names and rows[1] the type of
        // each item, and the 1 passed names that array. "USD Tonne" is at 0 in the type list and
        // "Ks Tonne" at 2, so "Rice Export" moves ahead of "Maize" even though "Ks Viss" has no
        // row.
        String[][] rows = {{"Maize", "Rice Export"}, {"Ks Tonne", "USD Tonne"}};
        assertArrayEquals(new String[][]{{"Rice Export", "Maize"}, {"USD Tonne", "Ks Tonne"}},
                new ETmFileController(RuntimeEnvironment.getApplication()).orderByMType(rows, 1, new String[]{"USD Tonne", "Ks Viss", "Ks Tonne"}));
    }

    /** Exchange rows at the stored time are saved unless they repeat a stored row whole. */
    @Test
    public void exchangeRowsAtTheStoredTimeAreSavedUnlessRepeated() {
        Context app = RuntimeEnvironment.getApplication();
        ETmFileController efc = new ETmFileController(app);
        String pswd = app.getString(R.string.pswdS), time = "2024,5,6,9,0", table = "Exchange_1";
        efc.checkExchangeTables(app, table);
        // The rows are given as five arrays, one per column, each with one entry per row, so this
        // first save stores the CBM row alone.
        efc.saveExchangeTables(app, table, new String[][]{{"CBM"}, {"2100"}, {"2142"}, {"0.50"}, {time}}, pswd,
                ShowForeignExgchg.OLD_DATA);
        // The second save repeats the CBM row whole and adds YGN at the same time, so two stored
        // rows, not three, are expected.
        efc.saveExchangeTables(app, table, new String[][]{{"CBM", "YGN"}, {"2100", "3350"}, {"2142", "3417"},
                {"0.50", "1.20"}, {time, time}}, pswd, ShowForeignExgchg.OLD_DATA);
        // The names in stored[0] come back plain, but the values in stored[1] are stored encrypted
        // and are decrypted before the comparison.
        String[][] stored = efc.dbcontrol.get5ColsBuySellWithTime(table, efc.getDateTimeInMilliSec(time.split(",")));
        assertArrayEquals(new String[]{"CBM", "YGN"}, stored[0]);
        assertArrayEquals(new String[]{"2100", "3350"}, efc.decryptData(stored[1], pswd));
    }

    /**
     * A tender image whose reply is no image is dropped; the images queued behind it still come.
     * Native graphics, since only they find no image in a reply that holds none.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedImageDoesNotHoldBackTheImagesQueuedBehindIt() throws Exception {
        // An 8x8 PNG is the reply for every path except broken.png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // "asked" shows that the broken request has reached the server, and "answer" lets its
        // reply go, so queued1 and queued2 join the queue while broken.png is still being served.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            byte[] body = png.toByteArray();
            if (ex.getRequestURI().getPath().equals("/broken.png")) {
                asked.countDown();
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The broken reply still has status 200, so it only fails when its bytes are
                // decoded as an image.
                body = "no image".getBytes();
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        images.start();
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        try {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            ETmRegister.efc = new ETmFileController(a);
            // The table must exist before the downloader writes into it.
            ETmRegister.efc.getDBControl(a).createTenderInvitation();
            String dir = ETmRegister.efc.cachePath + "/" + ETmRegister.efc.Tender_image + "/";
            // All three downloads share one info array, and the cached file takes the name of the
            // URL's file without its extension, as dir + "queued1" below shows.
            String[] info = {"1", ETmDBControl.TENDER_INVITATION, dir, "2"};
            ETmRegister.efc.imageDownloader.downloadImage(a, url + "broken.png", info, null);
            asked.await();
            ETmRegister.efc.imageDownloader.downloadImage(a, url + "queued1.png", info, null);
            ETmRegister.efc.imageDownloader.downloadImage(a, url + "queued2.png", info, null);
            answer.countDown();
            for (String cached : new String[]{dir + "queued1", dir + "queued2"}) {
                // The test polls up to 200 times at 50 ms, so about 10 s per file. A file that
                // exists is not enough, because one that is only half written decrypts to null.
                for (int i = 0; i < 200 && !(new File(cached).exists() && ETmRegister.efc.getDecryptImg(a, cached) != null); i++)
                    Thread.sleep(50);
                assertNotNull(ETmRegister.efc.getDecryptImg(a, cached));
            }
        } finally {
            answer.countDown();
            images.stop(0);
            // The static controller is cleared so that later tests do not reach this test's
            // activity.
            ETmRegister.efc = null;
        }
    }
}
