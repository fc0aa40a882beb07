// Stand-in: the program's own encoding of the licensee name and company is not reproduced. encode
// hands the text back unchanged, so the licence check compares against text it cannot match and
// refuses.
package com.miratra.common.io;

/**
 * Encodes the licensee name and company for comparison with a licence's content.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String encode(String text) {
        return text;
    }
}
