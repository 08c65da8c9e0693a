/*
 * Holds the TapeWidth9, TapeWidth12 and TapeWidth18 values parsed for one PhraseItem.
 */
package co.jp.dradania.vp.mepb10;

public class TapeWidths {
	public int tapeWidth18;
	public int tapeWidth12;
	public int tapeWidth9;
	final PhraseItem owner;

	public TapeWidths(PhraseItem phraseitem) {
		owner = phraseitem;
	}
}
