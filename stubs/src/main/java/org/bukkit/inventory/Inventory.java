// Stand-in for the Bukkit API: a player's 36 slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Inventory {

    private final ItemStack[] slots = new ItemStack[36];

    /** Fills matching stacks up to 64, then empty slots; returns, by argument index, what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.amount;
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && amount > 0; s++) {
                    if (pass == 0 && slots[s] != null && slots[s].type == item.type && slots[s].damage == item.damage) {
                        // Every material stacks to 64 here; Bukkit uses each material's own max
                        // stack size.
                        int put = Math.min(amount, 64 - slots[s].amount);
                        slots[s].amount += put;
                        amount -= put;
                    } else if (pass == 1 && slots[s] == null) {
                        slots[s] = new ItemStack(item.type, Math.min(amount, 64), item.damage);
                        amount -= slots[s].amount;
                    }
                }
            }
            if (amount > 0) left.put(i, new ItemStack(item.type, amount, item.damage));
        }
        return left;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public String toString() {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : slots) if (stack != null) stacks.add(stack);
        return stacks.toString();
    }
}
