package org.bukkit.metadata;

/** Stand-in for a value a plug-in attached to an entity. */
public interface MetadataValue {
    Object value();

    int asInt();

    String asString();
}
