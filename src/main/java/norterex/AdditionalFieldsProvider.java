/*
 * Supplies extra fields as a list; NONE always returns an empty list.
 */
package norterex;

import java.util.Collections;
import java.util.List;

public interface AdditionalFieldsProvider {
	List getAdditionalFields();

	AdditionalFieldsProvider NONE = Collections::emptyList;
}
