/*
 * Shows a dialog that asks for a branch and a target directory for a new worktree of the
 * repository at repositoryPath. createContent builds a branch combo and a directory chooser, and
 * registers the dialog as the checker for the directory editor. Each branch change calls
 * updateDirectory, which writes a suggested sibling directory into the chooser. onAccept copies
 * the chosen path and branch into fields. It closes the dialog through super.onAccept only when
 * the path is not a regular file and is empty or missing, and the getters return those copied
 * values.
 */
package norterex;

import com.miratra.q.io.FileSystemUtil;
import com.miratra.q.io.PathFormatter;
import com.miratra.q.io.PathNames;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class AddWorktreeDialog extends AbstractDialog implements CheckingEditor
{
   /**
    * Items for the branch combo, built in the constructor by passing the given branches through
    * CollectionUtil.map with a WorktreeRefLabelProvider.
    */
   private final List<RefName> branches;

   private final Path repositoryPath;
   /**
    * May be null. It is read only by updateDirectory, which strips this branch's short name from
    * the end of the repository directory name.
    */
   private final RefName currentBranch;

   private ComboBase branchCombo;
   private FileChooserDialog directoryField;

   /**
    * Set by onAccept even when acceptance is refused afterwards. Null until onAccept runs.
    */
   private Path worktreeDirectory;
   private RefName selectedBranch;

   public AddWorktreeDialog( List<RefName> p_branches, @Nullable RefName p_currentBranch, Path p_repositoryPath, UiContext p_uiContext, @NotNull DialogParent p_parent )
   {
      super( SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgWorktreeAdd", "Create another worktree from this repository", "Select the branch and directory to use for the new worktree.", p_parent );

      currentBranch = p_currentBranch;
      repositoryPath = p_repositoryPath;
      branches = CollectionUtil.map( p_branches, new WorktreeRefLabelProvider( this ) );
      setTitle( "Add Worktree" );

      setHelp( "worktree.add", p_uiContext );
   }

   @Override
   public void checkEditor( @NotNull Editor p_editor ) throws ValidationException
   {
      // Only the directory editor is validated here. Any other editor registered with this checker
      // passes without checks.
      if( p_editor == directoryField.getEditor() )
      {
         Path path = directoryField.getSelectedPath();
         if( path == null )
         {
            // No path chosen: the editor is marked invalid with no message.
            throw new ValidationException();
         }
         // A worktree directory inside the repository directory is rejected with a message that
         // names the repository path.
         if( FileSystemUtil.isSubPathOf( path, repositoryPath ) )
         {
            throw new ValidationException( "The directory must not be inside '" + PathFormatter.format( repositoryPath ) + "'." );
         }
      }
   }

   @Override
   @NotNull
   @SuppressWarnings( "MagicNumber" )
   protected Control createContent( @NotNull Composite p_parent )
   {
      Composite composite = Widgets.createContainer( p_parent );

      branchCombo = new WorktreeBranchCombo( this, "Branch", composite );
      branchCombo.setItems( branches );

      // The chooser starts browsing at the repository path, and keyboard focus goes to its text
      // editor.
      directoryField = FileChooserDialog.create( "Directory", true, "Select the Working Tree directory.", getShell(), composite );
      directoryField.setInitialPath( repositoryPath );
      directoryField.getEditor().setFocus();

      registerChecker( getEditorRegistry() );
      branchCombo.addChangeListener( ( p_editor ) -> updateDirectory() );
      // Fills the directory field once for the combo's initial selection, so a suggestion is
      // present before any change event arrives.
      updateDirectory();

      TabOrderGroup focusGroup = TabOrderGroup.create();
      directoryField.setFocusGroup( focusGroup );
      focusGroup.apply();

      // Layout
      GridBuilder builder = GridBuilder.create( composite );

      builder.nextRow();
      builder.fill();
      builder.span();
      builder.fill();

      builder.nextRow();
      builder.add( branchCombo.getControl(), builder.currentRow(), 0, 1, 3 );
      builder.newLine();

      int row2 = builder.currentRow();
      builder.add( directoryField.getEditor(), row2, 0 );
      builder.add( directoryField.getButton(), row2, 4 );

      return composite;
   }

   @Override
   protected void onAccept()
   {
      worktreeDirectory = directoryField.getSelectedPath();
      selectedBranch = (RefName) branchCombo.getSelectedItem();

      // A missing path just returns, so the dialog stays open. checkEditor already reports this
      // case.
      if( worktreeDirectory == null )
      {
         return;
      }
      // The path must be a directory that is missing or empty. A regular file and a non-empty
      // directory each get their own message, and super.onAccept is skipped.
      if( Files.isRegularFile( worktreeDirectory ) )
      {
         Dialogs.show( "sgWorktreeAddNoDirectory", getTitle(),
            "You've specified a file instead of a directory.",
            "You need to specify a directory that either does not exist or is completely empty.",
            false, getShell() ).handle( DialogResultHandler.DEFAULT );
      }
      else
      {
         if( !FileSystemUtil.isEmptyOrMissing( worktreeDirectory ) )
         {
            Dialogs.show( "sgWorktreeAddDirectoryAlreadyExists", getTitle(),
               "The specified directory already exists.",
               "You need to specify a directory that either does not exist or is completely empty.",
               false, getShell() ).handle( DialogResultHandler.DEFAULT );
         }
         else
         {
            super.onAccept();
         }
      }
   }

   public Path getWorktreeDirectory()
   {
      return worktreeDirectory;
   }

   public RefName getSelectedBranch()
   {
      return selectedBranch;
   }

   private void registerChecker( EditorRegistry p_editorRegistry )
   {
      p_editorRegistry.registerCheckingEditor( directoryField.getEditor(), this );
   }

   // Suggests a sibling of the repository directory, named after the repository
   // directory (without a trailing current branch name) and the selected branch.
   private void updateDirectory()
   {
      // A repository at a filesystem root has no parent, so no sibling can be suggested and the
      // field keeps its value.
      Path parent = repositoryPath.getParent();
      if( parent == null )
      {
         return;
      }

      String repositoryDirectoryName = PathNames.getFileName( repositoryPath );
      if( currentBranch != null )
      {
         // Example: repository /work/proj-main, current branch "main", selected "feature".
         // "proj-main" ends with "main", so nameStart = 9 - 4 = 5. The '-' before it is dropped,
         // giving nameStart 4 and "proj". A dash is added back, and the result is
         // /work/proj-feature.
         String name = currentBranch.getShortName();
         if( repositoryDirectoryName.endsWith( name ) )
         {
            int nameStart = repositoryDirectoryName.length() - name.length();
            // Drops every separator directly before the branch name. The nameStart > 0 guard keeps
            // isSeparatorAt's charAt(index - 1) in range. If the directory name equals the branch
            // name, it becomes empty.
            while( nameStart > 0 && isSeparatorAt( repositoryDirectoryName, nameStart ) )
            {
               --nameStart;
            }
            repositoryDirectoryName = repositoryDirectoryName.substring( 0, nameStart );
         }
      }

      int length = repositoryDirectoryName.length();
      // Adds a dash only when the name is non-empty and does not already end in '-', '_' or '.'.
      // For example "proj_" stays as it is, and an empty name gives just the branch name.
      if( length > 0 && !isSeparatorAt( repositoryDirectoryName, length ) )
      {
         repositoryDirectoryName += "-";
      }

      Path directory = PathNames.resolve( parent, repositoryDirectoryName + ((RefName) branchCombo.getSelectedItem()).getShortName() );
      directoryField.setPath( directory );
   }

   private boolean isSeparatorAt( String p_string, int p_index )
   {
      // Tests the character before p_index, so p_index works as an exclusive end position and must
      // be at least 1.
      char c = p_string.charAt( p_index - 1 );
      return "-_.".indexOf( c ) >= 0;
   }
}
