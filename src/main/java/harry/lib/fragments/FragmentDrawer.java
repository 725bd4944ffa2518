/*
 * Navigation drawer menu: it inflates the drawer layout, registers this fragment as click handler
 * for seven rows, and on each tap closes the drawer held statically by StylishStartActivity before
 * opening the matching screen. Theme and photo screens are started through the fragment's
 * startActivityForResult with request codes 6 and 7. Fonts, language, dictionary and settings use
 * plain startActivity, and the share row opens a system chooser. The click path needs
 * StylishStartActivity.drawerLayout and StylishStartActivity.activity to be set before any tap.
 */
package harry.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishChoosePhotoActivity;
import harry.keyboard.stylishkeyboard.StylishDictionaryActivity;
import harry.keyboard.stylishkeyboard.StylishFontSetActivity;
import harry.keyboard.stylishkeyboard.StylishKeypadSettingActivity;
import harry.keyboard.stylishkeyboard.StylishLangActivity;
import harry.keyboard.stylishkeyboard.StylishStartActivity;
import harry.lib.online.StylishListOnlineThemeActivity;

public class FragmentDrawer extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.sfragment_navigation_drawer, container, false);
        // Each row id listed here must also appear as a case in onClick, or a tap only closes the
        // drawer.
        view.findViewById(R.id.llFonts).setOnClickListener(this);
        view.findViewById(R.id.llImages).setOnClickListener(this);
        view.findViewById(R.id.llLang).setOnClickListener(this);
        view.findViewById(R.id.llSetting).setOnClickListener(this);
        view.findViewById(R.id.llTellFrnds).setOnClickListener(this);
        view.findViewById(R.id.llThemes).setOnClickListener(this);
        view.findViewById(R.id.llDict).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
    	// Closing happens before the switch, so the drawer shuts for every tapped row, including a
    	// share attempt that fails silently below.
    	StylishStartActivity.drawerLayout.closeDrawer(Gravity.LEFT);
    	switch (v.getId()) {
		case R.id.llThemes:
			// The intent variable declared in this case is reused by the later cases because all
			// cases share one switch scope; contexts come from the static start activity rather
			// than this fragment.
			Intent  i = new Intent(StylishStartActivity.activity, StylishListOnlineThemeActivity.class);
			startActivityForResult(i, 6);
			break;
		case R.id.llImages:
			i = new Intent(StylishStartActivity.activity, StylishChoosePhotoActivity.class);
			
			i.putExtra("NotificationFlg", false);
			startActivityForResult(i, 7);
			break;
			
		case R.id.llFonts:
			i = new Intent(StylishStartActivity.activity, StylishFontSetActivity.class);
			i.putExtra("fontflg", false);
			startActivity(i);
			break;
			
		case R.id.llLang:
			i = new Intent(StylishStartActivity.activity, StylishLangActivity.class);
			
			startActivity(i);
			break;
			
		case R.id.llDict:
			i = new Intent(StylishStartActivity.activity, StylishDictionaryActivity.class);
			
			startActivity(i);
			break;
			
		case R.id.llSetting:
			i = new Intent(StylishStartActivity.activity, StylishKeypadSettingActivity.class);
			i.putExtra("backflg", false);
			startActivity(i);
			break;
			
		case R.id.llTellFrnds:
			try{
				// Builds a plain-text share with the app name as subject and sends it through a
				// chooser; any exception is caught and ignored, so a failed share leaves nothing
				// but the closed drawer.
				i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				String shareText = getResources().getString(R.string.share_message);
				// The package name is appended with no separator, so share_message must end with
				// whatever text should come before it.
				shareText = shareText + "harry.keyboard.stylishkeyboard";
				i.putExtra(Intent.EXTRA_TEXT, shareText); 
				startActivity(Intent.createChooser(i, "Choose one")); 
			}catch(Exception e) {
				}
			break;
			
		}
    }

}
