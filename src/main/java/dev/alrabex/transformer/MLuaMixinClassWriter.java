/*
 * Rewrites the bytecode of one class so that chosen methods call out to runtime callbacks. The
 * byte-array entry point parses the class into a tree and hands each rule to applyRule, which
 * finds the target methods by name and optional descriptor. Depending on the rule type, applyRule
 * either inserts bridge calls at method entry, before returns, or before matching invocations, or
 * it moves the body into a private copy and replaces it with a registry call. Every generated call
 * passes the callback id, the receiver (or null when static) and the arguments boxed into an
 * Object array. Before inserting, hasBridgeCallback checks for an existing call with the same id,
 * so a rule applied twice does not insert a second call.
 */
package dev.alrabex.transformer;

import dev.alrabex.common.enums.InjectionPoint;
import dev.alrabex.common.mixin.MLuaMixinCallbackRegistry;
import dev.alrabex.common.mixin.MLuaMixinRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injects runtime Mixin callbacks into a class bytecode.
 *
 * <p>Injected calls go through {@code MLuaMixinBridge}, and overwritten
 * method bodies call into {@code MLuaMixinCallbackRegistry}.</p>
 */
public final class MLuaMixinClassWriter {

    /**
     * Shared by all the static methods for match diagnostics and success messages.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaTransformer");

    /**
     * Internal names with slashes, as JVM instructions need; generated calls use them as owners,
     * and hasBridgeCallback checks them to recognise earlier insertions.
     */
    private static final String REGISTRY = "dev/alrabex/common/mixin/MLuaMixinCallbackRegistry";
    private static final String BRIDGE = "dev/alrabex/common/mixin/MLuaMixinBridge";

    private MLuaMixinClassWriter() {
    }

    /**
     * Applies every rule even after one has matched, so later rules still run. The result is true
     * as soon as any rule matched a method, even if that rule inserted nothing because its
     * callback was already present.
     */
    public static boolean applyToClassNode(ClassNode classNode, String className,
                                           List<MLuaMixinRule> rules,
                                           Map<String, Map<String, String>> nameMapping) {
        boolean modified = false;
        for (MLuaMixinRule rule : rules) {
            if (applyRule(classNode, rule, nameMapping)) modified = true;
        }
        return modified;
    }

    /**
     * Same as the four-argument form with an empty mapping, so rules match only by the names they
     * carry.
     */
    public static byte[] apply(byte[] originalClassBytes, String className, List<MLuaMixinRule> rules) {
        return apply(originalClassBytes, className, rules, Map.of());
    }

    /**
     * Returns null rather than the input bytes when no rule matched any method, so callers can
     * tell an untouched class apart from a rewritten one.
     */
    public static byte[] apply(byte[] originalClassBytes, String className,
                               List<MLuaMixinRule> rules,
                               Map<String, Map<String, String>> nameMapping) {
        ClassReader reader = new ClassReader(originalClassBytes);
        ClassNode classNode = new ClassNode(Opcodes.ASM9);
        // Frames are expanded on reading; COMPUTE_FRAMES below rebuilds them for the altered
        // methods.
        reader.accept(classNode, ClassReader.EXPAND_FRAMES);

        boolean modified = applyToClassNode(classNode, className, rules, nameMapping);

        if (!modified) {
            return null;
        }

        // Passing the reader copies the original constant pool. COMPUTE_FRAMES and COMPUTE_MAXS
        // are required because the inserted branches, early returns and extra locals invalidate
        // the stack map frames and maximum sizes that were read.
        ClassWriter writer = new ClassWriter(
                reader,
                ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS
        );
        classNode.accept(writer);
        return writer.toByteArray();

    }



    /**
     * Convenience form with no name mapping.
     */
    private static boolean applyRule(ClassNode classNode, MLuaMixinRule rule) {
        return applyRule(classNode, rule, Map.of());
    }

