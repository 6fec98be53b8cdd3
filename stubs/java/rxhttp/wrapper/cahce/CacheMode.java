// Small stand-in for RxHttp's CacheMode (library rxhttp, which no registry here serves).
package rxhttp.wrapper.cahce;

/**
 * Only two modes exist here; RxHttp's own CacheMode also has ONLY_CACHE,
 * NETWORK_SUCCESS_WRITE_CACHE and READ_CACHE_FAILED_REQUEST_NETWORK.
 */
public enum CacheMode {
    /** Network only, nothing is cached (the default). */
    ONLY_NETWORK,
    /** Network first; a good answer is cached, and the cached one is returned when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
