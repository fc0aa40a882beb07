/*
 * Holds seven boolean commit preferences, each bound to its own key in the given settings node
 * with its own default. Getters and setters go straight to the underlying option objects, so this
 * class keeps no copies of its own.
 */
package norterex;

public final class CommitOptions {
	private final BooleanOption missingFiles;
	private final BooleanOption untrackedFiles;
	private final BooleanOption preferStaged;
	private final BooleanOption monospaceFont;
	private final BooleanOption messageLineLimits;
	private final BooleanOption trimMessage;
	private final BooleanOption disabled;

	/**
	 * Defaults: missing, preferStaged, monospaceFont and trimMessage start true; untracked,
	 * messageLineLimits and disabled start false.
	 */
	public CommitOptions ( final SettingsNode config ) {
		missingFiles = new BooleanOption ( "missing", true, config );
		untrackedFiles = new BooleanOption ( "untracked", false, config );
		preferStaged = new BooleanOption ( "preferStaged", true, config );
		monospaceFont = new BooleanOption ( "monospaceFont", true, config );
		messageLineLimits = new BooleanOption ( "messageLineLimits", false, config );
		trimMessage = new BooleanOption ( "trimMessage", true, config );
		disabled = new BooleanOption ( "disabled", false, config );
	}

	public boolean isMissingFiles() {
		return missingFiles.get();
	}

	public void setMissingFiles ( final boolean missingFiles ) {
		this.missingFiles.set ( missingFiles );
	}

	public boolean isUntrackedFiles() {
		return untrackedFiles.get();
	}

	public void setUntrackedFiles ( final boolean untrackedFiles ) {
		this.untrackedFiles.set ( untrackedFiles );
	}

	public boolean isPreferStaged() {
		return preferStaged.get();
	}

	public void setPreferStaged ( final boolean preferStaged ) {
		this.preferStaged.set ( preferStaged );
	}

	public boolean isMonospaceFont() {
		return monospaceFont.get();
	}

	/**
	 * The setter's parameter name differs from the key, but it writes the monospaceFont option.
	 */
	public void setMonospaceFont ( final boolean useCommitFont ) {
		this.monospaceFont.set ( useCommitFont );
	}

	public boolean isMessageLineLimits() {
		return messageLineLimits.get();
	}

	public void setMessageLineLimits ( final boolean showMessageLineLimits ) {
		this.messageLineLimits.set ( showMessageLineLimits );
	}

	public boolean isTrimMessage() {
		return trimMessage.get();
	}

	public void setTrimMessage ( final boolean msgTrim ) {
		this.trimMessage.set ( msgTrim );
	}

	/**
	 * Whether committing is switched off for the repository; off by default.
	 */
	public boolean isDisabled() {
		return disabled.get();
	}
}
