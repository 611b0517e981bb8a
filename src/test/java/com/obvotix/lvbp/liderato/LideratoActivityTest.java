/*
 * Checks the leaders screen. openLeaders opens it and waits for three entries in the category
 * spinner; the tests then make their choices and tap search. One test switches to pitchers and
 * expects five leaders, checking the top row's player, team and figure. The other stores a
 * different season for the user before opening and expects a no-data dialog, with the list left
 * unset.
 */
package com.obvotix.lvbp.liderato;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;

import org.junit.Test;

public class LideratoActivityTest extends LeagueTest {

    private LideratoActivity openLeaders() {
        LideratoActivity liderato = open(LideratoActivity.class);
        Spinner categorias = liderato.findViewById(R.id.SpinnerCategoria);
        waitUntil("the categories", () -> categorias.getCount() == 3);
        return liderato;
    }

    @Test
    public void listsTheLeadersOfTheChosenCategory() {
        startApp();
        LideratoActivity liderato = openLeaders();
        Spinner tipos = liderato.findViewById(R.id.SpinnerTipoJugador);
        tipos.setSelection(1);
        // Choosing pitchers reloads the categories. Search waits until the first category is
        // Efectividad, so the query uses a pitching category.
        waitUntil("the pitchers' categories", () -> "Efectividad".equals(
                ((Spinner) liderato.findViewById(R.id.SpinnerCategoria)).getItemAtPosition(0).toString()));

        liderato.findViewById(R.id.ibBusca).performClick();
        ListView lideres = liderato.findViewById(R.id.lwLiderato);
        waitUntil("the leaders", () -> lideres.getAdapter() != null && lideres.getAdapter().getCount() == 5);
        View first = lideres.getAdapter().getView(0, null, lideres);
        assertEquals("R. Mora", ((TextView) first.findViewById(R.id.txtNombreJugador)).getText().toString());
        assertEquals("Toros del Valle", ((TextView) first.findViewById(R.id.txtNombreEquipo)).getText().toString());
        assertEquals("1.69", ((TextView) first.findViewById(R.id.txtCantidad)).getText().toString());
    }

    @Test
    public void aCategoryWithoutDataSaysSo() {
        startApp();
        // Stored before openLeaders, so the search runs against this season, for which the test
        // expects no leader data.
        dao().updateUserTemporadaPeriodo(new TemporadaPeriodoBean("2009-2010", "RR"));
        LideratoActivity liderato = openLeaders();

        liderato.findViewById(R.id.ibBusca).performClick();
        waitUntil("the no-data dialog", () -> "No se encontraron datos".equals(dialogMessage()));
        assertEquals(null, ((ListView) liderato.findViewById(R.id.lwLiderato)).getAdapter());
    }
}
