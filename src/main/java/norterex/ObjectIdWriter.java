/*
 * Writes an object id as exactly 20 raw bytes, writing all zeros for a null id.
 */
package norterex;

import java.io.DataOutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIdWriter {
  /**
   * Reused on every call, so concurrent calls on one writer would mix bytes.
   */
  private final byte[] buffer = new byte[20];

  @SneakyThrows
  public void writeId(@Nullable ShaObjectId id, @NotNull DataOutputStream dos) {
    if (id != null) {
      id.copyRawTo(buffer, 0);
    } else {
      Arrays.fill(buffer, (byte) 0);
    }

    dos.write(buffer);
  }
}
