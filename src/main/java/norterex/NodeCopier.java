/*
 * Declares one method that makes an object from an original, parent references and a flag.
 */
package norterex;

import java.util.List;

public interface NodeCopier {

	Object createFrom (Object original, List parentRefs, boolean acquire);

}
