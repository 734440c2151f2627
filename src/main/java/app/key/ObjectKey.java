package app.key;

import a0.k_2;

import androidx.annotation.NonNull;

import e.f_2;

import java.security.MessageDigest;

/** A basic {@link f_2} implementation for any object. */
public final class ObjectKey implements f_2 {

    private final Object key;

    public ObjectKey(@NonNull Object key) {
        this.key = k_2.d(key);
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
    public void a(@NonNull MessageDigest digest) {
        // The digest follows toString, while equals and hashCode follow the key object, so
        // toString should tell unequal keys apart.
        digest.update(key.toString().getBytes(f_2.a));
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
