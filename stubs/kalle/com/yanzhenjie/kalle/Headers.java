// A small replacement for Kalle's Headers, written for this app: response headers, names matched without case and
// kept in their usual form (e.g. "Set-Cookie", whatever case the server sent).
package com.yanzhenjie.kalle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Headers extends TreeMap<String, List<String>> {
    public Headers(okhttp3.Headers headers) {
        super(String.CASE_INSENSITIVE_ORDER);
        for (String name : headers.names()) put(format(name), new ArrayList<>(headers.values(name)));
    }

    private static String format(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (String part : name.split("-", -1)) {
            if (sb.length() > 0) sb.append('-');
            if (!part.isEmpty()) sb.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }
}
