/*
 * Converted blob bytes with their ref entries and refs; BlobRetriever stores the bytes as a blob
 * and emits entries and refs to its consumer.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConversionResult {
    @NotNull
    private byte[] content;
    @NotNull
    private List entries;
    @NotNull
    private List refs;

    public ConversionResult() {
    }

    @NotNull
    public byte[] getContent() {
        return this.content;
    }

    @NotNull
    public List getEntries() {
        return this.entries;
    }

    @NotNull
    public List getRefs() {
        return this.refs;
    }
}
