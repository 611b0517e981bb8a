/*
 * Tests the standings screen. The first test waits for four rows and checks the first and last
 * rows' team name, wins, logo and difference. The second taps the season text to open the season
 * picker, chooses its first entry, and expects that season to be saved through the dao, shown in
 * the header and used to reload the table.
 */
package com.obvotix.lvbp.posicion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PosicionActivityTest extends LeagueTest {

    @Test
    public void showsTheStandingsWithTheTeamsLogos() {
        startApp();
        PosicionActivity posicion = open(PosicionActivity.class);
        ListView tabla = posicion.findViewById(R.id.lwPosiciones);
        waitUntil("the standings", () -> tabla.getAdapter() != null && tabla.getAdapter().getCount() == 4);

        View leader = tabla.getAdapter().getView(0, null, tabla);
        assertEquals("Delfines", ((TextView) leader.findViewById(R.id.txtEquipo)).getText().toString());
        assertEquals("1", ((TextView) leader.findViewById(R.id.txtJG)).getText().toString());
        assertNotNull(((ImageView) leader.findViewById(R.id.imgLogo)).getDrawable());
        View last = tabla.getAdapter().getView(3, null, tabla);
        assertEquals("Venados", ((TextView) last.findViewById(R.id.txtEquipo)).getText().toString());
        // The difference field is shown with one decimal, so it reads 1.0 rather than 1.
        assertEquals("1.0", ((TextView) last.findViewById(R.id.txtDif)).getText().toString());
    }

    @Test
    public void changingTheSeasonSavesItAndShowsItsStandings() {
        startApp();
        PosicionActivity posicion = open(PosicionActivity.class);
        ListView tabla = posicion.findViewById(R.id.lwPosiciones);
        waitUntil("the standings", () -> tabla.getAdapter() != null);

        posicion.findViewById(R.id.txtTemporada).performClick();
        // The season text opens an AlertDialog titled Temporada. The test takes the most recent
        // dialog and taps entry 0.
        AlertDialog temporadas = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Temporada", shadowOf(temporadas).getTitle().toString());
        temporadas.getListView().performItemClick(null, 0, 0);

        // The stored season and the header are checked without waiting, so both change as soon as
        // the item is clicked.
        assertEquals("2009-2010 - RR", dao().getUserTemporadaPeriodo().toString());
        assertEquals("2009-2010 - RR", text(posicion, R.id.txtTemporada));
        // The table reloads later, so the test polls until row 0 names the chosen season's first
        // team. The row count stays at four.
        waitUntil("that season's standings", () -> "Pumas".equals(
                ((PosicionEquipoBean) tabla.getAdapter().getItem(0)).getNombre()));
        assertEquals(4, tabla.getAdapter().getCount());
    }
}
