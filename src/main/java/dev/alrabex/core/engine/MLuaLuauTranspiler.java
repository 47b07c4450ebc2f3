package dev.alrabex.core.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ── LUAU / MLANG TRANSPILER ─────────────────────────────────
 *
 * Rewrites Luau/MLang source into plain Lua.
 *
 * Strategy:
 *   1. Tokenize the source into CODE / STRING / COMMENT segments
 *      so transforms only apply to CODE.
 *   2. Transform each CODE segment.
 *   3. Rebuild source from the segments.
 *
 * ── HANDLED SYNTAX ─────────────────────────────────────────
 *
 *  A. CONTINUE
 *     `continue` inside for/while/repeat → goto to a label emitted before
 *     the loop's closing `end` / `until`.
 *
 *  B. COMPOUND ASSIGNMENT
 *     x += y   →  x = x + (y)
 *     x -= y   →  x = x - (y)
 *     x *= y   →  x = x * (y)
 *     x /= y   →  x = x / (y)
 *     x //= y  →  x = math.floor(x / (y))
 *     x %= y   →  x = x % (y)
 *     x ^= y   →  x = x ^ (y)
 *     x ..= y  →  x = x .. y
 *
 *  C. TYPE ANNOTATIONS (stripped — not enforced at runtime)
 *     local x: number = 5
 *     local f = function(a: string): number ... end
 *     type Foo = string
 *     export type Foo = string
 *     local t: {key: number} = {}
 *     value :: Type
 *     function f<T>(...)
 *
 *  D. IF EXPRESSION (if-then-else as expression)
 *     local x = if a then b else c end
 *     →  local x = (function() if a then return b else return c end end)()
 */
public final class MLuaLuauTranspiler {

    // ── Segment types ────────────────────────────────────────

    private enum SegType { CODE, STRING, LONG_STRING, COMMENT_LINE, COMMENT_BLOCK, INTERP_STRING }

    /**
     * text is mutable so transpile can replace a CODE segment's text in place.
     */
    private static final class Seg {
        SegType type; String text;
        Seg(SegType t, String tx) { type = t; text = tx; }
    }

    // ── Public entry point ───────────────────────────────────

    /**
     * Transpile MLang/Luau source to plain Lua.
     */
    public String transpile(String source) {
        // Only CODE segments are rewritten. Strings and comments keep their text, and joining
        // every segment's text rebuilds the source.
        List<Seg> segs = tokenize(source);
        Deque<Integer> blocks = new ArrayDeque<>();
        int[] loopIdGen = {0};
        for (int i = 0; i < segs.size(); i++) {
            Seg s = segs.get(i);
            if (s.type == SegType.CODE) {
                // An if-expression whose values are strings, or a compound assignment whose
                // right-hand side holds a string, spans several segments: they join this
                // one, each string or comment held out as a placeholder §N§ while it is rewritten.
                List<String> held = new ArrayList<>();
                while (i + 1 < segs.size() && (hasOpenIfExpr(s.text) || hasOpenCompound(s.text))) {
                    Seg next = segs.remove(i + 1);
                    if (next.type == SegType.CODE) { s.text += next.text; continue; }
                    s.text += "\u00a7" + held.size() + "\u00a7";
                    held.add(next.type == SegType.INTERP_STRING ? interp(next.text) : next.text);
                }
                s.text = transform(s.text, blocks, loopIdGen);
                if (!held.isEmpty()) {
                    s.text = Pattern.compile("\u00a7(\\d+)\u00a7").matcher(s.text)
                            .replaceAll(m -> Matcher.quoteReplacement(held.get(Integer.parseInt(m.group(1)))));
                }
            } else if (s.type == SegType.INTERP_STRING) {
                s.text = interp(s.text);
            }
        }
        StringBuilder out = new StringBuilder();
        for (Seg s : segs) out.append(s.text);
        return out.toString();
    }

    // ── Tokenizer — splits source into typed segments ────────

