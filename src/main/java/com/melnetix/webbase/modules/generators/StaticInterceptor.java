/*
 * At context start, builds an optional CacheManager from the application's cache parameters and
 * installs a FileHandler as the context's default handler. SimpleMapper falls back to that handler
 * when no mapping or named servlet applies. The handler resolves the request path to a file, hides
 * WEB-INF and META-INF, and redirects or lists directories. It answers If-Modified-Since with 304
 * and otherwise sends the bytes, taking them from the cache when present and storing freshly read
 * files in it. Without the enable switch no cache exists, and every request reads from disk.
 */
package com.melnetix.webbase.modules.generators;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.core.WebbaseException;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files of a context that no servlet is mapped to, through a CacheManager set from the
 * application's CacheParameter.
 */
public class StaticInterceptor extends BaseInterceptor {

    public void contextInit(Context ctx) throws WebbaseException {
        CacheParameter cp = ctx.getAppInfo().getCacheParameter();
        // A missing CacheParameter is replaced by a new default one, so the lookups below never
        // see null.
        if (cp == null) cp = new CacheParameter();
        CacheManager cache = null;
        // Only the value "enable", in any letter case, creates a cache.
        if ("enable".equalsIgnoreCase(cp.getIsCacheEnabled())) {
            cache = new CacheManager();
            // Absent or unparsable settings fall back to 50, 1 and 5.
            cache.setMaxCacheSize(number(cp.getMaxCacheSize(), 50));
            cache.setMaxFileSize(number(cp.getMaxFileSize(), 1));
            cache.setTimeToLive(number(cp.getTimeToLive(), 5));
        }
        ctx.setDefaultHandler(new FileHandler(ctx, cache));
    }

    private static long number(String s, long dflt) {
        // A null string fails at trim() and bad digits fail in parseLong; both are
        // RuntimeExceptions, so either gives the default.
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /**
     * Resolves "." and ".." textually and drops empty segments, discarding ".." at the root:
     * "/a/./../WEB-INF//x" becomes "/WEB-INF/x" and "/../b" becomes "/b".
     */
    private static String normalize(String path) {
        java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
        for (String s : path.split("/")) {
            if (s.length() == 0 || s.equals(".")) continue;
            if (s.equals("..")) {
                if (!parts.isEmpty()) parts.removeLast();
            } else {
                parts.add(s);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String s : parts) sb.append('/').append(s);
        return sb.toString();
    }

    /**
     * Covers the five characters special in HTML text and quoted attributes, as used in the
     * listing's title, hrefs and names.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The handler of a context's static files. */
    public static class FileHandler extends Handler {
        private final CacheManager cache;

        public FileHandler(Context ctx, CacheManager cache) {
            super(ctx, "default");
            this.cache = cache;
        }

        /** Files need no servlet. */
        public void init() {
        }

        public void service(Request req, Response res) throws Exception {
            String rel = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
            // The protection check uses the normalized, upper-cased path, so "/web-inf/x" and
            // "/a/../WEB-INF/x" are refused as well, with the same 404 as a missing file.
            String upper = normalize(rel).toUpperCase(Locale.ROOT);
            File file = context.getRealFile(rel);
            if (upper.startsWith("/WEB-INF") || upper.startsWith("/META-INF") || file == null || !file.exists()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                return;
            }
            if (file.isDirectory()) {
                // A directory URL without a trailing slash is redirected to the slashed form, so
                // the listing's relative hrefs resolve inside it. Listings are sent only when the
                // context enables them; otherwise the answer is 404.
                if (!rel.endsWith("/")) {
                    res.sendRedirect(req.getRequestURI() + "/");
                } else if (context.isListings()) {
                    StringBuffer sb = new StringBuffer("<html><body><h1>" + escape(rel) + "</h1><ul>");
                    String[] names = file.list();
                    java.util.Arrays.sort(names);
                    for (int i = 0; i < names.length; i++) sb.append("<li><a href=\"").append(escape(names[i])).append("\">").append(escape(names[i])).append("</a></li>");
                    byte[] b = sb.append("</ul></body></html>").toString().getBytes("UTF-8");
                    res.setHeader("Content-Type", "text/html; charset=UTF-8");
                    res.write(b, 0, b.length);
                } else {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                }
                return;
            }
            // Truncated to whole seconds because HTTP dates carry no milliseconds: 5123 becomes
            // 5000, so a client echoing Last-Modified back gets 304.
            long modified = file.lastModified() / 1000 * 1000;
            String ims = req.getHeader("If-Modified-Since");
            // RFC 1123 form in GMT, used both to parse If-Modified-Since and to write
            // Last-Modified.
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (ims != null) {
                try {
                    // A client copy as new as the file, or newer, gets 304 with no body.
                    if (f.parse(ims).getTime() >= modified) {
                        res.setStatus(HttpServletResponse.SC_NOT_MODIFIED, null);
                        return;
                    }
                } catch (java.text.ParseException e) {
                    // an unreadable date is ignored
                }
            }
            String abs = file.getAbsolutePath();
            // Cache entries are keyed by absolute path. On a miss the whole file is read and
            // offered to the cache with its exact modification time.
            byte[] content = cache == null ? null : cache.getFile(abs);
            if (content == null) {
                content = Files.readAllBytes(file.toPath());
                if (cache != null) cache.addToCache(abs, content, file.lastModified());
            }
            String type = context.getMimeType(file.getName());
            if (type != null) res.setHeader("Content-Type", type);
            res.setHeader("Last-Modified", f.format(new Date(modified)));
            res.setHeader("Content-Length", String.valueOf(content.length));
            // HEAD gets the same headers, Content-Length included, but no body.
            if (!"HEAD".equals(req.getMethod())) res.write(content, 0, content.length);
        }
    }
}
