// Stand-in for Minecraft 1.21.1's SoundEvents (host); only the sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent DISPENSER_LAUNCH = SoundEvent.of("block.dispenser.launch");
    /**
     * Minecraft registers these as registry references; here they are direct holders outside any
     * registry.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(SoundEvent.of("block.note_block.hat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(SoundEvent.of("block.note_block.bell"));
    public static final SoundEvent PISTON_CONTRACT = SoundEvent.of("block.piston.contract");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = SoundEvent.of("block.iron_trapdoor.close");
    public static final SoundEvent LEVER_CLICK = SoundEvent.of("block.lever.click");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = SoundEvent.of("entity.item_frame.add_item");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = SoundEvent.of("entity.experience_orb.pickup");

    private SoundEvents() {
    }
}
