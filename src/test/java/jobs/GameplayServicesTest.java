/*
 * Loads the registry and server scripts from test resources plus an inline ender-chest script,
 * joins a fixed set of named players, and lets each test send chat commands that the scripts
 * answer with "R tag ..." lines. act sends host lines and fails on any "R FAILED", and line
 * extracts the text after a tag. Some tests also reach into the running server, its scoreboard or
 * a service's static map to check what the scripts changed. All tests share one run, so game state
 * that one command leaves persists for later commands.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.alrabex.modules.bossbar.Service.MLuaBossBarService;
import host.HostRun;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3213;
import net.minecraft.class_3222;

/**
 * Title, BossBar, Scoreboard, Advancements, Attribute, Enchantment, PotionEffects, Combat,
 * ItemStack/Inventory, Region, Quest and Components, each run by a server script on chat lines
 * from players the example host joins (scripts in src/test/resources/jobs).
 */
class GameplayServicesTest {
    @TempDir
    static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // The ender script reads IsEmpty before filling slot 1, so a fresh chest answers "true
        // false".
        run = HostRun.start(gameDir, false,
                "gameplay.registry.lua", resource("gameplay.registry.lua"),
                "gameplay.server.lua", resource("gameplay.server.lua"),
                "ender.server.lua", String.join("\n",
                        "Minecraft:GetService('Chat').OnMessage:Connect(function(e) if e.Message ~= 'ender' then return end",
                        "  local ec = Minecraft:GetService('InventoryService'):GetEnderChest(e.Player) local empty = ec:IsEmpty()",
                        "  ec:SetSlot(1, Minecraft:GetService('ItemStackService'):Create('mlua:ruby'))",
                        "  print('R ender ' .. tostring(empty) .. ' ' .. tostring(ec:IsEmpty())) end)"));
        // Joins every player name the tests use as speaker or target, once, before any test runs.
        for (String name : List.of("Tia", "Bea", "Sam", "Ada", "Ari", "Ena", "Eve", "Cam", "Ivy", "Rex", "Roy", "Quinn", "Cole", "Ike")) {
            run.handle("join " + name);
        }
    }

    @AfterAll
    static void stop() {
        run.close();
    }

    private static String resource(String name) throws Exception {
        // Resources sit under /jobs/ on the test classpath and are read as UTF-8;
        // try-with-resources closes the stream.
        try (InputStream in = GameplayServicesTest.class.getResourceAsStream("/jobs/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs host actions; fails on a job that raised. */
    private static String act(String... lines) {
        // handle returns the text produced for the given lines; any "R FAILED" in it means a
        // script job raised, which fails the test with that output.
        String out = run.handle(lines);
        assertFalse(out.contains("R FAILED"), out);
        return out;
    }

    /** The rest of the line "R tag ..." printed by the script. */
    private static String line(String out, String tag) {
        // The space after the tag is optional, so a bare tag yields an empty string; only the
        // first occurrence counts, and the captured text runs to the line end.
        Matcher m = Pattern.compile("R " + Pattern.quote(tag) + " ?(.*)").matcher(out);
        assertTrue(m.find(), "no line " + tag + " in:\n" + out);
        return m.group(1).trim();
    }

    private static class_3222 player(String name) {
        // Looks up the named player through the host's server, for tests that inspect it directly.
        return run.host().server().method_3760().method_14566(name);
    }

    @Test
    void titleCallsSendTheirPacketsToThePlayer() {
        String out = act("chat Tia title");
        // The test connection records every packet sent to Tia; the list must equal these six in
        // exactly this order, ending with two of the same kind, reset false and then reset true.
        List<String> sent = player("Tia").field_13987.connection().sent().stream().map(Object::toString).toList();
        assertEquals(List.of("SetTitleText[Big]", "class_5903[small]", "class_5894[bar]", "class_5905[20, 60, 40]",
                "class_5888[reset=false]", "class_5888[reset=true]"), sent);
        // title-bad must start with false and report that a Player table was expected.
        assertTrue(line(out, "title-bad").startsWith("false") && out.contains("Expected a Player table"), out);
    }

    @SuppressWarnings("unchecked")
    @Test
    void bossBarKeepsTitleHealthColourStyleVisibilityAndPlayers() throws Exception {
        String out = act("chat Bea bossbar");
        assertEquals("WHITE PROGRESS 1 true", line(out, "bossbar-new"));
        assertEquals("Raid! 0.25 RED NOTCHED_10 false 1 raid", line(out, "bossbar-get"));
        // Reads the service's private static bossBars map by reflection to check the real bar
        // behind the "raid" id.
        Field field = MLuaBossBarService.class.getDeclaredField("bossBars");
        field.setAccessible(true);
        class_3213 bar = ((Map<String, class_3213>) field.get(null)).get("raid");
        // The bar shows only Bea, the player who ran the command.
        assertEquals(List.of(player("Bea")), List.copyOf(bar.method_14092()));
        out = act("chat Bea bossbar_remove");
        assertEquals("nil 0", line(out, "bossbar-removed"));
        // After bossbar_remove the script's lookup gives nil with 0 players, and the same bar
        // object has no players left.
        assertTrue(bar.method_14092().isEmpty());
    }

    @Test
    void bossBarRejectsUnknownColourAndStyleAndReplacesOnCreate() {
        String out = act("chat Bea bossbar_rules");
        // Unknown colour and style names raise, and the bar keeps its earlier PURPLE NOTCHED_20
        // settings.
        assertTrue(line(out, "bossbar-color").contains("Unknown boss bar color: teal"), out);
        assertTrue(line(out, "bossbar-style").contains("Unknown boss bar style: zigzag"), out);
        assertEquals("PURPLE NOTCHED_20", line(out, "bossbar-kept"));
        assertEquals("New nil", line(out, "bossbar-replaced"));
        assertEquals("New", line(out, "bossbar-handle-removed"));
    }

    @Test
    void scoreboardObjectivesScoresAndTeams() {
        String out = act("chat Sam score");
        assertEquals("kills Kills dummy 0 kills", line(out, "score-obj"));
        // The score list may come back in either order, so the regex accepts Sam 5 or Zed 2 at the
        // end.
        assertTrue(line(out, "score-set").matches("5 2 (Sam 5|Zed 2)"), out);
        assertEquals("nil 2 1", line(out, "score-reset"));
        assertEquals("blue Blue Team 2", line(out, "score-team"));
        assertEquals("1 Zed", line(out, "score-member"));
        // The game shows the objective in the sidebar and styles the team, as its commands would.
        class_269 board = run.host().server().method_3845();
        // Display slot 1, prefix, suffix and colour are set straight on the server's scoreboard,
        // and score_read must report them as sidebar, [B], ! and blue.
        board.setDisplaySlot(1, board.method_1170("kills"));
        class_268 team = board.method_1153("blue");
        team.method_1138(class_2561.method_43470("[B]"));
        team.method_1139(class_2561.method_43470("!"));
        team.setColor(class_124.field_1078);
        out = act("chat Sam score_read");
        assertEquals("sidebar [B] ! blue", line(out, "score-look"));
        assertEquals("nil nil", line(out, "score-gone"));
    }

    @Test
    void scoreboardErrorsAndDefaults() {
        String out = act("chat Sam score_rules");
        assertTrue(line(out, "score-criteria").contains("Unknown criteria: no_such_criteria"), out);
        assertTrue(line(out, "score-noobj").contains("Objective not found: missing"), out);
        assertTrue(line(out, "score-noteam").contains("Team not found: missing"), out);
        assertEquals("0 nil dummy deaths", line(out, "score-empty"));
    }

    @Test
    void advancementsGrantAndRevokeCriteriaWithProgressReadBack() {
        String out = act("chat Ada adv");
        assertEquals("2 host:root Collector Collector Find a gem and a tool host:root 2 2", line(out, "adv-list"));
        assertEquals("true", line(out, "adv-grant"));
        assertEquals("false true false false", line(out, "adv-ruby"));
        assertEquals("true true false true", line(out, "adv-tool"));
        assertEquals("false true false false", line(out, "adv-revoked"));
        assertEquals("true true true true", line(out, "adv-all"));
        assertEquals("false false false false", line(out, "adv-none"));
    }

    @Test
    void advancementRequirementGroupsAndUnknownIds() {
        String out = act("chat Ena adv_rules");
        assertEquals("true false", line(out, "adv-or"));
        assertEquals("nil false nil", line(out, "adv-unknown"));
    }

    @Test
    void attributesBaseValueAndModifiersOnAPlayer() {
        String out = act("chat Ari attr");
        assertEquals("8 minecraft:generic.max_health 20 20 20", line(out, "attr-get"));
        assertEquals("true true", line(out, "attr-set"));
        assertEquals("30 34 1 boost 4 0", line(out, "attr-mod"));
        assertEquals("true 0 30", line(out, "attr-remove"));
    }

    @Test
    void attributeUnknownIdsAndNonEntities() {
        String out = act("chat Ari attr_rules");
        assertEquals("nil false false 0", line(out, "attr-unknown"));
        assertTrue(line(out, "attr-entity").contains("Expected an Entity table"), out);
    }

    @Test
    void enchantmentsOnAStackAndTheCatalogue() {
        String out = act("chat Ena ench");
        assertEquals("3 minecraft:sharpness enchantment.minecraft.sharpness 1 5 COMMON", line(out, "ench-catalogue"));
        assertEquals("true true true", line(out, "ench-add"));
        assertEquals("3 1", line(out, "ench-list"));
        assertEquals("true false true", line(out, "ench-remove"));
    }

    @Test
    void enchantmentCatalogueFlagsAndErrors() {
        String out = act("chat Ena ench_rules");
        assertEquals("true true VERY_RARE false", line(out, "ench-curse"));
        assertTrue(line(out, "ench-unknown").contains("Unknown enchantment: minecraft:nothing"), out);
        assertEquals("false", line(out, "ench-plain"));
    }

    @Test
    void potionEffectCatalogueAndEffectsOnAPlayer() {
        String out = act("chat Eve eff");
        assertEquals("3 true true false mlua:glow 65280 true false", line(out, "eff-catalogue"));
        assertEquals("true true true", line(out, "eff-give"));
        assertEquals("2 mlua:glow 100 2", line(out, "eff-list"));
        assertEquals("true false 1", line(out, "eff-remove"));
        assertEquals("0", line(out, "eff-clear"));
        assertTrue(line(out, "eff-unknown").contains("Unknown potion effect: minecraft:nothing"), out);
    }

    @Test
    void combatSeesDamageSourcesFromTheRegistryScript() {
        String out = act("chat Cam combat");
        assertEquals("true true true false acid,generic false nil", line(out, "combat"));
    }

    @Test
    void itemStacksAndThePlayerInventory() {
        String out = act("chat Ivy items");
        assertEquals("mlua:ruby 3 false true mlua:ruby", line(out, "items-stack"));
        assertEquals("5 7 1 1", line(out, "items-clone"));
        assertEquals("true 5 true 2", line(out, "items-inv"));
        assertTrue(line(out, "items-containers").startsWith("Container Container "), out);
        assertEquals("nil nil", line(out, "items-clear"));
        assertEquals("Container true", line(out, "items-open"));
    }

    @Test
    void itemAndInventoryErrorsAndSlotRange() {
        String out = act("chat Ivy items_rules");
        assertTrue(line(out, "items-unknown").contains("Unknown item: minecraft:nothing"), out);
        assertEquals("nil nil false nil", line(out, "items-range"));
    }

    @Test
    void regionSignalsFollowAnEntityAcrossTicks() {
        String out = act("chat Rex region");
        assertEquals("1 zone", line(out, "region-made"));
        // Entry is reported on the first tick after region_in, but no within event comes on that
        // same tick.
        out = act("chat Rex region_in", "tick 1");
        assertEquals("zone Rex", line(out, "region-enter"));
        assertFalse(out.contains("R region-within"), out);
        out = act("tick 2", "chat Rex region_count");
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences:
        // exactly one within event per tick over two ticks.
        assertEquals(2, out.split("R region-within zone", -1).length - 1, out);
        assertEquals("1 Rex", line(out, "region-count"));
        // region_out plus one tick fires exit and drops the count to 0.
        out = act("chat Rex region_out", "tick 1", "chat Rex region_count");
        assertEquals("zone", line(out, "region-exit"));
        assertEquals("0 nil", line(out, "region-count"));
        // After removal, re-entering and two ticks must not fire enter.
        out = act("chat Rex region_remove", "chat Rex region_in", "tick 2");
        assertEquals("0", line(out, "region-removed"));
        assertFalse(out.contains("R region-enter"), out);
    }

    @Test
    void sphereRegionLeavesOutTheCornersOfItsBox() {
        // The ticks between commands let the region see each move; the box corner lies outside the
        // sphere (count 0), while the nearer point lies inside (count 1).
        String out = act("chat Roy ball", "tick 1", "chat Roy ball_near", "tick 1", "chat Roy ball_count");
        assertEquals("0", line(out, "ball-corner"));
        assertEquals("1", line(out, "ball-inside"));
    }

    @Test
    void questsStartCompleteAndKeepObjectives() {
        String out = act("chat Quinn quest");
        assertEquals("false false false", line(out, "quest-before"));
        assertEquals("true true false", line(out, "quest-start"));
        assertEquals("true true", line(out, "quest-complete"));
        assertEquals("3 true true true", line(out, "quest-progress"));
    }

    @Test
    void componentHooksRunOnTheirEntityEvents() {
        String out = act("chat Cole comp");
        assertEquals("counter,tag true nil", line(out, "comp-list"));
        // After three ticks the component state reads 3, and hurt and interact reach the component
        // hooks with the damage amount, source and acting player.
        out = act("tick 3", "chat Cole comp_state", "hurt Cole 2", "interact Ike Cole");
        assertEquals("3", line(out, "comp-state"));
        assertEquals("1 nil", line(out, "comp-removed"));
        assertEquals("hurt 2 minecraft:generic Cole", line(out, "comp-hurt"));
        assertEquals("interact Ike", line(out, "comp-interact"));
        // Damage of 100 kills Cole, running the death hook with the damage source.
        out = act("hurt Cole 100");
        assertEquals("death minecraft:generic", line(out, "comp-death"));
        out = act("chat Cole comp_clear");
        assertEquals("0", line(out, "comp-cleared"));
    }

    @Test
    void anEmptyEnderChestIsEmpty() {
        assertEquals("true false", line(act("chat Ike ender"), "ender"));
    }
}
