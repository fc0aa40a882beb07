package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Message templates that can be configured as settings.
 */
public final class MessageTemplates {
    /** The setting for the commit message of a Subversion branch or tag copy. */
    public static final String BRANCH_COPY_MESSAGE_KEY = "svn.branchCopyMessage";

    private MessageTemplates() {
    }

    /**
     * The configured template for branch and tag copies, or null to use the built-in message.
     */
    @Nullable
    public static String getMessageTemplate() {
        final String template = Settings.getString(BRANCH_COPY_MESSAGE_KEY);
        return template == null || template.trim().isEmpty() ? null : template;
    }
}
