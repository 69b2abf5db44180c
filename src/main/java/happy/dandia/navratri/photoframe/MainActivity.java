/*
 * Shows the home screen. Three buttons lead to a gallery pick, a camera capture or the
 * saved-frames screen, a fourth offers a store search, and a horizontal strip lists apps fetched
 * at start. Camera and gallery results come back through onActivityResult, which reads a path from
 * the media store and opens MainEditActivity with it. A capture first inserts an empty media store
 * row and keeps its URI in imageUri, which is saved across restarts and deleted again if the
 * capture fails or is cancelled. Back press shows a confirm dialog with a banner ad instead of
 * leaving at once.
 */
package happy.dandia.navratri.photoframe;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.squareup.picasso.Picasso;

import happy.dandia.navratri.photoframe.Activity.MainEditActivity;
import happy.dandia.navratri.photoframe.Activity.SaveFramesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import moreapps.AppItem;
import moreapps.AppListCallback;
import moreapps.AppListFetcher;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the latest dialog built by onBackPressed, so dismissDialog closes the one currently
     * shown.
     */
    AlertDialog exitDialog;

    LinearLayout camLayout, albumLayout, moreLayout, galleryLayout;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    /**
     * The adapter reads its rows straight from this list, which the fetch callback replaces rather
     * than fills.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * One map per fetched app, with the icon URL under the key "status"; loadApps clears it before
     * each fetch.
     */
    List<HashMap<String, String>> mapList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Restores the capture row's URI, so a camera result that arrives after the activity was
        // recreated can still be queried or deleted.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }
        camLayout = findViewById(R.id.cam);
        galleryLayout = findViewById(R.id.gallery);
        albumLayout = findViewById(R.id.album);
        moreLayout = findViewById(R.id.more);
        recyclerView = findViewById(R.id.linearrecy);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        // Starts the fetch; the strip stays empty until the callback sets an adapter.
        loadApps();
        galleryLayout.setOnClickListener(this::openGallery);
        camLayout.setOnClickListener(this::openCamera);
        albumLayout.setOnClickListener(this::openSaveFrames);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("If Enjoy playing this app, you choose Our other more application,if download our Other app Then go to Store.Thanks for your Support!");
                builder.setPositiveButton("More App Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        {
                            // Searches the store by publisher name. NO_HISTORY keeps the store
                            // screen out of the back stack once the user leaves it.
                            Uri uri = Uri.parse("market://search?q=pub:Example Studio");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Google Play is not installed on the device.", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });

                builder.setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }


    /**
     * Asks AppListFetcher for the app list and rebuilds the strip in the callback. Clearing
     * mapList first keeps a second call from doubling its entries.
     */
    private void loadApps() {
        mapList.clear();
        AppListFetcher appListFetcher = new AppListFetcher();
        appListFetcher.fetch(new AppListCallback() {
            @Override
            public void onAppsLoaded(ArrayList<AppItem> apps) {
                // Must be assigned before setAdapter, because getItemCount and onBindViewHolder
                // read appList, not mapList.
                appList = apps;
                for (int i = 0; i < apps.size(); i++) {
                    HashMap<String, String> appIconMap = new HashMap<>();
                    appIconMap.put("status", apps.get(i).getIcon());
                    mapList.add(appIconMap);
                }
                adapter = new AppListAdapter((ArrayList<HashMap<String, String>>) mapList, MainActivity.this);
                recyclerView.setAdapter(adapter);
            }
        });
    }


    /**
     * Goes straight to the superclass back handling, which finishes the activity; calling the
     * overridden onBackPressed would only show the dialog again.
     */
    private void exitApp(View view) {
        super.onBackPressed();
    }

    private void dismissDialog(View view) {
        exitDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // A fresh view and dialog are built on each back press.
        View exitDialogView = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_exit_dialog, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure to exit ?");
        builder.setView(exitDialogView);
        // Not cancelable, so back presses and outside taps leave the dialog open and only its two
        // buttons close it.
        builder.setCancelable(false);


        // Assigned before the buttons are wired, because the cancel handler dismisses whatever
        // exitDialog holds when it runs.
        exitDialog = builder.create();
        BannerView bannerView = exitDialogView.findViewById(R.id.bannerme);
        // Each new dialog loads its own banner request.
        bannerView.loadAd(new BannerAdRequest());
        exitDialogView
                .findViewById(R.id.exit_dialog_exit_button)
                .setOnClickListener(this::exitApp);

        exitDialogView
                .findViewById(R.id.exit_dialog_cancel_button)
                .setOnClickListener(this::dismissDialog);

        exitDialog.show();
    }

    /**
     * Public Pictures folder plus the folder-name string resource. The three open methods set it
     * only below Q.
     */
    public static File photoDir;

    private void openGallery(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermit = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermit = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writePermit = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Permissions are requested when none of the three is granted, or below Q when storage
            // is not, as the media store needs it there. Otherwise the method goes on.
            if (cameraPermit != PackageManager.PERMISSION_GRANTED && writePermit != PackageManager.PERMISSION_GRANTED && readPermit != PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && writePermit != PackageManager.PERMISSION_GRANTED) {
                // Request code 123 is used by all three buttons. The method returns at once, so
                // this tap does not open the picker.
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                return;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // mkdir makes only the final folder, so the public Pictures folder must already exist.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_path_new);
            photoDir = new File(path);
            if (!photoDir.isDirectory()) {
                photoDir.mkdir();
            }
        }

        try {
            // Request code 2 routes the pick to the second branch of onActivityResult. Any
            // exception from starting it is caught, and the tap then does nothing.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 2);
        } catch (Exception exception) {
        }


    }

    /**
     * Starts camera capture under request code 1. It uses the same folder steps as the gallery, and
     * asks for permissions whenever the camera is not granted.
     */
    private void openCamera(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            int cameraPermit = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writePermit = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The capture needs the camera, and below Q the new media store row needs storage.
            if (cameraPermit != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && writePermit != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                return;
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_path_new);
            photoDir = new File(path);
            if (!photoDir.isDirectory()) {
                photoDir.mkdir();
            }
        }
        try {
            // Creates an empty row in the shared image collection. Passing its URI as EXTRA_OUTPUT
            // makes the camera app write the full-size picture into that row rather than return a
            // thumbnail.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cam.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1 sends the result to the capture branch of onActivityResult.
            startActivityForResult(cam, 1);
        } catch (ActivityNotFoundException e) {
            // With no camera app the new row would stay empty, so it is removed.
            if (imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Uses the same permission and folder steps as the gallery, then opens
     * SaveFramesActivity without waiting for a result.
     */
    private void openSaveFrames(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED && permissionCheckWrite != PackageManager.PERMISSION_GRANTED && permissionCheckRead != PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                return;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_path_new);
            photoDir = new File(path);
            if (!photoDir.isDirectory()) {
                photoDir.mkdir();
            }
        }


        Intent intent = new Intent(getApplicationContext(), SaveFramesActivity.class);
        startActivity(intent);
    }

    /**
     * URI of the row made for the latest capture. Each openCamera call overwrites it, and
     * onActivityResult and onSaveInstanceState both read it.
     */
    private Uri imageUri;

    /** Keeps the capture's row across a restart while the camera app runs. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture drops its empty row. Otherwise such results are ignored
        // for both request codes.
        if (requestCode == 1 && resultCode != RESULT_OK && imageUri != null) {
            getContentResolver().delete(imageUri, null, null);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only DATA is read; it holds the file system path of the picture the camera
                    // wrote into the row.
                    String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA};

                    Cursor captureCursor = getContentResolver().query(imageUri, columns, null, null, null);
                    captureCursor.moveToFirst();
                    String capturedPath = captureCursor.getString(captureCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    captureCursor.close();
                    Intent intent = new Intent(getApplicationContext(), MainEditActivity.class);
                    intent.putExtra("pic", capturedPath);
                    intent.putExtra("image_uri", imageUri.toString());
                    // index is 0 here and 1 in the gallery branch, so this extra marks which of
                    // the two sources the picture came from.
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    break;
                case 2:
                    Cursor cursor;
                    Uri selectedImage = data.getData();
                    // On Q and later the query asks for RELATIVE_PATH, a folder relative to the
                    // storage volume without the file name; older versions ask for DATA, the full
                    // file path. So "pic" holds a different kind of value depending on the
                    // version, and image_name carries the display name alongside it.
                    String[] filePathColumn = {
                            MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.RELATIVE_PATH : MediaStore.Images.Media.DATA,
                    };
                    String pickedPath = null;

                    cursor = null;
                    // A result with no URI, or a query that returns null, leaves cursor null and
                    // opens nothing.
                    if (selectedImage != null) {
                        cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                    }
                    if (cursor != null) {
                        // A picker's URI with no row opens nothing either.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }

                        // A provider without the path column, such as another app's, gives no "pic".
                        int columnIndex = cursor.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.ImageColumns.RELATIVE_PATH : MediaStore.Images.Media.DATA);
                        pickedPath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

                        String imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        Intent intent1 = new Intent(getApplicationContext(), MainEditActivity.class);
                        // The content URI is passed as a string on every version.
                        intent1.putExtra("image_uri", selectedImage.toString());
                        intent1.putExtra("image_name", imageName);
                        intent1.putExtra("pic", pickedPath);
                        intent1.putExtra("index", 1);
                        // The cursor is closed before the editor starts, so it is not held across
                        // the switch of screens.
                        cursor.close();
                        startActivity(intent1);

                    }
            }
        }
    }


    /**
     * Builds the rows of the app strip. The count, icon, name and click target all come from the
     * outer static appList at bind time.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

        public AppListAdapter(ArrayList<HashMap<String, String>> mapList, Context context) {

        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            public AppViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgLogo);
                textView = itemView.findViewById(R.id.txtName);
            }
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // Picasso fetches the icon from its URL in the background and sets it on the view when
            // it arrives.
            Picasso.get().load(appList.get(position).getIcon()).into(holder.imageView);
            holder.textView.setSelected(true);
            holder.textView.setText(appList.get(position).getName());
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when this row was bound.
                    openPlayStore(appList.get(position).getLink());
                }
            });
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.s_applist_item, parent, false);
            return new AppViewHolder(view);
        }

    }

    /**
     * Opens the app's link only in the store app's package. If that package is missing or cannot
     * handle the URL, startActivity throws and a toast is shown instead.
     */
    private void openPlayStore(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Google Play is not installed on the device.", Toast.LENGTH_LONG).show();
        }
    }
}
