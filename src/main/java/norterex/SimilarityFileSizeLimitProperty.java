package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Integer property core.jgit.similarityFileSizeLimit in bytes, default 1000000.
 */
class SimilarityFileSizeLimitProperty
extends @QPropDescI(key = "core.jgit.similarityFileSizeLimit", def = 1000000, desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.", alternates = "core.jgit.similarity-file-size-limit") IntProperty {
    SimilarityFileSizeLimitProperty() {
    }
}
