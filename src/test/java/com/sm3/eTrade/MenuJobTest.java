/*
 * Tests Jobs 3, 4 and 6: the main menu's ten tiles and the screens they open, the exit question,
 * the Setting screen's language and lifetime spinners, and PreventClearData as the manage-space
 * screen. tile lays the RecyclerView out by hand so that every tile's holder exists, and settle
 * runs the main looper for half a second so that posted spinner callbacks take effect. The tests
 * read the stored choices back from the Setting preferences and check the labels they change on
 * this screen and on the menu.
 */
package com.sm3.eTrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.sm3.Adapter.CategoryRecyclerAdapter;
import com.sm3.eTrade.ShowItems.MarketWatchOriginal;
import com.sm3.eTrade.ShowItems.ShowCommodity;
import com.sm3.eTrade.ShowItems.ShowForeignExgchg;
import com.sm3.eTrade.ShowItems.ShowFuel;
import com.sm3.eTrade.ShowItems.ShowGold;
import com.sm3.eTrade.ShowItems.ShowNewsList;
import com.sm3.eTrade.ShowItems.ShowOil;
import com.sm3.eTrade.Tender.ShowTender;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4 and 6: the main menu, the settings and the manage-space screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest extends Screens {
    /**
     * The screens are listed in tile order, so SCREENS[i] is what tile i must open.
     */
    private static final Class<?>[] SCREENS = {ShowForeignExgchg.class, ShowGold.class, ShowCommodity.class,
            ShowOil.class, ShowFuel.class, ShowNewsList.class, MarketWatchOriginal.class, ShowTender.class,
            Setting.class, About.class};

    private static CategoryRecyclerAdapter.ViewHolder tile(ETrade menu, int position) {
        RecyclerView tiles = menu.findViewById(R.id.categoryRecyclerView);
        // A RecyclerView creates holders only once it is measured and laid out, and 480 by 8000
        // pixels is tall enough for all ten tiles to be bound.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 480, 8000);
        return (CategoryRecyclerAdapter.ViewHolder) tiles.findViewHolderForAdapterPosition(position);
    }

    private static void settle() {
        // The shadow clock moves on by 500 ms and runs the messages that fall due, including the
        // spinners' selection callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void menuShowsTenTilesOpensEachScreenAndAsksBeforeExit() {
        ETrade menu = start(ETrade.class, null);
        String[] labels = array(R.array.MainMenu_Mm);
        int[] icons = {R.mipmap._exchange, R.mipmap._gold, R.mipmap._commodity, R.mipmap._oil, R.mipmap.laungsar,
                R.mipmap._news, R.mipmap._market, R.mipmap._tender, R.mipmap._setting, R.mipmap._about};
        assertEquals(10, ((RecyclerView) menu.findViewById(R.id.categoryRecyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            CategoryRecyclerAdapter.ViewHolder t = tile(menu, i);
            assertEquals(labels[i], t.title.getText().toString());
            assertEquals(icons[i], shadowOf(t.image.getDrawable()).getCreatedFromResId());
            t.mView.performClick();
            // Each intent is taken off the queue, so every click is checked against its own
            // started screen.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            // Only Setting and About, at 8 and 9, are checked for NameIndex, and it equals their
            // position.
            if (i >= 8) assertEquals(i, next.getIntExtra("NameIndex", -1));
        }

        // Back does not finish the menu at once; it asks first, as the check on isFinishing shows.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        assertFalse(menu.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the positive button's work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        // Leaving through the exit question also closes the app's database.
        assertFalse(ETmRegister.efc.dbcontrol.isOpenDB());
    }

    @Test
    public void settingSwitchesLanguageStoresLifetimeSettlesAndMenuRelabels() {
        ActivityController<ETrade> menu = Robolectric.buildActivity(ETrade.class).setup();
        tile(menu.get(), 8).mView.performClick();
        Setting s = start(Setting.class, shadowOf(menu.get()).getNextStartedActivity());
        Spinner lang = s.findViewById(R.id.langChoiceSpinner), life = s.findViewById(R.id.SettingDeleteSpinner);
        settle();
        // Before any choice the title comes from the Myanmar menu labels.
        assertEquals(array(R.array.MainMenu_Mm)[8], text(s, R.id.CustomTitleLbl));

        // One selection stores the language and relabels the title, the language label, the
        // lifetime label and the lifetime spinner's items.
        lang.setSelection(Setting.ENG);
        settle();
        SharedPreferences spf = app.getSharedPreferences(Setting.spfName, 0);
        assertEquals(Setting.ENG, spf.getInt(Setting.spfLanguage, -1));
        assertEquals(array(R.array.MainMenu_Eng)[8], text(s, R.id.CustomTitleLbl));
        assertEquals(array(R.array.LangLbls)[1], text(s, R.id.LanguageLbl));
        assertEquals(array(R.array.SettingDeleteLbls)[1], text(s, R.id.SettingDeleteLbl));
        assertEquals(array(R.array.DeleteSpinnerEng)[0], life.getSelectedItem());

        life.setSelection(Setting.DELETE_3M);
        settle();
        assertEquals(Setting.DELETE_3M, spf.getInt(Setting.spfLifetime, -1));
        // Settled: no more selection callbacks replace the adapters.
        SpinnerAdapter langShown = lang.getAdapter(), lifeShown = life.getAdapter();
        settle();
        assertSame(langShown, lang.getAdapter());
        assertSame(lifeShown, life.getAdapter());
        assertEquals(Setting.DELETE_3M, life.getSelectedItemPosition());

        s.finish();
        // Pausing and resuming the same menu is enough for it to pick up English labels.
        menu.pause().resume();
        assertEquals(array(R.array.MainMenu_Eng)[0], tile(menu.get(), 0).title.getText().toString());
    }

    @Test
    public void preventClearDataIsTheManageSpaceScreenAndOkCloses() throws Exception {
        // The manifest names PreventClearData as the manage-space activity, the screen that the
        // system opens in place of clearing data.
        assertEquals(PreventClearData.class.getName(),
                app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName);
        PreventClearData p = start(PreventClearData.class, null);
        p.findViewById(R.id.PreventClearDataBtnOK).performClick();
        assertTrue(p.isFinishing());
    }
}