    private List<Seg> tokenize(String src) {
        List<Seg> segs = new ArrayList<>();
        int i = 0, n = src.length();
        while (i < n) {
            char c = src.charAt(i);

            // Block comment --[==[ ... ]==]
            if (c == '-' && i+1 < n && src.charAt(i+1) == '-') {
                if (i+2 < n && src.charAt(i+2) == '[') {
                    int eqCount = 0, j = i + 3;
                    while (j < n && src.charAt(j) == '=') { eqCount++; j++; }
                    if (j < n && src.charAt(j) == '[') {
                        String close = "]" + "=".repeat(eqCount) + "]";
                        int end = src.indexOf(close, j + 1);
                        // An unclosed block comment runs to the end of the source. A `--[` whose
                        // '=' signs are not followed by '[' falls through to a line comment.
                        if (end < 0) end = n; else end += close.length();
                        segs.add(new Seg(SegType.COMMENT_BLOCK, src.substring(i, end)));
                        i = end;
                        continue;
                    }
                }
                // Line comment
                int lineEnd = src.indexOf('\n', i + 2);
                // The newline is left out of the comment, so it starts the next CODE segment.
                if (lineEnd < 0) lineEnd = n;
                segs.add(new Seg(SegType.COMMENT_LINE, src.substring(i, lineEnd)));
                i = lineEnd;
                continue;
            }

            // Single/double-quoted string
            if (c == '"' || c == '\'') {
                int end = i + 1;
                while (end < n && src.charAt(end) != c) {
                    // A backslash skips the next char, so `\"` does not end the string.
                    if (src.charAt(end) == '\\') end++;
                    end++;
                }
                // An unclosed string runs to the end of the source. The closing quote is kept only
                // if it was found.
                if (end < n) end++;
                segs.add(new Seg(SegType.STRING, src.substring(i, end)));
                i = end;
                continue;
            }

            // Backtick interpolated string  `...`
            if (c == '`') {
                int end = i + 1;
                while (end < n && src.charAt(end) != '`') {
                    if (src.charAt(end) == '\\') end++;
                    end++;
                }
                if (end < n) end++;
                segs.add(new Seg(SegType.INTERP_STRING, src.substring(i, end)));
                i = end;
                continue;
            }

            // Long string [=*[ ... ]=*]
            // Must NOT match array subscript like arr[i] — require a second
            // '[' after the optional '=' signs.
            if (c == '[' && i+1 < n) {
                int eqCount = 0, j = i + 1;
                if (src.charAt(j) == '=') { while (j < n && src.charAt(j) == '=') { eqCount++; j++; } }
                if (j < n && src.charAt(j) == '[') {
                    String close = "]" + "=".repeat(eqCount) + "]";
                    int end = src.indexOf(close, j + 1);
                    if (end < 0) end = n; else end += close.length();
                    segs.add(new Seg(SegType.LONG_STRING, src.substring(i, end)));
                    i = end;
                    continue;
                }
            }

            // Regular code — accumulate until next special token
            StringBuilder cb = new StringBuilder();
            while (i < n) {
                char cc = src.charAt(i);
                // Stops at any char that may start a string or comment, so the outer loop can
                // classify it.
                if (cc == '"' || cc == '\'' || cc == '`'
                        || (cc == '-' && i+1 < n && src.charAt(i+1) == '-')
                        || (cc == '[' && i+1 < n && (src.charAt(i+1) == '[' || src.charAt(i+1) == '='))) break;
                cb.append(cc);
                i++;
            }
            if (cb.length() > 0) segs.add(new Seg(SegType.CODE, cb.toString()));
        }
        return segs;
    }

    // ── Master transform for a CODE segment ─────────────────

