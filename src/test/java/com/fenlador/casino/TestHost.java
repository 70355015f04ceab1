package com.fenlador.casino;

import com.fenlador.casino.block.entity.SlotMachineBlockEntity;
import com.fenlador.casino.data.CasinoSavedData;
import com.fenlador.casino.economy.CurrencyService;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Drives the stand-in host the way its console does and keeps what it prints. The game folder is
 * a fresh temporary one, so a config file is only there when a test writes it.
 */
final class TestHost {
    static final Path GAME_DIR;

    static {
        try {
            // One directory per test JVM, shared by every TestHost, so a config written by one
            // test stays for the later ones.
            GAME_DIR = Files.createTempDirectory("casino-game");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Set in the static block so it is in place before the first Host below is built.
        Host.gameDir = GAME_DIR;
    }

    final List<String> output = new ArrayList<>();
    /**
     * Every line the host prints is appended here.
     */
    final Host host = new Host(output::add);

    /** Runs the console lines and returns what they printed. */
    List<String> run(String... lines) {
        // Lines printed before this call are skipped.
        int from = output.size();
        for (String line : lines) {
            host.run(line);
        }
        // subList is a view of the growing output, so it is copied before returning.
        return List.copyOf(output.subList(from, output.size()));
    }

    String text(String... lines) {
        return String.join("\n", run(lines));
    }

    ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    CasinoSavedData data() {
        return CasinoSavedData.get(host.server());
    }

    long spurs(String name) {
        return new CurrencyService().balance(player(name));
    }

    /** A slot machine facing south at 0 64 0, opened on the client by the first player. */
    void openMachine(String name) {
        // use targets the lower half; the upper half at 65 opens the same machine.
        run("place " + name + " hubcraftcasino:slot_machine 0 64 0 north", "use " + name + " 0 64 0");
    }

    /** The server's copy of the machine that openMachine places. */
    SlotMachineBlockEntity machine() {
        // The block entity sits at the lower half, 0 64 0.
        return (SlotMachineBlockEntity) host.server().overworld().getBlockEntity(new BlockPos(0, 64, 0));
    }

    /** The amount of the first line "You were paid N spurs." in the output, or 0. */
    static long paid(List<String> lines) {
        for (String line : lines) {
            // find rather than matches, so a prefix such as "[to Alice] " before the text is
            // allowed.
            Matcher matcher = Pattern.compile("You were paid (\\d+) spurs").matcher(line);
            if (matcher.find()) {
                return Long.parseLong(matcher.group(1));
            }
        }
        return 0L;
    }

    static void writeConfig(String toml) {
        try {
            Files.createDirectories(GAME_DIR.resolve("config"));
            Files.writeString(GAME_DIR.resolve("config/hubcraftcasino-common.toml"), toml);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
