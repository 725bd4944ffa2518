/*
 * Shows a searchable list of the phone's contacts above the soft keyboard, so one can be shared
 * into the app given by the "pkgName" extra. onCreate sizes the list from the "kbdHeight" extra,
 * then loads contacts on a background task, or first asks for in-app consent, stored as
 * AppSettings.isContactReadPermission. The task fills the shared contacts list, and its UI-thread
 * completion sorts it and installs the adapter that the search box filters. The static instance
 * and AppSettings.isContactListOpen are set while the screen is open and cleared whenever it
 * closes or shares.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import harry.lib.contacts.adapter.ContactAdapter;
import harry.lib.contacts.adapter.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StylishContactListActivity extends Activity {

	RelativeLayout searchContainer, listContainer;
	/**
	 * Static handle to the open screen; it is set in onCreate and nulled in onBackPressed and
	 * shareContact, so it is non-null only while the list is shown.
	 */
	public static StylishContactListActivity instance;
	EditText searchInput;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	int screenWidth, screenHeight;
	ListView listView;
	List<ContactInfo> contacts;
	ContactAdapter contactAdapter;
	/**
	 * Target app for sharing; "none" means sharing is refused with a toast.
	 */
	String pkgName = "none";
	/**
	 * Height in pixels of the keyboard below this window; 0 when the extra is absent.
	 */
	int keyboardHeight = 0;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** For Showing Screen Always ON */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sactivity_contact_list);
		instance = this;
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception ex) {
		}

		// Global flag raised while the list is on screen; every exit path shown lowers it again.
		AppSettings.isContactListOpen = true;
		try {
			// Missing extras throw here and are ignored, leaving pkgName "none" and keyboardHeight
			// 0.
			pkgName = getIntent().getExtras().getString("pkgName");
			keyboardHeight = getIntent().getExtras().getInt("kbdHeight", 0);

		} catch (Exception ex) {
		}
		prefs = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton2);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Keeps the soft keyboard shown, matching the space reserved for it in the list height
		// below.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		listContainer = (RelativeLayout) findViewById(R.id.list_view);
		searchContainer = (RelativeLayout) findViewById(R.id.search_view);
		contacts = new ArrayList<ContactInfo>();
		listView = (ListView) findViewById(R.id.list);

		// SPACING FROM TOP
		searchInput = (EditText) findViewById(R.id.editText1);
		// The list gets the screen height minus the keyboard and the dpToPx(140) result: with a
		// 1920 px screen, a 700 px keyboard and dpToPx returning 420, the list is 800 px tall,
		// placed below the search bar.
		RelativeLayout.LayoutParams param_list = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight
						- (keyboardHeight + AppSettings
								.dpToPx(getApplicationContext(), 140.0F))
				);
		param_list.addRule(RelativeLayout.BELOW, searchContainer.getId());
		listContainer.setLayoutParams(param_list);
		// SPACING FROM TOP
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// The adapter only exists once contacts have been loaded
				if (contactAdapter != null) {
					contactAdapter.getFilter().filter(cs.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		// Consent is asked only once; after ALLOW is saved, later openings load directly.
		if (AppSettings.isContactReadPermission) {
			LoadContactsTask task = new LoadContactsTask();
			// On newer APIs the task runs on the thread-pool executor so other queued AsyncTasks
			// don't hold it back; the "run" argument is not read.
			if (AppSettings.supportsNewApis)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { "run" });
			else
				task.execute(new String[] { "run" });
		} else {
			showPermissionDialog();
		}
	}

	/**
	 * In-app consent dialog, separate from any system permission; the contact query itself can
	 * still fail, which ends in the empty-list toast.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialog.setTitle("Notification");
		alertDialog
				.setMessage("Allow "
						+ getResources().getString(R.string.app_name)
						+ " to access your contact list?"
						+ "\n\nWe do not use this for our personal Use.");
		alertDialog.setPositiveButton("ALLOW",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						// The consent is saved to both the in-memory flag and preferences before
						// loading starts, so the dialog is not shown again.
						AppSettings.isContactReadPermission = true;
						prefsEditor.putBoolean("isContactReadPermission", true);
						if (AppSettings.supportsNewApis) {
							prefsEditor.apply();
						} else
							prefsEditor.commit();
						dialog.dismiss();
						LoadContactsTask task = new LoadContactsTask();
						if (AppSettings.supportsNewApis)
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { "run" });
						else
							task.execute(new String[] { "run" });
					}
				});
		alertDialog.setNegativeButton("DENY",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Denying closes the screen through onBackPressed, which also clears the
						// open flag and hides the keyboard.
						onBackPressed();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Reads contacts off the UI thread behind a non-cancelable progress dialog that stays up until
	 * onPostExecute, or until the screen is destroyed.
	 */
	private class LoadContactsTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			return (loadContacts(args));

		}

		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		protected void onPostExecute(String value) {
			onContactsLoaded(value);
		}

		/**
		 * Runs on the background thread and appends to the shared contacts list. One entry is kept
		 * per name and stripped number; phones with several rows for the same number appear once.
		 */
		protected String loadContacts(String[] args) {
			Cursor phones = null;
			try {
				phones = StylishContactListActivity.this
						.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, null, null, null);
				while (phones.moveToNext()) {
					String name = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int phoneType = phones
							.getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// Removes parentheses, hyphens and spaces, so "(12) 345-678" becomes
					// "12345678"; other characters such as "+" are kept.
					String strippedNumber = phoneNumber.replaceAll("\\(", "")
							.replaceAll("\\)", "").replaceAll("\\-", "")
							.replaceAll("\\ ", "");
					ContactInfo info = new ContactInfo(name.trim(),
							strippedNumber.trim(), phoneType);
					boolean isAlreadyAdded = false;
					// Linear scan of every contact added so far, so loading grows quadratically
					// with the number of phone rows.
					for (ContactInfo i : contacts) {
						if (i.getName().equals(name.trim())
								&& i.getPhoneNumber().equals(strippedNumber)) {
							isAlreadyAdded = true;
						}
					}
					if (!isAlreadyAdded)
						contacts.add(info);
				}
				phones.close();
			} catch (Exception ex) {
				// Any failure, such as a null name or number, discards the whole list rather than
				// showing part of it, and closes the cursor.
				contacts.clear();
				if (phones != null)
					phones.close();
			}
			// The returned string is not inspected by onContactsLoaded.
			return "Executed";
		}

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(StylishContactListActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Please Wait");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void updateProgress(Void... values) {

		}

		/**
		 * Runs on the UI thread after loading; it always dismisses the dialog first. An empty list
		 * shows a toast and leaves no adapter, so the search box filters nothing.
		 */
		protected void onContactsLoaded(String value) {
			progressDialog.dismiss();
			try {
				if (contacts.size() >= 1) {
					// Case-insensitive order by name, so "adam" sorts before "Bob".
					Collections.sort(contacts, new ContactNameComparator());
					contactAdapter = new ContactAdapter(
							getApplicationContext(), contacts);
					listView.setAdapter(contactAdapter);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Sorry! Your contacts not Found. or Permission not Granted!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Raw Comparator, so compare casts both arguments to ContactInfo; it is only used on the
	 * contacts list here.
	 */
	public class ContactNameComparator implements Comparator {
		public int compareByName(ContactInfo o1, ContactInfo o2) {
			return o1.getName().toLowerCase().compareTo(
					o2.getName().toLowerCase());
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByName((ContactInfo) o1,
					(ContactInfo) o2);
		}
	}

	/**
	 * Sends shareBody as plain text. A package in either AppSettings share list receives it
	 * directly and this screen closes first; any other package gets the system chooser and the
	 * screen stays open.
	 */
	public void shareContact(String shareBody) {
		if (!pkgName.equals("none")) {
			if (AppSettings.sharePackages.contains(pkgName)
					|| AppSettings.moreSharePackages.contains(pkgName)) {
				// The open flag and static handle are cleared before finishing, just as in
				// onBackPressed.
				AppSettings.isContactListOpen = false;
				instance = null;
				finish();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				intent.setPackage(pkgName);
				// NEW_TASK with CLEAR_TASK starts the target app in a fresh task, since this
				// activity has already called finish().
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				// The flags here go on the wrapped intent; the chooser itself starts from this
				// activity.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(Intent.createChooser(sharingIntent,
						"Share Contact"));
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry! You can't share this contact", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Single exit path: it clears the global state, hides the keyboard using the search box's
		// window token, and finishes.
		AppSettings.isContactListOpen = false;
		instance = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		this.finish();
	}

	@Override
	protected void onStop() {
		// Leaving the screen for any reason finishes it, so a stale list is never resumed.
		onBackPressed();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here stops it from leaking its window if the screen closes while
		// contacts are still loading.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
