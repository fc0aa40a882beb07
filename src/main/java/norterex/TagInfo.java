/*
 * Holds what was read from a JGit RevTag: the tag's id, its optional tagger and its message with
 * newlines normalised. hasPgpSignature looks in the message for an inline armored signature block.
 */
package norterex;

import org.eclipse.jgit.revwalk.RevTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagInfo
{
@NotNull
private final CommitId commitId;
private final PersonInfo tagger; // optional
private final String message;

/**
 * Returns true only when the trimmed message contains both markers; a null tag or a blank message
 * gives false.
 */
public static boolean hasPgpSignature(@Nullable TagInfo tag)
{
    if (tag == null)
    {
        return false;
    }

    String message = StringHelpers.trimToNull(tag.message);

    return (message != null &&
            message.contains("BEGIN PGP SIGNATURE") &&
            message.contains("END PGP SIGNATURE"));
}

@NotNull
static TagInfo fromRevTag(@NotNull RevTag tag)
{
    // The stored id is the tag object's own id, not the id of the object it points to.
    return new TagInfo(ShaUtils.wrapObjectId(tag.getId()),
                       PersonInfo.fromPersonIdentOrNull(tag.getTaggerIdent()),
                       StringHelpers.normalizeNewlines(tag.getFullMessage()));
}

private TagInfo(@NotNull CommitId commitId, @Nullable PersonInfo tagger, @NotNull String message)
{
    this.commitId = commitId;
    this.tagger = tagger;
    this.message = message;
}

@Nullable
public PersonInfo getTagger()
{
    return this.tagger;
}

@NotNull
public String getMessage()
{
    return this.message;
}
}
