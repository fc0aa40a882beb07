/*
 * Immutable set of three options: an allowed flag, an enabled flag and a TimestampPrecision
 * strategy. DEFAULT has allowed true and enabled false. It shares TimestampPrecision.DEFAULT with
 * the two-argument constructor.
 */
package norterex;

public class ConfigOptions {

	/**
	 * The default options.
	 */
	public static final ConfigOptions DEFAULT = new ConfigOptions(true, false, TimestampPrecision.DEFAULT);


	private final boolean allowed;
	private final boolean enabled;
	private final TimestampPrecision strategy;

	public ConfigOptions(boolean allowed, boolean enabled) {
		this(allowed, enabled, TimestampPrecision.DEFAULT);
	}

	public ConfigOptions(boolean allowed, boolean enabled, TimestampPrecision strategy) {
		this.allowed = allowed;
		this.enabled = enabled;
		this.strategy = strategy;
	}


	public boolean isAllowed() {
		return allowed;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public TimestampPrecision getStrategy() {
		return strategy;
	}
}
