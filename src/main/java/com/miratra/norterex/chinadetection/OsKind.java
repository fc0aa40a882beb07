package com.miratra.norterex.chinadetection;

/**
 * Operating system the detection runs on.
 */
public enum OsKind {
	windows,
	osx,
	linux,
	other
}
