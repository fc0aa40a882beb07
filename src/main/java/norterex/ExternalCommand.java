package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import com.miratra.q.io.IoUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command line of an external tool: an executable and an argument string, both of which may
 * reference variables as ${name}.
 */
public final class ExternalCommand {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    @NotNull
    private String executable = "";
    @NotNull
    private String arguments = "";

    @NotNull
    public String getExecutable() {
        return executable;
    }

    public void setExecutable(@NotNull String executable) {
        this.executable = executable;
    }

    @NotNull
    public String getArguments() {
        return arguments;
    }

    public void setArguments(@NotNull String arguments) {
        this.arguments = arguments;
    }

    /**
     * The names of the variables the executable and the arguments reference, in order of
     * appearance. The set is a fresh copy that callers may change.
     */
    @NotNull
    public Set<String> getVariables() {
        final Set<String> variables = new LinkedHashSet<>();
        collectVariables(executable, variables);
        collectVariables(arguments, variables);
        return variables;
    }

    @NotNull
    public Set<String> allKeys() {
        return getVariables();
    }

    /**
     * The command line with every variable replaced by the resolver's value: the executable
     * followed by the arguments, split at white space outside double quotes.
     *
     * @throws IOException for a variable the resolver does not know, or an unclosed quote
     */
    @NotNull
    public String[] resolve(@NotNull Function<String, String> resolver) throws IOException {
        final List<String> commandLine = new ArrayList<>();
        commandLine.add(replaceVariables(executable, resolver));
        for (final String argument : splitArguments(arguments)) {
            commandLine.add(replaceVariables(argument, resolver));
        }
        return commandLine.toArray(new String[0]);
    }

    /**
     * The command line with the variables replaced by their values.
     *
     * @throws IOException for a variable without value, or an unclosed quote
     */
    @NotNull
    public String[] buildCommandLine(@NotNull Map<String, String> variables) throws IOException {
        return resolve(variables::get);
    }

    /**
     * The name shown for the command in messages: its executable as configured.
     */
    @NotNull
    public String getDisplayName() {
        return executable;
    }

    /**
     * Starts the command with its output discarded. With a timeout, waits until the command has
     * finished or the timeout has passed; without one, returns once it has started.
     *
     * @param environment adds to the environment the command starts with
     * @param pathEntry   a directory put in front of the PATH, or null
     * @param directory   the working directory, or null for the current one
     * @throws FileNotFoundException if the executable is given as absolute path that does not
     *                               exist
     */
    public void launch(@NotNull Map<String, String> variables, @Nullable Consumer<Map> environment,
                       @Nullable Long timeoutMs, @Nullable String pathEntry, @Nullable Path directory) throws IOException {
        final String[] commandLine = buildCommandLine(variables);
        final Path executablePath = Paths.get(commandLine[0]);
        if (executablePath.isAbsolute() && !Files.exists(executablePath)) {
            throw new FileNotFoundException("'" + commandLine[0] + "' does not exist.");
        }

        final ProcessBuilder builder = new ProcessBuilder(commandLine);
        if (directory != null) {
            builder.directory(directory.toFile());
        }
        final Map<String, String> env = builder.environment();
        if (environment != null) {
            environment.accept(env);
        }
        if (pathEntry != null) {
            final ControlPair entry = IoUtils.createPathEntry(pathEntry, env);
            env.put((String) entry.first, (String) entry.second);
        }
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);

        final Process process = builder.start();
        process.getOutputStream().close();
        if (timeoutMs != null) {
            try {
                process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void save(@NotNull PreferenceStore store) {
        store.putString("executable", executable);
        store.putString("arguments", arguments);
    }

    /**
     * @return the command stored in the child node under the key, or null if there is none or it
     * has no executable
     */
    @Nullable
    public static ExternalCommand load(@NotNull String key, @NotNull PreferenceStore store) {
        final PreferenceStore node = store.getNode(key);
        if (node == null) {
            return null;
        }
        final String executable = node.getString("executable", null);
        if (executable == null) {
            return null;
        }
        final ExternalCommand command = new ExternalCommand();
        command.setExecutable(executable);
        command.setArguments(nullToEmpty(node.getString("arguments", null)));
        return command;
    }

    @Override
    public String toString() {
        return arguments.isEmpty() ? executable : executable + " " + arguments;
    }

    private static void collectVariables(@NotNull String text, @NotNull Set<String> variables) {
        final Matcher matcher = VARIABLE.matcher(text);
        while (matcher.find()) {
            variables.add(matcher.group(1));
        }
    }

    @NotNull
    private static String replaceVariables(@NotNull String text, @NotNull Function<String, String> resolver) throws IOException {
        final Matcher matcher = VARIABLE.matcher(text);
        final StringBuilder result = new StringBuilder();
        int start = 0;
        while (matcher.find()) {
            final String value = resolver.apply(matcher.group(1));
            if (value == null) {
                throw new IOException("Unknown variable " + matcher.group());
            }
            result.append(text, start, matcher.start()).append(value);
            start = matcher.end();
        }
        result.append(text.substring(start));
        return result.toString();
    }

    @NotNull
    private static List<String> splitArguments(@NotNull String text) throws IOException {
        final List<String> arguments = new ArrayList<>();
        final StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inArgument = false;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                inArgument = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (quoted) {
            throw new IOException("Unclosed quote in arguments: " + text);
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments;
    }

    @NotNull
    private static String nullToEmpty(@Nullable String text) {
        return text != null ? text : "";
    }
}
