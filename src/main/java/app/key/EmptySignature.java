/*
 * Singleton Glide cache key that writes no bytes into the digest, so combining it with other keys
 * leaves their cache key unchanged.
 */
package app.key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A signature that adds nothing to the digest.
 */
public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() { }

    @NonNull
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Empty body: the digest receives nothing from this key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
