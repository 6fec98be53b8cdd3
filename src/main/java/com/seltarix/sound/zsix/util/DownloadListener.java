/*
 * Exactly one method is called per download: success with the saved file's absolute path, or fail
 * with no reason.
 */
package com.seltarix.sound.zsix.util;

/**
 * Answer of DownloadUtil, always on the main thread.
 */
public interface DownloadListener {
    void success(String path);

    void fail();
}
