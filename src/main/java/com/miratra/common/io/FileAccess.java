package com.miratra.common.io;

/**
 * The temporary files a Mercurial repository's commands may create, e.g. for file lists.
 */
public class FileAccess extends com.miratra.util.io.TempFiles {
}
