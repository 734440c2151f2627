package app.matcher;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.transition.Transition;

/** Creates a Matcher  */
public interface MatcherFactory<R> {
    /**
     * Returns a matcher for the given configuration.
     */
    Transition<R> create(DataSource dataSource, boolean isMemoryCacheable);
}
