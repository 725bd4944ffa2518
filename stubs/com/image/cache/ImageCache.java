// Stand-in for an unknown outside image-cache library; not the real one.
// A small in-memory bitmap cache keyed by absolute file path.
package com.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	private static ImageCache instance;
	private final Map<String, Bitmap> bitmaps = new HashMap<>();

	private ImageCache() {
	}

	public static synchronized ImageCache get(Context context) {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public synchronized Bitmap load(File file) {
		if (file == null)
			return null;
		String key = file.getAbsolutePath();
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap != null)
			return bitmap;
		if (!file.isFile())
			return null;
		bitmap = BitmapFactory.decodeFile(key);
		if (bitmap != null)
			bitmaps.put(key, bitmap);
		return bitmap;
	}

	public synchronized void invalidate(File file) {
		if (file != null)
			bitmaps.remove(file.getAbsolutePath());
	}
}
