/*
 * Builds a config editor screen listing every MLua config set attached to one mod, grouped into
 * collapsible sections by scope and owner, with a toggle button for boolean values and a filtered
 * text box for the other types. refreshSections reads the registry into section and entry records,
 * and rebuildEditor turns the visible part of that list into widgets at the current scroll offset.
 * Text boxes keep their raw text in drafts, and parsed values go to pendingValues, which the next
 * refresh shows in place of registry values. Closing the screen writes pending values to the
 * registry and saves each touched owner and scope once.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.runtime.config.MLuaConfigRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;

public final class MLuaConfigClientHooks {
    private MLuaConfigClientHooks() {
    }

    public static void registerConfigScreens() {
    }

    /**
     * Hands back a new screen each call, so collapse state, drafts and unsaved values start empty
     * every time it is opened.
     */
    public static class_437 createConfigScreen(String attachedModId, class_437 parent) {
        return new MLuaConfigScreen(attachedModId, parent);
    }

    private static final class MLuaConfigScreen extends class_437 {
        /**
         * VIEW_TOP and VIEW_BOTTOM_MARGIN bound the scrolling viewport; with a screen height of
         * 300 the viewport is 300 - 54 - 38 = 208 pixels.
         */
        private static final int VIEW_TOP = 54;
        private static final int VIEW_BOTTOM_MARGIN = 38;
        private static final int ROW_HEIGHT = 24;
        private static final int SECTION_HEIGHT = 22;

        private final String attachedModId;
        private final class_437 parent;
        /**
         * Keyed by sectionKey and kept across refreshes, so a section's expanded state survives
         * the periodic re-read and rebuilds.
         */
        private final Map<String, Boolean> collapsed = new HashMap<>();
        /**
         * Raw box text per entryKey, including text that does not parse, so a rebuild can restore
         * what the user typed.
         */
        private final Map<String, String> drafts = new HashMap<>();
        /**
         * Parsed values per entryKey that are not yet written to the registry; refreshSections
         * prefers them over registry values.
         */
        private final Map<String, Object> pendingValues = new HashMap<>();
        /**
         * Filled by rebuildEditor with only the rows that get widgets, and read by the render
         * method to draw their labels.
         */
        private final List<RowLayout> rowLayouts = new ArrayList<>();

        private List<ConfigSection> sections = List.of();
        private int scrollOffset;
        private int maxScroll;
        private int tickCounter;
        private ScrollbarWidget scrollbar;

        private MLuaConfigScreen(String attachedModId, class_437 parent) {
            super(class_2561.method_43470("MLua Config"));
            this.attachedModId = attachedModId;
            this.parent = parent;
        }

        /**
         * Runs refresh before rebuild because the rebuild lays out widgets from sections and
         * maxScroll.
         */
        @Override
        protected void method_25426() {
            refreshSections();
            rebuildEditor();
        }

        @Override
        public void method_25393() {
            super.method_25393();
            tickCounter++;
            // Edit boxes are ticked by hand here.
            method_25396().forEach(child -> {
                if (child instanceof class_342 editBox) {
                    editBox.method_1865();
                }
            });

            // Periodically re-read the registry so external changes show up, except while a box
            // has focus, because the rebuild would replace the box being typed in
            if (tickCounter % 20 == 0 && method_25396().stream().noneMatch(child -> child instanceof class_342 box && box.method_25370())) {
                refreshSections();
                rebuildEditor();
            }
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double delta) {
            if (maxScroll <= 0) {
                return super.method_25401(mouseX, mouseY, delta);
            }

            // One scroll notch moves one row (24 px) in either direction; with offset 30 and
            // maxScroll 40, delta 1 gives 6 and delta -1 gives 54, which is clamped to 40.
            scrollOffset = clamp(scrollOffset - (int) Math.signum(delta) * ROW_HEIGHT, 0, maxScroll);
            rebuildEditor();
            return true;
        }

        @Override
        public void method_25419() {
            // Commits valid text from every box first so that values typed but not yet confirmed
            // with Enter or a focus change are saved too.
            applyAllEdits();
            savePendingChanges();
            class_310 minecraft = this.field_22787;
            if (minecraft != null) {
                minecraft.method_1507(parent);
            }
        }

        @Override
        public void method_25432() {
            // Edits are moved into pendingValues here, but only the close path also saves them to
            // the registry.
            applyAllEdits();
            super.method_25432();
        }

        @Override
        public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.method_25420(guiGraphics);
            // Dark translucent panel behind the scrolling area, drawn before the widgets so they
            // appear on top.
            guiGraphics.method_25294(10, VIEW_TOP - 4, this.field_22789 - 10, this.field_22790 - VIEW_BOTTOM_MARGIN, 0x90000000);
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            guiGraphics.method_27534(fontRenderer(), this.field_22785, this.field_22789 / 2, 12, 0xFFFFFF);

            // Uses the mod's display name when Fabric knows the mod and falls back to the raw id
            // otherwise.
            Optional<? extends ModContainer> container = FabricLoader.getInstance().getModContainer(attachedModId);
            String subtitle = container
                    .map(value -> "Attached to mod: " + value.getMetadata().getName() + " (" + attachedModId + ")")
                    .orElse("Attached to mod: " + attachedModId);
            guiGraphics.method_25300(fontRenderer(), subtitle, this.field_22789 / 2, 28, 0xAAAAAA);

            // Section rows have no label drawn here because their text is already on the toggle
            // button.
            for (RowLayout layout : rowLayouts) {
                if (layout.kind() == RowKind.ENTRY) {
                    guiGraphics.method_25303(fontRenderer(), layout.label(), 18, layout.y() + 8, 0xFFFFFF);
                } else if (layout.kind() == RowKind.INFO) {
                    guiGraphics.method_25303(fontRenderer(), layout.label(), 18, layout.y() + 6, 0xAAAAAA);
                }
            }

            if (sections.isEmpty()) {
                guiGraphics.method_25300(fontRenderer(), "No MLua configs attached.", this.field_22789 / 2, VIEW_TOP + 10, 0xFFFFFF);
            }
        }

        private void refreshSections() {
            List<MLuaConfigRegistry.InstalledConfigSet> installed = MLuaConfigRegistry.get().attachedTo(attachedModId);
            // The owner id is added to section titles only when more than one owner has sets
            // attached, which keeps titles unique.
            boolean multipleOwners = installed.stream()
                    .map(MLuaConfigRegistry.InstalledConfigSet::ownerModId)
                    .distinct()
                    .count() > 1L;

            ArrayList<ConfigSection> newSections = new ArrayList<>();
            installed.stream()
                    .sorted(Comparator.comparing(MLuaConfigRegistry.InstalledConfigSet::scope)
                            .thenComparing(MLuaConfigRegistry.InstalledConfigSet::ownerModId))
                    .forEach(set -> {
                        ArrayList<ConfigEntry> entries = new ArrayList<>();
                        set.values().entrySet().stream()
                                .sorted(Map.Entry.comparingByKey())
                                .forEach(entry -> {
                                    MLuaConfigRegistry.ConfigValue value = entry.getValue();
                                    String key = entryKey(set.ownerModId(), set.scope(), entry.getKey());
                                    // An unsaved value wins over the registry value, so a toggled
                                    // boolean or parsed number shows its new state before the
                                    // screen closes.
                                    Object currentValue = pendingValues.containsKey(key)
                                            ? pendingValues.get(key)
                                            : value.get();
                                    String valueType = value.typeName();
                                    entries.add(new ConfigEntry(
                                            set.ownerModId(),
                                            set.scope(),
                                            entry.getKey(),
                                            labelFor(entry.getKey()),
                                            valueType,
                                            currentValue
                                    ));
                                });

                        String title = friendlyType(set.scope()) + (multipleOwners ? " - " + set.ownerModId() : "");
                        String sectionKey = sectionKey(set.ownerModId(), set.scope());
                        // Sections seen for the first time start collapsed; sections already in
                        // the map keep their state.
                        collapsed.putIfAbsent(sectionKey, true);
                        newSections.add(new ConfigSection(sectionKey, title, entries));
                    });

            sections = newSections;
            // Content taller than the viewport becomes scroll range; with a 208 px viewport and
            // one expanded section of ten entries, 24 + 24 + 18 + 240 = 306, so maxScroll is 98.
            maxScroll = Math.max(0, contentHeight(sections, collapsed) - (this.field_22790 - VIEW_TOP - VIEW_BOTTOM_MARGIN));
            // Clamps the old offset because the content may have shrunk since the last refresh.
            scrollOffset = clamp(scrollOffset, 0, maxScroll);
        }

        private void rebuildEditor() {
            // Removes every widget, so the Done button and scrollbar are created again along with
            // the rows.
            this.method_37067();
            rowLayouts.clear();

            this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> this.method_25419())
                    .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20)
                    .method_46431());

            scrollbar = this.method_37063(new ScrollbarWidget(
                    this,
                    this.field_22789 - 18,
                    VIEW_TOP,
                    8,
                    this.field_22790 - VIEW_TOP - VIEW_BOTTOM_MARGIN,
                    class_2561.method_43470("Scrollbar")
            ));
            // The scrollbar is hidden and inactive when everything fits.
            scrollbar.field_22764 = maxScroll > 0;
            scrollbar.field_22763 = maxScroll > 0;

            int viewportBottom = this.field_22790 - VIEW_BOTTOM_MARGIN;
            // yCursor moves by the same amounts as contentHeight for every row, visible or not, so
            // widget positions match the scroll range.
            int yCursor = VIEW_TOP - scrollOffset;
            for (ConfigSection section : sections) {
                boolean collapsedSection = collapsed.getOrDefault(section.key(), false);

                if (visible(yCursor, SECTION_HEIGHT, viewportBottom)) {
                    this.method_37063(class_4185.method_46430(
                                    class_2561.method_43470((collapsedSection ? "[+] " : "[-] ") + section.title()),
                                    button -> {
                                        // Flipping collapse changes the content height, so
                                        // maxScroll and the offset are recomputed before the
                                        // rebuild.
                                        collapsed.put(section.key(), !collapsed.getOrDefault(section.key(), false));
                                        maxScroll = Math.max(0, contentHeight(sections, collapsed) - (this.field_22790 - VIEW_TOP - VIEW_BOTTOM_MARGIN));
                                        scrollOffset = clamp(scrollOffset, 0, maxScroll);
                                        rebuildEditor();
                                    })
                            .method_46434(14, yCursor, this.field_22789 - 80, SECTION_HEIGHT)
                            .method_46431());
                    rowLayouts.add(new RowLayout(RowKind.SECTION, section.title(), yCursor, true));
                }
                // The header takes a full row height, two pixels more than the 22 px button, which
                // leaves a gap before the next row.
                yCursor += ROW_HEIGHT;

                if (!collapsedSection) {
                    if (visible(yCursor, 18, viewportBottom)) {
                        rowLayouts.add(new RowLayout(RowKind.INFO, "Loaded from JSON config", yCursor, true));
                    }
                    yCursor += 18;

                    for (ConfigEntry entry : section.entries()) {
                        // Only rows at least partly inside the viewport get widgets; rows scrolled
                        // out are only counted in yCursor.
                        if (visible(yCursor, ROW_HEIGHT, viewportBottom)) {
                            addEntryWidget(entry, yCursor);
                            rowLayouts.add(new RowLayout(RowKind.ENTRY, entry.label(), yCursor, true));
                        }
                        yCursor += ROW_HEIGHT;
                    }
                }
            }
        }

        private void addEntryWidget(ConfigEntry entry, int y) {
            // The widgets end 20 px from the right edge, which leaves room for the 8 px scrollbar
            // placed at width - 18.
            int widgetX = this.field_22789 - 160;
            int widgetWidth = 140;
            if ("boolean".equals(entry.valueType())) {
                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470(Boolean.TRUE.equals(entry.value()) ? "On" : "Off"),
                                button -> {
                                    // The toggle reads the entry's current value, which already
                                    // reflects any earlier pending toggle, so repeated clicks keep
                                    // alternating.
                                    boolean newValue = !Boolean.TRUE.equals(entry.value());
                                    pendingValues.put(entryKey(entry), newValue);
                                    refreshSections();
                                    rebuildEditor();
                                })
                        .method_46434(widgetX, y, widgetWidth, 20)
                        .method_46431());
                return;
            }

            ConfigEditBox editBox = new ConfigEditBox(this, entry, widgetX, y, widgetWidth, 20);
            String key = entryKey(entry);
            // A draft is preferred over the value so half-typed or invalid text survives rebuilds
            // from scrolling and the periodic refresh. Setting the text reports it as a draft, so
            // one made only from the value is dropped again.
            String draft = drafts.get(key);
            editBox.method_1880(Integer.MAX_VALUE);
            editBox.method_1852(draft != null ? draft : String.valueOf(entry.value()));
            if (draft == null) drafts.remove(key);
            // Every typed change must pass filterValue; a type other than int, long, double or
            // string gets a filter that rejects all input.
            editBox.method_1890(text -> filterValue(entry.valueType(), text));
            editBox.method_1856(true);
            editBox.method_1888(true);
            editBox.field_22763 = true;
            // Colours the box red at once if the restored draft does not parse.
            editBox.refreshState();
            this.method_37063(editBox);
        }

        private void applyEdit(ConfigEntry entry, String text) {
            String key = entryKey(entry);
            // The draft is stored even when parsing fails, so invalid text stays in the box and
            // pendingValues keeps the last good value.
            drafts.put(key, text);
            try {
                Object parsed = parseValue(entry.valueType(), text);
                pendingValues.put(key, parsed);
                // Only the sections are refreshed, not the widgets, so the box the user is editing
                // is not replaced.
                refreshSections();
            } catch (RuntimeException ignored) {
            }
        }

        private void applyAllEdits() {
            this.method_25396().forEach(child -> {
                if (child instanceof ConfigEditBox editBox) {
                    editBox.applyValue();
                }
            });
        }

        private void savePendingChanges() {
            Map<String, String> savedScopes = new HashMap<>();
            // Keys have the form "owner|scope|path"
            pendingValues.forEach((key, value) -> {
                // A limit of 3 keeps every bar after the second inside the path.
                String[] parts = key.split("\\|", 3);
                String ownerModId = parts[0];
                String scope = parts[1];
                String path = parts[2];
                MLuaConfigRegistry.get().setValue(ownerModId, scope, path, value);
                // Collecting owner and scope pairs means each config set is saved once, however
                // many of its values changed.
                savedScopes.put(ownerModId + "|" + scope, scope);
            });
            savedScopes.keySet().forEach(scopeKey -> {
                String[] parts = scopeKey.split("\\|", 2);
                MLuaConfigRegistry.get().save(parts[0], parts[1]);
            });
            // Cleared so later refreshes show registry values again rather than stale overrides.
            pendingValues.clear();
        }

        private static boolean visible(int y, int height, int viewportBottom) {
            // A row counts as visible if any part of it touches the viewport; a 24 px row at y =
            // 40 reaches 64, which is past VIEW_TOP 54.
            return y + height >= VIEW_TOP && y <= viewportBottom;
        }

        /**
         * Must mirror the step sizes in rebuildEditor: 24 per header, plus 18 for the info line
         * and 24 per entry when expanded.
         */
        private static int contentHeight(List<ConfigSection> sections, Map<String, Boolean> collapsed) {
            int total = 0;
            for (ConfigSection section : sections) {
                total += ROW_HEIGHT;
                if (!collapsed.getOrDefault(section.key(), false)) {
                    total += 18;
                    total += section.entries().size() * ROW_HEIGHT;
                }
            }
            return total;
        }

        private class_327 fontRenderer() {
            return this.field_22793;
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Rebuilds only when the clamped offset differs, so dragging within the same value does
         * not recreate widgets.
         */
        private void setScrollOffset(int value) {
            int clamped = clamp(value, 0, maxScroll);
            if (clamped != scrollOffset) {
                scrollOffset = clamped;
                rebuildEditor();
            }
        }
    }

    /**
     * Text box tied to one entry; it writes drafts on every change and commits a value on Enter or
     * when it loses focus.
     */
    private static final class ConfigEditBox extends class_342 {
        private final MLuaConfigScreen screen;
        private final ConfigEntry entry;

        private ConfigEditBox(MLuaConfigScreen screen, ConfigEntry entry, int x, int y, int width, int height) {
            super(screen.fontRenderer(), x, y, width, height, class_2561.method_43470(entry.label()));
            this.screen = screen;
            this.entry = entry;
            // Every text change is stored as a draft and recoloured, whether or not it parses.
            this.method_1863(text -> {
                screen.drafts.put(entryKey(entry), text);
                refreshState();
            });
        }

        @Override
        public void method_25365(boolean focused) {
            boolean wasFocused = this.method_25370();
            super.method_25365(focused);
            // Only a change from focused to unfocused commits, not repeated unfocus calls.
            if (wasFocused && !focused) {
                applyValue();
            }
        }

        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
            boolean handled = super.method_25404(keyCode, scanCode, modifiers);
            // Enter or keypad Enter commits the value
            if (keyCode == 257 || keyCode == 335) {
                applyValue();
                // Enter is reported as handled even when the text is invalid and nothing is
                // applied.
                return true;
            }
            return handled;
        }

        private void refreshState() {
            this.method_1868(validValue(entry.valueType(), this.method_1882()) ? 0xE0E0E0 : 0xFF5555);
        }

        private void applyValue() {
            // Invalid text is not passed on, so pendingValues keeps the previous good value.
            if (validValue(entry.valueType(), this.method_1882())) {
                screen.applyEdit(entry, this.method_1882());
            }
        }
    }

    /**
     * Accepts partial input while typing: "-" and "" pass for int and long, "-.5" and "3." pass
     * for double, and exponent forms like "1e5" are rejected.
     */
    private static boolean filterValue(String type, String text) {
        return switch (type) {
            case "int" -> text.matches("-?\\d*");
            case "long" -> text.matches("-?\\d*");
            case "double" -> text.matches("-?(\\d+)?(\\.\\d*)?");
            case "string" -> true;
            default -> false;
        };
    }

    /**
     * Rejects the partial forms filterValue lets through, then relies on parsing for the rest;
     * "99999999999" passes the int filter but fails here because Integer.parseInt overflows.
     */
    private static boolean validValue(String type, String text) {
        if ("string".equals(type)) {
            return true;
        }
        if (text == null || text.isBlank() || "-".equals(text) || ".".equals(text) || "-.".equals(text)) {
            return false;
        }
        try {
            parseValue(type, text);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Throws for any type outside these four, which validValue and applyEdit treat as invalid
     * input.
     */
    private static Object parseValue(String type, String text) {
        return switch (type) {
            case "int" -> Integer.parseInt(text);
            case "long" -> Long.parseLong(text);
            case "double" -> Double.parseDouble(text);
            case "string" -> text;
            default -> throw new IllegalArgumentException("Unsupported UI config type: " + type);
        };
    }

    /**
     * Turns "CLIENT" or "client" into "Client"; an empty scope makes substring(0, 1) throw.
     */
    private static String friendlyType(String scope) {
        return scope.substring(0, 1).toUpperCase(Locale.ROOT) + scope.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Uses the last dotted segment as the label: "render.distance.max" becomes "max", and a path
     * without dots is returned whole.
     */
    private static String labelFor(String path) {
        int idx = path.lastIndexOf('.');
        return idx >= 0 ? path.substring(idx + 1) : path;
    }

    private static String inferValueType(Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return "boolean";
        }
        if (defaultValue instanceof Integer) {
            return "int";
        }
        if (defaultValue instanceof Long) {
            return "long";
        }
        // Checked after Integer and Long, so any other Number, such as Float or Short, maps to
        // "double".
        if (defaultValue instanceof Number) {
            return "double";
        }
        return "string";
    }

    private static String sectionKey(String ownerModId, String scope) {
        return ownerModId + "|" + scope;
    }

    private static String entryKey(ConfigEntry entry) {
        return entryKey(entry.ownerModId(), entry.scope(), entry.path());
    }

    /**
     * Produces "owner|scope|path", the form savePendingChanges splits apart again.
     */
    private static String entryKey(String ownerModId, String scope, String path) {
        return ownerModId + "|" + scope + "|" + path;
    }

    private record ConfigSection(String key, String title, List<ConfigEntry> entries) {
    }

    private record ConfigEntry(String ownerModId, String scope, String path, String label, String valueType, Object value) {
    }

    /**
     * y is the on-screen position after scrolling, used directly when drawing labels.
     */
    private record RowLayout(RowKind kind, String label, int y, boolean loaded) {
    }

    private enum RowKind {
        SECTION,
        INFO,
        ENTRY
    }

    /**
     * Vertical scrollbar whose thumb size and position follow the screen's maxScroll and
     * scrollOffset, and which sets the offset while dragged.
     */
    private static final class ScrollbarWidget extends class_339 {
        private final MLuaConfigScreen screen;
        private boolean dragging;

        private ScrollbarWidget(MLuaConfigScreen screen, int x, int y, int width, int height, class_2561 message) {
            super(x, y, width, height, message);
            this.screen = screen;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xFF333333);
            int thumbHeight = thumbHeight();
            int thumbY = thumbY();
            // The thumb turns white while hovered or dragged and is grey otherwise.
            guiGraphics.method_25294(method_46426(), thumbY, method_46426() + field_22758, thumbY + thumbHeight, method_25367() || dragging ? 0xFFFFFFFF : 0xFF888888);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Only a left-button press inside an active scrollbar starts a drag.
            if (button != 0 || !method_25405(mouseX, mouseY) || !field_22763) {
                return false;
            }
            dragging = true;
            updateFromMouse(mouseY);
            return true;
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (!dragging || !field_22763) {
                return false;
            }
            updateFromMouse(mouseY);
            return true;
        }

        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            dragging = false;
            // Returns false so other widgets still receive the release.
            return false;
        }

        private void updateFromMouse(double mouseY) {
            int thumbHeight = thumbHeight();
            int trackHeight = Math.max(1, field_22759 - thumbHeight);
            int top = method_46427();
            // Centres the thumb on the cursor; with a 208 px bar and a 141 px thumb, the track is
            // 67, and a cursor 100 px below the top gives 100 - 70.5 = 29.5.
            double relative = clampDouble(mouseY - top - thumbHeight / 2.0, 0.0, trackHeight);
            // Scales the track position to the scroll range; 29.5 / 67 * 98 rounds to 43.
            int value = screen.maxScroll <= 0 ? 0 : (int) Math.round((relative / trackHeight) * screen.maxScroll);
            screen.setScrollOffset(value);
        }

        private int thumbHeight() {
            int viewport = field_22759;
            int content = Math.max(viewport + screen.maxScroll, 1);
            // Thumb size is the share of content that is visible, at least 24 px; with viewport
            // 208 and maxScroll 98, round(208 * 208 / 306) = 141.
            return Math.max(24, (int) Math.round(viewport * (viewport / (double) content)));
        }

        private int thumbY() {
            int thumbHeight = thumbHeight();
            int trackHeight = Math.max(0, field_22759 - thumbHeight);
            if (screen.maxScroll <= 0) {
                return method_46427();
            }
            // Places the thumb in proportion to the offset; offset 43 of 98 on a 67 px track puts
            // it round(29.4) = 29 px below the top.
            return method_46427() + (int) Math.round(trackHeight * (screen.scrollOffset / (double) screen.maxScroll));
        }

        @Override
        protected void method_47399(class_6382 narration) {
            method_37021(narration);
        }

        private static double clampDouble(double value, double min, double max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
