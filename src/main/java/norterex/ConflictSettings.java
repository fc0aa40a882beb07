/*
 * Typed access to two boolean conflict preferences held in the given PreferenceStore. Each getter
 * and setter passes straight through to its BooleanOption.
 */
package norterex;

public final class ConflictSettings extends PreferenceGroup {
	private final BooleanOption showExternalResolveDialog;
	private final BooleanOption swapOursTheirsOnRebase;

	public ConflictSettings(PreferenceStore store) {
		super(store);
		// Built with true here and with false for the swap option below.
		this.showExternalResolveDialog = new BooleanOption("showExternalResolveDialog", true, store);
		this.swapOursTheirsOnRebase = new BooleanOption("swapOursTheirsOnRebase", false, store);
	}

	public boolean isShowExternalResolveDialog() {
		return this.showExternalResolveDialog.get();
	}

	public void setShowExternalResolveDialog(boolean value) {
		this.showExternalResolveDialog.set(value);
	}

	public boolean isSwapOursTheirsOnRebase() {
		return this.swapOursTheirsOnRebase.get();
	}

	public void setSwapOursTheirsOnRebase(boolean value) {
		this.swapOursTheirsOnRebase.set(value);
	}
}
