package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.MainSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as the compare service that passes its dependencies to AbstractFileCompare and opens
 * index editors. createIndexEditor registers the base, left and right files with their formats and
 * builds the editor input. It returns a Result that constructs and executes the IndexEditor only
 * when run. It also keeps the session's notification rows in a thread-safe list and a registry of
 * notice places keyed by a fresh object per registration.
 */
public final class IndexEditorCompare extends AbstractFileCompare implements IndexEditorFactory, NotificationController
{
   /** The notification rows of the session, in display order; windows show them above their content. */
   private final List notifications = new CopyOnWriteArrayList();
   /** The registered notice places, each with its kind. */
   private final Map places = new ConcurrentHashMap();

   /**
    * Holds the merge source view of the given settings, not the settings object itself.
    */
   private final CompareSettingsHolder repositoryContext;
   private final ContextProvider settings2;
   private final ViewRefresher fileSystem;
   private final com.miratra.norterex.ApplicationSettings indexService;

   private final PropertiesHolder executor;
   private final IndexFileRegistry indexFiles;

   @NotNull
   private final UsageStats sessionToken;

   private final ComponentFactory repositoryAccess;

   private final GitExecutableLocator gitExecutableLocator;
   private final AppConfiguration configuration;

   public IndexEditorCompare( @NotNull MainSettings p_repositoryContext, @NotNull ContextProvider p_clientExecutor, @NotNull ComponentFactory p_repository,
                              @NotNull ViewRefresher p_fileSystem, @NotNull PropertiesHolder p_executor, CompareHandlerBase p_eol,
                              @NotNull IndexFileRegistry p_indexFiles, @NotNull AppConfiguration p_configuration, @NotNull com.miratra.norterex.ApplicationSettings p_indexService, @NotNull ToolConfig p_gitFilter,
                              @NotNull GitExecutableLocator p_gitExecutableLocator, Map p_environment, @NotNull UsageStats p_usageStats )
   {
      // The base class gets a new IndexEditorDataSource, plus caches and factories taken from the
      // main settings' environment.
      super( p_repository, p_clientExecutor, new IndexEditorDataSource(), p_fileSystem, p_executor, p_eol, p_indexFiles,
         p_repositoryContext.getEnvironment().getRepositoryCache(), p_repositoryContext.getEnvironment().getCommitCache(), p_gitFilter, p_repositoryContext.getMergeSourceView(),
         p_repositoryContext.getIndexFactory(), p_indexService, p_configuration, p_environment, p_usageStats
      );

      repositoryAccess = p_repository;
      gitExecutableLocator = p_gitExecutableLocator;

      repositoryContext = p_repositoryContext.getMergeSourceView();
      indexService = p_indexService;
      settings2 = p_clientExecutor;
      fileSystem = p_fileSystem;
      executor = p_executor;
      configuration = p_configuration;
      indexFiles = p_indexFiles;
      sessionToken = p_usageStats;
   }

   @Override
   protected ConflictSolverFactory createConflictSolver( DataSource p_dataSource, OperationHost p_operationHost )
   {
      return new IndexConflictSolver( p_dataSource, p_operationHost );
   }

   @Override
   protected ComparedFile withRevision( @NotNull ComparedFile p_revision, @NotNull RevisionRef p_content )
   {
      // Keeps the path name, path, label, content, file handle and file of the given side, and
      // adds p_content as its revision.
      return IndexCompareSide.create( p_revision.getPathName(), p_revision.getPath(), p_revision.getLabel(), p_content, p_revision.getContent(), p_revision.getFileHandle(), p_revision.getFile() );
   }

   @Override
   protected void addEnvironment( Map p_environment )
   {
      super.addEnvironment( p_environment );

      // Git executable settings are added only when the locator finds a path. Otherwise the
      // environment stays as the base class filled it.
      Path gitExecutable = gitExecutableLocator.getPath();
      if( gitExecutable != null )
      {
         CgGitExecutable.configureEnvironment( gitExecutable, p_environment );
      }
   }

   @Override
   @NotNull
   public Result createIndexEditor( @NotNull DataSource p_dataSource, @NotNull String p_name, @NotNull Path p_base, @NotNull Path p_left, @NotNull Path p_right, @NotNull GitTextFormat p_baseFormat, @NotNull GitTextFormat p_leftFormat, @NotNull GitTextFormat p_rightFormat, @Nullable ChangesSelectionState p_initialSelectionState, @NotNull IndexEditorOpener p_opener ) throws OperationFailedException
   {
      IndexEditorInput indexEditorInfo;
      try
      {
         // All three files are registered before the editor input is built. An IOException from
         // any of these steps becomes the OperationFailedException below.
         indexFiles.register( p_base, p_baseFormat );
         indexFiles.register( p_left, p_leftFormat );
         indexFiles.register( p_right, p_rightFormat );
         indexEditorInfo = IndexEditor.create( p_base, p_left, p_right, p_baseFormat, p_leftFormat, p_rightFormat );
      }
      catch( IOException ex )
      {
         // IO failures are turned into OperationFailedException naming the right file.
         throw new OperationFailedException( "Could not open the Index Editor for file '" + p_right + "'.", ex );
      }

      // The editor itself is only created when the result is executed.
      return p_ignored -> new IndexEditor( executor, p_initialSelectionState, p_name, //
              p_dataSource.getName() + " - Index Editor", //
              fileSystem, repositoryContext, repositoryAccess.getMenuSetup(), settings2, indexService.getIndexState(), //
              indexEditorInfo, p_leftFormat, p_rightFormat, p_opener, configuration, sessionToken ).execute();
   }

   @NotNull
   public List getNotifications()
   {
      // Returns the internal list itself, so callers see and change the live notifications.
      return notifications;
   }

   /**
    * Registers a place where notices of the kind appear, e.g. the command output of a window;
    * the window disposes it when it closes.
    */
   @NotNull
   public NoticePlace register( @NotNull String p_kind )
   {
      // A new object per call keeps each registration distinct, even for the same kind. The
      // returned place removes only its own entry.
      final Object place = new Object();
      places.put( place, p_kind );
      return () -> places.remove( place );
   }

   @Override
   public void add( @NotNull NotificationItem p_item )
   {
      notifications.add( p_item );
   }

   @Override
   public void insert( @NotNull NotificationItem p_item, int p_index )
   {
      // An index past the end appends. For example, with 2 rows, index 5 inserts at 2. A negative
      // index still fails in List.add.
      notifications.add( Math.min( p_index, notifications.size() ), p_item );
   }

   @Override
   public void remove( @NotNull NotificationItem p_item )
   {
      // Removes only the first row equal to the item.
      notifications.remove( p_item );
   }
}
