/*
 * Tests the news screen and its storage. openNotes starts the app, opens the screen and waits for
 * two dates in the spinner. search selects a date, waits for the choice while the list is still
 * unset, and taps the magnifier. Both helpers set or read the shared fields, so openNotes must
 * come first. A separate test writes notes as JSON through the dao and reads them back by day.
 */
package com.obvotix.lvbp.nota;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.model.FechaBean;

import java.util.List;

import org.junit.Test;

public class NotaActivityTest extends LeagueTest {

    private NotaActivity nota;
    private Spinner fechas;
    private ListView notas;

    private void openNotes() {
        startApp();
        nota = open(NotaActivity.class);
        fechas = nota.findViewById(R.id.spFecha);
        notas = nota.findViewById(R.id.lwNota);
        waitUntil("the dates with notes", () -> fechas.getCount() == 2);
    }

    private void search(int position) {
        fechas.setSelection(position);
        waitUntil("the date", () -> fechas.getSelectedItemPosition() == position && notas.getAdapter() == null);
        nota.findViewById(R.id.ibLupa).performClick();
    }

    @Test
    public void listsTheNotesOfADateAndOpensOne() {
        openNotes();
        // The later of the two dates is selected by default, at position 1, so search(0) moves to
        // the earlier date.
        assertEquals("13/10/2010", fechas.getSelectedItem().toString());

        search(0);
        waitUntil("the notes of 12/10/2010", () -> notas.getAdapter() != null && notas.getAdapter().getCount() == 2);

        // Clicking row 1 opens its detail. The source is shown after a "Fuente : " prefix.
        notas.performItemClick(null, 1, 1);
        NotaDetalleActivity detalle = next(nota, NotaDetalleActivity.class);
        assertEquals("Toros presentan su róster", text(detalle, R.id.txtTitulo));
        assertEquals("Fuente : Diario del Valle", text(detalle, R.id.txtFuente));
        assertEquals("Los Toros del Valle anunciaron su róster de 25 peloteros.", text(detalle, R.id.txtDetalle));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDateWithoutNotesShowsTheToast() {
        openNotes();
        ((ArrayAdapter<FechaBean>) fechas.getAdapter()).add(new FechaBean("2010-10-20"));

        search(2);
        waitUntil("the toast", () -> "No hay datos. Seleccione otra fecha ".equals(toast()));
        // After the empty result the list still has no adapter, rather than an empty one.
        assertEquals(null, notas.getAdapter());
    }

    @Test
    public void storedNotesAreFoundByTheirDay() {
        // The stored fec_ing writes month and day without leading zeros and adds a time of day,
        // yet a zero-padded day finds it. So the lookup matches by calendar day, not by raw text.
        dao().updateNotas("[{\"id\":7,\"titulo\":\"T\",\"texto\":\"X\",\"fuente\":\"F\",\"fec_ing\":\"2010-1-5 10:00\"}]");

        List<NotaBean> stored = dao().getListNota("2010-01-05");
        assertEquals(1, stored.size());
        assertEquals("T", stored.get(0).getTitulo());
    }
}
