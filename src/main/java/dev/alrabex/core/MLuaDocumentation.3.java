package dev.alrabex.core;

import dev.alrabex.module.MLuaDocBuilder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class MLuaDocumentation {

    private record DluaTypeSpec(MLuaDocBuilder.DocEntryType kind, String receiverName, String typeName,
            String sourceClassName, String parentTypeName, String desc) {}

    private static List<DluaTypeSpec> collectDluaTypeSpecs(MLuaDocBuilder builder) {
        LinkedHashMap<String, DluaTypeSpec> specs = new LinkedHashMap<>();
        for (MLuaDocBuilder.DocEntry entry : builder.entries()) {
            // Only services and classes become Lua types; other entry kinds are ignored.
            if (entry.type() != MLuaDocBuilder.DocEntryType.SERVICE && entry.type() != MLuaDocBuilder.DocEntryType.CLASS) {
                continue;
            }
            // The Animation service is exposed under a distinct type name.
            String typeName = entry.type() == MLuaDocBuilder.DocEntryType.SERVICE && "Animation".equals(entry.name())
                    ? "AnimationService" : entry.name();
            // Keyed by type name and first one wins, so a later builder entry with the same type
            // name is dropped.
            specs.putIfAbsent(typeName,
                    new DluaTypeSpec(entry.type(), entry.name(), typeName, entry.className(), entry.parentClass(),
                    entry.desc()));
        }
        // Built-in services and wrappers, added only when the builder did not register them.
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "World", "World", "MLuaWorldService", null,
                "World service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Players", "Players", "MLuaPlayersService", null,
                "Players service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Registry", "Registry", "MLuaRegistryService", null,
                "Registry service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Network", "Network", "MLuaNetworkService", null,
                "Network service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Camera", "Camera", "MLuaCameraService", null,
                "Camera service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "InputService", "InputService", "MLuaInputService",
                null, "Input service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Commands", "Commands", "MLuaCommandsService", null,
                "Commands service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Events", "Events", "MLuaEventsService", null,
                "Events service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Files", "Files", "MLuaFilesService", null,
                "Files service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "PotionEffects", "PotionEffects",
                "MLuaPotionEffectsService", null, "Potion effects service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "RunService", "RunService", "MLuaRunService", null,
                "Run service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Mixin", "Mixin", "MLuaMixinService", null,
                "Mixin service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Chat", "Chat", "MLuaChatService", null, "Chat service");
        // The receiver stays "Animation" while the key is "AnimationService", matching the rename
        // above, so a builder-registered Animation service suppresses this default.
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Animation", "AnimationService", "MLuaAnimationService",
                null, "Animation service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Gui", "Gui", "MLuaGuiService", null, "GUI service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Combat", "Combat", "MLuaCombatService", null,
                "Combat service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Config", "Config", "MLuaConfigService", null,
                "Config service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Modal", "Modal", "MLuaModalService", null,
                "Modal service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Player", "Player", "MLuaPlayerWrapper", null,
                "Player wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Entity", "Entity", "MLuaEntityWrapper", null,
                "Entity wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Item", "Item", "MLuaItemWrapper", null, "Item wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Block", "Block", "MLuaBlockWrapper", null,
                "Block wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "CommandContext", "CommandContext", "MLuaCommandContext",
                null, "Command context wrapper");
        // Insertion order is kept: builder entries first in their original order, then the
        // built-in defaults that were not already present.
        return new ArrayList<>(specs.values());
    }

    private static void addDluaSpec(Map<String, DluaTypeSpec> specs, MLuaDocBuilder.DocEntryType kind,
            String receiverName, String typeName, String sourceClassName, String parentTypeName, String desc) {
        specs.putIfAbsent(typeName,
                new DluaTypeSpec(kind, receiverName, typeName, sourceClassName, parentTypeName, desc));
    }

    /** Adds a CLASS spec for every nested receiver table (e.g. "Service.Sub") found in the sources. */
    private static List<DluaTypeSpec> expandNestedDluaSpecs(List<DluaTypeSpec> specs, Optional<Path> dluaSourceRoot) {
        // Without a source root nothing can be scanned, so the input list is returned as is.
        if (dluaSourceRoot.isEmpty()) {
            return specs;
        }
        // Rekeyed by receiver name rather than type name, so two specs sharing a receiver collapse
        // to the first one.
        Map<String, DluaTypeSpec> expanded = new LinkedHashMap<>();
        for (DluaTypeSpec spec : specs) {
            expanded.putIfAbsent(spec.receiverName, spec);
        }
        for (DluaTypeSpec spec : specs) {
            Optional<String> sourcePath = resolveSourcePath(dluaSourceRoot.get(), spec.sourceClassName);
            if (sourcePath.isEmpty()) {
                continue;
            }
            for (String receiverPath : MLuaApiDocScanner.discoverReceiverPaths(dluaSourceRoot.get(), sourcePath.get(),
                    spec.receiverName)) {
                // Only strict descendants count: for receiver "Chat", "Chat.Log" qualifies but
                // "Chat" itself and "ChatLog.x" do not.
                if (!receiverPath.equals(spec.receiverName) && receiverPath.startsWith(spec.receiverName + ".")) {
                    expanded.putIfAbsent(receiverPath,
                            new DluaTypeSpec(MLuaDocBuilder.DocEntryType.CLASS, receiverPath,
                            nestedTypeName(receiverPath), spec.sourceClassName, null, receiverPath + " table"));
                }
            }
        }
        return new ArrayList<>(expanded.values());
    }

    private static String nestedTypeName(String receiverPath) {
        // Dots are dropped to build a flat Lua type name, e.g. "Players.Local.Stats" becomes
        // "PlayersLocalStats".
        return receiverPath.replace(".", "");
    }

    private static void appendTypeDefinition(StringBuilder sb, Optional<Path> dluaSourceRoot, DluaTypeSpec spec,
            Map<String, List<String>> mcClasses, Map<String, DluaTypeSpec> specsByReceiver) {
        List<MLuaApiDocScanner.Entry> entries = new ArrayList<>();
        // With no source root or no resolvable source file the entry list stays empty, producing
        // just the class header, child fields and table.
        if (dluaSourceRoot.isPresent()) {
            Optional<String> sourcePath = resolveSourcePath(dluaSourceRoot.get(), spec.sourceClassName);
            if (sourcePath.isPresent()) {
                Map<String, MLuaApiDocScanner.Entry> scanned = MLuaApiDocScanner.getEntries(dluaSourceRoot.get(),
                        sourcePath.get(), spec.receiverName);
                entries.addAll(scanned.values());
            }
        }
        // Sorting case-insensitively by signature keeps output order stable whatever order the
        // scanner map returns.
        entries.sort(Comparator.comparing(entry -> entry.signature.toLowerCase(Locale.ROOT)));
        sb.append("---@class ").append(spec.typeName);
        // A null or blank parent emits the class with no inheritance clause.
        if (spec.parentTypeName != null && !spec.parentTypeName.isBlank()) {
            sb.append(" : ").append(spec.parentTypeName);
        }
        sb.append("\n");
        // Child tables are emitted first; the scanned-field filter below then skips any name
        // already covered here, so no field is declared twice.
        appendNestedFields(sb, spec, specsByReceiver);
        for (MLuaApiDocScanner.Entry entry : entries) {
            String fieldName = dluaFieldName(entry, spec.receiverName);
            if (fieldName != null && !fieldName.isBlank()
                    && !shouldSkipScannedField(spec.receiverName, fieldName, specsByReceiver)
                    && !isDluaMethod(entry, spec.receiverName)) {
                sb.append("---@field ").append(fieldName).append(" ").append(dluaType(entry.type)).append("\n");
            }
        }
        // The table declaration must follow every ---@field line so the annotations attach to this
        // class.
        sb.append("local ").append(spec.typeName).append(" = {}\n\n");
        for (MLuaApiDocScanner.Entry entry : entries) {
            String methodName = dluaMethodName(entry, spec.receiverName);
            if (methodName != null && !methodName.isBlank()) {
                String[][] paramInfo = dluaParamInfo(entry.signature);
                // Strips the parameter list for the return lookup, e.g. "Players:Get(name)" gives
                // "Players:Get"; a signature without "(" is used whole.
                String lookupKey = entry.signature.contains("(")
                        ? entry.signature.substring(0, entry.signature.indexOf('(')) : entry.signature;
                String returnType = dluaReturnType(entry.type, lookupKey);
                // A null return type leaves the @return line out entirely.
                if (returnType != null) {
                    sb.append("---@return ").append(returnType).append("\n");
                }
                List<String> sigParams = new ArrayList<>();
                // Declared with dot syntax, so self is listed explicitly to match the colon-call
                // form used in scripts.
                sigParams.add("self");
                for (String[] param : paramInfo) {
                    // param[0] is written as the parameter name and param[1] is only the fallback
                    // type when no Mixin alias applies.
                    String paramType = mixinParamType(spec.receiverName, methodName, param[0], param[1], mcClasses);
                    sb.append("---@param ").append(param[0]).append(" ").append(paramType).append("\n");
                    sigParams.add(param[0]);
                }
                sb.append("function ").append(spec.typeName).append(".").append(methodName).append("(")
                        .append(String.join(", ", sigParams)).append(") end\n\n");
            }
        }
    }

    /** Emits a field for each direct child receiver of the given spec. */
    private static void appendNestedFields(StringBuilder sb, DluaTypeSpec spec,
            Map<String, DluaTypeSpec> specsByReceiver) {
        String prefix = spec.receiverName + ".";
        for (DluaTypeSpec candidate : specsByReceiver.values()) {
            if (!candidate.receiverName.startsWith(prefix)) {
                continue;
            }
            String remainder = candidate.receiverName.substring(prefix.length());
            // Only direct children become fields: for "Players", "Players.Local" yields field
            // "Local" while "Players.Local.Stats" is left to its own class.
            if (!remainder.isBlank() && !remainder.contains(".")) {
                sb.append("---@field ").append(remainder).append(" ").append(candidate.typeName).append("\n");
            }
        }
    }

    private static boolean shouldSkipScannedField(String receiverName, String fieldName,
            Map<String, DluaTypeSpec> specsByReceiver) {
        return specsByReceiver.containsKey(receiverName + "." + fieldName);
    }

    /** Narrows Mixin parameter types to the generated helper aliases. */
    private static String mixinParamType(String receiverName, String methodName, String paramName, String fallbackType,
            Map<String, List<String>> mcClasses) {
        // Narrowing applies only to the Mixin receiver; every other receiver keeps the scanned
        // type.
        if (!"Mixin".equals(receiverName)) {
            return fallbackType;
        }
        String result;
        switch (methodName) {
            case "Inject":
                switch (paramName) {
                    case "targetClass":
                        // The target and method aliases are used only when minecraft classes were
                        // collected; the options aliases below are used regardless.
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinInjectOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "Overwrite":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinOverwriteOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "Redirect":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinRedirectOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "ModifyArg":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinModifyArgOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            default:
                result = fallbackType;
                break;
        }
        return result;
    }

    private static boolean isDluaMethod(MLuaApiDocScanner.Entry entry, String receiverName) {
        return dluaMethodName(entry, receiverName) != null;
    }

    /** Returns the method name for "Receiver:name(...)" signatures, otherwise null. */
    private static String dluaMethodName(MLuaApiDocScanner.Entry entry, String receiverName) {
        String prefix = receiverName + ":";
        if (!entry.signature.startsWith(prefix)) {
            return null;
        }
        int start = prefix.length();
        // The name ends at the first "(" after the prefix, or at the end when there is none:
        // "Players:Get(name)" gives "Get" and "Players:Reset" gives "Reset".
        int end = entry.signature.indexOf('(', start);
        if (end < 0) {
            end = entry.signature.length();
        }
        return entry.signature.substring(start, end);
    }

    /** Returns the field name for "Receiver.name" signatures, skipping operators and metamethods. */
    private static String dluaFieldName(MLuaApiDocScanner.Entry entry, String receiverName) {
        String prefix = receiverName + ".";
        if (!entry.signature.startsWith(prefix)) {
            return null;
        }
        String name = entry.signature.substring(prefix.length());
        // Names such as "operator:add", "__index" or any containing ":" are not plain fields and
        // yield null.
        if (!name.startsWith("operator:") && !name.startsWith("__") && !name.contains(":")) {
            return name;
        }
        return null;
    }

    private static final Map<String, String[]> PARAM_OVERRIDES = new LinkedHashMap<>();
    private static final Map<String, String> RETURN_OVERRIDES;
}
