package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.PathFormat;
import com.miratra.q.io.PathUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryGrouping extends ConfigFileBase implements StatusModel, ConfigReader, TreeProvider
{
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.repositories");

	private static final BooleanProperty makeNameUniqueProperty = new @QPropDescB(
		key = "repository.makeNameUnique",
		def = false, needsRestart = false,
		desc = "When creating a new or adding a yet unknown repository to NorteRex, " +
			"e.g. by dropping a directory onto the *Repositories* view, " +
			"NorteRex will use the directory name as name for the repository. " +
			"This could lead to equally named repositories. " +
			"When setting this option to `true`, NorteRex will append number suffixes" +
			" to ensure that the new repository names don't collide with already existing ones."
	) RepositoryMakeNameUniqueProp();

	private static final BooleanProperty suggestMostAppropriateGroupProperty = new @QPropDescB(
		key = "repository.suggestMostAppropriateGroup",
		def = true, needsRestart = false,
		desc = "If this option is `true`, when creating a new or adding a yet unknown repository," +
			" NorteRex will try to put this repository to this unambiguous repository group that contains other repositories" +
			" from this directory." +
			" If this is not possible, because there was not unambiguous group for this directory," +
			" or if this option has been set to `false`, NorteRex tries to put it into the currently selected group" +
			" or the group of the currently selected repository."
	) RepositorySuggestGroupProp();

	/**
	 * Creates the {@code RepositoryGrouping} stored in the {@code repository-grouping.yml} file in directory {@code configDir}.
	 *
	 * @param configDir the directory containing the {@code repository-grouping.yml} file
	 * @param updater the updater
	 * @param finals   the set passed on to the base class
	 * @return the {@code RepositoryGrouping}
	 */
	public static @NotNull RepositoryGrouping create( final Path configDir, final SettingsChangeListener updater ,
		final Set finals )
	{
		return new RepositoryGrouping( configDir.resolve("repository-grouping.yml"), updater, finals );
	}

	/**
	 * Adds a repository not in any group with given properties.
	 *
	 * @param name  the name of the repository
	 * @param path  the path of the repository
	 * @param git   {@code true} if the repository is a Git repository
	 * @return the repository
	 */
	public @NotNull StoredRepository addRepository( final @NotNull String name, final @NotNull Path path, final boolean git )
	{
		return addRepository( name, path, git, /* group= */null );
	}

	/**
	 * Adds a repository in some group with given properties.
	 *
	 * @param name  the name of the repository
	 * @param path  the path of the repository
	 * @param git   {@code true} if the repository is a Git repository
	 * @param group the group of the repository, or {@code null}
	 * @return the repository
	 */
	public @NotNull StoredRepository addRepository( final @NotNull String name, final @NotNull Path path, final boolean git,
		final @Nullable RepositoryGroup group  )
	{
		final StoredRepository repository = (StoredRepository)writeNonNull( () ->
		{
			final StoredRepository result = StoredRepository.create( name, path, git, getGroupStructure( group) );

			repositoryGroups.put( result, group );
			groupMembers.get( group ).add( result );

			return result;
		} );
		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onRepositoryAdded( repository );
		return repository;
	}

	/**
	 * Adds a new group to the given parent group, or to no group if {@code parent} is {@code null}.
	 *
	 * @param name the new group's name
	 * @param parent the parent group, or {@code null}
	 * @return the new group
	 */
	public @NotNull RepositoryGroup addGroup( final String name,  final @Nullable RepositoryGroup parent )
	{
		final RepositoryGroup group = (RepositoryGroup)writeNonNull( () ->
		{
			Assertions.check( parent == null || groupMembers.containsKey( parent ) );
			final RepositoryGroup result = RepositoryGroup.create( name, parent, getGroupStructure( parent) );

			groupMembers.put( result, new HashSet() );

			return result;
		} );

		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onNodeAdded( group );
		return group;
	}

	/**
	 * Removes a repository.
	 *
	 * @param repository the repository to remove
	 */
	public void removeRepository( final @NotNull StoredRepository repository )
	{
		removeRepositoriesAndGroups( Collections.singleton( repository ), Collections.emptySet() );
	}

	/**
	 * Removes repositories and groups.
	 *
	 * @param repositories the repositories
	 * @param groups       the groups
	 */
	public void removeRepositoriesAndGroups( final @NotNull Set<StoredRepository> repositories, final @NotNull Set<RepositoryGroup> groups )
	{
		{
			final StringBuilder sb = new StringBuilder();
			sb.append( "Removing" );
			for( final StoredRepository repository : repositories )
			{
				sb.append( "\n repository: " );
				sb.append( repository );
			}
			for( final RepositoryGroup group : groups )
			{
				sb.append( "\n group: " );
				sb.append( group );
			}
			log.info( sb.toString() );
		}

		// removedGroups keeps an order in which every group comes after all of its descendants
		// that are also removed: when a group is added, each ancestor already present is taken out
		// and re-added at the end. Example: removing {A, A/B} in either order yields B then A, so
		// B's members are first moved into A before A itself is deleted.
		final Set<RepositoryGroup> removedGroups = new LinkedHashSet( groups.size() );
		final Set<RepositoryNode> affectedParents = new HashSet();
		runWrite( () ->
		{
			for( final RepositoryGroup group : groups )
			{
				removedGroups.add( group );
				for( final RepositoryGroup parent : getAncestors( group ) )
					if( removedGroups.remove( parent ) )
						removedGroups.add( parent );
			}

			for( final StoredRepository repository : repositories )
				deleteRepository( repository );

			// Each deleteGroup moves the group's direct repositories and subgroups up to its
			// parent, so deleting children before parents lets the contents of a nested removed
			// group end up in the nearest surviving ancestor.
			for( final RepositoryGroup group : removedGroups )
			{
				affectedParents.addAll( groupMembers.get( group ) );
				affectedParents.addAll( getChildGroups( group ) );

				deleteGroup( group );
			}

			// Nodes that were themselves removed are not reported as changed parents; listeners
			// receive them as removed instead.
			affectedParents.removeAll( repositories );
			affectedParents.removeAll( removedGroups );
		} );

		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onNodesChanged( repositories, removedGroups, affectedParents );
	}

	/**
	 * Moves a repository.
	 *
	 * @param repository the repository to move
	 * @param destinationGroup    the target group, or {@code null}
	 */
	public void moveRepository( final @NotNull StoredRepository repository, final @Nullable RepositoryGroup destinationGroup )
	{
		runWrite( () ->
		{
			Assertions.check( repositoryGroups.containsKey( repository ) );
			Assertions.check( groupMembers.containsKey( destinationGroup ) );

			// put returns the previous group, which may be null for the top level, so moving to
			// the current group does nothing.
			final RepositoryGroup oldGroup = repositoryGroups.put( repository, destinationGroup );
			if( destinationGroup == oldGroup )
				return;
			groupMembers.get( oldGroup ).remove( repository );
			groupMembers.get( destinationGroup ).add( repository );

			getGroupStructure( oldGroup ).removeChild( repository.getSettings() );
			getGroupStructure( destinationGroup ).addChild( repository.getSettings() );
		} );

		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onNodeRemoved( repository );
	}

	/**
	 * Moves a group.
	 *
	 * @param group the group to move
	 * @param destParent    the target group, or {@code null}
	 */
	public void moveGroup( final @NotNull RepositoryGroup group, final @Nullable RepositoryGroup destParent )
	{
		// The write action returns whether anything changed, so listeners are notified only when
		// the group was actually moved.
		if( !(Boolean)writeNonNull( () ->
		{
			Assertions.check( groupMembers.containsKey( group ) );
			Assertions.check( groupMembers.containsKey( destParent ) );

			// Moving a group into itself is a no-op, and moving it below one of its own
			// descendants fails the ancestor check, which keeps the tree free of cycles.
			if( group == destParent )
				return false;
			if( destParent != null )
				Assertions.check( !getAncestors( destParent ).contains( group ) );

			final RepositoryGroup oldParent = group.getParent();
			group.setParent( destParent );

			final SettingsNode configNode = group.getSettings();

			getGroupStructure( oldParent ).removeChild( configNode );
			getGroupStructure( destParent ).addChild( configNode );

			return true;
		} ) )
			return;

		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onNodeRemoved( group );
	}

	/**
	 * Returns {@code true} if this instance contains no repositories.
	 *
	 * @return {@code true} if this instance contains no repositories
	 */
	public boolean isEmpty()
	{
		// runRead results must not be null for readNonNull, so this maps false to null and checks
		// for a non-null result.
		return readAtomically( () -> repositoryGroups.isEmpty() ? Boolean.TRUE : null ) != null;
	}

	/**
	 * Returns all repositories.
	 *
	 * @return all repositories
	 */
	@SuppressWarnings( "unchecked" )
	public Set<StoredRepository> getRepositories()
	{
		return (Set<StoredRepository>)readNonNull( () -> new HashSet( repositoryGroups.keySet() ) );
	}

	/**
	 * Returns all repositories directly contained in the {@code parent} group, or in no group if {@code null}. The repositories are not sorted.
	 *
	 * @param parent the group to return all child repositories of, or {@code null} to return all repositories contained in no group
	 * @return all repositories directly contained in the {@code parent} (may be empty)
	 */
	@SuppressWarnings( "unchecked" )
	public Set<StoredRepository> getRepositoriesOf( final @Nullable RepositoryGroup parent )
	{
		return (Set<StoredRepository>)readNonNull( () ->
		{
			Assertions.check( groupMembers.containsKey( parent ) );
			return new HashSet( groupMembers.get( parent ) );
		} );
	}

	/**
	 * Returns all repository groups.
	 *
	 * @return all repository groups
	 */
	@SuppressWarnings( "unchecked" )
	@NotNull
	public Set<RepositoryGroup> getGroups()
	{
		return (Set<RepositoryGroup>)readNonNull( () ->
		{
			final Set content = new HashSet( groupMembers.keySet() );
			content.remove( null );
			return content;
		} );
	}

	/**
	 * Returns all repository groups directly contained in the parent group, or in no group if {@code parent} is {@code null}. The
	 * groups are not sorted.
	 *
	 * @param parent the group to return all child groups of, or {@code null} to return all groups not contained in any other group
	 * @return all repository groups directly contained in the {@code parent} (may be empty)
	 */
	@SuppressWarnings( "unchecked" )
	public @NotNull Set<RepositoryGroup> getChildGroups( final @Nullable RepositoryGroup parent )
	{
		return (Set<RepositoryGroup>)readNonNull( () ->
		{
			Assertions.check( parent == null || groupMembers.containsKey( parent ) );
			final Set<RepositoryGroup> result = new HashSet();
			for( final RepositoryGroup group : groupMembers.keySet() )
				if( group != null && getParent( (RepositoryNode)group ) == parent )
					result.add( group );
			return result;
		} );
	}

	/**
	 * Returns the group containing given {@code node}.
	 *
	 * @param node the repository or group whose parent repository group will be returned, must not be {@code null}
	 * @return the repository group containing {@code node}, or {@code null} if it is contained in no group
	 */
	public @Nullable RepositoryGroup getParent( final @NotNull RepositoryNode node )
	{
		return (RepositoryGroup)readAtomically( () ->
		{
			if( node instanceof StoredRepository )
				return repositoryGroups.get( node );
			else
				return ((RepositoryGroup)node).getParent();
		} );
	}

	/**
	 * Returns {@code true} if Git repositories prevail: decided by the repositories to reopen if they are all of one kind,
	 * otherwise by the most recently used repository, otherwise by the majority of all repositories.
	 *
	 * @return {@code true} if Git repositories prevail
	 */
	public boolean shouldReopen()
	{
		// Open repositories decide only when they are all Git or all non-Git. Otherwise the most
		// recently used repository decides, and as a last resort the majority, with ties counted
		// as Git. For example, 2 Git and 2 non-Git repositories give a score of 0 and return true.
		return (Boolean)readNonNull( () ->
		{
			if( openRepositories.size() > 0 )
			{
				boolean gitReferred = false;
				boolean svnReferred = false;
				for( final StoredRepository repository : openRepositories )
				{
					if( repository.isGit() )
						gitReferred = true;
					else
						svnReferred = true;
				}
				if( !gitReferred || !svnReferred )
					return gitReferred;
			}

			if( recentlyUsed.size() > 0 )
				return recentlyUsed.get( 0 ).isGit();

			int score = 0;
			for( final StoredRepository repository : repositoryGroups.keySet() )
				if( repository.isGit() )
					score++;
				else
					score--;
			return score >= 0;
		} );
	}

	/**
	 * Clears the repositories to reopen and returns them.
	 *
	 * @return the repositories to reopen, never {@code null} (may be empty)
	 */
	@SuppressWarnings( "unchecked" )
	public @NotNull Set<StoredRepository> takeOpenRepositories()
	{
		return (Set<StoredRepository>)writeNonNull( () ->
		{
			final Set<StoredRepository> repositories = new HashSet( openRepositories );
			openRepositories.clear();
			return repositories;
		} );
	}

	/**
	 * Sets given repositories as ones to reopen at startup.
	 *
	 * @param repositories the repositories to reopen
	 */
	public void setOpenRepositories( final @NotNull Set<StoredRepository> repositories )
	{
		runWrite( () ->
		{
			Assertions.check( repositoryGroups.keySet().containsAll( repositories ) );
			openRepositories.clear();
			openRepositories.addAll( repositories );
			// Marked in the settings, which the next start reads (see loadStructure).
			for( final StoredRepository repository : repositoryGroups.keySet() )
				PreferenceUtils.putBoolean( "open", repositories.contains( repository ), false, repository.getSettings() );
		} );
	}

	/**
	 * Marks all active repositories as open and remembers them as the ones to reopen.
	 */
	public void updateOpenRepositories()
	{
		runWrite( () ->
		{
			openRepositories.clear();

			for( final StoredRepository repository : repositoryGroups.keySet() )
				if( repository.isActive() )
				{
					repository.getSettings().setBoolean( "open", true );
					openRepositories.add( repository );
				}
				else
					repository.getSettings().removeNode( "open" );
		} );
	}

	/**
	 * Returns all repositories in the order of the repositories tree: the repositories of a group by
	 * name, followed by its child groups by name, each with its own repositories and groups.
	 *
	 * @return the repositories, never {@code null}
	 */
	public @NotNull List<StoredRepository> getOrderedRepositories()
	{
		final List<StoredRepository> result = new ArrayList();
		collectOrdered( null, result );
		return result;
	}

	private void collectOrdered( final @Nullable RepositoryGroup parent, final @NotNull List<StoredRepository> result )
	{
		final Comparator<RepositoryNode> byName = Comparator.comparing( node -> String.valueOf( node.getName() ), String.CASE_INSENSITIVE_ORDER );
		final List<StoredRepository> repositories = new ArrayList( getRepositoriesOf( parent ) );
		repositories.sort( byName );
		result.addAll( repositories );
		final List<RepositoryGroup> groups = new ArrayList( getChildGroups( parent ) );
		groups.sort( byName );
		for( final RepositoryGroup group : groups )
			collectOrdered( group, result );
	}

	public List getRecentlyUsed()
	{
		return (List)readNonNull( () -> new ArrayList( recentlyUsed ) );
	}

	/**
	 * Returns the repository for given path or {@code null} if no repository for {@code path} has been found.
	 *
	 * @param path the repository path
	 * @return the repository
	 */
	@Nullable
	public StoredRepository findRepository( final @NotNull Path path )
	{
		return (StoredRepository)readAtomically( () ->
		{
			for( final StoredRepository repository : repositoryGroups.keySet() )
				if( Objects.equals( path, repository.getPath() ) )
					return repository;
			return null;
		} );
	}

	/**
	 * Returns the repository for given path or adds a new repository for {@code path} if there is none in this group yet.
	 *
	 * @param path the repository path
	 * @param git  {@code true} if the repository is a Git repository
	 * @param preferredGroup  the preferred group of a not yet known repository (used  if a new repository is added), may be
	 *                    {@code null}
	 * @return the repository
	 */
	public @NotNull StoredRepository findOrAddRepository( final @NotNull Path path, final boolean git,
		final @Nullable RepositoryGroup preferredGroup )
	{
		// A nested findRepository takes the read lock while the write lock is held, so the lock
		// must permit read access from the writing thread.
		return (StoredRepository)writeNonNull( () ->
		{
			StoredRepository repository = findRepository( path );
			if( repository == null )
			{
				repository = StoredRepository.create( deriveRepositoryName( path ), path, git, getGroupStructure( preferredGroup) );

				repositoryGroups.put( repository, preferredGroup );
				groupMembers.get( preferredGroup ).add( repository );

				// Unlike addRepository, listeners are called here while the write lock is still
				// held.
				for( final RepositoryTreeListener listener : copyListeners() )
					listener.onRepositoryAdded( repository );
			}
			return repository;
		} );
	}

	/**
	 * Returns the repository for given path or adds a new repository for {@code path} if there is none in this group yet.
	 *
	 * @param path the repository path, may point to a sub directory of a repository
	 * @param finder the finder for the real repository directory
	 * @param preferredGroup  the preferred group of a yet unknown repository, may be {@code null}
	 * @return the repository
	 */
	public StoredRepository findOrAddResolvedRepository( final @NotNull Path path, final @NotNull RepositoryFinder finder,
		final @Nullable RepositoryGroup preferredGroup )
	{
		return (StoredRepository)writeNonNull( () ->
		{
			Path resolvedPath = path;
			StoredRepository repository = findRepository( resolvedPath );
			if( repository == null )
			{
				// If the finder cannot resolve the path, the original path is added and is treated
				// as a Git repository.
				boolean isGit = true;
				final ControlPair<Path, Boolean> pair = finder.findRepository( resolvedPath );
				if( pair != null )
				{
					resolvedPath = pair.first;
					isGit = pair.second;
				}

				repository = findOrAddRepository( resolvedPath, isGit, preferredGroup );
			}
			return repository;
		} );
	}

	public void addListener( final @NotNull RepositoryTreeListener listener )
	{
		synchronized( listeners )
		{
			Assertions.check( !listeners.contains( listener ) );
			listeners.add( listener );
		}
	}

	public void removeListener( final @NotNull RepositoryTreeListener listener )
	{
		synchronized( listeners )
		{
			Assertions.check( listeners.contains( listener ) );
			listeners.remove( listener );
		}
	}

	/**
	 * Adjusts the specified {@code counter} for the specified {@code repositories} and, if {@code adjustment} is set, marks
	 * them as recently used.
	 * Fires {@code RepositoryTreeListener.onRepositoryStateChanged()} for changed repositories.
	 *
	 * @param repositories the repositories to apply the filter for, must not be {@code null}
	 * @param counter the counter adjust, must not be {@code null}
	 * @param adjustment the adjustment flag, see {@code StoredRepository.adjustCount()}
	 */
	public void applyFilter( final @NotNull Set<StoredRepository> repositories, final @NotNull RepositoryViewKind counter, final boolean adjustment )
	{
		final Set<RepositoryNode> affected = new HashSet();
		runWrite( () ->
		{
			for( final StoredRepository repository : repositories )
				if( repository.adjustCount( counter, adjustment ) )
					affected.add( repository );

			if( adjustment )
				setRecentlyUsed( repositories );
		} );

		if( affected.size() > 0 )
			for( final RepositoryTreeListener listener : copyListeners() )
				listener.onRepositoryStateChanged( affected );
	}

	public void setRecentlyUsed( final @NotNull Set<StoredRepository> repositories )
	{
		runWrite( () ->
		{
			Assertions.check( !repositories.contains( null ) );
			Assertions.check( repositoryGroups.keySet().containsAll( repositories ) );

			// The given repositories move to the front of the list in comparator order, and
			// earlier entries for them are removed so that none appears twice.
			recentlyUsed.removeAll( repositories );
			final List<StoredRepository> sorted = CollectionUtils.sorted( repositories, RepositoryComparator.INSTANCE );
			recentlyUsed.addAll( 0, sorted );

			saveRecentlyUsed();
		} );
	}

	/**
	 * Changes the name of the given node.
	 *
	 * @param node the node
	 * @param name the new name
	 */
	public void renameNode( final @NotNull RepositoryNode node, final String name )
	{
		runWrite( () ->
		{
			Assertions.check( repositoryGroups.containsKey( node ) || groupMembers.containsKey( node ) );
			node.setName( name );
		} );

		for( final RepositoryTreeListener listener : copyListeners() )
			listener.onNodeRemoved( node );
	}

	public void setReopenFlag( final Set<StoredRepository> repositories, final boolean reopen )
	{
		final List<StoredRepository> affected = new ArrayList();
		runWrite( () ->
		{
			Assertions.check( repositoryGroups.keySet().containsAll( repositories ) );

			for( final StoredRepository repository : repositories )
			{
				if( repository.isFavorite() == reopen )
					continue;

				repository.setFavorite( reopen );
				affected.add( repository );
			}
		} );

		final List<RepositoryTreeListener> listeners = copyListeners();

		for( final StoredRepository repository : affected )
			for( final RepositoryTreeListener listener : listeners )
				listener.onRepositoryFavoriteChanged( repository, reopen );
	}

	/**
	 * Suggests a group for a repository at the given path: the only group holding repositories below the nearest
	 * parent directory that contains any, otherwise the group derived from the given context.
	 */
	public @Nullable RepositoryGroup findGroupFor( final @NotNull Path path, final @Nullable RepositoryModel repository )
	{
		reserved();
		if( suggestMostAppropriateGroupProperty.get() )
		{
			final Map<Path, Set<RepositoryGroup>> pathToGroups = (Map<Path, Set<RepositoryGroup>>)readNonNull( () -> buildPathGroupMap() );
			Path ancestor = path.getParent();
			// Only the nearest ancestor directory that holds any known repository decides the
			// group. If its repositories are spread over several groups the search stops rather
			// than trying a higher directory.
			while( ancestor != null )
			{
				final Set<RepositoryGroup> groups = pathToGroups.get( ancestor );
				if( groups != null )
				{
					if( groups.size() == 1 )
						return CollectionUtils.single( groups );
					break;
				}
				ancestor = ancestor.getParent();
			}
		}

		if( repository == null )
			return null;

		// Without a unique group from the path, the suggestion comes from the given context: the
		// parent group of its first ref if there is one, otherwise its first remote.
		final RefSummary refState = repository.getState();
		final StoredRepository refGroup = refState.getFirstRef();
		return refGroup != null ? getParent( refGroup ) : refState.getFirstRemote();
	}

	/**
	 * Returns the repository's name, prefixed by the name of its group if it has one.
	 */
	public String describeRepository( final StoredRepository repository )
	{
		return (String)readNonNull( () ->
		{
			final StringBuilder result = new StringBuilder();
			final RepositoryGroup parent = getParent( repository );
			if( parent != null )
			{
				result.append( StringHelpers.trimChars( parent.getName(), " ", "" ) );
				result.append( " > " );
			}
			result.append( repository.getName() );
			return result.toString();
		} );
	}

	/**
	 * For a repository the result holds its group chain from outermost to innermost. For a group
	 * the group itself is not included, for example C in A/B/C gives [A, B].
	 */
	@SuppressWarnings( "unchecked" )
	public @NotNull List<RepositoryGroup> getAncestors( final @NotNull RepositoryNode node )
	{
		return (List<RepositoryGroup>)readNonNull( () ->
		{
			final List<RepositoryGroup> result = new ArrayList();
			RepositoryGroup group;
			if( node instanceof StoredRepository )
			{
				group = getParent( (StoredRepository)node );
				if( group == null )
					return result;
				result.add( group );
			}
			else
				group = (RepositoryGroup)node;
			// Each next ancestor is inserted at the front, so the outermost group comes first.
			for( ; ; )
			{
				group = getParent( group );
				if( group == null )
					break;
				result.add( 0, group );
			}
			return result;
		} );
	}

	/**
	 * Returns all groups depth-first, the children of each group sorted by {@code comparator}.
	 */
	public List getGroupsSorted( final Comparator comparator )
	{
		return (List)readNonNull( () ->
		{
			final Map<RepositoryGroup, List<RepositoryGroup>> parentToChildrenMap = new HashMap();
			for( final RepositoryGroup group : groupMembers.keySet() )
			{
				if( group == null )
					continue;
				parentToChildrenMap.computeIfAbsent( getParent( group ), parent -> new ArrayList() ).add( group );
			}
			final List<RepositoryGroup> result = new ArrayList();
			collectSorted( null, parentToChildrenMap, comparator, result );
			return result;
		} );
	}

	/**
	 * Returns the ignored file paths.
	 *
	 * @return the ignored file paths
	 */
	public Set getIgnored()
	{
		return new HashSet( PartWriter.readPaths( config, "ignored" ) );
	}

	/**
	 * Sets the ignored file paths.
	 *
	 * @param ignored the paths to ignore
	 */
	public void setIgnored( final Set ignored )
	{
		PartWriter.writePaths( "ignored", ignored, config );
	}

	public void runRead( final Runnable action )
	{
		((LockableConfig)config).runRead( () ->
		{
			action.run();
			return null;
		} );
	}

	public @Nullable Object readAtomically( final ReadWriteAction action )
	{
		return ((LockableConfig)config).runRead( action );
	}

	public void runWrite( final Runnable action )
	{
		((LockableConfig)config).runWrite( () ->
		{
			action.run();
			return null;
		} );
	}

	public @Nullable Object writeAtomically( final ReadWriteAction action )
	{
		return ((LockableConfig)config).runWrite( action );
	}

	public @NotNull Object writeNonNull( final ReadWriteAction action )
	{
		return Assertions.checkNotNull( ((LockableConfig)config).runWrite( action ) );
	}

	private @NotNull Object readNonNull( final ReadWriteAction action )
	{
		return Assertions.checkNotNull( ((LockableConfig)config).runRead( action ) );
	}

	/**
	 * Returns the node holding the direct children of the given group.
	 *
	 * @param parent the group to return the {@code children} node of, maybe {@code null}
	 * @return {@code parent}'s children node, or the {@code structure} node if {@code parent} is {@code null}
	 */
	private @NotNull ConfigNode getGroupStructure( final @Nullable RepositoryGroup parent )
	{
		return parent != null ? parent.getChildren() : structure;
	}

	/**
	 * Loads the repositories and groups below the given node. Child nodes that are neither a group nor a repository are
	 * removed.
	 *
	 * @param parent the group the node belongs to, {@code null} for the root {@code structure} node
	 * @param groupNode2 the node to load
	 */
	private void loadStructure( final @Nullable RepositoryGroup parent, final ConfigNode groupNode2 )
	{
		// computeIfAbsent registers every loaded group in groupMembers, even a group with no
		// repositories, so groupMembers.containsKey works as the test for a known group.
		final Set childNodes = groupMembers.computeIfAbsent( parent, p -> new HashSet() );
		for( final SettingsNode child : groupNode2.getChildren() )
		{
			final RepositoryGroup group = RepositoryGroup.load( parent, child );
			if( group != null )
			{
				loadStructure( group, group.getChildren() );
				continue;
			}
			final StoredRepository repository = StoredRepository.load( child );
			if( repository != null )
			{
				// The open flag is only a startup marker: it is read once into openRepositories
				// and removed from the settings, so a later load does not reopen the repository
				// unless setOpenRepositories or updateOpenRepositories sets it again.
				if( child.getBoolean( "open", false ) )
				{
					child.removeNode( "open" );

					openRepositories.add( repository );
				}

				childNodes.add( repository );
				repositoryGroups.put( repository, parent );

				continue;
			}

			// A child that loads as neither group nor repository is dropped from the
			// configuration.
			groupNode2.removeChild( child );
		}
	}

	/**
	 * Converts the older flat layout, with separate repositories, groups, mapping, reopenAtStartup
	 * and recentlyUsed nodes linked by reference, into the nested structure node, then removes the
	 * old nodes.
	 */
	private ConfigNode loadLegacyStructure()
	{
		final ConfigNode repositoriesNode = config.getOrAddNode( "repositories" );
		final ConfigNode groupsNode = config.getOrAddNode( "groups" );
		final ConfigNode mappingNode = config.getOrAddNode( "mapping" );

		final Map<SettingsNode, StoredRepository> nodeToMappedRepository = new HashMap();
		for( final SettingsNode repositoryNode : repositoriesNode.getChildren() )
		{
			final StoredRepository repository = StoredRepository.load( repositoryNode );
			if( repository != null )
				nodeToMappedRepository.put( repositoryNode, repository );
		}

		final Map<SettingsNode, RepositoryGroup> nodeToMappedGroup = new HashMap();
		for( final SettingsNode groupNode : groupsNode.getChildren() )
		{
			final String name = groupNode.getString( "name", null );
			if( name == null )
				continue;
			nodeToMappedGroup.put( groupNode, new RepositoryGroup( name, null /*parent*/, groupNode ) );
		}

		// A group node without a name was skipped above, so looking it up here yields null and
		// setParent would fail; a parent link to an unknown node yields a null parent, which makes
		// the group top level.
		for( final SettingsNode groupNode : groupsNode.getChildren() )
		{
			final SettingsNode parentNode = getLink( groupNode, "parent" );
			final RepositoryGroup subGroup = nodeToMappedGroup.get( groupNode );
			final RepositoryGroup parent = nodeToMappedGroup.get( parentNode );
			subGroup.setParent( parent );

			groupMembers.put( subGroup, new HashSet() );
		}

		// A mapping that refers to an unknown repository or group is ignored, and the repository
		// then ends up in no group below.
		for( final SettingsNode mapping : mappingNode.getChildren() )
		{
			final StoredRepository repository = nodeToMappedRepository.get( getLink( mapping, "repository" ) );
			final RepositoryGroup group = nodeToMappedGroup.get( getLink( mapping, "group" ) );
			if( repository == null || group == null )
				continue;

			repositoryGroups.put( repository, group );
			groupMembers.get( group ).add( repository );
		}

		for( final StoredRepository repository : nodeToMappedRepository.values() )
			if( !repositoryGroups.containsKey( repository ) )
			{
				repositoryGroups.put( repository, null );
				groupMembers.get( null ).add( repository );
			}

		for( final SettingsNode entry : getEntries( config.getOrAddNode( "reopenAtStartup" ) ) )
		{
			final StoredRepository openRepository = nodeToMappedRepository.get( entry );
			if( openRepository != null )
				this.openRepositories.add( openRepository );
		}

		for( final SettingsNode entry : getEntries( config.getOrAddNode( "recentlyUsed" ) ) )
		{
			final StoredRepository recentRepository = nodeToMappedRepository.get( entry );
			// Duplicate entries are dropped so that each repository appears at most once in
			// recentlyUsed.
			if( recentRepository != null && !recentlyUsed.contains( recentRepository ) )
				recentlyUsed.add( recentRepository );
		}

		// Clean up
		config.removeNode( "repositories" );
		config.removeNode( "groups" );
		config.removeNode( "mapping" );
		config.removeNode( "reopenAtStartup" );
		config.removeNode( "recentlyUsed" );

		// Cycles are broken before saveStructure, so every group is reachable from the root and
		// is written below structure here.
		removeGroupCycles();

		final Map<RepositoryGroup, Set<RepositoryGroup>> children = buildChildrenMap();
		final ConfigNode newStructure = config.getOrAddNode( "structure" );
		saveStructure( null, newStructure, children );

		saveRecentlyUsed();

		return newStructure;
	}

	/**
	 * A link of the legacy layout: the string under the key names the linked node as
	 * "list key/index" of a node list of the root; null when it is missing or names no node.
	 */
	private @Nullable SettingsNode getLink( final @NotNull SettingsNode node, final @NotNull String key )
	{
		return resolveLink( node.getString( key, null ) );
	}

	/**
	 * The nodes linked by a legacy list of links (each entry holds its link as a plain string);
	 * entries that name no node are left out.
	 */
	private @NotNull List<SettingsNode> getEntries( final @NotNull ConfigNode links )
	{
		final List<SettingsNode> result = new ArrayList();
		for( final String link : PartWriter.readKeys( links ) )
		{
			final SettingsNode node = resolveLink( link );
			if( node != null )
				result.add( node );
		}
		return result;
	}

	private @Nullable SettingsNode resolveLink( final @Nullable String link )
	{
		final int slash = link != null ? link.lastIndexOf( '/' ) : -1;
		if( slash < 0 )
			return null;
		final ConfigNode list = config.getChildList( link.substring( 0, slash ) );
		if( list == null )
			return null;
		final int index;
		try
		{
			index = Integer.parseInt( link.substring( slash + 1 ) );
		}
		catch( final NumberFormatException e )
		{
			return null;
		}
		// getChildren copies the list, not the nodes, so the result is the very node of the list
		final List<SettingsNode> nodes = list.getChildren();
		return index >= 0 && index < nodes.size() ? nodes.get( index ) : null;
	}

	/**
	 * A group whose parent chain reaches a group not in groupMembers, or visits a group twice, is
	 * moved to the top level. This keeps later walks up the parent chain, such as getAncestors and
	 * findGroupFor, from looping forever on a cycle from the legacy data.
	 */
	private void removeGroupCycles()
	{
		final Set<RepositoryGroup> knownGroups = groupMembers.keySet();
		for( final RepositoryGroup group : knownGroups )
		{
			if( group == null )
				continue;
			RepositoryGroup parent = group;
			final Set<RepositoryGroup> groups = new HashSet();
			groups.add( parent );
			for( ; ; )
			{
				parent = getParent( parent );
				if( parent == null )
					break;
				if( !knownGroups.contains( parent ) || !groups.add( parent ) )
				{
					group.setParent( null );
					break;
				}
			}
		}
	}

	private @NotNull Map<RepositoryGroup, Set<RepositoryGroup>> buildChildrenMap()
	{
		final Map<RepositoryGroup, Set<RepositoryGroup>> result = new HashMap();
		for( final RepositoryGroup group : groupMembers.keySet() )
		{
			if( group == null )
				continue;
			result.computeIfAbsent( group.getParent(), p -> new HashSet() ).add( group );
		}

		return result;
	}

	/**
	 * Writes groups before repositories at each level, recursing into each group's children node.
	 */
	private void saveStructure( final @Nullable RepositoryGroup parent,
		final ConfigNode structureNode, final Map<RepositoryGroup, Set<RepositoryGroup>> childGroups )
	{
		final Set<RepositoryGroup> children = childGroups.get( parent );
		if( children != null )
			for( final RepositoryGroup child : children )
			{
				final SettingsNode childNode = child.getSettings();
				structureNode.addChild( childNode );
				saveStructure( child, childNode.getOrAddNode( "children" ), childGroups );
			}

		for( final StoredRepository repository : groupMembers.get( parent ) )
			structureNode.addChild( repository.getSettings() );
	}

	private void reserved()
	{
	}

	/**
	 * Maps every ancestor directory of every repository to the groups of the repositories below
	 * it; the null group is included for repositories in no group. For /a/b/r1 in G1 and /a/c/r2
	 * in G2, /a maps to {G1, G2} and /a/b only to {G1}.
	 */
	private Map<Path, Set<RepositoryGroup>> buildPathGroupMap()
	{
		final Map<Path, Set<RepositoryGroup>> map = new HashMap();
		for( final Map.Entry<StoredRepository, RepositoryGroup> entry : repositoryGroups.entrySet() )
		{
			final StoredRepository repository = entry.getKey();
			final RepositoryGroup group = entry.getValue();
			for( final Path ancestor : getAncestorPaths( repository.getPath() ) )
				map.computeIfAbsent( ancestor, p -> new HashSet() ).add( group );
		}
		return map;
	}

	private List<Path> getAncestorPaths( final @NotNull Path path )
	{
		final List<Path> result = new ArrayList();
		Path ancestor = path.getParent();
		while( ancestor != null )
		{
			result.add( ancestor );
			ancestor = ancestor.getParent();
		}
		return result;
	}

	private void collectSorted( final @Nullable RepositoryGroup parent,
		final Map<RepositoryGroup, List<RepositoryGroup>> parentToChildrenMap, final Comparator comparator, final List result )
	{
		final List<RepositoryGroup> children = parentToChildrenMap.get( parent );
		if( children == null )
			return;

		children.sort( comparator );

		for( final RepositoryGroup child : children )
		{
			result.add( child );
			collectSorted( child, parentToChildrenMap, comparator, result );
		}
	}

	/**
	 * Deletes a group without deleting its contents: subgroups and repositories are reparented to
	 * the group's parent, in both the maps and the config structure. The group must still be a key
	 * of groupMembers, otherwise the checkNotNull fails.
	 */
	@SuppressWarnings( "unchecked" )
	private void deleteGroup( final @NotNull RepositoryGroup group )
	{
		final ConfigNode groupStructure = getGroupStructure( group );
		final RepositoryGroup parent = getParent( group );
		final ConfigNode parentStructure = getGroupStructure( parent );
		for( final RepositoryGroup subGroup : getChildGroups( group ) )
		{
			final SettingsNode subGroupNode = subGroup.getSettings();
			groupStructure.removeChild( subGroupNode );
			subGroup.setParent( parent );
			parentStructure.addChild( subGroupNode );
		}

		final Set<StoredRepository> subRepositories = Assertions.checkNotNull( groupMembers.remove( group ) );
		final Set<StoredRepository> parentGroupedRepositories = groupMembers.get( parent );
		for( final StoredRepository repository : subRepositories )
		{
			repositoryGroups.put( repository, parent );
			parentGroupedRepositories.add( repository );
			final SettingsNode repositoryNode = repository.getSettings();
			groupStructure.removeChild( repositoryNode );
			parentStructure.addChild( repositoryNode );
		}

		// The group's own settings node is detached only after its children have been moved out of
		// its children node.
		parentStructure.removeChild( group.getSettings() );
	}

	/**
	 * Listeners are called on a copy taken under the lock, so a listener may add or remove
	 * listeners during a callback without a concurrent-modification failure.
	 */
	private List<RepositoryTreeListener> copyListeners()
	{
		synchronized( listeners )
		{
			return new ArrayList<>( listeners );
		}
	}

	/**
	 * Uses the last path element as the name, or the whole path string if that element is empty.
	 * With uniqueness on and "proj" taken, the candidates are "proj 2", "proj 3", and so on, until
	 * a free one is found.
	 */
	private @NotNull String deriveRepositoryName( final @NotNull Path path )
	{
		final String fileName = PathUtils.getFileName( path );
		final String baseName = fileName.length() == 0 ? PathUtils.getPathString( path ) : fileName;
		String name = baseName;
		if( makeNameUniqueProperty.get() && isNameTaken( name ) )
		{
			int suffix = 2;
			while( isNameTaken( name = baseName + " " + suffix ) )
				suffix++;
		}
		return name;
	}

	private boolean isNameTaken( final @NotNull String name )
	{
		for( final StoredRepository repository : repositoryGroups.keySet() )
			if( Objects.equals( repository.getName(), name ) )
				return true;
		return false;
	}

	/**
	 * The repository registered under the name, null if there is none.
	 */
	public @Nullable StoredRepository findRepositoryByName( final @NotNull String name )
	{
		return (StoredRepository)readAtomically( () ->
		{
			for( final StoredRepository repository : repositoryGroups.keySet() )
				if( Objects.equals( repository.getName(), name ) )
					return repository;
			return null;
		} );
	}

	private void deleteRepository( final @NotNull StoredRepository repository )
	{
		Assertions.check( repositoryGroups.containsKey( repository ) );

		final RepositoryGroup group = repositoryGroups.remove( repository );
		groupMembers.get( group ).remove( repository );
		getGroupStructure( group ).removeChild( repository.getSettings() );

		openRepositories.remove( repository );
		recentlyUsed.remove( repository );
		saveRecentlyUsed();
	}

	private void saveRecentlyUsed()
	{
		PartWriter.writePaths( "recentlyUsed", CollectionUtils.mapTo( recentlyUsed, StoredRepository::getRawPath, new ArrayList() ),
			config );
	}

	private RepositoryGrouping( final Path path,
		final SettingsChangeListener changeListener, final Set changeIds )
	{
		// config is ready only after this call, so all loading below depends on it.
		super( path, changeListener, "repositories.xml", changeIds );

		PartWriter.setupPart( config, PathFormat.getDefault() );

		// The null key stands for the top level and must exist before loading, because loading,
		// adding and moving look up members of the null group without checking.
		groupMembers = new HashMap();
		groupMembers.put( null, new HashSet() );

		ConfigNode structure = config.getChildList( "structure" );
		if( structure != null )
			loadStructure( null /*parent*/, structure );
		else
			structure = loadLegacyStructure();
		this.structure = structure;

		// Recently used entries are kept as paths; a path with no matching repository is ignored,
		// and a duplicate is kept only once.
		final List<Path> recentPaths = PartWriter.readPaths( config, "recentlyUsed" );
		for( final Path recentPath : recentPaths )
		{
			final StoredRepository recentRepository = findRepository( recentPath );
			if( recentRepository != null && !recentlyUsed.contains( recentRepository ) )
				recentlyUsed.add( recentRepository );
		}
	}

	private final List<RepositoryTreeListener> listeners = new ArrayList();

	/**
	 * Mapping of a group to the repositories directly contained in it, contains a {@code null} entry that maps to the
	 * repositories that are not contained in any group.
	 */
	private final Map<RepositoryGroup, Set<StoredRepository>> groupMembers;
	/**
	 * Mapping of each repository to its group, {@code null} for a repository that is contained in no group.
	 */
	private final Map<StoredRepository, RepositoryGroup> repositoryGroups = new HashMap();
	private final Set<StoredRepository> openRepositories = new HashSet();
	private final List<StoredRepository> recentlyUsed = new ArrayList();
	private final ConfigNode structure;
}
