package happy.dandia.navratri.photoframe;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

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

    /** Runs the main looper until work of background threads (Volley, Picasso, Glide) has landed. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when the group shows at least one image and every image in it has a picture. */
    public static boolean imagesLoaded(ViewGroup group) {
        int images = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && !imagesLoaded((ViewGroup) child)) {
                return false;
            }
            if (child instanceof ImageView) {
                if (((ImageView) child).getDrawable() == null) {
                    return false;
                }
            }
            images += child instanceof ViewGroup || child instanceof ImageView ? 1 : 0;
        }
        return images > 0;
    }
}
