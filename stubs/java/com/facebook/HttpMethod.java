// Stand-in for the Facebook SDK (core).
package com.facebook;

public enum HttpMethod {
    GET
}
