package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration, read and written by snakeyaml. ItemStack values are
 * written as maps tagged with "==" and read back as ItemStacks.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final String TYPE_KEY = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            Bukkit.getServer().log("[Server] SEVERE Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public void load(Reader reader) {
        values.clear();
        Object root = new Yaml().load(reader);
        // A root that is not a map leaves the configuration empty here; Bukkit throws
        // InvalidConfigurationException instead.
        if (root instanceof Map<?, ?> map) {
            map.forEach((k, v) -> values.put(String.valueOf(k), fromPlain(v)));
        }
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toPlain(this), writer);
        }
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) map.put(key, toPlain(section.get(key)));
            return map;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(TYPE_KEY, ItemStack.class.getName());
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object o : list) result.add(toPlain(o));
            return result;
        }
        return value;
    }

    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (ItemStack.class.getName().equals(map.get(TYPE_KEY))) return ItemStack.deserialize(map);
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((k, v) -> section.set(String.valueOf(k), fromPlain(v)));
            return section;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object o : list) result.add(fromPlain(o));
            return result;
        }
        return value;
    }
}
