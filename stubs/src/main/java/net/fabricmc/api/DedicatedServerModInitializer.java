// Stand-in for the Fabric loader's DedicatedServerModInitializer ("server" entrypoint); written from the project's calls.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
