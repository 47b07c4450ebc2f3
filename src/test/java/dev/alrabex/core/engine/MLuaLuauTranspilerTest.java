/*
 * Each test transpiles a Luau snippet with MLuaLuauTranspiler, runs the resulting plain Lua on
 * LuaJ and compares the returned value's string form. The expected strings follow from Luau
 * semantics and are traced by hand below. Together the cases cover continue, compound assignment,
 * if-expressions, backtick interpolation, type annotations and aliases, floor division, labels,
 * and leaving strings and comments unchanged.
 */
package dev.alrabex.core.engine;

import org.junit.jupiter.api.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MLuaLuauTranspilerTest {

    /**
     * Lines are joined with newlines so each line comment ends where its snippet line ends. A
     * fresh global table per call keeps tests apart, and only the first returned value is
     * compared, as text.
     */
    private static String run(String... luau) {
        String lua = new MLuaLuauTranspiler().transpile(String.join("\n", luau));
        Globals globals = JsePlatform.standardGlobals();
        return globals.load(lua, "test").call().tojstring();
    }

    @Test
    void luauDialectRunsOnLuaJ() {
        // The loop adds 1+2+4+5 = 12, skipping 3. Because 12 > 10, label is 2, and the
        // interpolation gives "2:12".
        assertEquals("2:12", run(
                "local total: number = 0",
                "for i = 1, 5 do",
                "  if i == 3 then continue end",
                "  total += i",
                "end",
                "local label = if total > 10 then 2 else 1 end",
                "return `{label}:{total}`"));
    }

    @Test
    void continueAndCompoundAcrossStringsAndNestedBlocks() {
        // s becomes "a-c-" because "b" is skipped. For k=1, n goes to 0+2-1 = 1. k=2 and k=4 are
        // skipped as even. For k=3, n goes to 1+6-1 = 6. The repeat then raises n to 9. This also
        // needs two compound statements on one line to be split correctly.
        assertEquals("a-c-|9", run(
                "local s, n = \"\", 0",
                "for _, v: string in ipairs({\"a\", \"b\", \"c\"}) do",
                "  if v == \"b\" then continue end",
                "  s ..= v .. \"-\"",
                "end",
                "local k = 0",
                "while k < 4 do",
                "  k += 1",
                "  local function skip(x: number): boolean return x % 2 == 0 end",
                "  if skip(k) then continue end",
                "  n += k * 2 n -= 1",
                "end",
                "repeat n += 1 until n >= 9",
                "return s .. \"|\" .. n"));
    }

    @Test
    void loopBodiesMayEndWithReturn() {
        // first skips "a" and returns "b", and count continues until k reaches 3 and then returns
        // it. Both loop bodies end in return after a continue, which the rewrite must keep valid.
        assertEquals("b3", run(
                "local function first(t) for _, v in ipairs(t) do if v == \"a\" then continue end return v end end",
                "local k = 0",
                "local function count() while true do k += 1 if k < 3 then continue end return k end end",
                "return first({\"a\", \"b\"}) .. count()"));
    }

    @Test
    void stringsCommentsAndMethodCallsKeepTheirText() {
        // The += and -- inside the string literal, and the trailing comment, are left alone.
        // type(u) adds "string", t:up() gives "X", and the escaped braces print a literal {y}.
        assertEquals("a += b -- continuestring:X {y}", run(
                "local s = \"a += b -- continue\" -- x += 1",
                "local t = {v = \"x\"}",
                "function t:up(): string return self.v:upper() end",
                "for _, u: string in ipairs({t:up()}) do s ..= type(u) end",
                "return s .. `:{t:up()} \\{y\\}`"));
    }

    @Test
    void methodCallInForHeaderStringIfExpressionTableAndFunctionTypesFloorDivision() {
        // n is 3 from P:GetPlayers(), and f copies {1, 2}, so its length is 2. word is "big", and
        // g returns #names = 1 despite its table and function type annotations. x is 7 // 2 = 3.
        assertEquals("3 2 big 1 3", run(
                "local P = {GetPlayers = function(self) return {1, 2, 3} end}",
                "local n, x = 0, 7",
                "for _, p in ipairs(P:GetPlayers()) do n = n + 1 end",
                "local function f(e) local r = {}; for i, v in ipairs(e:list()) do r[i] = v end; return r end",
                "local word = if n > 2 then \"big\" else \"small\" end",
                "local names: {string} = {\"a\"}",
                "local function g(a: {string}, cb: (number) -> ()) return #a end",
                "x //= 2",
                "return table.concat({n, #f({list = function() return {1, 2} end}), word, g(names, print), x}, \" \")"));
    }

    @Test
    void compoundAssignmentKeepsItsRightHandSideWholeAndMethodCallsTakeTables() {
        // The right side stays grouped. x -= a + b gives 10-5 = 5, not 10-2+3 = 11, and y *= a + b
        // gives 50, not 23. w is 1+8 = 9, then +1+2+3 = 15. t:f{7} passes a table literal and
        // returns 7.
        assertEquals("5 50 abc 15 7", run(
                "local x, y, a, b = 10, 10, 2, 3",
                "x -= a + b y *= a + b",
                "local s, w = \"a\", 1",
                "s ..= \"b\" .. \"c\"",
                "w += tonumber(\"4\") * 2 -- note",
                "for i = 1, 3 do w += i end",
                "local t = {f = function(self, tt) return tt[1] end}",
                "return table.concat({x, y, s, w, t:f{7}}, \" \")"));
    }

    @Test
    void commentsLabelsMultiLineTypesAndCompoundTargetsAroundStrings() {
        // --=[ is only a line comment, and the level-2 block comment ignores the ]] inside it and
        // ends at ]==]. x is 8//2 = 4, x1 is 3, and g[2][1] is 13. goto skips i=2, so n is 2, and
        // y is 8-(1+1) = 6. The multi-line type aliases must vanish entirely.
        assertEquals("4 3 13 2 6", run(
                "--=[ a line comment",
                "local x, x1, y = 8, 1, 8",
                "--[==[ a block comment ]] that goes on ]==]",
                "x //= tonumber(\"2\")",
                "x1 += 2",
                "type Point = {",
                "  x: number,",
                "}",
                "export type Pair = {",
                "  a: number,",
                "}",
                "local g = {{1}, {3}}",
                "g[2][1] += 10",
                "local n = 0",
                "for i = 1, 3 do",
                "  if i == 2 then goto skip end",
                "  n += 1",
                "  ::skip::",
                "end",
                "y -= tonumber(\"1\") + 1",
                "return table.concat({x, x1, g[2][1], n, y}, \" \")"));
    }
}
