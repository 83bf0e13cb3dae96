/*
 * Holds only the provider, with no service, plug-in or priority.
 */
package org.bukkit.plugin;

/** Stand-in for a registered service. */
public class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() { return provider; }
}
