// Stand-in for the Bukkit API: a block of the flat world, solid from y 0 to 63.
package org.bukkit.block;

public record Block(int x, int y, int z) {

    public boolean isEmpty() {
        return y < 0 || y > 63;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
