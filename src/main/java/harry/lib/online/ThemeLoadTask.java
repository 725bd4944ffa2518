/*
 * AsyncTask that fetches theme data off the UI thread and reports to the launching activity, which
 * must implement LoadCallback. Connectivity is checked once, in the constructor. doInBackground
 * runs loadThemes, and onPostExecute passes its Boolean to deliverResult, which picks the
 * callback. Offline, the task reports onComplete(false). Online, it reports onThemesLoaded,
 * onUrlsLoaded, or nothing when no names were obtained.
 */
package harry.lib.online;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import harry.keyboard.stylishkeyboard.AppConstants;

import java.util.ArrayList;

public class ThemeLoadTask extends AsyncTask {
    LoadCallback callback;
    Activity activity;
    ArrayList<ThemeInfo> themes;
    String[] themeNames;
    String packName;
    String folder;
    boolean isOnline;

    public ThemeLoadTask(Activity activity, String packName, String folder) {
        this.activity = activity;
        // Checked only once at construction, so a connection change before execute is not seen.
        this.isOnline = isNetworkAvailable();
        // The cast throws ClassCastException if the activity does not implement LoadCallback.
        this.callback = (LoadCallback) activity;
        this.packName = packName;
        this.folder = folder;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    protected Boolean loadThemes(Void... params) {
        // Gives the worker thread a Looper if it has none. Looper.prepare throws when called twice
        // on the same thread, hence the check.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        boolean isTheme = true;
        // null packName gives the full theme list, packName alone gives its preview URLs, and both
        // give the file names of that folder. Only the first returns true.
        if (this.isOnline) {
            if (this.packName == null || this.folder == null) {
                if (this.packName != null) {
                    this.themeNames = new AppThemeLoader().getPreviewUrls(this.packName);
                    isTheme = false;
                } else {
                    this.themes = new AppThemeLoader().loadThemes(this.activity);
                }
            } else {
                this.themeNames = new AppThemeLoader().getPackageNames(this.packName, this.folder);
                isTheme = false;
                try {
                    // The comparison is by reference, so this branch runs only when folder is the
                    // same String object as AppConstants.fancyFontsFolder.
                    if (this.folder == AppConstants.fancyFontsFolder) {
                        for (int i = 0; i < AppConstants.sampleTexts.length; i++) {
                            // Each name becomes its sample text followed by the file name without
                            // its extension; sample "Abc " with "font1.ttf" gives "Abc font1".
                            // Fewer names than sample texts, or a name with no '.', throws an
                            // exception.
                            this.themeNames[i] = AppConstants.sampleTexts[i] + this.themeNames[i].substring(0, this.themeNames[i].lastIndexOf("."));
                        }
                    }
                } catch (Exception e) {
                    // Any failure discards all names, so deliverResult sends no callback at all.
                    this.themeNames = null;
                    isTheme = false;
                }
            }
        } else {
            isTheme = false;
        }
        return isTheme;
    }

    protected void deliverResult(Boolean isTheme) {
        // The AsyncTask base handler is called directly, since this method stands in for
        // onPostExecute.
        super.onPostExecute(isTheme);
        if (this.isOnline) {
            if (isTheme) {
                this.callback.onThemesLoaded(this.themes);
            } else if (this.themeNames != null) {
                this.callback.onUrlsLoaded(this.themeNames);
            }
        } else {
            // Offline, the only callback is onComplete, and it always receives false.
            this.callback.onComplete(this.isOnline);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return loadThemes();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }
}
