/*
 * Builds the action registries for a window and fills them. The constructor creates one base
 * registry and makes it the parent of the main, secondary and tertiary registries. Subclasses fill
 * them through the register helpers, which all pass the context given at construction.
 * registerViews fills the base and main registries with the repository, view and preview actions.
 * Two static methods fill any registry the caller passes, with a context of the caller's choosing.
 * refreshKeyBindings walks the union of all four registries.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.miratra.sc.application.LicenseAgreementAction;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Holds a base registry and three registries that have it as parent.
 */
public abstract class RepositoryActionRegistrar {
	/**
	 * Passed with every registration made through the instance helpers; the static methods take
	 * their own context instead.
	 */
	private final ExecutionContext context;

	/**
	 * Parent registry of the main, secondary and tertiary registries.
	 */
	protected final ResultSink baseRegistry;
	/**
	 * Filled by registerMain, which registerViews uses for the favorite, open, open-in-new-window,
	 * remove and rename actions.
	 */
	protected final ResultSink mainRegistry;
	/**
	 * Filled only through registerSecondary.
	 */
	protected final ResultSink secondaryRegistry;
	/**
	 * Filled only through registerTertiary.
	 */
	protected final ResultSink tertiaryRegistry;

	/**
	 * Static and independent of any registrar instance, so the caller decides which registry and
	 * context receive the actions. Which actions are added depends on the platform, the
	 * update-check switch and two settings, each read with true as its default. Open documentation
	 * is the only action here that is registered in every case.
	 */
	public static void registerCoreActions(ResultSink registry, ExecutionContext context, ApplicationContext appContext, DialogParent dialogs) {
		// Restricted platforms get no about, support, website or license agreement actions.
		if (!UiPlatform.isRestricted()) {
			registry.register(CommandIds.about, new AboutAction(appContext.getWorkspace(), dialogs), context);

			ActionBase contactSupport = ContactSupportAction.createDefault(appContext.getRepositoryManager(), dialogs);
			// The support action is registered only when it could be created.
			if (contactSupport != null) {
				registry.register(CommandIds.contactSupport, contactSupport, context);
			}

			// The mailing list command is bound to the action that WebsiteAction creates.
			registry.register(CommandIds.mailingList, WebsiteAction.createWebsiteAction(dialogs), context);
			registry.register(CommandIds.licenseAgreement, new LicenseAgreementAction(appContext.getApplicationSettings(), dialogs), context);
		}

		// Read even when update checking is off, but used only by the two update actions below.
		UpdateManager vs = appContext.getRepositoryStore();

		// Update actions are registered only when update checking is enabled; the latest-build
		// action can be hidden by a setting.
		if (UpdateChecker.enabled) {
			// One update context is shared by the new-version action and the latest-build action.
			UpdateContext uc = new UpdateContext(appContext.getRepositoryRegistry(), dialogs);

			registry.register(CommandIds.checkForNewVersion, new CheckForNewVersionAction(vs, uc, dialogs), context);

			if (Settings.getBoolean("updateCheck.checkForLatestBuildVisible", true)) {
				registry.register(CommandIds.checkForLatestBuild, new CheckForLatestBuildAction(vs, uc, dialogs, true), context);
			}
		}
		registry.register(CommandIds.openDocumentation, new OpenDocumentationAction(dialogs), context);
		// The register-license dialog can be switched off through the "registerEnabled" setting.
		if (Settings.getBoolean("registerEnabled", true)) {
			registry.register(CommandIds.register, new RegisterLicenseDialog(appContext.getPreferenceStore(), appContext.getResourceManager(), dialogs), context);
		}
	}

