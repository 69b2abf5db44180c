package happy.dandia.navratri.photoframe.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdLoaded;
import com.bumptech.glide.Glide;

import happy.dandia.navratri.photoframe.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows one saved image from the "imagepath" and "image_uri" extras. It offers sharing through a
 * chooser or to WhatsApp, Facebook or Instagram, and deletion from the options menu.
 */
public class PreviewActivity extends AppCompatActivity {

    ImageView shareView,whatsappView,facebookView,instagramView;
    Interstitial interstitialAd;
    private Uri imageUri;
    String imagePath;
    ImageView imageView;

    /**
     * Deletes the previewed image. API 30+ uses the ContentResolver.delete(Uri, Bundle) overload
     * that first appeared in that release. API 24–29 uses the selection form. Older releases
     * delete the file at imagePath directly.
     */
    private void deleteImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getContentResolver().delete(imageUri, null );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getContentResolver().delete(imageUri, null, null);
        } else {
            // The pre-N branch works on the raw path, not the URI. Each fallback runs only if the
            // file still exists after the previous attempt.
            final File fileToDelete = new File(imagePath);
            fileToDelete.delete();
            if (fileToDelete.exists()) {
                try {
                    // The canonical path resolves symlinks and relative parts, so a second try can
                    // reach the real file behind the given path.
                    fileToDelete.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (fileToDelete.exists()) {
                        // deleteFile takes only the name and resolves it inside the app's private
                        // files directory, not the original folder.
                        getApplicationContext().deleteFile(fileToDelete.getName());
                    }
                }
            }
        }

        onBackPressed();
        // Asks the media scanner to rescan imageUri so gallery listings catch up with the
        // deletion.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        BannerView myBanner = findViewById(R.id.bannerme);
        BannerAdRequest bannerAdRequest = new BannerAdRequest();
        myBanner.loadAd(bannerAdRequest);

        interstitialAd = new Interstitial(PreviewActivity.this, getString(R.string.appnextkey));
        interstitialAd.loadAd();
        // The interstitial is shown the moment it finishes loading, so it opens over this screen
        // each time the activity is created.
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String placementID, AppnextAdCreativeType appnextAdCreativeType) {
                interstitialAd.showAd();
            }
        });

        // Get intent data
        Intent intent = getIntent();
        // Both extras must be set by the caller. A missing bundle or "image_uri" ends in a
        // NullPointerException here.
        imagePath = intent.getExtras().getString("imagepath");
        imageUri = Uri.parse(intent.getExtras().getString("image_uri"));

        imageView = findViewById(R.id.ivImage);
        shareView = findViewById(R.id.ivShare);
        whatsappView = findViewById(R.id.ivWhats);
        facebookView = findViewById(R.id.ivfacebook);
        instagramView = findViewById(R.id.ivInsta);

        // Glide is bound to the application context, so this load follows the app's lifecycle
        // rather than this activity's.
        Glide.with(getApplicationContext())
                .load(imageUri)
                .into(imageView);

        // Generic share: any app that accepts image/jpeg appears in the chooser.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\n" +
                        "Try This app '' at\n" +
                        "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n" +
                        "This Photo Frame shared with you..\n");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The read grant lets the receiving app open the content URI. setFlags replaces
                // any flags already on the intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image Using"));
            }
        });

        // setPackage limits the target to one app. Wrapping it in a chooser means a missing app
        // gives an empty chooser instead of ActivityNotFoundException.
        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\n" +
                        "Try This app '' at\n" +
                        "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n" +
                        "This Photo Frame shared with you..\n");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image Using"));
            }
        });

        // Same pattern as the WhatsApp button, limited to Facebook's package.
        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.setPackage("com.facebook.katana");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\n" +
                        "Try This app '' at\n" +
                        "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n" +
                        "This Photo Frame shared with you..\n");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image Using"));
            }
        });

        // Same pattern again, limited to Instagram's package.
        instagramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.setPackage("com.instagram.android");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\n" +
                        "Try This app '' at\n" +
                        "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n" +
                        "This Photo Frame shared with you..\n");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image Using"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_delete supplies the R.id.delete and R.id.quiz items handled below.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete) {
            // Deletion runs only after the user confirms. Cancel just closes the dialog.
            new AlertDialog.Builder(PreviewActivity.this)
                    .setTitle("Delete")
                    .setMessage("Do you want to Delete this Image")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteImage();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
        else if (id == R.id.quiz) {
            final CustomTabsIntent customTabsIntent;
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // All three dark-scheme colour values are colorPrimary.
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary)).build());
            customTabsIntent = builder.build();

            // Chrome is pinned only when it is installed and enabled. Otherwise the intent keeps
            // no package and the default handler opens the URL.
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo("com.android.chrome", 0);
                if (info.enabled) {
                    customTabsIntent.intent.setPackage("com.android.chrome");
                }
            } catch (PackageManager.NameNotFoundException e) {
                //do nothing
            }
            customTabsIntent.launchUrl(this, Uri.parse("https://quizzop.com/?id=YOUR_QUIZZOP_ID"));
        }
        // Returns super's result even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }
}
