package app.matcher;

import e.a_2;

import app.matcher.b;

/** Creates a Matcher  */
public interface MatcherFactory<R> {
    /**
     * Returns a matcher for the given configuration.
     */
    b<R> create(a_2 options, boolean isMemoryCacheable);
}
