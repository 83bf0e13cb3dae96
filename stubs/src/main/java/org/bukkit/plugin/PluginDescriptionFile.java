/*
 * Reads plugin.yml without validation: a missing name, version or main yields the text null, where
 * Bukkit rejects the file with an InvalidDescriptionException.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for a plug-in's plugin.yml: name, main class, version, authors and commands. */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        this.yaml = loaded != null ? loaded : new LinkedHashMap<>();
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.yaml = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** "author" first, then every entry of "authors". */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(String.valueOf(yaml.get("author")));
        if (yaml.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        return authors;
    }

    /** Command name to its entries (description, usage, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : Map.of();
    }
}
