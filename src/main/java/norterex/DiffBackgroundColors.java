/*
 * Stores six background colour preferences for diff highlighting: modified, added and removed,
 * each in a plain and a CS variant, all kept in one SettingsNode. Two presets fill them through
 * apply. applyDefaultColors gives the plain entries their own values and the CS entries the shared
 * colours. applyCompareColors gives both variants of each kind the same shared colour. The getters
 * and setters delegate straight to each ColorPreference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DiffBackgroundColors extends ThemeSettings {
	/**
	 * These static ColorSetting instances are shared by every DiffBackgroundColors object and by
	 * both presets.
	 */
	private static ColorSetting redColor = new ColorSetting(255, 200, 200);
	private static ColorSetting greenColor = new ColorSetting(190, 240, 190);
	private static ColorSetting blueColor = new ColorSetting(200, 200, 255);
	private final ColorPreference backgroundModified;
	private final ColorPreference backgroundAdded;
	private final ColorPreference backgroundRemoved;
	private final ColorPreference backgroundModifiedCS;
	private final ColorPreference backgroundAddedCS;
	private final ColorPreference backgroundRemovedCS;

	public DiffBackgroundColors() {
		this(PreferenceStoreFactory.create());
	}

	/**
	 * The same store is passed to ThemeSettings and to all six preferences, each under its own
	 * key.
	 */
	protected DiffBackgroundColors(SettingsNode store) {
		super(store);
		backgroundModified = new ColorPreference(store, "backgroundModified");
		backgroundAdded = new ColorPreference(store, "backgroundAdded");
		backgroundRemoved = new ColorPreference(store, "backgroundRemoved");
		backgroundModifiedCS = new ColorPreference(store, "backgroundModifiedCS");
		backgroundAddedCS = new ColorPreference(store, "backgroundAddedCS");
		backgroundRemovedCS = new ColorPreference(store, "backgroundRemovedCS");
	}

	/**
	 * Runs the ThemeSettings defaults first. Modified and added use redColor and greenColor only
	 * for their CS variants. The removed CS variant gets its own value instead of blueColor.
	 */
	@Override
	public void applyDefaultColors() {
		super.applyDefaultColors();
		apply(backgroundModified, new ColorSetting(136, 45, 45));
		apply(backgroundModifiedCS, redColor);
		apply(backgroundAdded, new ColorSetting(31, 118, 53));
		apply(backgroundAddedCS, greenColor);
		apply(backgroundRemoved, new ColorSetting(35, 85, 135));
		apply(backgroundRemovedCS, new ColorSetting(200, 227, 255));
	}

	/**
	 * Every entry gets redColor, greenColor or blueColor by kind, so the plain and CS variants end
	 * up the same.
	 */
	@Override
	public void applyCompareColors() {
		super.applyCompareColors();
		apply(backgroundModified, redColor);
		apply(backgroundModifiedCS, redColor);
		apply(backgroundAdded, greenColor);
		apply(backgroundAddedCS, greenColor);
		apply(backgroundRemoved, blueColor);
		apply(backgroundRemovedCS, blueColor);
	}

	public @NotNull ColorSetting getBackgroundModified() {
		return backgroundModified.get();
	}

	public void setBackgroundModified(ColorSetting color) {
		backgroundModified.set(color);
	}

	public @NotNull ColorSetting getBackgroundAdded() {
		return backgroundAdded.get();
	}

	public void setBackgroundAdded(ColorSetting color) {
		backgroundAdded.set(color);
	}

	public @NotNull ColorSetting getBackgroundRemoved() {
		return backgroundRemoved.get();
	}

	public void setBackgroundRemoved(ColorSetting color) {
		backgroundRemoved.set(color);
	}

	public @NotNull ColorSetting getBackgroundModifiedCS() {
		return backgroundModifiedCS.get();
	}

	public void setBackgroundModifiedCS(ColorSetting color) {
		backgroundModifiedCS.set(color);
	}

	public @NotNull ColorSetting getBackgroundAddedCS() {
		return backgroundAddedCS.get();
	}

	public void setBackgroundAddedCS(ColorSetting color) {
		backgroundAddedCS.set(color);
	}

	public @NotNull ColorSetting getBackgroundRemovedCS() {
		return backgroundRemovedCS.get();
	}

	public void setBackgroundRemovedCS(ColorSetting color) {
		backgroundRemovedCS.set(color);
	}
}
