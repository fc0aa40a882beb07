package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Tells how a {@link StrategySet} compares and hashes its elements.
 */
public interface HashStrategy {
    /** Compares with equals and hashes with hashCode. */
    HashStrategy DEFAULT = new HashStrategy() {
        @Override
        public int hashCode(@Nullable Object o) {
            return Objects.hashCode(o);
        }

        @Override
        public boolean equals(@Nullable Object a, @Nullable Object b) {
            return Objects.equals(a, b);
        }
    };

    int hashCode(@Nullable Object o);

    boolean equals(@Nullable Object a, @Nullable Object b);
}
