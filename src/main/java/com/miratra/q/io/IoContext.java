package com.miratra.q.io;

import com.miratra.util.io.TempFiles;

/**
 * What commands need from their surroundings for file work, such as temporary files.
 */
public class IoContext extends TempFiles {
}
