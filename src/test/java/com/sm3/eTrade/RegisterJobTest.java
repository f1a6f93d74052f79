package com.sm3.eTrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sm3.TestServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.StubServer;

/** Jobs 1 and 2: the start (SIM check, version check, form or menu) and the registration form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends Screens {
    /**
     * The shadow is kept so that tests can change the SIM after launch.
     */
    private ShadowTelephonyManager phone;

    @Before
    public void sim() {
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setNetworkCountryIso("mm");
        phone.setSimSerialNumber("8995010001");
        phone.setDeviceId("356938035643809");
    }

    /** Launches the start screen and waits until its version check has answered. */
    private ETmRegister launch() throws Exception {
        ETmRegister a = start(ETmRegister.class, null);
        waitForLoaded();
        return a;
    }

    private String stored(String key) {
        SharedPreferences spf = app.getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, 0);
        // Registration values are stored encrypted, so each is decrypted with the same pswdS key
        // before comparison.
        return ETmRegister.efc.decryptData(spf.getString(key, ""), app.getString(R.string.pswdS));
    }

    private static boolean formShown(ETmRegister a) {
        // The form counts as shown only once its OK button has a click listener.
        return shadowOf((View) a.findViewById(R.id.RegFormBtnOK)).getOnClickListener() != null;
    }

    @Test
    public void firstStartRegistersAndLaterStartsOpenTheMenu() throws Exception {
        ETmRegister a = launch();
        // The version check records that it has run by setting this flag.
        assertTrue(app.getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, 0).getBoolean(ETmRegister.SPF_VERSION_CHECK, false));
        Spinner country = a.findViewById(R.id.RegFormSpinCountry);
        assertEquals(230, country.getCount());
        // Myanmar is preselected because the network country was set to "mm".
        assertTrue(country.getSelectedItem().toString().startsWith("MYANMAR"));

        ((EditText) a.findViewById(R.id.RegFormTxtPhoneNum)).setText("09420012345");
        a.findViewById(R.id.RegFormBtnOK).performClick();
        // Registration answers from the server off the main thread, so the test waits for the menu
        // to be started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ETrade.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("959420012345", stored(ETmRegister.SPF_PH_NUM));
        assertEquals("8995010001", stored(ETmRegister.SPF_SIM_ID));
        assertEquals("356938035643809", stored(ETmRegister.SPF_IMEI));
        assertEquals("95", stored(ETmRegister.SPF_COUNTRY_CODE));

        ETmRegister later = launch();
        // A start with the stored registration and the same SIM goes straight to the menu.
        assertEquals(ETrade.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

        // Another SIM in the phone: the form again, no menu.
        phone.setSimSerialNumber("8995020002");
        // Only the SIM serial has changed since registration, and that alone brings the form back.
        ETmRegister otherSim = launch();
        assertNull(shadowOf(otherSim).getNextStartedActivity());
        assertTrue(formShown(otherSim));
    }

    @Test
    public void okWithoutPhoneWarnsAndClearEmptiesTheForm() throws Exception {
        ETmRegister a = launch();
        a.findViewById(R.id.RegFormBtnOK).performClick();
        // Without a number, OK only warns, and no wait dialog is left showing.
        assertEquals(array(R.array.PhWarningLbls)[0], toastText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        EditText ph = a.findViewById(R.id.RegFormTxtPhoneNum);
        ph.setText("09420012345");
        // Clear empties the number and puts the country spinner back at position 0.
        a.findViewById(R.id.RegFormBtnClear).performClick();
        assertEquals("", ph.getText().toString());
        assertEquals(0, ((Spinner) a.findViewById(R.id.RegFormSpinCountry)).getSelectedItemPosition());
    }

    @Test
    public void withoutSimOnlyTheSimErrorShowsAndOkCloses() {
        // With no SIM, only the error dialog shows, and its single button, which reuses the update
        // button's id, closes the app.
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ETmRegister a = start(ETmRegister.class, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.ErrMsgBtnUpdate).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAnswerTheConnectionToastShowsAndTheFormFollows() throws Exception {
        // With no server, the version check fails with the connection toast and the form still
        // follows.
        TestServer.stop();
        ETmRegister a = launch();
        assertEquals(array(R.array.ConnectionErrLbls)[0], toastText());
        assertTrue(formShown(a));
    }

    /** In the stand-in's place, one whose version 2.0 is newer than the app's; allow "0": the update is a must. */
    private static StubServer newerVersion(String allow) throws Exception {
        // The shared server is stopped so that this one can bind the same DEFAULT_PORT.
        TestServer.stop();
        File dir = Files.createTempDirectory("version").toFile();
        // Each row's last three fields are allow, link and version, under the header line.
        Files.write(new File(dir, "service.txt").toPath(), ("[Check_Version] Allow Link Version\n|||"
                + allow + "|http://127.0.0.1:18765/images/update.apk|2.0\n").getBytes());
        StubServer newer = new StubServer(StubServer.DEFAULT_PORT, dir);
        newer.start();
        return newer;
    }

    @Test
    public void olderVersionOffersUpdateWithExitOrCancel() throws Exception {
        // Both modes run in one test, each with its own server.
        for (String allow : new String[]{"0", "1"}) {
            StubServer newer = newerVersion(allow);
            try {
                ETmRegister a = launch();
                Dialog d = ShadowDialog.getLatestDialog();
                Button update = d.findViewById(R.id.ErrMsgBtnUpdate), other = d.findViewById(R.id.ErrMsgBtnCancelExit);
                assertEquals("Update", update.getText().toString());
                assertEquals(allow.equals("0") ? "Exit" : "Cancel", other.getText().toString());
                if (allow.equals("0")) {
                    // Update opens the link from the row as an ACTION_VIEW intent.
                    update.performClick();
                    Intent view = shadowOf(a).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, view.getAction());
                    assertEquals("http://127.0.0.1:18765/images/update.apk", view.getDataString());
                }
                other.performClick();
                // Exit closes the app; Cancel goes on to the registration form.
                assertEquals(allow.equals("0"), a.isFinishing());
                assertEquals(allow.equals("1"), formShown(a));
            } finally {
                // The server is stopped in finally so that the port is free for the next round or
                // test.
                newer.stop();
            }
        }
    }

    /**
     * Update leaves for the page. A start meanwhile without SIM shows only the SIM error. Back on the
     * page's screen, the form follows once: a number typed stays when the user leaves and returns.
     */
    @Test
    public void backFromTheOptionalUpdatePageTheFormFollowsOnce() throws Exception {
        StubServer newer = newerVersion("1");
        try {
            // The controller is kept so that the same activity can be resumed after the update
            // page.
            ActivityController<ETmRegister> c = Robolectric.buildActivity(ETmRegister.class).setup();
            waitForLoaded();
            ShadowDialog.getLatestDialog().findViewById(R.id.ErrMsgBtnUpdate).performClick();

            phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
            // A second start while the first is away sees no SIM and shows only the SIM error
            // dialog.
            start(ETmRegister.class, null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The SIM is restored so that the first screen's resume goes on to the form.
            phone.setSimState(TelephonyManager.SIM_STATE_READY);

            c.pause().resume();
            assertTrue(formShown(c.get()));
            EditText ph = c.get().findViewById(R.id.RegFormTxtPhoneNum);
            ph.setText("09420012345");
            // A second resume does not rebuild the form, so the typed number stays.
            c.pause().resume();
            assertEquals("09420012345", ph.getText().toString());
        } finally {
            newer.stop();
        }
    }

    /** Turned while the version check waits for a slow server: the wait dialog goes with the old screen. */
    @Test
    public void turnedDuringTheVersionCheckLeavesNoWaitDialog() throws Exception {
        ActivityController<ETmRegister> c;
        Dialog wait;
        // The silent server stalls the version check, so the turn happens while the wait dialog is
        // up.
        try (ServerSocket slow = silentServer()) {
            c = Robolectric.buildActivity(ETmRegister.class).setup();
            wait = ShadowDialog.getLatestDialog();
            c.recreate();
            assertFalse(wait.isShowing());
        }
        // Once the slow server is closed, the new screen's check ends and the form follows.
        waitForLoaded();
        assertTrue(formShown(c.get()));
    }
}
