/*
 * Installs Luau-style value types and extra library functions into a LuaJ globals table, so
 * scripts can use Vector3, Color3, UDim2, bit32 and similar names. Every value this code builds
 * itself is a plain LuaTable tagged with a "__type" string by typed(), and typeName reads that tag
 * back so scripts see names like "Color3" instead of "table". Vector, CFrame and matrix values
 * come from the MLuaVector, MLuaVec4, MLuaMat3, MLuaMat4 and MLuaCFrame helpers; Color3, UDim,
 * UDim2, Random and DateTime values are built here. Color3 and Random values carry their own
 * methods as closures, which scripts call with ':' so the value arrives as argument 1. install
 * must run after the standard math, table and string libraries are in globals, because it adds to
 * those tables.
 */
package dev.alrabex.core.engine;

import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.math.MLuaMat3;
import dev.alrabex.math.MLuaMat4;
import dev.alrabex.math.MLuaVec4;
import dev.alrabex.math.MLuaVector;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Random;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Static-only holder: the private constructor blocks instances, and every library table is built
 * fresh inside install.
 */
public final class MLuaLuauTypes {
    /**
     * Supplies seeds to Random.new when no numeric seed is given, so a seedless generator still
     * gets a varied seed; one instance serves every such call.
     */
    private static final Random SHARED_RNG = new Random();

    private MLuaLuauTypes() {
    }

    /**
     * Builds each library table and stores it under its global name. Calling it twice replaces the
     * globals with new tables, so constants like Vector3.zero become new objects.
     */
    public static void install(LuaTable globals) {
        globals.set("Vector2", vector2Library());

        LuaTable vector3 = vector3Library();
        globals.set("Vector3", vector3);
        // The alias is built from the finished Vector3 table, so vector.new and Vector3.new are
        // the same function object and the constants are the same values.
        globals.set("vector", vectorAlias(vector3));
        globals.set("CFrame", MLuaCFrame.library());
        globals.set("Vec4", vec4Library());
        globals.set("Mat3", mat3Library());
        globals.set("Mat4", mat4Library());

        globals.set("Color3", color3Library());
        globals.set("UDim", udimLibrary());
        globals.set("UDim2", udim2Library());

        // checktable raises a LuaError when math, table or string is missing, so the standard
        // libraries have to be loaded before this point; the install methods then add or replace
        // fields in those existing tables.
        installMath(globals.get("math").checktable());
        installTableLibrary(globals.get("table").checktable());
        installStringLibrary(globals.get("string").checktable());

        globals.set("Random", randomLibrary());
        globals.set("DateTime", dateTimeLibrary());

        installBit32(globals);
    }

    /**
     * Gives the "__type" field of a tagged table, such as "UDim2", and falls back to the Lua type
     * name otherwise: 5 gives "number", and an untagged table or one whose "__type" is not a
     * string gives "table".
     */
    public static LuaValue typeName(LuaValue value) {
        if (value.istable()) {
            LuaValue type = value.checktable().get("__type");
            if (type.isstring()) {
                return type;
            }
        }
        return LuaValue.valueOf(value.typename());
    }

