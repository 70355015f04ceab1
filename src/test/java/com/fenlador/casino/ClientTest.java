/*
 * Checks what a slot machine draws for the player: the face seen in the world with "look", the
 * menu screen, the config screen and the creative tab. Each test drives a TestHost with text
 * commands and matches the tagged lines it returns. items() pulls out the item ids that were
 * drawn. forcedSpin starts a spin that the admin force-next command turns into a jackpot, so the
 * settled reels and payout can be predicted.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Keeps the lines containing "] item " and returns the text after the first "item ", so
     * "[look] item minecraft:lever" becomes "minecraft:lever".
     */
    private static List<String> items(List<String> drawn) {
        return drawn.stream().filter(line -> line.contains("] item ")).map(line -> line.substring(line.indexOf("item ") + 5)).toList();
    }

    /**
     * Alice joins as an operator so that she may run the admin force-next command. The 10 spurs
     * cover the 1-spur bet, and Spin is pressed while her machine menu is open.
     */
    private static TestHost forcedSpin() {
        TestHost host = new TestHost();
        host.run("join Alice op", "give Alice numismatics:spur 10");
        host.openMachine("Alice");
        host.run("/casino admin jackpot force-next Alice", "press Spin");
        return host;
    }

    @Test
    void machineFaceShowsTheSpinThenTheWinForAHundredTicks() {
        TestHost host = forcedSpin();
        // Mid-spin, the face shows the reset jackpot of 131, bet 1 and SPINNING. Its first three
        // items are reel symbols from the strip list, and the fourth is the lever.
        List<String> spinning = host.run("look 0 64 0");
        assertTrue(spinning.containsAll(List.of("[look] text PROGRESSIVE JACKPOT", "[look] text 131", "[look] text BET 1",
                "[look] text STATUS: SPINNING")), String.join("\n", spinning));
        List<String> strip = List.of("minecraft:sweet_berries", "minecraft:glow_berries", "minecraft:bell", "minecraft:iron_ingot",
                "minecraft:diamond", "minecraft:creeper_head", "minecraft:paper");
        assertEquals(4, items(spinning).size());
        assertTrue(strip.containsAll(items(spinning).subList(0, 3)));
        assertEquals("minecraft:lever", items(spinning).get(3));

        // 80 ticks is the spin length that ConfigTest gets back as the default, so the spin
        // settles within this run and paid() reads what was paid out.
        long paid = TestHost.paid(host.run("tick 80"));
        List<String> settled = host.run("look 0 64 0");
        // The forced jackpot stops all three reels on the creeper head.
        assertEquals(List.of("minecraft:creeper_head", "minecraft:creeper_head", "minecraft:creeper_head", "minecraft:lever"), items(settled));
        assertTrue(settled.containsAll(List.of("[look] text WIN " + paid, "[look] text STATUS: READY")));
        // The WIN line is still shown 99 ticks after settling, and the tick after that clears it,
        // which makes 100 ticks in all.
        assertTrue(host.run("tick 99", "look 0 64 0").contains("[look] text WIN " + paid));
        assertFalse(String.join("\n", host.run("tick", "look 0 64 0")).contains("WIN"));
    }

    @Test
    void screenDrawsTheReelsPaytableAndLabels() {
        TestHost host = forcedSpin();
        long paid = TestHost.paid(host.run("tick 80"));
        List<String> screen = host.run("screen");
        assertEquals(List.of("minecraft:creeper_head", "minecraft:creeper_head", "minecraft:creeper_head"), items(screen));
        assertTrue(screen.containsAll(List.of("[screen] text Jackpot: 131 spurs", "[screen] text Bet: 1", "[screen] text Last payout: " + paid,
                "[screen] text State: READY", "[screen] text Paytable")));
        // Only nine paytable rows ending in a multiplier such as "  3x" fit on the screen, and
        // with the default table no JACKPOT row is drawn.
        assertEquals(9, screen.stream().filter(line -> line.matches("\\[screen] text .*  [0-9.]+x")).count(), "the rows that fit");
        assertFalse(String.join("\n", screen).contains("JACKPOT"));

        // The new table has one pay rule and two outcomes whose weights, 100 + 9900, make exactly
        // 10,000. The short list leaves room for the jackpot row. Using the machine again sends
        // the reloaded paytable to the screen.
        TestHost.writeConfig("[slots]\npayRules = [\"cherry,cherry,cherry|3.0\"]\n"
                + "normalOutcomes = [\"cherry,cherry,cherry|3.0|100\", \"blank,blank,blank|0.0|9900\"]\n");
        List<String> shortTable = host.run("reload-config", "use Alice 0 64 0", "screen");
        assertTrue(shortTable.containsAll(List.of("[screen] text cherry cherry cherry  3x", "[screen] text JACKPOT seven seven seven")));
    }

    @Test
    void configScreenAndCreativeTab() {
        TestHost host = new TestHost();
        List<String> config = host.run("modconfig");
        assertTrue(config.containsAll(List.of("[modconfig] text Hub-Craft Casino Configuration", "[modconfig] text hubcraftcasino-common.toml",
                "[modconfig] text [slots]", "[modconfig] text betSizes = [1, 5, 10, 25]", "[modconfig] text [jackpot]",
                "[modconfig] text resetAmount = 131")), String.join("\n", config));
        assertEquals(List.of("[creative] Hub-Craft Casino (icon hubcraftcasino:slot_machine): hubcraftcasino:slot_machine, "
                + "hubcraftcasino:jackpot_leaderboard"), host.run("creative"));
    }
}