    private String transform(String code, Deque<Integer> loopStack, int[] loopIdGen) {
        StringBuilder out = new StringBuilder();
        int i = 0, n = code.length();
        // Stack of open blocks: a loop ID for loops, 0 for `if`, `function` and `do` blocks.
        // Look-ahead positions are cached: `code` does not change while it is scanned.
        int compoundPos = -2, ifPos = -2, typeColon = -2, rhsEnd = -1;
        String rhsClose = "";

        while (i < n) {
            // Closes the bracket a compound assignment opened where its right-hand side ends
            if (rhsEnd >= 0 && i >= rhsEnd) {
                out.append(rhsClose);
                rhsEnd = -1;
            }

            // A. `continue` — emulated with goto label.
            // Each loop pushes an ID; the label ::__mlc_N:: is emitted before the
            // closing `end` / `until`.
            if (isKw(code, i, "for")) {
                // Numeric for (has '=' before any 'in') or enhanced for
                int varsEnd = skipIdents(code, i + 3);
                int eqPos = code.indexOf('=', varsEnd);
                int inPos = findKw(code, i + 3, "in");
                // A '=' found before any "in" marks a numeric for such as `for i = 1, 10 do`. With
                // no '=' at all (eqPos is -1) the loop is handled as a generic for.
                boolean isNumeric = eqPos > 0 && (inPos < 0 || eqPos < inPos);

                if (isNumeric) {
                    loopIdGen[0]++;
                    loopStack.push(-loopIdGen[0]);
                    out.append(code, i, varsEnd);
                    // Copy up to '=', dropping type annotations on the loop variable
                    int nameEnd = varsEnd;
                    while (nameEnd < n && code.charAt(nameEnd) != '=') {
                        if (code.charAt(nameEnd) == ':') {
                            // skip type annotation
                            nameEnd++;
                            while (nameEnd < n && Character.isWhitespace(code.charAt(nameEnd))) nameEnd++;
                            while (nameEnd < n && (Character.isJavaIdentifierPart(code.charAt(nameEnd)) || code.charAt(nameEnd) == '.')) nameEnd++;
                        } else {
                            out.append(code.charAt(nameEnd));
                            nameEnd++;
                        }
                    }
                    i = nameEnd;
                    continue;
                }

                // Enhanced for — record loop ID
                loopIdGen[0]++;
                loopStack.push(-loopIdGen[0]);

                // Emit "for", then walk to the keyword "in", stripping type annotations
                out.append(code, i, i + 3);
                int nameEnd = i + 3;
                while (nameEnd < n && !isKw(code, nameEnd, "in")) {
                    if (code.charAt(nameEnd) == ':' && nameEnd + 1 < n) {
                        // Found type colon — skip to end of type
                        nameEnd = skipTypeAnnotation(code, nameEnd);
                    } else {
                        out.append(code.charAt(nameEnd));
                        nameEnd++;
                    }
                }
                i = nameEnd;
                continue;
            }

            if (isKw(code, i, "while")) {
                loopIdGen[0]++;
                loopStack.push(-loopIdGen[0]);
                // Only the keyword is copied; the loop header and body are scanned normally.
                out.append(code, i, i + 5);
                i += 5;
                continue;
            }

            if (isKw(code, i, "repeat")) {
                loopIdGen[0]++;
                loopStack.push(loopIdGen[0]);
                out.append(code, i, i + 6);
                i += 6;
                continue;
            }

            // Other blocks closed by `end` push 0, so `end` closes the block it belongs to. The
            // `do` of a `for` or `while` (pushed negative) starts that loop's body instead, and
            // opens an inner block around it so the body may end with `return`.
            if (isKw(code, i, "if") || isKw(code, i, "do")) {
                boolean loopBody = isKw(code, i, "do") && !loopStack.isEmpty() && loopStack.peek() < 0;
                if (loopBody) {
                    loopStack.push(-loopStack.pop());
                } else {
                    loopStack.push(0);
                }
                out.append(code, i, i + 2);
                if (loopBody) out.append(" do");
                i += 2;
                continue;
            }

            // `end` — pops its block; a loop's `end` closes the inner body block first and gets
            // the label `::__mlc_N::` after it, so a goto to it skips the rest of the iteration.
            if (isKw(code, i, "end")) {
                if (!loopStack.isEmpty()) {
                    int loopId = loopStack.pop();
                    if (loopId > 0) out.append("end ::__mlc_").append(loopId).append("::");
                }
                out.append("end");
                i += 3;
                continue;
            }

            // Handle `until` same as `end` for repeat loops
            if (isKw(code, i, "until")) {
                if (!loopStack.isEmpty()) {
                    int loopId = loopStack.pop();
                    // The newline after the label keeps `until` on its own line.
                    out.append("::__mlc_").append(loopId).append("::").append('\n');
                }
                out.append(code, i, i + 5);
                i += 5;
                continue;
            }

            // `continue` → emit goto __mlc_<top>
            if (isKw(code, i, "continue")) {
                int loopId = 0;
                for (int id : loopStack) if (id > 0) { loopId = id; break; }
                if (loopId > 0) {
                    // every `continue` in the same loop jumps to the one label, which is only
                    // emitted when that loop's `end` or `until` is reached.
                    out.append("goto __mlc_").append(loopId);
                } else {
                    out.append("-- continue (no loop context)");
                }
                i += 8;
                continue;
            }

            // B. COMPOUND ASSIGNMENT  x op= expr
            // Ops: += -= *= /= %= ^= //= ..=
            if (compoundPos != -1 && compoundPos < i) compoundPos = findCompound(code, i);
            // Extract the LHS expression going backwards from compoundPos; the assignment is
            // rewritten once the scan reaches the start of its target.
            String lhs = compoundPos >= 0 ? extractLHS(code, compoundPos) : "";
            int lhsEnd = compoundPos;
            while (lhsEnd > 0 && Character.isWhitespace(code.charAt(lhsEnd - 1))) lhsEnd--;
            if (compoundPos >= 0 && lhsEnd - lhs.length() == i) {
                char   opChar = code.charAt(compoundPos);
                String op = "" + opChar;
                // afterOp ends up just past the whole operator: one char for `+=`, and one more
                // for `..=` and `//=`. Example: `x //= 2`, with the first '/' at 2, gives op "//"
                // and afterOp 5. The output is `x = math.floor(x / (` (Lua 5.2 has no `//`), then
                // the original text from 5 on, then `))` where the right-hand side ends.
                int afterOp = compoundPos + 1; // skip first char of op
                if (code.charAt(compoundPos) == '.' && afterOp < n && code.charAt(afterOp) == '.') {
                    op = ".."; afterOp++; // was ..=
                } else if (code.charAt(compoundPos) == '/' && afterOp < n && code.charAt(afterOp) == '/') {
                    op = "//"; afterOp++; // was //=
                }
                afterOp++; // skip the '='
                // Reconstruct: lhs = lhs op expr
                // The right-hand side is bracketed, so `x -= a + b` is `x = x - (a + b)`; one that
                // still runs on past this code segment (a string at its top level) is left as it
                // is, but for `//=`.
                int end = findEndOfExpr(code, skipWs(code, afterOp));
                if (op.equals("//")) {
                    out.append(lhs).append(" = math.floor(").append(lhs).append(" / (");
                    rhsEnd = end < 0 ? n : end;
                    rhsClose = "))";
                } else if (!op.equals("..") && end >= 0) {
                    out.append(lhs).append(" = ").append(lhs).append(' ').append(op).append(" (");
                    rhsEnd = end;
                    rhsClose = ")";
                } else {
                    out.append(lhs).append(" = ").append(lhs).append(' ').append(op).append(' ');
                }
                // Copy the whitespace after '='; the right-hand side is scanned normally
                i = afterOp;
                while (i < n && Character.isWhitespace(code.charAt(i))) {
                    out.append(code.charAt(i));
                    i++;
                }
                continue;
            }

            // D. IF EXPRESSION  `= if cond then val else val end`
            // Rewritten to "= (function() if cond then return val else return val end end)()"
            if (ifPos != -1 && ifPos < i) ifPos = findIfExpr(code, i);
            if (ifPos >= 0 && code.substring(i, ifPos).trim().equals("=")) {
                int eqEnd = ifPos - 1;
                while (eqEnd >= i && Character.isWhitespace(code.charAt(eqEnd))) eqEnd--;

                // The if expression ends at the first top-level "end"
                int exprEnd = findIfExprEnd(code, ifPos);
                // Emitting one char and advancing keeps the loop moving. The next pass searches
                // again from i+1.
                if (exprEnd < 0) {
                    // Malformed — pass through
                    out.append(code.charAt(i));
                    i++;
                    continue;
                }

                String ifExpr = code.substring(ifPos, exprEnd);
                String rewritten = rewriteIfExpression(ifExpr);
                // A null result means the text had no `then` or no final `else ... end`. One char
                // is then copied unchanged and the search resumes.
                if (rewritten == null) {
                    out.append(code.charAt(i));
                    i++;
                    continue;
                }

                // Pass through from i to ifPos (the '=' and space before if)
                String prefix = code.substring(i, ifPos);
                out.append(prefix).append(rewritten);
                i = exprEnd;
                continue;
            }

            // C. TYPE ANNOTATIONS — strip them

            // Type assertion `expr :: Type` — drop the cast
            if (code.charAt(i) == ':' && i+1 < n && code.charAt(i+1) == ':' && i+2 < n && code.charAt(i+2) != ':') {
                int typeStart = skipWs(code, i + 2);
                if (typeStart < n && (Character.isJavaIdentifierStart(code.charAt(typeStart))
                        || code.charAt(typeStart) == '(' || code.charAt(typeStart) == '{')) {
                    int typeEnd = readType(code, typeStart, n);
                    if (code.startsWith("::", typeEnd)) {
                        // A goto label `::name::` stays as it is
                        typeEnd += 2;
                        out.append(code, i, typeEnd);
                    }
                    i = typeEnd;
                    continue;
                }
            }

            // `local x: type`, `(a: type, b: type)`, `): rettype`
            if (typeColon != -1 && typeColon < i) typeColon = findTypeColon(code, i);
            if (typeColon >= 0 && code.substring(i, typeColon).matches("\\s*(\\w*|[)\\]])\\s*")) {
                out.append(code, i, typeColon);
                // Everything from the colon through the end of the type is dropped. The text
                // before the colon is kept.
                i = skipTypeAnnotation(code, typeColon);
                continue;
            }

            // Strip `export type Name = ...` declarations
            if (code.startsWith("export", i) && isKw(code, i, "export")) {
                int after = skipWs(code, i + 6);
                if (after < n && code.startsWith("type", after) && isKw(code, after, "type")) {
                    // `export` is dropped; the `type` declaration after it is stripped below
                    i = after;
                    continue;
                }
            }
            if (code.startsWith("type", i) && isKw(code, i, "type")) {
                // Not an assignment to a variable called `type`
                int after = skipWs(code, i + 4);
                // Only `type Name ...` starts a declaration line, which is removed; `type = ...`,
                // a call `type(v)` and a field `t.type` or `t:type` stay.
                if ((i == 0 || (code.charAt(i - 1) != '.' && code.charAt(i - 1) != ':'))
                        && after < n && Character.isJavaIdentifierStart(code.charAt(after))) {
                    // type Name = ... → strip the declaration up to the end of the line its type ends on
                    int eq = code.indexOf('=', after);
                    int eol = code.indexOf('\n', eq < 0 ? i + 4 : readType(code, skipWs(code, eq + 1), n));
                    if (eol < 0) eol = n;
                    i = eol;
                    continue;
                }
            }

            // Strip generic parameters from named functions: `function f<T>(...)`
            if (code.startsWith("function", i) && isKw(code, i, "function")) {
                loopStack.push(0);
                int after = skipWs(code, i + 8);
                out.append(code, i, after);
                if (after < n && Character.isJavaIdentifierStart(code.charAt(after))) {
                    int nameEnd = skipIdent(code, after);
                    out.append(code, after, nameEnd);
                    int afterName = skipWs(code, nameEnd);
                    // A `<...>` after the name is dropped, so `function f<T>(x)` becomes `function
                    // f(x)`. Whitespace between the name and what follows is dropped too.
                    if (afterName < n && code.charAt(afterName) == '<') {
                        int gt = findMatching(code, afterName, '<', '>');
                        if (gt >= 0) {
                            i = gt + 1;
                            continue;
                        }
                    }
                    i = afterName;
                    continue;
                }
                i = after;
                continue;
            }

            out.append(code.charAt(i));
            i++;
        }
        if (rhsEnd >= 0) out.append(rhsClose);
        return out.toString();
    }

