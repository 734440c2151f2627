package app.matcher;

import e.a_2;

import app.matcher.b;

public class NoOpMatcher<R> implements b<R> {
    static final NoOpMatcher<?> instance = new NoOpMatcher<>();

    public static class DefaultMatcherFactory<R> implements MatcherFactory<R> {

        @Override
        public b<R> create(a_2 options, boolean isMemoryCacheable) {
            // Every factory returns the one shared instance; the unchecked cast holds because the
            // class keeps no state of type R.
            return (b<R>) NoOpMatcher.instance;
        }
    }

    private static final MatcherFactory<?> factory = new DefaultMatcherFactory<>();

    public static <R> MatcherFactory<R> getFactory() {
        return (MatcherFactory<R>) factory;
    }

    @Override
    public boolean a(Object data, b.a_2 cb) {
        return false;
    }
}
