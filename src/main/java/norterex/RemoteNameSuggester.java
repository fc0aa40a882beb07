package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches a remote URL field and changes the remote name accordingly as long as the name is
 * not modified.
 */
final class RemoteNameSuggester {
  private final LabeledTextInput urlField;
  private final LabeledTextInput nameField;
  private final Set existingNames;

  @Nullable private String lastSuggestion;

  RemoteNameSuggester(@NotNull LabeledTextInput urlField, @NotNull LabeledTextInput nameField, @NotNull Set existingNames) {
    this.urlField = urlField;
    this.nameField = nameField;
    this.existingNames = existingNames;

    init();
  }

  /**
   * Only without an "origin" remote is the name fixed to that; otherwise it follows URL edits.
   */
  private void init() {
    // use 'origin' if no remote has that name yet
    if (!existingNames.contains("origin")) {
      setSuggestion("origin");
    } else {
      // otherwise derive the name from the remote URL
      urlField.focus();
      urlField.addChangeListener((Editor e) -> {
        String suggestion = RemoteNameInput.suggestNameFromUrl(urlField.getText(), existingNames);
        if (canReplaceName(suggestion)) {
          setSuggestion(suggestion);
        }
      });
    }
  }

  private boolean canReplaceName(@Nullable String suggestion) {
    String currentName = nameField.getValue();

    if (currentName == null) {
      // current name is empty
      return true;
    } else if (Objects.equals(lastSuggestion, currentName)) {
      // the name equals the last suggestion, so it was not modified by the user.
      return true;
    } else {
      // Replace an existing name, if the given suggestion matches that name
      return Objects.equals(currentName, suggestion);
    }
  }

  private void setSuggestion(@Nullable String name) {
    nameField.setValue(name);
    // Remembered so later URL edits can tell whether the user changed the name.
    this.lastSuggestion = name;
  }
}
