package happy.dandia.navratri.photoframe.Activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdLoaded;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import happy.dandia.navratri.photoframe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of the images this app saved, newest first. Tapping one opens ShowPictureItems
 * at that position.
 */
public class SaveFramesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    GridLayoutManager layoutManager;
    TextView statusText;
    ImageView emptyImage;
    Interstitial interstitialAd;

    List<String> pictures;

    /**
     * Appends content URIs of the saved images to pictures without clearing it, so callers must
     * clear first or entries repeat. On error, the message is toasted and whatever was added so far
     * stays.
     */
    private void loadPictures()
    {
        try
        {
            ContentResolver contentResolver = getContentResolver();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String additionalWhereClause = "";
            // Q+ matches RELATIVE_PATH exactly, e.g. "Pictures/<app_file_pathnew>". Older releases
            // match the absolute DATA path by prefix, so names that merely start with the folder
            // name also match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                additionalWhereClause = MediaStore.Images.Media.RELATIVE_PATH + " = '" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_file_pathnew) + "'";
            }
            else {
                additionalWhereClause = MediaStore.Images.Media.DATA + " LIKE '" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.file_path_new) + "%'";
            }

            // DATE_MODIFIED DESC must stay identical to ShowPictureItems.loadImageUris, because
            // the grid position is reused there as a pager index.
            Cursor cursor = contentResolver.query(
                    images,
                    null,
                    additionalWhereClause,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );

            Log.e("Image Size", cursor.getCount() + "");
            // With rows the list shows; with none the status text and emoji show again.
            if (cursor.getCount() > 0)
            {
                recyclerView.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    // Each row's _ID becomes a content URI under EXTERNAL_CONTENT_URI, stored as a
                    // string for Picasso.
                    Uri imgUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(columnIndex)
                    );
                    String fileUri = imgUri.toString();
                    pictures.add(fileUri);
                }
            }
            else {
                statusText.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_frames);

        BannerView myBanner = findViewById(R.id.banner2);
        BannerAdRequest bannerAdRequest = new BannerAdRequest();
        myBanner.loadAd(bannerAdRequest);

        interstitialAd = new Interstitial(SaveFramesActivity.this, getString(R.string.appnextkey));
        interstitialAd.loadAd();
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String placementID, AppnextAdCreativeType appnextAdCreativeType) {
                interstitialAd.showAd();
            }
        });


        recyclerView = findViewById(R.id.savedPicturesRecView);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(30);

        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Two columns.
        layoutManager = new GridLayoutManager(this,2);
        statusText = findViewById(R.id.statTxt);
        emptyImage = findViewById(R.id.cryingEmoji);
        recyclerView.setLayoutManager(layoutManager);
        pictures = new ArrayList<>();
        // The adapter keeps this same list instance, so the clear and reload in onResume reach it
        // through notifyDataSetChanged. The cast holds because pictures is created as an
        // ArrayList.
        loadPictures();
        adapter = new PictureAdapter(
                (ArrayList<String>) pictures,
                SaveFramesActivity.this
        );
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        pictures.clear();
        loadPictures();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

        List<String> paths = new ArrayList<>();


        public PictureAdapter(ArrayList<String> paths,Context context)
        {
            // Stores the caller's list by reference, which the onResume reload relies on.
            this.paths = paths;
        }
        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pictures_template,parent,false);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PictureViewHolder holder, int position) {
            Picasso.get().load(paths.get(position))
                    .fit()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .centerCrop()
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {

            return paths.size();
        }

        class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;

            public PictureViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                ImageButton imgBtn = itemView.findViewById(R.id.imgBdon);
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SaveFramesActivity.this, ShowPictureItems.class);
                // The position travels as a string extra. ShowPictureItems parses it back and uses
                // 0 if it is not a number.
                intent.putExtra("pos", ""+getAdapterPosition());
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The shared-element name "imageViewTrans1" must match a transitionName in the
                // opened layout, or no shared transition plays.
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(SaveFramesActivity.this, imageView, "imageViewTrans1");
                startActivity(intent, options.toBundle());
            }
        }
    }
}
