package com.obvotix.lvbp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Base of the screen tests: they talk to the league service stand-in that `mvn test` brings up. */
@RunWith(RobolectricTestRunner.class)
public abstract class LeagueTest {

    /** Runs the main looper until the condition holds; the app's tasks work on background threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds. Each pass first runs the pending main-looper work, since
        // background tasks post their results there, and only then checks the condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with the waited-for description once the deadline passes; otherwise
            // it sleeps 25 ms so the background threads can progress before the next pass.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static CoreDAO dao() {
        // Builds a fresh DAO over the application's database on every call, so each check reads
        // what is stored at that moment.
        return new CoreDAO(new DBHelper(RuntimeEnvironment.getApplication()));
    }

    /** Launches the app as the launcher does and lets the start exchange store its data. */
    protected static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start is counted as done only when at least one season row and the logo stored under 4
        // are both present, so callers can read the stored league data straight away.
        waitUntil("the start exchange", () -> dao().getListTemporadaPeriodo().size() > 0 && dao().getLogoEquipo(4) != null);
        return main;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity that the given one has just started, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Fails unless the given activity started something and that something is the expected
        // class; the started intent, extras included, is then used to create the screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", started != null);
        assertTrue(started.getComponent().getClassName(), screen.getName().equals(started.getComponent().getClassName()));
        return open(screen, started);
    }

    /**
     * Opens a tab of a TabActivity: Robolectric's TabHost keeps the tab's intent but starts no
     * activity for it, so the test starts the one the tab names.
     */
    protected static <T extends Activity> T tab(TabActivity host, String title, Class<T> screen) {
        host.getTabHost().setCurrentTabByTag(title);
        // Reads back the intent that the now-current tab spec holds, checks it names the expected
        // class and launches it with that intent.
        Intent content = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertTrue(content.getComponent().getClassName(), screen.getName().equals(content.getComponent().getClassName()));
        return open(screen, content);
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a still-showing AlertDialog counts; a dismissed one or another dialog kind gives
        // null, as does a dialog without a message view.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the positive button of the dialog on screen. */
    protected static void pressAceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's click handler has run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown in this test.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the screen's banner, taps it on a device whose name has a space and returns what
     * the app printed of the banner service's answer to the click record, which echoes the
     * banner's name and link as the service read them. Then closes the screen and checks that
     * its banner timer ended with it.
     */
    protected static String clickBannerAndClose(Activity screen, int bannerId) throws Exception {
        ImageView banner = screen.findViewById(bannerId);
        // Waits for a 64-pixel-wide bitmap in the banner, so the downloaded image has been set
        // rather than a placeholder.
        waitUntil("the banner", () -> banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 64);
        // A device model containing a space checks that the click record survives a space in its
        // values.
        ShadowBuild.setModel("Moto G");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The tee keeps output reaching the console while a copy is collected; the autoflush print
        // stream makes each line visible to the wait below as soon as it is printed.
        System.setOut(new PrintStream(new TeeOutputStream(out, printed), true));
        String answer;
        try {
            banner.performClick();
            // In dot-all, multiline mode this holds once any line of the captured output starts
            // with OK or Error:.
            waitUntil("the click record's answer", () -> printed.toString().matches("(?sm).*^(OK|Error:).*"));
            // The greedy leading part backtracks to the last line that starts with OK or Error:,
            // and only that line is kept. For example, the output "x\nOK a\nOK b\n" gives "OK b".
            answer = printed.toString().replaceFirst("(?sm).*^((OK|Error:)[^\n]*).*", "$1").trim();
        } finally {
            // Restores the real standard output even when the click or the wait fails.
            System.setOut(out);
        }

        // Reads the screen's private field named timer by reflection, so the screen class must
        // declare a Timer field with exactly that name.
        Field field = screen.getClass().getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        try {
            // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so the test
            // passes only if destroying the screen cancelled the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the banner timer of " + screen.getClass().getSimpleName() + " outlives it");
        } catch (IllegalStateException cancelled) {
            // cancelled with the screen
        }
        return answer;
    }

    protected static String text(Activity activity, int id) {
        // The view must exist and be a TextView, or the cast or the call throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
