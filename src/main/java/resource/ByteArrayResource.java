/*
 * Wraps a non-null byte array as a Glide resource whose size is the array's length.
 */
package resource;

import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // checkNotNull throws on null, so getSize and get never see a null array.
        this.data = Preconditions.checkNotNull(data);
    }
    @Override
    public int getSize() {
        return data.length;
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        // Returns the wrapped array itself, so a change made through it is seen by every holder.
        return data;
    }

    @Override
    public void recycle() {
        //do nothing
    }
}
