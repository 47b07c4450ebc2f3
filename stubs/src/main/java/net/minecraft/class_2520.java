// Stand-in for the game's class_2520 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte typeId();

    class_2520 method_10707();

    String method_10714();

    void write(DataOutput out) throws IOException;

    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return class_2481.of(in.readByte());
            case 3: return class_2497.of(in.readInt());
            case 4: return class_2503.method_23251(in.readLong());
            case 5: return class_2494.of(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) {
                    list.add(read(elementType, in));
                }
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(t, in));
                }
                return compound;
            }
            // Types 2, 7, 11 and 12 (short, byte array, int array and long array) reach this throw
            // here, though the game reads them.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
