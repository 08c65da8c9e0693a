/*
 * Shows the settings screen with its title and builds its preferences from the setting_pref XML
 * resource.
 */
package co.jp.dradania.vp.mepb10;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingPrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_setting);
		addPreferencesFromResource(R.xml.setting_pref);
	}
}
