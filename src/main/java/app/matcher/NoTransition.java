/*
 * Supplies a Glide transition that never animates: transition always returns false, and getFactory
 * hands out one shared factory whose create returns the one shared instance, whatever the data
 * source or cache flag.
 */
package app.matcher;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.transition.Transition;

public class NoTransition<R> implements Transition<R> {
    static final NoTransition<?> instance = new NoTransition<>();

    public static class NoAnimationFactory<R> implements TransitionFactory<R> {

        @Override
        public Transition<R> create(DataSource dataSource, boolean isMemoryCacheable) {
            // Every factory returns the one shared instance; the unchecked cast holds because the
            // class keeps no state of type R.
            return (Transition<R>) NoTransition.instance;
        }
    }

    private static final TransitionFactory<?> factory = new NoAnimationFactory<>();

    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) factory;
    }

    @Override
    public boolean transition(Object data, Transition.ViewAdapter adapter) {
        // Returning false tells Glide the transition did not set the resource, so the target sets
        // it itself, with no animation.
        return false;
    }
}
