/*
 * A dialog that edits a Git-Flow branch naming scheme in one of two modes. Light mode holds a main
 * branch, a feature prefix and a remote. Full mode holds develop and master branches, four
 * prefixes, a version tag prefix and a remote. createContent builds both pages into a card panel,
 * loads the given config (or defaults derived from the local branches) into both, and selects a
 * mode; the mode editors' listener then swaps the visible page. Field checks in checkEditor depend
 * on the selected mode, validate adds cross-field checks, and saveConfig builds a new BranchState
 * from the selected mode's fields, which getConfig returns.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class GitFlowConfigDialog extends AbstractDialog implements EditorListener, CheckingEditor {

  /**
   * These are the items of both remote combos; an empty list yields a disabled placeholder combo.
   */
  private final List<RefName> remoteNames;
  /** The repository's local branches; they tell the main branch the defaults suggest. */
  @NotNull
  private final java.util.Collection<GitRef> branches;
  ChoiceEditor fullOption;
  private ChoiceEditor lightOption;
  private ContainerPanel cardPanel;
  private Control lightPage;
  private Control fullPage;
  private ComboBase remoteCombo;
  private ComboBase fullRemoteCombo;
  private LabeledTextInput mainBranchEditor;
  private LabeledTextInput featurePrefixEditor;
  private LabeledTextInput developEditor;
  private LabeledTextInput masterEditor;
  private LabeledTextInput featurePrefixes;
  private LabeledTextInput releasePrefixes;
  private LabeledTextInput hotfixPrefixes;
  private LabeledTextInput supportPrefixes;
  private LabeledTextInput versionTagPrefix;
  /**
   * Starts as the config passed in, which may be null; saveConfig replaces it with the edited one.
   */
  private BranchState config;

  public GitFlowConfigDialog(@Nullable BranchState config, @NotNull List<RefName> remoteNames, @NotNull java.util.Collection<GitRef> branches, @NotNull UiContext uiContext, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgFlowConfigure", "Configure the branch naming scheme", "Configure how your feature, release and hotfix branches should be named.", DialogIcons.gitFlow(), parent);
    this.config = config;
    this.remoteNames = remoteNames;
    this.branches = branches;
    setHelp("git.flow.configure", 400, uiContext);
    setTitle("Configure Git-Flow");
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    EditorGroup editorGroup = new EditorGroup();
    String optionText = "Light (just feature branches)";
    // System Git-Flow allows only the full mode, so the light option is labelled and disabled
    // below.
    if (BranchState.isSystemGitFlow()) {
      optionText += " - not available for system Git-Flow";
    }
    lightOption = new ChoiceEditor(optionText, editorGroup, panel);
    lightOption.attachTo(focusGroup);
    lightOption.setEnabled(!BranchState.isSystemGitFlow());
    fullOption = new ChoiceEditor("Full (feature, release, hotfix, support branches)", editorGroup, panel);
    fullOption.attachTo(focusGroup);
    cardPanel = new ContainerPanel(panel);
    EditorRegistry registry = getEditorRegistry();
    // The mode editors are registered too, but checkEditor matches neither of them, so they are
    // never rejected.
    registry.registerCheckingEditor(lightOption, this);
    registry.registerCheckingEditor(fullOption, this);
    // Both pages must exist before the load calls below, because those calls write into the pages'
    // editors.
    lightPage = createMainBranchPage(focusGroup, registry, cardPanel);
    fullPage = createFullBranchPage(focusGroup, registry, cardPanel);

    // Listeners are attached only after both pages exist, since editorChanged shows one of them.
    lightOption.setListener(this);
    fullOption.setListener(this);
    // Both pages get the same values, so switching mode shows a consistent scheme; with no config,
    // defaults take their main branch from the local branches.
    if (config != null) {
      loadLightConfig(config);
      loadFullConfig(config);
    }
    else {
      loadLightConfig(BranchState.LIGHT_DEFAULTS.withMainBranchOf(branches));
      loadFullConfig(BranchState.FULL_DEFAULTS.withMainBranchOf(branches));
    }
    // && binds tighter than ||, so full mode is chosen when light is disabled or an existing
    // config is not light. With no config and light enabled, light is chosen.
    if (!lightOption.isEnabled() || config != null && !config.isLight()) {
      fullOption.select();
    }
    else {
      lightOption.select();
    }

    GridBuilder builder = GridBuilder.create(panel);
    builder.initMargins();
    builder.initSpacing();
    builder.initColumns();
    builder.addAligned(LabelFactory.createLabel("Git-Flow Type", panel), builder.cell(), 0, false, true, false, true);
    builder.add(lightOption, builder.firstCell(), 2);
    builder.nextRow();
    builder.add(fullOption, builder.cell(), 2);
    builder.addGap();
    // The card panel spans the three grid columns under the mode options and fills the remaining
    // space.
    builder.addSpanning(cardPanel, builder.fillCell(), 0, 1, 3);
    return panel;
  }

  @Override
  public void editorChanged(@NotNull Editor editor) {
    // Only a mode switch changes the page; edits in other fields need no page change.
    if (editor == lightOption || editor == fullOption) {
      updatePreview();
    }
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the selected mode's fields are checked, so leftover values on the hidden page never
    // block saving.
    if (fullOption.isSelected()) {
      if (editor == developEditor || editor == masterEditor) {
        validateBranchName((LabeledTextInput)editor);
      }
      else if (editor == featurePrefixes || editor == releasePrefixes || editor == hotfixPrefixes || editor == supportPrefixes) {
        validatePrefix((LabeledTextInput)editor);
      }
      else if (editor == versionTagPrefix) {
        // This skips the emptiness check, so an empty version tag prefix is allowed; it is checked
        // as "abc".
        validatePrefixText(versionTagPrefix.getText(), versionTagPrefix);
      }
    }
    else {
      if (editor == mainBranchEditor) {
        validateBranchName((LabeledTextInput)editor);
      }
      else if (editor == featurePrefixEditor) {
        validatePrefix((LabeledTextInput)editor);
      }
    }
  }

  @Override
  protected void addButtons(@NotNull ButtonBar buttonBar) {
    // The reset button is added before the base class's buttons and joins the dialog's tab order.
    focusGroup.add(buttonBar.createButton(new ResetDefaultsAction(this, "Reset to Defaults"), ButtonKind.OTHER));
    super.addButtons(buttonBar);
  }

  @Override
  protected void validate() throws ValidationException {
    // The base checks run first; the cross-field rules below apply only in full mode.
    super.validate();
    if (fullOption.isSelected()) {
      // Example: develop "main" and master "main" are rejected.
      if (Objects.equals(developEditor.getNonEmptyText(), masterEditor.getNonEmptyText())) {
        throw new ValidationException("Develop and master branch must be different.");
      }
      Set<String> prefixes = new HashSet<>();
      prefixes.add(featurePrefixes.getText());
      prefixes.add(releasePrefixes.getText());
      prefixes.add(hotfixPrefixes.getText());
      prefixes.add(supportPrefixes.getText());
      // The set drops duplicates. For example, feature "feature/" and release "feature/" leave
      // three entries, which is rejected.
      if (prefixes.size() < 4) {
        throw new ValidationException("All branch prefixes must be unique. Choose different ones.");
      }
    }
  }

  @Override
  protected void saveConfig() {
    String remote;
    String develop;
    String master;
    String features;
    String releases;
    String hotfixes;
    String support;
    String versionTags;
    if (fullOption.isSelected()) {
      // A remote is saved only when one is selected; otherwise it is null.
      remote = fullRemoteCombo.hasSelection() ? ((RefName)fullRemoteCombo.getSelection()).getName() : null;
      develop = developEditor.getText();
      master = masterEditor.getText();
      features = featurePrefixes.getText();
      releases = releasePrefixes.getText();
      hotfixes = hotfixPrefixes.getText();
      support = supportPrefixes.getText();
      versionTags = versionTagPrefix.getText();
    }
    else {
      remote = remoteCombo.hasSelection() ? ((RefName)remoteCombo.getSelection()).getName() : null;
      develop = mainBranchEditor.getText();
      // Light mode has no master, release, hotfix, support or version tag settings, so these are
      // stored as empty strings.
      master = "";
      features = featurePrefixEditor.getText();
      releases = "";
      hotfixes = "";
      support = "";
      versionTags = "";
    }
    // Arguments go in the order develop, master, features, releases, hotfixes, support, version
    // tags, remote.
    config = BranchState.create(develop, master, features, releases, hotfixes, support, versionTags, remote);
    // config is replaced before the base save runs.
    super.saveConfig();
  }

  @NotNull
  public BranchState getConfig() {
    return config;
  }

  /**
   * Creates the full-mode editors, adds them to the tab order in layout order, registers this
   * dialog as their checker and lays them out. The remote combo comes before the "Prefixes" title.
   */
  private Control createFullBranchPage(TabOrderGroup focusGroup, EditorRegistry registry, Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    developEditor = new LabeledTextInput("Develop Branch", false, panel);
    masterEditor = new LabeledTextInput("Master Branch", false, panel);
    fullRemoteCombo = createRemoteCombo(panel);
    featurePrefixes = new LabeledTextInput("Feature Branches", false, panel);
    releasePrefixes = new LabeledTextInput("Release Branches", false, panel);
    hotfixPrefixes = new LabeledTextInput("Hot-Fix Branches", false, panel);
    supportPrefixes = new LabeledTextInput("Support Branches", false, panel);
    versionTagPrefix = new LabeledTextInput("Version Tags", false, panel);
    developEditor.setFocusGroup(focusGroup);
    masterEditor.setFocusGroup(focusGroup);
    fullRemoteCombo.setFocusGroup(focusGroup);
    featurePrefixes.setFocusGroup(focusGroup);
    releasePrefixes.setFocusGroup(focusGroup);
    hotfixPrefixes.setFocusGroup(focusGroup);
    supportPrefixes.setFocusGroup(focusGroup);
    versionTagPrefix.setFocusGroup(focusGroup);
    registry.registerCheckingEditor(developEditor, this);
    registry.registerCheckingEditor(masterEditor, this);
    registry.registerCheckingEditor(fullRemoteCombo.getEditor(), this);
    registry.registerCheckingEditor(featurePrefixes, this);
    registry.registerCheckingEditor(releasePrefixes, this);
    registry.registerCheckingEditor(hotfixPrefixes, this);
    registry.registerCheckingEditor(supportPrefixes, this);
    registry.registerCheckingEditor(versionTagPrefix, this);
    GridBuilder builder = GridBuilder.create(panel);
    builder.initMargins();
    builder.initSpacing();
    builder.initColumns();
    builder.add(developEditor, builder.cell(), 0);
    builder.nextRow();
    builder.add(masterEditor, builder.cell(), 0);
    builder.nextRow();
    builder.add(fullRemoteCombo.getEditor(), builder.cell(), 0);
    builder.addGap();
    builder.addTitle("Prefixes", builder.cell(), 0, 1, 3);
    builder.nextRow();
    builder.add(featurePrefixes, builder.cell(), 0);
    builder.nextRow();
    builder.add(releasePrefixes, builder.cell(), 0);
    builder.nextRow();
    builder.add(hotfixPrefixes, builder.cell(), 0);
    builder.nextRow();
    builder.add(supportPrefixes, builder.cell(), 0);
    builder.nextRow();
    builder.add(versionTagPrefix, builder.cell(), 0);
    return panel;
  }

  private void validatePrefix(LabeledTextInput editor) throws ValidationException {
    // A null from getNonEmptyText marks an empty field, which no prefix may be.
    String prefix = editor.getNonEmptyText();
    if (prefix == null) {
      throw new ValidationException("This prefix must not be empty.");
    }
    validatePrefixText(prefix, editor);
  }

  private void validatePrefixText(String prefix, LabeledTextInput editor) throws ValidationException {
    // a prefix is valid if it forms a valid branch name with some suffix appended
    String validationError = BranchNameValidator.checkBranchName(prefix + "abc");
    if (validationError != null) {
      // The label is lowercased into the message, e.g. "Invalid hot-fix branches prefix: "
      // followed by the validator's text.
      throw new ValidationException("Invalid " + editor.getLabel().toLowerCase() + " prefix: " + validationError);
    }
  }

  private void validateBranchName(LabeledTextInput editor) throws ValidationException {
    String name = editor.getNonEmptyText();
    if (name == null) {
      // For example: "The develop branch must not be empty."
      throw new ValidationException(
        "The " + editor.getLabel().toLowerCase() + " must not be empty.");
    }
    String validationError = BranchNameValidator.checkBranchName(name);
    if (validationError != null) {
      throw new ValidationException(
        "Invalid " + editor.getLabel().toLowerCase() + ": " + validationError);
    }
  }

  private ComboBase createRemoteCombo(Composite parent) {
    ComboBase obj = new RemoteCombo(this, new ComboField("Remote", parent));
    // Without remotes the combo shows a single "< none >" item and is disabled, so no remote can
    // be picked.
    if (remoteNames.size() > 0) {
      obj.setItems(remoteNames);
    }
    else {
      obj.setItems(Collections.singletonList(new RefName("< none >")));
      obj.setEnabled(false);
    }
    return obj;
  }

  /**
   * Creates the light-mode editors in the same way as the full page, but lays out the feature
   * prefix above the remote combo.
   */
  private Control createMainBranchPage(TabOrderGroup focusGroup, EditorRegistry registry, Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    mainBranchEditor = new LabeledTextInput("Main Development Branch", false, panel);
    remoteCombo = createRemoteCombo(panel);
    featurePrefixEditor = new LabeledTextInput("Prefix for Feature Branches", false, panel);
    mainBranchEditor.setFocusGroup(focusGroup);
    remoteCombo.setFocusGroup(focusGroup);
    featurePrefixEditor.setFocusGroup(focusGroup);
    registry.registerCheckingEditor(mainBranchEditor, this);
    registry.registerCheckingEditor(remoteCombo.getEditor(), this);
    registry.registerCheckingEditor(featurePrefixEditor, this);
    GridBuilder builder = GridBuilder.create(panel);
    builder.initMargins();
    builder.initSpacing();
    builder.initColumns();
    builder.add(mainBranchEditor, builder.cell(), 0);
    builder.nextRow();
    builder.add(featurePrefixEditor, builder.cell(), 0);
    builder.nextRow();
    builder.add(remoteCombo.getEditor(), builder.cell(), 0);
    return panel;
  }

  /**
   * Shows the page that matches the selected mode in the card panel.
   */
  private void updatePreview() {
    if (fullOption.isSelected()) {
      cardPanel.showPage(fullPage);
    }
    else {
      cardPanel.showPage(lightPage);
    }
  }

  void loadLightConfig(@NotNull BranchState config) {
    mainBranchEditor.setText(config.getDevelopBranch());
    RefName remote = config.getRemote();
    // The remote is selected only when it is one of the listed remotes; otherwise the combo keeps
    // its current selection.
    for (RefName refName : remoteNames) {
      if (remote.equals(refName)) {
        remoteCombo.select(remote);
      }
    }
    featurePrefixEditor.setText(config.getFeaturePrefix());
  }

  /**
   * Also used by callers outside this class, since it is not private; it overwrites every
   * full-mode field.
   */
  void loadFullConfig(@NotNull BranchState config) {
    developEditor.setText(config.getDevelopBranch());
    masterEditor.setText(config.getMasterBranch());
    RefName remote = config.getRemote();
    for (RefName refName : remoteNames) {
      if (remote.equals(refName)) {
        fullRemoteCombo.select(remote);
      }
    }
    featurePrefixes.setText(config.getFeaturePrefix());
    releasePrefixes.setText(config.getReleasePrefix());
    hotfixPrefixes.setText(config.getHotfixPrefix());
    supportPrefixes.setText(config.getSupportPrefix());
    versionTagPrefix.setText(config.getVersionTagPrefix());
  }
}
