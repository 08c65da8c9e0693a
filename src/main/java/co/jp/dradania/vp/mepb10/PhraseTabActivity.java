/*
 * Shows a tab screen with one tab, whose content is the preset phrase list, and reselects the tab
 * index kept in a PrintSettings object created at startup. When the activity finishes, onPause
 * stores the current tab index back through that object.
 */
package co.jp.dradania.vp.mepb10;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class PhraseTabActivity extends TabActivity {

	PrintSettings tabState;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
	final Resources res;

		super.onCreate(saveInstanceState);
        setContentView(R.layout.phrase_tab);
		setTitle(R.string.text_phrase);

		tabState = new PrintSettings(this);

		res = getResources();
		TabHost tabHost = getTabHost();

		// プリセットタブの作製
		TabSpec tsPreset = tabHost.newTabSpec(getString(R.string.text_preset)).setIndicator(getString(R.string.text_preset),res.getDrawable(R.drawable.ic_tab_phrase_preset)).setContent(new Intent(this,PhrasePresetListActivity.class));
		tabHost.addTab(tsPreset);
		tabHost.setCurrentTab(tabState.getCurrentTab());
	}

	// 終了時に現在のタブを保存
	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity saves, so a pause to another screen leaves the stored tab as
		// it was.
		if (isFinishing()) {
			tabState.setCurrentTab(getTabHost().getCurrentTab());
			tabState.saveCurrentTab();
		}
	}
}
