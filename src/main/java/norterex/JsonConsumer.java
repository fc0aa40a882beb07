package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Receives the objects of a streamed JSON list one by one, e.g. the entries of all pages of an
 * API listing. Throwing {@link PageLimitException} stops the stream.
 */
public abstract class JsonConsumer {

    public abstract void accept(@NotNull JSONObject object) throws IOException;
}
