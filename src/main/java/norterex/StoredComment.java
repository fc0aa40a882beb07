/*
 * Converts a review comment to and from a flat Properties set. The comment's own fields use fixed
 * keys, and each person uses key.name, key.email, key.when and key.timeZone. Pull request data is
 * copied in under a prefix. fromProperties reads exactly the keys toProperties writes, so the two
 * must change together; null optional fields are not written and read back as null. rewrite builds
 * edited copies that keep the comment's identity and pull request data.
 */
package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment as kept in the repository's review store, written as properties. The comment
 * that opens a pull request also keeps the pull request's own properties, under keys starting
 * with {@link #PULL_REQUEST_PREFIX}.
 */
final class StoredComment implements ReviewableComment {

    @NotNull
    private final String id;
    @Nullable
    private final String parentId;
    @Nullable
    private final String replyTo;
    @NotNull
    private final String text;
    @NotNull
    private final PersonInfo author;
    @Nullable
    private final PersonInfo editor;
    @NotNull
    private final CommitId commit;
    @Nullable
    private final RepoPath file;
    @Nullable
    private final Integer line;
    private final boolean outdated;
    /** The pull request properties without their prefix; empty for other comments. */
    @NotNull
    private final Map<String, String> pullRequest;

    /**
     * The prefix is 12 characters long, so the stored key "pullRequest.source" is read back as
     * "source".
     */
    static final String PULL_REQUEST_PREFIX = "pullRequest.";

    StoredComment(@NotNull String id, @Nullable String parentId, @Nullable String replyTo, @NotNull String text, @NotNull PersonInfo author,
                  @Nullable PersonInfo editor, @NotNull CommitId commit, @Nullable RepoPath file, @Nullable Integer line, boolean outdated) {
        // Plain comments carry no pull request properties.
        this(id, parentId, replyTo, text, author, editor, commit, file, line, outdated, Collections.emptyMap());
    }

    StoredComment(@NotNull String id, @Nullable String parentId, @Nullable String replyTo, @NotNull String text, @NotNull PersonInfo author,
                  @Nullable PersonInfo editor, @NotNull CommitId commit, @Nullable RepoPath file, @Nullable Integer line, boolean outdated,
                  @NotNull Map<String, String> pullRequest) {
        this.id = id;
        this.parentId = parentId;
        this.replyTo = replyTo;
        this.text = text;
        this.author = author;
        this.editor = editor;
        this.commit = commit;
        this.file = file;
        this.line = line;
        this.outdated = outdated;
        // Copied into a sorted map, so later changes to the caller's map do not reach this
        // comment.
        this.pullRequest = Collections.unmodifiableMap(new TreeMap<>(pullRequest));
    }

    /**
     * The comment with another place, text and editor; id, answered comment, author and the
     * pull request it opens stay.
     */
    @NotNull
    static StoredComment rewrite(@NotNull ReviewableComment comment, @Nullable RepoPath file, @Nullable Integer line, @NotNull String text,
                                 @Nullable PersonInfo editor) {
        // Only a StoredComment carries pull request data; rewriting any other ReviewableComment
        // gives an empty map, so the result cannot open a pull request. Commit and outdated flag
        // also stay.
        return new StoredComment(comment.getId(), comment.getParentId(), comment.getReplyTo(), text, comment.getAuthor(), editor,
                comment.getCommit(), file, line, comment.isOutdated(),
                comment instanceof StoredComment ? ((StoredComment) comment).pullRequest : Collections.emptyMap());
    }

    @NotNull
    Properties toProperties() {
        final Properties properties = new Properties();
        properties.setProperty("id", id);
        if (parentId != null) {
            properties.setProperty("parent", parentId);
        }
        if (replyTo != null) {
            properties.setProperty("replyTo", replyTo);
        }
        properties.setProperty("text", text);
        putPerson(properties, "author", author);
        if (editor != null) {
            putPerson(properties, "editor", editor);
        }
        // The full id is written, which fromProperties parses back with ObjectId.fromString.
        properties.setProperty("commit", commit.getFullId());
        if (file != null) {
            // Stored by getPath and read back by RepoPath.fromAbsolute, so the stored form must be
            // one fromAbsolute accepts.
            properties.setProperty("file", file.getPath());
        }
        if (line != null) {
            properties.setProperty("line", line.toString());
        }
        // Always written; a missing key still reads back as false, since
        // Boolean.parseBoolean(null) is false.
        properties.setProperty("outdated", Boolean.toString(outdated));
        for (Map.Entry<String, String> entry : pullRequest.entrySet()) {
            properties.setProperty(PULL_REQUEST_PREFIX + entry.getKey(), entry.getValue());
        }
        return properties;
    }

    @Nullable
    static StoredComment fromProperties(@NotNull Properties properties) {
        final String id = properties.getProperty("id");
        final String commit = properties.getProperty("commit");
        final PersonInfo author = getPerson(properties, "author");
        // Returns null when the id, the commit or the author's when key is absent; an author with
        // a name and email but no when counts as absent.
        if (id == null || commit == null || author == null) {
            return null;
        }
        final String file = properties.getProperty("file");
        final String line = properties.getProperty("line");
        final Map<String, String> pullRequest = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(PULL_REQUEST_PREFIX)) {
                pullRequest.put(key.substring(PULL_REQUEST_PREFIX.length()), properties.getProperty(key));
            }
        }
        // Only absent keys give null: a non-numeric line throws NumberFormatException and an
        // invalid commit id throws from ObjectId.fromString. Absent text reads as an empty string.
        return new StoredComment(id, properties.getProperty("parent"), properties.getProperty("replyTo"),
                properties.getProperty("text", ""), author, getPerson(properties, "editor"),
                CommitId.fromNonNullId(org.eclipse.jgit.lib.ObjectId.fromString(commit)),
                file != null ? RepoPath.fromAbsolute(file) : null, line != null ? Integer.valueOf(line) : null,
                Boolean.parseBoolean(properties.getProperty("outdated")), pullRequest);
    }

    private static void putPerson(@NotNull Properties properties, @NotNull String key, @NotNull PersonInfo person) {
        if (person.getName() != null) {
            properties.setProperty(key + ".name", person.getName());
        }
        if (person.getEmail() != null) {
            properties.setProperty(key + ".email", person.getEmail());
        }
        // Name and email are written only when set, but when and timeZone always are, and
        // getPerson needs when to rebuild the person.
        properties.setProperty(key + ".when", Long.toString(person.getWhen().getTime()));
        properties.setProperty(key + ".timeZone", Integer.toString(person.getTimeZoneOffset()));
    }

    @Nullable
    private static PersonInfo getPerson(@NotNull Properties properties, @NotNull String key) {
        final String when = properties.getProperty(key + ".when");
        if (when == null) {
            return null;
        }
        // A missing time zone reads as 0, and a non-numeric when throws NumberFormatException;
        // name and email may come back null.
        return PersonInfo.of(properties.getProperty(key + ".name"), properties.getProperty(key + ".email"), new Date(Long.parseLong(when)),
                Integer.parseInt(properties.getProperty(key + ".timeZone", "0")));
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @Nullable
    @Override
    public String getParentId() {
        return parentId;
    }

    @Nullable
    @Override
    public String getReplyTo() {
        return replyTo;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @NotNull
    @Override
    public PersonInfo getAuthor() {
        return author;
    }

    @Nullable
    @Override
    public PersonInfo getEditor() {
        return editor;
    }

    @NotNull
    @Override
    public CommitId getCommit() {
        return commit;
    }

    @Nullable
    @Override
    public RepoPath getFile() {
        return file;
    }

    @Nullable
    @Override
    public Integer getLine() {
        return line;
    }

    @Override
    public boolean isOutdated() {
        return outdated;
    }

    /**
     * Whether the comment opens a pull request.
     */
    boolean opensPullRequest() {
        // Both source and target must be present; other pull request keys alone do not make the
        // comment open one.
        return pullRequest.containsKey("source") && pullRequest.containsKey("target");
    }

    /**
     * The pull request property of the key (without the prefix), e.g. "source", or null.
     */
    @Nullable
    String getPullRequestProperty(@NotNull String key) {
        return pullRequest.get(key);
    }

    @Override
    public String toString() {
        return id + "@" + commit;
    }
}
