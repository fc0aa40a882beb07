package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the commits of a log are shown: all refs of the repository, each commit labelled with the
 * short names of the refs pointing to it; no ref filter and no blame.
 */
final class LogRefOptions implements RebaseOptions {
    @NotNull
    private final RefTable refs;
    @NotNull
    private final Map<CommitId, List<String>> labels;

    LogRefOptions(@NotNull RefTable refs) {
        this.refs = refs;
        final Map<CommitId, List<String>> byCommit = new HashMap<>();
        for (String name : refs.getNames()) {
            final CommitId commit = refs.get(name);
            if (commit != null) {
                byCommit.computeIfAbsent(commit, id -> new ArrayList<>()).add(shortName(name));
            }
        }
        for (List<String> names : byCommit.values()) {
            Collections.sort(names);
        }
        this.labels = byCommit;
    }

    @Nullable
    @Override
    public RefFilter getFilter() {
        return null;
    }

    @NotNull
    @Override
    public Map getLabelMap() {
        return Collections.unmodifiableMap(labels);
    }

    @NotNull
    @Override
    public RefTable getRefTable() {
        return refs;
    }

    @Nullable
    @Override
    public AnnotationInfo getAnnotation() {
        return null;
    }

    /** "refs/heads/main" is shown as "main", "refs/remotes/origin/main" as "origin/main". */
    @NotNull
    private static String shortName(@NotNull String fullName) {
        for (String prefix : new String[]{"refs/heads/", "refs/remotes/", "refs/tags/", "refs/"}) {
            if (fullName.startsWith(prefix)) {
                return fullName.substring(prefix.length());
            }
        }
        return fullName;
    }
}
