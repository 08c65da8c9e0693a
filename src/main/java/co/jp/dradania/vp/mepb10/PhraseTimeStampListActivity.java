/*
 * Lists the strings loaded for phrase group 0 and formats the current time by a date pattern.
 * onCreate sets the layout, creates the phrase index and then fills the list, whose item clicks go
 * to a PhraseTimeStampItemClickListener. formatDateWithEra formats the time with the pattern, then
 * for two Japanese date patterns prefixes the era year from formatEraYear.
 */
package co.jp.dradania.vp.mepb10;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PhraseTimeStampListActivity extends PhraseListBaseActivity {

	String formatDateWithEra(String pattern, int settingJST12h24hNo) {
		Date currentTime = new Date();
		String timeString;
		// This pattern is built by hand because it uses lowercase dotted markers, which
		// SimpleDateFormat does not produce.
		if (pattern.equals("h:mm ap")) {
			// a.m./p.m. 表記
			String dateStr = (new SimpleDateFormat("h:mm")).format(currentTime);
			// Hours before noon get a.m., so 11:59 gives "11:59 a.m." and 12:05 gives "12:05
			// p.m.".
			if (currentTime.getHours() < 12) {
				dateStr = dateStr + " a.m.";
			} else {
				dateStr = dateStr + " p.m.";
			}
			timeString = dateStr;
		} else if (pattern.equals("h:mm a") || pattern.equals("a h:mm")) {
			// Locale.US makes the marker "AM" or "PM" whatever the device locale is.
			timeString = (new SimpleDateFormat(pattern, Locale.US)).format(currentTime);
		} else {
			timeString = (new SimpleDateFormat(pattern)).format(currentTime);
		}

		// 西暦を和暦に変換
		Date curDate = Calendar.getInstance().getTime();
		// The year comes from a second clock read, separate from the time formatted above.
		int curYear = Integer.valueOf((new SimpleDateFormat("yyyy")).format(curDate));

		// On 20240315, ".M.d" first gives ".3.15" and the prefix makes it "R6.3.15"; "年M月d日" gives
		// "令和6年3月15日".
		if (pattern.equals(".M.d")) {
			timeString = formatEraYear(curYear,
					new SimpleDateFormat("yyyyMMdd").format(curDate), true)
					+ timeString;
		} else if (pattern.equals("年M月d日")) {
			timeString = formatEraYear(curYear,
					new SimpleDateFormat("yyyyMMdd").format(curDate), false)
					+ timeString;
		}
		return timeString;
	}

	@Override
	protected void populatePhraseList() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_list_item_1);
		// Each loaded string becomes one row, in order, in the platform's single-line item layout.
		String[] strings = loadGroupPhrases(0);
		for (int i = 0; i < strings.length; i++) {
			arrayAdapter.add(strings[i]);
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(arrayAdapter);

		// リスナの登録
		listView.setOnItemClickListener(new PhraseTimeStampItemClickListener(
				this));
	}

	// 和暦の年を文字列に変換
	public String formatEraYear(int curYear, String curDate, boolean isEN) {
		// yyyyMMdd strings compare correctly as integers because their digits run from year to
		// day. Dates from 19261225 to 19890107 map to Showa (year minus 1925, so 1988 gives 63).
		// Dates from 19890108 to 20190430 map to Heisei (year minus 1988, so 1989 gives 1), and
		// dates from 20190501 on to Reiwa (year minus 2018, so 2019 gives 1). Earlier dates keep
		// the western year.
		if ((Integer.parseInt(curDate) > 19261224)
				&& (Integer.parseInt(curDate) < 19890108)) {
			return (isEN) ? "S" + String.valueOf(curYear - 1925) : "昭和"
					+ String.valueOf(curYear - 1925);

		} else if (Integer.parseInt(curDate) > 20190430) {
			return (isEN) ? "R" + String.valueOf(curYear - 2018) : "令和"
					+ String.valueOf(curYear - 2018);

		} else if (Integer.parseInt(curDate) > 19890107) {
			return (isEN) ? "H" + String.valueOf(curYear - 1988) : "平成"
					+ String.valueOf(curYear - 1988);
		} else {
			return String.valueOf(curYear);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		setTitle(R.string.menu_timestamp);

		// The phrase index is assigned before populatePhraseList, which loads the phrases to show.
		phraseIndex = new PhraseIndex(this, 1);
		populatePhraseList();
	}
}
