// Part of the stand-in server (stubs/): an item's meta, with the private profile field that a skull's
// texture is set through.
package org.bukkit.craftbukkit.v1_20_R3;

import com.mojang.authlib.GameProfile;

import org.bukkit.inventory.meta.SkullMeta;

public class StandInItemMeta implements SkullMeta {
    private String displayName;
    private GameProfile profile;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }
}