    private static LuaTable vector2Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Missing or nil components default to 0, so Vector2.new() is the origin and
                // Vector2.new(3) is (3, 0).
                return vector2(args.optdouble(1, 0), args.optdouble(2, 0));
            }
        });
        return table;
    }

    private static LuaTable vector3Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return vector3(args.optdouble(1, 0), args.optdouble(2, 0), args.optdouble(3, 0));
            }
        });
        // Each constant is built once at install time and shared by every script that reads it, so
        // all reads of Vector3.zero return the same value.
        table.set("zero", vector3(0, 0, 0));
        table.set("one", vector3(1, 1, 1));
        table.set("xAxis", vector3(1, 0, 0));
        table.set("yAxis", vector3(0, 1, 0));
        table.set("zAxis", vector3(0, 0, 1));
        // The capitalized names refer to the very same values as the lower-case ones, not to
        // copies.
        table.set("Zero", table.get("zero"));
        table.set("One", table.get("one"));
        table.set("XAxis", table.get("xAxis"));
        table.set("YAxis", table.get("yAxis"));
        table.set("ZAxis", table.get("zAxis"));
        return table;
    }

    private static LuaTable vec4Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Like Vector3.new, each missing component defaults to 0, so Vec4.new(1, 2) is (1,
                // 2, 0, 0).
                return MLuaVec4.vec4(
                        args.optdouble(1, 0),
                        args.optdouble(2, 0),
                        args.optdouble(3, 0),
                        args.optdouble(4, 0)
                );
            }
        });
        table.set("zero", MLuaVec4.vec4(0, 0, 0, 0));
        table.set("one", MLuaVec4.vec4(1, 1, 1, 1));
        table.set("Zero", table.get("zero"));
        table.set("One", table.get("one"));
        return table;
    }

    private static LuaTable mat3Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Chooses the construction by argument count: no arguments gives the identity,
                // three tables are read as columns, and nine numbers are passed on in order; any
                // other call raises the error at the end.
                if (args.narg() == 0) {
                    return MLuaMat3.identity();
                }
                // All three arguments must be tables. With three arguments where one is a number,
                // this branch is skipped, the count of 3 is not 9, and the call ends in the error.
                if (args.narg() == 3
                        && args.arg(1).istable()
                        && args.arg(2).istable()
                        && args.arg(3).istable()) {
                    return MLuaMat3.fromColumns(
                            args.checktable(1),
                            args.checktable(2),
                            args.checktable(3)
                    );
                }
                if (args.narg() == 9) {
                    return MLuaMat3.mat3(
                            args.checkdouble(1),
                            args.checkdouble(2),
                            args.checkdouble(3),
                            args.checkdouble(4),
                            args.checkdouble(5),
                            args.checkdouble(6),
                            args.checkdouble(7),
                            args.checkdouble(8),
                            args.checkdouble(9)
                    );
                }
                throw new LuaError("[MLua] Mat3.new expects 0 args, 3 column vectors, or 9 numbers");
            }
        });
        // The identity here is one value made at install time, while Mat3.new() with no arguments
        // asks MLuaMat3.identity for its result on every call.
        table.set("identity", MLuaMat3.identity());
        table.set("Identity", table.get("identity"));
        table.set("fromColumns", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return MLuaMat3.fromColumns(
                        args.checktable(1),
                        args.checktable(2),
                        args.checktable(3)
                );
            }
        });
        // Each rotation constructor passes the number through unchanged, and checkdouble raises a
        // Lua error if the argument is not a number.
        table.set("rotationX", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat3.rotationX(degrees.checkdouble());
            }
        });
        table.set("rotationY", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat3.rotationY(degrees.checkdouble());
            }
        });
        table.set("rotationZ", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat3.rotationZ(degrees.checkdouble());
            }
        });
        return table;
    }

    private static LuaTable mat4Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Follows the same dispatch as Mat3.new: no arguments gives the identity, four
                // tables are read as columns, sixteen numbers are passed on in order, and any
                // other count raises the error below.
                if (args.narg() == 0) {
                    return MLuaMat4.identity();
                }
                if (args.narg() == 4
                        && args.arg(1).istable()
                        && args.arg(2).istable()
                        && args.arg(3).istable()
                        && args.arg(4).istable()) {
                    return MLuaMat4.fromColumns(
                            args.checktable(1),
                            args.checktable(2),
                            args.checktable(3),
                            args.checktable(4)
                    );
                }
                if (args.narg() == 16) {
                    return MLuaMat4.mat4(
                            args.checkdouble(1),
                            args.checkdouble(2),
                            args.checkdouble(3),
                            args.checkdouble(4),
                            args.checkdouble(5),
                            args.checkdouble(6),
                            args.checkdouble(7),
                            args.checkdouble(8),
                            args.checkdouble(9),
                            args.checkdouble(10),
                            args.checkdouble(11),
                            args.checkdouble(12),
                            args.checkdouble(13),
                            args.checkdouble(14),
                            args.checkdouble(15),
                            args.checkdouble(16)
                    );
                }
                throw new LuaError("[MLua] Mat4.new expects 0 args, 4 column vectors, or 16 numbers");
            }
        });
        table.set("identity", MLuaMat4.identity());
        table.set("Identity", table.get("identity"));
        table.set("fromColumns", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return MLuaMat4.fromColumns(
                        args.checktable(1),
                        args.checktable(2),
                        args.checktable(3),
                        args.checktable(4)
                );
            }
        });
        // Unlike the vector constructors, translation and scale have no defaults; all three
        // numbers are required, and checkdouble raises an error if one is missing.
        table.set("translation", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return MLuaMat4.translationMatrix(
                        args.checkdouble(1),
                        args.checkdouble(2),
                        args.checkdouble(3)
                );
            }
        });
        table.set("scale", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return MLuaMat4.scaleMatrix(
                        args.checkdouble(1),
                        args.checkdouble(2),
                        args.checkdouble(3)
                );
            }
        });
        table.set("rotationX", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat4.rotationXMatrix(degrees.checkdouble());
            }
        });
        table.set("rotationY", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat4.rotationYMatrix(degrees.checkdouble());
            }
        });
        table.set("rotationZ", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return MLuaMat4.rotationZMatrix(degrees.checkdouble());
            }
        });
        return table;
    }

    /**
     * Exposes only new, create, zero and one, all taken from Vector3; create and new are the same
     * function.
     */
    private static LuaTable vectorAlias(LuaTable vector3) {
        LuaTable table = new LuaTable();
        table.set("new", vector3.get("new"));
        table.set("create", vector3.get("new"));
        table.set("zero", vector3.get("zero"));
        table.set("one", vector3.get("one"));
        return table;
    }

    private static LuaTable color3Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Missing channels default to 0, and color3 clamps each channel, so Color3.new(2,
                // -1, 0.5) stores R=1, G=0, B=0.5.
                return color3(
                        args.optdouble(1, 0),
                        args.optdouble(2, 0),
                        args.optdouble(3, 0)
                );
            }
        });
        table.set("fromRGB", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Scales 0–255 channels into 0–1: fromRGB(255, 128, 0) gives R=1, G≈0.502, B=0,
                // and 300 clamps to 1.
                return color3(
                        args.checkdouble(1) / 255.0,
                        args.checkdouble(2) / 255.0,
                        args.checkdouble(3) / 255.0
                );
            }
        });
        table.set("fromHSV", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return colorFromHSV(
                        args.checkdouble(1),
                        args.checkdouble(2),
                        args.checkdouble(3)
                );
            }
        });
        table.set("fromHex", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue hex) {
                // Every '#' is removed, not only a leading one, before the length check.
                String h = hex.checkjstring().replace("#", "");
                // Expand shorthand "rgb" to "rrggbb"
                if (h.length() == 3) {
                    char r = h.charAt(0);
                    char g = h.charAt(1);
                    char b = h.charAt(2);
                    h = "" + r + r + g + g + b + b;
                }
                if (h.length() != 6) {
                    throw new LuaError("[MLua] Color3.fromHex requires 3 or 6 hex digits");
                }
                // Six hex digits always fit in a positive int, and each byte is then shifted out:
                // "f80" expands to "ff8800" and gives R=1, G=136/255≈0.533, B=0. Integer.parseInt
                // throws NumberFormatException for characters that are not hex digits.
                int rgb = Integer.parseInt(h, 16);
                return color3(
                        ((rgb >> 16) & 0xff) / 255.0,
                        ((rgb >> 8) & 0xff) / 255.0,
                        (rgb & 0xff) / 255.0
                );
            }
        });
        return table;
    }

    private static LuaTable udimLibrary() {
        LuaTable table = new LuaTable();
        table.set("new", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue scale, LuaValue offset) {
                LuaTable value = typed("UDim");
                // Scale stays a double while Offset is read as an int, and both default to 0 when
                // missing.
                value.set("Scale", scale.optdouble(0));
                value.set("Offset", offset.optint(0));
                return value;
            }
        });
        return table;
    }

    private static LuaTable udim2Library() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable value = typed("UDim2");
                // Arguments are read as (xScale, xOffset, yScale, yOffset), and each axis gets its
                // own new UDim table.
                value.set("X", udim(args.optdouble(1, 0), args.optint(2, 0)));
                value.set("Y", udim(args.optdouble(3, 0), args.optint(4, 0)));
                return value;
            }
        });
        table.set("fromScale", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue y) {
                LuaTable value = typed("UDim2");
                // Only the scales are set; both offsets are fixed at 0, and fromOffset below does
                // the reverse.
                value.set("X", udim(x.optdouble(0), 0));
                value.set("Y", udim(y.optdouble(0), 0));
                return value;
            }
        });
        table.set("fromOffset", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue y) {
                LuaTable value = typed("UDim2");
                value.set("X", udim(0, x.optint(0)));
                value.set("Y", udim(0, y.optint(0)));
                return value;
            }
        });
        return table;
    }

    /**
     * Thin wrappers, so every Vector2 and Vector3 built in this file comes from MLuaVector.
     */
    private static LuaTable vector2(double x, double y) {
        return MLuaVector.vector2(x, y);
    }

    private static LuaTable vector3(double x, double y, double z) {
        return MLuaVector.vector3(x, y, z);
    }

    /**
     * Clamps each channel into [0, 1] when storing it and attaches ToHSV, ToHex and Lerp as
     * closures. Each color gets its own three function objects.
     */
    private static LuaTable color3(double r, double g, double b) {
        LuaTable value = typed("Color3");
        value.set("R", clamp01(r));
        value.set("G", clamp01(g));
        value.set("B", clamp01(b));
        value.set("ToHSV", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs self) {
                // Reads R, G and B from the table passed as self when the method is called, not
                // from the values captured when the color was built, so with ':' a color whose
                // fields were changed later reports its current values.
                LuaTable c = self.checktable(1);
                double[] hsv = rgbToHsv(
                        c.get("R").todouble(),
                        c.get("G").todouble(),
                        c.get("B").todouble()
                );
                return LuaValue.varargsOf(
                        LuaValue.valueOf(hsv[0]),
                        LuaValue.valueOf(hsv[1]),
                        LuaValue.valueOf(hsv[2])
                );
            }
        });
        value.set("ToHex", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs self) {
                LuaTable c = self.checktable(1);
                // Each channel is clamped again, scaled to 0–255 and rounded half up: a channel of
                // 0.5 gives 127.5, which rounds to 128 and prints as "80", so Color3.new(1, 0.5,
                // 0):ToHex() returns "#ff8000".
                int rv = (int) Math.round(clamp01(c.get("R").todouble()) * 255.0);
                int gv = (int) Math.round(clamp01(c.get("G").todouble()) * 255.0);
                int bv = (int) Math.round(clamp01(c.get("B").todouble()) * 255.0);
                return LuaValue.valueOf(String.format("#%02x%02x%02x", rv, gv, bv));
            }
        });
        value.set("Lerp", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable a = args.checktable(1);
                LuaTable b = args.checktable(2);
                double t = args.checkdouble(3);
                // Argument 1 is the start color, so a:Lerp(b, t) blends from a toward b. t is not
                // limited, but color3 clamps the result, so t=2 from black to grey 0.6 gives 1.2,
                // which is stored as 1.
                return color3(
                        lerp(a.get("R").todouble(), b.get("R").todouble(), t),
                        lerp(a.get("G").todouble(), b.get("G").todouble(), t),
                        lerp(a.get("B").todouble(), b.get("B").todouble(), t)
                );
            }
        });
        return value;
    }

    /**
     * Converts hue, saturation and value, each on a 0–1 scale, to RGB. c is the chroma, x is the
     * second-largest component and m lifts all three channels so the largest equals v.
     */
    private static LuaTable colorFromHSV(double h, double s, double v) {
        // Wrap hue into [0, 1)
        h -= Math.floor(h);
        double c = v * s;
        // Example for h=0.5, s=1, v=1: c=1, h*6=3, 3%2=1, so x=1; since 0.5 is not below 3/6 the
        // fourth branch sets r=0, g=1, b=1, which is cyan.
        double x = c * (1 - Math.abs((h * 6) % 2 - 1));
        double m = v - c;
        double r;
        double g;
        double b;
        if (h < 1 / 6.0) {
            r = c; g = x; b = 0;
        } else if (h < 2 / 6.0) {
            r = x; g = c; b = 0;
        } else if (h < 3 / 6.0) {
            r = 0; g = c; b = x;
        } else if (h < 4 / 6.0) {
            r = 0; g = x; b = c;
        } else if (h < 5 / 6.0) {
            r = x; g = 0; b = c;
        } else {
            r = c; g = 0; b = x;
        }
        // Saturation and value are not checked, but color3 clamps each channel, so out-of-range
        // inputs still give a valid color.
        return color3(r + m, g + m, b + m);
    }

    /**
     * Returns {hue, saturation, value} with hue in [0, 1). For R=1, G=0.5, B=0: max=1, delta=1,
     * max==r gives h=0.5/6≈0.083, s=1 and v=1.
     */
    private static double[] rgbToHsv(double r, double g, double b) {
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;
        double h;
        // Greys have no hue, and this branch also avoids dividing by a zero delta; hue 0 is
        // reported.
        if (delta == 0) {
            h = 0;
        } else if (max == r) {
            h = ((g - b) / delta) / 6.0;
        } else if (max == g) {
            h = (((b - r) / delta) + 2) / 6.0;
        } else {
            h = (((r - g) / delta) + 4) / 6.0;
        }
        // The red branch goes negative when B exceeds G: R=1, G=0, B=0.5 gives -0.5/6≈-0.083,
        // which becomes ≈0.917.
        if (h < 0) {
            h += 1;
        }
        // Black (max 0) gets saturation 0 so the division never sees a zero max.
        double s = max == 0 ? 0 : delta / max;
        return new double[]{h, s, max};
    }

    private static double clamp01(double value) {
        return Math.max(0, Math.min(1, value));
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Builds a tagged UDim without the optional-argument handling of UDim.new, for use inside the
     * UDim2 constructors.
     */
    private static LuaTable udim(double scale, int offset) {
        LuaTable value = typed("UDim");
        value.set("Scale", scale);
        value.set("Offset", offset);
        return value;
    }

    /**
     * The only place "__type" is written in this file, and the field typeName looks for.
     */
    private static LuaTable typed(String type) {
        LuaTable table = new LuaTable();
        table.set("__type", type);
        return table;
    }

    private static void installMath(LuaTable math) {
        // Replaces the math library's own rad and deg with versions that raise a Lua error on
        // non-number arguments through checkdouble.
        math.set("rad", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return LuaValue.valueOf(Math.toRadians(degrees.checkdouble()));
            }
        });
        math.set("deg", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue radians) {
                return LuaValue.valueOf(Math.toDegrees(radians.checkdouble()));
            }
        });
        // yaw and pitch convert degrees to radians, like rad
        math.set("yaw", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue degrees) {
                return LuaValue.valueOf(Math.toRadians(degrees.checkdouble()));
            }
        });
        // pitch is the very same function object as yaw.
        math.set("pitch", math.get("yaw"));
        math.set("clamp", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue value, LuaValue min, LuaValue max) {
                // Checks the upper bound first and the lower bound last: clamp(15, 0, 10) gives
                // 10, and if min exceeds max the result is min, as clamp(5, 10, 0) gives 10.
                return LuaValue.valueOf(Math.max(min.checkdouble(), Math.min(max.checkdouble(), value.checkdouble())));
            }
        });
        math.set("round", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue value) {
                // Rounds half up toward positive infinity: 2.5 gives 3 and -2.5 gives -2. The
                // result is a float value, so 2.5 yields 3.0.
                return LuaValue.valueOf(Math.floor(value.checkdouble() + 0.5));
            }
        });
        math.set("sign", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue value) {
                // Double.compare gives -1, 0 or 1 here, so sign(-7) is -1 and sign(0) is 0.
                return LuaValue.valueOf(Double.compare(value.checkdouble(), 0));
            }
        });
        math.set("lerp", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue a, LuaValue b, LuaValue t) {
                // t is not limited, so lerp(0, 10, 1.5) extrapolates to 15.
                return LuaValue.valueOf(lerp(a.checkdouble(), b.checkdouble(), t.checkdouble()));
            }
        });
    }

    private static void installTableLibrary(LuaTable table) {
        // Makes a shallow copy: every key reached by next is copied into a new table, nested
        // tables are shared with the source, and the new table has no metatable.
        table.set("clone", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue tbl) {
                LuaTable source = tbl.checktable();
                LuaTable dest = new LuaTable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs next = source.next(key);
                    key = next.arg1();
                    if (key.isnil()) {
                        break;
                    }
                    dest.set(key, next.arg(2));
                }
                return dest;
            }
        });
        // Walks the keys with next and sets each one to nil, emptying the table in place. The
        // table object keeps its identity, so other references see it empty, and nothing is
        // returned.
        table.set("clear", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue tbl) {
                LuaTable t = tbl.checktable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs next = t.next(key);
                    key = next.arg1();
                    if (key.isnil()) {
                        break;
                    }
                    t.set(key, LuaValue.NIL);
                }
                return LuaValue.NONE;
            }
        });
        table.set("find", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable t = args.checktable(1);
                LuaValue value = args.checkvalue(2);
                // A start index below 1 is raised to 1, and the default start is 1.
                int i = Math.max(1, args.optint(3, 1));
                // The scan stops at the first nil slot, so a value after a hole is never found.
                // raweq compares without calling __eq, and rawget skips __index.
                for (; !t.rawget(i).isnil(); i++) {
                    if (t.rawget(i).raweq(value)) {
                        return LuaValue.valueOf(i);
                    }
                }
                return LuaValue.NIL;
            }
        });
        table.set("create", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // A negative count raises a Lua argument error through argerror. Otherwise n sets
                // the preallocated array size.
                int n = args.checkint(1);
                if (n < 0) {
                    LuaValue.argerror(1, "count must be non-negative");
                }
                LuaTable t = new LuaTable(n, 0);
                LuaValue value = args.arg(2);
                // With no fill value the table is only preallocated and stays empty, so its length
                // is 0.
                if (!value.isnil()) {
                    for (int i = 1; i <= n; i++) {
                        t.rawset(i, value);
                    }
                }
                return t;
            }
        });
        table.set("pack", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable result = new LuaTable();
                int n = args.narg();
                for (int i = 1; i <= n; i++) {
                    // Setting a nil value stores nothing, so pack(1, nil, 3) gives {1, [3]=3,
                    // n=3}; n holds the real argument count even when the array has holes.
                    result.set(i, args.arg(i));
                }
                result.set("n", n);
                return result;
            }
        });
        table.set("move", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable a1 = args.checktable(1);
                int f = args.checkint(2);
                int e = args.checkint(3);
                int t = args.checkint(4);
                // Without a table as argument 5 the elements move within the source table, which
                // is also what gets returned.
                LuaTable a2 = args.arg(5).istable() ? args.checktable(5) : a1;
                // Copy backwards when moving forward within the same table so overlapping ranges stay intact
                if (a1 == a2 && t > f) {
                    for (int i = e; i >= f; i--) {
                        // get and set respect metamethods, so __index and __newindex on either
                        // table take part in the copy.
                        a2.set(t + (i - f), a1.get(i));
                    }
                } else {
                    for (int i = f; i <= e; i++) {
                        a2.set(t + (i - f), a1.get(i));
                    }
                }
                return a2;
            }
        });
    }

    private static void installStringLibrary(LuaTable str) {
        str.set("split", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue text, LuaValue separator) {
                // Splits on the separator as a literal string, not as a Lua pattern, and fills the
                // result from index 1.
                String s = text.checkjstring();
                String sep = separator.checkjstring();
                LuaTable result = new LuaTable();
                int index = 1;
                int start = 0;
                int pos;
                // An empty separator splits into single characters, one per Java char, so "abc"
                // gives {"a", "b", "c"}.
                if (sep.isEmpty()) {
                    for (int i = 0; i < s.length(); i++) {
                        result.set(index++, LuaValue.valueOf(s.substring(i, i + 1)));
                    }
                    return result;
                }
                while ((pos = s.indexOf(sep, start)) != -1) {
                    result.set(index++, LuaValue.valueOf(s.substring(start, pos)));
                    start = pos + sep.length();
                }
                // The piece after the last separator is always added, even when empty: "a,b,"
                // split on "," gives {"a", "b", ""}, and an empty string gives {""}.
                result.set(index, LuaValue.valueOf(s.substring(start)));
                return result;
            }
        });
        str.set("trim", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue text) {
                // Java's String.trim removes leading and trailing characters up to and including
                // the space character, which covers tabs and newlines.
                return LuaValue.valueOf(text.checkjstring().trim());
            }
        });
        str.set("startswith", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue text, LuaValue prefix) {
                return LuaValue.valueOf(text.checkjstring().startsWith(prefix.checkjstring()));
            }
        });
        str.set("endswith", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue text, LuaValue suffix) {
                return LuaValue.valueOf(text.checkjstring().endsWith(suffix.checkjstring()));
            }
        });
    }

    private static LuaTable randomLibrary() {
        LuaTable lib = new LuaTable();
        lib.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // A numeric argument 1 gives a repeatable sequence, because java.util.Random with
                // the same seed yields the same numbers; any other argument or none draws a seed
                // from the shared generator.
                long seed = args.isnumber(1) ? args.checklong(1) : SHARED_RNG.nextLong();
                Random rng = new Random(seed);
                LuaTable inst = new LuaTable();
                // Methods are called with ':' so argument 1 is the instance itself
                inst.set("NextNumber", new VarArgFunction() {
                    @Override
                    public Varargs invoke(Varargs inner) {
                        // Argument 1 is the instance and is not read, since each method closes
                        // over its own generator. Defaults give [0, 1), and NextNumber(2, 4) gives
                        // a value in [2, 4).
                        double min = inner.optdouble(2, 0);
                        double max = inner.optdouble(3, 1);
                        return LuaValue.valueOf(min + (max - min) * rng.nextDouble());
                    }
                });
                inst.set("NextInteger", new VarArgFunction() {
                    @Override
                    public Varargs invoke(Varargs inner) {
                        int min = inner.checkint(2);
                        int max = inner.checkint(3);
                        // Both bounds are included, so NextInteger(1, 6) gives 1 to 6. max must be
                        // at least min, because Random.nextInt rejects a bound that is not
                        // positive.
                        return LuaValue.valueOf(min + rng.nextInt(max - min + 1));
                    }
                });
                return inst;
            }
        });
        return lib;
    }

    private static LuaTable dateTimeLibrary() {
        LuaTable lib = new LuaTable();
        lib.set("now", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // Each DateTime value is a snapshot table of plain fields; none of its entries
                // change after it is built.
                return dateTimeTable(Instant.now());
            }
        });
        lib.set("fromUnixTimestamp", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue seconds) {
                return dateTimeTable(Instant.ofEpochSecond(seconds.checklong()));
            }
        });
        lib.set("fromUnixTimestampMillis", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue millis) {
                // The table's UnixTimestamp is then the whole seconds rounded down, so 1500 ms
                // gives 1 and -500 ms gives -1.
                return dateTimeTable(Instant.ofEpochMilli(millis.checklong()));
            }
        });
        return lib;
    }

    /**
     * Stores both epoch forms and the calendar fields of the instant in the JVM's default zone, so
     * Year through DayOfYear depend on that zone while the two timestamps do not.
     */
    private static LuaTable dateTimeTable(Instant instant) {
        LuaTable t = new LuaTable();
        t.set("UnixTimestamp", instant.getEpochSecond());
        t.set("UnixTimestampMillis", instant.toEpochMilli());
        ZonedDateTime zdt = instant.atZone(ZoneId.systemDefault());
        t.set("Year", zdt.getYear());
        t.set("Month", zdt.getMonthValue());
        t.set("Day", zdt.getDayOfMonth());
        t.set("Hour", zdt.getHour());
        t.set("Minute", zdt.getMinute());
        t.set("Second", zdt.getSecond());
        // ISO numbering is used: 1 is Monday and 7 is Sunday.
        t.set("DayOfWeek", zdt.getDayOfWeek().getValue());
        t.set("DayOfYear", zdt.getDayOfYear());
        // ToISO is a string field holding ZonedDateTime's text form with offset and zone id, not a
        // function.
        t.set("ToISO", zdt.toString());
        return t;
    }

    private static void installBit32(LuaTable globals) {
        LuaTable bit32 = new LuaTable();
        bit32.set("band", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Argument 1 is required and starts the fold; each further argument is ANDed in,
                // so band(12, 10, 8) gives 8. bor and bxor below fold the same way.
                int result = args.checkint(1);
                for (int i = 2; i <= args.narg(); i++) {
                    result &= args.checkint(i);
                }
                return LuaValue.valueOf(result);
            }
        });
        bit32.set("bor", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int result = args.checkint(1);
                for (int i = 2; i <= args.narg(); i++) {
                    result |= args.checkint(i);
                }
                return LuaValue.valueOf(result);
            }
        });
        bit32.set("bxor", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int result = args.checkint(1);
                for (int i = 2; i <= args.narg(); i++) {
                    result ^= args.checkint(i);
                }
                return LuaValue.valueOf(result);
            }
        });
        bit32.set("bnot", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue x) {
                // Works on a signed 32-bit int, so bnot(0) gives -1 rather than an unsigned value.
                return LuaValue.valueOf(~x.checkint());
            }
        });
        bit32.set("btest", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Folds with AND like band and reports whether any bit survives: btest(4, 3) gives
                // false, btest(6, 3) gives true.
                int result = args.checkint(1);
                for (int i = 2; i <= args.narg(); i++) {
                    result &= args.checkint(i);
                }
                return LuaValue.valueOf(result != 0);
            }
        });
        // Negative displacements shift in the opposite direction
        bit32.set("lshift", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue disp) {
                int xi = x.checkint();
                int d = disp.checkint();
                // A negative displacement shifts right logically. A displacement of 32 or more in
                // either direction yields 0.
                if (d <= -32 || d >= 32) {
                    return LuaValue.valueOf(0);
                }
                // Results are signed ints: lshift(1, 31) gives -2147483648, and lshift(-1, -28)
                // shifts right logically to 15.
                return d < 0 ? LuaValue.valueOf(xi >>> -d) : LuaValue.valueOf(xi << d);
            }
        });
        bit32.set("rshift", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue disp) {
                int xi = x.checkint();
                int d = disp.checkint();
                if (d <= -32 || d >= 32) {
                    return LuaValue.valueOf(0);
                }
                // Mirrors lshift with the directions swapped: rshift(-1, 28) fills with zeros and
                // gives 15.
                return d < 0 ? LuaValue.valueOf(xi << -d) : LuaValue.valueOf(xi >>> d);
            }
        });
        bit32.set("arshift", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue disp) {
                int xi = x.checkint();
                int d = disp.checkint();
                if (d <= -32 || d >= 32) {
                    // Shifting 32 or more places fills every bit with the sign, so the result is
                    // -1 for negative x and 0 otherwise.
                    return LuaValue.valueOf(xi < 0 ? -1 : 0);
                }
                return d < 0 ? LuaValue.valueOf(xi << -d) : LuaValue.valueOf(xi >> d);
            }
        });
        bit32.set("lrotate", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue disp) {
                int xi = x.checkint();
                // Only the low five bits of the displacement count, so a displacement of 33
                // rotates by 1 and -1 rotates by 31.
                int d = disp.checkint() & 31;
                // When d is 0 the right shift by 32 is masked to 0 and returns x, so the OR gives
                // x unchanged. lrotate(0x80000001, 1) gives 3.
                return LuaValue.valueOf((xi << d) | (xi >>> (32 - d)));
            }
        });
        bit32.set("rrotate", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue disp) {
                int xi = x.checkint();
                int d = disp.checkint() & 31;
                return LuaValue.valueOf((xi >>> d) | (xi << (32 - d)));
            }
        });
        bit32.set("extract", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int n = args.checkint(1);
                int field = args.checkint(2);
                int width = args.optint(3, 1);
                // A field outside 0–31 or a width of 0 or less gives 0. A width that runs past bit
                // 31 is cut to the bits that exist.
                if (width <= 0 || field < 0 || field >= 32) {
                    return LuaValue.valueOf(0);
                }
                int w = Math.min(width, 32 - field);
                // 1 << 32 equals 1 in Java, so a full 32-bit width needs the explicit all-ones
                // mask. extract(0xF0, 4, 4) gives 15.
                int mask = w == 32 ? -1 : ((1 << w) - 1);
                return LuaValue.valueOf((n >>> field) & mask);
            }
        });
        bit32.set("replace", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int n = args.checkint(1);
                int v = args.checkint(2);
                int field = args.checkint(3);
                int width = args.optint(4, 1);
                // Out-of-range field or width returns n untouched instead of 0.
                if (width <= 0 || field < 0 || field >= 32) {
                    return LuaValue.valueOf(n);
                }
                int w = Math.min(width, 32 - field);
                int mask = (w == 32 ? -1 : ((1 << w) - 1)) << field;
                // Clears the field in n and ORs in the low bits of v: replace(0, 5, 4, 3) builds
                // the mask 0x70, places 5 as 0x50, and returns 80.
                return LuaValue.valueOf((n & ~mask) | ((v << field) & mask));
            }
        });
        bit32.set("countlz", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue x) {
                // Counts on a 32-bit int, so countlz(0) is 32 and countlz(1) is 31; countrz(0) is
                // also 32.
                return LuaValue.valueOf(Integer.numberOfLeadingZeros(x.checkint()));
            }
        });
        bit32.set("countrz", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue x) {
                return LuaValue.valueOf(Integer.numberOfTrailingZeros(x.checkint()));
            }
        });
        globals.set("bit32", bit32);
    }
}