    // ── Helpers ──────────────────────────────────────────────

    private boolean isKw(String s, int pos, String kw) {
        // Matches whole words only: the chars on either side must not be Java identifier chars, so
        // "endx", "x_end" and "end2" are not `end`.
        if (pos + kw.length() > s.length()) return false;
        if (!s.regionMatches(pos, kw, 0, kw.length())) return false;
        if (pos > 0 && Character.isJavaIdentifierPart(s.charAt(pos-1))) return false;
        int after = pos + kw.length();
        return after >= s.length() || !Character.isJavaIdentifierPart(s.charAt(after));
    }

    private int skipWs(String s, int pos) {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        return pos;
    }

    private int skipIdent(String s, int pos) {
        while (pos < s.length() && (Character.isJavaIdentifierPart(s.charAt(pos)) || s.charAt(pos) == '.' || s.charAt(pos) == ':')) pos++;
        return pos;
    }

    /** Skip over comma-separated identifier list (used for enhanced for) */
    private int skipIdents(String s, int pos) {
        while (pos < s.length()) {
            char c = s.charAt(pos);
            // Only spaces and commas separate names here. A tab or newline ends the list.
            if (Character.isJavaIdentifierPart(c) || c == '.' || c == ',' || c == ' ') pos++;
            else break;
        }
        return pos;
    }

