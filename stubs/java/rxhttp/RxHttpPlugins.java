// Small stand-in for RxHttpPlugins (library rxhttp, which no registry here serves): global cache settings
// and a file cache that keeps the last good response body per request.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static File cacheDir;
    private static long maxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static final Set<String> excludedKeys = new HashSet<>();

    private RxHttpPlugins() {
    }

    public static void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        RxHttpPlugins.maxSize = maxSize;
        cacheMode = mode == null ? CacheMode.ONLY_NETWORK : mode;
    }

    /** Parameters with these names are left out of cache keys. */
    public static void setExcludeCacheKeys(String... keys) {
        synchronized (excludedKeys) {
            excludedKeys.clear();
            excludedKeys.addAll(Arrays.asList(keys));
        }
    }

    public static CacheMode getCacheMode() {
        return cacheDir == null ? CacheMode.ONLY_NETWORK : cacheMode;
    }

    /** Key of one request: method, url and its parameters without the excluded ones, hashed to a file name. */
    public static String cacheKey(String method, String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(method).append(' ').append(url);
        synchronized (excludedKeys) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!excludedKeys.contains(e.getKey())) {
                    sb.append('&').append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached body for the key, or null. */
    public static synchronized String readCache(String key) {
        File file = cacheDir == null ? null : new File(cacheDir, key);
        if (file == null || !file.isFile()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the body under the key, then drops the oldest entries while the cache is larger than maxSize. */
    public static synchronized void writeCache(String key, String body) {
        if (cacheDir == null || (!cacheDir.isDirectory() && !cacheDir.mkdirs())) return;
        try {
            Files.write(new File(cacheDir, key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = cacheDir.listFiles(File::isFile);
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        // oldest first; the entry just written goes last
        Arrays.sort(files, Comparator.comparing((File f) -> f.getName().equals(key)).thenComparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
