/*
 * Builds 3x3 matrices for Lua scripts as LuaJ tables. Each matrix is a fresh table holding its
 * nine entries under both lower- and upper-case keys, a "__type" tag, its own method closures and
 * a metatable for +, -, * and tostring. Every operation reads entries through the lower-case "v11"
 * to "v33" keys and returns a new matrix built by mat3, so no operation here changes its receiver.
 * Multiplication dispatches on the other operand's "__type" tag, giving either a matrix product or
 * a matrix-vector product built with MLuaVector.vector3. Rotation, scaling, inversion and the
 * column constructor all funnel into mat3 and the private mul3x3 helpers.
 */
package dev.alrabex.math;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaMat3 {
    private MLuaMat3() {
    }

    /**
     * Built from mat3, so the identity gets the same methods and metatable as any other matrix.
     */
    public static LuaTable identity() {
        return mat3(
                1.0, 0.0, 0.0,
                0.0, 1.0, 0.0,
                0.0, 0.0, 1.0
        );
    }

    /**
     * Each call allocates a new table, new closures and a new metatable. The methods take the
     * matrix as their first argument and read it from there, not from these parameters, so Lua
     * colon calls such as m:add(n) pass the receiver. Only later changes to the lower-case keys
     * affect what the methods compute.
     */
    public static LuaTable mat3(
            double v11, double v12, double v13,
            double v21, double v22, double v23,
            double v31, double v32, double v33
    ) {
        LuaTable table = new LuaTable();
        // The mul method and the * operator choose their branch by this tag, so any table passed
        // to them as a matrix or vector needs "Mat3" or "Vector3" here.
        table.set("__type", "Mat3");

        // Writes both key spellings. The operations below read only the lower-case spelling, so a
        // script that edits "V11" alone is not seen by add, mul or det.
        setAll(table, v11, v12, v13, v21, v22, v23, v31, v32, v33);

        table.set("add", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return mat3(
                        self.get("v11").todouble() + b.get("v11").todouble(),
                        self.get("v12").todouble() + b.get("v12").todouble(),
                        self.get("v13").todouble() + b.get("v13").todouble(),
                        self.get("v21").todouble() + b.get("v21").todouble(),
                        self.get("v22").todouble() + b.get("v22").todouble(),
                        self.get("v23").todouble() + b.get("v23").todouble(),
                        self.get("v31").todouble() + b.get("v31").todouble(),
                        self.get("v32").todouble() + b.get("v32").todouble(),
                        self.get("v33").todouble() + b.get("v33").todouble()
                );
            }
        });

        // Subtracts the argument from the receiver entry by entry, so the order of operands
        // matters and missing entries count as 0.
        table.set("sub", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                LuaTable b = other.checktable();
                return mat3(
                        self.get("v11").todouble() - b.get("v11").todouble(),
                        self.get("v12").todouble() - b.get("v12").todouble(),
                        self.get("v13").todouble() - b.get("v13").todouble(),
                        self.get("v21").todouble() - b.get("v21").todouble(),
                        self.get("v22").todouble() - b.get("v22").todouble(),
                        self.get("v23").todouble() - b.get("v23").todouble(),
                        self.get("v31").todouble() - b.get("v31").todouble(),
                        self.get("v32").todouble() - b.get("v32").todouble(),
                        self.get("v33").todouble() - b.get("v33").todouble()
                );
            }
        });

        table.set("mul", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue other) {
                // The Mat3 test comes before the Vector3 test, and anything matching neither falls
                // through to the error below.
                if (other.istable() && ("Mat3").equals(other.get("__type").tojstring())) {
                    // Both operands are confirmed to be tables before their entries are read.
                    LuaTable a = self.checktable();
                    LuaTable b = other.checktable();

                    double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble();
                    double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble();
                    double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble();
                    double b11 = b.get("v11").todouble(), b12 = b.get("v12").todouble(), b13 = b.get("v13").todouble();
                    double b21 = b.get("v21").todouble(), b22 = b.get("v22").todouble(), b23 = b.get("v23").todouble();
                    double b31 = b.get("v31").todouble(), b32 = b.get("v32").todouble(), b33 = b.get("v33").todouble();

                    // Entry (i, j) is row i of the receiver dotted with column j of the argument.
                    // For example, entry (1,2) is a11*b12 + a12*b22 + a13*b32, so the identity
                    // times any B returns a copy of B.
                    return mat3(
                            a11 * b11 + a12 * b21 + a13 * b31, a11 * b12 + a12 * b22 + a13 * b32, a11 * b13 + a12 * b23 + a13 * b33,
                            a21 * b11 + a22 * b21 + a23 * b31, a21 * b12 + a22 * b22 + a23 * b32, a21 * b13 + a22 * b23 + a23 * b33,
                            a31 * b11 + a32 * b21 + a33 * b31, a31 * b12 + a32 * b22 + a33 * b32, a31 * b13 + a32 * b23 + a33 * b33
                    );
                }

                // Treats the vector as a column and returns M times v. For example, rotationZ(90)
                // times (1, 0, 0) gives (cos 90°, sin 90°, 0), which is about (0, 1, 0) apart from
                // rounding in the first component.
                if (other.istable() && ("Vector3").equals(other.get("__type").tojstring())) {
                    LuaTable a = self.checktable();
                    LuaTable v = other.checktable();

                    double x = v.get("X").todouble();
                    double y = v.get("Y").todouble();
                    double z = v.get("Z").todouble();

                    return MLuaVector.vector3(
                            a.get("v11").todouble() * x + a.get("v12").todouble() * y + a.get("v13").todouble() * z,
                            a.get("v21").todouble() * x + a.get("v22").todouble() * y + a.get("v23").todouble() * z,
                            a.get("v31").todouble() * x + a.get("v32").todouble() * y + a.get("v33").todouble() * z
                    );
                }

                throw new LuaError("Mat3 multiplication expects a Mat3 or Vector3");
            }
        });

        // Entry (i, j) of the result is entry (j, i) of the receiver, so the diagonal stays where
        // it is.
        table.set("transpose", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                LuaTable a = self.checktable();
                return mat3(
                        a.get("v11").todouble(), a.get("v21").todouble(), a.get("v31").todouble(),
                        a.get("v12").todouble(), a.get("v22").todouble(), a.get("v32").todouble(),
                        a.get("v13").todouble(), a.get("v23").todouble(), a.get("v33").todouble()
                );
            }
        });

        table.set("det", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                return LuaValue.valueOf(determinant(self.checktable()));
            }
        });

        // Delegates to invert, which raises a LuaError for a near-singular matrix instead of
        // returning a value.
        table.set("inverted", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                return invert(self.checktable());
            }
        });

        // Accepts either m:scale(vec), which reads the X, Y and Z keys of a table, or m:scale(x,
        // y, z). It returns m times diag(sx, sy, sz), which multiplies column j of m by the j-th
        // factor. For example, the identity scaled by (2, 3, 4) becomes diag(2, 3, 4).
        table.set("scale", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable a = args.checktable(1);
                // Any table in the second position takes this branch, whatever its tag; keys it
                // lacks scale by 0.
                if (args.arg(2).istable()) {
                    LuaTable s = args.checktable(2);
                    LuaTable scaleMat = mat3(
                            s.get("X").todouble(), 0.0, 0.0,
                            0.0, s.get("Y").todouble(), 0.0,
                            0.0, 0.0, s.get("Z").todouble()
                    );
                    return mul3x3(a, scaleMat);
                }

                // checkdouble raises a LuaError when any of the three factors is missing or not a
                // number.
                LuaTable scaleMat = mat3(
                        args.checkdouble(2), 0.0, 0.0,
                        0.0, args.checkdouble(3), 0.0,
                        0.0, 0.0, args.checkdouble(4)
                );
                return mul3x3(a, scaleMat);
            }
        });

        // Multiplies on the right, so in m:rotateX(d) * v the rotation acts on v before m does.
        table.set("rotateX", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                return mul3x3(self.checktable(), rotationX(degrees.checkdouble()));
            }
        });

        // Right-multiplies like rotateX, using the Y-axis rotation.
        table.set("rotateY", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                return mul3x3(self.checktable(), rotationY(degrees.checkdouble()));
            }
        });

        // Right-multiplies like rotateX, using the Z-axis rotation.
        table.set("rotateZ", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue degrees) {
                return mul3x3(self.checktable(), rotationZ(degrees.checkdouble()));
            }
        });

        // Attaching the metatable last lets Lua operators on this table reach the metamethods
        // built below.
        table.setmetatable(mat3Metatable());
        return table;
    }

    /**
     * Each argument's X, Y and Z become one column. For example, columns (1,2,3), (4,5,6) and
     * (7,8,9) give the rows 1 4 7, 2 5 8 and 3 6 9. The tag is not checked, and missing components
     * read as 0.
     */
    public static LuaTable fromColumns(LuaTable col1, LuaTable col2, LuaTable col3) {
        return mat3(
                col1.get("X").todouble(), col2.get("X").todouble(), col3.get("X").todouble(),
                col1.get("Y").todouble(), col2.get("Y").todouble(), col3.get("Y").todouble(),
                col1.get("Z").todouble(), col2.get("Z").todouble(), col3.get("Z").todouble()
        );
    }

    private static void setAll(
            LuaTable table,
            double v11, double v12, double v13,
            double v21, double v22, double v23,
            double v31, double v32, double v33
    ) {
        table.set("v11", v11); table.set("V11", v11);
        table.set("v12", v12); table.set("V12", v12);
        table.set("v13", v13); table.set("V13", v13);
        table.set("v21", v21); table.set("V21", v21);
        table.set("v22", v22); table.set("V22", v22);
        table.set("v23", v23); table.set("V23", v23);
        table.set("v31", v31); table.set("V31", v31);
        table.set("v32", v32); table.set("V32", v32);
        table.set("v33", v33); table.set("V33", v33);
    }

    /**
     * Expands by cofactors along the first row. For diag(2, 3, 4) this gives 2*(3*4 - 0) - 0 + 0 =
     * 24.
     */
    private static double determinant(LuaTable a) {
        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble();

        return a11 * (a22 * a33 - a23 * a32)
                - a12 * (a21 * a33 - a23 * a31)
                + a13 * (a21 * a32 - a22 * a31);
    }

    private static LuaTable invert(LuaTable a) {
        double det = determinant(a);
        // The threshold is absolute, not relative to the size of the entries. A matrix such as
        // 0.00001 times the identity, whose determinant is 1e-15, is therefore rejected just as a
        // singular one is.
        if (Math.abs(det) < 1.0e-12) {
            throw new LuaError("Mat3 determinant is zero, cannot invert");
        }
        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble();
        // The result is the adjugate, the transposed cofactors, times 1/det. For diag(2, 3, 4),
        // entry (1,1) is (3*4 - 0)/24 = 0.5, the reciprocal of 2, as expected.
        double invDet = 1.0 / det;

        return mat3(
                (a22 * a33 - a23 * a32) * invDet, (a13 * a32 - a12 * a33) * invDet, (a12 * a23 - a13 * a22) * invDet,
                (a23 * a31 - a21 * a33) * invDet, (a11 * a33 - a13 * a31) * invDet, (a13 * a21 - a11 * a23) * invDet,
                (a21 * a32 - a22 * a31) * invDet, (a12 * a31 - a11 * a32) * invDet, (a11 * a22 - a12 * a21) * invDet
        );
    }

    /**
     * Uses the same row-by-column formula as the Mat3 branch of mul, with the right-hand matrix
     * passed as nine numbers.
     */
    private static LuaTable mul3x3(LuaTable a, double b11, double b12, double b13, double b21, double b22, double b23, double b31, double b32, double b33) {
        double a11 = a.get("v11").todouble(), a12 = a.get("v12").todouble(), a13 = a.get("v13").todouble();
        double a21 = a.get("v21").todouble(), a22 = a.get("v22").todouble(), a23 = a.get("v23").todouble();
        double a31 = a.get("v31").todouble(), a32 = a.get("v32").todouble(), a33 = a.get("v33").todouble();

        return mat3(
                a11 * b11 + a12 * b21 + a13 * b31, a11 * b12 + a12 * b22 + a13 * b32, a11 * b13 + a12 * b23 + a13 * b33,
                a21 * b11 + a22 * b21 + a23 * b31, a21 * b12 + a22 * b22 + a23 * b32, a21 * b13 + a22 * b23 + a23 * b33,
                a31 * b11 + a32 * b21 + a33 * b31, a31 * b12 + a32 * b22 + a33 * b32, a31 * b13 + a32 * b23 + a33 * b33
        );
    }

    /**
     * Unpacks b's lower-case entries without checking its tag, so a table lacking them multiplies
     * as a zero matrix.
     */
    private static LuaTable mul3x3(LuaTable a, LuaTable b) {
        return mul3x3(a,
                b.get("v11").todouble(), b.get("v12").todouble(), b.get("v13").todouble(),
                b.get("v21").todouble(), b.get("v22").todouble(), b.get("v23").todouble(),
                b.get("v31").todouble(), b.get("v32").todouble(), b.get("v33").todouble()
        );
    }

    /**
     * Rotates column vectors counterclockwise about X by the given angle in degrees, following the
     * right-hand rule. At 90 degrees, c is about 0 and s is 1, so (0, 1, 0) maps to about (0, 0,
     * 1).
     */
    public static LuaTable rotationX(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad), s = Math.sin(rad);
        return mat3(
                1.0, 0.0, 0.0,
                0.0, c, -s,
                0.0, s, c
        );
    }

    /**
     * The sign of s sits at (1,3) and its negation at (3,1), which is the reverse of the X and Z
     * layouts. This keeps the rotation right-handed, so at 90 degrees (0, 0, 1) maps to about (1,
     * 0, 0).
     */
    public static LuaTable rotationY(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad), s = Math.sin(rad);
        return mat3(
                c, 0.0, s,
                0.0, 1.0, 0.0,
                -s, 0.0, c
        );
    }

    /**
     * At 90 degrees (1, 0, 0) maps to about (0, 1, 0), matching the worked example in mul.
     */
    public static LuaTable rotationZ(double degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad), s = Math.sin(rad);
        return mat3(
                c, -s, 0.0,
                s, c, 0.0,
                0.0, 0.0, 1.0
        );
    }

    /**
     * Lua calls these handlers with the operands in source order, even when only the right-hand
     * operand is a matrix. An expression like 5 + m therefore reaches the ADD handler with a
     * number first, and checktable raises an error.
     */
    private static LuaTable mat3Metatable() {
        LuaTable metatable = new LuaTable();

        // Computes the same entry-by-entry sum as the add method.
        metatable.set(LuaValue.ADD, new TwoArgFunction() {
            public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable x = a.checktable();
                LuaTable y = b.checktable();
                return mat3(
                        x.get("v11").todouble() + y.get("v11").todouble(), x.get("v12").todouble() + y.get("v12").todouble(), x.get("v13").todouble() + y.get("v13").todouble(),
                        x.get("v21").todouble() + y.get("v21").todouble(), x.get("v22").todouble() + y.get("v22").todouble(), x.get("v23").todouble() + y.get("v23").todouble(),
                        x.get("v31").todouble() + y.get("v31").todouble(), x.get("v32").todouble() + y.get("v32").todouble(), x.get("v33").todouble() + y.get("v33").todouble()
                );
            }
        });

        // Computes the same difference as the sub method, left operand minus right.
        metatable.set(LuaValue.SUB, new TwoArgFunction() {
            public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable x = a.checktable();
                LuaTable y = b.checktable();
                return mat3(
                        x.get("v11").todouble() - y.get("v11").todouble(), x.get("v12").todouble() - y.get("v12").todouble(), x.get("v13").todouble() - y.get("v13").todouble(),
                        x.get("v21").todouble() - y.get("v21").todouble(), x.get("v22").todouble() - y.get("v22").todouble(), x.get("v23").todouble() - y.get("v23").todouble(),
                        x.get("v31").todouble() - y.get("v31").todouble(), x.get("v32").todouble() - y.get("v32").todouble(), x.get("v33").todouble() - y.get("v33").todouble()
                );
            }
        });

        // Matches the mul method's dispatch, but reads the right operand's tag without first
        // testing that it is a table.
        metatable.set(LuaValue.MUL, new TwoArgFunction() {
            public LuaValue call(LuaValue a, LuaValue b) {
                LuaTable x = a.checktable();

                LuaValue rtype = b.get("__type");
                if (("Mat3").equals(rtype.tojstring())) {
                    // The left operand becomes the matrix whose rows are dotted with the columns
                    // of the right operand.
                    return mul3x3(x, b.checktable());
                }
                if (("Vector3").equals(rtype.tojstring())) {
                    double xx = b.get("X").todouble();
                    double yy = b.get("Y").todouble();
                    double zz = b.get("Z").todouble();
                    return MLuaVector.vector3(
                            x.get("v11").todouble() * xx + x.get("v12").todouble() * yy + x.get("v13").todouble() * zz,
                            x.get("v21").todouble() * xx + x.get("v22").todouble() * yy + x.get("v23").todouble() * zz,
                            x.get("v31").todouble() * xx + x.get("v32").todouble() * yy + x.get("v33").todouble() * zz
                    );
                }

                throw new LuaError("Mat3 * expects a Mat3 or Vector3");
            }
        });

        // Lua's tostring and print use this handler. It lists the lower-case entries row by row,
        // with commas between entries and semicolons between rows.
        metatable.set("__tostring", new OneArgFunction() {
            public LuaValue call(LuaValue value) {
                LuaTable t = value.checktable();
                return LuaValue.valueOf("Mat3("
                        + t.get("v11").tojstring() + ", " + t.get("v12").tojstring() + ", " + t.get("v13").tojstring() + "; "
                        + t.get("v21").tojstring() + ", " + t.get("v22").tojstring() + ", " + t.get("v23").tojstring() + "; "
                        + t.get("v31").tojstring() + ", " + t.get("v32").tojstring() + ", " + t.get("v33").tojstring() + ")");
            }
        });

        return metatable;
    }
}
