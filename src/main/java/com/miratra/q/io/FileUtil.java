package com.miratra.q.io;

// SHELL p32 (being written)
public final class FileUtil {
}
