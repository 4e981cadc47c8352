/*
 * Downloads images as byte arrays and decodes them into Bitmaps. A static helper fills ImageViews
 * from a shared cache. sBitmapPool holds decoded bitmaps by URL, sRequestSet marks URLs with a
 * download in flight, and sImagePool queues further ImageViews waiting for the same URL, so one
 * download serves all of them. Unlike its base class, this class decodes a completed response on
 * the thread that reports the state, and posts only the callbacks to the main thread.
 */
package com.talvetro.gc.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.talvetro.gc.LogUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpGet;

public abstract class BitmapRequest extends BaseRequest {
    /**
     * The decoded image is scaled so that its longer side is at most 100 pixels, unless
     * compressRequired() returns false.
     */
    public static final int BMP_MAX_WIDTH = 100;
    public static final int BMP_MAX_HEIGHT = 100;

    private static final String TAG = BitmapRequest.class.getSimpleName();
    /**
     * fillImageView's check-then-add on sRequestSet and sImagePool runs under this lock.
     */
    private static final byte[] SYNC = new byte[0];
    /**
     * Soft references let the collector reclaim cached bitmaps. A cleared entry is detected and
     * removed on the next lookup in fillImageView.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> sBitmapPool = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * Waiting views are held through weak references so that a queued request does not keep them
     * alive.
     */
    private static HashMap<String, LinkedList<WeakReference<ImageView>>> sImagePool = new HashMap<String, LinkedList<WeakReference<ImageView>>>();
    private static HashSet<String> sRequestSet = new HashSet<String>();

    protected boolean compressRequired() {
        // For example, a URL containing "large" is kept at full size, while any other URL is
        // scaled down.
        return !getFinalUrl().contains("large");
    }

    /**
     * The scale is derived from the longer side. For 400×200, scale = 100/400 = 0.25, giving
     * 100×50. For 50×300, scale = 1/3, giving about 17×100. A bitmap within 100×100 is returned as
     * the same object. Dividing by BMP_MAX_WIDTH alone works here only because both bounds are
     * 100.
     */
    protected final Bitmap compressIfNecessary(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        if (w <= BMP_MAX_WIDTH && h <= BMP_MAX_HEIGHT) {
            return bmp;
        } else {
            int longer = w > h ? w : h;
            float scale = BMP_MAX_WIDTH / (float) longer;

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
        }
    }

    @Override
    protected boolean needOAuth() {
        return false;
    }

    @Override
    public void onFail(String error) {
    }

    @Override
    protected void onHttpComplete(final HttpRequest request) {
        // Runs on the thread that called onStateChanged. decodeByteArray returns null for bytes it
        // cannot decode, and that null leads to onFail below.
        byte[] data = (byte[]) request.getResponse();
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        final Bitmap output = compressRequired() ? compressIfNecessary(bmp) : bmp;

        // Both callbacks are delivered on the main thread, and resources are released after the
        // callback has run.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (output != null) {
                    onSuccess(output);
                } else {
                    onFail("Can not decode " + getPath() + " as a bitmap.");
                }

                request.releaseResources();
            }
        });
    }

    @Override
    public String getMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public HashMap<String, String> getData() {
        return null;
    }

    /**
     * 响应以字节数组的形式返回
     */
    @Override
    public int getExpectedType() {
        return 2;
    }

    @Override
    public void onStateChanged(final HttpRequest request, final int state) {
        if (!isCanceled()) {
            if (HTTP_COMPLETE == state) {
                onHttpComplete(request);
            } else {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == HTTP_FAILED_NETWORK) {
                            onHttpFailNetwork(request);
                        } else if (state == HTTP_FAILED_URI_INVALID) {
                            onHttpFailURIInvalid(request);
                        }

                        request.releaseResources();
                    }
                });
            }

            sHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    public abstract void onSuccess(Bitmap bitmap);

    public static final void fillImageView(String url, ImageView iv) {
        // Captures the view's current drawable and background before anything changes, so the
        // decision to hide the view is based on what it showed when called.
        Drawable drawable = iv.getDrawable();
        Drawable background = iv.getBackground();

        fillImageView(url, iv, drawable, background);
    }

    private static final void fillImageView(final String url, final ImageView iv, Drawable drawable, Drawable background) {
        if (url != null && url.startsWith("http://")) {
            if (sBitmapPool.containsKey(url)) {
                SoftReference<Bitmap> soft = sBitmapPool.get(url);
                Bitmap temp = null;

                // A live cached bitmap is set and the method returns. A cleared soft reference is
                // removed from the pool, and the code falls through to download the image again.
                if (soft == null || (temp = soft.get()) == null) {
                    LogUtil.e(TAG, url + " was recycled");
                    sBitmapPool.remove(url);
                } else {
                    iv.setImageBitmap(temp);
                    return;
                }
            }

            if (drawable == null && background == null) {
                // Hides the view while its image loads; onSuccess makes it visible again.
                iv.setVisibility(View.GONE);
            }

            // 如果这个URL在map中则将imageview放入map中，如果不在，说明还没有发送请求，则发送请求
            synchronized (SYNC) {
                // If a download for this URL is already in flight, the view is queued and no
                // second request starts. Otherwise the URL is marked as in flight inside the same
                // lock, so a concurrent call for it queues instead.
                if (sRequestSet.contains(url)) {
                    LinkedList<WeakReference<ImageView>> recyclelist;

                    if (!sImagePool.containsKey(url)) {
                        recyclelist = new LinkedList<WeakReference<ImageView>>();
                        sImagePool.put(url, recyclelist);
                    } else {
                        recyclelist = sImagePool.get(url);
                    }

                    recyclelist.add(new WeakReference<ImageView>(iv));

                    return;
                } else {
                    sRequestSet.add(url);
                }
            }

            // onSuccess runs on the main thread. It sets the bitmap on the first view, caches it,
            // fills every queued view that is still reachable, then clears the queue and the
            // in-flight mark.
            new BitmapRequest() {

                @Override
                public String getPath() {
                    return url;
                }

                @Override
                public HashMap<String, String> getData() {
                    return null;
                }

                @Override
                public void onSuccess(final Bitmap bitmap) {
                    if (View.GONE == iv.getVisibility()) {
                        iv.setVisibility(View.VISIBLE);
                    }

                    iv.setImageBitmap(bitmap);
                    sBitmapPool.put(url, new SoftReference<Bitmap>(bitmap));

                    if (sImagePool.containsKey(url)) {
                        LinkedList<WeakReference<ImageView>> recyclelist = sImagePool.get(url);

                        for (WeakReference<ImageView> wr : recyclelist) {
                            ImageView temp = wr.get();
                            if (temp != null) {
                                if (View.GONE == temp.getVisibility()) {
                                    temp.setVisibility(View.VISIBLE);
                                }
                                temp.setImageBitmap(bitmap);
                            }
                        }

                        sImagePool.remove(url);
                    }

                    if (sRequestSet.contains(url)) {
                        sRequestSet.remove(url);
                    }
                }

                @Override
                public void onFail(String error) {
                    if (sImagePool.containsKey(url)) {
                        sImagePool.remove(url);
                    }

                    if (sRequestSet.contains(url)) {
                        sRequestSet.remove(url);
                    }
                }
            }.makeRequest();
        } else {
            if (drawable == null && background == null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After removal, the next fillImageView call for this URL downloads the image again.
     */
    public static final void removeBitmapFromPool(String url) {
        if (sBitmapPool.containsKey(url)) {
            sBitmapPool.remove(url);
        }
    }
}