    private int findKw(String s, int from, String kw) {
        for (int i = from; i <= s.length() - kw.length(); i++) {
            if (isKw(s, i, kw)) return i;
        }
        return -1;
    }

    /** Scan forward from from+1 counting open/close depth, return position of matching close */
    private int findMatching(String s, int from, char open, char close) {
        // `from` must index the opening char. Only this one bracket kind is counted, so `<T,
        // U<V>>` finds the last '>'. Returns -1 when the brackets are unbalanced.
        int depth = 1;
        for (int i = from + 1; i < s.length(); i++) {
            if (s.charAt(i) == open) depth++;
            else if (s.charAt(i) == close && --depth == 0) return i;
        }
        return -1;
    }

    // ── Compound assignment detection ────────────────────────

    /** Find compound assignment operator position (e.g. +=, ..=).  Returns -1 if none. */
    private int findCompound(String code, int from) {
        for (int i = from; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '.' && i+2 < code.length() && code.charAt(i+1) == '.' && code.charAt(i+2) == '=') {
                // ..=  — must be preceded by an expression
                if (hasValidLHS(code, i)) return i;
            }
            // Only these chars before '=' count, so `==`, `~=`, `<=` and `>=` never match.
            if ("+-*/%^".indexOf(c) >= 0 && i+1 < code.length() && code.charAt(i+1) == '=') {
                if (c == '/' && i+2 < code.length() && code.charAt(i+2) == '/') { continue; }
                if (hasValidLHS(code, i)) return i;
            }
            // //=
            if (c == '/' && i+2 < code.length() && code.charAt(i+1) == '/' && code.charAt(i+2) == '=') {
                if (hasValidLHS(code, i)) return i;
            }
        }
        return -1;
    }

    private boolean hasValidLHS(String code, int opPos) {
        // Walk backwards past whitespace — must find an identifier or closing bracket
        int j = opPos - 1;
        while (j >= 0 && Character.isWhitespace(code.charAt(j))) j--;
        if (j < 0) return false;
        char c = code.charAt(j);
        return Character.isJavaIdentifierPart(c) || c == ')' || c == ']' || c == '}';
    }

    /**
     * Extract the LHS expression before an operator at opPos.
     * Handles: x, obj.field, arr[i], foo().bar, etc.
     */
    private String extractLHS(String code, int opPos) {
        int end = opPos - 1;
        while (end >= 0 && Character.isWhitespace(code.charAt(end))) end--;
        if (end < 0) return "";
        // Walks back over identifier chars, '.', ':' and whole bracket groups, and stops at the
        // first other char such as a space or an operator. Example: `t[i].x += 1` yields "t[i].x".
        int start = end;
        while (start >= 0) {
            char c = code.charAt(start);
            if (!Character.isJavaIdentifierPart(c) && c != '.' && c != ':') {
                if (c != ')' && c != ']' && c != '}') break;
                // skip over the bracketed part
                start = findMatchingOpenBackward(code, start);
                // A closer with no matching opener makes the LHS everything from the segment start
                // up to the operator.
                if (start < 0) return code.substring(0, end + 1);
            }
            start--;
        }
        return code.substring(start + 1, end + 1);
    }

    /** Scan backwards from a closing bracket, return position of its matching open bracket or -1 */
    private int findMatchingOpenBackward(String code, int closePos) {
        Deque<Character> stack = new ArrayDeque<>();
        for (int i = closePos; i >= 0; i--) {
            char c = code.charAt(i);
            if (c == ')' || c == ']' || c == '}') {
                stack.push(c);
            } else if ((c == '(' || c == '[' || c == '{') && !stack.isEmpty() && matchesBracket(c, stack.peek())) {
                stack.pop();
                if (stack.isEmpty()) return i;
            }
        }
        return -1;
    }

    private boolean matchesBracket(char open, char close) {
        return (open == '(' && close == ')') || (open == '[' && close == ']') || (open == '{' && close == '}');
    }

    // ── If expression detection and rewriting ────────────────

    /** Find `= if` at or after pos i — returns position of `if` keyword, or -1 */
    private int findIfExpr(String code, int from) {
        for (int i = from; i < code.length() - 2; i++) {
            if (!isKw(code, i, "if")) continue;
            // Check preceding non-whitespace is '='
            int j = i - 1;
            while (j >= from && Character.isWhitespace(code.charAt(j))) j--;
            if (j >= from && code.charAt(j) == '=') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Extract the target variable name from `local x = if...` pattern.
     */
    private String extractVar(String code, int start, int eqEnd) {
        // Find the last identifier before the '='
        int j = eqEnd - 1;
        while (j >= start && Character.isWhitespace(code.charAt(j))) j--;
        if (j < start) return "";
        if (!Character.isJavaIdentifierStart(code.charAt(j))) return ""; // not a simple ident
        int k = j;
        while (k >= start && (Character.isJavaIdentifierPart(code.charAt(k)) || code.charAt(k) == '.')) k--;
        return code.substring(k+1, j+1);
    }

    /**
     * Find end of simple expression: the first newline, ';', unmatched closer, the start of the next
     * statement (an operand right after an operand, as in `x += 1 y = 2`) or `end`, `else`,
     * `elseif`, `until`, `return` or `local` outside brackets, the end of code, or -1 when the code
     * ends inside brackets.
     */
    private int findEndOfExpr(String code, int from) {
        int depth = 0;
        char prev = ' ';        // the last character outside white space
        String prevWord = "";   // the word that ends at prev, if any
        for (int i = from; i < code.length(); i++) {
            char c = code.charAt(i);
            if (Character.isJavaIdentifierPart(c) && (i == from
                    || !Character.isJavaIdentifierPart(code.charAt(i - 1)) && code.charAt(i - 1) != '.')) {
                int e = skipIdent(code, i);
                String word = code.substring(i, e);
                boolean afterOperand = (Character.isJavaIdentifierPart(prev) || prev == ')' || prev == ']' || prev == '}')
                        && !List.of("and", "or", "not").contains(prevWord);
                if (depth == 0 && (afterOperand && !word.equals("and") && !word.equals("or")
                        || List.of("end", "else", "elseif", "until", "return", "local").contains(word))) return i;
                prevWord = word;
                prev = code.charAt(e - 1);
                i = e - 1;
                continue;
            }
            if (Character.isWhitespace(c)) {
                if (depth == 0 && c == '\n') return i;
                continue;
            }
            prevWord = "";
            prev = c;
            if (c == '(' || c == '[' || c == '{') depth++;
            else if ((c == ')' || c == ']' || c == '}') && --depth < 0) return i;
            else if (depth == 0 && c == ';') return i;
        }
        return depth == 0 ? code.length() : -1;
    }

    /** True when an `= if` expression in code has no closing `end` in it */
    private boolean hasOpenIfExpr(String code) {
        for (int p = findIfExpr(code, 0); p >= 0; p = findIfExpr(code, p + 2)) {
            if (findIfExprEnd(code, p) < 0) return true;
        }
        return false;
    }

    /** True when a compound assignment other than `..=` in code has a right-hand side that runs past the end of code */
    private boolean hasOpenCompound(String code) {
        for (int p = findCompound(code, 0); p >= 0; p = findCompound(code, p + 3)) {
            if (!code.startsWith("..=", p) && findEndOfExpr(code, skipWs(code, p + (code.startsWith("//=", p) ? 3 : 2))) < 0) return true;
        }
        return false;
    }

    /** Find the position after the first top-level `end` keyword of an `if ... end` expression */
    private int findIfExprEnd(String code, int ifPos) {
        int parenDepth = 0;
        int bracketDepth = 0;
        int bracketBrace = 0;
        for (int i = ifPos; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '(') { parenDepth++; continue; }
            if (c == ')') { parenDepth = Math.max(0, parenDepth - 1); continue; }
            if (c == '[') { bracketDepth++; continue; }
            if (c == ']') { bracketDepth = Math.max(0, bracketDepth - 1); continue; }
            if (c == '{') { bracketBrace++; continue; }
            if (c == '}') { bracketBrace = Math.max(0, bracketBrace - 1); continue; }
            // Only an `end` outside all brackets closes the expression, so the `end` in
            // `f(function() end)` is skipped. Math.max keeps a stray closer from driving a depth
            // below zero.
            if (parenDepth != 0 || bracketDepth != 0 || bracketBrace != 0) continue;
            if (isKw(code, i, "end")) return i + 3; // include 'end'
        }
        return -1;
    }

    /**
     * Rewrite `if cond then valA else valB end` to
     * `(function() if cond then return valA else return valB end end)()`
     */
    private String rewriteIfExpression(String expr) {
        String body = rewriteIfExpressionBody(expr.trim());
        if (body == null) return null;
        // The immediately called function lets an if statement stand where an expression is
        // expected. Each branch hands its value back with return.
        return "(function() " + body + " end)()";
    }

    private String rewriteIfExpressionBody(String expr) {
        if (!expr.startsWith("if")) return null;
        return rewriteIfExpressionTail(expr, true);
    }

    /**
     * Handles one `if`/`elseif` branch and recurses on the remainder. Example: `if a then b elseif
     * c then d else e end` becomes `if a then return b elseif c then return d else return e end`.
     * A chain without a final `else` returns null.
     */
    private String rewriteIfExpressionTail(String expr, boolean firstBranch) {
        String keyword = firstBranch ? "if" : "elseif";
        if (!expr.startsWith(keyword)) return null;

        int thenPos = findTopLevelKeyword(expr, keyword.length(), "then");
        if (thenPos < 0) return null;

        String cond = expr.substring(keyword.length(), thenPos).trim();
        int branchStart = thenPos + "then".length();

        int elseifPos = findTopLevelKeyword(expr, branchStart, "elseif");
        // isKw's boundary check keeps this search from matching the "else" inside "elseif".
        // minPositive then picks whichever keyword comes first.
        int elsePos = findTopLevelKeyword(expr, branchStart, "else");
        int endPos = findTopLevelKeyword(expr, branchStart, "end");
        int nextPos = minPositive(elseifPos, elsePos, endPos);
        if (nextPos < 0) return null;

        String branchExpr = expr.substring(branchStart, nextPos).trim();
        if (elseifPos >= 0 && elseifPos == nextPos) {
            String rest = rewriteIfExpressionTail(expr.substring(elseifPos).trim(), false);
            if (rest == null) return null;
            return keyword + " " + cond + " then return " + branchExpr + " " + rest;
        }

        if (elsePos >= 0 && elsePos == nextPos) {
            int finalEnd = findTopLevelKeyword(expr, elsePos + "else".length(), "end");
            if (finalEnd < 0) return null;
            String elseExpr = expr.substring(elsePos + "else".length(), finalEnd).trim();
            return keyword + " " + cond + " then return " + branchExpr + " else return " + elseExpr + " end";
        }

        return null;
    }

    private int findTopLevelKeyword(String expr, int from, String keyword) {
        int depthParen = 0;
        int depthBracket = 0;
        int depthBrace = 0;
        for (int i = from; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') { depthParen++; continue; }
            if (c == ')') { depthParen = Math.max(0, depthParen - 1); continue; }
            if (c == '[') { depthBracket++; continue; }
            if (c == ']') { depthBracket = Math.max(0, depthBracket - 1); continue; }
            if (c == '{') { depthBrace++; continue; }
            if (c == '}') { depthBrace = Math.max(0, depthBrace - 1); continue; }
            if (depthParen != 0 || depthBracket != 0 || depthBrace != 0) continue;
            if (isKw(expr, i, keyword)) return i;
        }
        return -1;
    }

    /**
     * Returns the smallest non-negative value, or -1 when every value is negative. A 0 counts as
     * found.
     */
    private int minPositive(int... values) {
        int result = -1;
        for (int value : values) {
            if (value < 0) continue;
            if (result < 0 || value < result) result = value;
        }
        return result;
    }

    // ── Type annotation stripper ──────────────────────────────
    // Applied to CODE segments only. Strips ": Type" patterns.

    // ── Find type colon ──────────────────────────────────────
    // A type-annotation colon is: ':' followed (after optional spaces) by an identifier, '{' or '('
    // AND NOT '::' (goto label) and NOT 'obj:method(' (method call).
    private int findTypeColon(String code, int from) {
        for (int i = from; i < code.length(); i++) {
            if (code.charAt(i) != ':') continue;
            if (i+1 < code.length()) {
                // The second ':' of a `::` pair is skipped too, so labels like `::name::` are
                // never read as a type colon.
                if (code.charAt(i+1) == ':') { i++; continue; } // goto label ::
                int after = skipWs(code, i+1);
                // Must be followed by an identifier start, or the '{' or '(' of a table or function type
                if (after >= code.length() || !Character.isJavaIdentifierStart(code.charAt(after))
                        && code.charAt(after) != '{' && code.charAt(after) != '(') continue;
                // If what follows the ident is '(' it's a method call, not a type annotation
                int identEnd = skipIdent(code, after);
                int afterIdent = skipWs(code, identEnd);
                // `obj:method(`, `obj:method (` and `obj:method{` are method calls and stay as they are.
                if (identEnd > after && afterIdent < code.length() && (code.charAt(afterIdent) == '(' || code.charAt(afterIdent) == '{')) continue;
                // The colon must be preceded by an identifier, ')' or ']'
                int before = i - 1;
                while (before >= from && Character.isWhitespace(code.charAt(before))) before--;
                // The colon must follow an identifier char, ')' or ']' inside the scanned range,
                // as in `local x: number`, `(a: string)` or `): number`.
                if (before >= from && (Character.isJavaIdentifierPart(code.charAt(before))
                        || code.charAt(before) == ')' || code.charAt(before) == ']')) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int skipTypeAnnotation(String code, int colonPos) {
        // Skip from ':' to end of type expression
        int i = colonPos + 1;
        while (i < code.length() && Character.isWhitespace(code.charAt(i))) i++;
        return readType(code, i, code.length());
    }

    private int readType(String code, int start, int n) {
        int i = start;
        if (i >= n) return i;
        char c = code.charAt(i);
        // Parenthesized or function type: (string) -> nil
        if (c == '(') {
            int close = findMatching(code, i, '(', ')');
            if (close >= 0) {
                i = close + 1;
                int arrow = skipWs(code, i);
                // Function types: after `(args)` an optional `->` is followed by the return type,
                // read recursively, so `(string) -> nil` is consumed whole.
                if (arrow + 1 < n && code.charAt(arrow) == '-' && code.charAt(arrow + 1) == '>') {
                    i = arrow + 2;
                    i = skipWs(code, i);
                    i = readType(code, i, n);
                }
                return i;
            }
            while (i < n && code.charAt(i) != '\n') i++;
            return i;
        }
        // Table type: {field: type, ...} or {string}
        if (c == '{') {
            int close = findMatching(code, i, '{', '}');
            if (close >= 0) return close + 1;
            while (i < n && code.charAt(i) != '\n') i++;
            return i;
        }
        // Identifier or qualified name
        if (!Character.isJavaIdentifierStart(c)) return start; // not a type, leave as is
        // Qualified names, optionals and unions/intersections without spaces: foo.Bar?, string|number
        while (i < n && (Character.isJavaIdentifierPart(code.charAt(i)) || code.charAt(i) == '.'
                || code.charAt(i) == '?' || code.charAt(i) == '|' || code.charAt(i) == '&')) {
            // A '?' not followed by an identifier char ends the type
            if (code.charAt(i) == '?' && i + 1 < n && !Character.isJavaIdentifierPart(code.charAt(i + 1))) {
                i++;
                break;
            }
            i++;
        }
        // Optional generic args <...>
        int wsPos = skipWs(code, i);
        // Generic arguments may follow after whitespace, as in `Array<number>` or `Map <K, V>`.
        if (wsPos < n && code.charAt(wsPos) == '<') {
            int close = findMatching(code, wsPos, '<', '>');
            if (close >= 0) i = close + 1;
        }
        return i;
    }

    // ── String interpolation rebuild ─────────────────────────
    // Convert `Hello {name}` → ("Hello " .. tostring(name) .. "") style concatenation.

    private String interp(String raw) {
        // Strip outer backticks
        String inner = raw.substring(1, raw.length() - 1);
        StringBuilder out = new StringBuilder("(\"");
        int i = 0, n = inner.length();

        while (i < n) {
            // Look for {expr}
            if (inner.charAt(i) == '{') {
                // Find matching }
                int depth = 1, j = i + 1;
                while (j < n && depth > 0) {
                    if (inner.charAt(j) == '{') depth++;
                    else if (inner.charAt(j) == '}') depth--;
                    j++;
                }
                String expr = inner.substring(i + 1, j - 1); // without {}
                out.append("\" .. tostring(").append(expr).append(") .. \"");
                i = j;
            } else if (inner.charAt(i) == '\\' && i+1 < n) {
                // escape: \` \{ \} stand for the char itself, the others stay Lua escapes
                char e = inner.charAt(i + 1);
                if (e == '`' || e == '{' || e == '}') out.append(e);
                else out.append('\\').append(e);
                i += 2;
            } else {
                // Escape double-quotes and newlines
                char c = inner.charAt(i);
                out.append(c == '"' ? "\\\"" : c == '\n' ? "\\n" : String.valueOf(c));
                i++;
            }
        }
        return out.append("\")").toString();
    }
}
