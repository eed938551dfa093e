// Stand-in for Bukkit's Block, part of the stand-in server (stubs/).
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
