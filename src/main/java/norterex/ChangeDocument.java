/*
 * Loads one file's before and after contents into a preview pair and records a line-ending summary
 * for the caption. Each load opens its own repository session, asks the ChangeSource for both
 * sides, and builds a ContentPair using the file state reported by the compare handler. The
 * session is closed whichever way load leaves. appendLineEnding only has something to add after a
 * load that produced two non-binary sides.
 */
package norterex;

import java.io.IOException;

import com.miratra.common.io.FileContent;
import com.miratra.common.io.LineEnding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeDocument implements DiffProvider {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.preview");
    private final RepoSessionFactory sessionFactory;
    private final CompareHandlerBase contentProvider;
    private final ChangeSource source;
    private final DiffSettings settings;
    /**
     * Null until a load yields two text sides. It keeps its previous value when load returns null
     * or throws.
     */
    private String lineEndingInfo;

    public ChangeDocument(@NotNull ChangeSource source, @NotNull RepoSessionFactory sessionFactory, @NotNull CompareHandlerBase contentProvider, @NotNull DiffSettings settings) {
        this.source = source;
        this.sessionFactory = sessionFactory;
        this.contentProvider = contentProvider;
        this.settings = settings;
    }

    @Override
    public RepoPath getRoot() {
        return this.source.getFileKey();
    }

    @Override
    @Nullable
    public PreviewPair load(boolean firstMode, ProgressMonitor progress) throws IOException, MissingCredentialsException {
        RepositoryRef repo = this.source.getRef();

        RepoSession session;
        try {
            // A failure to open the session surfaces to callers as an IOException that wraps the
            // cause.
            session = this.sessionFactory.open(repo);
        } catch (GitCommandException e) {
            throw new IOException(e);
        }

        // The clock starts after the session is open, so the logged duration covers content
        // loading and session closing but not opening.
        long start = Clock.now();

        try {
            FileContent[] contents = this.source.loadContents(session, progress);
            // A null array means there is nothing to preview. The finally block still closes the
            // session.
            if(contents == null) {
                return null;
            }

            FileContent left = contents[0];
            FileContent right = contents[1];
            DataSourceImpl entry = new DataSourceImpl(repo.getRepo().getRepository(), this.source.getFileKey());
            // In first mode, the diff settings are withheld and the trailing flag is false.
            // Otherwise the settings are passed and the flag is true.
            ContentPair pair = ContentPair.create(this.contentProvider.getFileState(entry, false), this.contentProvider.getFileState(entry, false), left, right, null, null, firstMode?null:this.settings, !firstMode, progress);
            ContentSide first = pair.getFirst();
            ContentSide second = pair.getSecond();
            // If either side is binary, the summary is cleared so that no EOL text is shown.
            this.lineEndingInfo = !first.isBinary() && !second.isBinary()?this.describeEol(first.getLineEnding(), second.getLineEnding()):null;
            return new PreviewPair(pair, BlockMode.NONE, BlockMode.NONE);
        } catch (GitException | AbortedException e) {
            throw new MissingCredentialsException();
        } catch (GitCommandException e) {
            log.error(e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            session.close();
            long end = Clock.now();
            if(log.isDebugEnabled()) {
                log.debug("Reading repository contents for " + this.getRoot() + " took " + (end - start) + "ms.");
            }
        }
    }

    /**
     * Appends " (EOL: " followed by the summary and ")"; it appends nothing when no summary is
     * recorded.
     */
    public void appendLineEnding(StringBuilder buffer) {
        if(this.lineEndingInfo != null) {
            buffer.append(" (EOL: ");
            buffer.append(this.lineEndingInfo);
            buffer.append(")");
        }

    }

    /**
     * Equal endings produce a single name. Differing endings produce "left vs. right", using each
     * ending's toString.
     */
    private String describeEol(LineEnding left, LineEnding right) {
        if(left == right) {
            return left.toString();
        } else {
            StringBuilder buffer = new StringBuilder();
            buffer.append(left);
            buffer.append(" vs. ");
            buffer.append(right);
            return buffer.toString();
        }
    }
}
