package com.sm3.eTrade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sm3.TestServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared setup of the job tests: the stand-in server, fresh statics, waiting for the app's workers. */
public abstract class Screens {
    protected Context app;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        clearStatics();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearStatics() {
        if (ETmRegister.efc != null) ETmRegister.efc.closeDB();
        ETmRegister.efc = null;
        ETrade.spfApp = null;
        ETrade.spfCheck = null;
    }

    /** Lets the workers and the main thread's messages run until the condition holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the screens' wait dialogs are closed, that is until their workers have answered. */
    protected static void waitForLoaded() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** A slow server in the stand-in's place: it takes the requests and answers none; closed, it drops them. */
    protected static ServerSocket silentServer() throws IOException {
        TestServer.stop();
        return new ServerSocket(StubServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the archive's date dialog with its button, picks a day and sets it. */
    protected static Dialog archive(Activity a, int button, int daysBack) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        ((DatePicker) d.findViewById(R.id.CustomDateDPicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.CustomDateBtn1).performClick();
        return d;
    }

    /** Stores one news row in the table as the news screens save them, the time in milliseconds. */
    protected void save(String table, String title, long time, String image) {
        String[] c = ETmRegister.efc.encryptData(new String[]{title, title, title, title, image},
                app.getString(R.string.pswdS));
        ETmRegister.efc.saveNewsData(app, table, new String[][]{{c[0]}, {c[1]}, {c[2]}, {c[3]}, {c[4]}, {time + ""}});
    }

    protected String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected void setLanguage(int lang) {
        app.getSharedPreferences(Setting.spfName, 0).edit().putInt(Setting.spfLanguage, lang).commit();
    }
}
