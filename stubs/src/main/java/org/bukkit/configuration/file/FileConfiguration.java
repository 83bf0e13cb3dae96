package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

/** Stand-in for a configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {

    public abstract void save(File file) throws IOException;
}
