/*
 * Renders a GitLab review link by handing it to ReviewComment.write. The link is given to the
 * superclass together with GitLabProviderInfo.INSTANCE and is also kept in this class's own field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabDiscussionListener extends AbstractReviewLinkListener {
    private final GitLabReviewLink discussion;

    public GitLabDiscussionListener(GitLabReviewLink discussion, RenderOptions options) {
        super(discussion, options, GitLabProviderInfo.INSTANCE);
        this.discussion = discussion;
    }

    @Override
    public void render(@NotNull Renderer sb, @NotNull LastChangedProvider dateFormats) {
        if (sb == null) {
            throwNullArgument(0);
        }
        if (dateFormats == null) {
            throwNullArgument(1);
        }

        // The output comes from the stored link alone, written into the given renderer.
        ReviewComment.write(discussion, sb);
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(int i) {
        // Index 1 names argument "1" and any other index "0", matching the order of render's
        // parameters.
        Object[] objArr = new Object[1];
        switch (i) {
            case 1:
                objArr[0] = "1";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        String format = String.format("Argument %s for @NotNull parameter must not be null", objArr);
        throw new IllegalArgumentException(format);
    }
}
