/*
 * Adapts any non-null object into a Glide Resource with a fixed size of 1 and nothing to release
 * on recycle.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public class ResourceWrapper<T> implements Resource<T> {
    protected final T value;

    public ResourceWrapper(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        // Uses the value's runtime class, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return value;
    }

    @Override
    public void recycle() {
    }

}
