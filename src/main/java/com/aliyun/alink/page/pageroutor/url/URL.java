/*
 * Parses a URL string with Android's Uri into scheme, host, port, path, fragment and an ordered
 * list of query parameters, decoding each name and value so callers work with plain text.
 * Parameters may repeat: lookups return the first match, removal drops every match, and adding
 * appends. toString rebuilds the string, encoding the path and every parameter again, while the
 * fragment is kept in its encoded form. get is the checked entry point and gives null for empty
 * input, parse errors, or a missing scheme or host.
 */
package com.aliyun.alink.page.pageroutor.url;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 路由用的URL：协议、host、path 和按顺序保存的（已解码的）参数，toString 时重新编码。
 */
public class URL implements Iterable<URL.UrlParameter> {

    public enum Protocol {
        http, https, alink, react
    }

    public static class UrlParameter {
        private String name;
        private String value;

        public UrlParameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private String protocol;
    private String host;
    /**
     * -1 means no port. Uri.getPort returns -1 when the string has none, and toString then writes
     * no port.
     */
    private int port = -1;
    private String path;
    private String fragment;
    private List<UrlParameter> parameters = new ArrayList<UrlParameter>();

    public URL(String url) {
        Uri uri = Uri.parse(url);
        protocol = uri.getScheme();
        host = uri.getHost();
        port = uri.getPort();
        // Opaque URIs have no path, so the scheme-specific part is stored as the path: for
        // alink:foo the path is foo.
        path = uri.isHierarchical() ? uri.getPath() : uri.getSchemeSpecificPart();
        // Kept encoded, which is why toString appends it without encoding it again.
        fragment = uri.getEncodedFragment();
        // The raw encoded query is split before decoding; splitting a decoded query would break on
        // an encoded & or = inside a value.
        String query = uri.isHierarchical() ? uri.getEncodedQuery() : null;
        if (!TextUtils.isEmpty(query)) {
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                // Splits on the first = only, so a=b=c gives name a and value b=c. A bare flag
                // gets an empty value, not null.
                int index = pair.indexOf('=');
                String name = index < 0 ? pair : pair.substring(0, index);
                String value = index < 0 ? "" : pair.substring(index + 1);
                // URLDecoder turns + into a space, so q=a+b yields the value a b.
                parameters.add(new UrlParameter(decode(name), decode(value)));
            }
        }
    }

    /**
     * 解析失败或没有协议/host 时返回 null
     */
    public static URL get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            URL result = new URL(url);
            // Rejects strings with no host, such as relative paths or mailto:x.
            if (TextUtils.isEmpty(result.protocol) || TextUtils.isEmpty(result.host)) {
                return null;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Case-insensitive, so HTTPS maps to https. A scheme outside the four enum values, such as
     * ftp, gives null rather than throwing.
     */
    public Protocol getProtocol() {
        if (protocol == null) {
            return null;
        }
        try {
            return Protocol.valueOf(protocol.toLowerCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Matches names exactly, including case, and returns the first match. A parameter present with
     * an empty value returns the empty string, not the default.
     */
    public String getParameter(String name, String defaultValue) {
        for (UrlParameter parameter : parameters) {
            if (parameter.name.equals(name)) {
                return parameter.value;
            }
        }
        return defaultValue;
    }

    public boolean hasParameter(String name) {
        for (UrlParameter parameter : parameters) {
            if (parameter.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every parameter with that name. It goes through the iterator so removing during the
     * loop does not throw ConcurrentModificationException.
     */
    public void removeParameter(String name) {
        Iterator<UrlParameter> iterator = parameters.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().name.equals(name)) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends even when the name already exists, so getParameter still returns the earlier value.
     * Give plain text: toString encodes it.
     */
    public void addParameter(String name, String value) {
        parameters.add(new UrlParameter(name, value));
    }

    @Override
    public Iterator<UrlParameter> iterator() {
        // Iterates the live list, so remove on this iterator changes the URL.
        return parameters.iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (protocol != null) {
            sb.append(protocol).append(":");
        }
        if (host != null) {
            // The // and host are written only when a host exists, so an opaque URL comes back as
            // scheme:path.
            sb.append("//").append(host);
            if (port != -1) {
                sb.append(":").append(port);
            }
        }
        if (path != null) {
            // Slash, colon and @ stay literal so the path keeps its segments. Other characters,
            // such as spaces, become percent escapes.
            sb.append(Uri.encode(path, "/:@"));
        }
        for (int i = 0; i < parameters.size(); i++) {
            UrlParameter parameter = parameters.get(i);
            // Form encoding writes a space as +, matching the constructor's decoding: name q with
            // value a b gives ?q=a+b.
            sb.append(i == 0 ? "?" : "&").append(encode(parameter.name));
            // A null value can only come from addParameter. It writes the name alone, without =.
            if (parameter.value != null) {
                sb.append("=").append(encode(parameter.value));
            }
        }
        if (fragment != null) {
            sb.append("#").append(fragment);
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            // Malformed escapes such as a lone % make URLDecoder throw, and the text is then kept
            // as given.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always supported, so this catch only satisfies the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
