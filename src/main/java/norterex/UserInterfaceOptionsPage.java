/*
 * Builds the User Interface page of the preferences dialog and moves values between its controls
 * and three settings objects. createControl must run first, since setFocusGroup, loadSettings and
 * saveSettings all use the controls it creates. loadSettings fills them and remembers the theme
 * and file pattern it found; saveSettings writes the controls back, compares with those remembered
 * values to decide whether a restart is needed, and hands the chosen locale and the
 * restore-confirmations choice back through one-element arrays the caller supplies.
 */
package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.miratra.sc.application.LabeledCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UserInterfaceOptionsPage
implements ConfigurationPage {
    private final DialogParent parent;
    private LabeledCombo themeField;
    private ComboBase languageField;
    private AgreementEditor rememberLastUsedCheckbox;
    private RadioGroup preferRadio;
    private AgreementEditor openLastReposCheckbox;
    private AgreementEditor welcomeCheckbox;
    private AgreementEditor backgroundColorCheckbox;
    private ChoiceButtons fileNamePatterns;
    private RestartNote restartNote;
    @Nullable
    private String currentTheme;
    /**
     * The pattern as loaded; saveSettings compares the selection with it by reference.
     */
    private SearchPattern savedPattern;
    private AgreementEditor restoreDialogsCheckbox;

    public UserInterfaceOptionsPage(DialogParent dialogParent) {
        this.parent = dialogParent;
    }

    @Override
    public String getTitle() {
        return "User Interface";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite composite) {
        if (composite == null) {
            UserInterfaceOptionsPage.reportNull(0);
        }
        Composite composite2 = Widgets.createComposite(composite);
        this.themeField = new LabeledCombo("Theme*", composite2, this.parent);
        this.languageField = new LanguageCombo(this, "Language*", composite2);
        // English carries a null Locale, which makes it the item loadSettings falls back to when
        // no item has the saved locale.
        this.languageField.setItems(Arrays.asList(new LanguageOption("English", null), new LanguageOption("Simplified Chinese", Locale.SIMPLIFIED_CHINESE)));
        this.preferRadio = RadioGroup.create("Prefer", "Log Graph", "Working Tree", true, composite2);
        this.rememberLastUsedCheckbox = new AgreementEditor("Remember from last used single Log or Working Tree window", composite2);
        // Runs on every change of the checkbox, so Prefer is disabled while the window type is
        // remembered from last use.
        this.rememberLastUsedCheckbox.setListener(event -> this.updatePreferEnabled());
        this.openLastReposCheckbox = new AgreementEditor("Open the last used repositories", composite2);
        this.welcomeCheckbox = new AgreementEditor("Show welcome dialog if no repository has been reopened", composite2);
        this.backgroundColorCheckbox = new AgreementEditor("Use background color for file table to indicate certain states", composite2);
        Composite composite3 = Widgets.createComposite(composite2);
        this.fileNamePatterns = ChoiceButtons.create("File Name Matches*", new NamePatternSet(), composite3);
        this.fileNamePatterns.add(SearchPattern.OPTION_A);
        this.fileNamePatterns.add(SearchPattern.OPTION_B);
        this.fileNamePatterns.add(SearchPattern.OPTION_C);
        this.fileNamePatterns.init();
        this.restartNote = new RestartNote();
        // The "*" ties the note to the labels ending in "*" above: Theme, Language and File Name
        // Matches.
        Control control = this.restartNote.create("*", "*) these options require an application restart to be applied", composite2);
        this.restoreDialogsCheckbox = new AgreementEditor("Restore all confirmation dialogs", composite2);
        GridBuilder gridBuilder = new GridBuilder(composite2);
        gridBuilder.addVerticalGap();
        gridBuilder.addHorizontalGap();
        gridBuilder.newRow();
        gridBuilder.add(this.themeField, gridBuilder.currentRowIndex(), 0);
        gridBuilder.nextRow();
        gridBuilder.add(this.languageField, gridBuilder.currentRowIndex(), 0);
        GridBuilder gridBuilder2 = new GridBuilder(composite2);
        gridBuilder2.addVerticalGap();
        gridBuilder2.addHorizontalGap();
        gridBuilder2.addVerticalGap();
        gridBuilder2.add(StartupGroup.create("On start-up", this.openLastReposCheckbox, composite2), gridBuilder2.currentRowIndex(), 0);
        gridBuilder2.add(this.openLastReposCheckbox, gridBuilder2.currentRowIndex(), 2);
        gridBuilder2.nextRow();
        gridBuilder2.add(this.welcomeCheckbox, gridBuilder2.currentRowIndex(), 2);
        // The outer grid stacks the two inner grids and the remaining controls;
        // rememberLastUsedCheckbox sits at column 2 in the row after Prefer, not at column 0 like
        // the others.
        GridBuilder gridBuilder3 = GridBuilder.create(composite2);
        gridBuilder3.addVerticalGap();
        gridBuilder3.addHorizontalGap();
        gridBuilder3.addVerticalGap();
        gridBuilder3.addHorizontalGap();
        gridBuilder3.addVerticalGap();
        gridBuilder3.newRow();
        gridBuilder3.add(gridBuilder, gridBuilder3.currentRowIndex(), 0, 1, 6);
        gridBuilder3.skipRow();
        gridBuilder3.add(gridBuilder2, gridBuilder3.currentRowIndex(), 0, 1, 6);
        gridBuilder3.skipRow();
        gridBuilder3.add(this.preferRadio, gridBuilder3.currentRowIndex(), 0, 1, 4);
        gridBuilder3.nextRow();
        gridBuilder3.add(this.rememberLastUsedCheckbox, gridBuilder3.currentRowIndex(), 2, 1, 3);
        gridBuilder3.skipRow();
        gridBuilder3.add(this.backgroundColorCheckbox, gridBuilder3.currentRowIndex(), 0, 1, 6);
        gridBuilder3.skipRow();
        gridBuilder3.add(composite3, gridBuilder3.currentRowIndex(), 0, 1, 6);
        gridBuilder3.skipRow();
        gridBuilder3.add(control, gridBuilder3.currentRowIndex(), 0, 1, 6);
        gridBuilder3.skipRow();
        gridBuilder3.add(this.restoreDialogsCheckbox, gridBuilder3.currentRowIndex(), 0, 1, 4);
        // composite2 comes from Widgets.createComposite; this enforces the @NotNull return.
        if (composite2 == null) {
            UserInterfaceOptionsPage.reportNull(1);
        }
        return composite2;
    }

    @Override
    public void setFocusGroup(@NotNull TabOrderGroup focusGroup2) {
        if (focusGroup2 == null) {
            UserInterfaceOptionsPage.reportNull(2);
        }
        // Every field used here is null until createControl has run.
        this.themeField.applyLayout(focusGroup2);
        this.languageField.setFocusGroup(focusGroup2);
        this.openLastReposCheckbox.applyLayout(focusGroup2);
        this.preferRadio.applyLayout(focusGroup2);
        this.rememberLastUsedCheckbox.applyLayout(focusGroup2);
        this.welcomeCheckbox.applyLayout(focusGroup2);
        this.backgroundColorCheckbox.applyLayout(focusGroup2);
        this.fileNamePatterns.applyLayout(focusGroup2);
        this.restartNote.applyLayout(focusGroup2);
        this.restoreDialogsCheckbox.applyLayout(focusGroup2);
    }

    public void loadSettings(StartupPreferences startupPreferences, AppOptions appOptions, UiPreferences uiPreferences, @Nullable Locale locale) {
        this.currentTheme = uiPreferences.getTheme();
        this.themeField.setText(this.currentTheme);
        // A locale no item has, e.g. Locale.GERMAN, selects nothing, so the item with a null
        // locale, English, is chosen; a null locale matches English on the first try.
        if (!this.selectLanguage(locale)) {
            this.selectLanguage(null);
        }
        this.openLastReposCheckbox.setSelected(startupPreferences.isReopenLastUsedRepositories());
        this.welcomeCheckbox.setSelected(startupPreferences.isShowWelcomeDialog());
        this.rememberLastUsedCheckbox.setSelected(startupPreferences.isPreferLogWindowAuto());
        this.preferRadio.setSelection(startupPreferences.isPreferLogWindow());
        // Brings Prefer's enabled state in line with the checkbox value just loaded.
        this.updatePreferEnabled();
        this.backgroundColorCheckbox.setSelected(uiPreferences.isUseBackgroundColorInFileTable());
        // Kept so saveSettings can tell whether the selection was changed on this page.
        this.savedPattern = uiPreferences.getFileSearchPattern();
        this.fileNamePatterns.setSelection(this.savedPattern);
        this.restartNote.load(appOptions);
    }

    public boolean saveSettings(StartupPreferences startupPreferences, AppOptions appOptions, UiPreferences uiPreferences, boolean[] restoreConfirmations, PreferencesStore saveContext, Locale[] localeArray) throws ValidationException {
        String string = this.themeField.getValue();
        uiPreferences.setTheme(string);
        // Uses the theme from loadSettings, not the themeChanged flag in UiPreferences, so only a
        // change made on this page counts: loaded "auto" and now "dark" gives true.
        boolean themeChanged = !Objects.equals(this.currentTheme, string);
        // Assumes an item is selected; loadSettings selects one, English at worst.
        LanguageOption languageOption = (LanguageOption)this.languageField.getSelectedItem();
        // Returned through the array; null means English.
        localeArray[0] = languageOption.locale;
        startupPreferences.setReopenLastUsedRepositories(this.openLastReposCheckbox.isSelected());
        startupPreferences.setShowWelcomeDialog(this.welcomeCheckbox.isSelected());
        // With remember on, the Prefer choice is not written, so the stored preferLogWindow keeps
        // its earlier value.
        if (this.rememberLastUsedCheckbox.isSelected()) {
            startupPreferences.setPreferLogWindowAuto(true);
        } else {
            startupPreferences.setPreferLogWindowAuto(false);
            startupPreferences.setPreferLogWindow(this.preferRadio.isSelected());
        }
        uiPreferences.setUseBackgroundColorInFileTable(this.backgroundColorCheckbox.isSelected());
        SearchPattern searchPattern = (SearchPattern)this.fileNamePatterns.getSelection();
        uiPreferences.setFileSearchPattern(searchPattern);
        // != binds tighter than |, and the non-short-circuit | evaluates all three terms, so
        // restartNote.isChanged is always called. E.g. theme unchanged, OPTION_A loaded and
        // OPTION_B picked gives true.
        boolean restartNeeded = themeChanged | searchPattern != this.savedPattern | this.restartNote.isChanged(appOptions);
        // Handed back through the array; this page resets nothing itself.
        restoreConfirmations[0] = this.restoreDialogsCheckbox.isSelected();
        return restartNeeded;
    }

    /**
     * Selects the first item whose locale equals the given one, with null matching only null, and
     * reports whether any matched.
     */
    private boolean selectLanguage(@Nullable Locale locale) {
        List list = this.languageField.getItems();
        for (Object obj : list) {
            LanguageOption languageOption = (LanguageOption)obj;
            if (!Objects.equals(languageOption.locale, locale)) continue;
            this.languageField.select(languageOption);
            return true;
        }
        return false;
    }

    private void updatePreferEnabled() {
        this.preferRadio.setEnabled(!this.rememberLastUsedCheckbox.isSelected());
    }

    /**
     * Index 0 (createControl's composite) and index 2 (setFocusGroup's group) are both argument
     * "0" and throw IllegalArgumentException through the default branches; index 1,
     * createControl's return, throws IllegalStateException.
     */
    private static void reportNull(int n) {
        String string;
        int argCount;
        switch (n) {
            default: {
                argCount = 1;
                break;
            }
            case 1: {
                argCount = 0;
            }
        }
        Object[] objectArray = new Object[argCount];
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 1: {
                string = "@NotNull method must not return null";
            }
        }
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                break;
            }
        }
        String string2 = String.format(string, objectArray);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 1: 
        }
        throw new IllegalStateException(string2);
    }
}
