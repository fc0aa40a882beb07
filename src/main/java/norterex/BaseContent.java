package norterex;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base a received file's delta applies to: its content, the MD5 checksum of everything read
 * from it, and the stored object it came from, if any.
 */
public class BaseContent implements Closeable {

    public static final BaseContent EMPTY = new BaseContent(null, new ByteArrayInputStream(new byte[0]));

    @Nullable
    private final GitObjectId objectRef;
    private final DigestInputStream stream;
    @Nullable
    private String checksum;

    public BaseContent(@Nullable GitObjectId objectRef, @NotNull InputStream content) {
        this.objectRef = objectRef;
        this.stream = new DigestInputStream(content, newMd5());
    }

    public boolean hasObjectRef() {
        return objectRef != null;
    }

    @Nullable
    public GitObjectId getObjectRef() {
        return objectRef;
    }

    @NotNull
    public InputStream getBaseStream() {
        return stream;
    }

    /**
     * Hex MD5 of the content read so far; fixed once asked for.
     */
    @NotNull
    public synchronized String getChecksum() {
        if (checksum == null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : stream.getMessageDigest().digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            checksum = hex.toString();
        }
        return checksum;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
