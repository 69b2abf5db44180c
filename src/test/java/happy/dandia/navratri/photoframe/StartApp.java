package happy.dandia.navratri.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.AppListServer;


/**
 * Starts the app as a device does: the manifest's launcher intent, through MyEditorApplication,
 * with the media store and more-apps server stand-ins in place, and writes target/home.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        HttpServer server = AppListServer.start(RuntimeEnvironment.getApplication().getString(R.string.more_apps_url));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launcher intent, so the test follows whichever
            // activity that intent names; asSubclass throws ClassCastException if that class is
            // not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume and makes the window visible, so the decor
            // view has been laid out before it is measured below.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Host.until(() -> Host.imagesLoaded(activity.findViewById(R.id.linearrecy)));
            View screen = activity.getWindow().getDecorView();
            // At w360dp-h640dp with xhdpi's scale of 2 the screen is 720 by 1280 pixels; a zero
            // width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screen written to target/home.png");
        } finally {
            server.stop(0);
        }
    }
}
