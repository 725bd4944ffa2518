/*
 * Map access is synchronized through Collections.synchronizedMap. get returns null both for an
 * unknown id and for one whose bitmap was reclaimed, so callers must reload on null.
 */
package harry.lib.online;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of decoded bitmaps by path; soft references let the VM drop them when memory is low.
 */
public class BitmapCache {
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		return ref == null ? null : ref.get();
	}

	public void put(String id, Bitmap bitmap) {
		// Null bitmaps are ignored, so a failed decode never replaces an earlier entry.
		if (bitmap != null)
			cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
