/*
 * Exercises the saved-pictures flow: the album button, the grid of this app's pictures, and the
 * swipe pager with share, status and delete. It also covers the consent path for deletes and the
 * preview screen. Each test seeds JPEG rows with chosen modification times through Host, opens
 * screens with Robolectric, and inspects the started intents, toasts and media store rows. A
 * delete always goes through the bottom navigation's Delete item and an alert whose positive
 * button confirms it.
 */
package happy.dandia.navratri.photoframe.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import happy.dandia.navratri.photoframe.Host;
import happy.dandia.navratri.photoframe.MainActivity;
import happy.dandia.navratri.photoframe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedPicturesTest {
    /**
     * RELATIVE_PATH of the app's own folder. Rows saved under any other folder are expected to be
     * left out of the grid.
     */
    static final String FOLDER = "Pictures/NavratriPhotoFrame/";

    @Before
    public void install() {
        Host.install();
    }

    private static String dataOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Returns null once the row is gone, which is how the delete tests tell a deleted row
            // from a kept one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static ShowPictureItems openPager(String pos) {
        // The position is passed as a string, so the pager has to parse it. The tests use both a
        // number and non-numeric text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureItems.class).putExtra("pos", pos);
        return Robolectric.buildActivity(ShowPictureItems.class, intent).setup().get();
    }

    private static void confirmDelete(ShowPictureItems pager) {
        ((BottomNavigationView) pager.findViewById(R.id.picNavigation)).setSelectedItemId(R.id.Delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirmation posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumOpensTheGridOfThisAppsPicturesNewestFirst() throws Exception {
        Uri older = Host.savePicture(FOLDER, 100);
        Host.savePicture("Pictures/Elsewhere/", 300);
        // The pictures are saved out of order, so the grid's order can only come from
        // DATE_MODIFIED. The row at 200 must come before the one at 100, and the row in the other
        // folder must not appear at all, though it is newest at 300.
        Uri newer = Host.savePicture(FOLDER, 200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.album).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveFramesActivity.class.getName(), open.getComponent().getClassName());

        SaveFramesActivity grid = Robolectric.buildActivity(SaveFramesActivity.class, open).setup().get();
        assertEquals(Arrays.asList(newer.toString(), older.toString()), grid.pictures);
        assertEquals(View.GONE, grid.statusText.getVisibility());
        // Clicking the second cell must open the pager at that index, passed as the string "1".
        grid.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        Intent item = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShowPictureItems.class.getName(), item.getComponent().getClassName());
        assertEquals("1", item.getStringExtra("pos"));
    }

    @Test
    public void gridWithNothingSavedShowsTheEmptyState() {
        SaveFramesActivity grid = Robolectric.buildActivity(SaveFramesActivity.class).setup().get();
        assertTrue(grid.statusText.isShown());
        assertTrue(grid.emptyImage.isShown());
    }

    @Test
    public void pagerOpensAtPosSharesAndDeletesTheShownPicture() throws Exception {
        // Times 300, 200 and 100 put the rows in the order first, second, third, so position 1
        // shows second.
        Uri first = Host.savePicture(FOLDER, 300);
        Uri second = Host.savePicture(FOLDER, 200);
        Uri third = Host.savePicture(FOLDER, 100);
        ShowPictureItems pager = openPager("1");
        assertEquals(1, pager.viewPager.getCurrentItem());
        BottomNavigationView navigation = pager.findViewById(R.id.picNavigation);

        navigation.setSelectedItemId(R.id.Share);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(second, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities on, starting an intent that no installed app handles fails, so the
        // status action falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigation.setSelectedItemId(R.id.SetStatus);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        // The path is read before deleting because dataOf returns null afterwards. The file itself
        // must then be gone, not just the row.
        String file = dataOf(second);
        confirmDelete(pager);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dataOf(second));
        assertFalse(new File(file).exists());
        assertEquals(Arrays.asList(first, third), pager.imageUris);
        // The list drops the deleted entry and the pager stays at index 1, which now shows third.
        assertEquals(1, pager.viewPager.getCurrentItem());
    }

    @Test
    public void pagerOpensAtTheFirstPageForAPosThatIsNotANumberAndLeavesForTheGridWhenEmptied() throws Exception {
        Host.savePicture(FOLDER, 100);
        Host.savePicture(FOLDER, 200);
        ShowPictureItems pager = openPager("x");
        // Text that doesn't parse as a number falls back to the first page.
        assertEquals(0, pager.viewPager.getCurrentItem());
        confirmDelete(pager);
        confirmDelete(pager);
        assertTrue(pager.imageUris.isEmpty());
        assertEquals(SaveFramesActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

        BottomNavigationView navigation = pager.findViewById(R.id.picNavigation);
        navigation.setSelectedItemId(R.id.Share);
        navigation.setSelectedItemId(R.id.SetStatus);
        // With no picture left to act on, neither share nor status starts any activity.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    /** A media store that asks for the user's consent before the first delete, as Android Q+ does. */
    public static class AsksConsentFirst extends MediaStoreProvider {
        /**
         * Set on the first delete, so only that call is refused. A new provider instance starts
         * unasked again.
         */
        boolean asked;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!asked) {
                asked = true;
                PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "Allow the delete",
                        new RemoteAction(Icon.createWithResource(getContext(), android.R.drawable.ic_delete), "Allow", "Allow", consent));
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void pagerDeletesThePictureOnceTheUserConsents() throws Exception {
        // Registered under the media authority after the @Before install, so this test's deletes
        // meet the consent check.
        Robolectric.setupContentProvider(AsksConsentFirst.class, "media");
        Uri picture = Host.savePicture(FOLDER, 100);
        ShowPictureItems pager = openPager("0");
        confirmDelete(pager);
        // The first delete was refused, so the row is still there until the consent result comes
        // back.
        assertNotNull(dataOf(picture));

        // Replaying RESULT_OK with the request code of the pager's last intent-sender request
        // retries the delete. This time it succeeds and empties the list.
        pager.onActivityResult(shadowOf(pager).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertNull(dataOf(picture));
        assertTrue(pager.imageUris.isEmpty());
    }

    @Test
    public void previewShowsThePictureSharesItAndDeletesIt() throws Exception {
        Uri picture = Host.savePicture(FOLDER, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("imagepath", dataOf(picture)).putExtra("image_uri", picture.toString());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The preview loads its picture in the background, so the test pumps the looper until the
        // drawable appears.
        Host.until(() -> preview.imageView.getDrawable() != null);
        assertNotNull(preview.imageView.getDrawable());

        int[] buttons = {R.id.ivShare, R.id.ivWhats, R.id.ivfacebook, R.id.ivInsta};
        // Each button is expected to send a chooser around a share of the same URI, aimed at its
        // own package. The plain share button sets no package.
        String[] packages = {null, "com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], share.getPackage());
        }

        shadowOf(preview).clickMenuItem(R.id.quiz);
        Intent quiz = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, quiz.getAction());
        assertEquals("https://quizzop.com/?id=YOUR_QUIZZOP_ID", quiz.getDataString());

        shadowOf(preview).clickMenuItem(R.id.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, dataOf(picture));
        assertTrue(preview.isFinishing());
    }
}
