/*
 * Metadata value whose asInt throws on non-numeric text, where Bukkit returns 0.
 */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** Stand-in for a fixed metadata value owned by a plug-in. */
public class FixedMetadataValue implements MetadataValue {

    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override public Object value() { return value; }
    @Override public int asInt() { return value instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(value)); }
    @Override public String asString() { return String.valueOf(value); }
}
