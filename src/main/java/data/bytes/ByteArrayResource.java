/*
 * Wraps a byte array as a Glide resource. It reports the array's length as its size for cache
 * accounting, and its recycle has nothing to release.
 */
package data.bytes;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;


    public ByteArrayResource(byte[] data) {
        // A null array throws here, at construction, rather than later.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }


    @Override
    public void recycle() {
        // Do nothing.
    }
}
