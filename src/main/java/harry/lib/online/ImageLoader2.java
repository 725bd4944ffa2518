/*
 * Loads bitmaps into ImageViews by trying an in-memory BitmapCache first, then a file from
 * FileCache, and finally treating the url as an asset path inside another installed package.
 * displayImage records in a weak map which url each view currently wants, shows cache hits at
 * once, and otherwise queues a PhotosLoader on a five-thread pool. The loader decodes off the UI
 * thread, puts the result into the memory cache, and posts a BitmapDisplayer through a Handler
 * bound to the constructing thread. Both steps call isImageViewReused, so a recycled view shows
 * only the image last requested for it.
 */
package harry.lib.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
    Context context;
    PackageManager packageManager;
    Resources packageResources;
    AssetManager assets;
    BitmapCache memoryCache;
    FileCache fileCache;
    /**
     * Weak keys let views that are no longer referenced drop out of the map. The map is
     * synchronized because pool threads read it while the UI thread writes it.
     */
    private Map<ImageView, String> imageViews;
    ExecutorService executor;
    Handler handler;
    final int defaultIndex;

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photo;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            this.bitmap = b;
            this.photo = p;
        }

        @Override
        public void run() {
            // The view may have been rebound between the post and this run, so the check is
            // repeated on the UI thread. A null bitmap clears the view with resource 0.
            if (!ImageLoader2.this.isImageViewReused(this.photo)) {
                if (this.bitmap != null) {
                    this.photo.imageView.setImageBitmap(this.bitmap);
                } else {
                    this.photo.imageView.setImageResource(0);
                }
            }
        }
    }

    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            this.url = u;
            this.imageView = i;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photo;

        PhotosLoader(PhotoToLoad photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            try {
                if (!ImageLoader2.this.isImageViewReused(this.photo)) {
                    Bitmap bitmap = ImageLoader2.this.getBitmap(this.photo.url);
                    ImageLoader2.this.memoryCache.put(this.photo.url, bitmap);
                    // Decoding can take a while, and the view may have been given a new url during
                    // that time; only a still-current request is posted.
                    if (!ImageLoader2.this.isImageViewReused(this.photo)) {
                        ImageLoader2.this.handler.post(new BitmapDisplayer(bitmap, this.photo));
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public ImageLoader2(Context context, String packName) {
        this.memoryCache = new BitmapCache();
        this.imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        // new Handler() binds to the Looper of the calling thread, so the constructor must run on
        // the UI thread for BitmapDisplayer to be allowed to touch views.
        this.handler = new Handler();
        this.defaultIndex = 0;
        this.fileCache = new FileCache(context);
        this.executor = Executors.newFixedThreadPool(5);
        this.context = context;
        this.assets = this.context.getAssets();
        this.packageManager = this.context.getPackageManager();
        try {
            this.packageResources = this.packageManager.getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes: first the bounds only, then the real decode with a power-of-two
     * inSampleSize. For example, 600x400 goes to 300x200 (scale 2), then 150x100 (scale 4);
     * halving again would give 75x50, which is below 70, so it decodes at scale 4 to about
     * 150x100. If the first pass cannot read the image, outWidth is -1 and the halved value is 0,
     * so scale stays 1.
     */
    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            int scale = 1;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            // halve the sample size until either side would drop below 70 px
            while (true) {
                if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    try (FileInputStream stream2 = new FileInputStream(f)) {
                        return BitmapFactory.decodeStream(stream2, null, o2);
                    }
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private Bitmap getBitmap(String url) {
        File f = this.fileCache.getFile(url);
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }
        // The url is used as an asset path inside the other package's resources, not fetched over
        // a network.
        try (InputStream in = this.packageResources.getAssets().open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.d("main", "ex: " + ex);
            // On OutOfMemoryError the whole memory cache is dropped to free space for later loads,
            // and this request yields null.
            if (ex instanceof OutOfMemoryError) {
                this.memoryCache.clear();
            }
            return null;
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        this.executor.submit(new PhotosLoader(new PhotoToLoad(url, imageView)));
    }

    public void displayImage(String url, ImageView imageView) {
        // The view is mapped to its new url before anything else, so any pending load for the
        // view's old url sees it as reused and is dropped.
        this.imageViews.put(imageView, url);
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        queuePhoto(url, imageView);
        // The view is cleared while the load is queued, so a recycled view does not keep showing
        // its previous image.
        imageView.setImageResource(0);
    }

    /**
     * Returns true when the view has no entry or now maps to a different url. In that case the
     * result for this request must be discarded.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag = this.imageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url)) {
            return true;
        }
        return false;
    }
}
