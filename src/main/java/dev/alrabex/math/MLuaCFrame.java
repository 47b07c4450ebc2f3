package dev.alrabex.math;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

import java.util.function.Function;

/**
 * Immutable transform: a position and a 3x3 rotation matrix stored row by row (r01 is row 0,
 * column 1). The columns are the right, up and backward axes, so the look vector is the negated
 * third column and the identity looks toward -Z.
 *
 * <p>In Lua a CFrame is a table carrying __type, Position, X/Y/Z and the three basis vectors; its
 * methods and operators come from a shared metatable. {@link #fromLua} rebuilds the value from
 * Position and the basis vectors, so toLua followed by fromLua gives back the same numbers.
 */
public final class MLuaCFrame {
    private static final double EPSILON = 1.0e-9;
    private static final MLuaCFrame IDENTITY = new MLuaCFrame(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1);
    private static final LuaTable METATABLE = metatable();

    private final double x, y, z;
    private final double r00, r01, r02;
    private final double r10, r11, r12;
    private final double r20, r21, r22;

    public MLuaCFrame(double x, double y, double z,
                      double r00, double r01, double r02,
                      double r10, double r11, double r12,
                      double r20, double r21, double r22) {
        this.x = x; this.y = y; this.z = z;
        this.r00 = r00; this.r01 = r01; this.r02 = r02;
        this.r10 = r10; this.r11 = r11; this.r12 = r12;
        this.r20 = r20; this.r21 = r21; this.r22 = r22;
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public double r00() { return r00; }
    public double r01() { return r01; }
    public double r02() { return r02; }
    public double r10() { return r10; }
    public double r11() { return r11; }
    public double r12() { return r12; }
    public double r20() { return r20; }
    public double r21() { return r21; }
    public double r22() { return r22; }

    // ── Construction ──────────────────────────────────────────────────

    /**
     * Rotation Rx(rx) * Ry(ry) * Rz(rz), angles in radians, at the origin.
     */
    public static MLuaCFrame angles(double rx, double ry, double rz) {
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        return new MLuaCFrame(0, 0, 0,
                cy * cz, -cy * sz, sy,
                cx * sz + sx * sy * cz, cx * cz - sx * sy * sz, -sx * cy,
                sx * sz - cx * sy * cz, sx * cz + cx * sy * sz, cx * cy);
    }

    /**
     * A transform at (px, py, pz) whose look vector points at (tx, ty, tz), with world +Y as up.
     * When both points coincide the rotation is the identity.
     */
    public static MLuaCFrame lookAt(double px, double py, double pz, double tx, double ty, double tz) {
        return lookAlong(px, py, pz, tx - px, ty - py, tz - pz);
    }

    /**
     * The transform of an entity or camera at (x, y, z) looking along the given view vector, as
     * the game reports it.
     */
    public static MLuaCFrame fromEntity(double x, double y, double z, double lookX, double lookY, double lookZ) {
        return lookAlong(x, y, z, lookX, lookY, lookZ);
    }

    /**
     * Rotation at the origin for a game yaw and pitch in degrees: the result's minecraftYaw and
     * minecraftPitch give them back.
     */
    static MLuaCFrame fromYawPitch(double yawDegrees, double pitchDegrees) {
        double yaw = Math.toRadians(yawDegrees), pitch = Math.toRadians(pitchDegrees);
        double cp = Math.cos(pitch);
        if (Math.abs(cp) < 1.0e-6) {
            double sy = Math.sin(yaw), cy = Math.cos(yaw), sp = Math.sin(pitch);
            return new MLuaCFrame(0, 0, 0,
                    -cy, -sy * sp, sy * cp,
                    0, cp, sp,
                    -sy, cy * sp, -cy * cp);
        }
        return lookAlong(0, 0, 0, -Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    private static MLuaCFrame lookAlong(double px, double py, double pz, double dx, double dy, double dz) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < EPSILON) {
            return new MLuaCFrame(px, py, pz, 1, 0, 0, 0, 1, 0, 0, 0, 1);
        }
        double lx = dx / len, ly = dy / len, lz = dz / len;
        // right = look x up, with up = +Y. Looking (nearly) straight up or down leaves no
        // horizontal direction, so a Z up is used there, which keeps the yaw at 0.
        double rx = -lz, ry = 0, rz = lx;
        double rlen = Math.sqrt(rx * rx + rz * rz);
        if (rlen < 1.0e-6) {
            double uz = ly < 0 ? 1 : -1;
            rx = ly * uz; ry = -lx * uz; rz = 0;
            rlen = Math.sqrt(rx * rx + ry * ry);
        }
        rx /= rlen; ry /= rlen; rz /= rlen;
        // up = right x look
        double upx = ry * lz - rz * ly, upy = rz * lx - rx * lz, upz = rx * ly - ry * lx;
        return new MLuaCFrame(px, py, pz,
                rx, upx, -lx,
                ry, upy, -ly,
                rz, upz, -lz);
    }

    // ── Queries ───────────────────────────────────────────────────────

    public double[] lookVector() {
        return new double[] {-r02, -r12, -r22};
    }

    /**
     * Angles (rx, ry, rz) in radians such that angles(rx, ry, rz) has this rotation. At ry = +-90
     * degrees rz is taken as 0.
     */
    public double[] toEulerAnglesXYZ() {
        double ry = Math.asin(Math.max(-1.0, Math.min(1.0, r02)));
        if (Math.abs(r02) < 1.0 - 1.0e-12) {
            return new double[] {Math.atan2(-r12, r22), ry, Math.atan2(-r01, r00)};
        }
        return new double[] {Math.atan2(r21, r11), ry, 0.0};
    }

    /**
     * Game yaw in degrees: 0 faces +Z and 90 faces -X. When looking straight up or down the yaw
     * comes from the right vector.
     */
    public float minecraftYaw() {
        double lx = -r02, lz = -r22;
        if (Math.abs(lx) > 1.0e-7 || Math.abs(lz) > 1.0e-7) {
            return (float) Math.toDegrees(Math.atan2(-lx, lz));
        }
        return (float) Math.toDegrees(Math.atan2(-r20, -r00));
    }

    /**
     * Game pitch in degrees: positive looks down.
     */
    public float minecraftPitch() {
        double ly = -r12;
        return (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -ly))));
    }

    // ── Algebra ───────────────────────────────────────────────────────

    /**
     * Position moves linearly and the rotation turns along the shortest arc (quaternion slerp).
     * Alpha is not clamped for the position.
     */
    public MLuaCFrame lerp(MLuaCFrame goal, double alpha) {
        double[] a = quaternion();
        double[] b = goal.quaternion();
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        if (dot < 0) {
            for (int i = 0; i < 4; i++) b[i] = -b[i];
            dot = -dot;
        }
        double wa, wb;
        if (dot > 0.9995) {
            wa = 1 - alpha;
            wb = alpha;
        } else {
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            wa = Math.sin((1 - alpha) * theta) / sin;
            wb = Math.sin(alpha * theta) / sin;
        }
        double[] q = new double[4];
        for (int i = 0; i < 4; i++) q[i] = wa * a[i] + wb * b[i];
        return fromQuaternion(
                x + (goal.x - x) * alpha,
                y + (goal.y - y) * alpha,
                z + (goal.z - z) * alpha,
                q);
    }

    /** this * other: other's transform expressed in this frame. */
    private MLuaCFrame multiply(MLuaCFrame o) {
        double[] p = rotate(o.x, o.y, o.z);
        return new MLuaCFrame(x + p[0], y + p[1], z + p[2],
                r00 * o.r00 + r01 * o.r10 + r02 * o.r20, r00 * o.r01 + r01 * o.r11 + r02 * o.r21, r00 * o.r02 + r01 * o.r12 + r02 * o.r22,
                r10 * o.r00 + r11 * o.r10 + r12 * o.r20, r10 * o.r01 + r11 * o.r11 + r12 * o.r21, r10 * o.r02 + r11 * o.r12 + r12 * o.r22,
                r20 * o.r00 + r21 * o.r10 + r22 * o.r20, r20 * o.r01 + r21 * o.r11 + r22 * o.r21, r20 * o.r02 + r21 * o.r12 + r22 * o.r22);
    }

    private MLuaCFrame inverse() {
        double[] p = rotateInverse(-x, -y, -z);
        return new MLuaCFrame(p[0], p[1], p[2],
                r00, r10, r20,
                r01, r11, r21,
                r02, r12, r22);
    }

    private double[] rotate(double vx, double vy, double vz) {
        return new double[] {
                r00 * vx + r01 * vy + r02 * vz,
                r10 * vx + r11 * vy + r12 * vz,
                r20 * vx + r21 * vy + r22 * vz};
    }

    /** Multiplies by the transpose, which is the inverse of a rotation. */
    private double[] rotateInverse(double vx, double vy, double vz) {
        return new double[] {
                r00 * vx + r10 * vy + r20 * vz,
                r01 * vx + r11 * vy + r21 * vz,
                r02 * vx + r12 * vy + r22 * vz};
    }

    /** Unit quaternion (w, x, y, z) of the rotation. */
    private double[] quaternion() {
        double w, qx, qy, qz;
        double trace = r00 + r11 + r22;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            w = 0.25 * s; qx = (r21 - r12) / s; qy = (r02 - r20) / s; qz = (r10 - r01) / s;
        } else if (r00 > r11 && r00 > r22) {
            double s = Math.sqrt(1.0 + r00 - r11 - r22) * 2;
            w = (r21 - r12) / s; qx = 0.25 * s; qy = (r01 + r10) / s; qz = (r02 + r20) / s;
        } else if (r11 > r22) {
            double s = Math.sqrt(1.0 + r11 - r00 - r22) * 2;
            w = (r02 - r20) / s; qx = (r01 + r10) / s; qy = 0.25 * s; qz = (r12 + r21) / s;
        } else {
            double s = Math.sqrt(1.0 + r22 - r00 - r11) * 2;
            w = (r10 - r01) / s; qx = (r02 + r20) / s; qy = (r12 + r21) / s; qz = 0.25 * s;
        }
        return new double[] {w, qx, qy, qz};
    }

    private static MLuaCFrame fromQuaternion(double px, double py, double pz, double[] q) {
        double n = Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        double w = q[0] / n, qx = q[1] / n, qy = q[2] / n, qz = q[3] / n;
        return new MLuaCFrame(px, py, pz,
                1 - 2 * (qy * qy + qz * qz), 2 * (qx * qy - qz * w), 2 * (qx * qz + qy * w),
                2 * (qx * qy + qz * w), 1 - 2 * (qx * qx + qz * qz), 2 * (qy * qz - qx * w),
                2 * (qx * qz - qy * w), 2 * (qy * qz + qx * w), 1 - 2 * (qx * qx + qy * qy));
    }

    // ── Lua bridge ────────────────────────────────────────────────────

    public static boolean isCFrame(LuaValue value) {
        return value.istable() && "CFrame".equals(value.get("__type").optjstring(null));
    }

    /**
     * Reads a CFrame table. The position comes from Position, or from X/Y/Z when Position is
     * absent; a missing basis vector keeps its identity axis.
     */
    public static MLuaCFrame fromLua(LuaValue value) {
        if (!isCFrame(value)) {
            throw new LuaError("[MLua] Expected CFrame, got " + value.typename());
        }
        LuaValue position = value.get("Position");
        double[] p = position.istable() ? vector(position) : vector(value);
        double[] right = axis(value, "RightVector", 1, 0, 0);
        double[] up = axis(value, "UpVector", 0, 1, 0);
        double[] look = axis(value, "LookVector", 0, 0, -1);
        return new MLuaCFrame(p[0], p[1], p[2],
                right[0], up[0], -look[0],
                right[1], up[1], -look[1],
                right[2], up[2], -look[2]);
    }

    private static double[] axis(LuaValue table, String key, double dx, double dy, double dz) {
        LuaValue v = table.get(key);
        return v.istable() ? vector(v) : new double[] {dx, dy, dz};
    }

    /**
     * X, Y and Z of a Vector3 table; the lowercase keys are read when the uppercase ones are not
     * numbers.
     */
    public static double[] vector(LuaValue value) {
        if (!value.istable()) {
            throw new LuaError("[MLua] Expected Vector3, got " + value.typename());
        }
        return new double[] {component(value, "X", "x"), component(value, "Y", "y"), component(value, "Z", "z")};
    }

    private static double component(LuaValue table, String upper, String lower) {
        LuaValue v = table.get(upper);
        if (!v.isnumber()) v = table.get(lower);
        if (!v.isnumber()) throw new LuaError("[MLua] Vector3 is missing " + upper);
        return v.todouble();
    }

    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "CFrame");
        t.set("Position", MLuaVector.vector3(x, y, z));
        t.set("X", x);
        t.set("Y", y);
        t.set("Z", z);
        t.set("LookVector", MLuaVector.vector3(-r02, -r12, -r22));
        t.set("RightVector", MLuaVector.vector3(r00, r10, r20));
        t.set("UpVector", MLuaVector.vector3(r01, r11, r21));
        t.setmetatable(METATABLE);
        return t;
    }

    /** The global CFrame table. */
    public static LuaTable library() {
        LuaTable lib = new LuaTable();
        lib.set("new", fn(args -> {
            if (args.arg1().istable()) {
                double[] p = vector(args.arg1());
                return translation(p[0], p[1], p[2]).toLua();
            }
            return translation(args.optdouble(1, 0), args.optdouble(2, 0), args.optdouble(3, 0)).toLua();
        }));
        lib.set("Angles", fn(args -> angles(args.optdouble(1, 0), args.optdouble(2, 0), args.optdouble(3, 0)).toLua()));
        lib.set("fromEulerAnglesXYZ", lib.get("Angles"));
        lib.set("lookAt", fn(args -> {
            double[] p = vector(args.arg(1));
            double[] t = vector(args.arg(2));
            return lookAt(p[0], p[1], p[2], t[0], t[1], t[2]).toLua();
        }));
        lib.set("lookAlong", fn(args -> {
            double[] p = vector(args.arg(1));
            double[] d = vector(args.arg(2));
            return lookAlong(p[0], p[1], p[2], d[0], d[1], d[2]).toLua();
        }));
        // Game yaw and pitch, as in player.Rotation: degrees here, radians in the second form.
        lib.set("fromYawPitch", fn(args -> fromYawPitch(args.checkdouble(1), args.checkdouble(2)).toLua()));
        lib.set("fromYawPitchRadians", fn(args -> fromYawPitch(Math.toDegrees(args.checkdouble(1)), Math.toDegrees(args.checkdouble(2))).toLua()));
        lib.set("identity", IDENTITY.toLua());
        return lib;
    }

    private static MLuaCFrame translation(double x, double y, double z) {
        return new MLuaCFrame(x, y, z, 1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    private static LuaTable metatable() {
        LuaTable methods = new LuaTable();
        methods.set("Inverse", fn(args -> fromLua(args.arg(1)).inverse().toLua()));
        methods.set("Lerp", fn(args -> fromLua(args.arg(1)).lerp(fromLua(args.arg(2)), args.checkdouble(3)).toLua()));
        methods.set("ToWorldSpace", fn(args -> fromLua(args.arg(1)).multiply(fromLua(args.arg(2))).toLua()));
        methods.set("ToObjectSpace", fn(args -> fromLua(args.arg(1)).inverse().multiply(fromLua(args.arg(2))).toLua()));
        methods.set("PointToWorldSpace", fn(args -> {
            MLuaCFrame cf = fromLua(args.arg(1));
            double[] v = vector(args.arg(2));
            double[] r = cf.rotate(v[0], v[1], v[2]);
            return MLuaVector.vector3(cf.x + r[0], cf.y + r[1], cf.z + r[2]);
        }));
        methods.set("PointToObjectSpace", fn(args -> {
            MLuaCFrame cf = fromLua(args.arg(1));
            double[] v = vector(args.arg(2));
            double[] r = cf.rotateInverse(v[0] - cf.x, v[1] - cf.y, v[2] - cf.z);
            return MLuaVector.vector3(r[0], r[1], r[2]);
        }));
        methods.set("VectorToWorldSpace", fn(args -> {
            double[] v = vector(args.arg(2));
            double[] r = fromLua(args.arg(1)).rotate(v[0], v[1], v[2]);
            return MLuaVector.vector3(r[0], r[1], r[2]);
        }));
        methods.set("VectorToObjectSpace", fn(args -> {
            double[] v = vector(args.arg(2));
            double[] r = fromLua(args.arg(1)).rotateInverse(v[0], v[1], v[2]);
            return MLuaVector.vector3(r[0], r[1], r[2]);
        }));
        methods.set("GetComponents", fn(args -> {
            MLuaCFrame cf = fromLua(args.arg(1));
            double[] c = {cf.x, cf.y, cf.z, cf.r00, cf.r01, cf.r02, cf.r10, cf.r11, cf.r12, cf.r20, cf.r21, cf.r22};
            LuaValue[] values = new LuaValue[c.length];
            for (int i = 0; i < c.length; i++) values[i] = LuaValue.valueOf(c[i]);
            return LuaValue.varargsOf(values);
        }));

        LuaTable metatable = new LuaTable();
        metatable.set(LuaValue.INDEX, methods);
        metatable.set(LuaValue.MUL, fn(args -> {
            if (!isCFrame(args.arg(2))) throw new LuaError("[MLua] CFrame * expects a CFrame");
            return fromLua(args.arg(1)).multiply(fromLua(args.arg(2))).toLua();
        }));
        metatable.set(LuaValue.ADD, fn(args -> {
            MLuaCFrame cf = fromLua(args.arg(1));
            double[] v = vector(args.arg(2));
            return new MLuaCFrame(cf.x + v[0], cf.y + v[1], cf.z + v[2],
                    cf.r00, cf.r01, cf.r02, cf.r10, cf.r11, cf.r12, cf.r20, cf.r21, cf.r22).toLua();
        }));
        metatable.set(LuaValue.TOSTRING, fn(args -> LuaValue.valueOf(fromLua(args.arg(1)).toString())));
        return metatable;
    }

    private static VarArgFunction fn(Function<Varargs, Varargs> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return body.apply(args);
            }
        };
    }

    /** The twelve components, position first, separated by ", ". */
    @Override
    public String toString() {
        return x + ", " + y + ", " + z + ", "
                + r00 + ", " + r01 + ", " + r02 + ", "
                + r10 + ", " + r11 + ", " + r12 + ", "
                + r20 + ", " + r21 + ", " + r22;
    }
}
