// Small stand-in for RxHttp's CookieStore (library rxhttp, which no registry here serves):
// an okhttp3 CookieJar that keeps cookies in files, one file per cookie domain, one cookie a line.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File dir;

    public CookieStore(File dir) {
        this.dir = dir;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            List<Cookie> stored = read(cookie.domain());
            List<Cookie> kept = new ArrayList<>();
            for (Cookie old : stored) {
                boolean replaced = old.name().equals(cookie.name()) && old.path().equals(cookie.path())
                        && old.hostOnly() == cookie.hostOnly();
                if (!replaced) kept.add(old);
            }
            kept.add(cookie);
            write(cookie.domain(), kept);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // The host itself and each parent domain may hold cookies that match this url.
        String domain = url.host();
        while (true) {
            for (Cookie cookie : read(domain)) {
                if (cookie.matches(url)) result.add(cookie);
            }
            int dot = domain.indexOf('.');
            if (dot < 0 || dot == domain.length() - 1) break;
            domain = domain.substring(dot + 1);
        }
        return result;
    }

    private File fileFor(String domain) {
        return new File(dir, domain.replaceAll("[^A-Za-z0-9.-]", "_"));
    }

    /** The unexpired cookies stored for the domain. */
    private List<Cookie> read(String domain) {
        File file = fileFor(domain);
        if (!file.isFile()) return Collections.emptyList();
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Collections.emptyList();
        }
        HttpUrl origin = new HttpUrl.Builder().scheme("http").host(domain).build();
        long now = System.currentTimeMillis();
        List<Cookie> cookies = new ArrayList<>();
        for (String line : lines) {
            Cookie cookie = Cookie.parse(origin, line);
            if (cookie != null && cookie.expiresAt() > now) cookies.add(cookie);
        }
        return cookies;
    }

    private void write(String domain, List<Cookie> cookies) {
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        long now = System.currentTimeMillis();
        List<String> lines = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > now) lines.add(cookie.toString());
        }
        try {
            Files.write(fileFor(domain).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // cookies that cannot be stored are simply not sent again
        }
    }
}
