package com.miratra.sc.application;

/**
 * Platform specific tools of the running application, e.g. its error reporting.
 */
public interface PlatformTools {
}
