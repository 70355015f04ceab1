// Stand-in for Minecraft 1.21.1's client (Minecraft): one client in the same process for the first
// player to join, with its own level mirrored from the server, its open screen and renderers.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client state here is copied directly from the server objects in the same process, whereas
 * Minecraft's client learns of blocks, game time and menus only through packets.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    public final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?>> menuScreens = new HashMap<>();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    @Nullable
    public Level level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Player player;
    @Nullable
    public Screen screen;
    /** The server's player this client plays as. */
    @Nullable
    public ServerPlayer connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public void connect(ServerPlayer serverPlayer) {
        connection = serverPlayer;
        player = new Player(serverPlayer.getGameProfile());
        level = new Level(true);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        screen = null;
        ServerLevel serverLevel = serverPlayer.server.overworld();
        level.setGameTime(serverLevel.getGameTime());
        serverLevel.blockStates().keySet().forEach(pos -> blockChanged(serverLevel, pos));
    }

    public void disconnect() {
        connection = null;
        player = null;
        level = null;
        gameMode = null;
        screen = null;
    }

    /** Copies the block state, and the block entity through its update packet. */
    public void blockChanged(ServerLevel from, BlockPos pos) {
        if (level == null || connection == null || connection.server.overworld() != from) {
            return;
        }
        level.setBlock(pos, from.getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
        BlockEntity source = from.getBlockEntity(pos);
        BlockEntity mirror = level.getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = source == null ? null : source.getUpdatePacket();
        if (mirror != null && packet != null) {
            mirror.loadWithComponents(packet.tag(), level.registryAccess());
        }
    }

    public void serverTicked(ServerLevel from) {
        if (level != null && connection != null && connection.server.overworld() == from) {
            level.setGameTime(from.getGameTime());
        }
    }

    /** Builds the client's menu from the open data and opens the screen registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), data);
        player.containerMenu = menu;
        serverMenu.remote = menu;
        serverMenu.broadcastChanges();
        RegisterMenuScreensEvent.ScreenConstructor constructor = menuScreens.get(serverMenu.getType());
        setScreen(constructor == null ? null : constructor.create(menu, player.getInventory(), title));
    }

    /**
     * Every screen gets a fixed 427 by 240 size, and removed() is never called on the screen being
     * replaced, whereas Minecraft sizes a screen to the scaled window and calls removed() on the
     * old one first.
     */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }
}
