package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the services manager, through which Vault's economy is found. */
public class ServicesManager {

    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        // A later registration replaces the earlier.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    /** Null when nothing provides the service. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
