/*
 * Pager adapter that shows one remote picture per page. instantiateItem inflates a page holding an
 * image view and a progress bar, builds the URL from one of two server folders chosen by isMessage
 * plus the name at that position, and hands both views to displayRealImage. The finished page is
 * added to the pager and returned as its own key object. destroyItem removes that same view, and
 * saving and restoring state do nothing.
 */
package com.obromex.tagmap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.webimageloader.ImageLoader;
import com.webimageloader.ext.ImageLoaderApplication;

import tagmap.me.R;

public class PictureViewAdapter extends PagerAdapter {

    private Context context;
    private String[] picNames;
    private LayoutInflater mInflater;
    private boolean isMessage;

    /**
     * picNames may be null or empty; getCount then reports zero pages.
     */
    public PictureViewAdapter(Context ctx, boolean isMessage, String[] picNames) {
        this.context = ctx;
        this.isMessage = isMessage;
        this.picNames = picNames;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(View collection, int pos) {

        View page = mInflater.inflate(R.layout.pager_item_view_picture, null);

        ImageView imgUserPic = (ImageView) page.findViewById(R.id.pager_item_imageView1);

        ProgressBar pbar = (ProgressBar) page.findViewById(R.id.pager_item_progressBar1);

        if (isMessage) {
            displayRealImage("http://web.photoapp.example/message_images/" + picNames[pos], imgUserPic, pbar, picNames[pos]);
        } else {
            displayRealImage("http://web.photoapp.example/user_images/" + picNames[pos], imgUserPic, pbar, picNames[pos]);
        }

        ((ViewPager) collection).addView(page, 0);

        // Returning the page view itself is what lets isViewFromObject match by identity and lets
        // destroyItem cast the object back to a View.
        return page;
    }

    @Override
    public int getItemPosition(final Object view) {
        // Keeps the default result, so notifyDataSetChanged leaves pages already created in place.
        return super.getItemPosition(view);
    }

    @Override
    public void destroyItem(View collection, int pos, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return ((picNames != null && picNames.length > 0) ? picNames.length : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    /**
     * Loads a picture into the image view and hides the progress bar when done
     *
     * @param url
     * @param imgPic
     * @param pbar
     * @param name
     */
    private void displayRealImage(String url, ImageView imgPic, final ProgressBar pbar, String name) {

        // The listener covers a picture that arrives later: on success it shows the bitmap in the
        // image view passed back and hides the bar, and on error it only hides the bar, leaving
        // the view as inflated.
        Bitmap b = ImageLoaderApplication.getLoader(context).load(imgPic, url, new ImageLoader.Listener<ImageView>() {
            @Override
            public void onSuccess(ImageView resource, Bitmap bitmap) {
                pbar.setVisibility(View.GONE);
                resource.setImageBitmap(bitmap);
            }

            @Override
            public void onError(ImageView resource, Throwable error) {
                pbar.setVisibility(View.GONE);
            }
        });

        // A non-null return from load is shown right away, without waiting for the listener.
        if (b != null) {
            imgPic.setImageBitmap(b);
            pbar.setVisibility(View.GONE);
        }
    }
}
