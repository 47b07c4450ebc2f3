/*
 * Exposes client-side 2D and world-space render objects to Lua scripts as a table of functions
 * built by toLua. Each create function checks the side, asks MLuaClientRenderManager for a new
 * object id, sets positions from its arguments, applies an optional props table, and returns a
 * handle table from objectTable. Handles hold only the numeric id and look the object up again on
 * each call, so a destroyed object makes most handle methods raise a LuaError. Every exposed
 * function goes through fn, which turns Java exceptions into LuaError so scripts can catch them
 * with pcall.
 */
package dev.alrabex.modules.render.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.runtime.client.MLuaClientRenderManager;
import dev.alrabex.runtime.client.model.MLuaBBModelAsset;
import dev.alrabex.runtime.client.model.MLuaBBModelLoader;
import dev.alrabex.runtime.client.model.MLuaMeshDefinition;
import dev.alrabex.runtime.client.model.MLuaMeshVertex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.class_1297;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaRenderService implements MLuaService, LuaBackedService {
    /**
     * Read only by ensureClient, which asks it for the current side.
     */
    private final Context context;

    public MLuaRenderService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "RenderService";
    }

    @Override
    public LuaTable toLua() {
        // Every entry reads its real arguments from position 2 on, because argument 1 is the table
        // itself when scripts call these with colon syntax, such as
        // RenderService:CreateRect(props).
        LuaTable table = new LuaTable();
        table.set("__type", "RenderService");
        table.set("__side", "Client");

        // opttable(new LuaTable()) turns a missing or nil props argument into an empty table, so
        // applyProps changes nothing; a non-table value such as a number raises a LuaError
        // instead.
        table.set("CreateRect", fn(args -> createObject(MLuaClientRenderManager.RenderType.RECT, null, args.arg(2).opttable(new LuaTable()))));
        table.set("CreateText", fn(args -> createObject(MLuaClientRenderManager.RenderType.TEXT, args.checkjstring(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateImage", fn(args -> createObject(MLuaClientRenderManager.RenderType.IMAGE, args.checkjstring(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateItem", fn(args -> createObject(MLuaClientRenderManager.RenderType.ITEM, args.checkjstring(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateBlock", fn(args -> createObject(MLuaClientRenderManager.RenderType.BLOCK, args.checkjstring(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateMesh", fn(args -> createMesh(args.checktable(2), args.arg(3).opttable(new LuaTable()))));
        table.set("LoadBBModel", fn(args -> loadBBModel(args.checkjstring(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateWorldRect", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.RECT, null, args.checktable(2), args.arg(3).opttable(new LuaTable()))));
        table.set("CreateWorldText", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.TEXT, args.checkjstring(2), args.checktable(3), args.arg(4).opttable(new LuaTable()))));
        table.set("CreateWorldImage", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.IMAGE, args.checkjstring(2), args.checktable(3), args.arg(4).opttable(new LuaTable()))));
        table.set("CreateWorldItem", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.ITEM, args.checkjstring(2), args.checktable(3), args.arg(4).opttable(new LuaTable()))));
        table.set("CreateWorldBlock", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.BLOCK, args.checkjstring(2), args.checktable(3), args.arg(4).opttable(new LuaTable()))));
        // Builds the same IMAGE render type as CreateWorldImage, with identical arguments.
        table.set("CreateWorldBillboard", fn(args -> createWorldObject(MLuaClientRenderManager.RenderType.IMAGE, args.checkjstring(2), args.checktable(3), args.arg(4).opttable(new LuaTable()))));
        // Lines and beams take a start and an end vector; their fields are read with component, so
        // {X=1} gives (1, 0, 0).
        table.set("CreateWorldLine", fn(args -> {
            ensureClient();
            int id = MLuaClientRenderManager.create(MLuaClientRenderManager.RenderType.LINE, null);
            MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
            LuaTable start = args.checktable(2);
            LuaTable end = args.checktable(3);
            object.setWorldSpace(true);
            object.setWorldPosition(component(start, "X"), component(start, "Y"), component(start, "Z"));
            object.setEndWorldPosition(component(end, "X"), component(end, "Y"), component(end, "Z"));
            // Props are applied after the positional arguments, so a WorldPosition or
            // EndWorldPosition in props replaces the start or end given in arguments 2 and 3.
            applyProps(object, args.arg(4).opttable(new LuaTable()));
            return objectTable(id);
        }));
        table.set("CreateWorldBeam", fn(args -> {
            ensureClient();
            int id = MLuaClientRenderManager.create(MLuaClientRenderManager.RenderType.BEAM, null);
            MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
            LuaTable start = args.checktable(2);
            LuaTable end = args.checktable(3);
            object.setWorldSpace(true);
            object.setWorldPosition(component(start, "X"), component(start, "Y"), component(start, "Z"));
            object.setEndWorldPosition(component(end, "X"), component(end, "Y"), component(end, "Z"));
            applyProps(object, args.arg(4).opttable(new LuaTable()));
            return objectTable(id);
        }));
        table.set("CreateWorldBox", fn(args -> {
            ensureClient();
            int id = MLuaClientRenderManager.create(MLuaClientRenderManager.RenderType.BOX, null);
            MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
            LuaTable center = args.checktable(2);
            LuaTable size = args.checktable(3);
            object.setWorldSpace(true);
            object.setWorldPosition(component(center, "X"), component(center, "Y"), component(center, "Z"));
            // The size vector is split across two setters: X and Y become width and height, and Z
            // becomes the box depth.
            object.setSize(component(size, "X"), component(size, "Y"));
            object.setDepth(component(size, "Z"));
            applyProps(object, args.arg(4).opttable(new LuaTable()));
            return objectTable(id);
        }));
        table.set("Clear", fn(args -> {
            ensureClient();
            MLuaClientRenderManager.clearAll();
            return LuaValue.NONE;
        }));
        // Unlike the create functions and Clear, this does not call ensureClient. It returns a
        // 1-based Lua array of handles. Ids whose object lookup returns null are skipped without
        // advancing index, so the array has no holes.
        table.set("GetAll", fn(args -> {
            LuaTable objects = new LuaTable();
            int index = 1;
            for (Integer id : MLuaClientRenderManager.ids()) {
                if (MLuaClientRenderManager.get(id) != null) {
                    objects.set(index++, objectTable(id));
                }
            }
            return objects;
        }));
        return table;
    }

    /**
     * ensureClient runs before create, so on a non-client side no object is registered before the
     * error is raised.
     */
    private LuaValue createObject(MLuaClientRenderManager.RenderType type, String resource, LuaTable props) {
        ensureClient();
        int id = MLuaClientRenderManager.create(type, resource);
        MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
        applyProps(object, props);
        return objectTable(id);
    }

    /**
     * Vertices and Indices are required tables and are read as arrays from index 1 until the first
     * nil, so an entry after a gap is ignored. Each vertex needs a Position table; UV is optional
     * and defaults to (0, 0).
     */
    private LuaValue createMesh(LuaTable definition, LuaTable props) {
        ensureClient();
        List<MLuaMeshVertex> vertices = new ArrayList<>();
        LuaTable rawVertices = definition.get("Vertices").checktable();
        for (int i = 1; !rawVertices.get(i).isnil(); i++) {
            LuaTable vertex = rawVertices.get(i).checktable();
            LuaTable position = vertex.get("Position").checktable();
            LuaTable uv = vertex.get("UV").opttable(new LuaTable());
            // A missing Color gives 0xFFFFFFFF, which is -1 as a Java int. toint() gives 0 for a
            // value that is not a number.
            int color = vertex.get("Color").isnil() ? 0xFFFFFFFF : vertex.get("Color").toint();
            vertices.add(new MLuaMeshVertex(
                    (float) component(position, "X"),
                    (float) component(position, "Y"),
                    (float) component(position, "Z"),
                    (float) component(uv, "X"),
                    (float) component(uv, "Y"),
                    color
            ));
        }

        List<Integer> indices = new ArrayList<>();
        LuaTable rawIndices = definition.get("Indices").checktable();
        for (int i = 1; !rawIndices.get(i).isnil(); i++) {
            // Indices are copied as given; nothing here checks them against the number of
            // vertices.
            indices.add(rawIndices.get(i).toint());
        }

        // Without a Texture key the mesh definition gets a null texture.
        String texture = definition.get("Texture").isnil() ? null : definition.get("Texture").tojstring();
        int id = MLuaClientRenderManager.createMesh(new MLuaMeshDefinition(vertices, indices, texture));
        applyProps(MLuaClientRenderManager.get(id), props);
        return objectTable(id);
    }

    /**
     * Loads the asset before creating the render object, so a load failure creates nothing. The
     * returned handle extends objectTable with model metadata and animation functions.
     */
    private LuaValue loadBBModel(String path, LuaTable props) {
        ensureClient();
        try {
            MLuaBBModelAsset asset = MLuaBBModelLoader.load(path);
            int id = MLuaClientRenderManager.createBBModel(asset);
            MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
            applyProps(object, props);
            LuaTable table = objectTable(id);
            table.set("__bbmodel", LuaValue.TRUE);
            table.set("FormatVersion", asset.formatVersion());
            table.set("ModelFormat", asset.modelFormat());
            // The animation functions below use the object and asset captured here and do not look
            // the id up again through requireObject.
            table.set("GetAnimations", fn(args -> {
                LuaTable animations = new LuaTable();
                int index = 1;
                // Names come out in the key iteration order of asset.animations(), as a 1-based
                // array.
                for (String name : asset.animations().keySet()) {
                    animations.set(index++, name);
                }
                return animations;
            }));
            table.set("PlayAnimation", fn(args -> {
                String name = args.checkjstring(2);
                // The optional options table in argument 3 gives Loop (default true) and Speed
                // (default 1.0, narrowed to float). For example, {Speed = 2} plays the named
                // animation looping at speed 2.0.
                object.animationPlayer().play(name, asset, args.arg(3).opttable(new LuaTable()).get("Loop").optboolean(true), (float) args.arg(3).opttable(new LuaTable()).get("Speed").optdouble(1.0));
                return LuaValue.NONE;
            }));
            table.set("StopAnimation", fn(args -> {
                object.animationPlayer().stop();
                return LuaValue.NONE;
            }));
            table.set("GetAnimationTime", fn(args -> LuaValue.valueOf(object.animationPlayer().time())));
            return table;
        } catch (IOException | RuntimeException exception) {
            throw new LuaError("[MLua] Failed to load BBModel '" + path + "': " + exception.getMessage());
        }
    }

    /**
     * worldPosition is required, and the object is switched to world space before applyProps, so a
     * WorldPosition in props can still replace it.
     */
    private LuaValue createWorldObject(MLuaClientRenderManager.RenderType type, String resource, LuaTable worldPosition, LuaTable props) {
        ensureClient();
        int id = MLuaClientRenderManager.create(type, resource);
        MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
        object.setWorldSpace(true);
        object.setWorldPosition(component(worldPosition, "X"), component(worldPosition, "Y"), component(worldPosition, "Z"));
        applyProps(object, props);
        return objectTable(id);
    }

    /**
     * The handle captures only the id. Id, GetId, GetIsDestroyed and Destroy work after
     * destruction; the other getters and setters go through requireObject and raise a LuaError
     * once the object is gone.
     */
    private LuaTable objectTable(int id) {
        LuaTable table = new LuaTable();
        table.set("Id", LuaValue.valueOf(id));
        table.set("GetId", fn(args -> LuaValue.valueOf(id)));
        table.set("GetType", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            // Uses Locale.ROOT so the lowercase name does not depend on the default locale; RECT
            // gives "rect".
            return LuaValue.valueOf(object.type().name().toLowerCase(Locale.ROOT));
        }));
        table.set("GetIsDestroyed", fn(args -> LuaValue.valueOf(MLuaClientRenderManager.get(id) == null)));
        table.set("GetPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            return MLuaVector.vector2(object.x(), object.y());
        }));
        table.set("SetPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            LuaTable value = args.checktable(2);
            object.setPosition(component(value, "X"), component(value, "Y"));
            return LuaValue.NONE;
        }));
        table.set("GetEndPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            return MLuaVector.vector2(object.endX(), object.endY());
        }));
        table.set("SetEndPosition", fn(args -> {
            LuaTable value = args.checktable(2);
            requireObject(id).setEndPosition(component(value, "X"), component(value, "Y"));
            return LuaValue.NONE;
        }));
        table.set("GetWorldPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            return MLuaVector.vector3(object.worldX(), object.worldY(), object.worldZ());
        }));
        table.set("SetWorldPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            LuaTable value = args.checktable(2);
            object.setWorldPosition(component(value, "X"), component(value, "Y"), component(value, "Z"));
            // Setting a world position also switches the object to world space;
            // SetEndWorldPosition below does not change that flag.
            object.setWorldSpace(true);
            return LuaValue.NONE;
        }));
        table.set("GetEndWorldPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            return MLuaVector.vector3(object.endWorldX(), object.endWorldY(), object.endWorldZ());
        }));
        table.set("SetEndWorldPosition", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            LuaTable value = args.checktable(2);
            object.setEndWorldPosition(component(value, "X"), component(value, "Y"), component(value, "Z"));
            return LuaValue.NONE;
        }));
        table.set("GetDepth", fn(args -> LuaValue.valueOf(requireObject(id).depth())));
        table.set("SetDepth", fn(args -> {
            requireObject(id).setDepth(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("GetSize", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            return MLuaVector.vector2(object.width(), object.height());
        }));
        table.set("SetSize", fn(args -> {
            MLuaClientRenderManager.RenderObject object = requireObject(id);
            LuaTable value = args.checktable(2);
            object.setSize(component(value, "X"), component(value, "Y"));
            return LuaValue.NONE;
        }));
        table.set("GetRotation", fn(args -> LuaValue.valueOf(requireObject(id).rotation())));
        table.set("SetRotation", fn(args -> {
            requireObject(id).setRotation(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("GetVisible", fn(args -> LuaValue.valueOf(requireObject(id).visible())));
        table.set("SetVisible", fn(args -> {
            requireObject(id).setVisible(args.checkboolean(2));
            return LuaValue.NONE;
        }));
        table.set("GetTransparency", fn(args -> LuaValue.valueOf(requireObject(id).transparency())));
        table.set("SetTransparency", fn(args -> {
            requireObject(id).setTransparency(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        // Alpha is the complement of transparency: a transparency of 0.25 reads as alpha 0.75.
        table.set("GetAlpha", fn(args -> LuaValue.valueOf(1.0 - requireObject(id).transparency())));
        table.set("SetAlpha", fn(args -> {
            // The input is clamped to [0, 1] before being inverted: 1.5 becomes 1.0 and stores
            // transparency 0.0, and -0.2 becomes 0.0 and stores 1.0. SetTransparency does no such
            // clamping here.
            requireObject(id).setTransparency(1.0 - Math.max(0.0, Math.min(1.0, args.checkdouble(2))));
            return LuaValue.NONE;
        }));
        table.set("GetColor", fn(args -> LuaValue.valueOf(requireObject(id).color())));
        table.set("SetColor", fn(args -> {
            requireObject(id).setColor(args.checkint(2));
            return LuaValue.NONE;
        }));
        table.set("GetThickness", fn(args -> LuaValue.valueOf(requireObject(id).thickness())));
        table.set("SetThickness", fn(args -> {
            requireObject(id).setThickness(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("GetZIndex", fn(args -> LuaValue.valueOf(requireObject(id).zIndex())));
        table.set("SetZIndex", fn(args -> {
            requireObject(id).setZIndex(args.checkint(2));
            return LuaValue.NONE;
        }));
        table.set("GetWorldSpace", fn(args -> LuaValue.valueOf(requireObject(id).worldSpace())));
        table.set("SetWorldSpace", fn(args -> {
            requireObject(id).setWorldSpace(args.checkboolean(2));
            return LuaValue.NONE;
        }));
        table.set("GetScaleWithDistance", fn(args -> LuaValue.valueOf(requireObject(id).scaleWithDistance())));
        table.set("SetScaleWithDistance", fn(args -> {
            requireObject(id).setScaleWithDistance(args.checkboolean(2));
            return LuaValue.NONE;
        }));
        table.set("GetFollowEntity", fn(args -> {
            Integer followEntityId = requireObject(id).followEntityId();
            // A null follow id becomes Lua nil rather than a number.
            return followEntityId != null ? LuaValue.valueOf(followEntityId) : LuaValue.NIL;
        }));
        table.set("SetFollowEntity", fn(args -> {
            // A nil argument clears following, the same as ClearFollowEntity. Any other value must
            // resolve through resolveEntityId or the call raises a LuaError.
            requireObject(id).setFollowEntityId(resolveOptionalEntityId(args.arg(2)));
            return LuaValue.NONE;
        }));
        table.set("ClearFollowEntity", fn(args -> {
            requireObject(id).setFollowEntityId(null);
            return LuaValue.NONE;
        }));
        table.set("GetResource", fn(args -> {
            String resource = requireObject(id).resource();
            return resource != null ? LuaValue.valueOf(resource) : LuaValue.NIL;
        }));
        table.set("SetResource", fn(args -> {
            requireObject(id).setResource(args.checkjstring(2));
            return LuaValue.NONE;
        }));
        // Text shares the resource field with GetResource and SetResource, so SetText("Hi") makes
        // GetResource return "Hi".
        table.set("GetText", fn(args -> {
            String resource = requireObject(id).resource();
            return resource != null ? LuaValue.valueOf(resource) : LuaValue.NIL;
        }));
        table.set("SetText", fn(args -> {
            requireObject(id).setResource(args.checkjstring(2));
            return LuaValue.NONE;
        }));
        table.set("Destroy", fn(args -> {
            MLuaClientRenderManager.remove(id);
            return LuaValue.NONE;
        }));
        // The finished handle is passed through MLuaServiceProperties.attach, and its result is
        // what Lua receives.
        return MLuaServiceProperties.attach(table);
    }

    /**
     * Each key is looked up in PascalCase first and camelCase second; when both are present, the
     * PascalCase one wins. Keys that are absent leave the object's current values as they are.
     */
    private void applyProps(MLuaClientRenderManager.RenderObject object, LuaTable props) {
        LuaValue position = firstNonNil(props.get("Position"), props.get("position"));
        // Position and Size are applied only when the value is a table; a value of another type is
        // ignored without an error.
        if (position.istable()) {
            object.setPosition(component(position.checktable(), "X"), component(position.checktable(), "Y"));
        }
        LuaValue size = firstNonNil(props.get("Size"), props.get("size"));
        if (size.istable()) {
            object.setSize(component(size.checktable(), "X"), component(size.checktable(), "Y"));
        }
        if (!props.get("Rotation").isnil()) {
            object.setRotation(props.get("Rotation").todouble());
        } else if (!props.get("rotation").isnil()) {
            object.setRotation(props.get("rotation").todouble());
        }
        if (!props.get("Visible").isnil()) {
            // toboolean follows Lua truthiness: only false hides the object, and Visible = 0 still
            // counts as true.
            object.setVisible(props.get("Visible").toboolean());
        } else if (!props.get("visible").isnil()) {
            object.setVisible(props.get("visible").toboolean());
        }
        if (!props.get("Transparency").isnil()) {
            object.setTransparency(props.get("Transparency").todouble());
        } else if (!props.get("transparency").isnil()) {
            object.setTransparency(props.get("transparency").todouble());
        }
        if (!props.get("Color").isnil()) {
            object.setColor(props.get("Color").toint());
        } else if (!props.get("color").isnil()) {
            object.setColor(props.get("color").toint());
        }
        if (!props.get("ZIndex").isnil()) {
            object.setZIndex(props.get("ZIndex").toint());
        } else if (!props.get("zIndex").isnil()) {
            object.setZIndex(props.get("zIndex").toint());
        }
        LuaValue worldPosition = firstNonNil(props.get("WorldPosition"), props.get("worldPosition"));
        if (worldPosition.istable()) {
            // A table-valued WorldPosition also switches the object to world space, as
            // SetWorldPosition does; EndWorldPosition below does not.
            object.setWorldSpace(true);
            object.setWorldPosition(component(worldPosition.checktable(), "X"), component(worldPosition.checktable(), "Y"), component(worldPosition.checktable(), "Z"));
        }
        LuaValue endWorldPosition = firstNonNil(props.get("EndWorldPosition"), props.get("endWorldPosition"));
        if (endWorldPosition.istable()) {
            object.setEndWorldPosition(component(endWorldPosition.checktable(), "X"), component(endWorldPosition.checktable(), "Y"), component(endWorldPosition.checktable(), "Z"));
        }
        if (!props.get("ScaleWithDistance").isnil()) {
            object.setScaleWithDistance(props.get("ScaleWithDistance").toboolean());
        } else if (!props.get("scaleWithDistance").isnil()) {
            object.setScaleWithDistance(props.get("scaleWithDistance").toboolean());
        }
        if (!props.get("Thickness").isnil()) {
            object.setThickness(props.get("Thickness").todouble());
        } else if (!props.get("thickness").isnil()) {
            object.setThickness(props.get("thickness").todouble());
        }
        LuaValue followEntity = firstNonNil(props.get("FollowEntity"), props.get("followEntity"));
        // An explicit FollowEntity that cannot be resolved raises a LuaError from resolveEntityId.
        // Leaving the key out keeps the current follow target.
        if (!followEntity.isnil()) {
            object.setFollowEntityId(resolveOptionalEntityId(followEntity));
        }
    }

    /**
     * Handle methods call this on each use, so a handle whose object was removed, for example by
     * Destroy or Clear, raises a LuaError instead of acting on a stale reference.
     */
    private MLuaClientRenderManager.RenderObject requireObject(int id) {
        MLuaClientRenderManager.RenderObject object = MLuaClientRenderManager.get(id);
        if (object == null) {
            throw new LuaError("[MLua] Render object no longer exists");
        }
        return object;
    }

    /**
     * Guards every create function and Clear, and is called before any arguments are parsed.
     */
    private void ensureClient() {
        if (context.mlua().side() != Side.CLIENT) {
            throw new LuaError("[MLua] RenderService is client-side only.");
        }
    }

    /**
     * If a is nil the result is b, which may be nil as well; callers check isnil or istable on the
     * result.
     */
    private static LuaValue firstNonNil(LuaValue a, LuaValue b) {
        return !a.isnil() ? a : b;
    }

    /**
     * Tries the exact key and then its lowercase form, so {X = 1, y = 2} gives X = 1, Y = 2 and Z
     * = 0.0. A missing key gives 0.0. A value that is not a number or a numeric string raises a
     * LuaError from optdouble.
     */
    private static double component(LuaTable table, String key) {
        LuaValue value = table.get(key);
        if (value.isnil()) {
            value = table.get(key.toLowerCase());
        }
        return value.optdouble(0.0);
    }

    /**
     * Keeps nil apart from an invalid value: nil maps to null (no entity), while an invalid
     * non-nil value raises a LuaError.
     */
    private static Integer resolveOptionalEntityId(LuaValue value) {
        return value.isnil() ? null : resolveEntityId(value);
    }

    /**
     * Three forms are accepted, tried in order: an integer-valued number, a table whose Id is an
     * integer, or a table holding a class_1297 userdata under __entity, whose method_5628() result
     * is used. An integer Id is used before __entity.
     */
    private static int resolveEntityId(LuaValue value) {
        if (value.isint()) {
            return value.toint();
        }
        if (value.istable()) {
            LuaValue id = value.get("Id");
            if (id.isint()) {
                return id.toint();
            }
            LuaValue entity = value.get("__entity");
            if (entity.isuserdata(class_1297.class)) {
                return ((class_1297) entity.checkuserdata(class_1297.class)).method_5628();
            }
        }
        throw new LuaError("[MLua] Expected entity table or entity id");
    }

    /**
     * Adapts a Java lambda to a Lua function. A LuaError is raised again unchanged, and any other
     * exception is wrapped as a LuaError prefixed with "[MLua] ".
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    // An exception without a message yields the text "[MLua] null", from string
                    // concatenation.
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
