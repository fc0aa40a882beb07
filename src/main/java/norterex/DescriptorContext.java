package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The result of an operation, for the set of items it ran on.
 */
public class DescriptorContext implements OperationResult {

    @NotNull
    private final SetDescriptor descriptor;

    public DescriptorContext(@NotNull SetDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @NotNull
    public SetDescriptor getDescriptor() {
        return descriptor;
    }
}
