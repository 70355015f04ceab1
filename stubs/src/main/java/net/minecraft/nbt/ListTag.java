// Stand-in for Minecraft 1.21.1's ListTag (host): a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public boolean add(Tag tag) {
        if (!items.isEmpty() && items.getFirst().getId() != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType());
        }
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public int elementType() {
        return items.isEmpty() ? 0 : items.getFirst().getId();
    }

    public CompoundTag getCompound(int index) {
        // A negative index throws here, while Minecraft's ListTag returns an empty compound for
        // any index out of range.
        return index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index < items.size() && items.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override
    public int getId() {
        return TAG_LIST;
    }
}
