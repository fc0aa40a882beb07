/*
 * Value returned from a paint pass, holding a nullable integer code.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class PaintResult {

    public PaintResult(final @Nullable Integer code) {
        this.code = code;
    }
    final Integer code;
}
