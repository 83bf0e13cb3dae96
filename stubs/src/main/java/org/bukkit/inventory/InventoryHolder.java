package org.bukkit.inventory;

/** Stand-in for an inventory's owner; ArenaMaker's menus have none. */
public interface InventoryHolder {
}
