/*
 * Builds the documentation once into a temporary game folder and checks the generated HTML pages
 * and editor definition files. generate loads every module through MLuaModuleLoader and then
 * writes the tree under gameDir/mlua/docs. Each test only reads files from that tree.
 */
package dev.alrabex.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrabex.module.MLuaModuleLoader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MLuaDocumentationTest {
    @TempDir
    static Path gameDir;

    static Path docs;

    /** Generates once, as MLuaDocGenerator does offline: modules first, then the docs tree. */
    @BeforeAll
    static void generate() {
        MLuaModuleLoader.get().loadAll();
        MLuaDocumentation.generate(gameDir);
        // The root the tests read from: index.html, services/ and api/ all sit below it.
        docs = gameDir.resolve("mlua").resolve("docs");
    }

    @Test
    void writesIndexPage() throws IOException {
        String index = Files.readString(docs.resolve("index.html"));
        assertTrue(index.contains("<title>MLua Documentation</title>"), "index title");
        // The index sidebar links service pages by their path relative to the docs root.
        assertTrue(index.contains("services/players.html"), "sidebar links the Players page");
    }

    @Test
    void writesPlayersServicePage() throws IOException {
        String players = Files.readString(docs.resolve("services").resolve("players.html"));
        assertTrue(players.contains("<title>Players - MLua</title>"), "players title");
        assertTrue(players.contains("<h1>Players</h1>"), "players heading");
        // Each service page states the exact call a script uses to get that service.
        assertTrue(players.contains("Obtain via: Minecraft:GetService(\"Players\")"), "players obtain line");
    }

    @Test
    void writesLuaDefinitionsWithServiceTypes() throws IOException {
        Path api = docs.resolve("api");
        String dlua = Files.readString(api.resolve("mlua.d.lua"));
        // startsWith fixes the header as the very first line of the definitions file.
        assertTrue(dlua.startsWith("-- MLua API Definitions\n"), "header");
        assertTrue(dlua.contains("---@class Minecraft\n"), "Minecraft class from the prelude");
        assertTrue(dlua.contains("---@class Players\n"), "Players service type");
        // One overload per service name types GetService("Players") as returning Players, so an
        // editor can infer the result type.
        assertTrue(dlua.contains("---@overload fun(self: Minecraft, serviceName: \"Players\"): Players\n"),
                "GetService overload for Players");
        assertTrue(dlua.contains("function Minecraft:GetService(serviceName) end"), "GetService stub");
        assertTrue(dlua.contains("---@class MLuaMixinInjectOptions\n"), "mixin option type");
        assertTrue(dlua.contains("---@class ItemDefinition\n"), "registry option type");
        assertTrue(dlua.contains("---@field Survival EnumValue"), "GameMode enum constant");
        // trim drops trailing whitespace, so the check is that the Enum table stub is the last
        // thing written.
        assertTrue(dlua.trim().endsWith("Enum = {}"), "enum definitions come last");
        // settings.json and extension.js are written next to mlua.d.lua in the same api folder.
        assertTrue(Files.readString(api.resolve("settings.json")).contains("\"Lua.diagnostics.globals\""), "settings.json");
        assertTrue(Files.readString(api.resolve("extension.js")).contains("\"Players\""), "extension.js service names");
    }

    /** The methods come from scanning the service's source under src/main/java. */
    @Test
    void definitionsCarryScannedServiceMethods() throws IOException {
        String dlua = Files.readString(docs.resolve("api").resolve("mlua.d.lua"));
        // The param annotation must sit directly above the stub, and the method is written in dot
        // form with self as an explicit first parameter.
        assertTrue(dlua.contains("---@param name string\nfunction Players.GetPlayerByName(self, name) end"),
                "Players:GetPlayerByName scanned from MLuaPlayersService");
    }
}
