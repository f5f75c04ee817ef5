/*
 * Prints what the home screen shows and saves a picture of it. The run waits for the offers
 * carousel to fill, keeps the looper running for three more seconds, then walks the window's views
 * and draws the decor view into a bitmap.
 */
package com.pritalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not a test: only run when named, mvn test -Dtest=AppStart): starts
 * the back end, launches the app from its launcher activity to the home screen, prints the texts
 * on screen and writes a screenshot to target/home.png, then stops both.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            final ContainerActivity activity = AppHost.launch();
            // The carousels and pictures of the home page come in the background
            final ViewGroup offers = (ViewGroup) activity.findViewById(R.id.carroussel_offers_container);
            // An empty offers container means the home data has not arrived yet. waitFor fails
            // after its timeout if it never fills.
            AppHost.waitFor(() -> offers.getChildCount() > 0);
            // Three more seconds of looper idling let pictures and late layout settle. The delay
            // is fixed, not tied to any signal.
            long settle = System.currentTimeMillis() + 3000;
            AppHost.waitFor(() -> System.currentTimeMillis() > settle);

            View screen = activity.getWindow().getDecorView();
            System.out.println("Home screen texts:");
            printTexts(screen);

            // The bitmap takes the decor view's laid-out size. Under the xhdpi qualifier, the 360
            // by 640 dp screen is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative, so the target folder must exist under the working directory or
            // FileOutputStream throws.
            File png = new File("target/home.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            AppHost.stop(backend);
        }
    }

    private static void printTexts(View view) {
        // Views that are not shown, or whose visible rectangle on screen is empty, are skipped
        // together with their whole subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
