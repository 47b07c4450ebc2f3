// Stand-in for the game's class_4588 (intermediary name); plain state, not the game's code.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Vertex consumer: each call sets one attribute of the current vertex; method_1344 ends it. */
public interface class_4588 {
    class_4588 method_22918(Matrix4f pose, float x, float y, float z);

    class_4588 method_1336(int r, int g, int b, int a);

    default class_4588 method_22915(float r, float g, float b, float a) {
        return method_1336((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_22916(int light);

    class_4588 method_23763(Matrix3f normal, float x, float y, float z);

    void method_1344();
}
