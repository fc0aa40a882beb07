/*
 * Holds up to three values and lets callers read the first and second under several alias fields,
 * so one object can read as path/config, left/right, file/url, ref/commit or commentId/text. Every
 * alias of a position holds the same object as that position.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable pair (or triple) of values. Callers read the two values under the names that fit
 * their use: first/second, path/config, left/right, file/url, ref/commit, commentId/text.
 */
public final class CachedEditState {

    @Nullable
    public final Object first;
    @Nullable
    public final Object second;
    @Nullable
    public final Object third;

    @Nullable
    public final Object path;
    @Nullable
    public final Object config;

    @Nullable
    public final Object left;
    @Nullable
    public final Object right;

    @Nullable
    public final Object file;
    @Nullable
    public final Object url;

    @Nullable
    public final Object ref;
    @Nullable
    public final Object commit;

    @Nullable
    public final Object commentId;
    @Nullable
    public final Object text;

    public CachedEditState(@Nullable Object first, @Nullable Object second) {
        // With only two values, third is null.
        this(first, second, null);
    }

    public CachedEditState(@Nullable Object first, @Nullable Object second, @Nullable Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
        // Each alias copies first or second; third has no alias.
        this.path = first;
        this.config = second;
        this.left = first;
        this.right = second;
        this.file = first;
        this.url = second;
        this.ref = first;
        this.commit = second;
        this.commentId = first;
        this.text = second;
    }
}
