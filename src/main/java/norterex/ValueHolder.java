/*
 * Wraps one non-null CommitId and acts as a commit filter matching only commits equal to it.
 * equals, hashCode and toString all delegate to the wrapped id, so two ValueHolder instances of
 * the same class over equal ids act as the same map key.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ValueHolder
implements CommitFilter {
    private final CommitId value;

    public ValueHolder(@NotNull CommitId commitId) {
        if (commitId == null) {
            ValueHolder.reportNull(0);
        }
        this.value = commitId;
    }

    @Override
    public boolean matchesCommit(@NotNull CommitId other) {
        if (other == null) {
            ValueHolder.reportNull(1);
        }
        // Matches by equals, not identity: a different CommitId object with an equal value
        // matches.
        return Objects.equals(other, this.value);
    }

    @Override
    @NotNull
    public CommitId get() {
        CommitId commitId = this.value;
        if (commitId == null) {
            ValueHolder.reportNull(2);
        }
        return commitId;
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Exact class comparison, not instanceof: an instance of a subclass never equals a plain
        // ValueHolder even with the same id, which keeps equals symmetric.
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        return Objects.equals(this.value, ((ValueHolder)other).value);
    }

    /**
     * Returns the same value as get(); only its reportNull index differs.
     */
    @NotNull
    public CommitId getOwnValue() {
        CommitId commitId = this.value;
        if (commitId == null) {
            ValueHolder.reportNull(3);
        }
        return commitId;
    }

    /**
     * Indexes 0 and 1 are argument 0 of the constructor and of matchesCommit, thrown as
     * IllegalArgumentException; 2 and 3 are the returns of get and getOwnValue, thrown as
     * IllegalStateException with no format argument.
     */
    private static void reportNull(int n) {
        String string;
        int argCount;
        switch (n) {
            default: {
                argCount = 1;
                break;
            }
            case 2: 
            case 3: {
                argCount = 0;
            }
        }
        Object[] objectArray = new Object[argCount];
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 2: 
            case 3: {
                string = "@NotNull method must not return null";
            }
        }
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 2: 
            case 3: {
                break;
            }
        }
        String string2 = String.format(string, objectArray);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 2: 
            case 3: 
        }
        throw new IllegalStateException(string2);
    }
}
