/*
 * Predicate deciding whether a given Url is accepted.
 */
package com.mathworks.html;

public interface UrlFilter {
    boolean acceptUrl(Url _url);
}
