package norterex;

import com.miratra.git.core.executable.GitExecutable;

/**
 * The Git executable of a repository environment.
 */
public interface GitExecutableHolder extends GitExecutable {
}
