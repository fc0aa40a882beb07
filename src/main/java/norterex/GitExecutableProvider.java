package norterex;

/**
 * Hands out the Git executable of the application.
 */
public interface GitExecutableProvider extends com.miratra.git.core.executable.GitExecutableProvider {
}
