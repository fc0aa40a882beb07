/*
 * Holds a set and renders it with Environment.toDebugString when printed.
 */
package norterex;

import java.util.Set;

public class SetDescriptor
{
    final Set items;

    protected SetDescriptor(Set items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return Environment.toDebugString(this.items);
    }
}
