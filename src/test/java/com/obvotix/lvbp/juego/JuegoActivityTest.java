/*
 * Exercises the games screen and the detail screens it opens. openGames starts the app, opens the
 * screen and waits for three dates in the date spinner. search selects a spinner position, waits
 * for the choice to land while the list is still unset, taps the magnifier and waits for the
 * expected row count. detailOfDate chains these, clicks a row and returns the detail activity,
 * whose tabs the tests then walk. The juego and juegos fields are shared by these helpers, so
 * openGames must run before search or row.
 */
package com.obvotix.lvbp.juego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.model.FechaBean;
import com.obvotix.lvbp.core.model.PitcherBean;
import com.obvotix.lvbp.juego.finalizado.EstadisticaActivity;
import com.obvotix.lvbp.juego.finalizado.JugadorEstaditiscaEquipoBean;
import com.obvotix.lvbp.juego.finalizado.ResultadoActivity;
import com.obvotix.lvbp.juego.finalizado.ResumenActivity;
import com.obvotix.lvbp.juego.noiniciado.JuegoNoIniciadoActivity;
import com.obvotix.lvbp.juego.noiniciado.ResenaActivity;

import java.util.Map;

import org.junit.Test;

public class JuegoActivityTest extends LeagueTest {

    /**
     * Set by openGames and read by every helper. A test that skips openGames leaves both fields
     * null.
     */
    private JuegoActivity juego;
    private ListView juegos;

    private void openGames() {
        startApp();
        juego = open(JuegoActivity.class);
        juegos = juego.findViewById(R.id.lwJuegos);
        // Three dates are expected. Tests later select positions 1 and 2, and one test appends a
        // fourth date at position 3.
        waitUntil("the dates with games", () -> ((Spinner) juego.findViewById(R.id.spFecha)).getCount() == 3);
    }

    private void search(Spinner spinner, int position, int games) {
        spinner.setSelection(position);
        // Requiring the adapter to still be null means the list has not been filled yet, so the
        // row count awaited below belongs to this search.
        waitUntil("the choice", () -> spinner.getSelectedItemPosition() == position && juegos.getAdapter() == null);
        juego.findViewById(R.id.ibLupa).performClick();
        waitUntil(games + " games", () -> juegos.getAdapter() != null && juegos.getAdapter().getCount() == games);
    }

    private View row(int position) {
        // Asks the adapter for a fresh row view (no recycled view is passed), so the row can be
        // read without the list being laid out.
        return juegos.getAdapter().getView(position, null, juegos);
    }

    private JuegoDetalleActivity detailOfDate(int date, int game) {
        openGames();
        search(juego.findViewById(R.id.spFecha), date, 2);
        // A null view, with position and id both equal to game, stands for a tap on that row. With
        // date 1, game 0 is the finished game and game 1 is in progress; with date 2, game 0 has
        // not started.
        juegos.performItemClick(null, game, game);
        return next(juego, JuegoDetalleActivity.class);
    }

