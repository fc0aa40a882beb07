/*
 * Wraps a JGit ObjectId with null-aware factories: fromString turns null input into a null result,
 * and fromObjectId turns null or the zero id into a null result, while zeroRef and fromNonNullId
 * always wrap. Equality and hashing delegate to the wrapped id, so two wrappers of the same id are
 * equal and hash alike.
 */
package norterex;

import java.io.OutputStream;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitObjectId
{
  private final ObjectId objectId;

  @NotNull
  public static GitObjectId zeroRef() {
    return new GitObjectId(ObjectId.zeroId());
  }

  public static GitObjectId fromRaw(final byte[] raw)
  {
    return new GitObjectId(ObjectId.fromRaw(raw));
  }

  @Nullable
  @SneakyThrows
  public static GitObjectId fromString(@Nullable final String sha)
  {
    if(sha == null)
    {
      return null;
    }

    // A malformed hex string makes ObjectId.fromString throw IllegalArgumentException, which is
    // rethrown as BindingFormatException without a throws clause thanks to @SneakyThrows.
    try
    {
      return GitObjectId.fromObjectId(ObjectId.fromString(sha));
    }
    catch(final IllegalArgumentException e)
    {
      throw new BindingFormatException(e);
    }
  }

  @Nullable
  public static GitObjectId fromObjectId(@Nullable final ObjectId objectId) {
    if(objectId == null || objectId.equals(ObjectId.zeroId()))
    {
      return null;
    }

    return GitObjectId.fromNonNullId(objectId);
  }

  @Nullable
  public static ObjectId toObjectId(final GitObjectId ref) {
    return ref == null ? null : ref.objectId;
  }

  @NotNull
  public static GitObjectId fromNonNullId(@NotNull final ObjectId objectId) {
    return new GitObjectId(objectId);
  }

  /**
   * Unlike fromString, this constructor has no null check and lets IllegalArgumentException from a
   * malformed string propagate unwrapped.
   */
  public GitObjectId(@NotNull final String sha) {
    this.objectId = ObjectId.fromString(sha);
  }

  private GitObjectId(@NotNull final ObjectId objectId)
  {
    this.objectId = objectId;
  }

  @Override
  public String toString()
  {
    return this.objectId.getName();
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    final GitObjectId that = (GitObjectId)o;
    if (!this.objectId.equals(that.objectId))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    return this.objectId.hashCode();
  }

  @SneakyThrows
  public void writeTo(@NotNull final OutputStream out) {
    this.objectId.copyRawTo(out);
  }

  public void copyRawTo(final byte[] buff, final int offset) {
    this.objectId.copyRawTo(buff, offset);
  }

  @NotNull
  public ObjectId getObjectId() {
    return objectId;
  }
}
