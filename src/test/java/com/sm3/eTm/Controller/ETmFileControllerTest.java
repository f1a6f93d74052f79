package com.sm3.eTm.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sm3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ETmFileControllerTest {

    @Test
    public void storedValuesComeBackWhole() {
        Context context = RuntimeEnvironment.getApplication();
        ETmFileController efc = new ETmFileController(context);
        String pswd = context.getResources().getString(R.string.pswdS);

        String phone = "959123456789";
        String stored = efc.encryptData(phone, pswd);
        assertFalse(stored.equals(phone) || stored.contains("\n"));
        assertEquals(phone, efc.decryptData(stored, pswd));

        // Longer than one block and not ASCII, as cached prices and news names are.
        String[] values = {"1,234.50 \uF070", "\u1000\u103B\u1015\u103A /cache/Tender/a b.png", ""};
        assertArrayEquals(values, efc.decryptData(efc.encryptData(values, pswd), pswd));
    }
}
