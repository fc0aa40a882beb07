/*
 * Wraps a JGit Repository and collects static helpers for Git work: resolving refs and revisions
 * to commit ids, reading files and blobs through caller-supplied consumers, writing and deleting
 * refs, creating blobs and commits, merging trees, reading reflogs and loading layered
 * configuration. Most helpers take a GitRepository and reach its Repository directly. They turn
 * IOException and JGitIllegalArgumentException into the unchecked OperationFailedException or
 * ConfigException. Each instance lazily holds one ObjectReader, shared by the walks, tree walks
 * and object loads it creates, and close() releases that reader before closing the repository.
 * configure() is static and installs JGit settings for the whole process.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.CorruptObjectException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.internal.storage.file.WindowCache;
import org.eclipse.jgit.storage.file.WindowCacheStats;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.StrategyResolve;
import org.eclipse.jgit.merge.ThreeWayMerger;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.GitDateFormatter;
import org.eclipse.jgit.util.IO;
import org.eclipse.jgit.util.RawParseUtils;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Closeable so it can sit in try-with-resources; the wrapped Repository is owned by this object,
 * since both close() and closeSucceeded() close it.
 */
public class GitRepository implements Closeable
{

    private static final JdkLogger LOG = Loggers.getLogger( "norterex.core" );

    public static final String ZERO_ID_NAME = ObjectId.zeroId().name();

    /**
     * Id of Git's empty blob, wrapped once as a CommitId so it can be compared directly with ids
     * returned by the helpers here.
     */
    public static final CommitId EMPTY_BLOB = ShaUtils.wrapObjectId( Constants.EMPTY_BLOB_ID );

    // Rename detection limits set by configure(); the served JGit keeps them per RenameDetector,
    // so they are applied where a detector is created.
    public static volatile int renameFileSizeLimit = 1000000;
    /**
     * Both defaults match the option defaults in configure(), and both fields are volatile, so
     * values stored there are seen by threads that create detectors afterwards.
     */
    public static volatile int renameMaxMatrixSize = 100000000;

    /**
     * openCache() wraps this same Repository in a second GitRepository, so two wrappers can share
     * one Repository.
     */
    private final Repository repository;
    // Lazily initialized by getReader()
    private @Nullable ObjectReader objectReader;

    ///////////////////////////////////////////////////////////////
    // configure()
    ///////////////////////////////////////////////////////////////

