package org.bukkit;

/** Stand-in for particle types; the stand-in draws no particles. */
public enum Particle {
    DUST;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
