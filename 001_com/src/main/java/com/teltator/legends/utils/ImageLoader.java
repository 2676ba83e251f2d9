/*
 * Wraps Glide to load images from URLs, drawable resources and bitmaps into ImageViews, into
 * caches or into background futures. Most view-bound methods first check that the view's context
 * unwraps to an Activity that LifecycleUtils accepts. They then pick a RequestManager from the
 * activity, fragment or view context and pass a fixed mix of crop, cache, animation, placeholder
 * and decode-format settings to buildUrlRequest, loadUrlWithOptions or loadResourceRequest. The
 * context-based methods skip that check and return Glide futures or start preloads. The class also
 * builds resized thumbnail URLs from screen sizes cached lazily in two static fields, and reads
 * image bounds from files.
 */
package com.teltator.legends.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.teltator.legends.bratadex.utils.LogUtils;

import java.util.Locale;

/**
 * The raw RequestListener parameters and raw Target return types need the unchecked and rawtypes
 * warnings suppressed.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ImageLoader {

    // Log tag used when loadBitmap fails.
    public static final String TAG = "Image";

    // Cached, adjusted screen height for thumbnail sizing; zero means not yet computed, and
    // getScreenHeight fills it.
    static int screenHeight;
    // Cached window width; it stays zero while the window width reads as zero, so getScreenWidth
    // keeps asking until it gets a real value.
    static int screenWidth;

    // Unwraps ContextWrapper layers through getBaseContext until an Activity is reached, then lets
    // LifecycleUtils judge it. A chain that ends in any other Context, or in null, yields false,
    // so views not backed by an Activity never load.
    private static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // Activity is tested before ContextWrapper because an Activity is itself a ContextWrapper
        // and would otherwise be unwrapped past.
        if (context instanceof Activity) {
            return LifecycleUtils.isValid((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return isContextValid(contextWrapper.getBaseContext());
        }

        return false;
    }

    // Used only by showUrlIfFragmentValid; the other fragment-taking methods check the view's
    // context instead.
    private static boolean isFragmentValid(Fragment fragment) {
        return LifecycleUtils.isValid(fragment);
    }

    // Ties the request to the given activity's lifecycle while judging validity from the view's
    // context; a null view passes the guard and is then dropped by loadResourceRequest.
    public static void showResource(Activity activity, int resId, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(activity);
        loadResourceRequest(requestManager, resId, imageView, false);
    }

    // Same as showResource, but the request follows the fragment's lifecycle.
    public static void showResourceInFragment(Fragment fragment, int resId, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(fragment);
        loadResourceRequest(requestManager, resId, imageView, false);
    }

    // Takes its RequestManager from the view's context rather than from a passed activity or
    // fragment.
    public static void showResourceInView(int resId, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadResourceRequest(requestManager, resId, imageView, false);
    }

    // Like showResourceInView, but isCenterCrop turns on center cropping.
    public static void showResourceCropped(int resId, ImageView imageView, boolean isCenterCrop) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadResourceRequest(requestManager, resId, imageView, isCenterCrop);
    }

    // Plain URL load through loadUrlSimple: RGB_565, source data cached on disk, no placeholder.
    public static void showUrl(String url, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrlSimple(requestManager, url, imageView);
    }

    // Adds the given transformation on top of the loadUrlSimple settings.
    public static void showUrlTransformed(String url, ImageView imageView, BitmapTransformation transformation) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrlWithOptions(requestManager, url, imageView, transformation, 0, null, DecodeFormat.PREFER_RGB_565);
    }

    // The placeholder id is shown while loading and, for an empty URL, is set directly on the
    // view.
    public static void showUrlPlaceholder(String url, ImageView imageView, @DrawableRes int placeholderId) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrlWithOptions(requestManager, url, imageView, null, placeholderId, null, DecodeFormat.PREFER_RGB_565);
    }

    // The drawable serves only as a loading placeholder; an empty URL leaves the view unchanged,
    // because loadUrlWithOptions sets a direct image only for a non-zero placeholder id.
    public static void showUrlWithDrawable(String url, ImageView imageView, Drawable drawable) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrlWithOptions(requestManager, url, imageView, null, 0, drawable, DecodeFormat.PREFER_RGB_565);
    }

    // Same settings as showUrl, but the request follows the activity.
    public static void showUrlInActivity(Activity activity, String url, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(activity);
        loadUrlSimple(requestManager, url, imageView);
    }

    // Same as showUrl, with the request bound to the fragment.
    public static void showUrlInFragment(Fragment fragment, String url, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(fragment);
        loadUrlSimple(requestManager, url, imageView);
    }

    // Like showUrlPlaceholder but decodes with ARGB_8888, which keeps alpha at twice the memory
    // per pixel of RGB_565.
    public static void showUrlPlaceholderArgb(String url, ImageView imageView, @DrawableRes int placeholderId) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrlWithOptions(requestManager, url, imageView, null, placeholderId, null, DecodeFormat.PREFER_ARGB_8888);
    }

    // Routed through buildUrlRequest rather than loadUrlWithOptions, so caching follows useCache
    // and animation is turned off.
    public static void showUrlPlaceholderCache(String url, ImageView imageView, @DrawableRes int placeholderId, boolean useCache) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        // With useCache true the result is kept in the disk cache as ALL. With false, both the
        // memory and disk caches are bypassed.
        buildUrlRequest(requestManager, url, imageView, false, false, placeholderId, useCache, null, DecodeFormat.PREFER_RGB_565, null);
    }

    // The listener is attached to the request and gets its success or failure callback; for an
    // empty URL no request is made, so it is never called.
    public static void showUrlPlaceholderWithListener(String url, ImageView imageView, @DrawableRes int placeholderId,
                                                      RequestListener requestListener) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        // Passes no decode format, so Glide's default applies. It animates, and both caches are
        // bypassed.
        buildUrlRequest(requestManager, url, imageView, true, false, placeholderId, false, null, null, requestListener);
    }

    // Caches everything on disk, decodes RGB_565 and attaches the listener, with no placeholder.
    public static void showUrlWithListener(String url, ImageView imageView, RequestListener requestListener) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        buildUrlRequest(requestManager, url, imageView, false, false, 0, true, null, DecodeFormat.PREFER_RGB_565, requestListener);
    }

    // Same as showUrlWithListener plus a placeholder; the decode format passed is RGB_565.
    public static void showUrlPlaceholderListenerArgb(String url, ImageView imageView, @DrawableRes int placeholderId,
                                                      RequestListener requestListener) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        buildUrlRequest(requestManager, url, imageView, false, false, placeholderId, true, null, DecodeFormat.PREFER_RGB_565, requestListener);
    }

    // Goes through loadUrl, so disk caching is ALL and animation is off, unlike the DATA caching
    // that showUrl uses.
    public static void showUrlDefault(String url, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        loadUrl(requestManager, url, imageView, false);
    }

    // Returns null when the context check fails, the view is null or the URL is empty, so callers
    // must null-check the Target.
    public static com.bumptech.glide.request.target.Target showUrlForTarget(String url, ImageView imageView, @DrawableRes int placeholderId) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return null;
        }

        return submitUrlTransformed(url, imageView, placeholderId, null);
    }

    // centerCrop and transformation both reach buildUrlRequest, which sets center crop before it
    // applies the given transformation.
    public static void showUrlFull(String url, ImageView imageView, @DrawableRes int placeholderId,
                                   boolean centerCrop, Boolean useCache, BitmapTransformation transformation) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        // useCache is unboxed to a boolean for this call, so passing null throws
        // NullPointerException.
        buildUrlRequest(requestManager, url, imageView, false, centerCrop, placeholderId, useCache, transformation, DecodeFormat.PREFER_RGB_565, null);
    }

    // Same as showUrlFull with useCache fixed to true, so disk caching is ALL.
    public static void showUrlTransformedPlaceholder(String url, ImageView imageView, @DrawableRes int placeholderId,
                                                     boolean centerCrop, BitmapTransformation transformation) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        buildUrlRequest(requestManager, url, imageView, false, centerCrop, placeholderId, true, transformation, DecodeFormat.PREFER_RGB_565, null);
    }

    // Returns the target that into() binds to the view, or null on any of buildUrlRequest's early
    // exits.
    public static com.bumptech.glide.request.target.Target submitUrlTransformed(String url, ImageView imageView,
                                                                                @DrawableRes int placeholderId, BitmapTransformation transformation) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return null;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        return buildUrlRequest(requestManager, url, imageView, false, false, placeholderId, true, transformation, DecodeFormat.PREFER_RGB_565, null);
    }

    // Validates the passed activity rather than the view's context; a null view is then dropped
    // inside buildUrlRequest.
    public static void showUrlIfActivityValid(Activity activity, String url, ImageView imageView) {
        if (!isContextValid(activity)) {
            return;
        }
        RequestManager requestManager = Glide.with(activity);
        loadUrl(requestManager, url, imageView, false);
    }

    // Only the fragment's state is checked, through LifecycleUtils.
    public static void showUrlIfFragmentValid(Fragment fragment, String url, ImageView imageView) {
        if (!isFragmentValid(fragment)) {
            return;
        }
        RequestManager requestManager = Glide.with(fragment);
        loadUrl(requestManager, url, imageView, false);
    }

    // crop toggles center crop; caching is off in both memory and disk, so each call fetches the
    // URL again.
    public static void showUrlPlaceholderOptions(String url, ImageView imageView, boolean crop, @DrawableRes int placeholderId) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        buildUrlRequest(requestManager, url, imageView, false, crop, placeholderId, false, null, DecodeFormat.PREFER_RGB_565, null);
    }

    // ARGB_8888 decode with disk caching ALL and no placeholder.
    public static void showUrlArgbDefault(String url, ImageView imageView) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        buildUrlRequest(requestManager, url, imageView, false, false, 0, true, null, DecodeFormat.PREFER_ARGB_8888, null);
    }

    public static void showUrlWithAnimation(String url, ImageView imageView, boolean centerCrop) {
        if (imageView != null && !isContextValid(imageView.getContext())) {
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        // Disk caching ALL, and dontAnimate is always called.
        buildUrlRequest(requestManager, url, imageView, false, centerCrop, 0, true, null, DecodeFormat.PREFER_ARGB_8888, null);
    }

    // 以下为内部方法

    private static void loadUrl(RequestManager requestManager, String imageUrl, ImageView imageView, boolean centerCrop) {
        // Always uses disk caching ALL, RGB_565, no placeholder and no listener.
        loadUrlOptions(requestManager, imageUrl, imageView, false, centerCrop);
    }

    // animate decides whether dontAnimate is applied; loadUrl passes false.
    private static void loadUrlOptions(RequestManager requestManager, String imageUrl, ImageView imageView,
                                       boolean animate, boolean centerCrop) {
        buildUrlRequest(requestManager, imageUrl, imageView, animate, centerCrop, 0, true, null, DecodeFormat.PREFER_RGB_565, null);
    }

    // Builds one Glide request from flags and binds it to the view, returning the resulting
    // Target, or null when the manager or view is null or the URL is empty. placeholderId 0 means
    // none, a null format leaves Glide's default, and a null transformation or listener is
    // skipped.
    private static com.bumptech.glide.request.target.Target buildUrlRequest(RequestManager requestManager,
                                                                            String imageUrl, ImageView imageView,
                                                                            boolean animate, boolean centerCrop,
                                                                            @DrawableRes int placeholderId,
                                                                            boolean useCache,
                                                                            BitmapTransformation transformation, DecodeFormat format,
                                                                            RequestListener requestListener) {
        if (requestManager == null || imageView == null) {
            return null;
        }
        // An empty or null URL never reaches Glide: a non-zero placeholder is set directly, and no
        // request is started for the view.
        if (TextUtils.isEmpty(imageUrl)) {
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId);
            }
            return null;
        }
        // The return values of the option calls below are ignored, so the code relies on a new
        // RequestOptions being changed in place.
        RequestOptions requestOptions = new RequestOptions();
        if (format != null) {
            requestOptions.format(format);
        }
        // Center crop is set before the custom transformation further down.
        if (centerCrop) {
            requestOptions.centerCrop();
        }

        // useCache true stores everything on disk (ALL). False skips the memory cache and stores
        // nothing on disk, so every call fetches the URL again.
        if (useCache) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // dontAnimate drops transitions and GIF animation when animate is false.
        if (!animate) {
            requestOptions.dontAnimate();
        }

        if (placeholderId != 0) {
            requestOptions.placeholder(placeholderId);
        }

        if (transformation != null) {
            requestOptions.transform(transformation);
        }

        // asDrawable loads into Drawable form, so animated and still images take the same path.
        RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable().apply(requestOptions).load(imageUrl);
        if (requestListener != null) {
            requestBuilder.listener(requestListener);
        }
        // into() starts the load and returns a target bound to the view.
        return requestBuilder.into(imageView);
    }

    // Loads a URL off-view and returns the FutureTarget from submit(), with no context validity
    // check. A size of 200 requests a 200 by 200 result; with useCache true only source data is
    // kept on disk.
    public static com.bumptech.glide.request.target.Target submitRequest(Context context, String url, int size, boolean animate,
                                                                         boolean centerCrop, boolean useCache,
                                                                         BitmapTransformation transformation,
                                                                         DecodeFormat decodeFormat, RequestListener requestListener) {

        RequestManager requestManager = Glide.with(context);
        RequestOptions requestOptions = new RequestOptions();
        if (decodeFormat != null) {
            requestOptions.format(decodeFormat);
        }
        if (centerCrop) {
            requestOptions.centerCrop();
        }
        if (useCache) {
            // Here useCache true caches only the source data (DATA), not ALL as in
            // buildUrlRequest.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        } else {
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (!animate) {
            requestOptions.dontAnimate();
        }
        if (transformation != null) {
            requestOptions.transform(transformation);
        }
        // A zero or negative size leaves the size unset, so submit() uses the image's original
        // size.
        if (size > 0) {
            requestOptions.override(size, size);
        }
        RequestBuilder<Drawable> requestBuilder = requestManager
                .asDrawable()
                .apply(requestOptions)
                .load(url);
        if (requestListener != null) {
            requestBuilder.listener(requestListener);
        }
        return requestBuilder.submit();
    }

    // Resource load with RGB_565, no animation and disk caching ALL; res 0 means no resource and
    // returns without touching the view.
    private static void loadResourceRequest(RequestManager requestManager, int res, ImageView imageView, boolean crop) {
        if (requestManager == null || res == 0 || imageView == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.format(DecodeFormat.PREFER_RGB_565);
        if (crop) {
            requestOptions.centerCrop();
        }
        requestOptions.dontAnimate();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        requestManager.asDrawable()
                .apply(requestOptions)
                .load(res)
                .into(imageView);

    }

    // Shared path for the plain URL loads: no transformation, no placeholder, RGB_565.
    private static void loadUrlSimple(RequestManager requestManager, String imageUrl, ImageView imageView) {
        loadUrlWithOptions(requestManager, imageUrl, imageView, null, 0, null, DecodeFormat.PREFER_RGB_565);
    }

    // Binds a URL to the view with only source data cached on disk (DATA) and no animation or crop
    // options. decodeFormat is set without the null check that buildUrlRequest makes, and both
    // placeholders are optional.
    private static void loadUrlWithOptions(RequestManager requestManager,
                                           String imageUrl, ImageView imageView,
                                           BitmapTransformation transformation,
                                           @DrawableRes int placeholderId,
                                           Drawable placeholderDrawable,
                                           DecodeFormat decodeFormat) {
        if (requestManager == null || imageView == null) {
            return;
        }

        // Handles an empty URL like buildUrlRequest, but only the id placeholder is applied; a
        // placeholder drawable alone leaves the view unchanged.
        if (TextUtils.isEmpty(imageUrl)) {
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId);
            }
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.format(decodeFormat);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        if (transformation != null) {
            requestOptions.transform(transformation);
        }
        if (placeholderId != 0) {
            requestOptions.placeholder(placeholderId);
        }
        // When both an id and a drawable are passed, the drawable is set last; the callers here
        // pass at most one of them.
        if (placeholderDrawable != null) {
            requestOptions.placeholder(placeholderDrawable);
        }
        requestManager.load(imageUrl).apply(requestOptions).into(imageView);
    }

    // Fetches the URL at low priority for a 68 dp square size with no view involved, keeping the
    // source data on disk; the listener reports success or failure.
    public static void preloadUrl(Context context, String url, RequestListener requestListener) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.format(DecodeFormat.PREFER_RGB_565);
        requestOptions.priority(Priority.LOW);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .preload(ScreenUtils.INSTANCE.dp2px(68f), ScreenUtils.INSTANCE.dp2px(68f));
    }

    // Same preload as preloadUrl, without a listener.
    public static void preloadUrlDefault(Context context, String url) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.format(DecodeFormat.PREFER_RGB_565);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        requestOptions.priority(Priority.LOW);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .preload(ScreenUtils.INSTANCE.dp2px(68f), ScreenUtils.INSTANCE.dp2px(68f));
    }

    // Downloads the URL into the disk cache at its original size while skipping the memory cache;
    // the returned future is dropped, so nothing waits on it or cancels it.
    public static void prefetchUrl(Context context, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true);

        Glide.with(context).load(url).apply(requestOptions).submit();
    }

    // Loads a bitmap scaled by fitCenter into width by height, bypassing both caches, and returns
    // the FutureTarget; the result reaches the listener or the future's get().
    public static com.bumptech.glide.request.target.Target submitBitmap(Context context, String url, int width, int height,
                                                                        RequestListener<Bitmap> requestListener) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter();
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .submit(width, height);
    }

    // Same as submitBitmap, but it stores the decoded, transformed bitmap on disk (RESOURCE), so a
    // repeat request at the same size can reuse it.
    public static com.bumptech.glide.request.target.Target submitBitmapResource(Context context, String url, int width, int height,
                                                                                RequestListener<Bitmap> requestListener) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .fitCenter();
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .submit(width, height);
    }

    // Uses preload rather than submit, so the returned target does not hand back the bitmap; only
    // the listener and the RESOURCE disk cache see it.
    public static com.bumptech.glide.request.target.Target preloadBitmap(Context context, String url, int width, int height,
                                                                         RequestListener<Bitmap> requestListener) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .fitCenter();
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .preload(width, height);
    }

    // Like submitBitmapResource but at the original size and with no return value, so only the
    // listener receives the bitmap.
    public static void submitBitmapAsync(Context context, String url,
                                         RequestListener<Bitmap> requestListener) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .fitCenter();
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .submit();
    }

    // Blocks on get() until the center-cropped bitmap is ready, so it belongs on a background
    // thread; any exception, including an interrupt, is logged and null is returned.
    public static Bitmap loadBitmap(Context context, String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop();
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .submit(width, height)
                    .get();
        } catch (Exception e) {
            LogUtils.error(TAG, "getBitmap ", e);
        }
        return bitmap;
    }

    // Strips any existing query, then appends the processing query built from quality, w and h,
    // with Locale.US keeping the digits ASCII. "a/p.jpg?v=2" with 80, 200 and 300 becomes
    // "a/p.jpg?" plus the query carrying Q_80, w_200 and h_300; a '?' at index 0 is kept, since
    // only index > 0 strips. url must be non-null.
    public static String buildOssThumbnailUrl(String url, int quality, int w, int h) {
        int index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        return String.format(Locale.US, "%s?x-oss-process=image/quality,Q_%d/resize,w_%d,h_%d", url, quality, w, h);
    }

    // Scales the cached screen sizes and truncates toward zero: with a width of 1080, an adjusted
    // height of 1440 and scale 0.5, the thumbnail is 540 by 720.
    public static String buildOssUrlScaled(String url, int quality, float scale) {
        int w = (int) (getScreenWidth() * scale);
        int h = (int) (getScreenHeight() * scale);
        return buildOssThumbnailUrl(url, quality, w, h);
    }

    // Returns the cached value when set. A zero window reading returns 1280 and leaves the field
    // at zero, so the next call reads again. A real reading is cut to three quarters but never
    // below the width: 1920 gives 1440, while a landscape 1080 against a width of 1920 gives 810,
    // raised to 1920.
    private static int getScreenHeight() {
        if (screenHeight > 0) return screenHeight;
        screenHeight = ScreenUtils.INSTANCE.getWindowHeight();
        if (screenHeight == 0) return 1280;
        screenHeight = Math.max((int) (screenHeight * 0.75f), getScreenWidth());
        return screenHeight;
    }

    // Falls back to 720 when the window width reads zero, without caching the fallback.
    private static int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = ScreenUtils.INSTANCE.getWindowWidth();
        }
        return screenWidth == 0 ? 720 : screenWidth;
    }

    // Decodes only the bounds, so no pixel memory is allocated; returns {width, height}, both -1
    // when the file cannot be decoded.
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

}
