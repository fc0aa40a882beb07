/*
 * Pairs a required first data source with an optional second one. The first also supplies the text
 * form, and both can be read together as a list.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitPair {

    private final DataSource first;
    private final DataSource second;

    protected CommitPair(@NotNull DataSource first, @Nullable DataSource second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return first.toString();
    }

    @NotNull
    public final DataSource getFirst() {
        return first;
    }

    @Nullable
    public DataSource getSecond() {
        return second;
    }

    public final List asList() {
        // A null second gives a one-element list, [first]; otherwise [first, second]. Neither list
        // can change size.
        return second != null ? Arrays.asList(first, second) : Collections.singletonList(first);
    }
}
