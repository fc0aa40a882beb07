/*
 * Agreement page of the license wizard: an agreement checkbox with a link, then three choices
 * (commercial, agree, evaluation), each followed by a spinner field. The checkbox and the agreed
 * flag decide which choices and fields are enabled, through updateEnabledState, which each choice
 * or checkbox change runs again. The checkbox is validated through checkEditor, for which all four
 * editors are registered. validate turns the chosen option into the wizard's pending write and
 * license bytes: evaluation opens a register dialog, agree commits the write, and anything else
 * clears the bytes.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseAgreementPage extends PageBase implements CheckingEditor
{
  private final String title;
  private final String helpUrl;
  private final RegisterLabels labels;
  private final DialogParent frame;
  /**
   * Read from the wizard at construction; together with licensePath it picks the initial choice
   * and which choices stay selectable.
   */
  private final LicenseCheckResult licenseType;
  /**
   * Receives the constructor's styles argument and is passed as the width of each spinner field.
   */
  private final int width;
  private final Path licensePath;
  private final LicenseState licenseState;
  private final String message;
  private ChoiceEditor agreeEditor;
  private ChoiceEditor commercialEditor;
  private ChoiceEditor evalEditor;
  private Control commercialSpinner;
  private Control evalSpinner;
  private Control nonCommercialSpinner;
  private AgreementEditor agreementCheck;
  /**
   * Starts true, so only the agreement checkbox gates the choices until setAgreed(false) is
   * called.
   */
  private boolean agreed = true;

  public LicenseAgreementPage(@NotNull final String id, @NotNull final String title, @NotNull final LicenseWizardStep wizard, @NotNull final String helpUrl, @NotNull final DialogParent frame, final int styles, @NotNull final RegisterLabels labels, @Nullable final Path licensePath, @NotNull final LicenseState licenseState, @Nullable final String message)
  {
    super(id, wizard);
    this.title = title;
    this.helpUrl = helpUrl;
    this.frame = frame;
    this.width = styles;
    this.labels = labels;
    this.licensePath = licensePath;
    this.licenseState = licenseState;
    this.licenseType = ((LicenseWizardStep) this.getWizard()).getLicenseType();
    this.message = message;
  }

  @Override
  public void checkEditor(@NotNull final Editor editor) throws ValidationException
  {
    // Only the agreement checkbox can fail here; the three choices never fail validation through
    // this method.
    if (this.agreementCheck != null && editor == this.agreementCheck && !this.agreementCheck.isAccepted())
      throw new ValidationException();
  }

  @Override
  public String getTitle()
  {
    return this.title;
  }

  @NotNull
  @Override
  public Control createControl(@NotNull final Composite parent)
  {
    final Composite content = Widgets.createComposite(parent);
    this.agreementCheck = new AgreementEditor(LicenseMessages.getAgreementText(), content);
    // Toggling the checkbox runs updateEnabledState again, so the choices follow its state at
    // once.
    this.agreementCheck.addListener(editor -> this.updateEnabledState());
    final GridBuilder agreementBuilder = new GridBuilder(content);
    agreementBuilder.getColumn();
    agreementBuilder.add(this.agreementCheck.getControl(), 0, agreementBuilder.getColumnCount(), false, true, false, true);
    // Compact layouts get a spacer between the checkbox and the link.
    if (UiPlatform.useCompactLayout())
      agreementBuilder.addSpacer();
    // The link's own href is ignored; clicking it always opens helpUrl in the browser.
    agreementBuilder.add(Widgets.createLink(LicenseMessages.getAgreementLink(), event -> Browser.open(this.helpUrl), content), 0, agreementBuilder.getColumnCount(), false, true, false, true);
    // All three choices share one EditorGroup.
    final EditorGroup commercialGroup = new EditorGroup();
    this.commercialEditor = new ChoiceEditor(this.labels.getCommercialLabel(), commercialGroup, content);
    this.commercialSpinner = FieldFactory.create(this.labels.getCommercialSpinnerLabel(), ResourceManager.getFonts().getDefaultFont(), this.width, content);
    this.agreeEditor = new ChoiceEditor(this.labels.getAgreeLabel(), commercialGroup, content);
    this.evalSpinner = FieldFactory.create(this.labels.getEvalSpinnerLabel(), ResourceManager.getFonts().getDefaultFont(), this.width, content);
    this.evalEditor = new ChoiceEditor(this.labels.getEvalLabel(), commercialGroup, content);
    this.nonCommercialSpinner = FieldFactory.create(this.labels.getNonCommercialSpinnerLabel(), ResourceManager.getFonts().getDefaultFont(), this.width, content);
    // With no license and no license file, the commercial choice starts selected; in every other
    // case the agree choice does.
    if (this.licenseType == LicenseCheckResult.UNLICENSED && this.licensePath == null)
      this.commercialEditor.select();
    else
      this.agreeEditor.select();
    // Applied once explicitly, so the controls match the initial checkbox and selection before any
    // listener is attached.
    this.updateEnabledState();
    final EditorListener listener = editor -> this.updateEnabledState();
    this.agreeEditor.addListener(listener);
    this.commercialEditor.addListener(listener);
    this.evalEditor.addListener(listener);
    // Registering makes the page's checkEditor run for each of the four editors.
    this.registerEditors(this.getEditorRegistry());
    // One shared focus group gives the three choices and the checkbox a single tab order; apply
    // must follow the four setFocusGroup calls.
    final TabOrderGroup sharedFocus = TabOrderGroup.create();
    this.agreeEditor.setFocusGroup(sharedFocus);
    this.commercialEditor.setFocusGroup(sharedFocus);
    this.evalEditor.setFocusGroup(sharedFocus);
    this.agreementCheck.setFocusGroup(sharedFocus);
    sharedFocus.apply();
    final GridBuilder builder = GridBuilder.create(content);
    builder.beginTable();
    builder.beginBody();
    // Each choice spans both columns on its own row, and the spinner after it is added in column
    // 1.
    builder.addSpanning(agreementBuilder, builder.getColumn(), 0, 1, 2);
    builder.startRow();
    builder.addSpanning(this.commercialEditor, builder.getColumn(), 0, 1, 2);
    builder.endRow();
    builder.addCell(this.commercialSpinner, builder.getColumn(), 1);
    builder.startRow();
    builder.addSpanning(this.agreeEditor, builder.getColumn(), 0, 1, 2);
    builder.endRow();
    builder.addCell(this.evalSpinner, builder.getColumn(), 1);
    builder.startRow();
    builder.addSpanning(this.evalEditor, builder.getColumn(), 0, 1, 2);
    builder.endRow();
    builder.addCell(this.nonCommercialSpinner, builder.getColumn(), 1);
    builder.startRow();
    return content;
  }

  @Override
  public void onShow()
  {
    super.onShow();
    ((LicenseWizardStep) this.getWizard()).writeLicense(true);
  }

  /**
   * Each call sets the pending write's active flag again; only the agree choice executes it,
   * through commitWrite.
   */
  @Override
  public final void validate()
  {
    // Evaluation turns the pending write off and leaves the license to the register dialog.
    if (this.evalEditor.isSelected())
    {
      ((LicenseWizardStep) this.getWizard()).writeLicense(false);
      this.openRegisterDialog();
    }
    else if (!this.agreeEditor.isSelected())
    {
      ((LicenseWizardStep) this.getWizard()).writeLicense(false);
      // Commercial choice, or none: the write is turned off and the bytes become an empty array,
      // which LicenseWizardStep.handleAction later reports to LicenseState as evaluation.
      this.clearLicense();
    }
    else
    {
      ((LicenseWizardStep) this.getWizard()).writeLicense(true);
      ((LicenseWizardStep) this.getWizard()).commitWrite();
    }
  }

  public void setAgreed(final boolean agreed)
  {
    // Repeated calls with the same value skip the refresh.
    if (this.agreed == agreed)
      return;
    this.agreed = agreed;
    // updateEnabledState reads the controls built by createControl, so a changed value is only
    // accepted after createControl has run.
    this.updateEnabledState();
  }

  protected void openRegisterDialog()
  {
    // The license state and message go to the dialog; its result is handled by a
    // RegisterResultListener bound to this page.
    RegisterDialog dialog = new RegisterDialog(this.licenseState, this.message, 10000, false, this.frame);
    dialog.open(new RegisterResultListener(this));
  }

  protected void clearLicense()
  {
    // An empty array rather than null: setLicenseBytes then turns the write off, and handleAction
    // writes it and reports evaluation.
    this.applyLicenseBytes(new byte[0]);
  }

  private void applyLicenseBytes(@Nullable final byte[] bytes)
  {
    ((LicenseWizardStep) this.getWizard()).setLicenseBytes(bytes);
  }

  private void registerEditors(final EditorRegistry registry)
  {
    // checkEditor only rejects the agreement checkbox, so the choices are registered with no rule
    // of their own.
    registry.registerCheckingEditor(this.agreeEditor, this);
    registry.registerCheckingEditor(this.commercialEditor, this);
    registry.registerCheckingEditor(this.evalEditor, this);
    registry.registerCheckingEditor(this.agreementCheck, this);
  }

  private void updateEnabledState()
  {
    // Example: agreed true but the checkbox unticked gives false, which disables every control the
    // chosen branch gates.
    final boolean generalEnabled = this.agreed && this.agreementCheck.isAccepted();
    // No license and no file path: all three choices and all three spinners follow generalEnabled.
    if (this.licenseType == LicenseCheckResult.UNLICENSED && this.licensePath == null)
    {
      ChoiceEditor.setEditorsEnabled(generalEnabled, this.commercialEditor, this.agreeEditor, this.evalEditor);
      this.commercialSpinner.setEnabled(generalEnabled);
      this.evalSpinner.setEnabled(generalEnabled);
      this.nonCommercialSpinner.setEnabled(generalEnabled);
    }
    else if (this.licenseType == LicenseCheckResult.LICENSED && this.licensePath == null)
    {
      // Licensed without a file path: evaluation can't be selected and the spinner after it stays
      // off; the rest follows generalEnabled.
      ChoiceEditor.setEditorsEnabled(generalEnabled, this.commercialEditor, this.agreeEditor);
      this.commercialSpinner.setEnabled(generalEnabled);
      this.evalSpinner.setEnabled(generalEnabled);
      this.evalEditor.setSelectable(false);
      this.nonCommercialSpinner.setEnabled(false);
    }
    else
    {
      // Any other case, such as an existing license file or an EXPIRED result: only the agree
      // choice and evalSpinner, laid out after it, follow generalEnabled.
      this.commercialEditor.setSelectable(false);
      this.commercialSpinner.setEnabled(false);
      this.evalEditor.setSelectable(false);
      this.nonCommercialSpinner.setEnabled(false);
      this.agreeEditor.setSelectable(generalEnabled);
      this.evalSpinner.setEnabled(generalEnabled);
    }
  }
}
