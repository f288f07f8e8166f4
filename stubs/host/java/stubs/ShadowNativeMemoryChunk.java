package stubs;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

/**
 * Stands in for Fresco's native memory on the device: Fresco keeps downloaded images in
 * NativeMemoryChunk, whose memory comes from its native library (libimagepipeline.so, built for
 * Android devices) and cannot be loaded on the host's JVM. Here the chunk's native methods work on
 * Java byte arrays behind made-up addresses, and its static load of the native library is skipped.
 * The chunk adds offsets to its address, so an address anywhere inside a block finds that block.
 * Registered in robolectric.properties (shadows, instrumentedPackages) for the tests and the start.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    /** Blocks by their first address; addresses never overlap and are never handed out twice. */
    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    private static long sNext = 1L << 32;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded: the methods below stand in for it
    }

    @Implementation
    protected static long nativeAllocate(final int size) {
        synchronized (BLOCKS) {
            final long address = sNext;
            // a gap of one page keeps an address just past a block from finding it
            sNext += ((size + 4095L) & ~4095L) + 4096L;
            BLOCKS.put(address, new byte[size]);
            return address;
        }
    }

    @Implementation
    protected static void nativeFree(final long address) {
        synchronized (BLOCKS) {
            BLOCKS.remove(address);
        }
    }

    @Implementation
    protected static void nativeCopyToByteArray(final long address, final byte[] target, final int offset, final int count) {
        final Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), target, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(final long address, final byte[] source, final int offset, final int count) {
        final Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(source, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(final long target, final long source, final int count) {
        final Map.Entry<Long, byte[]> to = block(target);
        final Map.Entry<Long, byte[]> from = block(source);
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(), (int) (target - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(final long address) {
        final Map.Entry<Long, byte[]> block = block(address);
        return block.getValue()[(int) (address - block.getKey())];
    }

    /** The live block holding the address; a freed or unknown address fails as a bad pointer would. */
    private static Map.Entry<Long, byte[]> block(final long address) {
        synchronized (BLOCKS) {
            final Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
            if (block == null || address - block.getKey() > block.getValue().length) {
                throw new IllegalStateException("no native memory at 0x" + Long.toHexString(address));
            }
            return block;
        }
    }
}
