// A small replacement for Kalle's Headers, written for this app: response headers, names matched without case.
package com.yanzhenjie.kalle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Headers extends TreeMap<String, List<String>> {
    public Headers(okhttp3.Headers headers) {
        super(String.CASE_INSENSITIVE_ORDER);
        for (String name : headers.names()) put(name, new ArrayList<>(headers.values(name)));
    }
}
