/*
 * Reuses the shared startApp flow so the screen shown is the one reached after the start data is
 * stored. Then it walks the decor view tree for its text, adds any open alert dialog's message,
 * and renders the same tree into a bitmap. Native graphics mode makes that rendering produce real
 * pixels.
 */
package com.obvotix.lvbp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), kept out of the test suite: launches MainActivity as the launcher
 * does, lets the start exchange with the service finish, prints what the screen shows and saves a
 * screenshot to target/screenshot-main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends LeagueTest {

    @Test
    public void launch() throws Exception {
        MainActivity main = startApp();

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getTitle());
        print(screen);
        String dialog = dialogMessage();
        if (dialog != null) {
            System.out.println("[dialog] " + dialog);
        }

        // The bitmap takes the decor view's laid-out size, which setup has already measured; the
        // whole tree is drawn into it at full PNG quality.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-main.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints every visible non-empty TextView in tree order. A view that is
     * not VISIBLE is skipped together with all its children, so hidden panels add nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