    public static void configure()
    {

        // The option is read in megabytes, within a range of 50 to 2000 and a default of 50; the
        // listed alternate keys are accepted as well.
        int streamFileThreshold = new @QPropDescI(
            key = "core.jgit.streamFileThreshold",
            min = 50,
            max = 2000,
            def = 50,
            desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded" +
                " directly into memory. This helps to avoid out-of-memory-errors, but on the other hand" +
                " certain operations may become slow. This value may be used to tune performance," +
                " but it should be chosen with care!",
            alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold" )
            StreamFileThresholdOption().getValue();

        // JMX registration is switched off both as a system property and on the WindowCacheConfig
        // below; all the properties are set before install().
        System.setProperty(
            "jgit.windowCache.registerMBeanMonitoring", "false" );
        System.setProperty(
            "jgit.fs.disallowReadPipe", "true" );

        FileFilters.configure();

        // A fresh WindowCacheConfig carries JGit's defaults for every other setting, and install()
        // makes it the window cache configuration for the whole process, so every repository
        // opened later uses it.
        WindowCacheConfig config = new WindowCacheConfig();
        config.setExposeStatsViaJmx( false );
        // Converts megabytes to bytes: the default 50 gives 52,428,800 and the maximum 2000 gives
        // 2,097,152,000, which still fits in an int below 2,147,483,647.
        config.setStreamFileThreshold( 1024 * 1024 * streamFileThreshold );
        // Open-pack debugging is enabled only outside release builds.
        if ( !Environment.isReleaseBuild() )
        {
            System.setProperty(
                "jgit.debugOpenPacks", "true" );
        }
        config.install();

        // Unlike the threshold above, this value is in bytes; the default of 1,000,000 matches the
        // field's initial value.
        int similarityFileSizeLimit = new @QPropDescI(
            key = "core.jgit.similarityFileSizeLimit",
            def = 1000000,
            desc = "The detection of renamed files is by default disabled for very large files." +
                " Use this option to adjust when a file is considered 'large'." +
                " The value should be given in bytes.",
            alternates = "core.jgit.similarity-file-size-limit" )
            SimilarityFileSizeLimitOption().getValue();
        renameFileSizeLimit = similarityFileSizeLimit;

        int maxMatrixSize = new @QPropDescI(
            key = "core.jgit.rename.maxMatrixSize",
            def = 100000000,
            desc = "Under certain circumstances an expensive rename detection matrix has to be built" +
                " which is limited in size by this system property." )
            RenameMatrixSizeOption().getValue();
        renameMaxMatrixSize = maxMatrixSize;

    }

    ///////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////

    public static @NotNull GitCommitInfo requireCommit(
        CommitReader commitReader, CommitId commitId )
    {

        // findCommit maps a CommitLoadException to null, so a missing commit and an unreadable
        // commit both surface here as the same OperationFailedException naming the id.
        GitCommitInfo ci = findCommit( commitReader, commitId );
        if ( ci == null )
        {
            throw new OperationFailedException( "Commit '" + commitId + "' does not exist." );
        }
        return ci;
    }

    public static @Nullable GitCommitInfo findCommit(
        CommitReader commitReader, CommitId commitId)
    {
        try
        {
            // Only CommitLoadException is caught; any other exception from the reader passes
            // through to the caller.
            return commitReader.getCommit( commitId );
        }
        catch ( CommitLoadException e )
        {
            return null;
        }
    }

    public static @NotNull GitCommitInfo getCommitOrFail(
        CommitReader commitReader, CommitId commitId )
    {

        // Does the same lookup as requireCommit, but the null case is left to Check.notNull
        // instead of a message naming the commit.
        return Check.notNull( findCommit( commitReader, commitId ) );
    }

    public static @NotNull CommitId peelToCommit(
        @NotNull CommitId commitId, @NotNull GitRepository repo )
    {

        // Each call builds a fresh default walk on the shared reader. When the id does not load as
        // a commit, the input id is returned unchanged rather than null, so callers cannot tell a
        // peeled id from one that failed to resolve.
        GitCommitInfo ci = findCommit( repo.newDefaultWalk(), commitId);
        if ( ci == null )
        {
            return commitId;
        }

        return ci.getCommitId();
    }

    public static @Nullable CommitId peelToCommitOrNull(
        @Nullable CommitId commitId, @NotNull GitRepository repo )
    {

        // Null in gives null out; any other id goes through peelToCommit, which never returns
        // null.
        if ( commitId == null )
        {
            return null;
        }
        else
        {
            return peelToCommit( commitId, repo );
        }
    }

    public static RefUpdater openCache( GitRepository repo )
    {
        // The node cache is keyed by the repository's git directory. ShallowCommitFilter receives
        // a new GitRepository around the same Repository, which starts without a reader and so
        // opens its own, apart from repo's.
        NodeCache cache = NodeCacheManager.getInstance().getNodeCache(
            repo.repository.getDirectory().toPath() );
        return new RefUpdater(
            cache, ShallowCommitFilter.fromRepository( new GitRepository( repo.repository ) ) );
    }

    public static @Nullable Object readFile( @NotNull RepoPath repoPath,
        @NotNull GitCommitInfo commitInfo, @NotNull GitRepository repo,
        @NotNull ContentConsumer consumer ) throws OperationFailedException
    {

        // This variant passes the commit's tree id where the other two pass a commit id.
        // failOnError is false, so a missing path or a directory entry yields null.
        return readFileInternal( repoPath, commitInfo.getTreeId(), repo, consumer, false );
    }

    public static @Nullable Object readFileOrNull( @NotNull RepoPath repoPath,
        @NotNull CommitId commitId, @NotNull GitRepository repo,
        @NotNull ContentConsumer consumer ) throws OperationFailedException
    {

        // Non-failing variant: a missing path or a tree entry returns null, but an I/O error on an
        // existing blob still throws.
        return readFileInternal( repoPath, commitId, repo, consumer, false );
    }

    public static @Nullable Object readFileOrFail( @NotNull RepoPath repoPath,
        @NotNull CommitId commitId, @NotNull GitRepository repo,
        @NotNull ContentConsumer consumer ) throws OperationFailedException
    {

        // Failing variant: a missing path, a directory entry or an unloadable blob raises
        // OperationFailedException instead of returning null.
        return readFileInternal( repoPath, commitId, repo, consumer, true );
    }

    public static @Nullable ControlPair findFileEntry( @NotNull RepoPath repoPath,
        @NotNull CommitId commitId, @NotNull GitRepository repo )
    {

        // Directories are excluded, and the walk covers a single commit.
        TreeWalkWrapper tw = repo.findEntries( repoPath, false, commitId );
        if ( tw == null )
        {
            return null;
        }
        else
        {
            // Index 0 is the only tree in this walk, because exactly one commit id was passed; a
            // null id at that index counts as not found.
            CommitId id = tw.getObjectId( 0 );
            if ( id == null )
            {
                return null;
            }
            else
            {
                return new ControlPair( id, tw.getMode( 0 ) );
            }
        }
    }

    public static long getBlobSize( CommitId commitId, GitRepository repo )
    {
        try
        {
            // Asks the shared reader for the size with a blob type hint, without loading the
            // content; a missing object or an object of another type surfaces as
            // OperationFailedException.
            return repo.getObjectReader().getObjectSize( ShaUtils.toObjectId( commitId ), Constants.OBJ_BLOB );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static boolean isBinaryBlob( @NotNull CommitId blobId, @NotNull GitRepository repo )
    {
        // Streams the blob into RawText's binary check through the InputStream overload; the cast
        // relies on that consumer returning a Boolean.
        return (Boolean) readBlobOrFail( repo, blobId, stream -> isBinary( stream ) );
    }

    public static @Nullable Object readBlob(
        GitRepository repo, CommitId blobId, @NotNull ContentConsumer consumer )
    {

        // Passes failOnError as true, so a load failure throws; null can still come back when the
        // consumer itself returns null.
        return readBlobInternal( repo, blobId, consumer, true );
    }

    public static @NotNull Object readBlobOrFail(GitRepository repo, CommitId blobId,
        @NotNull ContentConsumer consumer )
    {

        // A null here can only come from the consumer, since readBlob already throws when the
        // object cannot be loaded.
        return Check.notNull( readBlob( repo, blobId, consumer ) );
    }

    public static @NotNull CommitId insertBlob( byte[] blobBytes, GitRepository repo )
    {

        try ( ObjectInserter objectInserter = repo.repository.newObjectInserter() )
        {
            // A Git blob id is the hash of its content, so inserting the same bytes twice gives
            // the same id.
            ObjectId id = objectInserter.insert(
                Constants.OBJ_BLOB, blobBytes );
            if ( id == null )
            {
                throw new OperationFailedException( "Insert failed." );
            }
            else
            {
                return ShaUtils.wrapObjectId( id );
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static List readReflog( String refName, GitRepository repo )
    {

        // The reflog of a ref is stored under logs/ in the git directory; for example,
        // refs/heads/main maps to <gitdir>/logs/refs/heads/main.
        File refDir = new File( repo.repository.getDirectory(), "logs/" + refName );

        try
        {
            // A ref without a reflog file, or a directory at that path, yields an empty list
            // rather than an error.
            if ( !refDir.isFile() )
            {
                return Collections.emptyList();
            }

            byte[] body = IO.readFully( refDir );
            // prevLF returns the index just before the line feed it finds, or -1. Scanning starts
            // at the end, so entries come out newest first.
            int lastNewLine = RawParseUtils.prevLF( body, body.length );
            List result2 = new ArrayList<>();
            while ( lastNewLine >= 0 )
            {
                // Adding 2 skips the character before the previous LF and the LF itself, reaching
                // the first byte of the current entry; -1 means the first entry, which starts at
                // 0. For "A\nB\n", the first pass gives 0, so the entry starts at 2 ("B"); the
                // next pass gives -1, so the entry starts at 0 ("A").
                int blockBegin = RawParseUtils.prevLF( body, lastNewLine );
                try
                {
                    ReflogEntry reflogEntry = parseReflogEntry( body, blockBegin < 0
                        ? 0 : blockBegin + 2 );
                    result2.add( reflogEntry );
                    lastNewLine = blockBegin;
                }
                catch ( IOException | InvalidObjectIdException e )
                {
                    // An entry that fails to parse is logged and skipped, and the scan still moves
                    // back, so one bad entry does not drop the older ones.
                    LOG.warn( refDir + ": " + e.getMessage() );
                    lastNewLine = blockBegin;
                }
            }
            return result2;
        }
        catch ( IOException e )
        {
            // When the whole file cannot be read, the error is logged and the result is the same
            // empty list as a missing reflog.
            LOG.error( refDir + ": " + e.getMessage() );
            return Collections.emptyList();
        }
    }

    public static List getReflogIds( @NotNull NameSource refName, @NotNull GitRepository repo )
    {

        // Each entry adds its new id and then its old id; null ids are skipped, duplicates are
        // kept, and the order follows readReflog's newest-first order.
        List result = new ArrayList<>();
        for ( ReflogEntry entry : (List<ReflogEntry>) readReflog( refName.getName(), repo ) )
        {
            CommitId newId = entry.getNewId();
            CommitId oldId = entry.getOldId();
            if ( newId != null )
            {
                result.add( newId );
            }
            if ( oldId != null )
            {
                result.add( oldId );
            }
        }

        return result;
    }

    public static Set collectReferencedIds( GitRepository repo ) throws OperationFailedException
    {
        Set<CommitId> result = new HashSet<>();
        try
        {
            // An empty prefix makes the ref database return every ref, so each one is visited.
            for ( String refName : (List<String>) listRefNames( repo.repository ) )
            {

                // Meta refs and the stash are skipped, so ids from their reflogs never enter the
                // result.
                if ( GitRef.isMetaRef( GitRef.of( refName ) ) ||
                    refName.equals( Constants.R_STASH ) )
                {
                    continue;
                }

                for ( ReflogEntry entry : (List<ReflogEntry>) readReflog( refName, repo ) )
                {
                    // Only the new id of each entry is used: every commit the ref has pointed to,
                    // but not the commits it moved away from.
                    CommitId id = entry.getNewId();
                    if ( id == null )
                    {
                        continue;
                    }
                    result.add( id );
                }
            }
        }
        catch ( JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }

        // Iterates over a copy because result shrinks inside the loop. Only direct parents are
        // removed: for ids A, B and C, where C's parent is B and B's parent is A, only C remains;
        // for ids A and C alone, both stay, since B is not collected.
        for ( CommitId id : new HashSet<>( result ) )
        {
            try
            {
                GitCommitInfo ci = repo.getCommitObject( id );
                result.removeAll( ci.getParentIds() );
            }
            catch ( OperationFailedException e )
            {
                //do nothing.
            }
        }
        return result;
    }

    public static List getAllRefs( GitRepository repo )
    {
        return listRefs( repo.repository );
    }

    public static List getRefNames( GitRepository repo )
    {
        return listRefNames( repo.repository );
    }

    public static Set getRefNameSet( GitRepository repo )
    {

        try
        {
            List<Ref> refs = repo.repository.getRefDatabase().getRefsByPrefix( "" );
            return refs.stream().map( r -> r.getName() ).collect( Collectors.toSet() );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static @Nullable CommitId resolveDefaultCommit( GitRepository repo )
    {
        // Try to resolve HEAD
        CommitId headCommit = repo.resolveHeadCommit();
        if ( headCommit != null )
        {
            return headCommit;
        }

        // Else try to resolve master
        CommitId masterCommit = repo.resolveRef( GitRef.MASTER );
        if ( masterCommit != null )
        {
            return masterCommit;
        }

        // Else pick the first available ref
        for ( String refName : (List<String>) getRefNames( repo ) )
        {
            // Refs are tried in the order the ref database returned them; a ref that resolves to
            // null is passed over.
            CommitId commitId = repo.resolveRef( GitRef.of( refName ) );
            if ( commitId != null )
            {
                return commitId;
            }
        }

        // Nope. This seems to be an empty repo
        return null;
    }

    public static @NotNull GitConfigFile loadConfig( final FileFilters fs )
    {

        try
        {
            // The chain ends at the user config, whose parents are the system config and then the
            // JGit config, so lookups fall back through all three.
            FileBasedConfig config = loadConfigChain( fs.getFs() );
            return new GitConfigFile( config );
        }
        catch ( IOException | JGitIllegalArgumentException | ConfigInvalidException e )
        {
            throw new ConfigException( e );
        }
    }

    public static @NotNull GitConfigFile loadUserConfig(
        FileFilters fs)
    {

        try
        {
            // Only the user config is loaded, with no parent, so values from the system or JGit
            // levels are not visible through it.
            FileBasedConfig config = SystemReader.getInstance().openUserConfig( null, fs.getFs() );
            config.load();
            return new GitConfigFile( config );
        }
        catch ( IOException | JGitIllegalArgumentException | ConfigInvalidException e )
        {
            throw new ConfigException( e );
        }
    }

    public static @NotNull ConfigAccessor loadRepoConfig(
        @NotNull Path gitDir, @NotNull FileFilters fs )
    {

        try
        {
            FileBasedConfig parent = loadConfigChain( fs.getFs() );
            // The repository config sits on top of the JGit, system and user chain, so its values
            // win and keys missing from it fall back to the parents.
            FileBasedConfig repoConfig = new FileBasedConfig( parent, gitDir.resolve( "config" ).toFile(), fs.getFs() );
            repoConfig.load();
            return new GitConfigFile( repoConfig );
        }
        catch ( IOException | JGitIllegalArgumentException | ConfigInvalidException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static @NotNull GitConfigFile openConfigFile( @NotNull Path file,
        @NotNull FileFilters fs )
    {
        // Nothing is read from disk here, so the wrapper reflects the file only once it is loaded.
        return new GitConfigFile( new FileBasedConfig( file.toFile(), fs.getFs() ) );
    }

    public static void writeRef( @NotNull GitRemoteName refName,
        @NotNull CommitId commitId, @NotNull GitRepository repo, @Nullable String msg )
    {

        try
        {
            String nativeName = refName.getName();
            RefUpdate refUpdate = repo.updateRef( nativeName );
            // A forced update lets the ref move to any commit, including one that does not descend
            // from the current value; a reflog entry is forced only when a message is given.
            refUpdate.setForceUpdate( true );
            refUpdate.setNewObjectId( ShaUtils.toObjectId( commitId ) );
            if ( msg != null )
            {
                refUpdate.setForceRefLog( true );
                refUpdate.setRefLogMessage( msg, false );
            }
            RefUpdate.Result res = refUpdate.update();
            // The accepted results all mean the ref now holds the requested id, or already held
            // it; any other result, such as LOCK_FAILURE or REJECTED, becomes an IOException and
            // then an OperationFailedException.
            if ( res != RefUpdate.Result.FAST_FORWARD
                && res != RefUpdate.Result.FORCED
                && res != RefUpdate.Result.NEW
                && res != RefUpdate.Result.NO_CHANGE
                && res != RefUpdate.Result.RENAMED )
            {
                throw new IOException( "Could not update ref " + refName );
            }

            // Re-resolves the name after the update and compares it with the requested commit, so
            // an update that reported success but left another value still fails.
            ObjectId newId = repo.repository.resolve( nativeName );
            if ( newId == null
                || !Objects.equals( commitId, ShaUtils.wrapObjectId( newId ) ) )
            {
                throw new OperationFailedException( "Failed writing tag '" + nativeName + "'." );
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static void deleteRef( @NotNull NameSource refName,
        @NotNull GitRepository repo )
    {

        try
        {
            // The delete is forced so the ref is removed whatever it points to; only FAST_FORWARD
            // and FORCED count as success, and any other result raises.
            RefUpdate refUpdate = repo.repository.updateRef( refName.getName() );
            refUpdate.setForceUpdate( true );
            RefUpdate.Result res = refUpdate.delete();
            if ( res != RefUpdate.Result.FAST_FORWARD
                && res != RefUpdate.Result.FORCED )
            {
                throw new IOException( "Could not update ref " + refName );
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    ///////////////////////////////////////////////////////////////
    // Opening a repository
    ///////////////////////////////////////////////////////////////

    public static GitRepository open(
        @Nullable Path workTree, @Nullable Path gitDir, @NotNull FileFilters fs )
    {
        // Either path may be null as long as the other is given; buildFileRepository checks that
        // at least one is present.
        return open2( workTree, gitDir, fs );
    }

    public static GitRepository open2(
        @Nullable Path workTree, @Nullable Path gitDir, @NotNull FileFilters fs )
    {
        return new GitRepository( buildFileRepository( workTree, gitDir, fs ) );
    }

    public static GitRepository openRepository(
        @NotNull Path workTree, @NotNull FileFilters fs )
    {
        return new GitRepository( buildRepository( workTree, fs ) );
    }

    public static @NotNull FileRepository buildRepository(
        @NotNull Path workTree, @NotNull FileFilters fs )
    {

        try
        {
            // Only the work tree is set, so the builder derives the git directory from it.
            return (FileRepository) ( new FileRepositoryBuilder() ).setWorkTree( workTree.toFile() )
                .setFS( fs.getFs() ).build();
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Returns the merged tree id, not a commit; conflicts raise OperationFailedException. The merger is
     * created in-core, so the work tree is not touched.
     */
    public static @NotNull CommitId mergeCommits(
        @NotNull CommitId commitId1, @NotNull CommitId commitId2, @NotNull GitRepository repo )
    {
        try
        {
            ThreeWayMerger merger = ( new StrategyResolve() ).newMerger( repo.repository, true );
            boolean conflictFree = merger.merge( new AnyObjectId[] {
                ShaUtils.toObjectId( commitId1 ),
                ShaUtils.toObjectId( commitId2 ) } );
            if ( !conflictFree )
            {
                throw new OperationFailedException( "Merging failed due to conflicts" );
            }
            else
            {
                // The tree id is read only after a conflict-free merge; no commit object is
                // written here.
                return ShaUtils.wrapObjectId( merger.getResultTreeId() );
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static Set getShallowCommits( GitRepository repo )
    {

        try
        {
            // An empty set means the repository has no shallow commits.
            Set result = new HashSet();
            // This reader is closed once the shallow commits are collected.
            try ( ObjectReader reader = repo.repository.newObjectReader() )
            {
                for ( ObjectId id : reader.getShallowCommits() )
                {
                    result.add( ShaUtils.wrapObjectId( id ) );
                }
            }
            return result;
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Determines whether the given data is "binary" or not.
     *
     * @param raw The input data
     * @return <code>true</code> if the data is useful as a binary file,
     * <code>false</code> if the data is useful as a text file.
     */
    public static boolean isBinary( byte[] raw )
    {
        return RawText.isBinary( raw );
    }

    /**
     * Same as {@link #isBinary(byte[])} but limited to the number of characters
     * specified
     *
     * @param raw    the input data
     * @param length the number of characters at the beginning of the data
     * @return <code>true</code> if the data is useful as a binary file,
     * <code>false</code> if the data is useful as a text file.
     */
    public static boolean isBinary( byte[] raw, int length )
    {
        return RawText.isBinary( raw, length );
    }

    public static boolean isBinary( final InputStream in )
    {
        try
        {
            // Decides by reading from the stream, which this method leaves open; a read failure
            // becomes OperationFailedException.
            return RawText.isBinary( in );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Tries to create Project from repository
     *
     * @return Project or null;
     */
    public static @Nullable Project getRepoSettings( @NotNull GitRepository repo ) throws OperationFailedException
    {

        try
        {
            // Read and config failures are rethrown instead of giving null, so a null return can
            // only come from Project.of itself.
            return Project.of( repo.repository );
        }
        catch ( IOException | JGitIllegalArgumentException | ConfigInvalidException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static boolean hasReplaceRefs( GitRepository repo )
    {
        try
        {
            // Matches by plain prefix, so any ref whose name starts with this text counts.
            List refs = repo.repository.getRefDatabase().getRefsByPrefix( "refs/replace" );
            return refs.size() > 0;
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public static void flushOpenPacks()
    {
        // The served JGit keeps no list of open packs; its window cache counts them.
        WindowCacheStats stats = WindowCache.getInstance().getStats();
        // Reports the window cache's open pack file count and open byte count on standard output.
        System.out.println( "Open pack files: " + stats.getOpenFileCount() + ", open bytes: " + stats.getOpenByteCount() );
    }

    public static String formatRawDate( PersonInfo ident )
    {
        // The RAW format gives epoch seconds followed by the time zone offset, the form Git stores
        // in commit headers.
        GitDateFormatter formatter = new GitDateFormatter( GitDateFormatter.Format.RAW );
        return formatter.formatDate( ident.toPersonIdent() );
    }

    public static File findHook( @NotNull GitRepository repo, @NotNull String hookName )
    {

        return repo.repository.getFS().findHook( repo.repository, hookName );
    }

    public static @NotNull CommitId requireCommitByName( @NotNull String name,
        @NotNull GitRepository repo ) throws OperationFailedException
    {

        // resolveObjectName accepts only hex ids and unique abbreviations, so ref names, non-hex
        // text and ambiguous prefixes all end in this exception.
        CommitId commitId = resolveObjectName( name, repo );
        if ( commitId == null )
        {
            throw new OperationFailedException( "Could not find commit for " + name );
        }
        return commitId;
    }

    /**
     * Adds every object whose id starts with the given abbreviation, so an ambiguous prefix adds
     * several ids. A malformed abbreviation raises OperationFailedException.
     */
    public static void resolveAbbrev( @NotNull String name, @NotNull Collection target, GitRepository repo )
    {

        try
        {
            AbbreviatedObjectId obj = AbbreviatedObjectId.fromString( name );
            // This reader is opened for the call and closed here, separate from repo's shared
            // reader.
            try ( ObjectReader reader = repo.repository.newObjectReader() )
            {
                for ( ObjectId id : reader.resolve( obj ) )
                {
                    target.add( ShaUtils.wrapObjectId( id ) );
                }
            }
        }

        catch ( IOException | IllegalArgumentException e )
        {
            throw new OperationFailedException( "Could not find commit for " + name, e );
        }
    }

    public static boolean isBareRepository( @NotNull Path directory, @NotNull FileFilters fs )
    {
        try
        {
            FileRepositoryBuilder rb = new FileRepositoryBuilder();
            rb.setGitDir( directory.toFile() );
            rb.setFS( fs.getFs() );
            // setup() reads the directory's layout; a missing or unreadable directory is reported
            // as not bare instead of raising.
            rb = rb.setup();
            return rb.isBare();
        }
        //FileNotFoundException is an IOException.
        catch ( IOException | JGitIllegalArgumentException ex )
        {
            return false;
        }
    }

    public static boolean isValidRepository(
        @Nullable Path workTree, @Nullable Path gitDir, @NotNull FileFilters fs )
    {
        // The repository built for the check is closed when it returns. Only failures while
        // building are caught, and a missing object database also gives false.
        try ( FileRepository repo = buildFileRepository( workTree, gitDir, fs ) )
        {
            return hasObjects( repo );
        }
        catch ( OperationFailedException ex )
        {
            LOG.debug( ex.getMessage(), ex );
            return false;
        }

    }

    public static boolean hasObjectDatabase( @NotNull GitRepository repo )
    {
        return hasObjects( repo.repository );
    }

    public static boolean isValidPath( RepoPath path )
    {
        try
        {
            // checkPath rejects path names Git refuses to store, such as names with a .git
            // component; the reason is logged and false is returned.
            SystemReader.getInstance().checkPath( path.getNativePath() );
        }
        catch ( CorruptObjectException ex )
        {
            LOG.warn( ex.getMessage() );
            return false;
        }
        return true;
    }

    public static MessageDigest newMessageDigest()
    {
        return Constants.newMessageDigest();
    }

    public static byte[] getBlobTypeString()
    {
        return Constants.encodedTypeString( Constants.OBJ_BLOB );
    }

    public static ByteBuffer readWholeStream( InputStream stream, int length ) throws IOException
    {
        return IO.readWholeStream( stream, length );
    }

    public static CommitId createCommit( @NotNull CommitId tree,
        @NotNull List parents, @Nullable PersonInfo author, @Nullable PersonInfo committer, @NotNull String msg,
        @NotNull GitRepository repo )
    {
        ObjectInserter ins;
        try
        {
            // The inserter is obtained first and closed in the finally block, so it is released
            // whether the insert succeeds or fails.
            ins = repo.newObjectInserter();
        }
        catch ( JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
        CommitBuilder commitB = new CommitBuilder();
        ObjectId treeId = ShaUtils.toObjectId( tree );
        commitB.setTreeId( treeId );
        List<ObjectId> parentIds = new ArrayList<>();
        // Parents keep the list's order, so the first entry becomes the first parent; an empty
        // list makes a root commit.
        for ( CommitId parent : (List<CommitId>) parents )
        {
            parentIds.add( ShaUtils.toObjectId( parent ) );
        }
        ObjectId[] parentIds2 = parentIds.toArray( new ObjectId[0] );
        commitB.setParentIds( parentIds2 );
        // A null author or committer leaves that field unset on the builder.
        if ( author != null )
        {
            commitB.setAuthor( author.toPersonIdent() );
        }
        if ( committer != null )
        {
            commitB.setCommitter( committer.toPersonIdent() );
        }
        commitB.setMessage( msg );
        try
        {
            ObjectId commitId = ins.insert( commitB );
            // flush() writes out the inserted commit before the inserter is closed, so readers
            // opened afterwards can find it.
            ins.flush();
            return ShaUtils.wrapObjectId( commitId );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
        finally
        {
            ins.close();
        }
    }

    public static @Nullable PersonInfo getPersonIdent( GitRepository repo )
    {

        try
        {
            // A PersonIdent built from the repository takes its name and email from the
            // repository's config; a JGitIllegalArgumentException is logged and null is returned.
            return PersonInfo.fromPersonIdent( new PersonIdent( repo.repository ) );
        }
        catch ( JGitIllegalArgumentException e )
        {
            LOG.warn( e.getMessage() );
            return null;
        }
    }

    public static @NotNull Path resolveGitCommonDir( Path gitDir )
    {
        try
        {
            // For a linked work tree's git dir, setup() finds the shared common directory; when
            // none is found, or setup fails, the input path is returned unchanged.
            BaseRepositoryBuilder builderBase = new BaseRepositoryBuilder();
            builderBase.setGitDir( gitDir.toFile() );
            builderBase.setup();
            File gitCommonDir = builderBase.getGitCommonDir();
            if ( gitCommonDir == null )
            {
                return gitDir;
            }
            else
            {
                return gitCommonDir.toPath();
            }
        }
        catch ( IOException | JGitIllegalArgumentException ex )
        {
            return gitDir;
        }
    }

    public static @NotNull List getMergeHeads( GitRepository repo, boolean includeOrigHead )
    {

        List<CommitId> result = new ArrayList<>();
        try
        {
            Repository repository = repo.repository;
            // readMergeHeads returns null when no merge is in progress, which gives an empty list.
            List<ObjectId> mergeHeads = repository.readMergeHeads();
            if ( mergeHeads == null )
            {
                return result;
            }
            else
            {
                for ( ObjectId mergeHead : mergeHeads )
                {
                    // Each head goes through peelToCommit, so an id that does not load as a commit
                    // is kept as it is.
                    CommitId mergeCommit = peelToCommit(
                        ShaUtils.wrapAnyObjectId( mergeHead ), repo );
                    result.add( mergeCommit );
                }

                if ( includeOrigHead )
                {
                    ObjectId origHead = repository.readOrigHead();
                    if ( origHead != null )
                    {
                        CommitId onto = peelToCommit( ShaUtils.wrapAnyObjectId( origHead ), repo );
                        // ORIG_HEAD goes first: merge heads A and B with ORIG_HEAD O give [O, A,
                        // B].
                        result.add( 0, onto );
                    }
                }
                return result;
            }
        }
        catch ( NoWorkTreeException ex )
        {
            // A bare repository has no work tree to read merge state from, so NoWorkTreeException
            // maps to an empty list.
            return Collections.emptyList();
        }
        catch ( InvalidObjectIdException ex )
        {
            LOG.warn( ex.getMessage() );
            return Collections.emptyList();
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    ///////////////////////////////////////////////////////////////
    // Instance methods
    ///////////////////////////////////////////////////////////////

    public GitRepository( Repository repository )
    {
        // No reader is opened here; getReader() creates one on first use.
        this.repository = repository;
    }

    @Override
    public void close()
    {
        // The cached reader is closed and cleared first, so a later getReader() would open a fresh
        // one.
        if ( objectReader != null )
        {
            objectReader.close();
            objectReader = null;
        }
        repository.close();
    }

    public void applyTo( @NotNull WalkScope scope, boolean isTagsAdded )
    {
        scope.applyTo( this, isTagsAdded );
    }

    public WalkScope createVisitor()
    {
        return WalkScope.of( this );
    }

    public CommitReader newWalk( @NotNull WalkScope scope, @NotNull CommitMessageParser parser )
    {
        // The walk is built on the shared reader, so its lifetime is tied to this GitRepository
        // rather than to the returned CommitReader.
        final ObjectReader reader = getReader();
        RevWalk walk = new RevWalk( reader );
        return new CommitReader( scope, walk, parser );
    }

    public CommitReader newDefaultWalk()
    {
        final ObjectReader reader = getReader();
        RevWalk walk = new RevWalk( reader );
        // Scope covers this repository and uses the default message parser; each call builds a new
        // RevWalk, so commits from separate calls come from separate walks.
        return new CommitReader( WalkScope.of( this ), walk, CommitMessageParser.DEFAULT );
    }

    public TreeWalkBuilder newBlobReader()
    {
        final ObjectReader reader = getReader();
        return new TreeWalkBuilder( reader );
    }

    public @Nullable TreeWalkWrapper findEntry( @NotNull RepoPath repoPath, @NotNull CommitId commitId )
    {

        return TreeWalkWrapper.findPath( repository, repoPath, commitId );
    }

    public @Nullable TreeWalkWrapper findEntries( RepoPath repoPath,
        boolean includeDirs, CommitId... commitId )
    {
        return TreeWalkWrapper.findPath( repository, repoPath, includeDirs, commitId );
    }

    public boolean closeSucceeded()
    {
        // The served JGit's close() returns nothing; a close that throws counts as failed.
        try
        {
            // Takes the same steps as close(), but a RuntimeException from either close is
            // reported as false; if the reader's close throws, the field keeps the old reader.
            if ( objectReader != null )
            {
                objectReader.close();
                objectReader = null;
            }
            repository.close();
            return true;
        }
        catch ( RuntimeException e )
        {
            return false;
        }
    }

    public String getFullBranch() throws IOException
    {
        return repository.getFullBranch();
    }

    public Ref findRef( String branchName ) throws IOException
    {
        return repository.findRef( branchName );
    }

    public Path getDirectoryPath()
    {
        return repository.getDirectory().toPath();
    }

    public Path getCommonDirectoryPath()
    {
        return repository.getCommonDirectory().toPath();
    }

    public ObjectReader getObjectReader()
    {
        // Returns the shared reader, which stays owned by this object and is closed by close().
        return getReader();
    }

    public RevWalk newRevWalk()
    {
        return new RevWalk( getReader() );
    }

    public TreeWalk newTreeWalk()
    {
        return new TreeWalk( getReader() );
    }

    public GitConfigFile getConfig()
    {
        try
        {
            // Wraps the repository's own config object; no new file is loaded.
            return new GitConfigFile( repository.getConfig() );
        }
        catch ( JGitIllegalArgumentException e )
        {
            throw new ConfigException( e );
        }

    }

    public ObjectLoader openObject( ObjectId obj ) throws IOException
    {
        // OBJ_ANY skips the type check, so trees, commits and tags open here as well as blobs.
        return getReader().open( obj, ObjectReader.OBJ_ANY );
    }

    public ObjectInserter newObjectInserter()
    {
        return repository.newObjectInserter();
    }

    public Repository getRepository()
    {
        return repository;
    }

    public RefUpdate updateRef( String refName ) throws IOException
    {
        return repository.updateRef( refName );
    }

    public @Nullable CommitId resolveHeadCommit()
    {
        // HEAD is resolved through resolveRefToCommit, unlike getHeadCommitId, which takes HEAD's
        // own object id.
        return resolveRef( GitRef.HEAD );
    }

    public @Nullable CommitId getHeadCommitId()
    {
        try
        {
            Ref ref = findRef( Constants.HEAD );
            // An unborn HEAD gives a Ref with no object id, which becomes null here.
            return ref != null ? ShaUtils.wrapObjectIdOrNull( ref.getObjectId() ) : null;
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    public @NotNull CommitId requireHeadCommit() throws OperationFailedException
    {

        CommitId commitId = resolveHeadCommit();
        if ( commitId == null )
        {
            throw new OperationFailedException( "Could not resolve HEAD." );
        }
        else
        {
            return commitId;
        }
    }

    /**
     * A CommitIdView is returned as is without checking it exists; any other revision is resolved
     * by its full name.
     */
    public @Nullable CommitId resolveCommitId( @NotNull GitRevision ref )
    {
        return resolveRef( ref );
    }

    public @Nullable CommitId resolveRef( @NotNull GitRevision ref )
    {
        return ( ref instanceof CommitIdView )
            ? ( (CommitIdView) ref ).getCommitId()
            : resolveRefToCommit( ref.getFullName() );
    }

    public @NotNull CommitId requireResolvedCommit( @NotNull GitRevision rev ) throws OperationFailedException
    {
        CommitId id = resolveRef( rev );
        if ( id == null )
        {
            // describe() names the revision in the message, since both a CommitIdView and a ref
            // name can reach this point.
            throw new OperationFailedException( "Could not resolve commit '" + rev.describe() + "'." );
        }
        else
        {
            return id;
        }
    }

    public @NotNull GitCommitInfo getCommitObject( @NotNull CommitId commitId )
    {
        // A CommitLoadException from getCommit is not caught here, unlike in findCommit.
        return newDefaultWalk().getCommit( commitId );
    }

    public @Nullable CommitId resolveTreeRef( @NotNull TreeRef ref ) throws OperationFailedException
    {
        // The index has no tree id of its own, so INDEX maps to null; when both are set, a direct
        // commit id takes precedence over a commit ref.
        if ( ref == TreeRef.INDEX )
        {
            return null;
        }
        else if ( ref.getCommitId() != null )
        {
            return getCommitObject( ref.getCommitId() ).getTreeId();
        }
        else if ( ref.getCommitRef() != null )
        {
            return getCommitObject( requireResolvedCommit( ref.getCommitRef() ) ).getTreeId();
        }
        else
        {
            throw new OperationFailedException( "Unknown tree ref " + ref );
        }
    }

    public @NotNull Path getWorkTreePath()
    {
        // getWorkTree throws NoWorkTreeException for a bare repository.
        return repository.getWorkTree().toPath();
    }

    public @NotNull Path getIndexFilePath()
    {
        return repository.getIndexFile().toPath();
    }

    public boolean isBare()
    {
        return repository.isBare();
    }

    public @Nullable RepositoryOperationState getRepositoryState()
    {
        try
        {
            return RepositoryOperationState.fromRepositoryState( repository.getRepositoryState() );
        }
        catch ( UncheckedIOException e )
        {
            throw new OperationFailedException( e );
        }
    }

    ///////////////////////////////////////////////////////////////
    // Private stuff
    ///////////////////////////////////////////////////////////////

    private ObjectReader getReader()
    {
        // Created on first use and then reused by every walk, tree walk and object load until
        // close().
        if ( objectReader == null )
        {
            objectReader = repository.newObjectReader();
        }
        return objectReader;
    }

    private @Nullable CommitId resolveRefToCommit( @NotNull String refName )
    {
        try
        {
            // findRef follows symbolic refs such as HEAD, and RefResolver turns the ref into a
            // commit id; an unknown name gives null.
            Ref ref = findRef( refName );
            return ( ref != null ) ? RefResolver.resolveCommitId( repository, ref ) : null;
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }

    }

    private static @Nullable CommitId resolveObjectName( @NotNull String name, @NotNull GitRepository repo )
    {
        try
        {
            try
            {
                // Non-hex or overlong text makes fromString throw an IllegalArgumentException,
                // which the inner catch turns into null just like an ambiguous prefix; other I/O
                // errors reach the outer catch.
                AbbreviatedObjectId abb = AbbreviatedObjectId.fromString( name );
                ObjectId id = repo.repository.resolve( abb.name() );
                return ( id != null ) ? ShaUtils.wrapObjectId( id ) : null;
            }
            catch ( IllegalArgumentException | AmbiguousObjectException e )
            {
                return null;
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    private static @NotNull FileRepository buildFileRepository( @Nullable Path workTree,
        @Nullable Path gitDir, @NotNull FileFilters fs )
    {

        // At least one path is required; when only one is given, the builder derives the other
        // from it.
        Check.isTrue( workTree != null || gitDir != null );
        try
        {
            FileRepositoryBuilder builder = new FileRepositoryBuilder();
            if ( workTree != null )
            {
                builder.setWorkTree( workTree.toFile() );
            }
            if ( gitDir != null )
            {
                builder.setGitDir( gitDir.toFile() );
            }
            builder.setFS( fs.getFs() );
            // The cast holds because FileRepositoryBuilder builds a FileRepository.
            return (FileRepository) builder.build();
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    private static List listRefs( Repository repo )
    {

        try
        {
            return repo.getRefDatabase().getRefsByPrefix( "" );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    private static List listRefNames( Repository repo )
    {

        try
        {
            List<Ref> refs = repo.getRefDatabase().getRefsByPrefix( "" );
            List refNames = refs.stream().map( r -> r.getName() ).collect( Collectors.toList() );
            return CollectionUtil.toList( refNames );
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    private static boolean hasObjects( Repository repository )
    {
        // Checks only that the object directory exists, so an empty object store still counts.
        boolean result = repository.getObjectDatabase().exists();
        if ( !result )
        {
            LOG.debug( "objectdb does not exist." );
        }
        return result;
    }

    private static @Nullable Object readFileInternal(
        @NotNull RepoPath repoPath, @NotNull CommitId commitId, @NotNull GitRepository repo,
        @NotNull ContentConsumer consumer, boolean failOnError ) throws OperationFailedException
    {

        // Once the entry is found there are three outcomes: a submodule entry yields its commit id
        // as text, a directory is treated like a missing file, and anything else is read as a
        // blob.
        ControlPair pair = findFileEntry( repoPath, commitId, repo );
        if ( pair == null )
        {
            if ( failOnError )
            {
                throw new OperationFailedException( "File '" + repoPath + "' not found in commit tree " + commitId );
            }
            else
            {
                return null;
            }
        }
        else
        {
            CommitId objectId = (CommitId) pair.first;
            GitFileMode mode = (GitFileMode) pair.second;
            if ( mode == GitFileMode.GITLINK )
            {
                try
                {
                    // A gitlink has no blob in this repository, so the consumer receives the hex
                    // id encoded as UTF-8: a 40-character id gives a 40-byte stream.
                    ByteArrayInputStream in
                        = new ByteArrayInputStream( objectId.getHexString().getBytes( StandardCharsets.UTF_8 ) );
                    return consumer.consume( in );
                }
                catch ( IOException | JGitIllegalArgumentException e )
                {
                    throw new OperationFailedException( e );
                }
            }
            else if ( mode == GitFileMode.TREE )
            {
                if ( failOnError )
                {
                    throw new OperationFailedException( "File '" + repoPath + "' not found in commit tree " + commitId );
                }
                else
                {
                    return null;
                }
            }
            else
            {
                @Nullable Object res
                    = readBlobInternal( repo, objectId, consumer, failOnError );
                return res;
            }
        }
    }

    private static @Nullable Object readBlobInternal( GitRepository repo,
        CommitId objectId, @NotNull ContentConsumer consumer, boolean failOnError )
    {

        try
        {
            // Opens the object through the shared reader without a type check, so the consumer
            // receives the raw content of whatever object the id names.
            ObjectLoader loader = repo.openObject( ShaUtils.toObjectId( objectId ) );
            if ( loader == null )
            {
                if ( failOnError )
                {
                    throw new OperationFailedException( "blob " + objectId + " found but could not be loaded" );
                }
                else
                {
                    return null;
                }
            }
            else
            {
                // The stream is closed as soon as the consumer returns, so a consumer must finish
                // reading or copy the data before it returns.
                try ( ObjectStream objectStream = loader.openStream() )
                {
                    Object result
                        = consumer.consume( objectStream );
                    return result;
                }
            }
        }
        catch ( IOException | JGitIllegalArgumentException e )
        {
            throw new OperationFailedException( e );
        }
    }

    private static FileBasedConfig loadConfigChain( FS fs ) throws IOException, ConfigInvalidException
    {
        // Each config is loaded before it becomes the parent of the next, building the JGit,
        // system and user levels in that order.
        FileBasedConfig config = SystemReader.getInstance().openJGitConfig( null, fs );
        config.load();
        config = SystemReader.getInstance().openSystemConfig( config, fs );
        config.load();
        config = SystemReader.getInstance().openUserConfig( config, fs );
        config.load();
        return config;
    }

    private static ReflogEntry parseReflogEntry( byte[] body, int blockBegin ) throws IOException
    {

        ObjectId oldId;
        // A reflog entry holds a 40-hex old id, a space, a 40-hex new id, a space, the identity
        // and time, a tab, the message and a LF; blockBegin must point at the entry's first byte.
        oldId = ObjectId.fromString( body, blockBegin );
        blockBegin += 40;
        // The post-increment consumes the separator, so blockBegin lands on the next field.
        if ( body[blockBegin++] != ' ' )
        {
            throw new IOException( JGitText.get().rawLogMessageDoesNotParseAsLogEntry );
        }

        ObjectId newId = ObjectId.fromString( body, blockBegin );
        blockBegin += 40;
        if ( body[blockBegin++] != ' ' )
        {
            throw new IOException( JGitText.get().rawLogMessageDoesNotParseAsLogEntry );
        }

        String entry;
        // next returns the index after the first tab it finds, or the body's length when none
        // remains, in which case the message is empty.
        int emailB = RawParseUtils.next( body, blockBegin, '\t' );
        if ( emailB >= body.length )
        {
            entry = "";
        }
        else
        {
            int emailE = RawParseUtils.nextLF( body, emailB );
            // nextLF returns the index after the LF, so emailE - 1 leaves the newline out: a
            // message "commit: x" followed by a LF decodes as "commit: x".
            if ( emailE > emailB )
            {
                entry = RawParseUtils.decode( body, emailB, emailE - 1 );
            }
            else
            {
                entry = "";
            }
        }
        // The constructor takes the new id before the old id, the reverse of their order in the
        // file.
        return new ReflogEntry(
            ShaUtils.wrapObjectIdOrNull( newId ), ShaUtils.wrapObjectIdOrNull( oldId ), entry );

    }

}
