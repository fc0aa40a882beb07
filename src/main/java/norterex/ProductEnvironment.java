package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the product and its version known to the libraries that identify themselves to servers
 * (HTTP user agent).
 */
public final class ProductEnvironment {

    private ProductEnvironment() {
    }

    public static void init(@NotNull Environment env) {
        System.setProperty("http.agent", RepositoryLabels.getLabelB() + "/" + env.getVersion());
    }
}
