// Stand-in for Minecraft 1.21.1's CompoundTag (host): typed getters give 0, "" or empty for a
// missing or wrongly typed key; UUIDs are four-int arrays.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * The array is copied here and getIntArray returns a copy too, whereas Minecraft's CompoundTag
     * keeps the caller's array, so later writes to it show in the tag.
     */
    public void putIntArray(String key, int[] value) {
        values.put(key, value.clone());
    }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public void put(String key, Tag tag) {
        values.put(key, tag instanceof StringTag string ? string.value() : tag);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Number number && number.byteValue() != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String string ? string : "";
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] array ? array.clone() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** A list whose elements are of another type reads as empty. */
    public ListTag getList(String key, int elementType) {
        return values.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == elementType) ? list : new ListTag();
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] array && array.length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /**
     * Type 99 matches nothing here, whereas Minecraft treats it as a wildcard for any numeric tag.
     */
    public boolean contains(String key, int type) {
        return values.containsKey(key) && typeOf(values.get(key)) == type;
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    private static int typeOf(Object value) {
        return switch (value) {
            case Byte ignored -> TAG_BYTE;
            case Integer ignored -> TAG_INT;
            case Long ignored -> TAG_LONG;
            case String ignored -> TAG_STRING;
            case int[] ignored -> TAG_INT_ARRAY;
            case Tag tag -> tag.getId();
            default -> 0;
        };
    }

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }
}
