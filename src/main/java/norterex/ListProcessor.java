/*
 * Single-method operation on a raw list that returns a boolean and may throw AuthException.
 */
package norterex;

import java.util.List;

interface ListProcessor {

  boolean process(List items) throws AuthException;

}
