package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The message template of the commits the SVN bridge makes itself (e.g. deleting a branch), set by
 * the "svn.commitMessageTemplate" setting; placeholders like ${action} and ${target} are filled in
 * by TemplateEngine.
 */
public final class CommitMessageTemplates {

    private CommitMessageTemplates() {
    }

    /** The configured template, null if none is set. */
    @Nullable
    public static String getTemplate() {
        final String template = Settings.getString("svn.commitMessageTemplate");
        return template == null || template.isEmpty() ? null : template;
    }
}
