/*
 * Builds Vector3 and Vector2 tables for LuaJ scripts along two parallel paths. A public factory
 * fills a LuaTable with component fields, a construction-time Magnitude and Unit, per-table method
 * closures and a newly built metatable, while a bare builder supplies the Unit table without
 * methods. Methods and metamethods read operands only through uppercase X, Y and Z keys and leave
 * them unchanged. Each one that yields a vector calls the factory of its own type again, so
 * results keep the full method set. Vector2 carries fewer methods than Vector3.
 */
package dev.alrabex.math;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

/**
 * Lua-facing constructors for {@code Vector3} and {@code Vector2}.
 *
 * <p>Each factory returns a {@link LuaTable} populated with the standard
 * fields (both PascalCase and lowercase), methods ({@code Dot}, {@code Cross},
 * {@code Lerp}, {@code Distance}), derived values ({@code Magnitude},
 * {@code Unit}), and arithmetic metamethods.
 */
public final class MLuaVector {

    private MLuaVector() {}

    /**
     * Builds a Lua {@code Vector3} table from raw {@code double} components.
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     * @param z the Z coordinate
     * @return a Lua table suitable for passing back into the script
     */
    public static LuaTable vector3(double x, double y, double z) {
        // Only the uppercase component keys are read back by the methods, so reassigning v.x has
        // no effect on them. Methods expect colon syntax (v:Cross(w)); with dot syntax the
        // arguments shift and a checktable on the missing one raises a LuaError.
        LuaTable v = new LuaTable();
        v.set("__type", "Vector3");
        v.set("X", x);
        v.set("Y", y);
        v.set("Z", z);
        v.set("x", x);
        v.set("y", y);
        v.set("z", z);
        // Computed once here and never refreshed; for (1, 2, 2) it is 3.
        double mag = Math.sqrt(x * x + y * y + z * z);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        // Guards the 0/0 division that would otherwise fill Unit with NaN.
        if (mag == 0) {
            v.set("Unit", vector3Bare(0, 0, 0));
        } else {
            // Unit comes from vector3Bare because a full vector3 would build its own Unit and
            // recurse without end; the result has no methods, Unit or metatable. Example: (1, 2,
            // 2) gives (1/3, 2/3, 2/3).
            v.set("Unit", vector3Bare(x / mag, y / mag, z / mag));
        }
        v.set("unit", v.get("Unit"));

        v.set("Dot", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return LuaValue.valueOf(self.get("X").todouble() * b.get("X").todouble()
                        + self.get("Y").todouble() * b.get("Y").todouble()
                        + self.get("Z").todouble() * b.get("Z").todouble());
            }
        });
        v.set("dot", v.get("Dot"));

        // Right-handed cross product: (1, 0, 0) crossed with (0, 1, 0) gives (0*0 - 0*1, 0*0 -
        // 1*0, 1*1 - 0*0) = (0, 0, 1). Swapping the operands negates the result.
        v.set("Cross", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                double ax = self.get("X").todouble(), ay = self.get("Y").todouble(), az = self.get("Z").todouble();
                double bx = b.get("X").todouble(), by = b.get("Y").todouble(), bz = b.get("Z").todouble();
                return vector3(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
            }
        });
        v.set("cross", v.get("Cross"));

        // Alpha is not clamped, so 1.5 extrapolates past the goal; a non-table goal or non-number
        // alpha raises a LuaError.
        v.set("Lerp", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue goal, LuaValue alpha) {
                LuaTable b = goal.checktable();
                double t = alpha.checkdouble();
                return vector3(
                        lerp(self.get("X").todouble(), b.get("X").todouble(), t),
                        lerp(self.get("Y").todouble(), b.get("Y").todouble(), t),
                        lerp(self.get("Z").todouble(), b.get("Z").todouble(), t));
            }
        });
        v.set("lerp", v.get("Lerp"));

        // Reads both operands' components at call time rather than using Magnitude: (1, 2, 2) to
        // (0, 0, 0) gives 3.
        v.set("Distance", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                double dx = self.get("X").todouble() - other.get("X").todouble();
                double dy = self.get("Y").todouble() - other.get("Y").todouble();
                double dz = self.get("Z").todouble() - other.get("Z").todouble();
                return LuaValue.valueOf(Math.sqrt(dx * dx + dy * dy + dz * dz));
            }
        });
        v.set("distance", v.get("Distance"));

        // Floor rounds toward negative infinity (-1.5 to -2); Ceil below gives -1 for the same
        // value.
        v.set("Floor", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vector3(Math.floor(self.get("X").todouble()),
                        Math.floor(self.get("Y").todouble()),
                        Math.floor(self.get("Z").todouble()));
            }
        });
        v.set("floor", v.get("Floor"));

        v.set("Ceil", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vector3(Math.ceil(self.get("X").todouble()),
                        Math.ceil(self.get("Y").todouble()),
                        Math.ceil(self.get("Z").todouble()));
            }
        });
        v.set("ceil", v.get("Ceil"));

        v.set("Abs", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vector3(Math.abs(self.get("X").todouble()),
                        Math.abs(self.get("Y").todouble()),
                        Math.abs(self.get("Z").todouble()));
            }
        });
        v.set("abs", v.get("Abs"));

        // A fresh metatable per vector, so results built by vector3 support the same operators.
        v.setmetatable(vector3Metatable());
        return v;
    }

    /**
     * Builds a Lua {@code Vector2} table from raw {@code double} components.
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     * @return a Lua table suitable for passing back into the script
     */
    public static LuaTable vector2(double x, double y) {
        // Carries only Dot and Lerp plus the fields; Cross, Distance, Floor, Ceil and Abs exist
        // only on Vector3.
        LuaTable v = new LuaTable();
        v.set("__type", "Vector2");
        v.set("X", x);
        v.set("Y", y);
        v.set("x", x);
        v.set("y", y);
        // Snapshot taken here; for (3, 4) it is 5 and Unit becomes (0.6, 0.8).
        double mag = Math.sqrt(x * x + y * y);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        // Zero length keeps Unit at (0, 0) instead of NaN components.
        if (mag == 0) {
            v.set("Unit", vector2Bare(0, 0));
        } else {
            v.set("Unit", vector2Bare(x / mag, y / mag));
        }
        v.set("unit", v.get("Unit"));

        v.set("Dot", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return LuaValue.valueOf(self.get("X").todouble() * b.get("X").todouble()
                        + self.get("Y").todouble() * b.get("Y").todouble());
            }
        });
        v.set("dot", v.get("Dot"));

        // Alpha is unclamped here as well: from (0, 0) to (10, 20) with alpha 0.5 gives (5, 10).
        v.set("Lerp", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue goal, LuaValue alpha) {
                LuaTable b = goal.checktable();
                double t = alpha.checkdouble();
                return vector2(
                        lerp(self.get("X").todouble(), b.get("X").todouble(), t),
                        lerp(self.get("Y").todouble(), b.get("Y").todouble(), t));
            }
        });
        v.set("lerp", v.get("Lerp"));

        v.setmetatable(vector2Metatable());
        return v;
    }

    /**
     * Same fields as a full Vector3 but no methods, Unit or metatable; used only for Unit to stop
     * the recursion.
     */
    private static LuaTable vector3Bare(double x, double y, double z) {
        LuaTable v = new LuaTable();
        v.set("__type", "Vector3");
        v.set("X", x);
        v.set("Y", y);
        v.set("Z", z);
        v.set("x", x);
        v.set("y", y);
        v.set("z", z);
        double mag = Math.sqrt(x * x + y * y + z * z);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        return v;
    }

    /**
     * Two-component counterpart of vector3Bare, used only for a Vector2's Unit.
     */
    private static LuaTable vector2Bare(double x, double y) {
        LuaTable v = new LuaTable();
        v.set("__type", "Vector2");
        v.set("X", x);
        v.set("Y", y);
        v.set("x", x);
        v.set("y", y);
        double mag = Math.sqrt(x * x + y * y);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        return v;
    }

    /**
     * Lua tries the left operand's handler first, so Vector3 + Vector2 runs this one, reads the
     * missing Z as 0 and returns a Vector3, while Vector2 + Vector3 returns a Vector2 that drops
     * Z.
     */
    private static LuaTable vector3Metatable() {
        LuaTable mt = new LuaTable();
        mt.set(LuaValue.ADD, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vector3(l.get("X").todouble() + r.get("X").todouble(),
                        l.get("Y").todouble() + r.get("Y").todouble(),
                        l.get("Z").todouble() + r.get("Z").todouble());
            }
        });
        mt.set(LuaValue.SUB, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vector3(l.get("X").todouble() - r.get("X").todouble(),
                        l.get("Y").todouble() - r.get("Y").todouble(),
                        l.get("Z").todouble() - r.get("Z").todouble());
            }
        });
        // Accepts a number on either side, so v * 2 and 2 * v both scale; two vectors fall through
        // to the error.
        mt.set(LuaValue.MUL, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                if (b.isnumber()) {
                    LuaTable v = a.checktable();
                    double s = b.todouble();
                    return vector3(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s,
                            v.get("Z").todouble() * s);
                }
                if (a.isnumber()) {
                    LuaTable v = b.checktable();
                    double s = a.todouble();
                    return vector3(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s,
                            v.get("Z").todouble() * s);
                }
                throw new LuaError("Vector3 multiplication expects a number");
            }
        });
        // Only vector / number: a number on the left fails checktable, a non-number divisor fails
        // checkdouble, and dividing by 0 yields Infinity or NaN components.
        mt.set(LuaValue.DIV, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable v = a.checktable();
                double s = b.checkdouble();
                return vector3(v.get("X").todouble() / s,
                        v.get("Y").todouble() / s,
                        v.get("Z").todouble() / s);
            }
        });
        // Uppercase components joined by comma and space, with no type name or brackets.
        mt.set("__tostring", new OneArgFunction() {
            @Override public LuaValue call(LuaValue a) {
                LuaTable v = a.checktable();
                return LuaValue.valueOf(
                        v.get("X").tojstring() + ", " + v.get("Y").tojstring()
                        + ", " + v.get("Z").tojstring());
            }
        });
        return mt;
    }

    /**
     * Mirrors vector3Metatable with two components; every result goes through vector2, so it
     * carries this metatable again.
     */
    private static LuaTable vector2Metatable() {
        LuaTable mt = new LuaTable();
        mt.set(LuaValue.ADD, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vector2(l.get("X").todouble() + r.get("X").todouble(),
                        l.get("Y").todouble() + r.get("Y").todouble());
            }
        });
        mt.set(LuaValue.SUB, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vector2(l.get("X").todouble() - r.get("X").todouble(),
                        l.get("Y").todouble() - r.get("Y").todouble());
            }
        });
        // Same rules as the Vector3 case: exactly one side must be a number.
        mt.set(LuaValue.MUL, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                if (b.isnumber()) {
                    LuaTable v = a.checktable();
                    double s = b.todouble();
                    return vector2(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s);
                }
                if (a.isnumber()) {
                    LuaTable v = b.checktable();
                    double s = a.todouble();
                    return vector2(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s);
                }
                throw new LuaError("Vector2 multiplication expects a number");
            }
        });
        // A number on the left or a non-number divisor raises a LuaError; 0 gives Infinity or NaN
        // components.
        mt.set(LuaValue.DIV, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable v = a.checktable();
                double s = b.checkdouble();
                return vector2(v.get("X").todouble() / s,
                        v.get("Y").todouble() / s);
            }
        });
        // Formats as "X, Y" from the current uppercase fields.
        mt.set("__tostring", new OneArgFunction() {
            @Override public LuaValue call(LuaValue a) {
                LuaTable v = a.checktable();
                return LuaValue.valueOf(
                        v.get("X").tojstring() + ", " + v.get("Y").tojstring());
            }
        });
        return mt;
    }

    /**
     * Example: a = 0, b = 10, t = 0.5 gives 5; t = -1 gives -10.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
