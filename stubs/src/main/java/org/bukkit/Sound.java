// Stand-in for Bukkit's Sound, part of the stand-in server (stubs/): the 1.20 sounds config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_ANVIL_LAND
}
