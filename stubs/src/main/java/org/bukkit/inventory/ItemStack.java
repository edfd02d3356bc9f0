// Stand-in for the Bukkit API: a stack of one material with a damage (data) value.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack {

    final Material type;
    int amount;
    final short damage;

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    /** The map that the config saves, naming its kind. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        map.put("damage", damage);
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        return new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), ((Number) map.get("damage")).shortValue());
    }

    @Override
    public String toString() {
        return type + " x " + amount + (damage == 0 ? "" : " (damage " + damage + ")");
    }
}
