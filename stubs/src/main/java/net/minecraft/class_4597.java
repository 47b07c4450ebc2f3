// Stand-in for the game's class_4597 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Buffer source: hands out a vertex consumer per render type. */
@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 renderType);

    /**
     * A source whose consumers print each finished quad, as one "[draw] quad" line with its four
     * transformed corners, and count the vertices per render type.
     */
    final class Recorder implements class_4597 {
        private final Map<class_1921, Printer> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 renderType) {
            return buffers.computeIfAbsent(renderType, Printer::new);
        }

        public int vertexCount(class_1921 renderType) {
            Printer printer = buffers.get(renderType);
            return printer == null ? 0 : printer.vertices;
        }
    }

    /** Collects vertices and prints every complete quad. */
    final class Printer implements class_4588 {
        private final class_1921 renderType;
        private final List<Vector3f> quad = new ArrayList<>();
        private Vector3f current = new Vector3f();
        private int vertices;

        Printer(class_1921 renderType) {
            this.renderType = renderType;
        }

        @Override
        public class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
            current = pose.transformPosition(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) { return this; }

        @Override
        public class_4588 method_22913(float u, float v) { return this; }

        @Override
        public class_4588 method_22922(int overlay) { return this; }

        @Override
        public class_4588 method_22916(int light) { return this; }

        @Override
        public class_4588 method_23763(Matrix3f normal, float x, float y, float z) { return this; }

        @Override
        public void method_1344() {
            vertices++;
            quad.add(current);
            if (quad.size() == 4) {
                StringBuilder line = new StringBuilder("[draw] quad ").append(renderType);
                for (Vector3f v : quad) {
                    line.append(String.format(Locale.ROOT, " (%.2f,%.2f,%.2f)", v.x, v.y, v.z));
                }
                System.out.println(line);
                quad.clear();
            }
        }
    }
}
