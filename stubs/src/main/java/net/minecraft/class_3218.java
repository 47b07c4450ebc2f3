// Stand-in for the game's class_3218 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** A server level: a level that belongs to a server, ticks its entities and gives random ticks. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private class_18.Storage dataStorage = new class_18.Storage(null);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_5455 registries) {
        super(key, false, registries);
        this.server = server;
    }

    public MinecraftServer method_8503() { return server; }

    /** The players in this level. */
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e instanceof class_3222 p) players.add(p);
        }
        return players;
    }

    public Iterable<class_1297> method_27909() { return entityList(); }

    public class_1297 method_14190(java.util.UUID uuid) {
        for (class_1297 e : entityList()) {
            if (e.method_5667().equals(uuid)) return e;
        }
        return null;
    }

    /** The level's saved data (in memory unless the host gives a storage with a folder). */
    public class_18.Storage method_17983() { return dataStorage; }

    public void setDataStorage(class_18.Storage storage) { this.dataStorage = storage; }

    public void method_29199(long time) { setTimeOfDay(time); }

    public void method_27910(int clearTime, int rainTime, boolean raining, boolean thundering) {
        setWeather(clearTime, rainTime, raining, thundering);
    }

    /** Spawns particles (recorded for the host); returns how many were sent. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        record("particles " + particle + " x" + count + " at " + x + " " + y + " " + z);
        return count;
    }

    @Override
    public void tick() {
        super.tick();
        randomTicks(this);
    }
}
