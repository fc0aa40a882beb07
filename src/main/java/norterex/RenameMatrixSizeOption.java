/*
 * Integer property with a default of 100,000,000 that caps the size of the rename detection
 * matrix.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class RenameMatrixSizeOption extends @QPropDescI(
	key = "core.jgit.rename.maxMatrixSize",
	def = 100*1000*1000,
	desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property."
) IntProperty
{
}
