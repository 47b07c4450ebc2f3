package dev.alrabex.math;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Static-only holder: every matrix is a plain LuaTable produced by mat4, so callers never need an
 * instance of this class.
 */
public final class MLuaMat4 {
    private MLuaMat4() {
    }

    /**
     * Goes through mat4 like every other factory, so the identity also carries all the methods and
     * the metatable.
     */
    public static LuaTable identity() {
        return mat4(
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        );
    }

    /**
     * Arguments are row-major: vRC is row R, column C. Each call allocates a new table plus eleven
     * new closures and a new metatable, so building many matrices costs more than the sixteen
     * numbers. The methods expect colon syntax (m:add(n)), which passes the matrix itself as the
     * first argument.
     */
    public static LuaTable mat4(
            double v11, double v12, double v13, double v14,
            double v21, double v22, double v23, double v24,
            double v31, double v32, double v33, double v34,
            double v41, double v42, double v43, double v44
    ) {
        LuaTable table = new LuaTable();
        // Other matrices' mul and * branch on this tag; a table without "Mat4" here is not
        // accepted as a matrix operand.
        table.set("__type", "Mat4");
        setAll(table, v11, v12, v13, v14, v21, v22, v23, v24, v31, v32, v33, v34, v41, v42, v43, v44);

        table.set("add", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return mat4(
                        self.get("v11").todouble() + b.get("v11").todouble(), self.get("v12").todouble() + b.get("v12").todouble(), self.get("v13").todouble() + b.get("v13").todouble(), self.get("v14").todouble() + b.get("v14").todouble(),
                        self.get("v21").todouble() + b.get("v21").todouble(), self.get("v22").todouble() + b.get("v22").todouble(), self.get("v23").todouble() + b.get("v23").todouble(), self.get("v24").todouble() + b.get("v24").todouble(),
                        self.get("v31").todouble() + b.get("v31").todouble(), self.get("v32").todouble() + b.get("v32").todouble(), self.get("v33").todouble() + b.get("v33").todouble(), self.get("v34").todouble() + b.get("v34").todouble(),
                        self.get("v41").todouble() + b.get("v41").todouble(), self.get("v42").todouble() + b.get("v42").todouble(), self.get("v43").todouble() + b.get("v43").todouble(), self.get("v44").todouble() + b.get("v44").todouble()
                );
            }
        });

        table.set("sub", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return mat4(
                        self.get("v11").todouble() - b.get("v11").todouble(), self.get("v12").todouble() - b.get("v12").todouble(), self.get("v13").todouble() - b.get("v13").todouble(), self.get("v14").todouble() - b.get("v14").todouble(),
                        self.get("v21").todouble() - b.get("v21").todouble(), self.get("v22").todouble() - b.get("v22").todouble(), self.get("v23").todouble() - b.get("v23").todouble(), self.get("v24").todouble() - b.get("v24").todouble(),
                        self.get("v31").todouble() - b.get("v31").todouble(), self.get("v32").todouble() - b.get("v32").todouble(), self.get("v33").todouble() - b.get("v33").todouble(), self.get("v34").todouble() - b.get("v34").todouble(),
                        self.get("v41").todouble() - b.get("v41").todouble(), self.get("v42").todouble() - b.get("v42").todouble(), self.get("v43").todouble() - b.get("v43").todouble(), self.get("v44").todouble() - b.get("v44").todouble()
                );
            }
        });

        table.set("mul", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                // A missing tag reads as nil, whose string "nil" matches no branch, so such an
                // operand reaches the LuaError below.
                String type = other.get("__type").tojstring();
                if ("Mat4".equals(type)) {
                    return mul4x4(self.checktable(), other.checktable());
                }
                if ("Vec4".equals(type)) {
                    return transformVec4(self.checktable(), other.checktable());
                }
                // "Vector3" is the tag of the 3-component vectors built by MLuaVector.vector3,
                // which this class also returns from point transforms.
                if ("Vector3".equals(type)) {
                    return transformVec3(self.checktable(), other.checktable());
                }
                throw new LuaError("Mat4 multiplication expects a Mat4, Vec4, or Vector3");
            }
        });

        table.set("transpose", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                // Row R of the result is column R of the input; for example the result's v12 is
                // the input's v21 and its v14 is the input's v41.
                LuaTable a = self.checktable();
                return mat4(
                        a.get("v11").todouble(), a.get("v21").todouble(), a.get("v31").todouble(), a.get("v41").todouble(),
                        a.get("v12").todouble(), a.get("v22").todouble(), a.get("v32").todouble(), a.get("v42").todouble(),
                        a.get("v13").todouble(), a.get("v23").todouble(), a.get("v33").todouble(), a.get("v43").todouble(),
                        a.get("v14").todouble(), a.get("v24").todouble(), a.get("v34").todouble(), a.get("v44").todouble()
                );
            }
        });

        table.set("det", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                // Returned as a Lua number; it is not rounded, so a singular matrix may report a
                // tiny nonzero value from floating-point error.
                return LuaValue.valueOf(determinant(self.checktable()));
            }
        });

        table.set("inverted", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                return invert(self.checktable());
            }
        });

        table.set("scale", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Accepts two call forms: m:scale(v) where v is a table with X, Y, Z fields, or
                // m:scale(sx, sy, sz) with three numbers.
                LuaTable a = args.checktable(1);
                double sx;
                double sy;
                double sz;
                // Only the second argument's type picks the form; in the numeric form checkdouble
                // raises a Lua error if any of the three numbers is missing or non-numeric.
                if (args.arg(2).istable()) {
                    LuaTable s = args.checktable(2);
                    sx = s.get("X").todouble();
                    sy = s.get("Y").todouble();
                    sz = s.get("Z").todouble();
                } else {
                    sx = args.checkdouble(2);
                    sy = args.checkdouble(3);
                    sz = args.checkdouble(4);
                }
                // Result is A * S; starting from the identity, m:scale(2, 3, 4) gives the diagonal
                // 2, 3, 4, 1.
                return mul4x4(a, scaleMatrix(sx, sy, sz));
            }
        });

        table.set("translate", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Same two call forms as scale: a table with X, Y, Z, or three separate numbers.
                LuaTable a = args.checktable(1);
                double tx;
                double ty;
                double tz;
                if (args.arg(2).istable()) {
                    LuaTable t = args.checktable(2);
                    tx = t.get("X").todouble();
                    ty = t.get("Y").todouble();
                    tz = t.get("Z").todouble();
                } else {
                    tx = args.checkdouble(2);
                    ty = args.checkdouble(3);
                    tz = args.checkdouble(4);
                }
                // Result is A * T; on the identity, translate(1, 2, 3) puts 1, 2, 3 in the fourth
                // column, so transforming the Vector3 (0, 0, 0) then gives (1, 2, 3).
                return mul4x4(a, translationMatrix(tx, ty, tz));
            }
        });

        table.set("rotateX", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                // The angle is in degrees, and the rotation is applied on the right, so it acts in
                // the matrix's local frame.
                return mul4x4(self.checktable(), rotationXMatrix(degrees.checkdouble()));
            }
        });

        table.set("rotateY", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                return mul4x4(self.checktable(), rotationYMatrix(degrees.checkdouble()));
            }
        });

        table.set("rotateZ", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                return mul4x4(self.checktable(), rotationZMatrix(degrees.checkdouble()));
            }
        });

        table.setmetatable(mat4Metatable());
        return table;
    }

    /**
     * Each argument table's X, Y, Z, W become one column; for example col4 = (5, 6, 7, 1) fills
     * v14, v24, v34, v44 with 5, 6, 7, 1. Missing W reads as 0.
     */
    public static LuaTable fromColumns(LuaTable col1, LuaTable col2, LuaTable col3, LuaTable col4) {
        return mat4(
                col1.get("X").todouble(), col2.get("X").todouble(), col3.get("X").todouble(), col4.get("X").todouble(),
                col1.get("Y").todouble(), col2.get("Y").todouble(), col3.get("Y").todouble(), col4.get("Y").todouble(),
                col1.get("Z").todouble(), col2.get("Z").todouble(), col3.get("Z").todouble(), col4.get("Z").todouble(),
                col1.get("W").todouble(), col2.get("W").todouble(), col3.get("W").todouble(), col4.get("W").todouble()
        );
    }

    // Each element is stored under both a lower-case and an upper-case key.
    private static void setAll(
            LuaTable table,
            double v11, double v12, double v13, double v14,
            double v21, double v22, double v23, double v24,
            double v31, double v32, double v33, double v34,
            double v41, double v42, double v43, double v44
    ) {
        // Every arithmetic routine here reads only the lower-case keys, so a script that writes
        // V11 directly changes what it reads back but not what add, mul or det compute.
        table.set("v11", v11); table.set("V11", v11);
        table.set("v12", v12); table.set("V12", v12);
        table.set("v13", v13); table.set("V13", v13);
        table.set("v14", v14); table.set("V14", v14);

        table.set("v21", v21); table.set("V21", v21);
        table.set("v22", v22); table.set("V22", v22);
        table.set("v23", v23); table.set("V23", v23);
        table.set("v24", v24); table.set("V24", v24);

        table.set("v31", v31); table.set("V31", v31);
        table.set("v32", v32); table.set("V32", v32);
        table.set("v33", v33); table.set("V33", v33);
        table.set("v34", v34); table.set("V34", v34);

        table.set("v41", v41); table.set("V41", v41);
        table.set("v42", v42); table.set("V42", v42);
        table.set("v43", v43); table.set("V43", v43);
        table.set("v44", v44); table.set("V44", v44);
    }

    /**
     * Cofactor expansion along the first row with signs +, -, +, -; each minor3 call drops row 1
     * and the column of its coefficient. For the identity only the a11 term is nonzero and gives
     * 1.
     */
    private static double determinant(LuaTable a) {
        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble(), a14 = a.get("v14").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble(), a24 = a.get("v24").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble(), a34 = a.get("v34").todouble();
        double a41 = a.get("v41").todouble(), a42 = a.get("v42").todouble(), a43 = a.get("v43").todouble(), a44 = a.get("v44").todouble();

        return a11 * minor3(a22, a23, a24, a32, a33, a34, a42, a43, a44)
                - a12 * minor3(a21, a23, a24, a31, a33, a34, a41, a43, a44)
                + a13 * minor3(a21, a22, a24, a31, a32, a34, a41, a42, a44)
                - a14 * minor3(a21, a22, a23, a31, a32, a33, a41, a42, a43);
    }

    /**
     * Determinant of the 3×3 block given row-major as a..i, expanded along its first row; for the
     * diagonal 2, 3, 4 it is 2 * (3*4 - 0) = 24.
     */
    private static double minor3(
            double a, double b, double c,
            double d, double e, double f,
            double g, double h, double i
    ) {
        return a * (e * i - f * h)
                - b * (d * i - f * g)
                + c * (d * h - e * g);
    }

    // Inverse via the adjugate (transposed cofactors) divided by the determinant.
    private static LuaTable invert(LuaTable a) {
        // The determinant is computed before the sixteen entries are read, so a singular input
        // fails fast without building anything.
        double det = determinant(a);
        // The cutoff is absolute, not relative to the entries' size: a uniform scale of 1e-5 has
        // determinant 1e-15 and takes this error branch.
        if (Math.abs(det) < 1.0e-12) {
            throw new LuaError("Mat4 determinant is zero, cannot invert");
        }

        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble(), a14 = a.get("v14").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble(), a24 = a.get("v24").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble(), a34 = a.get("v34").todouble();
        double a41 = a.get("v41").todouble(), a42 = a.get("v42").todouble(), a43 = a.get("v43").todouble(), a44 = a.get("v44").todouble();
        // The reciprocal is taken once and multiplied into all sixteen cofactors instead of
        // dividing sixteen times.
        double invDet = 1.0 / det;

        // Entry (r, c) is cofactor (c, r) over the determinant with sign (-1)^(r+c); for example
        // the second value removes row 2 and column 1 of the input and is negated.
        return mat4(
                minor3(a22, a23, a24, a32, a33, a34, a42, a43, a44) * invDet,
                -minor3(a12, a13, a14, a32, a33, a34, a42, a43, a44) * invDet,
                minor3(a12, a13, a14, a22, a23, a24, a42, a43, a44) * invDet,
                -minor3(a12, a13, a14, a22, a23, a24, a32, a33, a34) * invDet,

                -minor3(a21, a23, a24, a31, a33, a34, a41, a43, a44) * invDet,
                minor3(a11, a13, a14, a31, a33, a34, a41, a43, a44) * invDet,
                -minor3(a11, a13, a14, a21, a23, a24, a41, a43, a44) * invDet,
                minor3(a11, a13, a14, a21, a23, a24, a31, a33, a34) * invDet,

                minor3(a21, a22, a24, a31, a32, a34, a41, a42, a44) * invDet,
                -minor3(a11, a12, a14, a31, a32, a34, a41, a42, a44) * invDet,
                minor3(a11, a12, a14, a21, a22, a24, a41, a42, a44) * invDet,
                -minor3(a11, a12, a14, a21, a22, a24, a31, a32, a34) * invDet,

                -minor3(a21, a22, a23, a31, a32, a33, a41, a42, a43) * invDet,
                minor3(a11, a12, a13, a31, a32, a33, a41, a42, a43) * invDet,
                -minor3(a11, a12, a13, a21, a22, a23, a41, a42, a43) * invDet,
                minor3(a11, a12, a13, a21, a22, a23, a31, a32, a33) * invDet
        );
    }

    /**
     * Standard product: entry (r, c) is the sum over k of a_rk * b_kc, so mul4x4(a, b) is A * B
     * and swapping arguments changes the result. All 32 inputs are read up front.
     */
    private static LuaTable mul4x4(LuaTable a, LuaTable b) {
        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble(), a14 = a.get("v14").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble(), a24 = a.get("v24").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble(), a34 = a.get("v34").todouble();
        double a41 = a.get("v41").todouble(), a42 = a.get("v42").todouble(), a43 = a.get("v43").todouble(), a44 = a.get("v44").todouble();

        double b11 = b.get("v11").todouble(), b12 = b.get("v12").todouble(), b13 = b.get("v13").todouble(), b14 = b.get("v14").todouble();
        double b21 = b.get("v21").todouble(), b22 = b.get("v22").todouble(), b23 = b.get("v23").todouble(), b24 = b.get("v24").todouble();
        double b31 = b.get("v31").todouble(), b32 = b.get("v32").todouble(), b33 = b.get("v33").todouble(), b34 = b.get("v34").todouble();
        double b41 = b.get("v41").todouble(), b42 = b.get("v42").todouble(), b43 = b.get("v43").todouble(), b44 = b.get("v44").todouble();

        return mat4(
                a11 * b11 + a12 * b21 + a13 * b31 + a14 * b41,
                a11 * b12 + a12 * b22 + a13 * b32 + a14 * b42,
                a11 * b13 + a12 * b23 + a13 * b33 + a14 * b43,
                a11 * b14 + a12 * b24 + a13 * b34 + a14 * b44,

                a21 * b11 + a22 * b21 + a23 * b31 + a24 * b41,
                a21 * b12 + a22 * b22 + a23 * b32 + a24 * b42,
                a21 * b13 + a22 * b23 + a23 * b33 + a24 * b43,
                a21 * b14 + a22 * b24 + a23 * b34 + a24 * b44,

                a31 * b11 + a32 * b21 + a33 * b31 + a34 * b41,
                a31 * b12 + a32 * b22 + a33 * b32 + a34 * b42,
                a31 * b13 + a32 * b23 + a33 * b33 + a34 * b43,
                a31 * b14 + a32 * b24 + a33 * b34 + a34 * b44,

                a41 * b11 + a42 * b21 + a43 * b31 + a44 * b41,
                a41 * b12 + a42 * b22 + a43 * b32 + a44 * b42,
                a41 * b13 + a42 * b23 + a43 * b33 + a44 * b43,
                a41 * b14 + a42 * b24 + a43 * b34 + a44 * b44
        );
    }

    /**
     * Multiplies the matrix by v as a column vector, using all four components including W, and
     * wraps the result with MLuaVec4.vec4 so it carries the Vec4 tag.
     */
    private static LuaTable transformVec4(LuaTable a, LuaTable v) {
        double x = v.get("X").todouble();
        double y = v.get("Y").todouble();
        double z = v.get("Z").todouble();
        double w = v.get("W").todouble();

        return MLuaVec4.vec4(
                a.get("v11").todouble() * x + a.get("v12").todouble() * y + a.get("v13").todouble() * z + a.get("v14").todouble() * w,
                a.get("v21").todouble() * x + a.get("v22").todouble() * y + a.get("v23").todouble() * z + a.get("v24").todouble() * w,
                a.get("v31").todouble() * x + a.get("v32").todouble() * y + a.get("v33").todouble() * z + a.get("v34").todouble() * w,
                a.get("v41").todouble() * x + a.get("v42").todouble() * y + a.get("v43").todouble() * z + a.get("v44").todouble() * w
        );
    }

    // Treats the vector as a point (w = 1) and applies the perspective divide unless the resulting w is zero.
    private static LuaTable transformVec3(LuaTable a, LuaTable v) {
        // The input's W field, if any, is ignored; the point is treated as having w = 1.
        double x = v.get("X").todouble();
        double y = v.get("Y").todouble();
        double z = v.get("Z").todouble();

        // tw is the fourth row dotted with (x, y, z, 1); for an affine matrix whose last row is 0,
        // 0, 0, 1 it is exactly 1.
        double tw = a.get("v41").todouble() * x
                + a.get("v42").todouble() * y
                + a.get("v43").todouble() * z
                + a.get("v44").todouble();

        // A zero w would give infinities or NaN after division, so the three transformed
        // components are returned as they are.
        if (tw == 0) {
            return MLuaVector.vector3(
                    a.get("v11").todouble() * x + a.get("v12").todouble() * y + a.get("v13").todouble() * z + a.get("v14").todouble(),
                    a.get("v21").todouble() * x + a.get("v22").todouble() * y + a.get("v23").todouble() * z + a.get("v24").todouble(),
                    a.get("v31").todouble() * x + a.get("v32").todouble() * y + a.get("v33").todouble() * z + a.get("v34").todouble()
            );
        }

        // When tw is 1, as for affine matrices, the multiply leaves the components unchanged; a
        // projection matrix gives other values and this step scales the point by them.
        double invW = 1.0 / tw;
        return MLuaVector.vector3(
                (a.get("v11").todouble() * x + a.get("v12").todouble() * y + a.get("v13").todouble() * z + a.get("v14").todouble()) * invW,
                (a.get("v21").todouble() * x + a.get("v22").todouble() * y + a.get("v23").todouble() * z + a.get("v24").todouble()) * invW,
                (a.get("v31").todouble() * x + a.get("v32").todouble() * y + a.get("v33").todouble() * z + a.get("v34").todouble()) * invW
        );
    }

    /**
     * The offsets sit in the fourth column, so they only affect vectors whose fourth component is
     * nonzero; a Vec4 with W = 0 passes through unchanged.
     */
    public static LuaTable translationMatrix(double x, double y, double z) {
        return mat4(
                1, 0, 0, x,
                0, 1, 0, y,
                0, 0, 1, z,
                0, 0, 0, 1
        );
    }

    /**
     * A zero factor makes the matrix singular, so inverting any product containing it raises the
     * determinant error.
     */
    public static LuaTable scaleMatrix(double x, double y, double z) {
        return mat4(
                x, 0, 0, 0,
                0, y, 0, 0,
                0, 0, z, 0,
                0, 0, 0, 1
        );
    }

    /**
     * For column vectors this turns +Y toward +Z: at 90 degrees (0, 1, 0) maps to about (0, 0, 1).
     * cos(90°) comes out as a tiny nonzero value, not exactly 0.
     */
    public static LuaTable rotationXMatrix(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        return mat4(
                1, 0, 0, 0,
                0, c, -s, 0,
                0, s, c, 0,
                0, 0, 0, 1
        );
    }

    /**
     * Sine is at v13 and its negation at v31, so at 90 degrees (1, 0, 0) maps to about (0, 0, -1).
     */
    public static LuaTable rotationYMatrix(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        return mat4(
                c, 0, s, 0,
                0, 1, 0, 0,
                -s, 0, c, 0,
                0, 0, 0, 1
        );
    }

    /**
     * Turns +X toward +Y: at 90 degrees (1, 0, 0) maps to about (0, 1, 0).
     */
    public static LuaTable rotationZMatrix(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        return mat4(
                c, -s, 0, 0,
                s, c, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        );
    }

    /**
     * A new metatable is built for each matrix; Lua consults it for the arithmetic operators and
     * for tostring.
     */
    private static LuaTable mat4Metatable() {
        LuaTable metatable = new LuaTable();

        // Lua passes the operands in source order, so for a + b left is a; a number on either side
        // fails checktable with a Lua error.
        metatable.set(LuaValue.ADD, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue left, LuaValue right) {
                LuaTable a = left.checktable();
                LuaTable b = right.checktable();
                return mat4(
                        a.get("v11").todouble() + b.get("v11").todouble(), a.get("v12").todouble() + b.get("v12").todouble(), a.get("v13").todouble() + b.get("v13").todouble(), a.get("v14").todouble() + b.get("v14").todouble(),
                        a.get("v21").todouble() + b.get("v21").todouble(), a.get("v22").todouble() + b.get("v22").todouble(), a.get("v23").todouble() + b.get("v23").todouble(), a.get("v24").todouble() + b.get("v24").todouble(),
                        a.get("v31").todouble() + b.get("v31").todouble(), a.get("v32").todouble() + b.get("v32").todouble(), a.get("v33").todouble() + b.get("v33").todouble(), a.get("v34").todouble() + b.get("v34").todouble(),
                        a.get("v41").todouble() + b.get("v41").todouble(), a.get("v42").todouble() + b.get("v42").todouble(), a.get("v43").todouble() + b.get("v43").todouble(), a.get("v44").todouble() + b.get("v44").todouble()
                );
            }
        });

        // Element-wise a - b in source order; this is the operator form of the sub method.
        metatable.set(LuaValue.SUB, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue left, LuaValue right) {
                LuaTable a = left.checktable();
                LuaTable b = right.checktable();
                return mat4(
                        a.get("v11").todouble() - b.get("v11").todouble(), a.get("v12").todouble() - b.get("v12").todouble(), a.get("v13").todouble() - b.get("v13").todouble(), a.get("v14").todouble() - b.get("v14").todouble(),
                        a.get("v21").todouble() - b.get("v21").todouble(), a.get("v22").todouble() - b.get("v22").todouble(), a.get("v23").todouble() - b.get("v23").todouble(), a.get("v24").todouble() - b.get("v24").todouble(),
                        a.get("v31").todouble() - b.get("v31").todouble(), a.get("v32").todouble() - b.get("v32").todouble(), a.get("v33").todouble() - b.get("v33").todouble(), a.get("v34").todouble() - b.get("v34").todouble(),
                        a.get("v41").todouble() - b.get("v41").todouble(), a.get("v42").todouble() - b.get("v42").todouble(), a.get("v43").todouble() - b.get("v43").todouble(), a.get("v44").todouble() - b.get("v44").todouble()
                );
            }
        });

        // Only the left operand is required to be a table here; the right operand's tag selects
        // the branch, exactly as in the mul method.
        metatable.set(LuaValue.MUL, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue left, LuaValue right) {
                LuaTable a = left.checktable();
                String type = right.get("__type").tojstring();
                if ("Mat4".equals(type)) {
                    return mul4x4(a, right.checktable());
                }
                if ("Vec4".equals(type)) {
                    return transformVec4(a, right.checktable());
                }
                if ("Vector3".equals(type)) {
                    return transformVec3(a, right.checktable());
                }
                throw new LuaError("Mat4 * expects a Mat4, Vec4, or Vector3");
            }
        });

        // Rows print in row-major order, entries separated by ", " and rows by "; ", inside
        // "Mat4(...)", each entry formatted by tojstring.
        metatable.set("__tostring", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue value) {
                LuaTable t = value.checktable();
                return LuaValue.valueOf(
                        "Mat4("
                                + t.get("v11").tojstring() + ", " + t.get("v12").tojstring() + ", " + t.get("v13").tojstring() + ", " + t.get("v14").tojstring() + "; "
                                + t.get("v21").tojstring() + ", " + t.get("v22").tojstring() + ", " + t.get("v23").tojstring() + ", " + t.get("v24").tojstring() + "; "
                                + t.get("v31").tojstring() + ", " + t.get("v32").tojstring() + ", " + t.get("v33").tojstring() + ", " + t.get("v34").tojstring() + "; "
                                + t.get("v41").tojstring() + ", " + t.get("v42").tojstring() + ", " + t.get("v43").tojstring() + ", " + t.get("v44").tojstring()
                                + ")"
                );
            }
        });

        // Returned unfrozen; mat4 attaches it to exactly one matrix table.
        return metatable;
    }
}