	/**
	 * Adds nothing outside a development environment. Extended debug adds the restart, exception,
	 * memory, endless-command and native-crash actions on top of the five basic debug actions.
	 * processHost is used only by the endless command.
	 */
	public static void registerExtraActions(ResultSink registry, ExecutionContext context, ApplicationContext appContext, OperationHost processHost, DialogParent dialogs) {
		//
		// Register debug actions
		//
		if (Environment.isDevelopment()) {
			registry.register(CommandIds.debugLogFileMonitorEvents, new DebugLogEventsAction(), context);
			registry.register(CommandIds.debugLogFileMonitorState, new DebugLogStateAction(appContext.getMainWindow()), context);
			registry.register(CommandIds.debugCreateThreadDumps, new DebugThreadDumpAction(BetaInfo.getInstance()), context);
			registry.register(CommandIds.debugCreateHeapDump, new DebugHeapDumpAction(appContext.getApplicationSettings(), BetaInfo.getInstance(), dialogs), context);
			registry.register(CommandIds.debugRunGc, new DebugRunGcAction(), context);

			if (Environment.extendedDebug) {
				registry.register(CommandIds.debugRestart, new ActionStateTask(appContext), context);
				registry.register(CommandIds.debugThrowVisibleException, new DebugThrowVisibleAction(appContext.getTemplateService()), context);
				registry.register(CommandIds.debugThrowSilentException, new DebugThrowSilentAction(appContext.getTemplateService()), context);
				registry.register(CommandIds.debugThrowQAssertion, new DebugThrowQAssertionAction(appContext.getTemplateService()), context);
				registry.register(CommandIds.debugThrowNotNullAssertion, new DebugThrowNotNullAction(appContext.getTemplateService()), context);
				registry.register(CommandIds.debugThrowSwtErrorNoMoreHandles, new DebugThrowSwtErrorAction(dialogs), context);
				registry.register(CommandIds.debugThrowOome, new DebugThrowOomeAction(), context);
				registry.register(CommandIds.debugAllocateMemory, new DebugAllocateMemoryAction(), context);
				registry.register(CommandIds.debugEndlessCommand, new EndlessCommandTask(processHost), context);
				registry.register(CommandIds.debugNativeCrash, new NativeProbeTask(), context);
			}
		}
	}

	/**
	 * Protected, so only subclasses create registrars; every registry exists before any register
	 * helper can run.
	 */
	protected RepositoryActionRegistrar(@NotNull ExecutionContext context) {
		this.context = context;

		// The base registry is created first because the other three use it as parent.
		this.baseRegistry = new ResultSink();
		// The three child registries are separate objects that share the same parent.
		this.mainRegistry = new ResultSink(baseRegistry);
		this.secondaryRegistry = new ResultSink(baseRegistry);
		this.tertiaryRegistry = new ResultSink(baseRegistry);
	}

	// Getters

	public final ResultSink getBaseRegistry() {
		// Returned as a ResultSink, while the other three getters expose their registries only as
		// an ActionMap.
		return baseRegistry;
	}

	public ActionMap getMainRegistry() {
		return mainRegistry;
	}

	public final ActionMap getSecondaryRegistry() {
		return secondaryRegistry;
	}

	public final ActionMap getTertiaryRegistry() {
		return tertiaryRegistry;
	}

	/**
	 * Uses the stored context, so every base action of one registrar shares it.
	 */
	protected final void registerBase(Action key, ActionBase action) {
		baseRegistry.register(key, action, context);
	}

