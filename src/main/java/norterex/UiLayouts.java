/*
 * An interface only: implementers supply frame settings for two windows, layout settings for the
 * Git and Hg project and log views, and annotate layouts that callers get as LayoutHolder values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored layouts and window bounds of the application's windows.
 */
public interface UiLayouts {

    @NotNull
    FrameSettings getConflictSolverFrame();

    @NotNull
    FrameSettings getIndexEditorFrame();

    @NotNull
    LayoutSettings getGitProjectLayout();

    @NotNull
    LayoutSettings getGitLogRootLayout();

    @NotNull
    LayoutSettings getGitLogSubtreeLayout();

    @NotNull
    LayoutSettings getHgProjectLayout();

    @NotNull
    LayoutSettings getHgLogLayout();

    @NotNull
    LayoutHolder createGitAnnotateLayout();

    @NotNull
    LayoutHolder createHgAnnotateLayout();
}
