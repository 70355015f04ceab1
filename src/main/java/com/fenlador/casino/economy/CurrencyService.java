/*
 * Keeps money as physical items in the player's 36 main inventory slots, valued by the configured
 * denominations, which resolve() rebuilds from CasinoRuntime on every public call, so no state is
 * kept between calls. debit checks everything before it changes the inventory: the balance,
 * whether change can be made for the rest, and whether that change will fit. Only then does it
 * clear all currency and place the change. payout adds items to a copy of the inventory and writes
 * the copy back only when everything fits. Both write paths call setChanged after mutating.
 */
package com.fenlador.casino.economy;

import com.fenlador.casino.config.CasinoRuntime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Physical-item-only currency accounting on the player's main inventory. */
public final class CurrencyService {
    /**
     * Slots 0 to 35 are scanned by every method here; no other inventory slots are read or
     * written.
     */
    private static final int MAIN_INVENTORY_SIZE = 36;

    /**
     * Every failing result returns before the inventory is touched, so a refused debit leaves the
     * player's items as they were. On success, every currency stack is removed and the whole
     * remaining balance is issued again as fresh stacks, rather than only the coins needed being
     * taken.
     */
    public DebitResult debit(Player player, long amount) {
        if (amount <= 0) {
            return DebitResult.INVALID_AMOUNT;
        }
        Resolved resolved = resolve();
        if (!resolved.valid()) {
            return DebitResult.INVALID_CONFIGURATION;
        }
        Inventory inventory = player.getInventory();
        long balance = balance(inventory, resolved);
        if (balance < amount) {
            return DebitResult.INSUFFICIENT_FUNDS;
        }
        // The change is the full leftover balance. For example, with values 100 and 5, a balance
        // of 250 and an amount of 30 leave 220, which becomes one stack of two 100-items and one
        // stack of four 5-items.
        List<ItemStack> replacement = makeStacks(balance - amount, resolved);
        if (replacement == null) {
            return DebitResult.CANNOT_MAKE_CHANGE;
        }
        // Currency slots count as free because clearCurrency empties them before placement, so the
        // change only has to fit in empty slots plus the slots the old currency occupied.
        int availableSlots = availableAfterCurrencyRemoval(inventory, resolved);
        if (replacement.size() > availableSlots) {
            return DebitResult.NO_INVENTORY_SPACE_FOR_CHANGE;
        }
        // Clearing must come before placing, since placeInEmptySlots writes only into slots that
        // are empty at that moment.
        clearCurrency(inventory, resolved);
        placeInEmptySlots(inventory, replacement);
        inventory.setChanged();
        return DebitResult.SUCCESS;
    }

    /**
     * Zero succeeds without touching the inventory, and a negative amount fails. A false result
     * means nothing was written: the amount could not be split exactly into denominations, or it
     * does not fit.
     */
    public boolean payout(Player player, long amount) {
        if (amount == 0) {
            return true;
        }
        if (amount < 0) {
            return false;
        }
        Resolved resolved = resolve();
        if (!resolved.valid()) {
            return false;
        }
        Inventory inventory = player.getInventory();
        List<ItemStack> payout = makeStacks(amount, resolved);
        if (payout == null) {
            return false;
        }
        // The payout is inserted into copies of the stacks. If it does not fit, the copies are
        // thrown away and the real inventory is left unchanged.
        List<ItemStack> replacement = copyMainInventory(inventory);
        if (!insertAll(replacement, payout)) {
            return false;
        }
        for (int slot = 0; slot < MAIN_INVENTORY_SIZE; slot++) {
            inventory.setItem(slot, replacement.get(slot));
        }
        inventory.setChanged();
        return true;
    }

    /**
     * Returns 0 when the configuration is invalid, which looks the same as an empty wallet;
     * configurationValid tells the two cases apart.
     */
    public long balance(Player player) {
        Resolved resolved = resolve();
        return resolved.valid() ? balance(player.getInventory(), resolved) : 0L;
    }

    public boolean configurationValid() {
        return resolve().valid();
    }

    /**
     * An unknown item id or an empty denomination list gives a result marked invalid. The list is
     * sorted by value, highest first, which makeStacks relies on and which makes forItem return
     * the highest value when an item is listed twice.
     */
    private Resolved resolve() {
        List<ResolvedDenomination> values = new ArrayList<>();
        for (CurrencyDefinition definition : CasinoRuntime.get().denominations()) {
            if (!BuiltInRegistries.ITEM.containsKey(definition.itemId())) {
                return new Resolved(List.of(), false);
            }
            var item = BuiltInRegistries.ITEM.get(definition.itemId());
            values.add(new ResolvedDenomination(item, definition.value()));
        }
        values.sort(Comparator.comparingLong(ResolvedDenomination::value).reversed());
        return new Resolved(values, !values.isEmpty());
    }

