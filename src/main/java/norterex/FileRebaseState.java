package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import lombok.SneakyThrows;

public class FileRebaseState extends CommitQueue {
    /**
     * True only when the replace-commit directory and the state file both existed and the file was
     * read. False means nothing was read from disk.
     */
    private final boolean loaded;
    protected final GitSvnRepository repository;

    @SneakyThrows
    public FileRebaseState(GitSvnRepository repository) {
        super(false);
        // Must be set before load runs, since load and the read helpers use it to find the files
        // and to build error messages.
        this.repository = repository;
        try {
            this.loaded = this.load();
        } catch (IOException e) {
            // The IO failure is wrapped, and @SneakyThrows lets the result leave the constructor
            // without being declared.
            throw CommitWalkException.fromIOException(e);
        }
    }

    @Override
    @SneakyThrows
    public void save() {
        super.save();
        // FileWriter truncates an existing file, so each save replaces the whole previous state
        // instead of appending to it.
        File file = this.repository.getGitDir().getReplaceStateFile();
        // The parent directory is created first because FileWriter cannot create missing
        // directories.
        SvnFileUtils.getOrCreateDir(file.getParentFile());

        try {
            FileWriter writer = new FileWriter(file);
            try {
                this.writeState(writer);
            } finally {
                // Closed in finally so the handle is released even when writing a section throws.
                writer.close();
            }
        } catch (IOException e) {
            throw CommitWalkException.fromIOException(e);
        }
    }

    @Override
    public void clearTodo() {
        super.clearTodo();
        SvnFileUtils.deleteDir(this.repository.getGitDir().getReplaceCommitDir());
    }

    // sections separated by empty lines: replacements, done, todo, merge state, head
    private void writeState(Writer writer) throws IOException {
        this.writeReplacements(writer);
        writer.write(10);
        this.writeDone(writer);
        writer.write(10);
        this.writeTodo(writer);
        writer.write(10);
        this.writeMerging(writer);
        writer.write(10);
        this.writeHead(writer);
        writer.write(10);
    }

    private void writeReplacements(Writer writer) throws IOException {
        Iterator iterator = this.replacements.keySet().iterator();

        while(iterator.hasNext()) {
            GitObjectId key = (GitObjectId)iterator.next();
            GitObjectId replacement = (GitObjectId)this.replacements.get(key);
            // One line per entry, key and replacement separated by a single space, which
            // readReplacement splits at the first space.
            writer.write(key.toString());
            writer.write(32);
            writer.write(replacement.toString());
            writer.write(10);
        }

    }

    private void writeDone(Writer writer) throws IOException {
        Iterator iterator = this.doneCommits.iterator();

        while(iterator.hasNext()) {
            GitObjectId commit = (GitObjectId)iterator.next();
            // One id per line; readDone parses each line back with GitObjectId.fromString.
            writer.write(commit.toString());
            writer.write(10);
        }

    }

    private void writeTodo(Writer writer) throws IOException {
        Iterator iterator = this.todoCommits.iterator();

        while(iterator.hasNext()) {
            GitObjectId commit = (GitObjectId)iterator.next();
            // Written in the collection's iteration order; readTodo adds the lines back in file
            // order.
            writer.write(commit.toString());
            writer.write(10);
        }

    }

    private void writeMerging(Writer writer) throws IOException {
        // Only the flag is stored. readMerging treats "merge" as true and any other value after
        // "state=" as false.
        if (this.merging) {
            writer.write("state=merge");
        } else {
            writer.write("state=ok");
        }

        writer.write("\n");
    }

    private void writeHead(Writer writer) throws IOException {
        // A head is written in one of three forms: a symbolic ref name, a commit id, or the zero
        // ref string for no head. readHead maps each form back.
        if (this.head != null) {
            if (this.head.isSymbolic()) {
                writer.write("symbolic ");
                writer.write(this.head.getRef().getName());
            } else {
                // A head that is neither symbolic nor an id cannot be written, so saving fails.
                if (!this.head.isId()) {
                    throw new UnsupportedOperationException();
                }

                writer.write("id ");
                writer.write(this.head.getObjectRef().toString());
            }
        } else {
            writer.write(GitObjectId.zeroRef().toString());
        }

        writer.write(10);
    }

