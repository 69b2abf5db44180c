package happy.dandia.navratri.photoframe.Activity;

import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import happy.dandia.navratri.photoframe.R;

import java.util.ArrayList;
import java.util.List;

import app.gallery.ImagePagerAdapter;

/**
 * Pager over this app's saved images. It uses the same query and order as SaveFramesActivity so
 * the incoming "pos" points at the tapped image.
 */
public class ShowPictureItems extends AppCompatActivity {

    List<Uri> imageUris;
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    ImageView backArrow;
    Interstitial interstitialAd;

    /**
     * Deletes the image on the current page. On Q+ the delete may throw
     * RecoverableSecurityException, which onDeleteConfirmed handles. The toast and list update run
     * only if delete returns normally.
     */
    private void deleteCurrentImage() {
        if (imageUris.size() > 0) {
            getContentResolver().delete(
                    imageUris.get(viewPager.getCurrentItem()),
                    null,
                    null
            );
            Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
            removeCurrentImage();
        }
        else {
            // With an empty list there is nothing to delete, so the grid is opened instead.
            openSaveFrames();
        }
    }

    private void openSaveFrames() {
        Intent intent=new Intent(ShowPictureItems.this, SaveFramesActivity.class);
        startActivity(intent);
    }

    /**
     * No chooser here, so a missing WhatsApp raises ActivityNotFoundException, caught below.
     */
    private void shareToWhatsApp() {
        if (imageUris.isEmpty()) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(viewPager.getCurrentItem()));
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShowPictureItems.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareImage() {
        if (imageUris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(viewPager.getCurrentItem()));
        startActivity(Intent.createChooser(intent, "Share Image Using"));
    }

    private void removeCurrentImage() {
        // Example with 3 images: removing index 2 leaves size 2, so page 1 is shown. Removing
        // index 1 stays on 1, now the former third image. Removing the last one asks for -1, which
        // ViewPager clamps to 0.
        int pos = viewPager.getCurrentItem();
        imageUris.remove(pos);
        if (imageUris.size() <= 0) {
            // Opens the grid but still falls through to refresh the now-empty pager.
            openSaveFrames();
        }
        pagerAdapter.notifyDataSetChanged();
        // The adapter is set again after the data change so the pager rebuilds its pages from the
        // shortened list.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos >= imageUris.size() ? pos - 1 : pos);
    }

   /**
    * The filter and sort must match SaveFramesActivity.loadPictures exactly, or grid positions map
    * to different images. On error, the message is toasted and the URIs gathered so far are
    * returned.
    */
   List<Uri> loadImageUris() {
        List<Uri> imageUris = new ArrayList<>();
        try {
            ContentResolver contentResolver = getContentResolver();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String additionalWhereClause = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                additionalWhereClause = MediaStore.Images.Media.RELATIVE_PATH + " = '" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_file_pathnew) + "'";
            }
            else {
                additionalWhereClause = MediaStore.Images.Media.DATA + " LIKE '" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.file_path_new) + "%'";
            }

            Cursor cursor = contentResolver.query(
                    images,
                    null,
                    additionalWhereClause,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );

            Log.e("Image Size", cursor.getCount() + "");
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    Uri imgUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(columnIndex)
                    );
                    imageUris.add(imgUri);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return imageUris;
    }

    /** The user's consent to delete (request code 100) retries the delete of the shown image. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            deleteCurrentImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictures_items);

        interstitialAd = new Interstitial(ShowPictureItems.this, getString(R.string.appnextkey));
        interstitialAd.loadAd();
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String placementID, AppnextAdCreativeType appnextAdCreativeType) {
                interstitialAd.showAd();
            }
        });

        BannerView myBanner = findViewById(R.id.banner2);
        BannerAdRequest bannerAdRequest = new BannerAdRequest();
        myBanner.loadAd(bannerAdRequest);

        viewPager = findViewById(R.id.showItemsviewPager);
        BottomNavigationView navigationView = findViewById(R.id.picNavigation);
        backArrow = findViewById(R.id.backArrow);
        imageUris = loadImageUris();

        // getStringExtra gives null when "pos" is absent, and the toString call then throws. Text
        // that is not numeric falls back to page 0.
        String spos = getIntent().getStringExtra("pos").toString();
        int pos = 0;
        try {
            pos = Integer.parseInt(spos);
        } catch(Exception e) {
            Log.d("Error", "not parceable Int");
        }

        pagerAdapter = new ImagePagerAdapter(
                this,
                imageUris
        );
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps an index outside the list to the nearest valid page.
        viewPager.setCurrentItem(pos);


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int itemId = item.getItemId();

                if(itemId == R.id.Share) {
                    shareImage();
                } else if(itemId == R.id.SetStatus) {
                    shareToWhatsApp();
                } else if(itemId == R.id.Delete) {
                    AlertDialog.Builder builder;
                    // Only Q+ needs the handler that can catch RecoverableSecurityException, a
                    // class that first appeared in that release. Older releases call the delete
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        builder = new AlertDialog.Builder(ShowPictureItems.this)
                                .setTitle("Delete")
                                .setMessage("Do you want to Delete this Image")
                                .setPositiveButton("Delete", (dialog, which) -> onDeleteConfirmed(dialog, which))
                                .setNegativeButton("Cancel", (dialog, which) -> onDeleteCancelled(dialog, which));
                    }
                    else {
                        builder = new AlertDialog.Builder(ShowPictureItems.this)
                                .setTitle("Delete")
                                .setMessage("Do you want to Delete this Image")
                                .setPositiveButton("Delete", (dialog, which) -> onDeleteConfirmedLegacy(dialog, which))
                                .setNegativeButton("Cancel", (dialog, which) -> onDeleteCancelledLegacy(dialog, which));
                    }
                    builder.create().show();
                }

                return true;
            }

            private void onDeleteConfirmed(DialogInterface dialog, int which) {
                try {
                    deleteCurrentImage();
                }
                // Catch block to handle the SecurityException
                catch(SecurityException ex)
                {
                    // The user can grant access to delete the image
                    if(ex instanceof RecoverableSecurityException)
                    {
                        // The app may delete MediaStore items it did not create only after the
                        // user consents. The exception carries the intent that asks for that
                        // consent.
                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException)ex;

                        // Create the sender
                        IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();

                        try {
                            // The consent result returns to this activity under request code 100.
                            startIntentSenderForResult(intentSender, 100,
                                    null, 0, 0, 0, null);
                        }
                        catch (IntentSender.SendIntentException sendEx) {
                            sendEx.printStackTrace();
                        }
                    }
                    else
                    {
                        // Any other SecurityException is rethrown unchecked and is not handled
                        // here.
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                }
            }

            private static void onDeleteCancelled(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void onDeleteConfirmedLegacy(DialogInterface dialog, int which) {
                deleteCurrentImage();
            }

            private static void onDeleteCancelledLegacy(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
    }
}
