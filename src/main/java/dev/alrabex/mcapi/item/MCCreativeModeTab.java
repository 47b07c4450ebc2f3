package dev.alrabex.mcapi.item;

import dev.alrabex.mcapi.core.MCResourceLocation;

/**
 * Creative tab with a display name and a registry name.
 */
public interface MCCreativeModeTab {

    String getDisplayName();
    MCResourceLocation getRegistryName();

    /** Entry point for creating a {@link MCCreativeModeTab} instance. Use {@code .withDisplayName(...)}, {@code .withRegistryName(...)}, and {@code .build()} to configure and obtain the tab. */
    static Builder builder() { return new Builder(); }

    class Builder {
        private String displayName;
        private MCResourceLocation registryName;

        public Builder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder withRegistryName(MCResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }

        public MCCreativeModeTab build() {
            // Values are copied at build time, so later with-calls on the same builder leave tabs
            // already built unchanged; fields never set stay null.
            String name = displayName;
            MCResourceLocation reg = registryName;
            return new MCCreativeModeTab() {
                @Override public String getDisplayName() { return name; }
                @Override public MCResourceLocation getRegistryName() { return reg; }
            };
        }
    }
}
