package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates index editors in addition to normal compare.
 */
public interface IndexEditorFactory extends CompareService
{
   /**
    * Prepares the index editor for the given base, left and right files.
    *
    * @throws OperationFailedException if the editor could not be created
    */
   @Nullable
   Result createIndexEditor( @NotNull DataSource p_dataSource, @NotNull String p_name, @NotNull Path p_base, @NotNull Path p_left, @NotNull Path p_right, @NotNull GitTextFormat p_baseFormat, @NotNull GitTextFormat p_leftFormat, @NotNull GitTextFormat p_rightFormat, @Nullable ChangesSelectionState p_initialSelectionState, @NotNull IndexEditorOpener p_indexEditorOpener ) throws OperationFailedException;
}
