/*
 * Callback that takes a content stream with its declared byte size and returns any result.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConsumer {
  Object consume(InputStream input, long size) throws IOException, GitException;
}
