/*
 * Fetches the image over HttpURLConnection and decodes it with BitmapFactory on the background
 * thread, then sets it on the main thread. The context argument is not kept.
 */
package harry.lib.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image and sets it into the ImageView; on failure the view is left as it is.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	ImageView imageView;

	public ImageLoadTask(Context context, ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// 15 s limits on connecting and on each read stop a stalled server from holding the
			// task. A timeout ends in the catch and returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which onPostExecute treats
				// like any other failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView != null)
			imageView.setImageBitmap(bitmap);
	}
}
