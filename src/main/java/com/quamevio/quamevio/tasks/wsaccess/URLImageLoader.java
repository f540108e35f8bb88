package com.quamevio.quamevio.tasks.wsaccess;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quamevio.quamevio.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utility class used to set an imageview image downloading it from the url. Each image view is remembered together
 * with the last url requested for it, so only the latest request updates the view.
 * Example:
 * <ImageView
 *     android:id="@+id/load_this_img"
 *     ...
 * />
 *
 * URLImageLoader.Instance(this).loadImgIntoImageView(myUrl, (ImageView)findViewById(R.id.load_this_img));
 */
public class URLImageLoader {

    private final RequestQueue imgQueue;
    private final ImageLoader imgLoader;
    private final BitmapLruCache memoryCacher;
    /**
     * Weak keys let a view be garbage collected without explicit removal. Each value is the last
     * url requested for that view.
     */
    private final Map<ImageView,String> imageViews;

    private static final String DEFAULT_CACHE_DIRNAME = "url_img_cache";

    // Images
    private static final int DEFAULT_IMG_LOADING = R.drawable.placeholder;
    private static final int DEFAULT_IMG_ERROR = R.drawable.placeholder;

    // Singleton implementation
    private URLImageLoader(Context context) {
        // Volley request queue
        this.imgQueue = Volley.newRequestQueue(context);

        // Keys are image views, values are related urls
        this.imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView,String>());

        // Memory cache
        this.memoryCacher = new BitmapLruCache();

        // Image loader attached to custom memory cacher
        this.imgLoader = new ImageLoader( this.imgQueue, memoryCacher );
    }

    /**
     * Singleton URLImageLoader implementation.
     */
    private static URLImageLoader sThat = null;
    /**
     * Lazily creates the single instance. Only the context from the first call is used, and later
     * ones are ignored.
     */
    public static URLImageLoader Instance( Context context ){
        if(null==sThat) sThat = new URLImageLoader( context );
        return sThat;
    }

    public RequestQueue getImgQueue() {
        return imgQueue;
    }

    public void loadImgIntoImageView(String imgUrl, final ImageView imgView) {
        loadImgIntoImageView(imgUrl, imgView, DEFAULT_IMG_LOADING);
    }
    /**
     * Without a progress bar, this resource stays in the view until the request finishes.
     */
    public void loadImgIntoImageView(String imgUrl, final ImageView imgView,  int loadingImgRes) {
        loadImgIntoImageView(imgUrl, imgView, loadingImgRes, DEFAULT_IMG_ERROR, null);
    }
    public void loadImgIntoImageView(String imgUrl, final ImageView imgView, final ProgressBar progressBar) {
        loadImgIntoImageView(imgUrl, imgView, progressBar, DEFAULT_IMG_ERROR);
    }
    public void loadImgIntoImageView(String imgUrl, final ImageView imgView, final ProgressBar progressBar, int errorImgRes) {
        loadImgIntoImageView(imgUrl, imgView, 0, errorImgRes, progressBar);
    }
    /**
     * Loads an image using the url and set it to the imageview when the listener fires the onResponse/onErrorResponse function.
     * @param imgUrl The image url
     * @param imgView The UI image view
     * @param loadingImgRes Image resource shown while loading when no progress bar is given.
     * @param errorImgRes Image resource shown when the request fails.
     * @param progressBar Optional progress bar shown while loading.
     */
    private void loadImgIntoImageView(final String imgUrl, final ImageView imgView, final int loadingImgRes, final int errorImgRes, final ProgressBar progressBar) {

        // Registering the url before the request lets responses still pending for an older url on
        // the same view be recognised as stale.
        imageViews.put( imgView , imgUrl );
        ImageLoader.ImageListener imgListener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Context ctx = imgView.getContext();
                // Volley first calls back with a null bitmap when the image is not cached, so this
                // branch shows the loading state.
                if (response.getBitmap() == null) {
                    if(ctx != null) {
                        if (progressBar != null) {
                            imgView.setImageDrawable(null);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            imgView.setImageResource( loadingImgRes );
                        }
                    }

                } else {
                    // Drops a bitmap whose url is no longer the latest one requested for this
                    // view.
                    if(!isImageViewRequestInvalid(imgUrl,imgView)) {
                        setBitmapToImgView( response.getBitmap() , imgView );
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isImageViewRequestInvalid(imgUrl,imgView)) {
                    Bitmap bmp = null;
                    if ( bmp != null ) {
                        setBitmapToImgView( bmp , imgView );
                        imgView.setImageBitmap( bmp );
                    } else {
                        imgView.setImageResource(errorImgRes);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

            }
        };

        // Any exception from get is only printed, so the view keeps whatever image it already had.
        try {
            imgLoader.get(imgUrl, imgListener);
        }
        catch(Exception e) {

            e.printStackTrace();
        }

    }

    private void setBitmapToImgView( Bitmap bmp , final ImageView imgView){
        Context ctx = imgView.getContext();
        if(ctx != null) {
            // The fade-in starts just before the bitmap is set, so the new image animates in.
            Animation anim = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
            if(anim != null) {
                imgView.startAnimation(anim);
            }
        }
        imgView.setImageBitmap( bmp );
    }

    /**
     * True when the view now maps to another url or to none. A null view is never treated as
     * stale.
     */
    private boolean isImageViewRequestInvalid( String newImgUrl , final ImageView imageView ){
        boolean retVal = false;
        if( imageView != null){
            // Check if url is still the same for the current imageView
            String imgUrl = imageViews.get(imageView);
            if(null==imgUrl || !imgUrl.equals(newImgUrl)){
                retVal = true;
            }
        }
        return retVal;
    }
}
