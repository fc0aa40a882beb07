/*
 * One configured external tool entry: a name, an ExternalCommand to launch, and filters deciding
 * which files, directories or commits it applies to. What an entry applies to comes partly from
 * the variables used in the command (checked by the has and matches methods) and partly from the
 * file pattern and target type that matches tests. FACTORY reads an entry from a PreferenceStore
 * and save writes one back under the same key names. The setters and FACTORY keep useForOpen and
 * waitUntilFinished from both being true.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileOpenSpec {

	/**
	 * Variables a command can contain. getValue gives the text used as default arguments, and
	 * getKey gives the name looked up among the command's variables.
	 */
	public static final PathSetting FILE_PATH_KEY;
	public static final PathSetting FILE_NAME_KEY;
	public static final PathSetting FILE_URI_KEY;
	public static final PathSetting SELECTION_FILE_KEY;
	public static final PathSetting ENCODING_KEY;
	public static final PathSetting REPOSITORY_ROOT_PATH_KEY;
	public static final PathSetting REMOTE_URL_KEY;
	public static final PathSetting COMMIT_KEY;
	public static final PathSetting COMMIT_2_KEY;
	public static final PathSetting FILE_OPEN_KEY;
	public static final PathSetting FILE_SAVE_KEY;
	public static final PathSetting DIR_SELECT_KEY;
	public static final SettingsFactory FACTORY;
	@Nullable
	private String identifier;
	private String name;
	private String filePattern;
	@NotNull
	private FileTarget targetType = FileTarget.BOTH;
	@Nullable
	private Boolean refsNotShas;
	private ExternalCommand fileStarter;
	/**
	 * Rebuilt only by setFilePattern. While it is null, for example after new FileOpenSpec() or
	 * create(), matches returns false.
	 */
	private transient Predicate patternMatcher;
	private boolean useForOpen;
	private boolean waitUntilFinished;
	@Nullable
	private KeystrokeBinding keystroke;
	private boolean requiresConfirmation;
	@Nullable
	private String confirmationMessage;

	/**
	 * The given arguments replace the file-path default that getFileStarter puts on a new command.
	 * The pattern and target type keep their initial values.
	 */
	public static FileOpenSpec create(String identifier, String name, String executable, String arguments) {
		FileOpenSpec spec = new FileOpenSpec();
		spec.setIdentifier(identifier);
		spec.setName(name);
		spec.getFileStarter().setExecutable(executable);
		spec.getFileStarter().setArguments(arguments);
		return spec;
	}

	/**
	 * Entry for every name ("*"), files only, launched with the platform's opener. With useForOpen
	 * true and waitUntilFinished false, isAutoOpen is true.
	 */
	public static FileOpenSpec createOpenFile() {
		FileOpenSpec spec = new FileOpenSpec();
		spec.setName("Open File");
		spec.setWaitUntilFinished(false);
		spec.setUseForOpen(true);
		spec.setFilePattern("*");
		spec.setTargetType(FileTarget.FILE);
		spec.initDefaultStarter();
		return spec;
	}

	/**
	 * Twelve keys in a fixed order: the nine file keys, then the three dialog keys. LinkedHashSet
	 * keeps insertion order, and each call builds a new set.
	 */
	public static LinkedHashSet allKeys() {
		LinkedHashSet keys;
		(keys = new LinkedHashSet()).addAll(fileKeys());
		keys.addAll(dialogKeys());
		return keys;
	}

	/**
	 * Includes the repository, remote and commit keys, which hasFileKeys does not count as file
	 * keys.
	 */
	public static LinkedHashSet fileKeys() {
		LinkedHashSet keys;
		(keys = new LinkedHashSet()).add(FILE_PATH_KEY);
		keys.add(FILE_NAME_KEY);
		keys.add(FILE_URI_KEY);
		keys.add(REPOSITORY_ROOT_PATH_KEY);
		keys.add(SELECTION_FILE_KEY);
		keys.add(REMOTE_URL_KEY);
		keys.add(ENCODING_KEY);
		keys.add(COMMIT_KEY);
		keys.add(COMMIT_2_KEY);
		return keys;
	}

	public static LinkedHashSet dialogKeys() {
		LinkedHashSet keys;
		(keys = new LinkedHashSet()).add(FILE_OPEN_KEY);
		keys.add(FILE_SAVE_KEY);
		keys.add(DIR_SELECT_KEY);
		return keys;
	}

	@Override
	public String toString() {
		// Entries print as their command, creating the default command if none exists yet.
		return this.getFileStarter().toString();
	}

	/**
	 * Writes every field under the names FACTORY reads back. The target type is stored as a
	 * three-state boolean: FILE as true, DIR as false, BOTH as null. None of the markers FACTORY
	 * rejects (systemOpenOrEdit, systemEdit) are written.
	 */
	public void save(PreferenceStore store) {
		PreferenceUtils.putString("id", this.identifier, store);
		store.putString("name", this.name);
		KeystrokeBinding.write("keystroke", this.keystroke, store);
		this.getFileStarter().save(store.getOrCreateChild("fileStarter"));
		store.putBoolean("useForOpen", this.useForOpen);
		store.putBoolean("waitUntilFinished", this.waitUntilFinished);
		PreferenceUtils.putString("filePattern", this.filePattern, store);
		PreferenceUtils.putBoolean("forFilesNotDirectories", this.targetType == FileTarget.FILE ? Boolean.TRUE : (this.targetType == FileTarget.DIR ? Boolean.FALSE : null), store);
		PreferenceUtils.putBoolean("forRefsNotShas", this.refsNotShas, store);
		PreferenceUtils.putBoolean("requiresConfirmation", this.requiresConfirmation, false, store);
		PreferenceUtils.putString("confirmationMessage", this.confirmationMessage, store);
	}

	@Nullable
	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(@NotNull String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Nullable
	public KeystrokeBinding getKeystroke() {
		return this.keystroke;
	}

	public void setKeystroke(@Nullable KeystrokeBinding keystroke) {
		this.keystroke = keystroke;
	}

	public String getFilePattern() {
		return this.filePattern;
	}

	/**
	 * null becomes "*". The pattern and the matcher are assigned together, so filePattern and
	 * patternMatcher always agree after this call. The pattern is normalized by GlobUtils before
	 * the matcher is built.
	 */
	public FileOpenSpec setFilePattern(@Nullable String pattern) {
		if (pattern == null) {
			pattern = "*";
		}

		this.filePattern = pattern;
		this.patternMatcher = new ListMatcher(GlobUtils.normalize(pattern), ',');
		return this;
	}

	/**
	 * Created on first use with arguments set to FILE_PATH_KEY's value, so a new entry passes the
	 * file path. The has, matches, save and toString calls all go through here and may create it.
	 */
	public ExternalCommand getFileStarter() {
		if (this.fileStarter == null) {
			this.fileStarter = new ExternalCommand();
			this.fileStarter.setArguments(FILE_PATH_KEY.getValue());
		}

		return this.fileStarter;
	}

	/**
	 * The command the entry launches; the same as getFileStarter.
	 */
	public ExternalCommand getExecutable() {
		return this.getFileStarter();
	}

	@NotNull
	public FileTarget getTargetType() {
		return this.targetType;
	}

	public FileOpenSpec setTargetType(@NotNull FileTarget targetType) {
		this.targetType = targetType;
		return this;
	}

	@Nullable
	public Boolean getRefsNotShas() {
		return this.refsNotShas;
	}

	public FileOpenSpec setRefsNotShas(@Nullable Boolean refsNotShas) {
		this.refsNotShas = refsNotShas;
		return this;
	}

	public boolean isAutoOpen() {
		// The setters and FACTORY never leave both flags true, so this equals useForOpen for
		// entries built through them.
		return this.useForOpen && !this.waitUntilFinished;
	}

	/**
	 * Setting true clears waitUntilFinished; setting false leaves it as it was.
	 */
	public FileOpenSpec setUseForOpen(boolean useForOpen) {
		this.useForOpen = useForOpen;
		if (useForOpen) {
			this.waitUntilFinished = false;
		}

		return this;
	}

	public boolean isWaitUntilFinished() {
		return this.waitUntilFinished;
	}

	/**
	 * Mirror of setUseForOpen: true clears useForOpen, and false changes nothing else.
	 */
	public FileOpenSpec setWaitUntilFinished(boolean waitUntilFinished) {
		this.waitUntilFinished = waitUntilFinished;
		if (waitUntilFinished) {
			this.useForOpen = false;
		}

		return this;
	}

	public boolean isRequiresConfirmation() {
		return this.requiresConfirmation;
	}

	public FileOpenSpec setRequiresConfirmation(boolean requiresConfirmation) {
		this.requiresConfirmation = requiresConfirmation;
		return this;
	}

	@Nullable
	public String getConfirmationMessage() {
		return this.confirmationMessage;
	}

	public FileOpenSpec setConfirmationMessage(@Nullable String confirmationMessage) {
		this.confirmationMessage = confirmationMessage;
		return this;
	}

	/**
	 * True only when the matcher accepts the normalized name, a command exists, and the target
	 * fits. BOTH accepts anything, FILE needs isFile, and DIR needs !isFile. Example: with target
	 * DIR and pattern "*", matches("a.txt", true) is false.
	 */
	public boolean matches(String fileName, boolean isFile) {
		if (this.patternMatcher == null) {
			return false;
		} else {
			fileName = GlobUtils.normalize(fileName);

			boolean matched;
			decide:
			{
				if (this.patternMatcher.test(fileName)) {
					// Reads the field rather than getFileStarter, so matching never creates a
					// command, and an entry without one matches nothing.
					if (this.fileStarter == null) {
						return false;
					}

					if (this.targetType == FileTarget.BOTH) {
						matched = true;
						break decide;
					}

					if (isFile) {
						if (this.targetType == FileTarget.FILE) {
							matched = true;
							break decide;
						}
					} else if (this.targetType == FileTarget.DIR) {
						matched = true;
						break decide;
					}
				}

				matched = false;
			}

			return matched;
		}
	}

	public String getLabel() {
		StringBuilder label = new StringBuilder();
		// A leading "*" marks entries used for opening, for example "*Open File".
		if (this.useForOpen) {
			label.append("*");
		}
		label.append(this.name);
		return label.toString();
	}

	/**
	 * With file keys it gives the pattern ("All" for "*") followed by "files", "directories" or
	 * "files/directories", for example "*.txt files". Otherwise, if the command uses the commit
	 * key, it gives "Refs", "SHAs" or "Refs/SHAs" from refsNotShas. In all other cases it returns
	 * an empty string.
	 */
	public String describeFilter() {
		if (this.hasFileKeys()) {
			StringBuilder description;
			(description = new StringBuilder()).append(!"*".equals(this.filePattern) ? this.filePattern : "All");
			if (this.targetType != FileTarget.BOTH) {
				description.append(' ').append(this.targetType == FileTarget.FILE ? "files" : "directories");
				return description.toString();
			} else {
				description.append(" files/directories");
				return description.toString();
			}
		} else {
			return this.matchesRefs(false) ? (this.refsNotShas == null ? "Refs/SHAs" : (this.refsNotShas ? "Refs" : "SHAs")) : "";
		}
	}

	/**
	 * Needs file keys in the command, and a target other than FILE. isFileApplicable mirrors this
	 * with DIR.
	 */
	public boolean isDirectoryApplicable() {
		return this.targetType != FileTarget.FILE && this.hasFileKeys();
	}

	public boolean isFileApplicable() {
		return this.targetType != FileTarget.DIR && this.hasFileKeys();
	}

	/**
	 * Only these five keys count. Repository, remote and commit keys do not make an entry
	 * file-related.
	 */
	public boolean hasFileKeys() {
		Set variables;
		return (variables = this.getFileStarter().getVariables()).contains(FILE_PATH_KEY.getKey()) || variables.contains(FILE_NAME_KEY.getKey()) || variables.contains(FILE_URI_KEY.getKey()) || variables.contains(ENCODING_KEY.getKey()) || variables.contains(SELECTION_FILE_KEY.getKey());
	}

	public boolean hasRepositoryKeys() {
		Set variables;
		return (variables = this.getFileStarter().getVariables()).contains(REPOSITORY_ROOT_PATH_KEY.getKey()) || variables.contains(REMOTE_URL_KEY.getKey());
	}

	/**
	 * True when nothing is left after removing the three dialog keys. Examples are a command using
	 * only fileOpen, or one using no variables at all.
	 */
	public boolean hasOnlyBaseKeys() {
		Set variables;
		(variables = this.getFileStarter().getVariables()).remove(FILE_OPEN_KEY.getKey());
		variables.remove(FILE_SAVE_KEY.getKey());
		variables.remove(DIR_SELECT_KEY.getKey());
		return variables.isEmpty();
	}

	/**
	 * Needs COMMIT_KEY, and COMMIT_2_KEY only when requireSecondCommit is set. Example: a command
	 * with only commit gives true for false and false for true.
	 */
	public boolean matchesRefs(boolean requireSecondCommit) {
		Set variables;
		return (variables = this.getFileStarter().getVariables()).contains(COMMIT_KEY.getKey()) && (!requireSecondCommit || variables.contains(COMMIT_2_KEY.getKey()));
	}

	/**
	 * Picks the opener by platform: open.exe under the configured norteRexDir's bin folder on
	 * Windows, /usr/bin/open on Mac, and xdg-open otherwise. The arguments are always the
	 * file-path value.
	 */
	private void initDefaultStarter() {
		ExternalCommand starter;
		if (UiPlatform.isWindows()) {
			(starter = this.getFileStarter()).setExecutable(ToolConfig.norteRexDir.getValue() + "\\bin\\open.exe");
			starter.setArguments(FILE_PATH_KEY.getValue());
		} else if (UiPlatform.isMac()) {
			(starter = this.getFileStarter()).setExecutable("/usr/bin/open");
			starter.setArguments(FILE_PATH_KEY.getValue());
		} else {
			(starter = this.getFileStarter()).setExecutable("/usr/bin/xdg-open");
			starter.setArguments(FILE_PATH_KEY.getValue());
		}

	}

	static {
		FILE_PATH_KEY = new PathSetting("filePath", "File or Directory Path");
		FILE_NAME_KEY = new PathSetting("fileName", "File or Directory Name");
		FILE_URI_KEY = new PathSetting("fileUri", "File or Directory URI");
		SELECTION_FILE_KEY = new PathSetting("selectionFile", "Selection File");
		ENCODING_KEY = new PathSetting("encoding", "Configured Text File Encoding");
		REPOSITORY_ROOT_PATH_KEY = new PathSetting("repositoryRootPath", "Repository Root Path");
		REMOTE_URL_KEY = new PathSetting("remoteUrl", "Remote (Push) URL");
		COMMIT_KEY = new PathSetting("commit", "Commit ID or Ref");
		COMMIT_2_KEY = new PathSetting("commit2", "2nd Commit ID or Ref (optional)");
		FILE_OPEN_KEY = new PathSetting("fileOpen", "Show Open File Dialog");
		FILE_SAVE_KEY = new PathSetting("fileSave", "Show Save File Dialog");
		DIR_SELECT_KEY = new PathSetting("dirSelect", "Show Directory Selection Dialog");
		// Returns null for stores carrying systemOpenOrEdit or systemEdit, stores without a name,
		// and stores whose fileStarter cannot be loaded. Fields are assigned directly, bypassing
		// the setters. setFilePattern is still called, because it alone builds the matcher.
		FACTORY = (store) -> {
			if (!store.contains("systemOpenOrEdit") && !store.contains("systemEdit")) {
				String name;
				if ((name = store.getString("name", null)) == null) {
					return null;
				} else {
					FileOpenSpec spec;
					(spec = new FileOpenSpec()).name = name;
					spec.keystroke = KeystrokeBinding.read("keystroke", store);
					ExternalCommand starter;
					if ((starter = ExternalCommand.load("fileStarter", store)) == null) {
						return null;
					} else {
						spec.fileStarter = starter;
						if (UiPlatform.isMac()) {
							// move executables configured below Contents/MacOS to Contents/Resources
							String executable;
							if ((executable = spec.fileStarter.getExecutable()).startsWith("${norteRexDir}/Contents/MacOS/")) {
								// For example, "${norteRexDir}/Contents/MacOS/tool" becomes
								// "${norteRexDir}/Contents/Resources/tool". Other paths are left
								// unchanged.
								spec.fileStarter.setExecutable("${norteRexDir}/Contents/Resources/" + executable.substring("${norteRexDir}/Contents/MacOS/".length()));
							}
						}

						spec.identifier = store.getString("id", null);
						spec.useForOpen = store.getBoolean("useForOpen", true);
						// When nothing is stored, useForOpen is true and waitUntilFinished is
						// false. With useForOpen stored false and waitUntilFinished absent,
						// waitUntilFinished is true. The && makes sure the two are never both
						// loaded true.
						spec.waitUntilFinished = store.getBoolean("waitUntilFinished", !spec.useForOpen) && !spec.useForOpen;
						spec.setFilePattern(store.getString("filePattern", null));
						Boolean forFiles;
						if ((forFiles = PreferenceUtils.getBoolean("forFilesNotDirectories", store)) != null) {
							spec.targetType = forFiles ? FileTarget.FILE : FileTarget.DIR;
						}

						spec.refsNotShas = PreferenceUtils.getBoolean("forRefsNotShas", store);
						spec.requiresConfirmation = store.getBoolean("requiresConfirmation", false);
						spec.confirmationMessage = store.getString("confirmationMessage", null);
						return spec;
					}
				}
			} else {
				return null;
			}
		};
	}

	// Shorter names some callers use for the keys.
	public static final PathSetting FILE_PATH = FILE_PATH_KEY;
	/**
	 * Declared after the static block, so these aliases are initialized after it and hold the same
	 * instances as the _KEY fields.
	 */
	public static final PathSetting FILE_NAME = FILE_NAME_KEY;
	public static final PathSetting FILE_URI = FILE_URI_KEY;
	public static final PathSetting ENCODING = ENCODING_KEY;
	public static final PathSetting REPOSITORY_ROOT = REPOSITORY_ROOT_PATH_KEY;
}