    /**
     * Returns whether at least one method of the class matched the rule. A rule with a null or
     * empty descriptor matches every overload with the name, so one rule may alter several
     * methods.
     */
    private static boolean applyRule(ClassNode classNode, MLuaMixinRule rule,
                                     Map<String, Map<String, String>> nameMapping) {
        String targetMethod = rule.methodName();
        String targetDesc = rule.methodDescriptor();

        boolean matchedAny = false;

        // MCP → SRG: if a mapping exists, resolve the actual method name in the ClassNode
        String resolvedMethod = targetMethod;
        // With no mapping the rule's own name is the only candidate; a null lookup result also
        // keeps the original name.
        if (!nameMapping.isEmpty()) {
            String srg = MLuaTransformer.resolveMethodName(
                    rule.targetClassName(), targetMethod, targetDesc, nameMapping);
            if (srg != null) {
                resolvedMethod = srg;
            }
        }

        // A copy: Overwrite adds the original's copy to classNode.methods while this walks it.
        for (MethodNode method : new ArrayList<>(classNode.methods)) {
            // Match either the resolved SRG name or the original name
            if (!method.name.equals(resolvedMethod) && !method.name.equals(targetMethod)) continue;
            // An empty descriptor counts the same as a null one: any descriptor is accepted.
            if (targetDesc != null && !targetDesc.isEmpty() && !method.desc.equals(targetDesc)) continue;

            matchedAny = true;
            // Each match is handled on its own, so a mixin on two overloads changes both.
            switch (rule.type()) {
                case INJECT -> injectAt(classNode, method, rule);
                case OVERWRITE -> overwrite(classNode, method, rule);
                case REDIRECT -> redirect(method, rule);
                case MODIFY_ARG -> modifyArg(method, rule);
            }
        }

        // The descriptor is appended to each listed method only when the rule supplied one, so the
        // list can be compared against it.
        if (!matchedAny) {
            // Build a detailed diagnostic listing what methods the ClassNode actually has.
            String actualMethods = classNode.methods.stream()
                    .map(m -> m.name + (targetDesc != null ? " " + m.desc : ""))
                    .collect(Collectors.joining(", "));
            LOGGER.warn("[MLua] No matching method found for mixin rule: {}#{} (resolved: {}, descriptor: {}) — available methods in class: [{}]",
                    rule.targetClassName(), targetMethod,
                    resolvedMethod.equals(targetMethod) ? targetMethod : resolvedMethod,
                    targetDesc != null ? targetDesc : "(any)",
                    actualMethods);
        }
        return matchedAny;
    }

    /**
     * Only HEAD and RETURN add anything; other injection points do nothing here, though applyRule
     * still counts the method as matched.
     */
    private static void injectAt(ClassNode classNode, MethodNode method, MLuaMixinRule rule) {
        if (rule.at() == InjectionPoint.HEAD) {
            // A constructor may not read this before its super or this constructor call. The HEAD
            // callback therefore goes after the constructor's own super or this call rather than
            // at the very start.
            if (method.name.equals("<init>")) injectAfterInitSuper(method, rule.callbackId());
            else injectHead(method, rule.callbackId());
            // This tests that the callback is present, not that this call inserted it, so the
            // message also appears when the call already existed.
            if (hasBridgeCallback(method, rule.callbackId()))
                LOGGER.info("[MLua] Injected HEAD callback into {}#{}", classNode.name, method.name);
        } else if (rule.at() == InjectionPoint.RETURN) {
            injectBeforeReturns(method, rule.callbackId());
            if (hasBridgeCallback(method, rule.callbackId()))
                LOGGER.info("[MLua] Injected RETURN callback into {}#{}", classNode.name, method.name);
        }
    }

