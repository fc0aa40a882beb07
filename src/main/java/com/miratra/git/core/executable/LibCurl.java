package com.miratra.git.core.executable;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * JNA binding of libcurl, used to read its version.
 */
public interface LibCurl extends Library {

    /**
     * Returns the curl_version_info_data struct for the given age (CURLVERSION_*).
     */
    Pointer curl_version_info(int age);
}
