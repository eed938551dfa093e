// Stand-in for Mojang authlib's Property, part of the stand-in server (stubs/).
package com.mojang.authlib.properties;

/**
 * This holds a name and a value with no accessors, unlike authlib's Property.
 */
public class Property {
    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