	/**
	 * Needs a constructed registrar. Most actions go into the base registry; the repository
	 * favorite, open, open-in-new-window, remove and rename actions go into the main registry.
	 * Every argument is used except toolMenu and treeState, which only reach the tree view action
	 * at the end.
	 */
	protected final void registerViews(
			ToolbarBase toolbar,
			DialogParent dialogs,
			FilterActions repositoryListModel,
			StatusActions status,
			ProjectView projectView,
			AbstractComparePreview preview,
			ApplicationContext appContext,
			ActionBase viewToolbar,
			ViewOptions viewOptions,
			TaskQueue taskQueue,
			LabelResolver treeState,
			ToolMenuPopulator toolMenu
	) {
		// Used here only to get the display for the three copy actions.
		UIContext uiContext = appContext.getNotificationCenter();

		// Exit and preferences are left out on restricted platforms.
		if (!UiPlatform.isRestricted()) {
			registerBase(CommandIds.exit, new ExitAction(appContext));

			registerBase(CommandIds.preferences, new ExecutableLauncherPage(appContext.getCommandRegistry(), dialogs));
		}
		Display display = uiContext.getDisplay();

		// The three copy actions share the toolbar and display and differ only in the factory
		// method that creates them; copyRelativePath uses the backslash variant.
		registerBase(CommandIds.copyName, CopyRelativePathAction.createNamedRelativePathAction(toolbar, display));
		registerBase(CommandIds.copyPath, CopyRelativePathAction.createRelativePathAction(toolbar, display));
		registerBase(CommandIds.copyRelativePath, CopyRelativePathAction.createBackslashRelativePathAction(toolbar, display));

		registerBase(CommandIds.repositoryAddGroup, new RepositoryAddGroupAction(toolbar, status, dialogs));
		// The search action gets its UI context from the log service's configuration manager, not
		// from the notification center used above.
		registerBase(CommandIds.repositorySearch, new RepositorySearchAction(toolbar, status, taskQueue, appContext.getLogService().getConfigManager().getUiContext(), dialogs));
		registerBase(CommandIds.repositorySelectObsolete, new RemoveObsoleteRepositoriesAction(repositoryListModel.getModel(), status.getState()));
		registerBase(CommandIds.repositoryClose, new RepositoryCloseAction(toolbar, status));

		// The window close command comes from the project view's owner, which also owns the
		// open-in-new-window action below.
		registerBase(AppWindow.closeCommand, projectView.getOwner().createCloseAction());

		registerMain(CommandIds.repositoryFavorite, new RepositoryFavoriteAction(toolbar, status));
		registerMain(CommandIds.repositoryOpen, new RepositoryOpenAction(toolbar, status));
		// The supplied condition always returns false.
		registerMain(CommandIds.repositoryOpenInNewWindow, new RepositoryOpenInNewWindowAction(toolbar, status, projectView.getOwner(), RepositoryViewKind.main, () -> false));

		registerMain(CommandIds.repositoryRemove, new RepositoryRemoveAction(toolbar, status, projectView.getSettings(), dialogs));
		registerMain(CommandIds.repositoryRename, new RepositoryRenameAction(toolbar, status, dialogs));
		// Registers directly on the base registry with the same context, which has the same effect
		// as registerBase.
		baseRegistry.register(CommandIds.viewToolBar, viewToolbar, context);
		//
		// View
		//
		registerBase(CommandIds.viewIgnored, FilterFactory.ignoredFilter(viewOptions, toolbar, repositoryListModel));
		// These five filter actions are all built from the same view options, toolbar and
		// repository list model.
		registerBase(CommandIds.viewRenameSource, FilterFactory.renameSourceFilter(viewOptions, toolbar, repositoryListModel));
		registerBase(CommandIds.viewRecursive, FilterFactory.recursiveFilter(viewOptions, toolbar, repositoryListModel));
		registerBase(CommandIds.viewUnchanged, FilterFactory.unchangedFilter(viewOptions, toolbar, repositoryListModel));
		registerBase(CommandIds.viewUnversioned, FilterFactory.unversionedFilter(viewOptions, toolbar, repositoryListModel));

		// The new-window action is supplied by the update service and is not constructed here.
		registerBase(CommandIds.newWindow, appContext.getUpdateService().newWindowAction());

		// Preferences and actions are bound before the refresh action is registered, then the view
		// is bound before undo.
		preview.bindPreferences(baseRegistry, context);
		// The preview registers its own actions straight into the base registry, next to the ones
		// registered here.
		preview.bindActions(baseRegistry, context);
		registerBase(CommandIds.previewRefresh, preview.createLineNavigator());

		preview.bindView(dialogs, baseRegistry, context);
		// Undo works on the change set the preview holds after bindView.
		registerBase(CommandIds.previewUndo, new UndoPreviewAction(preview.getChangeSet()));
		// The tree view receives the base registry itself, so it can reach the actions registered
		// above.
		baseRegistry.register(RepoTreeViewAction.key, new RepoTreeViewAction(new RepoTreeView(baseRegistry, treeState, toolMenu), appContext.getLogService().getConfigManager().getUiContext(), dialogs), context);
	}

	/**
	 * Registers an action to the secondary registry.
	 */
	protected final void registerSecondary(@NotNull Action key, @NotNull ActionBase action) {
		secondaryRegistry.register(key, action, context);
	}

	/**
	 * Registers an action to the tertiary registry.
	 */
	protected final void registerTertiary(@NotNull Action key, @NotNull ActionBase action) {
		tertiaryRegistry.register(key, action, context);
	}

	/**
	 * The set drops entries that equal ones from another registry.
	 */
	public Collection<ActionRegistration> collectAllRegistered() {
		// Entries from all four registries are merged; a HashSet gives no fixed iteration order.
		Set<ActionRegistration> result = new HashSet<>();
		result.addAll(baseRegistry.entries());
		result.addAll(secondaryRegistry.entries());
		result.addAll(tertiaryRegistry.entries());
		result.addAll(mainRegistry.entries());
		return result;
	}

	/**
	 * Uses the same stored context as the other helpers.
	 */
	protected final void registerMain(Action key, ActionBase action) {
		mainRegistry.register(key, action, context);
	}

	/**
	 * Gives every registered action the key stroke it currently has in the preferences, as the log
	 * window's registrar does, e.g. after the user changed the accelerators.
	 */
	public final void refreshKeyBindings(@NotNull CommandRegistry keyStrokes) {
		// Covers all four registries; an entry held by two registries is refreshed once.
		for (ActionRegistration entry : collectAllRegistered()) {
			// The key stroke is looked up by the entry's command key and then set on the action.
			entry.getAction().setStatus(keyStrokes.getKeyStroke(entry.getKey()));
		}
	}

}