    private boolean load() throws IOException {
        RepositoryPaths gitDir = this.repository.getGitDir();
        File dir = gitDir.getReplaceCommitDir();
        // A missing directory or state file is not an error. load reports false and the state
        // keeps its initial contents.
        if (!dir.exists()) {
            return false;
        } else {
            File file = gitDir.getReplaceStateFile();
            if (!file.exists()) {
                return false;
            } else {
                FileReader reader = new FileReader(file);

                try {
                    // Both readers are closed in finally blocks, so they are released whether or
                    // not readState throws.
                    BufferedReader buffer = new BufferedReader(reader);

                    try {
                        this.readState(buffer);
                    } finally {
                        SvnFileUtils.closeQuietly(buffer);
                    }
                } finally {
                    SvnFileUtils.closeQuietly(reader);
                }

                return true;
            }
        }
    }

    private void readState(BufferedReader reader) throws IOException {
        int part = 0;

        while(true) {
            String line = reader.readLine();
            if (line == null) {
                return;
            }

            if (line.length() == 0) {
                // Every blank line moves to the next section, so an empty section, written as its
                // separator alone, still advances the count by one.
                ++part;
            } else {
                switch (part) {
                    case 0:
                        this.readReplacement(line);
                        break;
                    case 1:
                        this.readDone(line);
                        break;
                    case 2:
                        this.readTodo(line);
                        break;
                    case 3:
                        this.readMerging(line);
                        break;
                    case 4:
                        this.readHead(line);
                        break;
                    default:
                        // Reached only after a fifth blank line. The separator written after the
                        // head line raises the count to 5, and any later lines are ignored.
                        return;
                }
            }
        }
    }

    @SneakyThrows
    private void readHead(String line) {
        if (line.startsWith("symbolic ")) {
            // Example: "symbolic refs/heads/topic" gives a symbolic target for refs/heads/topic.
            RefName ref = RefName.fromString(line.substring("symbolic ".length()));
            this.head = new CommitTarget(ref);
        } else if (line.equals(GitObjectId.zeroRef().toString())) {
            this.head = null;
        } else {
            if (!line.startsWith("id ")) {
                // Any other shape is rejected, and the message names the line and the state file.
                throw new BindingFormatException("Bad line " + line + " in " + this.repository.getGitDir().getReplaceStateFile());
            }

            GitObjectId ref = new GitObjectId(line.substring("id ".length()));
            this.head = new CommitTarget(ref);
        }

    }

    @SneakyThrows
    private void readReplacement(String line) {
        // Splits at the first space: "a b" gives key a and replacement b. A line with no space is
        // rejected.
        int index = line.indexOf(32);
        if (index == -1) {
            throw new BindingFormatException("Bad line " + line + " in " + this.repository.getGitDir().getReplaceStateFile());
        } else {
            String commitId = line.substring(0, index);
            String replacementId = line.substring(index + 1);
            GitObjectId commit = GitObjectId.fromString(commitId);
            GitObjectId replacement = GitObjectId.fromString(replacementId);
            this.replacements.put(commit, replacement);
        }
    }

    private void readDone(String line) {
        this.doneCommits.add(GitObjectId.fromString(line));
    }

    private void readTodo(String line) {
        this.todoCommits.add(GitObjectId.fromString(line));
    }

    @SneakyThrows
    private void readMerging(String line) {
        // Example: "state=merge" sets merging and "state=ok" clears it. A line without the prefix
        // is rejected.
        if (!line.startsWith("state=")) {
            throw new BindingFormatException("Bad line " + line + " in " + this.repository.getGitDir().getReplaceStateFile());
        } else {
            this.merging = line.substring("state=".length()).equals("merge");
        }
    }
}