    private long balance(Inventory inventory, Resolved resolved) {
        long result = 0L;
        for (int slot = 0; slot < MAIN_INVENTORY_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            ResolvedDenomination denomination = resolved.forItem(stack.getItem());
            if (denomination != null) {
                // addExact and multiplyExact throw ArithmeticException rather than wrapping when
                // the total exceeds the range of long.
                result = Math.addExact(result, Math.multiplyExact(denomination.value(), stack.getCount()));
            }
        }
        return result;
    }

    /**
     * Greedy split from the highest value down, chunked into stacks of at most the default max
     * size. For example, 137 with values 100 and 5 leaves a remainder of 2, so the result is null.
     * With a 64 limit, a count of 130 becomes stacks of 64, 64 and 2.
     */
    private List<ItemStack> makeStacks(long amount, Resolved resolved) {
        List<ItemStack> result = new ArrayList<>();
        long remaining = amount;
        for (ResolvedDenomination denomination : resolved.denominations()) {
            long count = remaining / denomination.value();
            remaining %= denomination.value();
            int maxStack = denomination.item().getDefaultMaxStackSize();
            while (count > 0) {
                int stackCount = (int) Math.min(count, maxStack);
                result.add(new ItemStack(denomination.item(), stackCount));
                count -= stackCount;
            }
        }
        return remaining == 0L ? result : null;
    }

    private int availableAfterCurrencyRemoval(Inventory inventory, Resolved resolved) {
        int slots = 0;
        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || resolved.forItem(stack.getItem()) != null) {
                slots++;
            }
        }
        return slots;
    }

    private List<ItemStack> copyMainInventory(Inventory inventory) {
        List<ItemStack> simulated = new ArrayList<>(MAIN_INVENTORY_SIZE);
        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            simulated.add(inventory.getItem(i).copy());
        }
        return simulated;
    }

    /**
     * Each payout stack first tops up matching stacks that are not full, then fills the first
     * empty slots. A stack counts as matching only if it has the same item and the same
     * components. Any list element may already have been changed when this returns false.
     */
    private boolean insertAll(List<ItemStack> simulated, List<ItemStack> payout) {
        for (ItemStack toAdd : payout) {
            int remaining = toAdd.getCount();
            for (ItemStack existing : simulated) {
                if (!ItemStack.isSameItemSameComponents(existing, toAdd)
                        || existing.getCount() >= existing.getMaxStackSize()) {
                    continue;
                }
                int moved = Math.min(remaining, existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                remaining -= moved;
                if (remaining == 0) {
                    break;
                }
            }
            while (remaining > 0) {
                int empty = firstEmpty(simulated);
                if (empty < 0) {
                    return false;
                }
                int moved = Math.min(remaining, toAdd.getMaxStackSize());
                simulated.set(empty, new ItemStack(toAdd.getItem(), moved));
                remaining -= moved;
            }
        }
        return true;
    }

    private int firstEmpty(List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private void clearCurrency(Inventory inventory, Resolved resolved) {
        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            if (resolved.forItem(inventory.getItem(i).getItem()) != null) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Fills empty slots in slot order. The exception can only happen if the slot check in debit
     * and the real inventory disagree.
     */
    private void placeInEmptySlots(Inventory inventory, List<ItemStack> stacks) {
        int cursor = 0;
        for (int i = 0; i < MAIN_INVENTORY_SIZE && cursor < stacks.size(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                inventory.setItem(i, stacks.get(cursor++));
            }
        }
        if (cursor != stacks.size()) {
            throw new IllegalStateException("Planned currency replacement did not fit");
        }
    }

    /**
     * Each value other than SUCCESS matches one early return in debit, in the order those checks
     * run.
     */
    public enum DebitResult {
        SUCCESS,
        INVALID_AMOUNT,
        INVALID_CONFIGURATION,
        INSUFFICIENT_FUNDS,
        CANNOT_MAKE_CHANGE,
        NO_INVENTORY_SPACE_FOR_CHANGE
    }

    private record ResolvedDenomination(Item item, long value) {
    }

    private record Resolved(List<ResolvedDenomination> denominations, boolean valid) {
        /**
         * Compares Item instances by reference and returns null for items that are not currency.
         */
        private ResolvedDenomination forItem(Item item) {
            for (ResolvedDenomination denomination : denominations) {
                if (denomination.item() == item) {
                    return denomination;
                }
            }
            return null;
        }
    }
}
