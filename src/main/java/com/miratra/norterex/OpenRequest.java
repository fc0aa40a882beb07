package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenMode;
import norterex.OpenTarget;

/**
 * What to open: a project, log, blame or DeepGit view for a path or URL, optionally at a commit.
 * It can be written as one line, to forward it to a running instance.
 */
public final class OpenRequest extends SettingsValue {

    private static final String SEPARATOR = "\t";

    private final OpenTarget target;
    @Nullable
    private final String path;
    @Nullable
    private final String anchorCommit;

    public OpenRequest(@NotNull OpenTarget target, @Nullable String path, @Nullable String anchorCommit) {
        // As a view choice the request opens its target's mode, at the anchor commit if given.
        super(OpenMode.valueOf(target.name()), anchorCommit, path);
        this.target = target;
        this.path = path;
        this.anchorCommit = anchorCommit;
    }

    @NotNull
    public OpenTarget getTarget() {
        return target;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    @Nullable
    public String getAnchorCommit() {
        return anchorCommit;
    }

    @NotNull
    public String toLine() {
        return target.name() + SEPARATOR + (path != null ? path : "") + SEPARATOR + (anchorCommit != null ? anchorCommit : "");
    }

    /**
     * Reads a line written by toLine; empty fields are null.
     */
    @NotNull
    public static OpenRequest fromLine(@NotNull String line) {
        String[] fields = line.split(SEPARATOR, -1);
        OpenTarget target = OpenTarget.valueOf(fields[0]);
        String path = fields.length > 1 && !fields[1].isEmpty() ? fields[1] : null;
        String anchorCommit = fields.length > 2 && !fields[2].isEmpty() ? fields[2] : null;
        return new OpenRequest(target, path, anchorCommit);
    }
}
