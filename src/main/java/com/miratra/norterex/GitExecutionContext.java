package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutionListener;

import norterex.BooleanFlag;
import norterex.DialogParent;
import norterex.TaskRunner;

/**
 * Watches the commands of an executable that may ask the user: while the flag is set, a command
 * without an executable opens the preferences so one can be configured. Background commands have
 * no dialog parent and never ask.
 */
final class GitExecutionContext implements ExecutionListener {
    private final BooleanFlag askForExecutable;
    private final TaskRunner preferences;
    @Nullable
    private final DialogParent dialogParent;

    GitExecutionContext(@NotNull BooleanFlag askForExecutable, @NotNull TaskRunner preferences, @Nullable DialogParent dialogParent) {
        this.askForExecutable = askForExecutable;
        this.preferences = preferences;
        this.dialogParent = dialogParent;
    }

    @Override
    public void executeCommand(@NotNull CgGitExecutable executable) {
        if (dialogParent == null || executable.getPath() != null || !askForExecutable.get()) {
            return;
        }
        // Asked once per application run.
        askForExecutable.set(false);
        preferences.runOnUi(() -> preferences.openCategory(null, dialogParent));
    }
}
