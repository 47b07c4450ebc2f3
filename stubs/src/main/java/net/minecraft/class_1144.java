// Stand-in for the game's class_1144 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sound manager: the sounds playing now. No audio is made; starts and ends are printed as
 * "[sound] ..." lines. A sound ends when it stops itself or, unless it loops, after
 * LENGTH_TICKS ticks (the stand-in knows no sound lengths).
 */
public class class_1144 {
    public static final int LENGTH_TICKS = 20;

    private final Map<class_1113, Integer> playing = new LinkedHashMap<>();

    public synchronized void method_4873(class_1113 sound) {
        playing.put(sound, 0);
        System.out.println("[sound] play " + sound);
    }

    public synchronized boolean method_4877(class_1113 sound) {
        return playing.containsKey(sound);
    }

    public synchronized void stop(class_1113 sound) {
        if (playing.remove(sound) != null) System.out.println("[sound] stop " + sound.sound().method_14833());
    }

    public synchronized int playingCount() {
        return playing.size();
    }

    /** Ticks every playing sound and drops the ones that stopped or ran out. */
    public void tick() {
        for (class_1113 sound : snapshot()) {
            sound.method_16896();
            synchronized (this) {
                Integer age = playing.get(sound);
                if (age == null) continue;
                if (sound.isStopped() || (!sound.looping() && age + 1 >= LENGTH_TICKS)) {
                    playing.remove(sound);
                    System.out.println("[sound] end " + sound.sound().method_14833());
                } else {
                    playing.put(sound, age + 1);
                }
            }
        }
    }

    private synchronized ArrayList<class_1113> snapshot() {
        return new ArrayList<>(playing.keySet());
    }
}
