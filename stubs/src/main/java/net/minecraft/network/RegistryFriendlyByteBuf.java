// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf (host): a growable byte buffer with
// var-ints, longs, length-prefixed UTF-8 strings and packed block positions.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    private int readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return bytes[readerIndex++];
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) {
                throw new IllegalStateException("VarInt too big");
            }
            int next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
    }

    public long readLong() {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | readByte() & 0xFF;
        }
        return value;
    }

    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // Minecraft's buffer throws Netty's EncoderException here; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(encoded.length);
        for (byte b : encoded) {
            writeByte(b);
        }
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            // Bad lengths and overlong strings throw IllegalArgumentException here, and a length
            // past the written bytes throws IndexOutOfBoundsException from readByte; Minecraft's
            // buffer throws Netty's DecoderException in all three cases.
            throw new IllegalArgumentException("The received encoded string buffer length is not valid: " + length);
        }
        byte[] encoded = new byte[length];
        for (int i = 0; i < length; i++) {
            encoded[i] = (byte) readByte();
        }
        String text = new String(encoded, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than " + maxLength + " characters");
        }
        return text;
    }

    public void writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }
}
