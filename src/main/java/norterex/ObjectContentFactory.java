/*
 * Loads the bytes of one blob from a Git repository through JGit, keyed by the stored id. Each
 * load opens its own object reader and closes it afterwards. A missing object yields null rather
 * than an exception.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a blob stored in the repository.
 */
public final class ObjectContentFactory implements ContentFactory {

    @NotNull
    private final GitRepository repository;
    @NotNull
    private final CommitId objectId;

    public ObjectContentFactory(@NotNull GitRepository repository, @NotNull CommitId objectId) {
        this.repository = repository;
        this.objectId = objectId;
    }

    @NotNull
    public CommitId getObjectId() {
        return objectId;
    }

    @Nullable
    @Override
    public byte[] load() throws IOException {
        try (ObjectReader reader = repository.getRepository().newObjectReader()) {
            // fromString needs the full hex form of the id, and the OBJ_BLOB hint makes JGit
            // reject an object of another type.
            return reader.open(ObjectId.fromString(objectId.getSha()), Constants.OBJ_BLOB).getBytes();
        } catch (MissingObjectException e) {
            return null;
        }
    }
}
