/*
 * Fetches theme listings from a SOAP web service and turns them into ThemeInfo entries or plain
 * arrays of entry names. Each network method may first relax StrictMode, then builds the same
 * GetAppsData request from user id, password, package id, folder name and CallActionName
 * properties, calls the service synchronously on the caller's thread and reads each response
 * property as a string. loadThemes and loadThemesByCategory store the caller's PackageManager in a
 * shared field that isPackageInstalled reads, so themes whose package is already installed are
 * dropped. Exceptions in the parsing stage are caught and give an empty or partly filled result.
 * getPreviewUrls builds its URLs locally and sends no request.
 */
package harry.lib.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import harry.keyboard.stylishkeyboard.AppConstants;
import harry.keyboard.stylishkeyboard.AppSettings;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppThemeLoader {
	/**
	 * Must be assigned by loadThemes or loadThemesByCategory before isPackageInstalled runs,
	 * because that method reads only this field.
	 */
	PackageManager packageManager;

	/**
	 * Asks PackageManager for the package info: a NameNotFoundException means not installed, and
	 * any other outcome means installed.
	 */
	private boolean isPackageInstalled(String packagename) {
		try {
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {

			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<ThemeInfo> loadThemes(Activity context) {
		// Stored before the parsing loop, because isPackageInstalled is called inside that loop
		// and reads this field.
		packageManager = context.getPackageManager();

		ArrayList<ThemeInfo> themeUrls = new ArrayList<ThemeInfo>();

		// When the app setting allows it, all StrictMode thread checks are lifted on the calling
		// thread so the blocking SOAP call below can run there. Otherwise the caller's policy
		// stays in force.
		if (AppSettings.permitAllThreadPolicy) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String OPERATION_NAME = "GetAppsData";
		final String WSDL_TARGET_NAMESPACE_ONLINE_THEMES = "GetAppsData";
		final String SOAP_ADDRESS_ONLINE_THEMES = "https://apps.themeportal.example/AppDataAccessService.asmx?WSDL";

		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE_ONLINE_THEMES, OPERATION_NAME);

		// Create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		// The properties go out in this order: credentials from AppConstants, the app's package
		// id, the online themes folder, then the action name.
		PropertyInfo propUserId = new PropertyInfo();
		propUserId.setName("UserId");
		propUserId.setValue(AppConstants.contactEmail);
		request.addProperty(propUserId);
		PropertyInfo propPassword = new PropertyInfo();
		propPassword.setName("Password");
		propPassword.setValue(AppConstants.contactPassword);
		request.addProperty(propPassword);

		PropertyInfo propPackageId = new PropertyInfo();
		propPackageId.setName("PackageId");
		propPackageId.setValue(AppConstants.packageName);
		request.addProperty(propPackageId);
		PropertyInfo propFolderName = new PropertyInfo();
		propFolderName.setName("FolderName");
		propFolderName.setValue(AppConstants.onlineThemesFolder);
		request.addProperty(propFolderName);
		PropertyInfo propCallActionName = new PropertyInfo();
		propCallActionName.setName("CallActionName");
		propCallActionName.setValue("name");
		request.addProperty(propCallActionName);

		envelope.setOutputSoapObject(request);

		// Marks the envelope for a .NET-style service, which matches the asmx endpoint.
		envelope.dotNet = true;
		HttpTransportSE ht = new HttpTransportSE(
				SOAP_ADDRESS_ONLINE_THEMES);
		// Transport failures are only printed, and execution continues. The missing response then
		// raises an exception in the parsing block, and its catches turn that into the returned
		// list.
		try {
			ht.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}

		try {

			SoapObject response = (SoapObject) envelope.getResponse();

			// The array is sized to the property count. Each property is one entry string that is
			// expected to end in an extension after its last dot.
			String names[] = new String[response.getPropertyCount()];

			for (int i = 0; i < response.getPropertyCount(); i++) {
				names[i] = response.getProperty(i).toString();
				
				// Drops everything from the last dot, so "com.foo.neon.png" gives "com.foo.neon".
				// An entry with no dot makes substring throw, and the catch then returns only the
				// themes added so far.
				String onlinePackName = names[i].substring(0,
						names[i].lastIndexOf("."));
				
				// Only themes that are not installed yet are offered.
				if (!isPackageInstalled(onlinePackName)) {

					onlinePackName = names[i]
							.substring(0, names[i].lastIndexOf("."));

					// The display name is the last dot-separated segment with its first letter
					// upper-cased: "com.foo.neon" gives "Neon", titled "Neon Theme". An empty
					// segment makes substring(0, 1) throw.
					String showingPackName = onlinePackName.substring(
							onlinePackName.lastIndexOf(".") + 1,
							onlinePackName.length());
					showingPackName = showingPackName.substring(0, 1)
							.toUpperCase()
							+ showingPackName.substring(1,
									showingPackName.length());

					// Each entry gets the title, a .png preview path built from the app package,
					// the online themes folder and the package name, and a store details address
					// for the package.
					themeUrls
							.add(new ThemeInfo(
									showingPackName + " Theme",
									"http://apps.themeportal.example/admin/apps/"
											+ AppConstants.packageName + "/"
											+ AppConstants.onlineThemesFolder
											+ "/" + onlinePackName + ".png",
									"http://play.google.com/store/apps/details?id="
											+ onlinePackName));
				}
			}
			return themeUrls;
		} catch (SoapFault e1) {

		} catch (NullPointerException e) {
			// Both handlers log under the tag "main", then fall through and return whatever was
			// collected before the failure.
			Log.e("main", "null pointer " + e);
		} catch (Exception ex) {
			Log.e("main", "null pointer " + ex);
		}

		return themeUrls;
	}

	/**
	 * Follows the same request and parsing flow as loadThemes, but reads the fixed "Recommanded"
	 * folder and keeps only entries whose category path matches key.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<ThemeInfo> loadThemesByCategory(Activity context,
			String key) {
		// Must come before the loop, because isPackageInstalled reads this field.
		packageManager = context.getPackageManager();

		ArrayList<ThemeInfo> themeUrls = new ArrayList<ThemeInfo>();

		if (AppSettings.permitAllThreadPolicy) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String OPERATION_NAME = "GetAppsData";
		final String WSDL_TARGET_NAMESPACE_ONLINE_THEMES = "GetAppsData";
		final String SOAP_ADDRESS_ONLINE_THEMES = "https://apps.themeportal.example/AppDataAccessService.asmx?WSDL";

		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE_ONLINE_THEMES, OPERATION_NAME);
		// Create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		PropertyInfo propUserId = new PropertyInfo();
		propUserId.setName("UserId");
		propUserId.setValue(AppConstants.contactEmail);
		request.addProperty(propUserId);
		PropertyInfo propPassword = new PropertyInfo();
		propPassword.setName("Password");
		propPassword.setValue(AppConstants.contactPassword);
		request.addProperty(propPassword);

		PropertyInfo propPackageId = new PropertyInfo();
		propPackageId.setName("PackageId");
		propPackageId.setValue(AppConstants.packageName);
		request.addProperty(propPackageId);
		PropertyInfo propFolderName = new PropertyInfo();
		propFolderName.setName("FolderName");
		// A fixed folder replaces AppConstants.onlineThemesFolder, and the preview image paths
		// below use the same folder name.
		propFolderName.setValue("Recommanded");
		request.addProperty(propFolderName);
		PropertyInfo propCallActionName = new PropertyInfo();
		propCallActionName.setName("CallActionName");
		propCallActionName.setValue("name");
		request.addProperty(propCallActionName);

		envelope.setOutputSoapObject(request);

		envelope.dotNet = true;
		HttpTransportSE ht = new HttpTransportSE(
				SOAP_ADDRESS_ONLINE_THEMES);
		// Unlike loadThemes, any exception from the call is caught here, so a failed call always
		// reaches the parsing block.
		try {
			ht.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			SoapObject response = (SoapObject) envelope.getResponse();

			String names[] = new String[response.getPropertyCount()];

			for (int i = 0; i < response.getPropertyCount(); i++) {
				names[i] = response.getProperty(i).toString();
				// Entry names carry folder, category and package name: "folder_category-package.ext"
				// The category's "_" is the last one before the "-", as a package name may hold "_" too
				String baseName = names[i].substring(0, names[i].lastIndexOf("."));
				// For "Fonts_Cool-com.foo.cool.png" the base is "Fonts_Cool-com.foo.cool". The "_"
				// found by searching back from the "-" splits it into folder "Fonts" and category
				// "Cool", so folderName becomes "Fonts/Cool". An entry without "-" makes both
				// searches return -1, substring throws, and the loop ends through the catch.
				String folderName = baseName.substring(0, baseName.lastIndexOf("_", baseName.lastIndexOf("-")));
				folderName = folderName.trim() + "/"
						+ baseName.substring(baseName.lastIndexOf("_", baseName.lastIndexOf("-")) + 1,
								baseName.lastIndexOf("-"));

				// The package name is everything after the last "-", here "com.foo.cool". It is
				// the value checked for installation and used in the store address.
				String onlinePackName = baseName.substring(
						baseName.lastIndexOf("-") + 1, baseName.length());
				if (!isPackageInstalled(onlinePackName)) {

					// fileName is the whole base name, including folder and category. Its last dot
					// segment, "cool", becomes the display name "Cool", and fileName also forms
					// the preview image file name.
					String fileName = names[i]
							.substring(0, names[i].lastIndexOf("."));

					String showingPackName = fileName.substring(
							fileName.lastIndexOf(".") + 1,
							fileName.length());
					showingPackName = showingPackName.substring(0, 1)
							.toUpperCase()
							+ showingPackName.substring(1,
									showingPackName.length());

					// An entry is kept when the trimmed key equals its "folder/category" path, or
					// when the entry is filed under "All/All", which makes it show for every key.
					// A null key throws here, and the catch returns the themes gathered so far.
					if (key.trim().equals(folderName)
							|| (folderName.equals("All/All"))) {
						
						themeUrls
								.add(new ThemeInfo(
										showingPackName + " Theme",
										"http://apps.themeportal.example/admin/apps/"
												+AppConstants.packageName+"/"
												+"Recommanded/"
												+ fileName + ".png",
										"http://play.google.com/store/apps/details?id="
												+ onlinePackName));
					}
				}
			}
			return themeUrls;
		} catch (SoapFault e1) {

		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return themeUrls;
	}

	/**
	 * Builds preview image URLs without contacting the service. There are seven files, m1.png to
	 * m7.png, under the online themes folder and packName, so packName "neon" gives paths ending
	 * "/neon/m1.png" through "/neon/m7.png".
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] getPreviewUrls( String packName) {
		if (AppSettings.permitAllThreadPolicy) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Fixed count of preview images; both the array length and the m1 to m7 suffixes come from
		// it.
		int totalImages = 7;		
		
try{
			
		
        String urls[] = new String[totalImages];

		for (int i = 0; i < totalImages; i++) {
			urls[i] = "http://apps.themeportal.example/admin/apps/"+AppConstants.packageName+"/"+AppConstants.onlineThemesFolder+"/"+packName + "/m" + (i+1) + ".png";
		}

		return urls;
}
catch(Exception ex){
	String urls[] = new String[0];
	return urls;
	
}

	}

	/**
	 * Returns the raw entry names for any package id and folder. The loaders always send
	 * AppConstants.packageName, while this method sends the given packageName and applies no
	 * installed check or parsing.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] getPackageNames( String packageName, String folder) {
		if (AppSettings.permitAllThreadPolicy) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String OPERATION_NAME = "GetAppsData";
		final String WSDL_TARGET_NAMESPACE_ONLINE_THEMES = "GetAppsData";
		final String SOAP_ADDRESS_ONLINE_THEMES = "https://apps.themeportal.example/AppDataAccessService.asmx?WSDL";


		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE_ONLINE_THEMES, OPERATION_NAME);

		// Create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		PropertyInfo propUserId = new PropertyInfo();
		propUserId.setName("UserId");
		propUserId.setValue(AppConstants.contactEmail);
		request.addProperty(propUserId);
		PropertyInfo propPassword = new PropertyInfo();
		propPassword.setName("Password");
		propPassword.setValue(AppConstants.contactPassword);
		request.addProperty(propPassword);

		PropertyInfo propPackageId = new PropertyInfo();
		propPackageId.setName("PackageId");
		propPackageId.setValue(packageName);
		request.addProperty(propPackageId);
		PropertyInfo propType = new PropertyInfo();
		propType.setName("FolderName");
		propType.setValue(folder);
		request.addProperty(propType);

		envelope.setOutputSoapObject(request);

		PropertyInfo propCallActionName = new PropertyInfo();
		propCallActionName.setName("CallActionName");
		propCallActionName.setValue("name");
		request.addProperty(propCallActionName);

		envelope.dotNet = true;

		HttpTransportSE ht = new HttpTransportSE(
				SOAP_ADDRESS_ONLINE_THEMES);
		try {

			ht.call(SOAP_ACTION, envelope);

		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}
		// On a fault or any other error, including a missing response after a failed call, an
		// empty array is returned, so an empty folder and a failure look the same to callers.
		try {
			SoapObject response = (SoapObject) envelope.getResponse();

			String names[] = new String[response.getPropertyCount()];

			// Each property is converted with toString, so names holds the entry strings exactly
			// as the service sent them, in response order.
			for (int i = 0; i < response.getPropertyCount(); i++) {
				names[i] = response.getProperty(i).toString();
			}

			return names;

		} catch (SoapFault a) {

			String names[] = new String[0];
			return names;

		} catch (Exception ex) {
			String names[] = new String[0];
			return names;
		}

	}
	
	/**
	 * Lists the entries the service returns for folderName under the app's own package id. The
	 * result has the same form as getPackageNames, with an empty array on any failure.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] getFolderNames(String type, String folderName) {
		if (AppSettings.permitAllThreadPolicy) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String OPERATION_NAME = "GetAppsData";
		final String WSDL_TARGET_NAMESPACE_ONLINE_THEMES = "GetAppsData";
		final String SOAP_ADDRESS_ONLINE_THEMES = "https://apps.themeportal.example/AppDataAccessService.asmx?WSDL";


		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE_ONLINE_THEMES, OPERATION_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		PropertyInfo propUserId = new PropertyInfo();
		propUserId.setName("UserId");
		propUserId.setValue(AppConstants.contactEmail);
		request.addProperty(propUserId);
		PropertyInfo propPassword = new PropertyInfo();
		propPassword.setName("Password");
		propPassword.setValue(AppConstants.contactPassword);
		request.addProperty(propPassword);

		PropertyInfo propPackageId = new PropertyInfo();
		propPackageId.setName("PackageId");
		propPackageId.setValue(AppConstants.packageName);
		request.addProperty(propPackageId);
		
		PropertyInfo propType = new PropertyInfo();
		propType.setName("FolderName");
		propType.setValue(folderName);
		request.addProperty(propType);
		
		PropertyInfo propCallActionName = new PropertyInfo();
		propCallActionName.setName("CallActionName");
		propCallActionName.setValue("name");
		request.addProperty(propCallActionName);

		envelope.setOutputSoapObject(request);

		envelope.dotNet = true;

		HttpTransportSE ht = new HttpTransportSE(
				SOAP_ADDRESS_ONLINE_THEMES);
		try {

			ht.call(SOAP_ACTION, envelope);

		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}
		try {
			SoapObject response = (SoapObject) envelope.getResponse();

			String names[] = new String[response.getPropertyCount()];

			for (int i = 0; i < response.getPropertyCount(); i++) {
				names[i] = response.getProperty(i).toString();
			}

			return names;

		} catch (SoapFault a) {

			String names[] = new String[0];
			return names;

		} catch (Exception ex) {
			String names[] = new String[0];
			return names;
		}

	}
	
}
