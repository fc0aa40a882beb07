package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The product's display names, as set at start-up through RepositoryLabels.
 */
public final class ProductInfo {

    private ProductInfo() {
    }

    /**
     * The application name shown in window titles and the about item.
     */
    @NotNull
    public static String getName() {
        return RepositoryLabels.getLabelA();
    }

    /**
     * The product name used in texts about the product itself.
     */
    @NotNull
    public static String getProductName() {
        return RepositoryLabels.getLabelB();
    }
}
