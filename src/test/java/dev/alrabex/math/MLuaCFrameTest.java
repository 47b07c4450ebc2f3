/*
 * Exercises MLuaCFrame, a position plus a 3x3 rotation matrix. The tests cover Euler-angle round
 * trips, lookAt and the game's yaw and pitch conventions, lerp, conversion to and from Lua tables,
 * and the CFrame library called from a LuaJ script. components flattens a frame into x, y, z
 * followed by the matrix in row-major order, so whole frames compare with a single
 * assertArrayEquals.
 */
package dev.alrabex.math;

import org.junit.jupiter.api.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MLuaCFrameTest {
    /**
     * Absolute tolerance for values that pass through trigonometry.
     */
    private static final double EPS = 1e-9;

    private static double[] components(MLuaCFrame c) {
        return new double[] {c.x(), c.y(), c.z(), c.r00(), c.r01(), c.r02(),
                c.r10(), c.r11(), c.r12(), c.r20(), c.r21(), c.r22()};
    }

    @Test
    void eulerAnglesRoundTrip() {
        // Every ry here lies strictly inside plus or minus pi/2, away from the gimbal case tested
        // below.
        double[][] cases = {{0.3, -0.7, 1.2}, {-2.5, 0.4, -0.1}, {0, 0, 0}, {1.0, -1.4, 3.0}};
        for (double[] a : cases) {
            assertArrayEquals(a, MLuaCFrame.angles(a[0], a[1], a[2]).toEulerAnglesXYZ(), EPS);
        }
        // At ry = 90 degrees only rx + rz is defined; the angles still rebuild the same rotation.
        MLuaCFrame gimbal = MLuaCFrame.angles(0.5, Math.PI / 2, 0.25);
        double[] e = gimbal.toEulerAnglesXYZ();
        // Matrices are compared here, not angles, because the angles that come back may differ
        // from the inputs.
        assertArrayEquals(components(gimbal), components(MLuaCFrame.angles(e[0], e[1], e[2])), EPS);
    }

    @Test
    void lookAtPointsAtTargetWithGameYawAndPitch() {
        // From (1,2,3) to (4,6,3) the offset is (3,4,0), with length 5, so the unit look vector is
        // (0.6,0.8,0) and the position stays at the eye.
        MLuaCFrame cf = MLuaCFrame.lookAt(1, 2, 3, 4, 6, 3);
        assertArrayEquals(new double[] {0.6, 0.8, 0}, cf.lookVector(), EPS);
        assertArrayEquals(new double[] {1, 2, 3}, new double[] {cf.x(), cf.y(), cf.z()}, EPS);

        // Game convention: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down.
        assertEquals(0f, MLuaCFrame.lookAt(0, 0, 0, 0, 0, 5).minecraftYaw(), 1e-4);
        assertEquals(90f, MLuaCFrame.lookAt(0, 0, 0, -5, 0, 0).minecraftYaw(), 1e-4);
        assertEquals(90f, MLuaCFrame.lookAt(0, 10, 0, 0, 0, 0).minecraftPitch(), 1e-4);
        // The target (0,1,-1) is one unit up over one unit of horizontal distance, a 45 degree
        // upward look, which is -45 because positive pitch looks down.
        assertEquals(-45f, MLuaCFrame.lookAt(0, 0, 0, 0, 1, -1).minecraftPitch(), 1e-4);

        double yaw = Math.toRadians(-120), pitch = Math.toRadians(30);
        // The look direction is built from yaw -120 and pitch 30 using the components x =
        // -sin(yaw)cos(pitch), y = -sin(pitch) and z = cos(yaw)cos(pitch), and both angles must
        // come back out.
        MLuaCFrame entity = MLuaCFrame.fromEntity(5, 64, -5,
                -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        assertEquals(-120f, entity.minecraftYaw(), 1e-4);
        assertEquals(30f, entity.minecraftPitch(), 1e-4);

        // Looking straight down or up keeps the yaw, as just short of it.
        for (double p : new double[] {90, -90, 90 - 3e-5}) {
            MLuaCFrame straight = MLuaCFrame.fromYawPitch(30, p);
            assertEquals(30f, straight.minecraftYaw(), 1e-3);
            assertEquals(p, straight.minecraftPitch(), 1e-4);
        }
    }

    @Test
    void lerpHalfwayInterpolatesPositionAndRotation() {
        MLuaCFrame from = MLuaCFrame.angles(0, 0, 0);
        // Rows (0,0,1), (0,1,0) and (-1,0,0) form this rotation, so the halfway frame should turn
        // 45 degrees about Y.
        MLuaCFrame to = new MLuaCFrame(10, -4, 2, 0, 0, 1, 0, 1, 0, -1, 0, 0); // Ry(90 degrees)
        MLuaCFrame half = from.lerp(to, 0.5);
        // Half of (10,-4,2) from the origin.
        assertArrayEquals(new double[] {5, -2, 1}, new double[] {half.x(), half.y(), half.z()}, EPS);
        assertArrayEquals(new double[] {0, Math.PI / 4, 0}, half.toEulerAnglesXYZ(), EPS);
        // At t = 1 the result must equal the target frame, component for component.
        assertArrayEquals(components(to), components(from.lerp(to, 1)), EPS);
    }

    @Test
    void toLuaAndFromLuaRoundTrip() {
        MLuaCFrame rotated = MLuaCFrame.angles(0.2, -1.1, 2.7);
        // A fractional and a large coordinate with a non-trivial rotation, so the exact comparison
        // below covers every field.
        MLuaCFrame original = new MLuaCFrame(1.5, -2, 300, rotated.r00(), rotated.r01(), rotated.r02(),
                rotated.r10(), rotated.r11(), rotated.r12(), rotated.r20(), rotated.r21(), rotated.r22());
        LuaTable table = original.toLua();
        // The __type tag is what isCFrame checks, so a Vector3 table is rejected.
        assertEquals("CFrame", table.get("__type").tojstring());
        assertTrue(MLuaCFrame.isCFrame(table));
        assertFalse(MLuaCFrame.isCFrame(MLuaVector.vector3(1, 2, 3)));
        // A delta of 0 requires the table round trip to be exact.
        assertArrayEquals(components(original), components(MLuaCFrame.fromLua(table)), 0);
        // LookVector is stored on the table as a vector, and MLuaCFrame.vector reads it back into
        // an array.
        assertArrayEquals(original.lookVector(), MLuaCFrame.vector(table.get("LookVector")), 0);
    }

    @Test
    void cframeGlobalFromScript() {
        Globals globals = JsePlatform.standardGlobals();
        globals.set("CFrame", MLuaCFrame.library());
        // Vector3 is a bare table whose new builds MLuaVector.vector3 values, which is enough for
        // the script's calls.
        LuaTable vector3 = new LuaTable();
        vector3.set("new", new VarArgFunction() {
            @Override public Varargs invoke(Varargs a) {
                return MLuaVector.vector3(a.optdouble(1, 0), a.optdouble(2, 0), a.optdouble(3, 0));
            }
        });
        globals.set("Vector3", vector3);
        Varargs r = globals.load(String.join("\n",
                "local a = CFrame.new(1, 2, 3) * CFrame.Angles(0, math.pi / 2, 0)",
                "local p = a:PointToWorldSpace(Vector3.new(0, 0, -1))",
                "local back = a:PointToObjectSpace(p)",
                "local x, y, z, r00 = (a * a:Inverse()):GetComponents()",
                "local b = CFrame.new(Vector3.new(4, 5, 6))",
                "local rel = a:ToObjectSpace(a:ToWorldSpace(b))",
                "local look = CFrame.lookAt(Vector3.new(0, 80, 0), Vector3.new(10, 80, 10)).LookVector",
                "local moved = a + Vector3.new(1, 0, 0)",
                "local ok = pcall(function() return a * 5 end)",
                "return p.X, p.Y, p.Z, back.Z, x + y + z, r00, rel.X, look.X, look.Z, moved.X, ok,",
                "  CFrame.fromEulerAnglesXYZ == CFrame.Angles, CFrame.identity.LookVector.Z,",
                "  a:Lerp(CFrame.new(3, 2, 3), 0.5).X")).invoke();
        // a is translation (1,2,3) times Ry(90), which maps (0,0,-1) to (-1,0,0), so p is (0,2,3)
        // and going back to object space gives Z = -1. a * a:Inverse() is the identity, so the
        // components sum to 0 and r00 is 1. rel.X is 4, and looking from (0,80,0) toward
        // (10,80,10) gives sqrt(0.5) on X and Z. moved.X is 1+1 = 2, and the lerp X is (1+3)/2 =
        // 2.
        double[] expected = {0, 2, 3, -1, 0, 1, 4, Math.sqrt(0.5), Math.sqrt(0.5), 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], r.arg(i + 1).todouble(), EPS, "result " + (i + 1));
        }
        // Multiplying a CFrame by a plain number raises an error, so pcall returns false.
        assertFalse(r.arg(11).toboolean());
        // Lua compares functions by reference, so both names hold one function.
        assertTrue(r.arg(12).toboolean());
        // The identity frame looks along -Z.
        assertEquals(-1, r.arg(13).todouble(), EPS);
        assertEquals(2, r.arg(14).todouble(), EPS);
    }
}
