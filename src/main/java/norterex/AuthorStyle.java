/*
 * Maps stored setting strings to author display styles; withEmail is stored as "email", not under
 * its constant name.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AuthorStyle {
  /**
   * Short style
   */
  compact("compact"),
  /**
   * Full style including full name
   */
  full("full"),
  /**
   * Full style including email
   */
  withEmail("email");

  protected final String value;

  AuthorStyle(String v) {
    value = v;
  }

  /**
   * The constant's value is the receiver of equals, so a null value matches nothing and falls
   * through to defaultStyle, as does any unknown string.
   */
  protected static AuthorStyle fromString(@Nullable String value, AuthorStyle defaultStyle) {
    if (compact.value.equals(value)) {
      return compact;
    } else if (full.value.equals(value)) {
      return full;
    } else if (withEmail.value.equals(value)) {
      return withEmail;
    }
    return defaultStyle;
  }
}
