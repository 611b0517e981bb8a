package com.obvotix.lvbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.obvotix.lvbp.ayuda.AyudaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends LeagueTest {

    @Test
    public void startStoresTheLeagueAndTheMenuOpensASection() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("fan@correo.example", "com.google"));

        MainActivity main = startApp();

        assertEquals("fan@correo.example", dao().getCurrentUser().getEmail());
        assertEquals("2010-2011 - RR", dao().getUserTemporadaPeriodo().toString());
        assertEquals(4, dao().getListEquipoByTemporadaPeriodo(dao().getUserTemporadaPeriodo()).size());
        assertEquals(2, dao().getListTipoJugador().size());
        assertEquals("Bienvenido a la temporada 2010-2011.", dialogMessage());

        ((TextView) main.findViewById(R.id.TextAyuda)).performClick();
        assertEquals(AyudaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlockingStatusEndsTheAppWithItsMessage() {
        ShadowBuild.setBrand("MarcaVetada");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil("the status dialog", () -> "Fabricante no autorizado.".equals(dialogMessage()));
        pressAceptar();
        assertTrue(main.isFinishing());
        assertTrue(dao().getListTemporadaPeriodo().isEmpty());
    }

    @Test
    public void withoutAConnectionTheAlertEndsTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.msgNoHayConexion), dialogMessage());
        pressAceptar();
        assertTrue(main.isFinishing());
    }
}
