/*
 * Exercises behaviour every screen shares. Each banner click is recorded in full, and each
 * screen's banner timer stops when the screen is destroyed. Each season picker lists the seasons
 * that screen downloads, and an empty season is asked for only once. A search started before the
 * dates arrive shows nothing, and each list adapter counts only its own rows. Every test starts
 * the app first so stored league data exists.
 */
package com.obvotix.lvbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.obvotix.lvbp.ayuda.AyudaDetalleActivity;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.equipo.EquipoActivity;
import com.obvotix.lvbp.equipo.TwitterAdapter;
import com.obvotix.lvbp.estadistica.EstadisticaActivity;
import com.obvotix.lvbp.estadistica.EstadisticaAdapter;
import com.obvotix.lvbp.juego.JuegoActivity;
import com.obvotix.lvbp.juego.JuegoAdapter;
import com.obvotix.lvbp.liderato.LideratoActivity;
import com.obvotix.lvbp.nota.NotaActivity;
import com.obvotix.lvbp.nota.NotaDetalleActivity;
import com.obvotix.lvbp.posicion.PosicionActivity;
import com.obvotix.lvbp.posicion.PosicionEquipoAdapter;
import com.obvotix.lvbp.trivia.TriviaActivity;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What every screen shares: the banner, the season picker and the lists it fills. */
public class ScreensTest extends LeagueTest {

    /**
     * A whole click line reads OK LBPV, a number, a name and an http link whose query ends with
     * canal=app, so a record cut at a space or an ampersand does not match.
     */
    private static final String WHOLE_CLICK = "OK LBPV \\d+ .+ http://\\S+\\?\\S+&canal=app";

    @Test
    public void everyBannerClickArrivesWholeAndTheBannerEndsWithItsScreen() throws Exception {
        startApp();
        // The detail screens are given their extras, since they are opened directly rather than
        // from their lists.
        Intent ayuda = new Intent(RuntimeEnvironment.getApplication(), AyudaDetalleActivity.class)
                .putExtra("titulo", "T").putExtra("texto", "X");
        Intent nota = new Intent(RuntimeEnvironment.getApplication(), NotaDetalleActivity.class)
                .putExtra("titulo", "T").putExtra("texto", "X").putExtra("fuente", "F");
        List<Activity> screens = Arrays.asList(open(AyudaDetalleActivity.class, ayuda),
                open(NotaDetalleActivity.class, nota), open(TriviaActivity.class), open(PosicionActivity.class),
                open(EquipoActivity.class), open(LideratoActivity.class), open(NotaActivity.class),
                open(EstadisticaActivity.class), open(JuegoActivity.class));
        for (Activity screen : screens) {
            String answer = clickBannerAndClose(screen, R.id.ivBanner);
            assertTrue(screen.getClass().getSimpleName() + ": " + answer, answer.matches(WHOLE_CLICK));
        }
        // The main screen's banner has its own view id, so it is checked apart from the other
        // screens.
        String answer = clickBannerAndClose(open(MainActivity.class), R.id.ImageView02);
        assertTrue(answer, answer.matches(WHOLE_CLICK));
    }

    @Test
    public void everySeasonPickerShowsTheSeasonsItDownloads() throws Exception {
        startApp();
        for (Class<? extends Activity> screen : Arrays.asList(PosicionActivity.class, LideratoActivity.class,
                NotaActivity.class, JuegoActivity.class, EstadisticaActivity.class, EquipoActivity.class)) {
            // The season table is emptied before each screen, so the two seasons can only come
            // from that screen's own download.
            new DBHelper(RuntimeEnvironment.getApplication()).clearTable("temporada_periodo");
            Activity activity = open(screen);
            waitUntil("the seasons", () -> dao().getListTemporadaPeriodo().size() == 2);

            activity.findViewById(R.id.txtTemporada).performClick();
            ListAdapter temporadas = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
            assertEquals(screen.getSimpleName(), 2, temporadas.getCount());
            // The first entry of the picker is 2009-2010 - RR.
            assertEquals("2009-2010 - RR", temporadas.getItem(0).toString());
        }
    }

    @Test
    public void aSeasonWithNothingYetIsAskedForOnce() {
        startApp();
        // Switches the user to a season that has no data yet, so each screen gets an empty answer
        // for it.
        dao().updateUserTemporadaPeriodo(new TemporadaPeriodoBean("2011-2012", "RR"));
        for (Class<? extends Activity> screen : Arrays.asList(JuegoActivity.class, EstadisticaActivity.class,
                EquipoActivity.class)) {
            Activity activity = open(screen);
            // Dialogs are counted after half a second and again after another half second; a
            // higher second count means the screen asked again.
            idleFor(500);
            int shown = ShadowDialog.getShownDialogs().size();
            idleFor(500);
            assertEquals(screen.getSimpleName() + " keeps asking", shown, ShadowDialog.getShownDialogs().size());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void searchingBeforeTheDatesArriveSearchesNothing() {
        startApp();
        for (Class<? extends Activity> screen : Arrays.asList(JuegoActivity.class, NotaActivity.class)) {
            // Created only: the main looper has not run, so the dates' reply has not been handled.
            Activity activity = Robolectric.buildActivity(screen).create().get();
            int shown = ShadowDialog.getShownDialogs().size();
            // Tapping search while the dates are missing must open no dialog.
            activity.findViewById(R.id.ibLupa).performClick();
            assertEquals(screen.getSimpleName(), shown, ShadowDialog.getShownDialogs().size());
        }
    }

    /**
     * Lets the main looper run until the given number of milliseconds has passed.
     */
    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("the time", () -> System.currentTimeMillis() >= end);
    }

    @Test
    public void eachListKeepsItsOwnRowsBesideAnother() {
        Context app = RuntimeEnvironment.getApplication();
        // The rows are null and only getCount is called, so no row is ever drawn.
        ArrayList<Object> one = new ArrayList<>(Arrays.asList((Object) null));
        ArrayList<Object> three = new ArrayList<>(Arrays.asList(null, null, null));
        @SuppressWarnings({"unchecked", "rawtypes"})
        ListAdapter[][] pairs = {
            {new TwitterAdapter(app, (ArrayList) one), new TwitterAdapter(app, (ArrayList) three)},
            {new EstadisticaAdapter(app, (ArrayList) one), new EstadisticaAdapter(app, (ArrayList) three)},
            {new JuegoAdapter(app, (ArrayList) one, true), new JuegoAdapter(app, (ArrayList) three, true)},
            {new PosicionEquipoAdapter(app, (ArrayList) one), new PosicionEquipoAdapter(app, (ArrayList) three)},
        };
        // Each pair is built side by side; the one-row adapter must still count 1 after the
        // three-row one exists.
        for (ListAdapter[] pair : pairs) {
            assertEquals(pair[0].getClass().getSimpleName(), 1, pair[0].getCount());
            assertEquals(3, pair[1].getCount());
        }
    }
}
