/*
 * Wraps process options so that applying them to an environment map first writes the ask-pass
 * environment from the factory's settings and then applies the wrapped options.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RemoteCommandWrapper
        extends DelegatingOptions {
    final RemoteCommandFactory factory;

    RemoteCommandWrapper(RemoteCommandFactory factory, GitProcessOptions command) {
        super(command);
        this.factory = factory;
    }

    @Override
    public void applyTo(@NotNull Map environment) {
        AskPassHandler.configureEnvironment(getClass(), factory.settings.getEnvironmentConfiguration(), factory.settings.getSshConfiguration(), environment);
        super.applyTo(environment);
    }
}
