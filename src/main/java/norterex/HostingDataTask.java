package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reading of a hosting provider's data for one repository. It runs on the calling thread and
 * stops early when the credentials it needs are not given.
 */
public interface HostingDataTask {
    void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException;
}
