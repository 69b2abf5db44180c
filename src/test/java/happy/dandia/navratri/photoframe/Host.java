/*
 * Supplies the providers the app expects at start, seeds the media store with small JPEG rows, and
 * waits for work from background threads. Tests call install before anything touches Picasso or
 * the media store, then savePicture to seed rows. They call until, with a condition such as
 * imagesLoaded, to wait for results that land on the main looper.
 */
package happy.dandia.navratri.photoframe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** What a device gives the app and Robolectric doesn't, and waits for background work. */
public class Host {

    /** The manifest's PicassoProvider, which a device creates at start, and the media store stand-in. */
    public static void install() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A JPEG picture saved into the media store under the folder, modified at the given second. */
    public static Uri savePicture(String folder, long dateModified) throws IOException {
        ContentValues values = new ContentValues();
        // Only the folder and the modification time are set. The tests' checks of grid filtering
        // and newest-first order rest on these two columns.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A small solid-colour bitmap is enough to give a decodable JPEG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** Runs the main looper until work of background threads (Volley, Picasso, Glide) has landed. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 400 rounds of 50 ms, roughly 20 seconds of real waiting, and stops
        // as soon as the condition holds. If the condition never holds it returns quietly, so
        // callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Advances the paused clock too, so delayed messages on background loopers (Picasso's batches) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to finish and post their results.
            Thread.sleep(50);
        }
        // A final idle runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when the group shows at least one image and every image in it has a picture. */
    public static boolean imagesLoaded(ViewGroup group) {
        return loadedImages(group) > 0;
    }

    /** The number of images in the view, or -1 when one of them has no picture yet. */
    private static int loadedImages(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null ? -1 : 1;
        }
        int images = 0;
        // A view that is neither an image nor a group counts 0, so a group without images gives 0
        // and imagesLoaded is false. One empty image among loaded ones turns the whole count to
        // -1.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int loaded = loadedImages(((ViewGroup) view).getChildAt(i));
            if (loaded < 0) {
                return -1;
            }
            images += loaded;
        }
        return images;
    }
}
