/*
 * Glide cache key wrapping any non-null object, where equality and hash code come from the wrapped
 * object and the disk cache key is built from the bytes of its toString text in Key.CHARSET.
 */
package app.key;

import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A basic {@link Key} implementation for any object. */
public final class ObjectKey implements Key {

    private final Object key;

    public ObjectKey(@NonNull Object key) {
        // Null is rejected here, so equals, hashCode and the digest update can use the wrapped
        // object without checks.
        this.key = Preconditions.checkNotNull(key);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        digest.update(key.toString().getBytes(Key.CHARSET));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + key + '}';
    }
}
