package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives stage and unstage requests with the file and the selected chunk.
 */
public interface ChunkActionListener
{
    void onStage(@Nullable DiffProvider p0, ChangeChunk p1);

    void onUnstage(@Nullable DiffProvider p0, ChangeChunk p1);
}
