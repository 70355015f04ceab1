/*
 * Tests the jackpot leaderboard block. Placing it needs a wall behind and free room, and a placed
 * board covers 15 cells. It lists jackpot wins richest first with the UTC date and refreshes every
 * 20 ticks. Breaking any one cell removes the whole board and drops a single item. A board left in
 * an older 3x3 layout still counts as one board. Wins are made with forced jackpots on a slot
 * machine at 5 64 5.
 */
package com.fenlador.casino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlador.casino.menu.SlotMachineMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LeaderboardTest {
    private static final String BOARD = "hubcraftcasino:jackpot_leaderboard";

    private static long boardCells(TestHost host) {
        // Counts board cells by checking whether each overworld block state's text starts with the
        // board's id.
        return host.host.server().overworld().blockStates().values().stream().filter(state -> state.toString().startsWith(BOARD)).count();
    }

    private static List<String> drops(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("[drop]")).toList();
    }

    /** A forced jackpot of the given pot for a player standing at the machine at 5 64 5. */
    private static void win(TestHost host, String name, long pot) {
        // Gives the one spur a 1-spur bet needs, sets the pot, forces the win and opens the
        // machine. The spin button is clicked on the open menu directly, and 80 ticks let the spin
        // settle.
        host.run("give " + name + " numismatics:spur 1", "/casino admin jackpot set " + pot,
                "/casino admin jackpot force-next " + name, "use " + name + " 5 64 5");
        ServerPlayer player = host.player(name);
        player.containerMenu.clickMenuButton(player, SlotMachineMenu.BUTTON_SPIN);
        host.run("tick 80");
    }

    @Test
    void placedBoardShowsTheWinsRichestFirst() {
        TestHost host = new TestHost();
        // The stone fill makes a wall along z = -1, from x -3 to 3 and y 64 to 67, behind the
        // board placed at 0 64 0.
        host.run("join Alice op", "join Bob", "fill -3 64 -1 3 67 -1 minecraft:stone",
                "place Alice " + BOARD + " 0 64 0 north", "place Alice hubcraftcasino:slot_machine 5 64 5 north");
        assertEquals(15, boardCells(host));
        assertEquals(BOARD + "[facing=south,screen_part=7]", host.host.server().overworld().getBlockState(new BlockPos(0, 65, 0)).toString());
        assertTrue(host.run("look 0 65 0").containsAll(List.of("[look] text [ TOP 10 JACKPOT WINS ]", "[look] text PLAYER",
                "[look] text DATE", "[look] text SPURS", "[look] text NO JACKPOTS YET")));

        win(host, "Alice", 300);
        win(host, "Bob", 900);
        // Twenty ticks give the board time for a refresh cycle to pick up both wins.
        List<String> board = host.run("tick 20", "look 0 65 0");
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
        int bob = board.indexOf("[look] text Bob");
        // Each row shows rank, name, date and spurs, so Bob's 900 comes first and Alice's 300
        // second.
        assertEquals(List.of("[look] text 1", "[look] text Bob", "[look] text " + today, "[look] text 900",
                "[look] text 2", "[look] text Alice", "[look] text " + today, "[look] text 300"), board.subList(bob - 1, bob + 7));

        host.run("/casino admin leaderboard remove 1");
        assertTrue(host.run("look 0 65 0").contains("[look] text Bob"), "the board refreshes on its next cycle");
        List<String> refreshed = host.run("tick 20", "look 0 65 0");
        assertTrue(refreshed.contains("[look] text Alice") && !refreshed.contains("[look] text Bob"));
    }

    @Test
    void placementNeedsAWallAndRoomAndBreakingAnyCellTakesTheWholeBoard() {
        TestHost host = new TestHost();
        host.run("join Alice op");
        // With no wall behind the spot, placement is refused.
        assertTrue(host.run("place Alice " + BOARD + " 0 64 0 north").contains("[host] " + BOARD + " cannot be placed at 0 64 0"));
        host.run("fill -3 64 -1 3 67 -1 minecraft:stone", "fill 2 66 0 2 66 0 minecraft:stone");
        // A stone block at 2 66 0 sits in the board's space, so placement is refused again until
        // it is removed.
        assertTrue(host.run("place Alice " + BOARD + " 0 64 0 north").contains("[host] " + BOARD + " cannot be placed at 0 64 0"));
        host.run("fill 2 66 0 2 66 0 minecraft:air", "place Alice " + BOARD + " 0 64 0 north");
        assertEquals(15, boardCells(host));

        // Breaking the cell at 2 66 0 drops one item and clears all 15 cells.
        assertEquals(List.of("[drop] 1 " + BOARD), drops(host.run("break Alice 2 66 0")));
        assertEquals(0, boardCells(host));
        host.run("place Alice " + BOARD + " 0 64 0 north");
        assertEquals(List.of("[drop] 1 " + BOARD), drops(host.run("break Alice 0 65 0")), "the centre drops the item itself");
        assertEquals(0, boardCells(host));
    }

    @Test
    void boardInTheOlder3x3LayoutStillCountsAsWhole() {
        TestHost host = new TestHost();
        host.run("join Alice op", "fill -3 64 -1 3 67 -1 minecraft:stone");
        // Facing south, "right" is west: width -1 is x = 1, so part = height * 3 + width + 1.
        for (int height = 0; height < 3; height++) {
            for (int width = -1; width <= 1; width++) {
                // Each cell of the old layout is set one at a time, with its facing and
                // screen_part written into the state string.
                host.run("fill " + -width + " " + (64 + height) + " 0 " + -width + " " + (64 + height) + " 0 "
                        + BOARD + "[facing=south,screen_part=" + (height * 3 + width + 1) + "]");
            }
        }
        // Placing stone next to the board sends it a shape update.
        host.run("place Alice minecraft:stone 2 64 0 north", "tick 20");
        assertEquals(9, boardCells(host), "a shape update next to the old board leaves it standing");
        // Breaking one cell of the old layout removes all nine and drops one item.
        assertEquals(List.of("[drop] 1 " + BOARD), drops(host.run("break Alice 1 64 0")));
        assertEquals(0, boardCells(host));
    }
}
