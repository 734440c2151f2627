package app.matcher;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.transition.Transition;

/** Creates a Transition */
public interface TransitionFactory<R> {
    /**
     * Returns a transition for the given configuration.
     */
    Transition<R> create(DataSource dataSource, boolean isMemoryCacheable);
}
