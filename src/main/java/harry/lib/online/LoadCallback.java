/*
 * Receives loaded theme lists, preview URL arrays and a final new-themes flag.
 */
package harry.lib.online;

import java.util.ArrayList;

public interface LoadCallback
{
	void onThemesLoaded(ArrayList<ThemeInfo> result);
	void onUrlsLoaded(String[] strings);
	void onComplete(boolean hasNewThemes);
}
