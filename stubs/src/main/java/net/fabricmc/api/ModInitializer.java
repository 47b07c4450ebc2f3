// Stand-in for the Fabric loader's ModInitializer ("main" entrypoint); written from the project's calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
