// A small replacement for Luban's CompressionPredicate, written for this app: false keeps a file as it is.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
