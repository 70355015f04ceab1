/*
 * Runs a server through a restart and checks what comes back unchanged: per-player and global
 * stats, a muted announcement setting, the jackpot ranking, a payout still owed, and a machine's
 * bet, last payout and unfinished spin. It then edits the saved world so owed payouts sit only
 * under an older key, and checks they still load and are paid on login.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.menu.SlotMachineMenu;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    @Test
    void casinoDataAndMachineStateSurviveARestart() {
        TestHost host = new TestHost();
        host.run("join Alice op", "join Bob", "join Carol", "Carol /casino announcements mute", "give Alice numismatics:spur 20");
        host.openMachine("Alice");
        // Pressing + once moves the bet from 1 to 5, and 80 ticks let this first spin settle so
        // its payout is on the display before the restart.
        host.run("press +", "press Spin", "tick 80");
        long lastPayout = host.machine().displayedPayout();

        // Bob wins a forced jackpot at a second machine with no room for it, so it stays pending.
        host.run("place Bob hubcraftcasino:slot_machine 5 64 5 north", "use Bob 5 64 5", "give Bob numismatics:spur 1",
                "give Bob minecraft:paper 2240", "/casino admin jackpot force-next Bob");
        // Bob's 2240 paper is 35 stacks of 64, filling every slot but the coin's, so the forced
        // jackpot is left owed.
        ServerPlayer bob = host.player("Bob");
        bob.containerMenu.clickMenuButton(bob, SlotMachineMenu.BUTTON_SPIN);
        host.run("tick 80");
        UUID bobId = bob.getUUID();
        long owed = host.data().pendingSpurPayout(bobId);
        // A jackpot pays at least the pot, which starts at 131 spurs.
        assertTrue(owed >= 131L);

        // Only 30 ticks pass, so this second spin is still running when the stats are captured and
        // when the server restarts.
        host.run("press Spin", "tick 30");
        String aliceStats = host.text("Alice /casino stats");
        String globalStats = host.text("/casino admin stats");
        assertTrue(aliceStats.contains("Alice: 1 spins"), aliceStats);

        List<String> restarted = host.run("restart");
        assertTrue(restarted.contains("[to Bob] Your payout of " + owed + " spurs did not fit in your inventory. Make room, then claim it."));
        assertEquals(aliceStats, host.text("Alice /casino stats"));
        assertEquals(globalStats, host.text("/casino admin stats"));
        assertTrue(host.run("Carol /casino announcements status").contains("[to Carol] Jackpot-win announcements are muted for you."));
        assertEquals("Bob", host.data().topJackpots().getFirst().playerName());
        assertEquals(5L, host.machine().selectedBet());
        assertEquals(lastPayout, host.machine().displayedPayout());
        assertTrue(host.machine().isSpinning());

        // The 30 ticks before the restart plus these 50 reach the 80 a spin takes, so the restored
        // spin settles now.
        host.run("tick 50");
        assertTrue(host.text("Alice /casino stats").contains("Alice: 2 spins"), "the spin running at the restart settles");
        // After 200 more ticks the count must still read two, so the restored spin is not settled
        // a second time.
        host.run("tick 200");
        assertTrue(host.text("Alice /casino stats").contains("Alice: 2 spins, "), "and settles once");

        // Saved data from before the key was renamed keeps its owed payouts under PendingCredits.
        Host.WorldSave save = host.host.save();
        CompoundTag data = save.data().get("hubcraftcasino_global");
        // Copying the compound to the older key and dropping the new one leaves only the legacy
        // entry for the load to read.
        data.put("PendingCredits", data.getCompound("PendingSpurPayouts"));
        data.remove("PendingSpurPayouts");
        host.host.restartFrom(save);
        assertEquals(owed, host.data().pendingSpurPayout(bobId));
        // With the paper cleared Bob has room, and rejoining delivers the whole owed amount.
        assertTrue(host.run("clear Bob minecraft:paper", "join Bob").contains("[to Bob] You were paid " + owed + " spurs."));
    }
}
