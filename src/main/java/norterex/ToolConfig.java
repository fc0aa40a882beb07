/*
 * Holds the external tools list stored under the "tools" key of a tools.yml config, builds the
 * platform-specific default tools and merges them into the user's list. The constructor reads the
 * list and migrates an old git version entry. updateTools replaces the list and records which
 * identifiers the user removed. refreshDefaultTools adds the missing default tools, except those
 * matching an existing command after resolution and those the user deleted. Changes to the
 * in-memory list are written back to the config node through syncToStore, and commands are
 * resolved for merging with the ToolContext installed by setVariables or addProvider.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.miratra.q.io.PathUtils;
import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolConfig extends ConfigFileBase {
	private static final JdkLogger log = LoggerFactory.getLogger("sc.tools");

	/**
	 * Settings whose getValue() strings are concatenated into the default command lines built in
	 * createDefaultTools.
	 */
	public static final PathSetting gitExecutable = new PathSetting("git", "Git Executable");
	public static final PathSetting gitDir = new PathSetting("gitDir", "Git Installation");
	public static final PathSetting hgExecutable = new PathSetting("hg", "Hg Executable");
	public static final PathSetting hgDir = new PathSetting("hgDir", "Hg Installation");
	public static final PathSetting norteRexDir = new PathSetting("norteRexDir", "NorteRex Installation");

	/**
	 * The string is built once, when the class initializes, from gitDir's value at that time.
	 */
	private static final String gitBashPath = gitDir.getValue() + "\\git-bash.exe";
	private static final String gitBashCdArg = "--cd=" + FileOpenSpec.FILE_PATH_KEY.getValue();

	/**
	 * Places the store file, tools.yml, inside configDir; the listener and the excluded properties
	 * go to the base class.
	 */
	public static ToolConfig create(@NotNull Path configDir, SettingsChangeListener changeListener, @NotNull Set<String> excludedProperties) {
		return new ToolConfig(configDir.resolve("tools.yml"), changeListener, excludedProperties);
	}

	/**
	 * Reads a standalone tools file, and throws IOException when the tree has no "tools" list
	 * rather than returning an empty list.
	 */
	@NotNull
	public static List<FileOpenSpec> readTools(@NotNull Path file) throws IOException {
		Config configTree = ConfigIo.read(file);
		ConfigNode childList = configTree.getChildList("tools");
		if (childList == null) {
			throw new IOException("Unsupported file format.");
		}

		return childList.readList(FileOpenSpec.FACTORY);
	}

	/**
	 * Counterpart of readTools: builds a fresh tree holding only the "tools" list, lets each spec
	 * save itself into its node, then writes the tree to the file.
	 */
	public static void writeTools(@NotNull List<FileOpenSpec> tools, @NotNull Path file) {
		Config configTree = Config.create();
		ConfigNode configNode = configTree.getOrCreateChildList("tools");
		configNode.writeList(tools, (spec, node) -> ((FileOpenSpec) spec).save(node));
		ConfigIo.write(configTree, file);
	}

	/**
	 * Builds the default tools in a fixed order for the current platform. That order matters
	 * because mergeToolsExcluding inserts a missing default right after the default preceding it,
	 * when the user's list contains that one.
	 */
	public static List<FileOpenSpec> createDefaultTools(@NotNull Application app) {
		List<FileOpenSpec> tools = new ArrayList<>();
		// The generic open-file tool comes first on every platform.
		tools.add(FileOpenSpec.createOpenFile());

		String filePath = FileOpenSpec.FILE_PATH_KEY.getValue();
		String fileUri = FileOpenSpec.FILE_URI_KEY.getValue();
		String norteRexDirValue = norteRexDir.getValue();
		String gitDirValue = gitDir.getValue();
		String dirSelect = FileOpenSpec.DIR_SELECT_KEY.getValue();
		String fileOpen = FileOpenSpec.FILE_OPEN_KEY.getValue();
		String commit = FileOpenSpec.COMMIT_KEY.getValue();
		String commit2 = FileOpenSpec.COMMIT_2_KEY.getValue();

		// Windows: Explorer and cmd open directories, reveal works for both files and directories,
		// and Notepad edits files.
		if (UiPlatform.isWindows()) {
			FileOpenSpec openInExplorer = FileOpenSpec.create("openInExplorer", "Open in Explorer", "explorer.exe", "/e, " + filePath);
			tools.add(openInExplorer
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.DIR)
			);
			FileOpenSpec openInTerminal = FileOpenSpec.create("openInCmd", "Open in Terminal", "cmd.exe", "/c start pushd " + filePath);
			tools.add(openInTerminal
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.DIR)
			);
			FileOpenSpec revealInExplorer = FileOpenSpec.create("revealInExplorer", "Reveal in Explorer", "explorer.exe", "/select, " + filePath);
			tools.add(revealInExplorer
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.BOTH)
			);
			FileOpenSpec editInNotepad = FileOpenSpec.create("editInNotepad", "Edit", "notepad.exe", filePath);
			tools.add(editInNotepad
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.FILE)
			);
		} else if (UiPlatform.isMac()) {
			FileOpenSpec revealInFinder = FileOpenSpec.create("revealInFinder", "Reveal in Finder", "/usr/bin/open", "--reveal " + filePath);
			tools.add(revealInFinder
					.setWaitUntilFinished(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.BOTH)
			);

			// Mac: prefer the bundled open-terminal.sh if it exists.
			String openTerminalSh = null;
			// When getBundleDir returns null or the script is not a regular file, openTerminalSh
			// stays null and the Terminal app fallback below is used instead.
			Path norteRexMacApp = app.getBundleDir();
			if (norteRexMacApp != null) {
				Path result = norteRexMacApp.resolve("Contents/Resources/open-terminal.sh");
				if (Files.isRegularFile(result)) {
					// The script path is stored relative to the NorteRex directory variable rather
					// than as an absolute bundle path, so it survives moving the app.
					openTerminalSh = norteRexDirValue + "/" + norteRexMacApp.relativize(result);
				}
			}
			if (openTerminalSh != null) {
				tools.add(FileOpenSpec.create("openInTerminalSh", "Open in Terminal", openTerminalSh, filePath)
						.setUseForOpen(true)
						.setFilePattern("*")
						.setTargetType(FileTarget.DIR)
				);
			} else {
				// fallback in case no openTerminalSh was found.
				FileOpenSpec openInTerminal = FileOpenSpec.create("openInTerminal", "Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + filePath);
				tools.add(openInTerminal
						.setUseForOpen(true)
						.setFilePattern("*")
						.setTargetType(FileTarget.DIR)
				);
			}

			FileOpenSpec editInTextEditor = FileOpenSpec.create("editInTextEditor", "Edit", "/usr/bin/open", "-t " + filePath);
			tools.add(editInTextEditor
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.FILE)
			);
		} else if (UiPlatform.isLinux()) {
			// use the first installed Linux file manager
			if (!addToolIfFileExists("/usr/bin/dolphin", (String executable) -> FileOpenSpec.create("revealInDolphin", "Reveal in Dolphin", executable, "--select -- " + fileUri), FileTarget.BOTH, tools)
					&& !addToolIfFileExists("/usr/bin/nemo", (String executable) -> FileOpenSpec.create("revealInNemo", "Reveal in Nemo", executable, fileUri), FileTarget.BOTH, tools)
					&& !addToolIfFileExists("/usr/bin/dde-file-manager", (String executable) -> FileOpenSpec.create("revealInDde", "Reveal in Deepin File Manager", executable, "--show-item " + fileUri), FileTarget.BOTH, tools)
					&& !addToolIfFileExists("/usr/bin/nautilus", (String executable) -> FileOpenSpec.create("revealInNautilus", "Reveal in Files (Nautilus)", executable, fileUri), FileTarget.BOTH, tools)
					&& !addToolIfFileExists("/usr/bin/pcmanfm-qt", (String executable) -> FileOpenSpec.create("revealInPcmanfmQt", "Reveal in PCManFM-Qt", executable, fileUri), FileTarget.BOTH, tools)
					&& !addToolIfFileExists("/usr/bin/pcmanfm", (String executable) -> FileOpenSpec.create("revealInPcmanfm", "Reveal in PCManFM", executable, fileUri), FileTarget.BOTH, tools)
					// generic fallback via D-Bus
					&& !addToolIfFileExists("/usr/bin/dbus-send", (String executable) -> FileOpenSpec.create("revealInDbusSend", "Reveal in File Manager", executable, "--type=method_call --dest=org.freedesktop.FileManager1 /org/freedesktop/FileManager1 org.freedesktop.FileManager1.ShowItems array:string:\"${fileUri}\" string:\"\""), FileTarget.BOTH, tools)) {
				// no known file manager found
			}

			// Same short-circuit chain as for file managers: addToolIfFileExists returns true once
			// it adds a tool and the negated && stops there, so at most one terminal is added; the
			// empty body is reached only when none of the paths exist, and then nothing is added.
			if (!addToolIfFileExists("/usr/bin/gnome-terminal", (String executable) -> FileOpenSpec.create("openGnomeTerminal", "Open Terminal", executable, "--working-directory " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/mate-terminal", (String executable) -> FileOpenSpec.create("openMateTerminal", "Open Terminal", executable, "--working-directory " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/xfce4-terminal", (String executable) -> FileOpenSpec.create("openXfceTerminal", "Open Terminal", executable, "--working-directory " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/deepin-terminal", (String executable) -> FileOpenSpec.create("openDeepingTerminal", "Open Terminal", executable, "--working-directory " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/io.elementary.terminal", (String executable) -> FileOpenSpec.create("openElementaryTerminal", "Open Terminal", executable, "--working-directory " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/konsole", (String executable) -> FileOpenSpec.create("openKonsole", "Open Konsole", executable, "--workdir " + filePath), FileTarget.DIR, tools)
					&& !addToolIfFileExists("/usr/bin/exo-open", (String executable) -> FileOpenSpec.create("openExoOpen", "Open Terminal", executable, "--launch TerminalEmulator --working-directory " + filePath), FileTarget.DIR, tools)) {
				// no known terminal found
			}
		}

		// The Git tools for Windows are added after the platform block, so they follow the Windows
		// file tools in the default order; gitBashCdArg hands the selected path to git-bash
		// through --cd.
		if (UiPlatform.isWindows()) {
			FileOpenSpec openInGitShell = FileOpenSpec.create("openGitShell", "Open in Git-Shell", gitBashPath, gitBashCdArg);
			tools.add(openInGitShell
					.setWaitUntilFinished(false)
					.setUseForOpen(true)
					.setFilePattern("*")
					.setTargetType(FileTarget.DIR)
			);

			// git update-index --chmod sets or clears the executable flag of the selected file;
			// these tools target files only and are not used for opening.
			FileOpenSpec setExecutable = FileOpenSpec.create("setExecutable", "Set Executable Flag", "${git}", "update-index --chmod=+x -- " + filePath);
			tools.add(setExecutable
					.setWaitUntilFinished(true)
					.setUseForOpen(false)
					.setFilePattern("*")
					.setTargetType(FileTarget.FILE)
			);
			FileOpenSpec unsetExecutable = FileOpenSpec.create("unsetExecutable", "Unset Executable Flag", "${git}", "update-index --chmod=-x -- " + filePath);
			tools.add(unsetExecutable
					.setWaitUntilFinished(true)
					.setUseForOpen(false)
					.setFilePattern("*")
					.setTargetType(FileTarget.FILE)
			);
		}

		// Directory of bundled scripts relative to the NorteRex installation, differing per
		// platform layout.
		String libDir;
		// On Mac the scripts are looked up in the bundle's Contents/Resources, the same place as
		// the open-terminal.sh lookup above.
		if (UiPlatform.isWindows()) {
			libDir = "\\lib\\";
		} else if (UiPlatform.isMac()) {
			libDir = "/Contents/Resources/";
		} else {
			libDir = "/lib/";
		}

		String patchWrapData = libDir + "format-patch.sh";
		if (UiPlatform.isWindows()) {
			// On Windows the wrapper script is passed, quoted, to bash.exe of the Git
			// installation; elsewhere the script itself is the executable. The two variants differ
			// only in passing two commits or one.
			FileOpenSpec formatPatch = FileOpenSpec.create("formatPatchWin", "Format Patch", gitDirValue + "\\bin\\bash.exe", "\"" + norteRexDirValue + patchWrapData + "\" " + dirSelect + " " + commit + " " + commit2);
			tools.add(formatPatch
					.setWaitUntilFinished(true)
			);
			FileOpenSpec formatPatchUnpushed = FileOpenSpec.create("formatPatch1Win", "Format Patch", gitDirValue + "\\bin\\bash.exe", "\"" + norteRexDirValue + patchWrapData + "\" " + dirSelect + " " + commit);
			tools.add(formatPatchUnpushed
					.setWaitUntilFinished(true)
			);
		} else {
			FileOpenSpec formatPatch = FileOpenSpec.create("formatPatch", "Format Patch", norteRexDirValue + patchWrapData, dirSelect + " " + commit + " " + commit2);
			tools.add(formatPatch
					.setWaitUntilFinished(true)
			);
			FileOpenSpec formatPatchUnpushed = FileOpenSpec.create("formatPatch1", "Format Patch", norteRexDirValue + patchWrapData, dirSelect + " " + commit);
			tools.add(formatPatchUnpushed
					.setWaitUntilFinished(true)
			);
		}

		FileOpenSpec applyPatch = FileOpenSpec.create("applyPatch", "Apply Patch", "${git}", "apply " + fileOpen);
		tools.add(applyPatch
				.setWaitUntilFinished(true)
		);

		// Repository-level git commands; unlike the file and directory tools above, no file
		// pattern or target type is set on them.
		FileOpenSpec verifyDatabase = FileOpenSpec.create("verifyDatabase", "Verify Database", "${git}", "fsck --full --no-progress");
		tools.add(verifyDatabase
				.setWaitUntilFinished(true)
		);

		String ffMergeResource = libDir + "ff-merge.sh";
		FileOpenSpec ffMerge;
		if (UiPlatform.isWindows()) {
			ffMerge = FileOpenSpec.create("fastForwardMergeWin", "Fast-Forward Merge", gitDirValue + "\\bin\\bash.exe", "\"" + norteRexDirValue + ffMergeResource + "\" " + commit);
		} else {
			ffMerge = FileOpenSpec.create("fastForwardMerge", "Fast-Forward Merge", norteRexDirValue + ffMergeResource, commit);
		}
		// The confirmation text embeds the commit key's value string.
		tools.add(ffMerge
				.setWaitUntilFinished(true)
				.setRefsNotShas(Boolean.TRUE)
				.setConfirmationMessage("Do you want to fast forward '" + commit + "' to its tracking branch?")
		);

		FileOpenSpec gitVersion = FileOpenSpec.create("gitVersion", "Git Version", "${git}", "--version");
		tools.add(gitVersion
				.setWaitUntilFinished(true)
		);

		FileOpenSpec gitLfsVersion = FileOpenSpec.create("gitLfsVersion", "Git-LFS Version", "${git}", "lfs --version");
		tools.add(gitLfsVersion
				.setWaitUntilFinished(true)
		);

		FileOpenSpec gitConfigList = FileOpenSpec.create("gitConfigList", "Git Config", "${git}", "config --list --show-origin");
		tools.add(gitConfigList
				.setWaitUntilFinished(true)
		);

		return tools;
	}

	/**
	 * Merges without excluding any identifier. Missing defaults are inserted into customToolsList
	 * itself, and the returned list holds only the defaults that were added.
	 */
	@NotNull
	public static List<FileOpenSpec> mergeTools(@NotNull List<FileOpenSpec> defaultToolsList, @NotNull List<FileOpenSpec> customToolsList, ToolContext variables) {
		return mergeToolsExcluding(defaultToolsList, customToolsList, variables, Collections.emptySet());
	}

	/**
	 * The "tools" child list node of the config; syncToStore rewrites it from the in-memory list.
	 */
	private final ConfigNode toolsStore;

	/**
	 * In-memory tools, read once from toolsStore; getTools exposes it read-only.
	 */
	private final List<FileOpenSpec> tools;
	/**
	 * Starts as ToolContext.EMPTY until setVariables or addProvider installs a context;
	 * refreshDefaultTools resolves commands with it.
	 */
	private ToolContext variables = ToolContext.EMPTY;

	private ToolConfig(Path storeFile, SettingsChangeListener changeListener, Set<String> excludedProperties) {
		super(storeFile, changeListener, excludedProperties);

		// config is the tree loaded by the base class; the "tools" node is created when absent, so
		// there is always a node to read from.
		toolsStore = config.getOrCreateChildList("tools");
		tools = toolsStore.readList(FileOpenSpec.FACTORY);

		/* Drop the obsolete defaultsVersion entry and migrate the old tool "Show Git Version"
		 * to "Git Version".
		 */
		config.remove("defaultsVersion");
		// First pass: is there already a tool, other than one named "Show Git Version", that runs
		// ${git} --version? If so, the old entries are dropped instead of renamed.
		boolean showGitVersionFound = false;
		for (FileOpenSpec spec : tools) {
			if (!"Show Git Version".equals(spec.getName()) && "${git}".equals(spec.getFileStarter().getExecutable()) && "--version".equals(spec.getFileStarter().getArguments())) {
				showGitVersionFound = true;
				break;
			}
		}
		// Second pass over each old "Show Git Version" tool: it is removed when the command
		// already exists elsewhere, otherwise it is renamed and given the default's identifier
		// gitVersion.
		for (Iterator<FileOpenSpec> it = tools.iterator(); it.hasNext(); ) {
			FileOpenSpec spec = it.next();
			if ("Show Git Version".equals(spec.getName())
					&& "${git}".equals(spec.getFileStarter().getExecutable())
					&& "--version".equals(spec.getFileStarter().getArguments())) {
				if (showGitVersionFound) {
					// List already contains a "Git Version", so remove this tool.
					it.remove();
				} else {
					// Convert this existing tool to "Git Version" in favor of "Show Git Version".
					spec.setName("Git Version");
					spec.setIdentifier("gitVersion");
					spec.getFileStarter().setArguments("--version");
				}
				// Written inside the loop, once per migrated entry; when no entry matches, the
				// store is left untouched.
				syncToStore();
			}
		}
	}

	public void setVariables(ToolContext variables) {
		this.variables = variables;
	}

	// The name the application settings use when installing the tool variables.
	public void addProvider(ToolContext variables) {
		setVariables(variables);
	}

	/**
	 * Read-only view over the live list, so it reflects later changes made by updateTools and
	 * refreshDefaultTools.
	 */
	public List<FileOpenSpec> getTools() {
		return Collections.unmodifiableList(tools);
	}

	/**
	 * Replaces the tool list inside a config write and keeps manuallyDeletedIds current, so
	 * refreshDefaultTools does not bring back defaults the user removed.
	 */
	public void updateTools(List<FileOpenSpec> tools) {
		config.runWrite(() -> {
			/* Keep track of tools removed by the user so that they are not added again as defaults. */
			Set<String> manuallyDeletedIds = PartWriter.read("manuallyDeletedIds", new LinkedHashSet<>(), config);
			// Identifiers in the old list that are missing from the new one count as deletions.
			// Example: old ids a, b, c and new ids a, c leave b, which is added to
			// manuallyDeletedIds; any id present in the new list is taken out of that set, so
			// re-adding a tool undoes its deletion. Tools without an identifier are ignored.
			Set<String> currentToolIds = new LinkedHashSet<>();
			for (FileOpenSpec spec : this.tools) {
				String id = spec.getIdentifier();
				if (id != null) {
					currentToolIds.add(id);
				}
			}
			for (FileOpenSpec spec : tools) {
				String id = spec.getIdentifier();
				if (id != null) {
					currentToolIds.remove(id);
					manuallyDeletedIds.remove(id);
				}
			}

			manuallyDeletedIds.addAll(currentToolIds);

			// tools is final, so the new contents go into the existing list rather than replacing
			// the reference.
			CollectionUtils.replaceContents(this.tools, tools);
			syncToStore();

			PartWriter.write("manuallyDeletedIds", manuallyDeletedIds, config);
			return null;
		});
	}

	@NotNull
	public ToolContext getVariables() {
		return variables;
	}

	@Nullable
	public FileOpenSpec findTool(String key, boolean mayContainDirectory) {
		// Keys are normalized before matching. Only tools whose isAutoOpen is true are candidates,
		// and the first match in list order wins; returns null when none matches.
		key = FileNameStrings.normalize(key);
		for (FileOpenSpec spec : tools) {
			if (!spec.isAutoOpen()) {
				continue;
			}
			if (!spec.matches(key, mayContainDirectory)) {
				continue;
			}
			return spec;
		}
		return null;
	}

	/**
	 * Adds the default tools missing from the user's list and skips identifiers the user deleted.
	 * mergeToolsExcluding inserts them directly into tools, and mergedTools holds only the added
	 * ones, so nothing is written when it is empty.
	 */
	public void refreshDefaultTools(@NotNull Application app) {
		config.runWrite(() -> {
			Set<String> manuallyDeletedIds = PartWriter.read("manuallyDeletedIds", new HashSet<>(), config);
			List<FileOpenSpec> defaultTools = createDefaultTools(app);
			List<FileOpenSpec> mergedTools = mergeToolsExcluding(defaultTools, tools, variables, manuallyDeletedIds);
			if (mergedTools.size() > 0) {
				// On Mac, once the openInTerminalSh default has been added, older entries with the
				// same identifier whose absolute bundle script no longer exists are removed. The
				// identity check skips the newly added tool, and the loop stops after the first
				// matching default.
				if (UiPlatform.isMac()) {
					// remove duplicate "Open in Terminal" tools which point to an absolute
					// open-terminal.sh that no longer exists.
					for (FileOpenSpec tool : mergedTools) {
						if ("openInTerminalSh".equals(tool.getIdentifier())) {
							for (Iterator<FileOpenSpec> it = tools.iterator(); it.hasNext(); ) {
								FileOpenSpec other = it.next();
								if (other == tool) {
									continue;
								}
								ExternalCommand otherCommand = other.getFileStarter();
								String otherExecutable = StringHelpers.nullToEmpty(otherCommand.getExecutable());
								Path otherPath = PathUtils.toPath(otherExecutable);
								if ("openInTerminalSh".equals(other.getIdentifier())
										&& other.getName().equals("Open in Terminal")
										&& otherExecutable.endsWith(".app/Contents/Resources/open-terminal.sh")
										&& otherCommand.getArguments().equals("${filePath}")
										&& otherPath != null
										&& otherPath.isAbsolute()
										&& !Files.exists(otherPath)
								) {
									log.info("removing duplicate tool " + other);
									it.remove();
								}
							}
							break;
						}
					}
				}
				syncToStore();
			}
			return null;
		});
	}

	/**
	 * Rewrites the whole "tools" node from the in-memory list; each mutation of tools in this
	 * class is followed by this call.
	 */
	private void syncToStore() {
		toolsStore.writeList(tools, (spec, node) -> ((FileOpenSpec) spec).save(node));
	}

	@NotNull
	private static List<FileOpenSpec> mergeToolsExcluding(@NotNull List<FileOpenSpec> defaultToolsList, @NotNull List<FileOpenSpec> customToolsList, ToolContext variables, Set<String> excludedIds) {
		// The resolver maps variables through the given context, so commands are compared by their
		// resolved argument arrays.
		VariableResolver resolver = new VariableResolver(variables);
		List<FileOpenSpec> toolsList = new ArrayList<>(defaultToolsList.size());
		// lastIdentifier tracks the previous default even when that default is excluded or already
		// present, so each new default is anchored on its predecessor in default order.
		String lastIdentifier = null;
		for (FileOpenSpec spec : defaultToolsList) {
			if (!excludedIds.contains(spec.getIdentifier())) {
				if (addTool(spec, resolver, lastIdentifier, customToolsList)) {
					toolsList.add(spec);
				}
			}
			lastIdentifier = spec.getIdentifier();
		}
		return toolsList;
	}

	/**
	 * Adds spec to toolsList unless spec fails to resolve or an existing tool resolves to the same
	 * argument array. In that duplicate case, an existing tool without an identifier takes over
	 * spec's identifier. Returns true only when spec was inserted.
	 */
	private static boolean addTool(FileOpenSpec spec, Function<String, String> resolver, @Nullable String lastIdentifier, @NotNull List<FileOpenSpec> toolsList) {
		String[] arguments;
		try {
			arguments = spec.getFileStarter().resolve(resolver);
		} catch (IOException e) {
			log.warn("Failed to add tool " + spec);
			return false;
		}
		for (FileOpenSpec existingTool : toolsList) {
			String[] existingToolArguments;
			try {
				existingToolArguments = existingTool.getFileStarter().resolve(resolver);
			} catch (IOException e) {
				// An existing tool that cannot be resolved is skipped and so never counts as a
				// duplicate.
				continue;
			}
			if (Arrays.equals(arguments, existingToolArguments)) {
				String identifier = spec.getIdentifier();
				if (identifier != null && existingTool.getIdentifier() == null) {
					existingTool.setIdentifier(identifier);
				}
				return false;
			}
		}

		// insert right after the preceding default tool, otherwise append
		int i = -1;
		// index is incremented before the comparison, so i ends up at the position after the
		// match. Example: for the list a, b, c and lastIdentifier b, i is 2 and spec lands between
		// b and c; a null or unknown lastIdentifier appends it at the end.
		if (lastIdentifier != null) {
			int index = 0;
			for (FileOpenSpec candidate : toolsList) {
				index++;
				if (lastIdentifier.equals(candidate.getIdentifier())) {
					i = index;
					break;
				}
			}
		}
		if (i < 0) {
			i = toolsList.size();
		}
		toolsList.add(i, spec);
		return true;
	}

	/**
	 * Adds the tool built by toolFactory, with the common open settings, only when candidatePath
	 * is a regular file; the boolean result drives the short-circuit chains in createDefaultTools.
	 */
	private static boolean addToolIfFileExists(String candidatePath, Function<String, FileOpenSpec> toolFactory, FileTarget targetType, List<FileOpenSpec> toBeListed) {
		if (Files.isRegularFile(Paths.get(candidatePath))) {
			FileOpenSpec t = toolFactory.apply(candidatePath);
			t.setUseForOpen(true).setFilePattern("*").setTargetType(targetType);
			toBeListed.add(t);
			return true;
		}
		return false;
	}
}
