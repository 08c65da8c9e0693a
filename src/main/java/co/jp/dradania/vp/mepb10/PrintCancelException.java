/*
 * Marks a cancelled print for one PrintTask, whose reference is fixed when the exception is
 * created.
 */
package co.jp.dradania.vp.mepb10;

/**
 * Checked exception that records the PrintTask it belongs to. It has no message or cause.
 */
class PrintCancelException extends Exception {
	
	final PrintTask owner;

	PrintCancelException(PrintTask owner) {
		super();
		this.owner = owner;
	}
}
