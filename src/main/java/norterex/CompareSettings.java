/*
 * Holds the user's compare options backed by a SettingsNode and exposes them as getters, setters
 * and BooleanSetting handles. getCompareOptions and saveTo turn the current values into a
 * CompareOptions snapshot for the diff engine. The setters for inner-line type, trimming,
 * splitting and coalescing act only when the value actually changes, and then ask a
 * RecompareListener to rerun the comparison. Text settings live in a child node named
 * "textSettings".
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareSettings implements CopyableSettings, WritableSettings {
	private final SettingsNode settingsStore;
	private final TextSettings textSettings;
	private final WhitespaceSettings whitespaceSettings;
	private final BooleanSetting ignoreLineSeparators;
	private final BooleanSetting ignoreCaseChanges;
	private final BooleanSetting trimInnerLineChanges;
	private final BooleanSetting unifiedScrollBarVisible;
	private final BooleanSetting splitLeadingAndTrailing;
	private final BooleanSetting coalesceNearbyChangeBlocks;
	private InnerLineComparison innerLineComparisonType = InnerLineComparison.DEFAULT;

	/**
	 * Pairs the given settings with a freshly constructed instance, which is backed by a new store
	 * from PreferenceStoreFactory.
	 */
	public static @NotNull Holder<CompareSettings> createHolder(@NotNull CompareSettings compareSettings) {
		return new Holder<>(compareSettings, new CompareSettings());
	}

	public CompareSettings() {
		this(PreferenceStoreFactory.create());
	}

	public CompareSettings(@NotNull SettingsNode settingsStore) {
		whitespaceSettings = new WhitespaceSettings();
		innerLineComparisonType = InnerLineComparison.DEFAULT;
		this.settingsStore = settingsStore;
		textSettings = new TextSettings(settingsStore.getOrCreateChild("textSettings"));
		// The older boolean key "ignoreWhitespaces", when true, turns the in-memory default into
		// ALL before the typed "whitespaceIgnoreType" lookup runs. The legacy flag therefore only
		// shapes the default that the lookup is given, and Assertions.check guards the value that
		// comes back.
		ignoreLineSeparators = new BooleanSetting("ignoreLineSeparators", true, settingsStore);
		if(settingsStore.getBoolean("ignoreWhitespaces", false)) {
			whitespaceSettings.set(WhitespaceIgnoreType.ALL);
		}

		whitespaceSettings.set(Assertions.check(WhitespaceIgnoreType.getValue("whitespaceIgnoreType", whitespaceSettings.get(), settingsStore)));
		ignoreCaseChanges = new BooleanSetting("ignoreCaseChanges", false, settingsStore);
		trimInnerLineChanges = new BooleanSetting("trimInnerLineChanges", true, settingsStore);
		unifiedScrollBarVisible = new BooleanSetting("unifiedScrollBarVisibleOption", true, settingsStore);
		// The field initializer's DEFAULT is passed as the fallback for the stored inner-line
		// type.
		innerLineComparisonType = InnerLineComparison.getValue("innerLineComparisonType", innerLineComparisonType, settingsStore);
		splitLeadingAndTrailing = new BooleanSetting("splitLeadingAndTrailingAdditionsAndRemovals", false, settingsStore);
		coalesceNearbyChangeBlocks = new BooleanSetting("coalesceNearbyChangeBlocks", true, settingsStore);
	}

	/**
	 * Copies every option field by field. The inner-line type is set with a null listener, so
	 * copying never triggers a recompare, while the whitespace type is persisted to this store
	 * through setWhitespaceIgnoreType.
	 */
	public void copyFrom(@NotNull CompareSettings compareSettings) {
		textSettings.copyFrom(compareSettings.textSettings);
		ignoreLineSeparators.setValue( compareSettings.ignoreLineSeparators.getValue());
		setWhitespaceIgnoreType(compareSettings.getWhitespaceIgnoreType());
		ignoreCaseChanges.setValue(compareSettings.ignoreCaseChanges.getValue());
		trimInnerLineChanges.setValue(compareSettings.trimInnerLineChanges.getValue());
		unifiedScrollBarVisible.setValue( compareSettings.unifiedScrollBarVisible.getValue());
		setInnerLineComparisonType( compareSettings.innerLineComparisonType, null);
		splitLeadingAndTrailing.setValue(compareSettings.splitLeadingAndTrailing.getValue());
		coalesceNearbyChangeBlocks.setValue(compareSettings.coalesceNearbyChangeBlocks.getValue());
	}

	@Override
	public void saveTo(@NotNull OptionsWriter writer) {
		writer.write(getCompareOptions());
		textSettings.saveTo(writer);
	}

	/**
	 * Builds a new snapshot on each call. It leaves out ignoreLineSeparators and the unified
	 * scroll bar flag, which are only reachable through their option getters.
	 */
	public CompareOptions getCompareOptions() {
		return new CompareOptions(whitespaceSettings.get(), isIgnoreCaseChanges(), isTrimInnerLineChanges(), innerLineComparisonType, new InnerLineOptions(splitLeadingAndTrailing.getValue(), coalesceNearbyChangeBlocks.getValue()));
	}

	public @NotNull InnerLineComparison getInnerLineComparisonType() {
		return innerLineComparisonType;
	}

	/**
	 * On a real change the value is stored under "innerLineComparisonType" before the recompare. A
	 * null listener just skips the recompare.
	 */
	public void setInnerLineComparisonType(InnerLineComparison type, @Nullable RecompareListener listener) {
		if(type != innerLineComparisonType) {
			innerLineComparisonType = type;
			InnerLineComparison.putValue("innerLineComparisonType", type, settingsStore);
			if(listener != null) {
				listener.recompare();
			}

		}
	}

	public boolean isSplitLeadingAndTrailing() {
		return splitLeadingAndTrailing.getValue();
	}

	/**
	 * Unlike the trim and inner-line setters, this one and setCoalesceNearbyChangeBlocks call the
	 * listener with no null check, so a caller that changes the value must pass one.
	 */
	public void setSplitLeadingAndTrailing(boolean value, RecompareListener listener) {
		if(splitLeadingAndTrailing.getValue() != value) {
			splitLeadingAndTrailing.setValue( value);
			listener.recompare();
		}
	}

	public boolean isCoalesceNearbyChangeBlocks() {
		return coalesceNearbyChangeBlocks.getValue();
	}

	public void setCoalesceNearbyChangeBlocks(boolean value, RecompareListener listener) {
		if(coalesceNearbyChangeBlocks.getValue() != value) {
			coalesceNearbyChangeBlocks.setValue( value);
			listener.recompare();
		}
	}

	public boolean isIgnoreLineSeparators() {
		return ignoreLineSeparators.getValue();
	}

	public boolean isTrimInnerLineChanges() {
		return trimInnerLineChanges.getValue();
	}

	public void setTrimInnerLineChanges(boolean value, @Nullable RecompareListener listener) {
		if(value != isTrimInnerLineChanges()) {
			trimInnerLineChanges.setValue( value);
			if(listener != null) {
				listener.recompare();
			}

		}
	}

	public @NotNull TextSettings getTextSettings() {
		return textSettings;
	}

	public @NotNull BooleanSetting getIgnoreLineSeparatorsOption() {
		return ignoreLineSeparators;
	}

	public @NotNull WhitespaceIgnoreType getWhitespaceIgnoreType() {
		return whitespaceSettings.get();
	}

	/**
	 * Persists on every call, even when the type is unchanged, and never triggers a recompare.
	 */
	public void setWhitespaceIgnoreType(@NotNull WhitespaceIgnoreType type) {
		whitespaceSettings.set(type);
		WhitespaceIgnoreType.putValue("whitespaceIgnoreType", type, settingsStore);
	}

	public @NotNull WhitespaceSettings getWhitespaceSettings() {
		return whitespaceSettings;
	}

	public @NotNull BooleanSetting getIgnoreCaseChangesOption() {
		return ignoreCaseChanges;
	}

	public @NotNull BooleanSetting getUnifiedScrollBarVisibleOption() {
		return unifiedScrollBarVisible;
	}

	private boolean isIgnoreCaseChanges() {
		return ignoreCaseChanges.getValue();
	}

	/**
	 * Casts the argument, so any CopyableSettings that is not a CompareSettings throws
	 * ClassCastException.
	 */
	@Override
	public void copyFrom(@NotNull CopyableSettings settings) {
		copyFrom((CompareSettings)settings);
	}
}
