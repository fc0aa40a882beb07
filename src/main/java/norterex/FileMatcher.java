package norterex;

import java.util.function.Predicate;

/**
 * Tells whether a node of type T stands for a path that the predicate accepts.
 */
public interface FileMatcher<T> {
    boolean matches(T node, Predicate<RepoPath> matcher);
}
