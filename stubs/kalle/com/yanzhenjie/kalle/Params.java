// Part of a small replacement for the Kalle HTTP library, written for this app: ordered request parameters.
package com.yanzhenjie.kalle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Params {
    private final List<String[]> list = new ArrayList<>();

    public void add(String key, Object value) {
        list.add(new String[]{key, String.valueOf(value)});
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : list) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
