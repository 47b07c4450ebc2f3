// Stand-in for the Fabric loader's PreLaunchEntrypoint ("preLaunch" entrypoint); written from the project's calls.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
