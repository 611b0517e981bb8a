/*
 * Drives the statistics screen through its views. One test picks a team and the pitcher type in
 * two spinners, taps search, and checks the header and the first row of the list that comes back.
 * The other empties the stored season table before opening the screen and expects the screen to
 * refill it with two rows. Both tests call startApp first and depend on the data it sets up.
 */
package com.obvotix.lvbp.estadistica;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;
import com.obvotix.lvbp.utils.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EstadisticaActivityTest extends LeagueTest {

    @Test
    public void showsATeamsPitchingTable() {
        startApp();
        EstadisticaActivity estadistica = open(EstadisticaActivity.class);
        Spinner equipos = estadistica.findViewById(R.id.SpinnerEquipos);
        // Four teams are listed, so position 2, chosen next, is within range.
        assertEquals(4, equipos.getCount());
        equipos.setSelection(2);
        ((Spinner) estadistica.findViewById(R.id.SpinnerTipoJugador)).setSelection(1);
        // Search is pressed only once the team choice has settled, so the query uses the chosen
        // team rather than the spinner's default.
        waitUntil("the choices", () -> equipos.getSelectedItemPosition() == 2);

        estadistica.findViewById(R.id.ibBusca).performClick();
        ListView tabla = estadistica.findViewById(R.id.lwEstadistica);
        // The checks below read the adapter, so the wait must see it set with both rows. For
        // pitchers, the txtDim7 column is headed EFE.
        waitUntil("the table", () -> tabla.getAdapter() != null && tabla.getAdapter().getCount() == 2);
        assertEquals("Lanzador", text(estadistica, R.id.txtTituloTipoJugador));
        assertEquals("EFE", text(estadistica, R.id.txtDim7));
        View mora = tabla.getAdapter().getView(0, null, tabla);
        assertEquals("R. Mora", ((TextView) mora.findViewById(R.id.txtNombreJugador)).getText().toString());
        assertEquals("1.69", ((TextView) mora.findViewById(R.id.txtDim7)).getText().toString());
    }

    @Test
    public void downloadsTheSeasonsWhenNoneIsStored() throws Exception {
        startApp();
        new DBHelper(RuntimeEnvironment.getApplication()).clearTable("temporada_periodo");

        open(EstadisticaActivity.class);
        waitUntil("the seasons", () -> dao().getListTemporadaPeriodo().size() == 2);
    }
}
