/*
 * Copies the bundled asset folders artcategory and then artdata into same-named folders under
 * AppSettings.basePath, on a background thread. doInBackground calls copyArtAssets, which lists
 * each asset folder, creates the target directory if needed and streams every listed file across
 * with copyStream. A failure on one file is logged and the loop moves on to the next file. A
 * failure to list a folder ends the whole copy.
 */
package harry.keyboard.stylishkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyTask extends AsyncTask {
	String[] assetNames;
	Context context;
	public AssetCopyTask(Context usingContext) {
		context = usingContext;
	}
	/**
	 * Writes only the count each read returned, so a 2500-byte asset goes out as 1024, 1024 and
	 * 452 bytes before read returns -1.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	private void copyAssets(String[] names, String targetFolder, String rootDirectory) {
		AssetManager assetManager = context.getAssets();
		for(String filename : names){
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(rootDirectory+"/"+filename);
				out = new FileOutputStream(AppSettings.basePath+"/"+targetFolder+"/" + filename);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			} catch(Exception e) {
				Log.e("tag", e.getMessage());
			}
		}
	} 
	private String[] listAssets(String rootDirectory) throws IOException {
		return context.getAssets().list(rootDirectory);
	}
	/**
	 * Same steps as copyAssets, including the log call on failure.
	 */
	private void copyAssetsSilently(String[] names, String targetFolder, String rootDirectory) {
		AssetManager assetManager = context.getAssets();
		for(String filename : names){
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(rootDirectory+"/"+filename);
				out = new FileOutputStream(AppSettings.basePath+"/"+targetFolder+"/" + filename);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			}  catch(Exception e) {
				Log.e("tag", e.getMessage());
			}
		}
	}
	protected Void copyArtAssets(Void... params) {
		try {
			assetNames = listAssets("artcategory");
			File categoryDir = new File(AppSettings.basePath+"/artcategory");
			// Without this directory, each FileOutputStream would throw and every file would only
			// be logged.
			if(!categoryDir.exists()){
				categoryDir.mkdirs();
			}
			copyAssets(assetNames,"artcategory","artcategory");
			assetNames = listAssets("artdata");
			categoryDir = new File(AppSettings.basePath+"/artdata");
			if(!categoryDir.exists()){
				categoryDir.mkdirs();
			}
			copyAssetsSilently(assetNames,"artdata","artdata");
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		return null;
	}
	protected void finishTask(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... p1) {
		return copyArtAssets();
	}
	@Override
	protected void onPostExecute(Object result) {
		finishTask((Void)result);
	}
}
