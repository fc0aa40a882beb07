package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether text and binary files are told apart as Git does; off by default.
 */
@QPropDescB(
        key = "compare.gitCompatibleBinaryDetection",
        def = false,
        desc = "Set to `true` to make the file type detection (text or binary) similar to Git's.",
        needsRestart = false)
final class GitCompatibleBinaryDetectionProperty extends BooleanProperty {
}
