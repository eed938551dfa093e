// Stand-in for Bukkit's Material, part of the stand-in server (stubs/): the materials this project names.
package org.bukkit;

public enum Material {
    STONE, PLAYER_HEAD
}
