/*
 * Builds a modal, resizable preferences dialog out of settings panels and moves values between
 * those panels and the host, the repository options and preferencesStore. Most panels can be
 * hidden by a Settings flag; a hidden panel is never created, and each later use checks it for
 * null. createControls groups the panels, onShellOpened fills them from the stored values, and
 * initialize writes them all back through applyChanges. After writing, applyChanges records three
 * results: changed, restartRequired and hostingChanged. It then runs the executables check, the
 * proxy confirmation and the base initialize, in that order. Callers read the three results and
 * the locale flag through the getters.
 */
package norterex;

import java.util.Locale;
import java.util.Objects;

import com.miratra.sc.application.Application;
import com.miratra.norterex.Host;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class PreferencesDialog extends BaseDialog
{
  /**
   * These flags are read once, when the class loads, so a Settings change only takes effect for
   * dialogs of a later run. Each one defaults to true.
   */
  private static final boolean acceleratorsVisible = Settings.getBoolean("preferences.accelerators.visible", true);
  private static final boolean executablesVisible = Settings.getBoolean("preferences.executables.visible", true);
  private static final boolean externalToolsVisible = Settings.getBoolean("preferences.externalTools.visible", true);
  private static final boolean compareToolsVisible = Settings.getBoolean("preferences.compareTools.visible", true);
  private static final boolean conflictSolverVisible = Settings.getBoolean("preferences.conflictSolver.visible", true);
  private static final boolean spellCheckVisible = Settings.getBoolean("preferences.spellCheck.visible", true);
  private static final boolean proxyVisible = Settings.getBoolean("preferences.proxy.visible", true);
  private static final boolean updateCheckVisible = Settings.getBoolean("preferences.updateCheck.visible", true);
  /**
   * If preferences.privacy.visible is not set, the value of preferences.bugReports.visible decides
   * instead, and that one defaults to true.
   */
  private static final boolean privacyVisible = Settings.getBoolean("preferences.privacy.visible", Settings.getBoolean("preferences.bugReports.visible", true));
  private static final boolean propertiesVisible = Settings.getBoolean("preferences.properties.visible", true);

  final Host host;
  private final ToolConfig toolStore;
  private final HostingProviders hostingProviders;
  private final Application application;
  private final PreferencesStore preferencesStore;
  private final GitExecutableSettings executablesPanel;
  private final AppearancePanel appearancePanel;
  private final UserInterfaceOptionsPage localePanel;
  private final TextEditorsPanel textEditorsPanel;
  private final HostingProvidersPage generalPanel;
  private final AcceleratorsPanel acceleratorsPanel;
  private final LogPreferencesPage environmentPanel;
  private final KeymapPanel keymapPanel;
  private final FontsPanel fontsPanel;
  private final CompareToolsPanel compareToolsPanel;
  private final ExternalToolsPanel externalToolsPanel;
  private final ConflictSettingsPage conflictSolverPanel;
  private final SpellCheckPanel spellCheckPanel;
  private final ProxyPanel proxyPanel;
  private final UpdateCheckPanel updateCheckPanel;
  private final PrivacyPanel privacyPanel;
  private final PropertiesPanel propertiesPanel;
  private final KeyboardShortcutsPage bugReportsPanel;
  /**
   * A one-element array so that localePanel.saveSettings can set it as an out-parameter.
   * isLocaleFlagSet exposes it.
   */
  private final boolean[] localeFlag = new boolean[1];
  /**
   * Reset at the start of every applyChanges call, so it only describes the latest apply.
   */
  private boolean changed;
  /**
   * Only ever set to true, never reset, so once one apply needs a restart the answer stays true.
   */
  private boolean restartRequired;
  private boolean hostingChanged;

  public PreferencesDialog(CredentialRegistry credentialsManager,
                           HostingContext hostingContext,
                           ToolConfig toolStore,
                           Host host,
                           HostingProviders hostingProviders,
                           PreferencesStore preferencesStore,
                           BackgroundContext actions,
                           LicenseDetails license, 
                           Application application, 
                           FileInfoProvider fileInfoProvider, 
                           ContextProvider contextProvider,
                           @NotNull String[] recentRepositories,
                           UiContext emacsModeController,
                           @NotNull DialogParent parent)
  {
    super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgPreferences", recentRepositories, parent);

    this.toolStore = toolStore;
    this.host = host;
    this.hostingProviders = hostingProviders;
    this.application = application;
    this.preferencesStore = preferencesStore;
    setTitle("Preferences");
    setHelpContext("preferences", emacsModeController);

    // Width budget handed to several panels, measured as 50 average characters of the display
    // font (given in tenths of a pixel, as the widths of FieldFactory), so it scales with font size.
    int tw = TextExtent.getAveCharWidth(getDisplay())*500;

    this.acceleratorsPanel = new AcceleratorsPanel();
    this.environmentPanel = new LogPreferencesPage();
    // Every optional panel below is null when hidden. bugReportsPanel is gated by
    // acceleratorsVisible, not by a flag of its own.
    this.executablesPanel = executablesVisible ? new GitExecutableSettings(actions, tw, parent) : null;
    this.appearancePanel = new AppearancePanel(credentialsManager, hostingContext, parent);
    this.keymapPanel = new KeymapPanel();
    this.fontsPanel = new FontsPanel();
    this.localePanel = new UserInterfaceOptionsPage(parent);
    this.textEditorsPanel = new TextEditorsPanel("Built-in Text Editors", true, parent);
    this.generalPanel = new HostingProvidersPage(tw, actions, parent);
    this.externalToolsPanel = externalToolsVisible ? new ExternalToolsPanel(application, tw, parent) : null;
    this.compareToolsPanel = compareToolsVisible ? new CompareToolsPanel(tw, parent) : null;
    this.conflictSolverPanel = conflictSolverVisible ? new ConflictSettingsPage(tw, parent) : null;
    this.spellCheckPanel = spellCheckVisible ? new SpellCheckPanel(parent) : null;
    this.proxyPanel = proxyVisible ? new ProxyPanel(ProxyEnvironment.get(), "The proxy is primarily used for the " + ProductInfo.getName() + ". It will also be used for Git HTTP(s) connections if no reasonable system proxy configuration seems to be present already (see documentation for details).",
                                                    tw) : null;
    this.updateCheckPanel = updateCheckVisible ? new UpdateCheckPanel(license.isProfessional(), false, true, Environment.getBuildInfo().getChannel()) : null;
    this.privacyPanel = privacyVisible ? new PrivacyPanel(true, fileInfoProvider, false, application) : null;
    this.propertiesPanel = propertiesVisible ? new PropertiesPanel(tw, parent) : null;
    this.bugReportsPanel = acceleratorsVisible ? new KeyboardShortcutsPage(contextProvider.getProperties(), contextProvider.getRepositoryHandle(), contextProvider.getStatusProvider(), parent) : null;
  }

  @Override
  protected void createControls(@NotNull Composite parent)
  {
    Row appearanceRow;
    // Passing null makes the panel start a new group. The returned Row is passed to the following
    // calls so that those panels join that group.
    appearanceRow = addPanel(this.acceleratorsPanel, null, parent);
    addPanel(this.environmentPanel, appearanceRow,parent);
    addPanel(this.keymapPanel, appearanceRow,parent);
    addPanel(this.fontsPanel, appearanceRow,parent);
    if(this.executablesPanel != null)
      addPanel(this.executablesPanel, appearanceRow,parent);
    addPanel(this.appearancePanel, appearanceRow,parent);

    appearanceRow = addPanel(this.localePanel, null, parent);
    addPanel(this.textEditorsPanel, appearanceRow, parent);
    if(this.spellCheckPanel != null)
      addPanel(this.spellCheckPanel, appearanceRow, parent);

    if(this.bugReportsPanel != null)
      addPanel(this.bugReportsPanel, null, parent);

    addPanel(this.generalPanel, null, parent);

    // When external tools are hidden, appearanceRow becomes null, so the compare-tools and
    // conflict panels each start a group of their own.
    appearanceRow = externalToolsPanel != null ? addPanel(this.externalToolsPanel, null, parent) : null;
    if(this.compareToolsPanel != null)
      addPanel(this.compareToolsPanel, appearanceRow, parent);
    if(this.conflictSolverPanel != null)
      addPanel(this.conflictSolverPanel, appearanceRow, parent);

    if(this.proxyPanel != null)
      addPanel(this.proxyPanel, null, parent);

    if(this.updateCheckPanel != null)
      addPanel(this.updateCheckPanel, null, parent);

    if(this.privacyPanel != null)
      addPanel(this.privacyPanel, null, parent);

    if(this.propertiesPanel != null)
      addPanel(this.propertiesPanel, null, parent);
  }

  @Override
  protected void initialize()
  {
    try
    {
      // Everything is written back first. The proxy confirmation and the base initialize run only
      // as the continuation, after the executables check.
      applyChanges(this::checkProxyThenInit);
    }
    catch(ValidationException e)
    {
      // A ValidationException from applyChanges is shown on this dialog's shell, and the base
      // initialize is then skipped.
      ErrorHandler.show(e, this::getShell);
    }
  }

  @Override
  protected void onShellOpened(@NotNull Shell shell)
  {
    super.onShellOpened(shell);

    // Panel values are reloaded from the host each time the shell opens, after the base class has
    // handled the opening.
    loadSettings();
  }

  public boolean isChanged()
  {
    return changed;
  }

  public boolean isRestartRequired()
  {
    return restartRequired;
  }

  /** Whether hosting provider accounts were added, edited or removed. */
  public boolean isHostingChanged()
  {
    return hostingChanged;
  }

  public boolean isLocaleFlagSet()
  {
    return localeFlag[0];
  }

  private ToolContext createSettingsBinding(Application application)
  {
    return new DelegatingView(this, application);
  }

  private void checkProxyThenInit()
  {
    // super.initialize is used inside the lambda on purpose: calling initialize would re-enter
    // this override and run applyChanges again.
    if(proxyPanel != null)
    {
      proxyPanel.confirmAndRun(new ChangeConfirmer(host.getConfirmer(), getShell()), () -> super.initialize());
    }
    else
      super.initialize();
  }

  private void loadSettings()
  {
    // A single options object is shared by the accelerator, keymap, font, compare and conflict
    // panels, so all of them read the same instance.
    RepositoryOptions options = host.getRepositoryOptions();

    if(executablesPanel != null)
      executablesPanel.load(host.getExecutables(), host.getSecondaryExecutables());
    appearancePanel.load(host);
    // The locale stored in preferencesStore is parsed and passed in so that the panel can show the
    // current choice.
    localePanel.loadSettings(host.getUiSettings(), host.getLocales(), host.getPreferences(), LocaleSettings.parseLocale(preferencesStore.get(LocaleSettings.LOCALE_KEY)));
    textEditorsPanel.load(host.getTextEditors());
    if(spellCheckPanel != null)
      spellCheckPanel.load(host.getSpellCheck());
    generalPanel.setAccounts(hostingProviders);
    acceleratorsPanel.load(options);
    environmentPanel.loadOptions(host.getEnvironment());
    keymapPanel.load(options);
    fontsPanel.load(options);
    if(compareToolsPanel != null)
      compareToolsPanel.load(options.getCompareOption());
    if(conflictSolverPanel != null)
      conflictSolverPanel.loadFrom(options.getConflictSolverOptions());
    if(externalToolsPanel != null)
    {
      // The variables binding is set on the tool store before the panel loads from it, so the
      // panel sees a store that already carries this dialog's context.
      toolStore.setVariables(createSettingsBinding(application));
      externalToolsPanel.load(toolStore);
    }
    if(proxyPanel != null)
      proxyPanel.load(host.getProxySettings(), new ChangeConfirmer(host.getConfirmer(), getShell()));
    if(updateCheckPanel != null)
      updateCheckPanel.load(host.getUpdateSettings());
    if(privacyPanel != null)
      privacyPanel.load(host);
    if(propertiesPanel != null)
      propertiesPanel.load(preferencesStore);
  }

  private void applyChanges(Runnable runAfterVerification)
    throws ValidationException
  {
    ShortcutStore.load();

    RepositoryOptions options = host.getRepositoryOptions();

    // Only the executables check, the locale panel, a change in the locale tag and the properties
    // panel raise this flag. The other panels save without affecting it.
    changed = false;
    if(executablesPanel != null) changed |= executablesPanel.validate();
    appearancePanel.save(host);

    // A one-element array that receives the locale chosen in the panel.
    Locale[] locale = new Locale[1];
    changed |= localePanel.saveSettings(host.getUiSettings(), host.getLocales(), host.getPreferences(), localeFlag, preferencesStore, locale);

    String tag = LocaleSettings.toLocaleTag(locale[0]);
    // If the chosen tag differs from the stored one, the tag is written, or the key is removed
    // when the tag is null. Either way a restart is required. For example, a stored tag followed
    // by a choice that yields null removes the key and sets both restartRequired and changed.
    if(!Objects.equals(preferencesStore.get(LocaleSettings.LOCALE_KEY), tag))
    {
      if(tag != null)
        preferencesStore.set(LocaleSettings.LOCALE_KEY, tag);
      else
        preferencesStore.remove(LocaleSettings.LOCALE_KEY);

      restartRequired = true;
      changed = true;
    }

    textEditorsPanel.save(host.getTextEditors());
    if(proxyPanel != null) proxyPanel.applyTo(host.getProxySettings());
    if(spellCheckPanel != null)
      spellCheckPanel.save(host.getSpellCheck());
    // Plain assignment, not |=, so hostingChanged starts from the accounts panel's result on every
    // apply before the integration check below can add to it.
    hostingChanged = generalPanel.applyAccounts(hostingProviders);
    acceleratorsPanel.save(options);
    // The windows find their hosting providers again also when the Log page's integration option changed.
    boolean hostingIntegration = host.getEnvironment().isHostingIntegration();
    environmentPanel.saveOptions(host.getEnvironment());
    // The value read before saving is compared with the value after, so switching the integration
    // from true to false, or the other way, sets hostingChanged.
    hostingChanged |= hostingIntegration != host.getEnvironment().isHostingIntegration();
    keymapPanel.save(options);
    fontsPanel.save(options);
    if(compareToolsPanel != null)
      compareToolsPanel.save(options.getCompareOption());
    if(conflictSolverPanel != null)
      conflictSolverPanel.saveTo(options.getConflictSolverOptions());
    if(externalToolsPanel != null)
      externalToolsPanel.save(toolStore);
    if(updateCheckPanel != null)
      updateCheckPanel.save(host.getUpdateSettings());
    if(privacyPanel != null)
      privacyPanel.apply(host);
    if(propertiesPanel != null)
    {
      // Out-parameters filled in by collectChanges.
      boolean[] updateStarted = new boolean[1];
      boolean[] prefsChanged = new boolean[1];

      propertiesPanel.collectChanges(preferencesStore, updateStarted, prefsChanged);

      // An update started from the properties panel requires a restart; a plain change of
      // preferences only marks the dialog as changed.
      restartRequired |= updateStarted[0];
      changed |= prefsChanged[0];
    }
    if(bugReportsPanel != null)
      bugReportsPanel.reset();

    // All values have already been written by this point. The executables verification only
    // decides whether the continuation runs, which it does later through VerifyCallback; without
    // an executables panel the continuation runs at once.
    if(executablesPanel != null)
      executablesPanel.verifyAndRun(runAfterVerification, new VerifyCallback(this));
    else
      runAfterVerification.run();
  }
}
