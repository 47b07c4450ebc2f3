/*
 * Builds four-component vector tables for LuaJ scripts. vec4 fills a plain LuaTable with component
 * fields in two letter cases, a Magnitude and Unit computed once at construction, per-table method
 * closures, and a newly built metatable for +, -, *, / and tostring. Methods and metamethods read
 * operands only through their uppercase X, Y, Z and W keys and never modify them. Each one that
 * produces a vector calls vec4 again, so results carry the full method set, while Unit is built by
 * vec4Bare to stop that recursion.
 */
package dev.alrabex.math;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

public final class MLuaVec4 {

    private MLuaVec4() {}

    /**
     * Components are stored under uppercase and lowercase keys, but the methods below read back
     * only the uppercase ones, so reassigning v.x changes nothing they see. Call the methods with
     * colon syntax (v:Dot(w)) so the table arrives as self; with dot syntax the arguments shift by
     * one and a checktable on the missing argument raises a LuaError.
     */
    public static LuaTable vec4(double x, double y, double z, double w) {
        LuaTable v = new LuaTable();
        v.set("__type", "Vec4");
        v.set("X", x);
        v.set("Y", y);
        v.set("Z", z);
        v.set("W", w);
        v.set("x", x);
        v.set("y", y);
        v.set("z", z);
        v.set("w", w);
        // Magnitude is a snapshot: assigning to X later leaves it stale, whereas Length and
        // LengthSquared recompute from the current fields. Example: (3, 4, 0, 0) gives 5.
        double mag = Math.sqrt(x * x + y * y + z * z + w * w);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        // A zero vector would give 0/0 = NaN in every component, so its Unit is the zero vector
        // instead.
        if (mag == 0.0) {
            v.set("Unit", vec4Bare(0, 0, 0, 0));
        } else {
            // A full vector builds its own Unit, so calling vec4 here would recurse without end;
            // the bare table has no methods, Unit or metatable. Example: (3, 4, 0, 0) gives (0.6,
            // 0.8, 0, 0).
            v.set("Unit", vec4Bare(x / mag, y / mag, z / mag, w / mag));
        }
        // Both keys hold the same table; the method aliases below share one function object the
        // same way.
        v.set("unit", v.get("Unit"));

        v.set("Dot", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return LuaValue.valueOf(
                        self.get("X").todouble() * b.get("X").todouble()
                        + self.get("Y").todouble() * b.get("Y").todouble()
                        + self.get("Z").todouble() * b.get("Z").todouble()
                        + self.get("W").todouble() * b.get("W").todouble());
            }
        });
        v.set("dot", v.get("Dot"));

        // Alpha is not clamped, so values outside 0 to 1 extrapolate past either end; a non-table
        // goal or non-number alpha raises a LuaError.
        v.set("Lerp", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue goal, LuaValue alpha) {
                LuaTable b = goal.checktable();
                double t = alpha.checkdouble();
                return vec4(
                        lerp(self.get("X").todouble(), b.get("X").todouble(), t),
                        lerp(self.get("Y").todouble(), b.get("Y").todouble(), t),
                        lerp(self.get("Z").todouble(), b.get("Z").todouble(), t),
                        lerp(self.get("W").todouble(), b.get("W").todouble(), t));
            }
        });
        v.set("lerp", v.get("Lerp"));

        // Rounds toward negative infinity, so -1.5 becomes -2 while Ceil below turns it into -1.
        v.set("Floor", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vec4(Math.floor(self.get("X").todouble()),
                        Math.floor(self.get("Y").todouble()),
                        Math.floor(self.get("Z").todouble()),
                        Math.floor(self.get("W").todouble()));
            }
        });
        v.set("floor", v.get("Floor"));

        v.set("Ceil", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vec4(Math.ceil(self.get("X").todouble()),
                        Math.ceil(self.get("Y").todouble()),
                        Math.ceil(self.get("Z").todouble()),
                        Math.ceil(self.get("W").todouble()));
            }
        });
        v.set("ceil", v.get("Ceil"));

        v.set("Abs", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return vec4(Math.abs(self.get("X").todouble()),
                        Math.abs(self.get("Y").todouble()),
                        Math.abs(self.get("Z").todouble()),
                        Math.abs(self.get("W").todouble()));
            }
        });
        v.set("abs", v.get("Abs"));

        // Recomputes from the current X to W through the magnitude helper rather than returning
        // the stored Magnitude.
        v.set("Length", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                return LuaValue.valueOf(magnitude(self.checktable()));
            }
        });
        v.set("length", v.get("Length"));

        // Skips the square root, which suffices for comparing lengths: (1, 2, 2, 0) gives 9 where
        // Length gives 3.
        v.set("LengthSquared", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                LuaTable t = self.checktable();
                double tx = t.get("X").todouble();
                double ty = t.get("Y").todouble();
                double tz = t.get("Z").todouble();
                double tw = t.get("W").todouble();
                return LuaValue.valueOf(tx * tx + ty * ty + tz * tz + tw * tw);
            }
        });
        v.set("lengthSquared", v.get("LengthSquared"));

        v.set("Plus", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable a = self.checktable();
                LuaTable b = other.checktable();
                return vec4(a.get("X").todouble() + b.get("X").todouble(),
                        a.get("Y").todouble() + b.get("Y").todouble(),
                        a.get("Z").todouble() + b.get("Z").todouble(),
                        a.get("W").todouble() + b.get("W").todouble());
            }
        });
        v.set("plus", v.get("Plus"));

        v.set("Minus", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable a = self.checktable();
                LuaTable b = other.checktable();
                return vec4(a.get("X").todouble() - b.get("X").todouble(),
                        a.get("Y").todouble() - b.get("Y").todouble(),
                        a.get("Z").todouble() - b.get("Z").todouble(),
                        a.get("W").todouble() - b.get("W").todouble());
            }
        });
        v.set("minus", v.get("Minus"));

        // Multiplies component by component, which the * metamethod does not: it needs a number on
        // one side. Example: (1, 2, 3, 4) times (2, 2, 0, 1) gives (2, 4, 0, 4).
        v.set("Times", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable a = self.checktable();
                LuaTable b = other.checktable();
                return vec4(a.get("X").todouble() * b.get("X").todouble(),
                        a.get("Y").todouble() * b.get("Y").todouble(),
                        a.get("Z").todouble() * b.get("Z").todouble(),
                        a.get("W").todouble() * b.get("W").todouble());
            }
        });
        v.set("times", v.get("Times"));

        // Uses Java double division, so a zero divisor component yields Infinity, or NaN when the
        // dividend component is also zero, instead of an error.
        v.set("DividedBy", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable a = self.checktable();
                LuaTable b = other.checktable();
                return vec4(a.get("X").todouble() / b.get("X").todouble(),
                        a.get("Y").todouble() / b.get("Y").todouble(),
                        a.get("Z").todouble() / b.get("Z").todouble(),
                        a.get("W").todouble() / b.get("W").todouble());
            }
        });
        v.set("dividedBy", v.get("DividedBy"));

        v.set("Scaled", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue self, LuaValue factor) {
                LuaTable a = self.checktable();
                double s = factor.checkdouble();
                return vec4(a.get("X").todouble() * s,
                        a.get("Y").todouble() * s,
                        a.get("Z").todouble() * s,
                        a.get("W").todouble() * s);
            }
        });
        v.set("scaled", v.get("Scaled"));

        // Unlike the Unit field, returns a full Vec4 and works from the current components rather
        // than the construction-time snapshot.
        v.set("Normalized", new OneArgFunction() {
            @Override public LuaValue call(LuaValue self) {
                LuaTable a = self.checktable();
                double m = Math.sqrt(
                        a.get("X").todouble() * a.get("X").todouble()
                        + a.get("Y").todouble() * a.get("Y").todouble()
                        + a.get("Z").todouble() * a.get("Z").todouble()
                        + a.get("W").todouble() * a.get("W").todouble());
                if (m == 0) {
                    return vec4(0, 0, 0, 0);
                }
                return vec4(a.get("X").todouble() / m,
                        a.get("Y").todouble() / m,
                        a.get("Z").todouble() / m,
                        a.get("W").todouble() / m);
            }
        });
        v.set("normalized", v.get("Normalized"));

        // Each vector gets its own metatable, so results built by vec4 support the same operators.
        v.setmetatable(vec4Metatable());
        return v;
    }

    /**
     * Same component and magnitude fields as a full vector; vec4 uses this only for Unit so that
     * building a vector does not recurse.
     */
    private static LuaTable vec4Bare(double x, double y, double z, double w) {
        LuaTable v = new LuaTable();
        v.set("__type", "Vec4");
        v.set("X", x);
        v.set("Y", y);
        v.set("Z", z);
        v.set("W", w);
        v.set("x", x);
        v.set("y", y);
        v.set("z", z);
        v.set("w", w);
        double mag = Math.sqrt(x * x + y * y + z * z + w * w);
        v.set("Magnitude", mag);
        v.set("magnitude", mag);
        return v;
    }

    /**
     * Every handler builds its result through vec4, so operators chain: (a + b) * 2 works because
     * a + b already carries this metatable.
     */
    private static LuaTable vec4Metatable() {
        LuaTable mt = new LuaTable();
        mt.set(LuaValue.ADD, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vec4(l.get("X").todouble() + r.get("X").todouble(),
                        l.get("Y").todouble() + r.get("Y").todouble(),
                        l.get("Z").todouble() + r.get("Z").todouble(),
                        l.get("W").todouble() + r.get("W").todouble());
            }
        });
        mt.set(LuaValue.SUB, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable l = a.checktable();
                LuaTable r = b.checktable();
                return vec4(l.get("X").todouble() - r.get("X").todouble(),
                        l.get("Y").todouble() - r.get("Y").todouble(),
                        l.get("Z").todouble() - r.get("Z").todouble(),
                        l.get("W").todouble() - r.get("W").todouble());
            }
        });
        // Scales when either side is a number, covering v * 2 and 2 * v; vector times vector
        // reaches the error below, and Times covers the component-wise case.
        mt.set(LuaValue.MUL, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                if (b.isnumber()) {
                    LuaTable v = a.checktable();
                    double s = b.todouble();
                    return vec4(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s,
                            v.get("Z").todouble() * s,
                            v.get("W").todouble() * s);
                }
                if (a.isnumber()) {
                    LuaTable v = b.checktable();
                    double s = a.todouble();
                    return vec4(v.get("X").todouble() * s,
                            v.get("Y").todouble() * s,
                            v.get("Z").todouble() * s,
                            v.get("W").todouble() * s);
                }
                throw new LuaError("Vec4 multiplication expects a number");
            }
        });
        // Accepts only vector / number: a number on the left fails checktable and a non-number
        // divisor fails checkdouble. Dividing by 0 gives Infinity or NaN components.
        mt.set(LuaValue.DIV, new TwoArgFunction() {
            @Override public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable v = a.checktable();
                double s = b.checkdouble();
                return vec4(v.get("X").todouble() / s,
                        v.get("Y").todouble() / s,
                        v.get("Z").todouble() / s,
                        v.get("W").todouble() / s);
            }
        });
        // Joins the uppercase components with a comma and space, with no type name or brackets.
        mt.set("__tostring", new OneArgFunction() {
            @Override public LuaValue call(LuaValue a) {
                LuaTable v = a.checktable();
                return LuaValue.valueOf(
                        v.get("X").tojstring() + ", " + v.get("Y").tojstring()
                        + ", " + v.get("Z").tojstring() + ", " + v.get("W").tojstring());
            }
        });
        return mt;
    }

    /**
     * Reads the current components, so it can disagree with a stale Magnitude field; only Length
     * calls it.
     */
    private static double magnitude(LuaTable t) {
        double x = t.get("X").todouble();
        double y = t.get("Y").todouble();
        double z = t.get("Z").todouble();
        double w = t.get("W").todouble();
        return Math.sqrt(x * x + y * y + z * z + w * w);
    }

    /**
     * Example: a = 2, b = 10, t = 0.25 gives 2 + 8 * 0.25 = 4, and t = 1.5 gives 14.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
