// Stand-in for the Bukkit API: a player of the stand-in server. Its public fields are the state
// that the server's console sets and shows.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final Inventory inventory = new Inventory();
    public final List<PotionEffect> effects = new ArrayList<>();
    public boolean op, playedBefore;
    public double health = 20;
    public int food = 20, level;

    public Player(String name, Location location) {
        super(null, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        // Goes to the server log, not to a client as in Bukkit.
        Bukkit.getLogger().info("[to " + name + "] " + message);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Only 0 to 20, as the server allows. */
    public void setHealth(double health) {
        // Bukkit bounds health by the player's max health, which this stub fixes at 20.
        if (health < 0 || health > 20) throw new IllegalArgumentException("Health must be between 0 and 20, not " + health);
        this.health = health;
    }

    public void setFoodLevel(int food) {
        this.food = food;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return effects.add(effect);
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
