/*
 * Holds the shared parts of an image loader: a memory cache, a disk FileCache, a weak map from
 * each ImageView to the URL last requested for it, a five-thread pool, and a Handler. All of them
 * are created when the object is built.
 */
package harry.lib.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	Context context;
	AssetManager assets;
	PackageManager packageManager;
	 BitmapCache memoryCache = new BitmapCache();
	FileCache fileCache;
	/**
	 * Weak keys let discarded views be collected, and the synchronized wrapper makes access from
	 * the pool threads go through one lock.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so the loader must be built
	 * on a thread that has one, normally the UI thread.
	 */
	Handler handler = new Handler();
	final int placeholderResId = 0;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
		executor = Executors.newFixedThreadPool(5);
		this.context = context;
		
		assets = this.context.getAssets();
		packageManager = this.context.getPackageManager();
	}

	
}
