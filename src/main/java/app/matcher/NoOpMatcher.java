package app.matcher;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.transition.Transition;

public class NoOpMatcher<R> implements Transition<R> {
    static final NoOpMatcher<?> instance = new NoOpMatcher<>();

    public static class DefaultMatcherFactory<R> implements MatcherFactory<R> {

        @Override
        public Transition<R> create(DataSource dataSource, boolean isMemoryCacheable) {
            // Every factory returns the one shared instance; the unchecked cast holds because the
            // class keeps no state of type R.
            return (Transition<R>) NoOpMatcher.instance;
        }
    }

    private static final MatcherFactory<?> factory = new DefaultMatcherFactory<>();

    public static <R> MatcherFactory<R> getFactory() {
        return (MatcherFactory<R>) factory;
    }

    @Override
    public boolean transition(Object data, Transition.ViewAdapter adapter) {
        return false;
    }
}
