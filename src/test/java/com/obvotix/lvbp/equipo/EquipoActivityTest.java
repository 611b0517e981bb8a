/*
 * Tests the team screen on a roster fetched for the third team. The players come in four groups,
 * and the menu flips between the roster and a two-item feed. A player's card opens tabs whose
 * labels and values depend on the player's kind. roster and card chain the shared helpers: start,
 * open, select, search, then next and tab.
 */
package com.obvotix.lvbp.equipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;

import java.util.Map;

import org.junit.Test;

public class EquipoActivityTest extends LeagueTest {

    /**
     * Selecting index 2 loads asynchronously, so the helper waits until the spinner shows Toros
     * del Valle before it taps search, then waits for the expandable adapter to exist.
     */
    private EquipoActivity roster() {
        startApp();
        EquipoActivity equipo = open(EquipoActivity.class);
        Spinner equipos = equipo.findViewById(R.id.SpinnerEquipos);
        equipos.setSelection(2);
        waitUntil("the team", () -> "Toros del Valle".equals(String.valueOf(equipos.getSelectedItem())));
        equipo.findViewById(R.id.ibBusca).performClick();
        waitUntil("the roster", () -> equipo.getExpandableListAdapter() != null);
        return equipo;
    }

    @SuppressWarnings("unchecked")
    private static String child(ExpandableListAdapter adapter, int group, int child) {
        // Each child row is a map, and the player's name is under the key NOMBRE.
        return ((Map<String, String>) adapter.getChild(group, child)).get("NOMBRE");
    }

    @Test
    public void showsTheRosterInItsGroupsAndFlipsToTheFeed() {
        EquipoActivity equipo = roster();
        ExpandableListAdapter adapter = equipo.getExpandableListAdapter();
        // Four groups come back, the first holding three players; the second player of each group
        // is checked by name.
        assertEquals(4, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("R. Mora", child(adapter, 0, 1));
        assertEquals("J. Silva", child(adapter, 1, 1));
        assertEquals("A. Rivas", child(adapter, 2, 1));
        assertEquals("M. Torres", child(adapter, 3, 1));

        ViewFlipper flipper = equipo.findViewById(R.id.ViewFlipper01);
        // The tweeter menu item flips to child 1, which shows the two feed items; the team item
        // flips back to child 0.
        shadowOf(equipo).clickMenuItem(R.id.item_equipo_tweeter);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(2, ((ListView) equipo.findViewById(R.id.lvTwitter)).getAdapter().getCount());
        shadowOf(equipo).clickMenuItem(R.id.item_equipo_equipo);
        assertEquals(0, flipper.getDisplayedChild());
    }

    private JugadorDetalleActivity card(int group) {
        EquipoActivity equipo = roster();
        // Clicks the second player of the given group, and the card must show the user's current
        // season.
        equipo.onChildClick(equipo.getExpandableListView(), null, group, 1, 0);
        JugadorDetalleActivity detalle = next(equipo, JugadorDetalleActivity.class);
        assertEquals("2010-2011 - RR", text(detalle, R.id.txtTemporada));
        return detalle;
    }

    @Test
    public void aPitchersCardShowsSeasonCareerAndBiography() {
        JugadorDetalleActivity detalle = card(0);
        TemporadaActivity temporada = tab(detalle, "Temporada", TemporadaActivity.class);
        waitUntil("the season line", () -> text(temporada, R.id.txtVBJGT).length() > 0);
        // Group 0 holds pitchers, so the first label reads JG and the average field carries 1.69.
        assertEquals("JG", text(temporada, R.id.txtTituloVBJGT));
        assertEquals("2", text(temporada, R.id.txtVBJGT));
        assertEquals("1.69", text(temporada, R.id.txtAVEEFET));
        assertEquals("8", text(temporada, R.id.txtVBJG));
        assertEquals("Rafael Mora", text(temporada, R.id.txtNombre));
        assertNotNull(((ImageView) temporada.findViewById(R.id.ImageView01)).getDrawable());

        // The biography tab shows the short name, the number with its prefix and the summary.
        BiografiaActivity biografia = tab(detalle, "Biografia", BiografiaActivity.class);
        assertEquals("R. Mora", text(biografia, R.id.txtNombre));
        assertEquals("Nro.: 21", text(biografia, R.id.txtNumero));
        assertEquals("Abridor derecho, líder de la rotación desde 2008.", text(biografia, R.id.txtResumen));
    }

    @Test
    public void aBattersCardShowsBatterLabels() {
        // Group 1 holds batters, so the same views are labelled VB and AVG and show 12 and .333.
        TemporadaActivity temporada = tab(card(1), "Temporada", TemporadaActivity.class);
        waitUntil("the season line", () -> text(temporada, R.id.txtVBJGT).length() > 0);
        assertEquals("VB", text(temporada, R.id.txtTituloVBJGT));
        assertEquals("AVG", text(temporada, R.id.txtTituloAVEEFE));
        assertEquals("12", text(temporada, R.id.txtVBJGT));
        assertEquals(".333", text(temporada, R.id.txtAVEEFET));
    }

    @Test
    public void aPlayersCardRecordsItsBannerClickWhole() throws Exception {
        // The card's banner records banner 2 with the full link, ampersand included.
        assertEquals("OK LBPV 2 Refrescos Sol http://www.refrescos-sol.example/promo?origen=liga&canal=app",
                clickBannerAndClose(card(1), R.id.ivBanner));
    }
}
