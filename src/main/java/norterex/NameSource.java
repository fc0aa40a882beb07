/*
 * Supplies a non-null display name through a single getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NameSource {
    
    @NotNull
    String getName();
    
}
