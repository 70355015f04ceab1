// Stand-in for Minecraft 1.21.1's Player with NeoForge's openMenu extension (host); players here are in survival.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    /**
     * Null means no menu is open; in Minecraft this field is never null and falls back to the
     * player's inventory menu.
     */
    @Nullable
    public AbstractContainerMenu containerMenu;
    public Vec3 position = new Vec3(0.5, 64, 0.5);

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Component getDisplayName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return false;
    }

    public ItemStack getMainHandItem() {
        // Always slot 0; Minecraft returns the selected hotbar slot's stack.
        return inventory.getItem(0);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    /** Only the server opens menus; on the client this does nothing. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }
}
