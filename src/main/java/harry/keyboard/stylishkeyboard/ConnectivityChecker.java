/*
 * Reports whether an active network is both available and connected, using one shared instance
 * that is created eagerly. getInstance stores the context in a static field, but isOnline queries
 * the context passed to it.
 */
package harry.keyboard.stylishkeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {
	static Context appContext;

	private static ConnectivityChecker instance = new ConnectivityChecker();
	boolean connected = false;
	ConnectivityManager connectivityManager;

	public static ConnectivityChecker getInstance (Context context) {
		appContext = context;
		return instance;
	}
/**
 * Check Internet Connectivity 
 */
	public boolean isOnline(Context context) {
		try {
			connectivityManager = (ConnectivityManager) 
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			//null when no network is active
			connected = (networkInfo != null && 
					networkInfo.isAvailable() && networkInfo.isConnected());          
		} catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		// connected is an instance field of the shared object. After an exception this returns the
		// previous call's answer, or false if no call has set it yet.
		return connected;
	}
}
