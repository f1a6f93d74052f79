package com.sm3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start (README): the host's part only. It starts the stand-in server where RequestURL points,
 * launches the manifest's launcher activity under Robolectric, lets the app's own code run, follows
 * the activities the app starts, saves a screenshot under target/ and prints the texts on screen.
 * -Dinput="type RegFormTxtPhoneNum 9123456; tap RegFormBtnOK" gives the device a user's typing and
 * taps (by view id name; "select <id> <row>" picks a spinner row), in order. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Activity current;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(StubServer.DEFAULT_PORT, new File("stubs/server/data"));
        server.start();
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            current = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            settle();
            for (String step : System.getProperty("input", "").split(";")) {
                String[] w = step.trim().split(" ", 3);
                if (w.length < 2) continue;
                View v = current.findViewById(app.getResources().getIdentifier(w[1], "id", app.getPackageName()));
                if (w[0].equals("type")) ((TextView) v).setText(w.length > 2 ? w[2] : "");
                else if (w[0].equals("select")) ((android.widget.AdapterView<?>) v).setSelection(Integer.parseInt(w[2]));
                else v.performClick();
                settle();
            }
            View screen = current.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) screen = dialog.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bmp));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + current.getClass().getSimpleName() + " (screenshot target/start.png)");
            printTexts(screen);
        } finally {
            server.stop();
        }
    }

    /** Runs the app's workers and main-thread messages for a while, following started activities. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
