/*
 * Forwards git progress text to the owning command's listener and drops numeric progress.
 */
package norterex;

class CheckoutProgress implements ProgressDisplay {
	final CheckoutCommand owner;

	CheckoutProgress(CheckoutCommand command) {
		this.owner = command;
	}

	@Override
	public void setProgress(long done, long total) {
	}

	@Override
	public void setText(String text) {
		this.owner.progressListener.setText(text);
	}
}
