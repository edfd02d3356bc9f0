// Stand-in for the Bukkit API: a chunk of 16 × 16 columns at chunk coordinates x, z.
package org.bukkit;

import org.bukkit.block.Block;

public record Chunk(World world, int x, int z) {

    /** Takes coordinates inside the chunk. */
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt(x * 16 + bx, y, z * 16 + bz);
    }
}
