/*
 * Drives MainActivity through its start-up paths against the league service. One run stores the
 * user, season, teams and player types and greets with a dialog. A blocked brand or a missing
 * connection ends the app after its dialog, and a Wi-Fi-only device still starts. Two more checks
 * cover the banner after a rotation and the stored-season query. Each test sets its device or
 * network condition before the activity is built, because the start exchange runs during setup.
 */
package com.obvotix.lvbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.ayuda.AyudaActivity;
import com.obvotix.lvbp.utils.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends LeagueTest {

    @Test
    public void startStoresTheLeagueAndTheMenuOpensASection() {
        Context app = RuntimeEnvironment.getApplication();
        // The account is registered before start so the stored current user takes its email.
        shadowOf(AccountManager.get(app)).addAccount(new Account("fan@correo.example", "com.google"));

        MainActivity main = startApp();

        assertEquals("fan@correo.example", dao().getCurrentUser().getEmail());
        assertEquals("2010-2011 - RR", dao().getUserTemporadaPeriodo().toString());
        // Four teams for the chosen season and two player types are the counts the service returns
        // for this start.
        assertEquals(4, dao().getListEquipoByTemporadaPeriodo(dao().getUserTemporadaPeriodo()).size());
        assertEquals(2, dao().getListTipoJugador().size());
        assertEquals("Bienvenido a la temporada 2010-2011.", dialogMessage());

        ((TextView) main.findViewById(R.id.TextAyuda)).performClick();
        // The help entry of the menu must start AyudaActivity; only the started intent is checked,
        // the screen itself is not created.
        assertEquals(AyudaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlockingStatusEndsTheAppWithItsMessage() {
        // With this brand the service answers with a blocking status; the test waits for that
        // dialog instead of using startApp, which would wait for data that never arrives.
        ShadowBuild.setBrand("MarcaVetada");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil("the status dialog", () -> "Fabricante no autorizado.".equals(dialogMessage()));
        pressAceptar();
        assertTrue(main.isFinishing());
        // After a blocking status nothing is stored, so the season table stays empty.
        assertTrue(dao().getListTemporadaPeriodo().isEmpty());
    }

    @Test
    public void withoutAConnectionTheAlertEndsTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set disconnected, so no network counts as available and the
        // no-connection alert shows right at setup.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.msgNoHayConexion), dialogMessage());
        pressAceptar();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aWifiOnlyDeviceStarts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device with no mobile radio; start must still succeed over
        // Wi-Fi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        startApp();
        assertEquals("2010-2011 - RR", dao().getUserTemporadaPeriodo().toString());
    }

    @Test
    public void afterARotationTheBannerStillShowsAndOpens() {
        startApp();
        // A second MainActivity is built after start has stored its data, so only its banner has
        // to load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView banner = controller.get().findViewById(R.id.ImageView02);
        waitUntil("the banner", () -> banner.getDrawable() instanceof BitmapDrawable);

        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, so the banner view looked up afterwards
        // must be a new object that already has its image and still opens a link when tapped.
        controller.configurationChange(landscape);
        ImageView rotated = controller.get().findViewById(R.id.ImageView02);
        assertTrue(rotated != banner);
        assertTrue(rotated.getDrawable() instanceof BitmapDrawable);
        rotated.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void theCurrentSeasonIsReadWhicheverParameterRowComesFirst() {
        startApp();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWriteableDatabase();
        // The two parameter rows are deleted and inserted again with periodo first, so the query
        // cannot depend on the order in which rows come back.
        db.delete("parametro", "id IN ('temporada', 'periodo')", null);
        for (String[] row : new String[][] {{"periodo", "RR"}, {"temporada", "2010-2011"}}) {
            ContentValues values = new ContentValues();
            values.put("id", row[0]);
            values.put("valor", row[1]);
            db.insert("parametro", null, values);
        }
        db.close();

        assertEquals("2010-2011 - RR", dao().getCurrentTemporadaPeriodo().toString());
    }
}
