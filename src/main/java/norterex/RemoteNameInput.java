/*
 * Manages the name field for a remote: it collects the names already used by the remotes and ref
 * entries of the given RepositoryConfig, strips space, slash and backslash from typed text, and
 * validates the result. createNameField must run once before setFromUrl, the validation methods or
 * attachSuggester, since they all use the field it builds. setFromUrl switches between two modes.
 * In one, a known remote's name is shown read-only and currentName is set. In the other, a fresh,
 * editable name is suggested and currentName is null. validate rejects duplicates only in the
 * second mode.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This input component encapsulates the name input of a remote and its validation.
 */
public class RemoteNameInput {
  /**
   * Characters a remote name may not contain; used both to strip typed text and to reject a whole
   * name in validate.
   */
  private static final CharFilter illegalChars = (c) -> " /\\".indexOf(c) >= 0;
  /**
   * Captures the last non-empty segment of a path that contains at least one slash, ignoring one
   * trailing slash: for "C:/repos/app/" group 1 is "app".
   */
  private static final Pattern pathPattern = Pattern.compile(".*/([^/]+?)/?");
  /**
   * Names taken by existing remotes and ref entries; filled once in the constructor and handed to
   * any RemoteNameSuggester.
   */
  private final Set existingNames;

  /**
   * Non-null only after setFromUrl found an existing remote for the URL; switches validate from
   * duplicate checking to asserting that the name exists.
   */
  @Nullable private String currentName;
  @NotNull private final RepositoryConfig remotes;
  private LabeledTextInput nameField;

  public RemoteNameInput(@NotNull RepositoryConfig remotes) {
    this.remotes = remotes;
    this.existingNames = new HashSet();

    // Both lists feed one set, so a name used by either a remote or a ref entry counts as taken.
    for (ExcludedRef ef : (List<ExcludedRef>) remotes.getRemotes()) {
      existingNames.add(ef.getName());
    }
    for (SymbolicRef sf : (List<SymbolicRef>) remotes.getRefEntries()) {
      existingNames.add(sf.getName());
    }
  }

  public LabeledTextInput createNameField(@NotNull String title, @NotNull Composite parent, @Nullable String name) {
    // The field may only be created once per instance.
    Assertions.assertTrue(nameField == null);
    nameField = LabeledTextInput.create(title, parent);

    // Strips illegal characters from each text insertion, so typed or pasted text loses spaces and
    // slashes before it reaches the field.
    nameField.getTextControl().addVerifyListener((event) -> {
      event.text = CharFilters.removeInvalid(event.text, illegalChars);
    });

    nameField.setValue(name);
    return nameField;
  }

  public void setFromUrl(@NotNull RemoteUri url) {
    // A URL that already belongs to a remote fixes the name to that remote's and locks the field;
    // otherwise a suggestion is offered, which is null when nothing can be derived or the derived
    // name is taken.
    RefTarget remote = RepositoryConfig.findByUrl(url, remotes);
    if (remote != null) {
      String name = remote.getName();

      currentName = name;
      nameField.setValue(name);
      nameField.setEditable(false);
    } else {
      currentName = null;
      nameField.setValue(suggestNameFromUrl(url.toString(), existingNames));

      nameField.setEditable(true);
    }
  }

  public boolean hasNoError() {
    // True only when the field holds a name that passes validation.
    try {
      getValidatedName();
      return true;
    } catch (ValidationException vex) {
      return false;
    }
  }

  @NotNull
  public String getValidatedName() throws ValidationException {
    String name = nameField.getValue();
    // A null field value fails without a message.
    if (name == null) throw new ValidationException();

    validate(name);
    return name;
  }

  @NotNull
  public String requireName() {
    try {
      // Unchecked variant of getValidatedName: a ValidationException is rethrown wrapped in
      // WrappedException.
      return getValidatedName();
    } catch (ValidationException vex) {
      throw new WrappedException(vex);
    }
  }

  public void attachSuggester(@NotNull LabeledTextInput urlField) {
    // The suggester's constructor either sets a suggestion or registers a URL listener, so the
    // instance need not be kept; nameField must already exist.
    new RemoteNameSuggester(urlField, nameField, existingNames);
  }

  private void validate(@Nullable String name) throws ValidationException {
    if (name == null) throw new ValidationException();

    for (int i=0; i < name.length(); ++i) {
      char c = name.charAt(i);
      if (illegalChars.isInvalid(c)) {
        throw new ValidationException("The name contains illegal characters.");
      }
    }

    // In the fresh-name mode a name already in existingNames is rejected; in the locked mode the
    // name came from an existing remote, so it is expected to be in the set.
    if (currentName == null && existingNames.contains(name)) {
      throw new ValidationException("This name is already in use.");
    }
    if (currentName != null) {
      Assertions.assertTrue(existingNames.contains(name));
    }
  }

  @Nullable
  static String suggestNameFromUrl(@NotNull String input, @NotNull Set existingNames) {
    String name = null;

    // try the scheme style
    String host = RemoteUri.parse(input).getHost(false);
    if (host != null) {
      if (host.startsWith("www.")) host = host.substring("www.".length());
      int dot = host.lastIndexOf('.');
      if (dot > 0) host = host.substring(0, dot);

      // A user prefix such as "git@" is skipped through at+1 and anything after ':' is cut; with
      // no '@', at is -1 and the search starts at index 0.
      int at = host.indexOf('@');
      int colon = host.indexOf(':', at);
      if (colon < 0) colon = host.length();

      name = host.substring(at+1, colon);
    }
    else {
      // try file path
      Matcher m = pathPattern.matcher(input.replace('\\', '/'));
      if (m.matches()) name = m.group(1);
    }

    // A derived name that is already taken yields null rather than a variant.
    if (name != null && !existingNames.contains(name)) {
      return name;
    } else {
      return null;
    }
  }
}