    @Test
    public void listsTheGamesOfADateWithTheRunnersDiamond() {
        openGames();
        // Date position 1 gives two games: a finished one in row 0 and one in progress in row 1.
        search(juego.findViewById(R.id.spFecha), 1, 2);

        View finalizado = row(0);
        assertEquals("Toros del Valle", ((TextView) finalizado.findViewById(R.id.txtVis)).getText().toString());
        assertEquals("3", ((TextView) finalizado.findViewById(R.id.txtCarrLoc)).getText().toString());
        assertNotNull(((ImageView) finalizado.findViewById(R.id.imgLogoVis)).getDrawable());
        View enProceso = row(1);
        assertEquals("Alta del 6to", ((TextView) enProceso.findViewById(R.id.txtInfo)).getText().toString());
        // The diamond is checked through the shadow's record of the resource the drawable was
        // created from, which must be d13 for this game.
        assertEquals(R.drawable.d13,
                shadowOf(((ImageView) enProceso.findViewById(R.id.imgDiam)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsTheGamesOfATeam() {
        openGames();
        // The team menu item swaps the date spinner for the team spinner, as the next two
        // assertions check before searching.
        shadowOf(juego).clickMenuItem(R.id.item_juego_equipo);
        Spinner equipos = juego.findViewById(R.id.spEquipo);
        assertEquals(View.VISIBLE, equipos.getVisibility());
        assertEquals(View.GONE, juego.findViewById(R.id.spFecha).getVisibility());

        // Team position 3 yields three games, read from rows 0 and 2.
        search(equipos, 3, 3);
        assertEquals("Venados del Llano", ((TextView) row(0).findViewById(R.id.txtLoc)).getText().toString());
        assertEquals("14-10-2010", ((TextView) row(2).findViewById(R.id.txtFecha)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDateWithoutGamesShowsTheToast() {
        openGames();
        Spinner fechas = juego.findViewById(R.id.spFecha);
        ((ArrayAdapter<FechaBean>) fechas.getAdapter()).add(new FechaBean("2010-10-20"));
        fechas.setSelection(3);
        waitUntil("the date", () -> fechas.getSelectedItemPosition() == 3);

        juego.findViewById(R.id.ibLupa).performClick();
        waitUntil("the toast", () -> "No hay juegos para esta fecha".equals(toast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFinishedGameShowsResultsBoxScoreAndComment() {
        // Row 0 of date 1 is the finished game, whose detail offers the Resultados, Box Score and
        // Comentario Final tabs.
        JuegoDetalleActivity detalle = detailOfDate(1, 0);

        ResultadoActivity resultado = tab(detalle, "Resultados", ResultadoActivity.class);
        // The gallery is filled later than the tab opens. The totals below are read only after all
        // nine innings are present.
        waitUntil("the innings", () -> ((Gallery) resultado.findViewById(R.id.Gallery01)).getCount() == 9);
        assertEquals("2", text(resultado, R.id.txtCVis));
        assertEquals("3", text(resultado, R.id.txtCLoc));
        assertEquals("3", text(resultado, R.id.txtHVis));
        assertEquals("1", text(resultado, R.id.txtELoc));
        assertEquals("G: P. Gil (1-1)  P: L. Paredes (0-1)", text(resultado, R.id.txtResumen));

        EstadisticaActivity box = tab(detalle, "Box Score", EstadisticaActivity.class);
        // The box score adapter is also set after the tab opens, hence this wait before its groups
        // are read.
        waitUntil("the box score", () -> box.getExpandableListAdapter() != null);
        ExpandableListAdapter grupos = box.getExpandableListAdapter();
        // Two groups, with three children in the first. Children are maps keyed by NOMBRE, and
        // child 1 of each group is checked.
        assertEquals(2, grupos.getGroupCount());
        assertEquals(3, grupos.getChildrenCount(0));
        assertEquals("A. Rivas", ((Map<String, String>) grupos.getChild(0, 1)).get("NOMBRE"));
        assertEquals("L. Paredes", ((Map<String, String>) grupos.getChild(1, 1)).get("NOMBRE"));

        ResumenActivity resumen = tab(detalle, "Comentario Final", ResumenActivity.class);
        assertEquals("Campos dio el triunfo con jonrón en el octavo.", text(resumen, R.id.txtComentario));
    }

    @Test
    public void aGameInProgressShowsOutsAndRunners() {
        // Row 1 of date 1 is in progress. Its tab is named Juego and is still a ResultadoActivity.
        JuegoDetalleActivity detalle = detailOfDate(1, 1);

        ResultadoActivity juegoEnProceso = tab(detalle, "Juego", ResultadoActivity.class);
        // The summary starts empty, so any text in it marks the line score as loaded.
        waitUntil("the line score", () -> text(juegoEnProceso, R.id.txtResumen).length() > 0);
        // An empty second base shows as nothing between its label and the next, which gives the
        // double space before Tercera.
        assertEquals("Outs: 1 Primera: G. Salas Segunda:  Tercera: O. Blanco", text(juegoEnProceso, R.id.txtResumen));
        assertEquals("3", text(juegoEnProceso, R.id.txtCVis));
    }

    @Test
    public void aGameNotStartedCanBeAddedToTheCalendar() throws Exception {
        // Row 0 of date 2 has not started, so its Juego tab is a JuegoNoIniciadoActivity rather
        // than a ResultadoActivity.
        JuegoDetalleActivity detalle = detailOfDate(2, 0);

        JuegoNoIniciadoActivity noIniciado = tab(detalle, "Juego", JuegoNoIniciadoActivity.class);
        assertEquals("14-10-2010 19:30", text(noIniciado, R.id.txtFechaHora));
        assertEquals("Agendar", text(noIniciado, R.id.btnAgendar));
        noIniciado.findViewById(R.id.btnAgendar).performClick();
        // Agendar starts an ACTION_EDIT intent. Its title joins the two teams with vs, its
        // location is the stadium, and beginTime is the shown date and time parsed in the default
        // time zone, as this SimpleDateFormat does.
        Intent evento = shadowOf(noIniciado).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, evento.getAction());
        assertEquals("Delfines del Puerto vs Toros del Valle", evento.getStringExtra("title"));
        assertEquals("Estadio del Valle", evento.getStringExtra("eventLocation"));
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm").parse("14-10-2010 19:30").getTime(),
                evento.getLongExtra("beginTime", 0));

        ResenaActivity resena = tab(detalle, "Comentario Preliminar", ResenaActivity.class);
        assertEquals("Mora abre por los Toros ante los Delfines.", text(resena, R.id.txtComentario));
    }

    @Test
    public void aGamesDetailRecordsItsBannerClickWhole() throws Exception {
        // The recorded banner text must carry the banner's target in full, query string included.
        assertEquals("OK LBPV 1 Tienda Deportiva http://www.tienda-deportiva.example/ofertas?liga=lvbp&canal=app",
                clickBannerAndClose(detailOfDate(2, 0), R.id.ivBanner));
    }

    @Test
    public void boxScoreAndPitcherTextsParseOrAreRefused() {
        PitcherBean pitcher = new PitcherBean();
        pitcher.setPitcher("G: P. Gil (1-1)");
        // A pitcher text survives a round trip through toJSON and fromJSON unchanged.
        assertEquals("G: P. Gil (1-1)", PitcherBean.fromJSON(pitcher.toJSON()).getPitcher());
        // Template for one box-score row; %s fills equipo_id.
        String fila = "{\"equipo_id\":\"%s\",\"tipo\":\"1\",\"#\":7,\"Jugador\":\"A. Rivas\",\"vb\":\"4\",\"c\":\"1\","
                + "\"h\":\"2\",\"ci\":\"1\",\"bb\":\"0\",\"k\":\"1\",\"AVE\":\".500\",\"orden\":\"1\"}";
        // The string "3" in equipo_id parses to the int team id 3.
        assertEquals(3, JugadorEstaditiscaEquipoBean.fromJSONList("[" + String.format(fila, "3") + "]").get(0).getIdEquipo());
        // An empty equipo_id drops that row without throwing, so a list holding only that row
        // comes back empty.
        assertEquals(0, JugadorEstaditiscaEquipoBean.fromJSONList("[" + String.format(fila, "") + "]").size());
    }
}
