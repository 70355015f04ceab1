// Stand-in for Minecraft 1.21.1's Util (host); only what this mod calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** A monotonic millisecond clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
