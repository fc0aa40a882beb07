package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Gets the items of a paged JSON list one after the other. Throwing
 * {@link PaginationStoppedException} stops reading further pages.
 */
public abstract class JsonItemHandler {

    public abstract void onItem(@NotNull JSONObject item) throws IOException;

    /** The number of items asked for with each page. */
    public int getPageSize() {
        return 100;
    }
}
