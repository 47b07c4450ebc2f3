/*
 * Keeps a registry of scriptable render objects keyed by integer id and draws them each time the
 * registered overlay callback runs. Objects are made through create, createMesh or createBBModel,
 * changed through the RenderObject setters, and drawn by renderAll in ascending zIndex order.
 * World-space objects are first projected to screen coordinates by project. Lines and boxes are
 * then drawn directly; other types are copied into screen space and sent back through render. A
 * map from entity id to render id lets one object follow an entity, and attaching a new object to
 * an entity deletes the one it replaces.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.runtime.client.model.MLuaAnimationPlayer;
import dev.alrabex.runtime.client.model.MLuaBBModelAsset;
import dev.alrabex.runtime.client.model.MLuaMeshDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.joml.Vector3f;

public final class MLuaClientRenderManager {
	/**
	 * Ids start at 1 and only grow. clearAll does not reset this counter, so an id is never handed
	 * out twice in one run.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	/**
	 * A concurrent map, so scripts can add or remove objects while renderAll walks a snapshot of
	 * the values.
	 */
	private static final ConcurrentHashMap<Integer, RenderObject> OBJECTS = new ConcurrentHashMap<>();
	/**
	 * Maps an entity id to the render id attached to it, so each entity has at most one attached
	 * object.
	 */
	private static final ConcurrentHashMap<Integer, Integer> ENTITY_MODELS = new ConcurrentHashMap<>();

	private MLuaClientRenderManager() {
	}

	public static void registerOverlay() {
		// The callback ignores any argument that is not a class_332, so nothing is drawn for other
		// graphics types.
		LoaderApi.client().registerOverlay("mlua_render_service", rawGraphics -> {
			if (rawGraphics instanceof class_332 graphics) {
				renderAll(graphics);
			}
		});
	}

	/**
	 * The new object starts with RenderObject's defaults: a 16 by 16 box at the origin, white,
	 * opaque, visible and in screen space.
	 */
	public static int create(RenderType type, String resource) {
		int id = NEXT_ID.getAndIncrement();
		OBJECTS.put(id, new RenderObject(id, type, resource));
		return id;
	}

	public static int createMesh(MLuaMeshDefinition mesh) {
		// The mesh texture becomes the resource. In render, MESH goes to renderModelPreview, where
		// a null bbmodel leads to a plain width by height rectangle.
		int id = create(RenderType.MESH, mesh.texture());
		OBJECTS.get(id).mesh = mesh;
		return id;
	}

	public static int createBBModel(MLuaBBModelAsset asset) {
		// BBMODEL has no resource string; its textures come from the asset itself in
		// renderBBModel.
		int id = create(RenderType.BBMODEL, null);
		OBJECTS.get(id).bbmodel = asset;
		return id;
	}

	public static RenderObject get(int id) {
		return OBJECTS.get(id);
	}

	public static List<Integer> ids() {
		// Returns a sorted snapshot, so later creates or removes do not change the returned list.
		return OBJECTS.keySet().stream().sorted().toList();
	}

	public static void remove(int id) {
		// Any ENTITY_MODELS entry that points at this id stays in place; hasEntityModel then
		// reports false because the OBJECTS lookup finds nothing.
		OBJECTS.remove(id);
	}

	public static void clearAll() {
		OBJECTS.clear();
		ENTITY_MODELS.clear();
	}

	public static void attachToEntity(int renderId, int entityId) {
		Integer previous = ENTITY_MODELS.put(entityId, renderId);
		// previous is unboxed here, so this is a value comparison. Re-attaching the same render id
		// to the same entity keeps the object instead of deleting it.
		if (previous != null && previous != renderId) {
			OBJECTS.remove(previous);
		}
		// The mapping is stored even when renderId has no object, in which case only the map
		// changes.
		RenderObject object = OBJECTS.get(renderId);
		if (object != null) {
			object.setFollowEntityId(entityId);
		}
	}

	public static void resetEntityModel(int entityId) {
		Integer renderId = ENTITY_MODELS.remove(entityId);
		if (renderId != null) {
			OBJECTS.remove(renderId);
		}
	}

	public static boolean hasEntityModel(int entityId) {
		Integer renderId = ENTITY_MODELS.get(entityId);
		// True only when a mapping exists, its object still exists, and that object is visible.
		RenderObject object = renderId == null ? null : OBJECTS.get(renderId);
		return object != null && object.visible();
	}

	public static void renderAll(class_332 graphics) {
		// Copies the values first so sorting and drawing work on a fixed list while the map may
		// change.
		List<RenderObject> objects = new ArrayList<>(OBJECTS.values());
		// List.sort is stable, so objects with equal zIndex keep the snapshot's order, and
		// ConcurrentHashMap does not tie that order to creation order. Higher zIndex values are
		// drawn later and so appear on top.
		objects.sort(Comparator.comparingInt(RenderObject::zIndex));
		for (RenderObject object : objects) {
			if (!object.visible) {
				continue;
			}
			render(graphics, object);
		}
	}

	private static void render(class_332 graphics, RenderObject object) {
		// World-space objects go through renderWorld, which sends a screen-space copy back here
		// for every type except LINE, BEAM and BOX.
		if (object.worldSpace) {
			renderWorld(graphics, object);
			return;
		}
		switch (object.type) {
			case RECT -> renderRect(graphics, object);
			case IMAGE -> renderImage(graphics, object);
			case ITEM -> renderItem(graphics, object, false);
			case BLOCK -> renderItem(graphics, object, true);
			case TEXT -> renderText(graphics, object);
			// In screen space a line runs from (x, y) to (endX, endY); BEAM is drawn exactly like
			// LINE.
			case LINE, BEAM -> renderLine2d(graphics, object.x, object.y, object.endX, object.endY, object);
			// A screen-space BOX is just a filled rectangle; depth only matters in renderWorldBox.
			case BOX -> renderRect(graphics, object);
			case MESH, BBMODEL -> renderModelPreview(graphics, object);
		}
	}

	private static void renderWorld(class_332 graphics, RenderObject object) {
		if (object.type == RenderType.LINE || object.type == RenderType.BEAM) {
			renderWorldLine(graphics, object);
			return;
		}
		if (object.type == RenderType.BOX) {
			renderWorldBox(graphics, object);
			return;
		}
		// The object's own world position is projected first. When the object follows an entity,
		// this result is replaced below.
		Projection projection = project(object.worldX, object.worldY, object.worldZ, graphics.method_51421(), graphics.method_51443());
		// If the world or the entity is missing, or the entity fails the method_5805 check, the
		// object is skipped for this frame.
		if (object.followEntityId != null) {
			class_310 mc = class_310.method_1551();
			if (mc.field_1687 == null) {
				return;
			}
			class_1297 entity = mc.field_1687.method_8469(object.followEntityId);
			if (entity == null || !entity.method_5805()) {
				return;
			}
			// World position is treated as an offset from the entity's mid-height
			projection = project(entity.method_23317() + object.worldX, entity.method_23318() + entity.method_17682() * 0.5 + object.worldY, entity.method_23321() + object.worldZ, graphics.method_51421(), graphics.method_51443());
		}
		if (projection == null) {
			return;
		}
		double drawWidth = object.width;
		double drawHeight = object.height;
		// Example: width 16 with a projection scale of 0.5 gives an 8-pixel box; the next lines
		// centre it, so x is the projected x minus 4.
		if (object.scaleWithDistance) {
			drawWidth *= projection.scale;
			drawHeight *= projection.scale;
		}
		// The copy has worldSpace cleared, so the nested render call takes the screen-space switch
		// instead of coming back here. Sizes below 1 pixel are raised to 1.
		RenderObject projected = object.copy();
		projected.worldSpace = false;
		projected.x = projection.x - drawWidth / 2.0;
		projected.y = projection.y - drawHeight / 2.0;
		projected.width = Math.max(1.0, drawWidth);
		projected.height = Math.max(1.0, drawHeight);
		render(graphics, projected);
		// The copy starts with a fresh animation player, so its advanced state is written back to
		// keep animation progress across frames.
		object.animationPlayer.copyStateFrom(projected.animationPlayer);
	}

	private static void renderModelPreview(class_332 graphics, RenderObject object) {
		// When the model can be drawn as cubes, the flat rectangle fallback below is skipped.
		if (object.bbmodel != null && renderBBModel(graphics, object)) {
			return;
		}
		double width = object.width;
		double height = object.height;
		// Computes the bounding box over every cube's from and to corners. Only the X and Y
		// extents are used.
		if (object.bbmodel != null && !object.bbmodel.cubes().isEmpty()) {
			float[] min = object.bbmodel.cubes().get(0).from();
			float[] max = object.bbmodel.cubes().get(0).to();
			for (MLuaBBModelAsset.Cube cube : object.bbmodel.cubes()) {
				for (int i = 0; i < 3; i++) {
					min[i] = Math.min(min[i], cube.from()[i]);
					max[i] = Math.max(max[i], cube.to()[i]);
				}
			}
			// Cube units are mapped at 16 per object size. Example: cubes spanning X 0 to 8 with
			// width 16 give an 8-pixel-wide preview.
			width = Math.max(1.0, (max[0] - min[0]) * object.width / 16.0);
			height = Math.max(1.0, (max[1] - min[1]) * object.height / 16.0);
		}
		RenderObject preview = object.copy();
		preview.worldSpace = false;
		preview.x = object.x;
		preview.y = object.y;
		preview.width = width;
		preview.height = height;
		renderRect(graphics, preview);
	}

	private static boolean renderBBModel(class_332 graphics, RenderObject object) {
		int pushed = 0;
		try {
			// Advances the animation by a fixed 1/60 second on every draw, whatever the real frame
			// time is.
			object.animationPlayer.tick(1.0f / 60.0f, object.bbmodel);
			// The buffer source is looked up reflectively; without it the caller falls back to a flat preview
			Object rawBuffer = graphics.getClass().getMethod("bufferSource").invoke(graphics);
			// Returns before anything is pushed, so the caller draws the flat preview instead.
			if (!(rawBuffer instanceof class_4597 buffer)) {
				return false;
			}
			class_4587 pose = graphics.method_51448();
			pose.method_22903();
			pushed++;
			// Moves to the object's screen position. The Z offset grows with zIndex, so
			// later-sorted models sit slightly in front.
			pose.method_22904(object.x, object.y, object.zIndex * 0.01f);
			// 16 model units map to the smaller of width and height. Example: a 32 by 48 object
			// scales by 2.
			float scale = (float) (Math.min(object.width, object.height) / 16.0);
			pose.method_22905(scale, scale, scale);
			for (MLuaBBModelAsset.Cube cube : object.bbmodel.cubes()) {
				float[] from = cube.from();
				float[] to = cube.to();
				pose.method_22903();
				pushed++;
				// Each cube is placed at its centre; the unit cube drawn later is then scaled to
				// the cube's size around that centre.
				pose.method_46416((from[0] + to[0]) * 0.5f, (from[1] + to[1]) * 0.5f, (from[2] + to[2]) * 0.5f);
				String animationName = object.animationPlayer.active();
				if (animationName != null && object.bbmodel.animations().containsKey(animationName)) {
					MLuaBBModelAsset.Animation animation = object.bbmodel.animations().get(animationName);
					float[] position = object.animationPlayer.sample(animation, cube.uuid(), "position");
					float[] rotation = object.animationPlayer.sample(animation, cube.uuid(), "rotation");
					float[] animatedScale = object.animationPlayer.sample(animation, cube.uuid(), "scale");
					// Animation offsets are applied after centring, and the three rotation
					// components are applied in index order 0, 1, 2.
					pose.method_46416(position[0], position[1], position[2]);
					pose.method_22907(class_7833.field_40714.rotationDegrees(rotation[0]));
					pose.method_22907(class_7833.field_40716.rotationDegrees(rotation[1]));
					pose.method_22907(class_7833.field_40718.rotationDegrees(rotation[2]));
					// A sampled scale is treated as an offset from 1, so an all-zero sample leaves
					// the cube's size unchanged.
					if (animatedScale[0] != 0.0f || animatedScale[1] != 0.0f || animatedScale[2] != 0.0f) {
						pose.method_22905(1.0f + animatedScale[0], 1.0f + animatedScale[1], 1.0f + animatedScale[2]);
					}
				}
				// Each axis is kept at least 0.01, so a flat cube (from equals to) still gets a
				// non-zero scale.
				pose.method_22905(Math.max(0.01f, to[0] - from[0]), Math.max(0.01f, to[1] - from[1]), Math.max(0.01f, to[2] - from[2]));
				// Only the first texture entry is used, and only if it parses; otherwise the
				// helper's fallback texture is used.
				class_2960 texture = MLuaRenderHelper.fallbackTexture();
				if (!object.bbmodel.textures().isEmpty()) {
					class_2960 candidate = MLuaResourceLocations.tryParseOrNull(object.bbmodel.textures().get(0));
					if (candidate != null) {
						texture = candidate;
					}
				}
				MLuaRenderHelper.renderCube(pose, buffer, texture, 15728880, 0, 1.0f);
				pose.method_22909();
				pushed--;
			}
			pose.method_22909();
			pushed--;
			// A missing flush method is ignored; the model still counts as drawn.
			try {
				graphics.getClass().getMethod("flush").invoke(graphics);
			} catch (ReflectiveOperationException ignored) {
			}
			return true;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			// pushed counts how many pushes are still open, so the pose stack is left balanced
			// before falling back to the flat preview.
			for (; pushed > 0; pushed--) {
				graphics.method_51448().method_22909();
			}
			return false;
		}
	}

	private static void renderWorldLine(class_332 graphics, RenderObject object) {
		double startX = object.worldX;
		double startY = object.worldY;
		double startZ = object.worldZ;
		if (object.followEntityId != null) {
			class_310 mc = class_310.method_1551();
			if (mc.field_1687 == null) {
				return;
			}
			class_1297 entity = mc.field_1687.method_8469(object.followEntityId);
			if (entity == null || !entity.method_5805()) {
				return;
			}
			startX = entity.method_23317() + object.worldX;
			startY = entity.method_23318() + entity.method_17682() * 0.5 + object.worldY;
			startZ = entity.method_23321() + object.worldZ;
		}
		Projection start = project(startX, startY, startZ, graphics.method_51421(), graphics.method_51443());
		// Only the start point follows the entity. The end is always an absolute world position.
		Projection end = project(object.endWorldX, object.endWorldY, object.endWorldZ, graphics.method_51421(), graphics.method_51443());
		// If either endpoint is behind the camera or too far off screen, the whole line is
		// dropped.
		if (start == null || end == null) {
			return;
		}
		renderLine2d(graphics, start.x, start.y, end.x, end.y, object);
	}

	private static void renderWorldBox(class_332 graphics, RenderObject object) {
		double centerX = object.worldX;
		double centerY = object.worldY;
		double centerZ = object.worldZ;
		if (object.followEntityId != null) {
			class_310 mc = class_310.method_1551();
			if (mc.field_1687 == null) {
				return;
			}
			class_1297 entity = mc.field_1687.method_8469(object.followEntityId);
			if (entity == null || !entity.method_5805()) {
				return;
			}
			centerX = entity.method_23317() + object.worldX;
			centerY = entity.method_23318() + entity.method_17682() * 0.5 + object.worldY;
			centerZ = entity.method_23321() + object.worldZ;
		}
		// For a world box, width, height and depth are full world-space extents around the centre.
		double halfWidth = object.width / 2.0;
		double halfHeight = object.height / 2.0;
		double halfDepth = object.depth / 2.0;
		// Corners 0 to 3 form the face at the smaller Z and corners 4 to 7 the face at the larger
		// Z, both in the same winding order.
		Projection[] corners = new Projection[]{
			project(centerX - halfWidth, centerY - halfHeight, centerZ - halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX + halfWidth, centerY - halfHeight, centerZ - halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX + halfWidth, centerY + halfHeight, centerZ - halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX - halfWidth, centerY + halfHeight, centerZ - halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX - halfWidth, centerY - halfHeight, centerZ + halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX + halfWidth, centerY - halfHeight, centerZ + halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX + halfWidth, centerY + halfHeight, centerZ + halfDepth, graphics.method_51421(), graphics.method_51443()),
			project(centerX - halfWidth, centerY + halfHeight, centerZ + halfDepth, graphics.method_51421(), graphics.method_51443())
		};
		// Four edges go around each face and four connect matching corners of the two faces:
		// twelve in all.
		int[][] edges = new int[][]{
			{0, 1}, {1, 2}, {2, 3}, {3, 0},
			{4, 5}, {5, 6}, {6, 7}, {7, 4},
			{0, 4}, {1, 5}, {2, 6}, {3, 7}
		};
		for (int[] edge : edges) {
			Projection a = corners[edge[0]];
			Projection b = corners[edge[1]];
			// Edges with an unprojectable corner are skipped, so a box partly behind the camera is
			// drawn as a partial wireframe.
			if (a != null && b != null) {
				renderLine2d(graphics, a.x, a.y, b.x, b.y, object);
			}
		}
	}

	// Perspective-projects a world point to screen coordinates; null if behind the camera or far off screen
	private static Projection project(double worldX, double worldY, double worldZ, int screenWidth, int screenHeight) {
		class_310 mc = class_310.method_1551();
		class_4184 camera = mc.field_1773.method_19418();
		// With no camera, every projection fails, so world-space objects are not drawn.
		if (camera == null) {
			return null;
		}
		class_243 cameraPos = camera.method_19326();
		Vector3f lookVector = camera.method_19335();
		Vector3f upVector = camera.method_19336();
		class_243 look = new class_243(lookVector.x(), lookVector.y(), lookVector.z());
		class_243 up = new class_243(upVector.x(), upVector.y(), upVector.z());
		// Builds the camera basis: right from look crossed with up. Each relative coordinate is
		// then a dot product with an axis.
		class_243 right = look.method_1036(up);
		class_243 rel = new class_243(worldX - cameraPos.field_1352, worldY - cameraPos.field_1351, worldZ - cameraPos.field_1350);
		double camX = rel.method_1026(right);
		double camY = rel.method_1026(up);
		double camZ = rel.method_1026(look);
		// Points at or behind 0.05 units of depth are rejected, which also keeps the divisions
		// below away from zero or negative depths.
		if (camZ <= 0.05) {
			return null;
		}
		// The field of view is read in degrees from the options and kept at least 1 degree before
		// the tangent is taken.
		double fov = Math.toRadians(Math.max(1.0, mc.field_1690.method_41808().method_41753()));
		// Example: a 480-pixel-high screen at 70 degrees gives focal = 240 / tan(35°) ≈ 342.8, so
		// a point 1 unit right and 10 deep lands about 34 pixels right of centre.
		double focal = screenHeight / 2.0 / Math.tan(fov / 2.0);
		double x = screenWidth / 2.0 + camX * focal / camZ;
		double y = screenHeight / 2.0 - camY * focal / camZ;
		// A scale of 1 means 32 focal pixels per unit at that depth; in the example above, depth
		// 10 gives 342.8 / 10 / 32 ≈ 1.07.
		double scale = focal / camZ / 32.0;
		// Points up to 256 pixels outside the screen are still accepted, so lines and boxes near
		// the edge keep their endpoints.
		if (x < -256.0 || x > screenWidth + 256 || y < -256.0 || y > screenHeight + 256) {
			return null;
		}
		return new Projection(x, y, scale);
	}

	private static void renderRect(class_332 graphics, RenderObject object) {
		// Alpha is the rounded value of (1 - transparency) * 255. Example: transparency 0.5 gives
		// 128, and 0 gives 255. Only the low 24 bits of color are kept.
		int color = ((int) Math.round((1.0 - object.transparency) * 255.0) << 24) | (object.color & 0x00FFFFFF);
		graphics.method_25294((int) object.x, (int) object.y, (int) (object.x + object.width), (int) (object.y + object.height), color);
	}

	private static void renderImage(class_332 graphics, RenderObject object) {
		class_2960 texture = resolveTexture(object.resource);
		if (texture == null) {
			return;
		}
		graphics.method_51448().method_22903();
		graphics.method_51448().method_22904(object.x, object.y, 0.0);
		// The rotation turns about the image centre by moving there, rotating, and moving back.
		if (object.rotation != 0.0) {
			graphics.method_51448().method_22904(object.width / 2.0, object.height / 2.0, 0.0);
			graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees((float) object.rotation));
			graphics.method_51448().method_22904(-object.width / 2.0, -object.height / 2.0, 0.0);
		}
		// The draw colour carries the alpha and is reset to opaque white afterwards so later draws
		// are not tinted.
		graphics.method_51422(1.0f, 1.0f, 1.0f, (float) (1.0 - object.transparency));
		graphics.method_25290(texture, 0, 0, 0.0f, 0.0f, (int) object.width, (int) object.height, (int) object.width, (int) object.height);
		graphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
		graphics.method_51448().method_22909();
	}

	private static void renderItem(class_332 graphics, RenderObject object, boolean block) {
		class_1799 stack = resolveStack(object.resource, block);
		if (stack.method_7960()) {
			return;
		}
		graphics.method_51448().method_22903();
		graphics.method_51448().method_22904(object.x, object.y, 0.0);
		// Items are 16 units wide at scale 1, so the smaller side of the box sets a uniform X/Y
		// scale.
		float scale = (float) (Math.min(object.width, object.height) / 16.0);
		graphics.method_51448().method_22905(scale, scale, 1.0f);
		graphics.method_51427(stack, 0, 0);
		graphics.method_51448().method_22909();
	}

	private static void renderText(class_332 graphics, RenderObject object) {
		// For TEXT the resource string is the text itself; a null resource draws nothing visible.
		String text = object.resource == null ? "" : object.resource;
		int color = ((int) Math.round((1.0 - object.transparency) * 255.0) << 24) | (object.color & 0x00FFFFFF);
		graphics.method_51448().method_22903();
		graphics.method_51448().method_22904(object.x, object.y, 0.0);
		// Unlike images, text rotates about its top-left corner.
		if (object.rotation != 0.0) {
			graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees((float) object.rotation));
		}
		graphics.method_51433(class_310.method_1551().field_1772, text, 0, 0, color, false);
		graphics.method_51448().method_22909();
	}

	// Draws the line as a series of small filled squares stepped one pixel apart
	private static void renderLine2d(class_332 graphics, double x1, double y1, double x2, double y2, RenderObject object) {
		int color = ((int) Math.round((1.0 - object.transparency) * 255.0) << 24) | (object.color & 0x00FFFFFF);
		double dx = x2 - x1;
		double dy = y2 - y1;
		// One step per pixel along the longer axis. Example: (0,0) to (3,1) gives 3 steps and
		// squares at (0,0), (1,0), (2,1) and (3,1).
		int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy))));
		double thickness = Math.max(1.0, object.thickness);
		// steps + 1 squares are drawn so both endpoints are covered; a zero-length line draws the
		// same square twice.
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / (double) steps;
			int px = (int) Math.round(x1 + dx * t);
			int py = (int) Math.round(y1 + dy * t);
			// Each square's side is the thickness rounded, and it starts at the sample point, so
			// thick lines extend right and down.
			graphics.method_25294(px, py, px + (int) Math.round(thickness), py + (int) Math.round(thickness), color);
		}
	}

	private static class_2960 resolveTexture(String path) {
		if (path == null || path.isBlank()) {
			return null;
		}
		// Paths without a namespace are given the mlua namespace before parsing.
		class_2960 location = MLuaResourceLocations.tryParseOrNull(path.contains(":") ? path : "mlua:" + path);
		if (location == null) {
			return null;
		}
		// The location is returned only when the lookup yields a present Optional; otherwise
		// renderImage draws nothing.
		return class_310.method_1551().method_1478().method_14486(location).isPresent() ? location : null;
	}

	private static class_1799 resolveStack(String id, boolean block) {
		if (id == null || id.isBlank()) {
			return class_1799.field_8037;
		}
		// Unlike textures, item and block ids get no default namespace.
		class_2960 location = MLuaResourceLocations.tryParseOrNull(id);
		if (location == null) {
			return class_1799.field_8037;
		}
		if (block) {
			class_2248 blockValue = class_7923.field_41175.method_10223(location);
			class_1792 item = blockValue.method_8389();
			// Any non-null item from the block gives a one-item stack.
			return item instanceof class_1747 || item != null ? new class_1799(item) : class_1799.field_8037;
		}
		class_1792 item = class_7923.field_41178.method_10223(location);
		return item == null ? class_1799.field_8037 : new class_1799(item);
	}

	/**
	 * Screen position plus the distance factor used by renderWorld to size objects.
	 */
	private record Projection(double x, double y, double scale) {
	}

	/**
	 * Type is fixed at creation. render and renderWorld choose how to draw an object from this
	 * value.
	 */
	public enum RenderType {
		RECT,
		IMAGE,
		ITEM,
		BLOCK,
		TEXT,
		LINE,
		BEAM,
		BOX,
		MESH,
		BBMODEL
	}

	/**
	 * Mutable state of one drawable object. The manager reads its fields directly while rendering,
	 * so setter changes show on the next frame.
	 */
	public static final class RenderObject {
		private final int id;
		private final RenderType type;
		/**
		 * Its meaning depends on type: a texture path for IMAGE, an item or block id for ITEM and
		 * BLOCK, the text for TEXT, and the mesh texture for MESH.
		 */
		private String resource;
		private double x;
		private double y;
		private double width;
		private double height;
		private int color;
		private double transparency;
		private double rotation;
		private boolean visible;
		/**
		 * Sets draw order in renderAll and the Z offset in renderBBModel.
		 */
		private int zIndex;
		/**
		 * Once true, project-based drawing replaces the x and y fields for this object.
		 */
		private boolean worldSpace;
		/**
		 * An absolute world position, or an offset from the entity's mid-height when
		 * followEntityId is set.
		 */
		private double worldX;
		private double worldY;
		private double worldZ;
		private double endX;
		private double endY;
		/**
		 * The world-space end of a LINE or BEAM, always absolute, even when the start follows an
		 * entity.
		 */
		private double endWorldX;
		private double endWorldY;
		private double endWorldZ;
		/**
		 * Only used by renderWorldBox.
		 */
		private double depth;
		private double thickness;
		/**
		 * Only affects world-space types drawn through the projected copy, not lines or boxes.
		 */
		private boolean scaleWithDistance;
		private Integer followEntityId;
		private MLuaMeshDefinition mesh;
		private MLuaBBModelAsset bbmodel;
		private final MLuaAnimationPlayer animationPlayer;

		private RenderObject(int id, RenderType type, String resource) {
			this.x = 0.0;
			this.y = 0.0;
			this.width = 16.0;
			this.height = 16.0;
			this.color = 0xFFFFFF;
			this.transparency = 0.0;
			this.rotation = 0.0;
			this.visible = true;
			this.zIndex = 0;
			this.worldSpace = false;
			this.worldX = 0.0;
			this.worldY = 0.0;
			this.worldZ = 0.0;
			this.endX = 0.0;
			this.endY = 0.0;
			this.endWorldX = 0.0;
			this.endWorldY = 0.0;
			this.endWorldZ = 0.0;
			this.depth = 16.0;
			this.thickness = 1.0;
			this.scaleWithDistance = true;
			this.animationPlayer = new MLuaAnimationPlayer();
			this.id = id;
			this.type = type;
			this.resource = resource;
		}

		public int id() {
			return this.id;
		}

		public RenderType type() {
			return this.type;
		}

		public String resource() {
			return this.resource;
		}

		public double x() {
			return this.x;
		}

		public double y() {
			return this.y;
		}

		public double width() {
			return this.width;
		}

		public double height() {
			return this.height;
		}

		public int color() {
			return this.color;
		}

		public double transparency() {
			return this.transparency;
		}

		public double rotation() {
			return this.rotation;
		}

		public boolean visible() {
			return this.visible;
		}

		public int zIndex() {
			return this.zIndex;
		}

		public boolean worldSpace() {
			return this.worldSpace;
		}

		public double worldX() {
			return this.worldX;
		}

		public double worldY() {
			return this.worldY;
		}

		public double worldZ() {
			return this.worldZ;
		}

		public double endX() {
			return this.endX;
		}

		public double endY() {
			return this.endY;
		}

		public double endWorldX() {
			return this.endWorldX;
		}

		public double endWorldY() {
			return this.endWorldY;
		}

		public double endWorldZ() {
			return this.endWorldZ;
		}

		public double depth() {
			return this.depth;
		}

		public double thickness() {
			return this.thickness;
		}

		public boolean scaleWithDistance() {
			return this.scaleWithDistance;
		}

		public Integer followEntityId() {
			return this.followEntityId;
		}

		public MLuaMeshDefinition mesh() {
			return this.mesh;
		}

		public MLuaBBModelAsset bbmodel() {
			return this.bbmodel;
		}

		public MLuaAnimationPlayer animationPlayer() {
			return this.animationPlayer;
		}

		public void setResource(String resource) {
			this.resource = resource;
		}

		public void setPosition(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public void setSize(double width, double height) {
			this.width = width;
			this.height = height;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setTransparency(double transparency) {
			// Clamped to 0..1 so the alpha computed during rendering stays between 0 and 255.
			this.transparency = Math.max(0.0, Math.min(1.0, transparency));
		}

		public void setRotation(double rotation) {
			this.rotation = rotation;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setZIndex(int zIndex) {
			this.zIndex = zIndex;
		}

		public void setWorldSpace(boolean worldSpace) {
			this.worldSpace = worldSpace;
		}

		public void setWorldPosition(double x, double y, double z) {
			this.worldX = x;
			this.worldY = y;
			this.worldZ = z;
		}

		public void setEndPosition(double x, double y) {
			this.endX = x;
			this.endY = y;
		}

		public void setEndWorldPosition(double x, double y, double z) {
			this.endWorldX = x;
			this.endWorldY = y;
			this.endWorldZ = z;
		}

		public void setDepth(double depth) {
			// Negative depths are raised to 0, which gives a flat box.
			this.depth = Math.max(0.0, depth);
		}

		public void setThickness(double thickness) {
			// Raised to at least 1, matching the minimum renderLine2d applies anyway.
			this.thickness = Math.max(1.0, thickness);
		}

		public void setScaleWithDistance(boolean scaleWithDistance) {
			this.scaleWithDistance = scaleWithDistance;
		}

		public void setFollowEntityId(Integer followEntityId) {
			this.followEntityId = followEntityId;
			// A non-null id switches the object into world space, but clearing it with null does
			// not switch it back.
			if (followEntityId != null) {
				this.worldSpace = true;
			}
		}

		private RenderObject copy() {
			// mesh and bbmodel are shared with the original; the animation player is a fresh one
			// that receives the original's state.
			RenderObject copy = new RenderObject(this.id, this.type, this.resource);
			copy.x = this.x;
			copy.y = this.y;
			copy.width = this.width;
			copy.height = this.height;
			copy.color = this.color;
			copy.transparency = this.transparency;
			copy.rotation = this.rotation;
			copy.visible = this.visible;
			copy.zIndex = this.zIndex;
			copy.worldSpace = this.worldSpace;
			copy.worldX = this.worldX;
			copy.worldY = this.worldY;
			copy.worldZ = this.worldZ;
			copy.endX = this.endX;
			copy.endY = this.endY;
			copy.endWorldX = this.endWorldX;
			copy.endWorldY = this.endWorldY;
			copy.endWorldZ = this.endWorldZ;
			copy.depth = this.depth;
			copy.thickness = this.thickness;
			copy.scaleWithDistance = this.scaleWithDistance;
			copy.followEntityId = this.followEntityId;
			copy.mesh = this.mesh;
			copy.bbmodel = this.bbmodel;
			copy.animationPlayer.copyStateFrom(this.animationPlayer);
			return copy;
		}
	}
}
