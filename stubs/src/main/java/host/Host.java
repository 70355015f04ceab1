// Stand-in for the host program (Minecraft 1.21.1 with NeoForge 21.1 and FML): loads the mod as
// FML would, starts a server with one overworld and a client, then plays console lines (README).
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    /** The @Mod classes FML would find by scanning the mod's jar. */
    private static final List<String> MOD_CLASSES = List.of(
            "com.fenlador.casino.FenlaDorCasino", "com.fenlador.casino.client.FenlaDorCasinoClient");
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    /** The game folder; config files are read from its config folder. */
    public static Path gameDir = Path.of(System.getProperty("host.gameDir", "."));
    private static IEventBus modBus;

    private final Consumer<String> out;
    private MinecraftServer server;

    public Host(Consumer<String> out) {
        this.out = out;
        boot();
        start(new WorldSave(0L, Map.of(), Map.of(), Map.of()), List.of());
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                host.run(line);
            }
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /** Loads the mod once a process, as FML does at game start. */
    private static synchronized void boot() {
        if (modBus != null) {
            return;
        }
        Items.AIR.asItem();
        // Each mod gets this one shared bus, where NeoForge gives every mod its own mod event bus.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        Numismatics.register(modBus);
        try (InputStream in = Host.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            Config modsToml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (Config mod : modsToml.<List<Config>>get("mods")) {
                MODS.put(mod.get("modId"), new ModContainer(mod.get("modId"), mod.get("displayName")));
                LOGGER.info("Loading mod {} {}", mod.<String>get("modId"), mod.<String>get("version"));
            }
            for (String name : MOD_CLASSES) {
                construct(Class.forName(name));
            }
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("The mod could not be loaded", exception);
        }
        List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
        // Only these five registries get a RegisterEvent; NeoForge posts one for every registry.
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        loadConfigs(false);
        modBus.post(new FMLCommonSetupEvent()).enqueuedWork().forEach(Runnable::run);
        modBus.post(new EntityRenderersEvent.RegisterRenderers(Minecraft.getInstance().blockEntityRenderers));
        modBus.post(new RegisterMenuScreensEvent(Minecraft.getInstance().menuScreens));
    }

    /** Constructor arguments are given by type; an @EventBusSubscriber's static methods go to the bus it names, the game bus unless it says MOD. */
    private static void construct(Class<?> modClass) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        ModContainer container = MODS.get(mod.value());
        if (container == null) {
            throw new IllegalStateException(modClass.getName() + " names mod " + mod.value() + ", which neoforge.mods.toml does not declare");
        }
        if (!List.of(mod.dist()).contains(Dist.CLIENT)) {
            return;
        }
        // Any parameter that is neither a bus nor a container is given Dist.CLIENT, where FML
        // fails on argument types it cannot supply.
        Constructor<?> constructor = modClass.getConstructors()[0];
        constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : Dist.CLIENT)
                .toArray());
        // Only the listed @Mod classes are checked for @EventBusSubscriber, while FML registers
        // every annotated class in the mod's jar.
        EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
        if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(modClass);
        }
    }

    /** Reads config/<file> when it exists, then fires Loading, or Reloading when asked to reload. */
    private static void loadConfigs(boolean reload) {
        for (ModContainer mod : MODS.values()) {
            for (ModConfig config : mod.getConfigs()) {
                // Every config is read from config/ at boot, and a missing file is not written
                // back; NeoForge keeps server configs with the world, loads them when the server
                // starts, and writes default files.
                Path file = gameDir.resolve("config").resolve(config.getFileName());
                Config values = null;
                if (Files.exists(file)) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        values = new TomlParser().parse(reader);
                    } catch (IOException | ParsingException exception) {
                        LOGGER.error("Config file {} could not be read; its defaults are used", file, exception);
                    }
                }
                Config read = values;
                config.getSpec().load(path -> read == null ? null : read.get(path));
                modBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
            }
        }
    }

    private void start(WorldSave save, List<ServerPlayer> players) {
        Minecraft.getInstance().disconnect();
        server = new MinecraftServer(out, save.data());
        ServerLevel level = server.overworld();
        level.setGameTime(save.gameTime());
        save.blocks().forEach((pos, state) -> level.loadBlock(pos, state, save.blockEntities().get(pos)));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        players.forEach(player -> join(player.getGameProfile(), player.permissionLevel, player.getInventory()));
    }

    /** The world as saved: game time, block states, block entity tags and saved data. */
    public record WorldSave(long gameTime, Map<BlockPos, BlockState> blocks, Map<BlockPos, CompoundTag> blockEntities,
            Map<String, CompoundTag> data) {
    }

    public WorldSave save() {
        ServerLevel level = server.overworld();
        Map<BlockPos, CompoundTag> blockEntities = new HashMap<>();
        level.blockEntities().forEach(entity -> blockEntities.put(entity.getBlockPos(), entity.saveWithoutMetadata(level.registryAccess())));
        return new WorldSave(level.getGameTime(), level.blockStates(), blockEntities, level.getDataStorage().save());
    }

    /** Starts the server again from a save; the online players join again with what they carried. */
    public void restartFrom(WorldSave save) {
        // Players carried across a restart join again at once, where a real server restart
        // disconnects them.
        start(save, List.copyOf(server.getPlayerList().getPlayers()));
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]),
                        words.length > 2 && words[2].equals("op") ? 4 : 0, new Inventory());
                case "give" -> give(player(words[1]), item(words[2]), Integer.parseInt(words[3]));
                case "inv" -> inventory(player(words[1]));
                case "clear" -> clear(player(words[1]), words.length > 2 ? item(words[2]) : null);
                case "fill" -> fill(pos(words, 1), pos(words, 4), parseState(words[7]));
                case "place" -> place(player(words[1]), item(words[2]), pos(words, 3), Direction.valueOf(words[6].toUpperCase(Locale.ROOT)));
                case "use" -> use(player(words[1]), pos(words, 2));
                case "break" -> breakBlock(player(words[1]), pos(words, 2));
                case "tick" -> {
                    for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                        server.tick();
                    }
                }
                case "press" -> press(line.trim().substring("press".length()).trim());
                case "screen" -> print("screen", openScreen());
                case "look" -> look(pos(words, 1));
                case "creative" -> creative();
                case "modconfig" -> modConfig();
                case "reload-config" -> loadConfigs(true);
                case "restart" -> restartFrom(save());
                default -> {
                    if (words[0].startsWith("/")) {
                        command(null, line.trim().substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        command(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
                    } else {
                        throw new IllegalArgumentException("unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException exception) {
            LOGGER.debug("Line failed: {}", line, exception);
            out.accept("[host] error: " + exception.getMessage());
        }
        List<String> sounds = server.overworld().sounds;
        if (!sounds.isEmpty()) {
            Map<String, Long> counts = sounds.stream().collect(Collectors.groupingBy(Function.identity(), LinkedHashMap::new, Collectors.counting()));
            out.accept("[sounds] " + counts.entrySet().stream().map(entry -> entry.getKey() + " x " + entry.getValue()).collect(Collectors.joining(", ")));
            sounds.clear();
        }
    }

    private void join(GameProfile profile, int permissionLevel, Inventory carried) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(profile.getName());
        if (player == null) {
            player = new ServerPlayer(server, profile, permissionLevel);
            for (int slot = 0; slot < 41; slot++) {
                player.getInventory().setItem(slot, carried.getItem(slot));
            }
            server.getPlayerList().getPlayers().add(player);
            if (Minecraft.getInstance().connection == null) {
                Minecraft.getInstance().connect(player);
            }
        }
        player.permissionLevel = Math.max(player.permissionLevel, permissionLevel);
        out.accept("[server] " + profile.getName() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void command(@Nullable ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player, player == null ? 4 : player.permissionLevel);
        try {
            out.accept("[result] " + server.getCommands().execute(command, source));
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            LOGGER.error("Command failed: {}", command, exception);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private void give(ServerPlayer player, Item item, int count) {
        Inventory inventory = player.getInventory();
        // Existing stacks are topped up in slot order; Minecraft's Inventory.add first tries the
        // selected slot and the offhand.
        for (int slot = 0; slot < 36 && count > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() == item && stack.getCount() < stack.getMaxStackSize()) {
                int moved = Math.min(count, stack.getMaxStackSize() - stack.getCount());
                stack.grow(moved);
                count -= moved;
            }
        }
        for (int slot = 0; slot < 36 && count > 0; slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                int moved = Math.min(count, item.getDefaultMaxStackSize());
                inventory.setItem(slot, new ItemStack(item, moved));
                count -= moved;
            }
        }
        // Leftover items are only reported, where Minecraft's /give drops them at the player's
        // feet.
        if (count > 0) {
            out.accept("[host] " + count + " did not fit");
        }
    }

    private void inventory(ServerPlayer player) {
        String name = player.getGameProfile().getName();
        boolean empty = true;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                out.accept("[inv " + name + "] slot " + slot + ": " + stack);
                empty = false;
            }
        }
        if (empty) {
            out.accept("[inv " + name + "] empty");
        }
    }

    private void clear(ServerPlayer player, @Nullable Item item) {
        for (int slot = 0; slot < 36; slot++) {
            if (item == null || player.getInventory().getItem(slot).getItem() == item) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /** Sets the states as a loaded save holds them: the client hears of it, the neighbours do not. */
    private void fill(BlockPos from, BlockPos to, BlockState state) {
        for (int x = Math.min(from.x(), to.x()); x <= Math.max(from.x(), to.x()); x++) {
            for (int y = Math.min(from.y(), to.y()); y <= Math.max(from.y(), to.y()); y++) {
                for (int z = Math.min(from.z(), to.z()); z <= Math.max(from.z(), to.z()); z++) {
                    // Neighbours get no update, where Minecraft's /fill notifies them after
                    // setting the blocks.
                    server.overworld().setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
    }

    /** id or id[property=value,...] */
    private static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + text);
        }
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                state = withValue(state, block.getStateDefinition().getProperty(parts[0])
                        .orElseThrow(() -> new IllegalArgumentException("unknown property " + parts[0])), parts[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("bad value " + value)));
    }

    /** The player stands two blocks from the position, on the side it looks from. */
    private static void stand(ServerPlayer player, BlockPos pos, Direction looking) {
        player.position = pos.relative(looking.getOpposite(), 2).getCenter();
    }

    private void place(ServerPlayer player, Item item, BlockPos pos, Direction looking) {
        if (!(item instanceof BlockItem blockItem)) {
            throw new IllegalArgumentException(BuiltInRegistries.ITEM.getKey(item) + " places no block");
        }
        ServerLevel level = server.overworld();
        stand(player, pos, looking);
        BlockPlaceContext context = new BlockPlaceContext(level, pos, looking);
        BlockState state = level.getBlockState(pos).canBeReplaced(context) ? blockItem.getBlock().getStateForPlacement(context) : null;
        if (state == null) {
            out.accept("[host] " + BuiltInRegistries.ITEM.getKey(item) + " cannot be placed at " + pos);
            return;
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The player's own stack is left whole, where BlockItem.place takes one item from it
        // outside creative.
        blockItem.getBlock().setPlacedBy(level, pos, state, player, new ItemStack(item));
    }

    private void use(ServerPlayer player, BlockPos pos) {
        stand(player, pos, Direction.NORTH);
        // Only the block's use without an item runs, whatever the player holds; Minecraft first
        // offers the held item to the block and to the item itself.
        server.overworld().getBlockState(pos).useWithoutItem(server.overworld(), player, new BlockHitResult(pos));
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            throw new IllegalArgumentException("there is no block at " + pos);
        }
        stand(player, pos, Direction.NORTH);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL) && !player.isCreative()) {
            // Drops skip Minecraft's check for the correct tool, and the held item takes no wear.
            Block.dropResources(state, level, pos, blockEntity, player, player.getMainHandItem());
        }
    }

    private Screen openScreen() {
        if (Minecraft.getInstance().screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return Minecraft.getInstance().screen;
    }

    private void press(String label) {
        openScreen().buttons.stream().filter(button -> button.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no button " + label)).onPress();
    }

    private void print(String prefix, Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0F);
        graphics.drawn.forEach(drawn -> out.accept("[" + prefix + "] " + drawn));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void look(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockEntity blockEntity = minecraft.level == null ? null : minecraft.level.getBlockEntity(pos);
        BlockEntityRendererProvider provider = blockEntity == null ? null : minecraft.blockEntityRenderers.get(blockEntity.getType());
        if (provider == null) {
            throw new IllegalArgumentException("the client draws nothing at " + pos);
        }
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(minecraft.font));
        MultiBufferSource buffers = new MultiBufferSource();
        renderer.render(blockEntity, 0F, new PoseStack(), buffers, 0xF000F0, 0);
        buffers.drawn.forEach(drawn -> out.accept("[look] " + drawn));
    }

    private void creative() {
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            out.accept("[creative] " + tab.getDisplayName().getString() + " (icon " + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()) + "): "
                    + tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).collect(Collectors.joining(", ")));
        }
    }

    /** Opens each mod's config screen the way the mod list's config button does. */
    private void modConfig() {
        for (ModContainer mod : MODS.values()) {
            mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> {
                // The parent screen is null, where the mod list passes itself as parent.
                Screen screen = factory.createScreen(mod, null);
                screen.init(Minecraft.getInstance(), 427, 240);
                print("modconfig", screen);
            });
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return item;
    }

    private static BlockPos pos(String[] words, int index) {
        return new BlockPos(Integer.parseInt(words[index]), Integer.parseInt(words[index + 1]), Integer.parseInt(words[index + 2]));
    }
}
