/*
 * Walks the help screen after a normal start: the stored help topics fill its list, and tapping
 * one opens its detail with that topic's title and text. It also checks that the banner's click is
 * recorded in full and that the banner opens its promotion link.
 */
package com.obvotix.lvbp.ayuda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;

import org.junit.Test;

public class AyudaActivityTest extends LeagueTest {

    @Test
    public void listsTheHelpTopicsAndOpensOne() {
        startApp();
        AyudaActivity ayuda = open(AyudaActivity.class);
        ListView topics = ayuda.findViewById(R.id.lwAyuda);
        // Waits until the list has an adapter with the two topics, which the database also holds.
        waitUntil("the help topics", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2);
        assertEquals(2, dao().getListAyuda().size());

        // Position 1 selects the second topic, whose title and text the detail screen must show.
        topics.performItemClick(null, 1, 1);
        AyudaDetalleActivity detalle = next(ayuda, AyudaDetalleActivity.class);
        assertEquals("¿Cómo veo los juegos de un equipo?", text(detalle, R.id.txtTitulo));
        assertEquals("En Juegos, abra el menú y elija buscar por equipo; luego elija el equipo y toque la lupa.",
                text(detalle, R.id.txtDetalle));
    }

    @Test
    public void showsTheBannerAndRecordsItsClick() throws Exception {
        startApp();
        AyudaActivity ayuda = open(AyudaActivity.class);
        String promo = "http://www.refrescos-sol.example/promo?origen=liga&canal=app";

        // The recorded answer must echo banner 8, its name and the full link, ampersand included.
        assertEquals("OK LBPV 8 Refrescos Sol " + promo, clickBannerAndClose(ayuda, R.id.ivBanner));
        Intent abierto = shadowOf(ayuda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals(promo, abierto.getDataString());
    }
}