    /**
     * Inserts a plain notify call with no cancel or override, because a constructor cannot return
     * early before its fields are set.
     */
    private static void injectAfterInitSuper(MethodNode method, String callbackId) {
        if (hasBridgeCallback(method, callbackId)) return;

        AbstractInsnNode insertAfter = null;
        // Each NEW pushes a pending object whose own constructor call must be skipped. For
        // super(new Foo()), the instructions are NEW Foo, DUP, Foo.<init> (pending goes 1 to 0 and
        // is skipped), then the superclass <init>, which is picked.
        int pendingNew = 0;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.NEW) pendingNew++;
            if (insn.getOpcode() == Opcodes.INVOKESPECIAL && insn instanceof MethodInsnNode min && min.name.equals("<init>")) {
                // Constructor calls of objects created with NEW are not the super or this call.
                if (pendingNew > 0) {
                    pendingNew--;
                    continue;
                }
                // Labels, line numbers and frames report opcode -1, so the skip below halts at
                // them as well.
                insertAfter = insn.getNext();
                // Skip constant-push instructions (NOP through LDC2_W) following the constructor call
                while (insertAfter != null && insertAfter.getOpcode() >= Opcodes.NOP && insertAfter.getOpcode() <= 20) {
                    insertAfter = insertAfter.getNext();
                }
                break;
            }
        }
        // Null when no unpaired constructor call exists or nothing follows it; then the
        // constructor is left unchanged.
        if (insertAfter != null) {
            method.instructions.insertBefore(insertAfter, notifyInvoke(callbackId, method, null, -1));
        }
    }

    /**
     * Placed at the very start of the method. A void method gets a gate that can cancel it, and
     * any other method gets a hook that can supply its return value.
     */
    private static void injectHead(MethodNode method, String callbackId) {
        if (hasBridgeCallback(method, callbackId)) return;
        Type returnType = Type.getReturnType(method.desc);
        if (returnType.getSort() == Type.VOID) {
            method.instructions.insert(headCancelableInvoke(callbackId, method));
        } else {
            method.instructions.insert(headOverrideInvoke(callbackId, method, returnType));
        }
    }

    /**
     * Every return instruction gets its own copy of the callback. A void method only notifies;
     * otherwise the returned value is passed to the callback, which may replace it.
     */
    private static void injectBeforeReturns(MethodNode method, String callbackId) {
        if (hasBridgeCallback(method, callbackId)) return;
        Type returnType = Type.getReturnType(method.desc);
        List<AbstractInsnNode> returns = returnInstructions(method);
        if (returnType.getSort() == Type.VOID) {
            for (AbstractInsnNode insn : returns) {
                method.instructions.insertBefore(insn, notifyInvoke(callbackId, method, null, -1));
            }
            return;
        }
        // Both slots are taken once and shared by all returns, which is sound because each copy
        // stores and reads them before its own return.
        int returnLocal = allocateLocal(method, returnType);
        int overrideLocal = allocateLocal(method, Type.getType(Object.class));
        // The value on top of the stack is stored, passed as the first packed argument, then
        // reloaded when no override is given, so the original return instruction still returns it.
        for (AbstractInsnNode insn : returns) {
            InsnList before = new InsnList();
            before.add(new VarInsnNode(storeOpcode(returnType), returnLocal));
            before.add(returnOverrideInvoke(callbackId, method, returnType, returnLocal, overrideLocal));
            before.add(new VarInsnNode(loadOpcode(returnType), returnLocal));
            method.instructions.insertBefore(insn, before);
        }
    }

    /**
     * The copy's name hashes the callback id together with the descriptor, so the same callback on
     * two overloads yields two separate copies; the same pair always gives the same name.
     */
    private static void overwrite(ClassNode classNode, MethodNode method, MLuaMixinRule rule) {
        String originalName = "__mlua$original$" + Integer.toHexString(
                (rule.callbackId() + method.desc).hashCode());
        // Checking for an existing copy with this name and descriptor keeps a repeated application
        // from adding a duplicate method, which would make the class invalid.
        boolean alreadyCopied = classNode.methods.stream()
                .anyMatch(candidate -> candidate.name.equals(originalName)
                        && candidate.desc.equals(method.desc));
        if (!alreadyCopied) {
            MethodNode original = new MethodNode(Opcodes.ASM9, method.access, originalName,
                    method.desc, method.signature,
                    method.exceptions == null ? null : method.exceptions.toArray(String[]::new));
            method.accept(original);
            // The copy is made private and loses the abstract and native flags, since it now
            // carries a body and is meant to be reached only through the registry.
            original.access = (original.access & ~(Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED
                    | Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE))
                    | Opcodes.ACC_PRIVATE;
            classNode.methods.add(original);
        }

        // Registration comes before the body is cleared and names the copy, so the registry can
        // still call the original code after the rewrite.
        MLuaMixinCallbackRegistry.registerOriginal(rule.callbackId(), classNode.name, originalName, method.desc);
        // The old handlers and local variable entries point at labels that are now removed, so
        // they are dropped together with the instructions.
        method.instructions.clear();
        method.tryCatchBlocks.clear();
        method.localVariables = null;
        InsnList body = overwriteInvoke(rule.callbackId(), method);
        method.instructions.add(body);
        LOGGER.info("[MLua] Applied Overwrite mixin: {}#{} callbackId={}",
                rule.targetClassName(), method.name, rule.callbackId());
    }

    /**
     * Only notifies before matching calls; the calls themselves still run unchanged. The target
     * has the form Lowner;name plus descriptor, for example Lcom/x/Foo;bar(I)V, which matches
     * owner com/x/Foo, name bar and descriptor (I)V.
     */
    private static void redirect(MethodNode method, MLuaMixinRule rule) {
        String owner = extractOwner(rule.redirectTarget());
        // The suffix keeps this id apart from a HEAD or RETURN callback that uses the same rule id
        // in the same method.
        String callbackId = rule.callbackId() + "@before";
        int count = 0;
        // A single earlier insertion anywhere in the method blocks the whole pass, so no call site
        // is notified twice.
        if (hasBridgeCallback(method, callbackId)) return;
        for (var it = method.instructions.iterator(); it.hasNext(); ) {
            AbstractInsnNode insn = it.next();
            if (!(insn instanceof MethodInsnNode min) || !isInterceptableInvocation(min)) continue;
            // A null owner, from a missing target or one without ';', matches every invocation.
            // Otherwise only calls of the named owner, method and descriptor match.
            if (owner != null && !rule.redirectTarget().equals("L" + min.owner + ";" + min.name + min.desc)) continue;
            method.instructions.insertBefore(insn, notifyInvoke(callbackId, method, null, -1));
            count++;
        }
        if (count > 0)
            LOGGER.info("[MLua] Applied Redirect notification in {}#{} ({} call(s))",
                    rule.targetClassName(), method.name, count);
    }

    /**
     * Like redirect, this inserts a notification only; it does not change the argument. The id
     * gets its own suffix so it cannot clash with a redirect on the same rule.
     */
    private static void modifyArg(MethodNode method, MLuaMixinRule rule) {
        String owner = extractOwner(rule.redirectTarget());
        String callbackId = rule.callbackId() + "@modify";
        int targetArgIndex = rule.modifyIndex();
        int count = 0;
        if (hasBridgeCallback(method, callbackId)) return;
        for (var it = method.instructions.iterator(); it.hasNext(); ) {
            AbstractInsnNode insn = it.next();
            if (!(insn instanceof MethodInsnNode min) || !isInterceptableInvocation(min)) continue;
            if (owner != null && !rule.redirectTarget().equals("L" + min.owner + ";" + min.name + min.desc)) continue;
            Type[] argTypes = Type.getArgumentTypes(min.desc);
            // Calls with too few arguments for the index are skipped. For modifyIndex 1, a call
            // with descriptor (IJ)V has two arguments and is notified, while index 2 would skip
            // it.
            if (targetArgIndex < 0 || targetArgIndex >= argTypes.length) continue;
            method.instructions.insertBefore(insn, notifyInvoke(callbackId, method, null, -1));
            count++;
        }
        if (count > 0)
            LOGGER.info("[MLua] Applied ModifyArg notification in {}#{} ({} call(s))",
                    rule.targetClassName(), method.name, count);
    }

    /**
     * Stack before allow holds the callback id, the receiver or null, and the argument array. A
     * nonzero result jumps past the early return and runs the method body; zero returns at once.
     */
    private static InsnList headCancelableInvoke(String callbackId, MethodNode method) {
        InsnList insns = new InsnList();
        pushInvocationPrefix(insns, callbackId, method);
        insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "allow",
                "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z", false));
        LabelNode continueLabel = new LabelNode();
        // returnInsn builds the return from the descriptor; injectHead only takes this path for
        // void methods, so a bare RETURN results.
        insns.add(new JumpInsnNode(Opcodes.IFNE, continueLabel));
        insns.add(returnInsn(method.desc));
        insns.add(continueLabel);
        return insns;
    }

    /**
     * The override result is held in a fresh local because it must be compared and then reloaded
     * for the cast.
     */
    private static InsnList headOverrideInvoke(String callbackId, MethodNode method, Type returnType) {
        int overrideLocal = allocateLocal(method, Type.getType(Object.class));
        InsnList insns = new InsnList();
        // No leading value is given, so the packed array holds only the method's own arguments.
        pushOverrideInvocation(insns, callbackId, method, returnType, null, -1);
        insns.add(new VarInsnNode(Opcodes.ASTORE, overrideLocal));
        LabelNode continueLabel = new LabelNode();
        insns.add(new VarInsnNode(Opcodes.ALOAD, overrideLocal));
        insns.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "NO_RESULT", "Ljava/lang/Object;"));
        // The bridge's NO_RESULT sentinel is compared by identity: when returned, execution
        // continues into the original body; any other object is unboxed or cast to the return type
        // and returned.
        insns.add(new JumpInsnNode(Opcodes.IF_ACMPEQ, continueLabel));
        insns.add(new VarInsnNode(Opcodes.ALOAD, overrideLocal));
        appendCastAndReturn(insns, returnType);
        insns.add(continueLabel);
        return insns;
    }

    /**
     * Same shape as the HEAD override, except the stored return value goes first in the packed
     * array so the callback can see it.
     */
    private static InsnList returnOverrideInvoke(String callbackId, MethodNode method,
                                                 Type returnType, int returnLocal, int overrideLocal) {
        InsnList insns = new InsnList();
        // The return type is passed both as the requested class and as the type of the leading
        // value.
        pushOverrideInvocation(insns, callbackId, method, returnType, returnType, returnLocal);
        insns.add(new VarInsnNode(Opcodes.ASTORE, overrideLocal));
        LabelNode continueLabel = new LabelNode();
        insns.add(new VarInsnNode(Opcodes.ALOAD, overrideLocal));
        insns.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "NO_RESULT", "Ljava/lang/Object;"));
        insns.add(new JumpInsnNode(Opcodes.IF_ACMPEQ, continueLabel));
        insns.add(new VarInsnNode(Opcodes.ALOAD, overrideLocal));
        appendCastAndReturn(insns, returnType);
        insns.add(continueLabel);
        return insns;
    }

    /**
     * Leaves the stack as it found it, since notify returns void; it can therefore be inserted
     * before any instruction, including before a call whose arguments are already on the stack.
     */
    private static InsnList notifyInvoke(String callbackId, MethodNode method, Type leadingType, int leadingLocal) {
        InsnList insns = new InsnList();
        pushInvocationPrefix(insns, callbackId, method, leadingType, leadingLocal);
        insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "notify",
                "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)V", false));
        return insns;
    }

    /**
     * Pushes the callback id, the requested result class, the receiver and the packed arguments,
     * in the order of the override descriptor below, then calls it, leaving one Object on the
     * stack.
     */
    private static void pushOverrideInvocation(InsnList insns, String callbackId, MethodNode method,
                                               Type returnType, Type leadingType, int leadingLocal) {
        insns.add(new LdcInsnNode(callbackId));
        pushClass(insns, returnType);
        pushSelf(insns, method);
        pushPackedArgs(insns, method, leadingType, leadingLocal);
        insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "override",
                "(Ljava/lang/String;Ljava/lang/Class;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false));
    }

    private static void pushInvocationPrefix(InsnList insns, String callbackId, MethodNode method) {
        pushInvocationPrefix(insns, callbackId, method, null, -1);
    }

    /**
     * Pushes the three values shared by allow and notify: callback id, receiver or null, and
     * argument array.
     */
    private static void pushInvocationPrefix(InsnList insns, String callbackId, MethodNode method,
                                             Type leadingType, int leadingLocal) {
        insns.add(new LdcInsnNode(callbackId));
        pushSelf(insns, method);
        pushPackedArgs(insns, method, leadingType, leadingLocal);
    }

    /**
     * Creates an Object array of the argument count plus one when a leading value is given, and
     * fills it in order with boxed values. For an instance method (IJLjava/lang/String;)V plus a
     * leading value, the array has length 4, and the arguments are read from slots 1, 2 and 4.
     */
    private static void pushPackedArgs(InsnList insns, MethodNode method,
                                       Type leadingType, int leadingLocal) {
        Type[] argTypes = Type.getArgumentTypes(method.desc);
        int extra = leadingType == null ? 0 : 1;
        pushInt(insns, argTypes.length + extra);
        insns.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        int arrayIndex = 0;
        if (leadingType != null) {
            insns.add(new InsnNode(Opcodes.DUP));
            pushInt(insns, arrayIndex++);
            loadLocal(insns, leadingType, leadingLocal);
            boxValue(insns, leadingType);
            insns.add(new InsnNode(Opcodes.AASTORE));
        }

        boolean isStatic = (method.access & Opcodes.ACC_STATIC) != 0;
        // Slot 0 holds this for instance methods. Long and double take two slots each, so the
        // index advances by the type size.
        int localVarIndex = isStatic ? 0 : 1;
        for (Type argType : argTypes) {
            insns.add(new InsnNode(Opcodes.DUP));
            pushInt(insns, arrayIndex++);
            loadLocal(insns, argType, localVarIndex);
            boxValue(insns, argType);
            insns.add(new InsnNode(Opcodes.AASTORE));
            localVarIndex += argType.getSize();
        }
    }

    /** A primitive type has no class constant: its wrapper's TYPE field holds the class. */
    private static void pushClass(InsnList insns, Type type) {
        if (type.getSort() == Type.OBJECT || type.getSort() == Type.ARRAY) {
            insns.add(new LdcInsnNode(type));
            return;
        }
        String wrapper = switch (type.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.CHAR -> "java/lang/Character";
            case Type.BYTE -> "java/lang/Byte";
            case Type.SHORT -> "java/lang/Short";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.LONG -> "java/lang/Long";
            case Type.DOUBLE -> "java/lang/Double";
            default -> "java/lang/Void";
        };
        insns.add(new FieldInsnNode(Opcodes.GETSTATIC, wrapper, "TYPE", "Ljava/lang/Class;"));
    }

    /**
     * Static methods have no receiver, so null is passed in its place.
     */
    private static void pushSelf(InsnList insns, MethodNode method) {
        if ((method.access & Opcodes.ACC_STATIC) != 0) {
            insns.add(new InsnNode(Opcodes.ACONST_NULL));
        } else {
            insns.add(new VarInsnNode(Opcodes.ALOAD, 0));
        }
    }

    /**
     * Picks the shortest constant instruction for the value. ICONST_0 plus value also covers -1,
     * since ICONST_M1 comes directly before ICONST_0; 7 becomes BIPUSH, 200 becomes SIPUSH, and
     * 40000 becomes an LDC.
     */
    private static void pushInt(InsnList insns, int value) {
        if (value >= -1 && value <= 5) {
            insns.add(new InsnNode(Opcodes.ICONST_0 + value));
        } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            insns.add(new IntInsnNode(Opcodes.BIPUSH, value));
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            insns.add(new IntInsnNode(Opcodes.SIPUSH, value));
        } else {
            insns.add(new LdcInsnNode(value));
        }
    }

    private static void loadLocal(InsnList insns, Type type, int varIndex) {
        insns.add(new VarInsnNode(loadOpcode(type), varIndex));
    }

    /**
     * Boolean, char, byte and short live in int slots, so they all load with ILOAD; objects and
     * arrays fall to ALOAD.
     */
    private static int loadOpcode(Type type) {
        return switch (type.getSort()) {
            case Type.BOOLEAN, Type.CHAR, Type.BYTE, Type.SHORT, Type.INT -> Opcodes.ILOAD;
            case Type.LONG -> Opcodes.LLOAD;
            case Type.FLOAT -> Opcodes.FLOAD;
            case Type.DOUBLE -> Opcodes.DLOAD;
            default -> Opcodes.ALOAD;
        };
    }

    private static int storeOpcode(Type type) {
        return switch (type.getSort()) {
            case Type.BOOLEAN, Type.CHAR, Type.BYTE, Type.SHORT, Type.INT -> Opcodes.ISTORE;
            case Type.LONG -> Opcodes.LSTORE;
            case Type.FLOAT -> Opcodes.FSTORE;
            case Type.DOUBLE -> Opcodes.DSTORE;
            default -> Opcodes.ASTORE;
        };
    }

    /**
     * Primitives are boxed with the wrapper valueOf; references are left as they are because they
     * already fit in an Object array.
     */
    private static void boxValue(InsnList insns, Type type) {
        switch (type.getSort()) {
            case Type.BOOLEAN -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false));
            case Type.CHAR -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Character", "valueOf", "(C)Ljava/lang/Character;", false));
            case Type.BYTE -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Byte", "valueOf", "(B)Ljava/lang/Byte;", false));
            case Type.SHORT -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Short", "valueOf", "(S)Ljava/lang/Short;", false));
            case Type.INT -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false));
            case Type.FLOAT -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false));
            case Type.LONG -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Long", "valueOf", "(J)Ljava/lang/Long;", false));
            case Type.DOUBLE -> insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Double", "valueOf", "(D)Ljava/lang/Double;", false));
            default -> {
            }
        }
    }

    /**
     * Reverses boxValue for a returned override. A primitive is cast to its wrapper and unboxed,
     * and boolean, byte, short and char all return with IRETURN since the JVM treats them as int.
     * Objects and arrays get only a cast to the declared type.
     */
    private static void appendCastAndReturn(InsnList insns, Type returnType) {
        switch (returnType.getSort()) {
            case Type.BOOLEAN -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Boolean"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.BYTE -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Byte"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Byte", "byteValue", "()B", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.SHORT -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Short"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Short", "shortValue", "()S", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.CHAR -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Character"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Character", "charValue", "()C", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.INT -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Integer"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.FLOAT -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Float"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Float", "floatValue", "()F", false));
                insns.add(new InsnNode(Opcodes.FRETURN));
            }
            case Type.LONG -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Long"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Long", "longValue", "()J", false));
                insns.add(new InsnNode(Opcodes.LRETURN));
            }
            case Type.DOUBLE -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Double"));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Double", "doubleValue", "()D", false));
                insns.add(new InsnNode(Opcodes.DRETURN));
            }
            default -> {
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, returnType.getInternalName()));
                insns.add(new InsnNode(Opcodes.ARETURN));
            }
        }
    }

    /**
     * The next free slot is taken from maxLocals, which is then raised by the type size, so a long
     * or double reserves two slots. Each call yields a slot that no earlier code in the method
     * uses.
     */
    private static int allocateLocal(MethodNode method, Type type) {
        int local = method.maxLocals;
        method.maxLocals += type.getSize();
        return local;
    }

    /**
     * Accepts the four ordinary invoke opcodes.
     */
    private static boolean isInterceptableInvocation(MethodInsnNode min) {
        int opcode = min.getOpcode();
        return opcode == Opcodes.INVOKEVIRTUAL
                || opcode == Opcodes.INVOKESTATIC
                || opcode == Opcodes.INVOKESPECIAL
                || opcode == Opcodes.INVOKEINTERFACE;
    }

    /**
     * The new body is just one registry call whose result is returned directly. Byte, short and
     * char share invokeInt because the JVM returns them as int; object and array returns get a
     * cast after invokeObj.
     */
    private static InsnList overwriteInvoke(String callbackId, MethodNode method) {
        Type returnType = Type.getReturnType(method.desc);
        InsnList insns = registerInvokeArgs(callbackId, method);
        switch (returnType.getSort()) {
            case Type.VOID -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeArgs",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)V", false));
                insns.add(new InsnNode(Opcodes.RETURN));
            }
            case Type.BOOLEAN -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeBoolean",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.BYTE, Type.SHORT, Type.CHAR, Type.INT -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeInt",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)I", false));
                insns.add(new InsnNode(Opcodes.IRETURN));
            }
            case Type.FLOAT -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeFloat",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)F", false));
                insns.add(new InsnNode(Opcodes.FRETURN));
            }
            case Type.LONG -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeLong",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)J", false));
                insns.add(new InsnNode(Opcodes.LRETURN));
            }
            case Type.DOUBLE -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeDouble",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)D", false));
                insns.add(new InsnNode(Opcodes.DRETURN));
            }
            default -> {
                insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, REGISTRY, "invokeObj",
                        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false));
                insns.add(new TypeInsnNode(Opcodes.CHECKCAST, returnType.getInternalName()));
                insns.add(new InsnNode(Opcodes.ARETURN));
            }
        }
        return insns;
    }

    /**
     * Pushes callback id, receiver and argument array, matching the first three parameters of
     * every registry invoke method.
     */
    private static InsnList registerInvokeArgs(String callbackId, MethodNode method) {
        InsnList insns = new InsnList();
        insns.add(new LdcInsnNode(callbackId));
        pushSelf(insns, method);
        pushPackedArgs(insns, method, null, -1);
        return insns;
    }

    /**
     * Finds an LDC of the callback id followed by a static call on the bridge or registry before
     * any different string constant. That pattern is what the generated code always produces,
     * since argument packing adds no string constants between them.
     */
    private static boolean hasBridgeCallback(MethodNode method, String callbackId) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof LdcInsnNode ldc && callbackId.equals(ldc.cst)) {
                for (AbstractInsnNode cursor = insn.getNext(); cursor != null; cursor = cursor.getNext()) {
                    if (cursor instanceof MethodInsnNode min
                            && min.getOpcode() == Opcodes.INVOKESTATIC
                            && (BRIDGE.equals(min.owner) || REGISTRY.equals(min.owner))) {
                        return true;
                    }
                    // A different string constant means this LDC belongs to something else, so the
                    // search resumes at the next matching LDC.
                    if (cursor instanceof LdcInsnNode otherLdc
                            && otherLdc.cst instanceof String
                            && !callbackId.equals(otherLdc.cst)) {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collected before any insertion so the new instructions never enter the scan. The opcode
     * range IRETURN through RETURN covers the six typed return instructions.
     */
    private static List<AbstractInsnNode> returnInstructions(MethodNode method) {
        List<AbstractInsnNode> returns = new ArrayList<>();
        for (var it = method.instructions.iterator(); it.hasNext(); ) {
            AbstractInsnNode insn = it.next();
            int opcode = insn.getOpcode();
            if (opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) {
                returns.add(insn);
            }
        }
        return returns;
    }

    /**
     * Reads the return part after the closing parenthesis; for example (I)J gives J and thus
     * LRETURN, while any object or array type gives ARETURN.
     */
    private static AbstractInsnNode returnInsn(String desc) {
        String ret = desc.substring(desc.indexOf(')') + 1);
        return switch (ret) {
            case "V" -> new InsnNode(Opcodes.RETURN);
            case "Z", "B", "C", "S", "I" -> new InsnNode(Opcodes.IRETURN);
            case "J" -> new InsnNode(Opcodes.LRETURN);
            case "F" -> new InsnNode(Opcodes.FRETURN);
            case "D" -> new InsnNode(Opcodes.DRETURN);
            default -> new InsnNode(Opcodes.ARETURN);
        };
    }

    /**
     * Returns null for a null or empty target, or when no semicolon follows the first character.
     * Callers then treat the rule as matching every invocation.
     */
    private static String extractOwner(String target) {
        if (target == null || target.isEmpty()) return null;
        int semi = target.indexOf(';');
        // The first character is dropped as the L prefix; for Lcom/x/Foo;bar(I)V the result is
        // com/x/Foo.
        return semi > 0 ? target.substring(1, semi) : null;
    }
}
