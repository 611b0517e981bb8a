package com.obvotix.lvbp.ayuda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.Test;

public class AyudaActivityTest extends LeagueTest {

    @Test
    public void listsTheHelpTopicsAndOpensOne() {
        startApp();
        AyudaActivity ayuda = open(AyudaActivity.class);
        ListView topics = ayuda.findViewById(R.id.lwAyuda);
        waitUntil("the help topics", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2);
        assertEquals(2, dao().getListAyuda().size());

        topics.performItemClick(null, 1, 1);
        AyudaDetalleActivity detalle = next(ayuda, AyudaDetalleActivity.class);
        assertEquals("¿Cómo veo los juegos de un equipo?", text(detalle, R.id.txtTitulo));
        assertEquals("En Juegos, abra el menú y elija buscar por equipo; luego elija el equipo y toque la lupa.",
                text(detalle, R.id.txtDetalle));
    }

    @Test
    public void showsTheBannerAndRecordsItsClick() {
        startApp();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new TeeOutputStream(out, printed), true));
        try {
            AyudaActivity ayuda = open(AyudaActivity.class);
            ImageView banner = ayuda.findViewById(R.id.ivBanner);
            waitUntil("the banner", () -> banner.getDrawable() != null);

            banner.performClick();
            Intent abierto = shadowOf(ayuda).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, abierto.getAction());
            assertEquals("http://www.refrescos-sol.example/promo", abierto.getDataString());
            waitUntil("the recorded click", () -> printed.toString().contains(
                    "cmd=02&idApp=LBPV&idCanal=8&urlBanner=http://www.refrescos-sol.example/promo&nbBanner=Refrescos+Sol")
                    && printed.toString().matches("(?sm).*^OK$.*"));
        } finally {
            System.setOut(out);
        }
    }
}
