/*
 * Binds a Volley NetworkImageView to a remote image URL through the shared image loader from
 * VolleyHelper. Before that, it picks local drawables to show while loading and when loading
 * fails. Each method sets these placeholders before calling setImageUrl, so a request started by
 * that call can fall back to them. For an empty URL, three methods pass null, while loadImage
 * points the view at a bundled resource instead.
 */
package com.tcs.agilebiz.extras;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.network.VolleyHelper;

public class ImageUtils {

    /**
     * With an empty or null URL no load starts; the avatar placeholder, set for both the loading
     * and the error state, replaces the image shown before.
     */
    public static void loadThumbnailImage(NetworkImageView thumbNail,String imageUrl) {
        thumbNail.setDefaultImageResId(R.drawable.ic_avatar);
        thumbNail.setErrorImageResId(R.drawable.ic_avatar);
        if(!TextUtils.isEmpty(imageUrl)){
            thumbNail.setImageUrl(imageUrl, VolleyHelper.getImageLoader());
        }else {
            thumbNail.setImageUrl(null, VolleyHelper.getImageLoader());
        }
    }

    /**
     * Same flow as loadThumbnailImage, but with ic_nav_avatar as both the loading and the error
     * image.
     */
    public static void loadNavAvatharImage(NetworkImageView authorImage, String imageUrl) {
        authorImage.setDefaultImageResId(R.drawable.ic_nav_avatar);
        authorImage.setErrorImageResId(R.drawable.ic_nav_avatar);
        if (!TextUtils.isEmpty(imageUrl)) {
            authorImage.setImageUrl(imageUrl, VolleyHelper.getImageLoader());
        } else {
            authorImage.setImageUrl(null, VolleyHelper.getImageLoader());
        }
    }

    public static void loadThumbnailImageForAuthors(NetworkImageView thumbNail,String imageUrl,int pos) {
        // Cycles three placeholder colours by list position. Positions 0, 3, 6 get red, 1, 4, 7
        // green and 2, 5, 8 yellow; for example pos 7 gives 7 % 3 = 1, so green. A negative pos
        // gives a negative remainder, matches no case and leaves the view's earlier placeholders
        // in place.
        switch (pos % 3){
            case 0 :
                thumbNail.setDefaultImageResId(R.drawable.ic_author_red);
                thumbNail.setErrorImageResId(R.drawable.ic_author_red);
                break;
            case 1:
                thumbNail.setDefaultImageResId(R.drawable.ic_author_green);
                thumbNail.setErrorImageResId(R.drawable.ic_author_green);
                break;
            case 2:
                thumbNail.setDefaultImageResId(R.drawable.ic_author_yellow);
                thumbNail.setErrorImageResId(R.drawable.ic_author_yellow);
                break;
        }
        if(!TextUtils.isEmpty(imageUrl)){
            thumbNail.setImageUrl(imageUrl, VolleyHelper.getImageLoader());
        }else {
            thumbNail.setImageUrl(null, VolleyHelper.getImageLoader());
        }
    }

    public static void loadImage(NetworkImageView imageView, String imageUrl) {
        // For an empty URL the view gets an android.resource URI built from img_default's resource
        // id instead of null. While loading it shows R.color.white, and on error img_default.
        Uri uri = Uri.parse("android.resource://com.tcs.agilebiz/" + R.drawable.img_default);
        imageView.setDefaultImageResId(R.color.white);
        imageView.setErrorImageResId(R.drawable.img_default);
        if(!TextUtils.isEmpty(imageUrl)){
            imageView.setImageUrl(imageUrl, VolleyHelper.getImageLoader());
        }else {
            imageView.setImageUrl(uri.toString(), VolleyHelper.getImageLoader());
        }
    }

}
