/*
 * The text source returned by EncodedTextSource.create. getEncoding fills the shared slot if
 * neither the reader nor the writer has done so yet, so all three report the same encoding.
 */
package norterex;

import com.miratra.common.io.TextStreamFactory;

class LazyEncodedTextSource extends EncodedTextSource {
    final String[] cache;
    final DataSource context;
    final Resolver encodingProvider;

    LazyEncodedTextSource(TextStreamFactory delegate, String[] cache, DataSource context, Resolver encodingProvider) {
        super(delegate);
        this.cache = cache;
        this.context = context;
        this.encodingProvider = encodingProvider;
    }

    @Override
    public String getEncoding() {
        if(this.cache[0] == null) {
            this.cache[0] = encodingOf(this.context, this.encodingProvider.resolve(null));
        }

        return this.cache[0];
    }
}
