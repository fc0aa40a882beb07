/*
 * Single-method boolean test over a raw list that may throw AuthException.
 */
package norterex;

import java.util.List;

public interface ListFilter {

  boolean matches(List items) throws AuthException;

}
