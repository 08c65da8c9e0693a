/*
 * Hands a formatted timestamp back to the calling screen. The tapped row picks a template from a
 * string array, formatDateWithEra turns it into text, and the text is returned in the "Phrase"
 * extra before the activity finishes.
 */
package co.jp.dradania.vp.mepb10;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PhraseTimeStampItemClickListener
        implements AdapterView.OnItemClickListener {
    final PhraseTimeStampListActivity activity;

    PhraseTimeStampItemClickListener(PhraseTimeStampListActivity phraseTimeStampListActivity) {
        this.activity = phraseTimeStampListActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes both the string array and formatDateWithEra, so both must follow the
        // list's order.
        this.activity.phraseText = this.activity.formatDateWithEra(this.activity.getResources().getStringArray(R.array.list_timestamp_values)[position], position);
        Intent intent = new Intent();
        intent.putExtra("Phrase", this.activity.phraseText);
        // When this activity runs inside a parent, the result is set on the parent, since that is
        // the activity its caller receives a result from.
        if (this.activity.getParent() != null) {
            this.activity.getParent().setResult(Activity.RESULT_OK, intent);
        } else {
            this.activity.setResult(Activity.RESULT_OK, intent);
        }
        this.activity.finish();
    }
}
