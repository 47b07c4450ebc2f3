// Stand-in for the Fabric loader's ClientModInitializer ("client" entrypoint); written from the project's calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
