/*
 * Drives the home screen through its buttons, exit prompt, more-apps strip, camera capture and
 * gallery pick, checking the intents, dialogs and toasts it produces. Every test starts from a
 * fresh activity after Host.install. Tests that need a different start, such as a running list
 * server or saved state, build another one. Started activities are read from Robolectric's queue,
 * so a test that starts for result also drains the plain entry before checking what comes next.
 */
package happy.dandia.navratri.photoframe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import happy.dandia.navratri.photoframe.Activity.MainEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.AppListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void launch() {
        Host.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void grantPermissions() {
        // Grants the camera and both storage permissions, enough for the camera and gallery
        // buttons to go ahead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheFourButtonsAndTheStrip() {
        for (int id : new int[]{R.id.cam, R.id.gallery, R.id.album, R.id.more, R.id.linearrecy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void moreDialogOpensTheStoreSearchOrDismisses() {
        activity.findViewById(R.id.more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:Example Studio", search.getDataString());

        activity.findViewById(R.id.more).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void backOpensTheExitPromptWhoseButtonsDismissOrLeave() {
        // Back does not close the screen at once but shows the prompt; only the prompt's exit
        // button finishes the activity.
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.exit_dialog_cancel_button).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stripShowsTheServedAppsAndOpensTheirStoreLinks() throws Exception {
        // The server must be up before the activity is built, because the list is fetched during
        // creation. That is why the activity is rebuilt here.
        HttpServer server = AppListServer.start(activity.getString(R.string.more_apps_url));
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView strip = activity.findViewById(R.id.linearrecy);
            // Waits until every image in the strip has its icon, which also means the list has
            // arrived.
            Host.until(() -> Host.imagesLoaded(strip));
            assertEquals(3, strip.getAdapter().getItemCount());
            View first = strip.getChildAt(0);
            assertEquals("Garba Stickers", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
            assertNotNull(((ImageView) first.findViewById(R.id.imgLogo)).getDrawable());

            // With checkActivities on, an intent that no activity handles fails. The first click
            // therefore finds no store app and shows the toast.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            first.findViewById(R.id.imgLogo).performClick();
            assertEquals("Google Play is not installed on the device.", ShadowToast.getTextOfLatestToast());

            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("market");
            // Registering a store activity with a filter for market VIEW intents lets the same
            // click go through, aimed at the store's package with the entry's link.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
            first.findViewById(R.id.imgLogo).performClick();
            Intent open = nextStarted();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("com.android.vending", open.getPackage());
            assertEquals("market://details?id=com.example.garbastickers", open.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stripStaysEmptyWhenTheServerIsDown() throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        // No server is started here, so the request fails. The finished listener fires on failure
        // too, which tells the test the fetch is over.
        MyEditorApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.set(true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(finished::get);
        assertTrue(finished.get());
        // The strip ends up with no adapter at all, not an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.linearrecy)).getAdapter());
    }

    @Test
    public void cameraAsksForPermissionsThenCapturesIntoANewRowAndOpensTheEditor() {
        // Storage alone is not enough: the capture needs the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.cam).performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // Only the permission request starts; the camera does not open while the camera permission
        // is missing.
        assertNull(nextStarted());

        grantPermissions();
        activity.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        // Drops the plain entry that the for-result start also left in the queue.
        nextStarted();
        // The capture target is a media store row created before the camera opens. Its file path
        // is read now to compare with the editor's extra.
        Uri row = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path;
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(0);
        }

        // The system may recreate the home screen while the camera app runs.
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The result carries no data, so the recreated activity must have kept the row URI in its
        // saved state to open the editor with it.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        Intent editor = nextStarted();
        assertEquals(MainEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("pic"));
        assertEquals(row.toString(), editor.getStringExtra("image_uri"));
        // The camera path passes index 0, while the gallery path below passes 1.
        assertEquals(0, editor.getIntExtra("index", -1));
    }

    /** Another app's provider, as a picker may return: a picture's name and no folder. */
    public static class NameOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with a single DISPLAY_NAME column holding the URI's last path
            // segment, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void galleryPicksAnImageAndOpensTheEditorOnlyWithAUri() throws Exception {
        grantPermissions();
        Uri picture = Host.savePicture("DCIM/Camera/", 100);
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(2, pick.requestCode);
        nextStarted();

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        // A result without data starts nothing.
        assertNull(nextStarted());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
        // A URI with no media store row behind it starts nothing either.
        assertNull(nextStarted());

        Robolectric.setupContentProvider(NameOnlyProvider.class, "photos");
        // A picture from another app's provider has a name but no folder. An activity still starts
        // with the name, but no pic extra is set.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/IMG_2.jpg")));
        Intent other = nextStarted();
        assertEquals("IMG_2.jpg", other.getStringExtra("image_name"));
        assertNull(other.getStringExtra("pic"));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Intent editor = nextStarted();
        assertEquals(MainEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture.toString(), editor.getStringExtra("image_uri"));
        assertEquals("IMG_1.jpg", editor.getStringExtra("image_name"));
        // For a media store picture, the pic extra holds the row's RELATIVE_PATH, the folder given
        // to savePicture, rather than a file path.
        assertEquals("DCIM/Camera/", editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
    }
}
