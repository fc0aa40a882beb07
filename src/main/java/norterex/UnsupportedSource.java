/*
 * RowContext whose item count and item lookup both throw UnsupportedOperationException; subclasses
 * may override them.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class UnsupportedSource implements RowContext
{
    /**
     * The constructor is protected, so only subclasses or code in the same package can create
     * instances.
     */
    protected UnsupportedSource() {
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public RowEntry getItem(final int index) {
        throw new UnsupportedOperationException();
    }
}
