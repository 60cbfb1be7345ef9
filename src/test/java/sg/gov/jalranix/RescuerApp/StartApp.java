/*
 * Boots the app's launcher activity in Robolectric with a StandInServer running, and reports what
 * the first screen shows. start readies the device through PlainDevice.setUp and finds the
 * LAUNCHER activity for this package. It builds that activity, then pumps the main looper for
 * about a second so startup work can land. It draws the decor view into a bitmap, writes it as a
 * PNG under target, and prints every visible text and any open alert dialog. The server is stopped
 * in finally, even if launching or drawing throws.
 */
package sg.gov.jalranix.RescuerApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import server.StandInServer;

/**
 * The start command (see README): launches the manifest's LAUNCHER activity inside the app's own
 * Application with the stand-in server running, saves target/start-screen.png and prints the texts
 * on screen. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the standin.port system property and defaults to 0 when the property
        // is not set.
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
        try {
            Context context = RuntimeEnvironment.getApplication();
            PlainDevice.setUp(context, server.root());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // Only the first match is used. An empty result makes get(0) throw
            // IndexOutOfBoundsException.
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
            String name = found.get(0).activityInfo.name;
            System.out.println("Application: " + context.getClass().getName() + ", server: " + server.root() + ", launcher: " + name);

            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Forty rounds of draining the looper with 25 ms sleeps give background threads about
            // one second to post their results.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }

            View root = activity.getWindow().getDecorView();
            // The width and height come from the layout that setup performed, sized by the
            // qualifiers on the class. NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            // mkdirs creates target if it is not there yet, so the FileOutputStream can open the
            // file.
            out.getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
            System.out.println("Texts on " + activity.getClass().getSimpleName() + ":");
            printTexts(root);
            // Only dialogs still showing are printed, each with its title and message.
            for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog)
                    System.out.println("  [dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so text hidden by a
        // parent is never printed. Empty texts are skipped as well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
