/*
 * A descriptor context that also carries one boolean flag, fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FlaggedContext extends DescriptorContext {
    private final boolean flag;

    public FlaggedContext(boolean flag, @NotNull SetDescriptor c) {
        super(c);
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
