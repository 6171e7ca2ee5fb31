// Stand-in for the Facebook SDK (share).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
