/*
 * Holds the image display settings for a non-clickable element. It extends GuiObject directly, so
 * it has only the MouseEnter, MouseLeave and MouseMoved signals and none of GuiButton's click
 * signals. Each setter stores its value and then calls syncLuaProperty under a key named after the
 * property, and each getter returns the stored field. Its fields, defaults and setters match
 * ImageButton's one for one, so a change to one class's image handling usually needs the same
 * change in the other.
 */
package dev.alrabex.minecraft.ui.element;

import dev.alrabex.minecraft.ui.UDim;
import dev.alrabex.minecraft.ui.UDim2;
import dev.alrabex.minecraft.ui.data.Rect;
import dev.alrabex.minecraft.ui.data.Vector2;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * An ImageLabel — a visual element that displays an image.
 */
public class ImageLabel extends GuiObject {
    protected String image = "";
    /**
     * This tint default goes through LuaValue.valueOf(int), so it reaches Lua as -1, as
     * GuiObject's colour fields do.
     */
    protected int imageColor3 = 0xFFFFFFFF;
    protected float imageTransparency = 0.0f;
    /**
     * The image rectangle offset and size both start at (0,0), and the setters store the given
     * vector objects directly.
     */
    protected Vector2 imageRectOffset = new Vector2(0, 0);
    protected Vector2 imageRectSize = new Vector2(0, 0);
    /**
     * resampleMode and scaleType are plain strings that the setters store without checks; they
     * default to "Default" and "Stretch".
     */
    protected String resampleMode = "Default";
    protected String scaleType = "Stretch";
    protected Rect sliceCenter = new Rect(0, 0, 0, 0);
    protected float sliceScale = 1.0f;
    /**
     * Tile size starts at zero scale and zero offset on both axes.
     */
    protected UDim2 tileSize = new UDim2(new UDim(0, 0), new UDim(0, 0));

    // Property setters with Lua sync
    public void setImage(String image) {
        this.image = image;
        syncLuaProperty("Image", LuaValue.valueOf(image));
    }

    public String getImage() {
        return image;
    }

    public void setImageColor3(int color) {
        this.imageColor3 = color;
        syncLuaProperty("ImageColor3", LuaValue.valueOf(color));
    }

    public int getImageColor3() {
        return imageColor3;
    }

    public void setImageTransparency(float transparency) {
        this.imageTransparency = transparency;
        syncLuaProperty("ImageTransparency", LuaValue.valueOf(transparency));
    }

    public float getImageTransparency() {
        return imageTransparency;
    }

    public void setImageRectOffset(Vector2 offset) {
        this.imageRectOffset = offset;
        syncLuaProperty("ImageRectOffset", LuaValue.valueOf(offset.x()));
    }

    public Vector2 getImageRectOffset() {
        return imageRectOffset;
    }

    public void setImageRectSize(Vector2 size) {
        this.imageRectSize = size;
        syncLuaProperty("ImageRectSize", LuaValue.valueOf(size.x()));
    }

    public Vector2 getImageRectSize() {
        return imageRectSize;
    }

    public void setResampleMode(String mode) {
        this.resampleMode = mode;
        syncLuaProperty("ResampleMode", LuaValue.valueOf(mode));
    }

    public String getResampleMode() {
        return resampleMode;
    }

    public void setScaleType(String type) {
        this.scaleType = type;
        syncLuaProperty("ScaleType", LuaValue.valueOf(type));
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setSliceCenter(Rect rect) {
        this.sliceCenter = rect;
        syncLuaProperty("SliceCenter", LuaValue.valueOf(rect.x()));
    }

    public Rect getSliceCenter() {
        return sliceCenter;
    }

    public void setSliceScale(float scale) {
        this.sliceScale = scale;
        syncLuaProperty("SliceScale", LuaValue.valueOf(scale));
    }

    public float getSliceScale() {
        return sliceScale;
    }

    public void setTileSize(UDim2 size) {
        this.tileSize = size;
        syncLuaProperty("TileSize", LuaValue.valueOf(size.x().offset()));
    }

    public UDim2 getTileSize() {
        return tileSize;
    }

    /**
     * This adds nothing beyond GuiObject's table. Image properties are read from the fields
     * through __index.
     */
    @Override
    protected void writeProperties(LuaTable table) {
        super.writeProperties(table);
    }
}
