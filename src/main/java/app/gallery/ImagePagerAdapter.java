/*
 * Backs a ViewPager with one inflated ImageView per URI. Picasso loads each picture when its page
 * is created, and the view is removed when the pager drops the page. The view itself serves as the
 * page key, which is why instantiateItem returns it and isViewFromObject compares by identity.
 */
package app.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import happy.dandia.navratri.photoframe.R;

import java.util.List;

/**
 * One page per picture URI, each loaded with Picasso into a view named "imageViewTrans1" for the
 * shared-element transition from the grid.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The list is kept by reference, not copied, so the page count follows later changes the
     * caller makes to it.
     */
    private final List<Uri> imageUris;

    public ImagePagerAdapter(Context context, List<Uri> imageUris) {
        this.context = context;
        this.imageUris = imageUris;
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated unattached and then added to the container explicitly, since a
        // PagerAdapter must add its own page view.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        // Loading is asynchronous, so the page is added before its picture arrives.
        Picasso.get().load(imageUris.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
