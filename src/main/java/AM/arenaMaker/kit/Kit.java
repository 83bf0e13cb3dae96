/*
 * Stores a loadout as item arrays plus a list of potion effects, and moves it between a player's
 * inventory and a YAML section. Stacks are cloned one by one on the way in (setters,
 * loadFromPlayer) and again on the way out in apply, so the kit and a player's inventory never
 * share stack objects. getItems and getArmor hand out the stored arrays themselves. save writes
 * items as lists of ItemStack objects and effects as colon-separated strings, and load parses both
 * back.
 */
package AM.arenaMaker.kit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A named loadout of inventory items, armor and potion effects. The icon is kept as a material
 * name and turned into a fresh stack on every getIconItem call.
 */
public class Kit {

    /**
     * Used for new kits, for a missing icon key and for a stored name that matches no material.
     */
    private static final Material DEFAULT_ICON = Material.DIAMOND_SWORD;

    private final String id;
    private String name;
    /**
     * Kept as text, so setIcon accepts any string; the name is checked only when getIconItem runs.
     */
    private String icon;
    /**
     * These start as empty arrays rather than null, so copy and save work before anything is
     * loaded.
     */
    private ItemStack[] items = new ItemStack[0];
    private ItemStack[] armor = new ItemStack[0];
    private final List<PotionEffect> effects = new ArrayList<>();

    public Kit(String id) {
        this.id = id;
        this.name = id;
        this.icon = DEFAULT_ICON.name();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    public ItemStack[] getItems() { return items; }
    public void setItems(ItemStack[] items) { this.items = copy(items); }
    public ItemStack[] getArmor() { return armor; }
    public void setArmor(ItemStack[] armor) { this.armor = copy(armor); }
    public List<PotionEffect> getEffects() { return effects; }

    /**
     * A name that is no material falls back to the default icon.
     */
    public ItemStack getIconItem() {
        Material material = icon != null ? Material.getMaterial(icon) : null;
        // Returns a new stack on each call, so callers can change it freely.
        return new ItemStack(material != null ? material : DEFAULT_ICON);
    }

    public void loadFromPlayer(Player player) {
        // Both arrays are cloned, so later inventory changes do not alter the kit.
        items = copy(player.getInventory().getContents());
        armor = copy(player.getInventory().getArmorContents());
    }

    public void apply(Player player) {
        // Clearing first means slots the kit leaves empty end up empty.
        player.getInventory().clear();
        // Copies again so the player's stacks never share objects with the kit.
        player.getInventory().setContents(copy(items));
        player.getInventory().setArmorContents(copy(armor));
        for (PotionEffect effect : effects) {
            // Effects are added on top of whatever the player already has; none are removed first.
            player.addPotionEffect(effect);
        }
    }

    private static ItemStack[] copy(ItemStack[] source) {
        ItemStack[] result = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            // Null slots stay null; every other stack is cloned.
            result[i] = source[i] != null ? source[i].clone() : null;
        }
        return result;
    }

    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("icon", icon);
        // Null slots are kept in the list, so each stack keeps its index.
        section.set("items", Arrays.asList(items));
        section.set("armor", Arrays.asList(armor));
        List<String> effectList = new ArrayList<>();
        for (PotionEffect effect : effects) {
            // Example: a SPEED effect lasting 600 ticks at amplifier 1 is written as SPEED:600:1.
            effectList.add(effect.getType().getName() + ":" + effect.getDuration() + ":" + effect.getAmplifier());
        }
        section.set("effects", effectList);
    }

    public static Kit load(String id, ConfigurationSection section) {
        Kit kit = new Kit(id);
        kit.name = section.getString("name", id);
        kit.icon = section.getString("icon", DEFAULT_ICON.name());
        kit.items = loadItems(section.getList("items"));
        kit.armor = loadItems(section.getList("armor"));
        // Effects are stored as "TYPE:duration:amplifier", as in ShopItem.
        for (String effectStr : section.getStringList("effects")) {
            // Entries with fewer than three parts, or with an unknown type, are skipped. A
            // duration or amplifier that is not a number throws NumberFormatException and stops
            // the load.
            String[] parts = effectStr.split(":");
            if (parts.length >= 3) {
                PotionEffectType type = PotionEffectType.getByName(parts[0]);
                if (type != null) {
                    kit.effects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                }
            }
        }
        return kit;
    }

    private static ItemStack[] loadItems(List<?> list) {
        if (list == null) return new ItemStack[0];
        ItemStack[] result = new ItemStack[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Anything that is not an ItemStack, null included, leaves its slot null, so indexes
            // match the saved list.
            if (list.get(i) instanceof ItemStack stack) result[i] = stack;
        }
        return result;
    }
}
