/*
 * One client-mode host, started once with five scripts, serves every test in the class. Tests
 * drive it with chat, key and tick actions, so the host's state, including spawned entities,
 * playing tracks and the emitter, carries over between tests. Particle checks read the events
 * recorded by the client level through drainEvents, and the model check reads the player
 * renderer's model parts.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_927;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Animation service with Entity:LoadAnimation synced to the client (packet kind 3), and
 * ParticleService spawns and emitters reaching the stand-in client level, in client mode: a registry
 * script registers a scripted entity, an animation and a particle type; a server script animates the
 * entity; client scripts read the synced pose and spawn particles.
 */
class AnimationParticlesTest {
    @TempDir static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // still(deg) builds two keyframes, at 0 and 100, holding the same head frame, lifted 2 up
        // and pitched by deg, so the pose never changes over time. nod goes through A:Create,
        // while low and high are registered from raw keyframe tables. The server plays nod at
        // Movement priority and answers chat commands that add, stop or break tracks. head()
        // reports the pitch as asin of LookVector.Y in whole degrees.
        run = HostRun.start(gameDir, true,
            "anim.registry.lua", String.join("\n",
                "local R = Minecraft:GetService('Registry')",
                "R.Entities:Register('dancer', { width = 0.6, height = 1.8 })",
                "R.Particles:Register('spark')",
                "local A = Minecraft:GetService('Animation')",
                "local function still(deg) local cf = CFrame.new(0, 2, 0) * CFrame.Angles(math.rad(deg), 0, 0)",
                "  return { { Time = 0, Data = { head = cf } }, { Time = 100, Data = { head = cf } } } end",
                "A:RegisterAnimation('nod', A:Create(still(30)))",
                "A:RegisterAnimation('low', still(10))",
                "A:RegisterAnimation('high', still(60))"),
            "anim.server.lua", String.join("\n",
                "local A = Minecraft:GetService('Animation')",
                "local Entities = Minecraft:GetService('EntityService')",
                "local dancer = Entities:Spawn('mlua:dancer', Vector3.new(0, 64, 0))",
                "_G.dancerId = dancer:GetId()",
                "local nod = A:GetAnimation('nod')",
                "print('SERVER nod registered ' .. tostring(nod ~= nil))",
                "local track = dancer:LoadAnimation(nod, 'Movement')",
                "track:Play()",
                "local function head() local h = dancer:GetBonePose('head')",
                "  return h and tostring(math.floor(math.deg(math.asin(h.LookVector.Y)) + 0.5)) or 'none' end",
                "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
                "  if e.Message == 'idle' then dancer:LoadAnimation(A:GetAnimation('low'), 'Idle'):Play() end",
                "  if e.Message == 'action' then _G.action = dancer:LoadAnimation(A:GetAnimation('high'), 'Action') _G.action:Play() end",
                "  if e.Message == 'head' then print('SERVER head ' .. head() .. ' tracks ' .. #dancer:GetPlayingAnimationTracks()) end",
                "  if e.Message == 'bad' then",
                "    local ok, err = pcall(function() dancer:LoadAnimation(nod, 'Loud') end)",
                "    print('SERVER bad priority ' .. tostring(err))",
                "    local missing = A:GetAnimation('nope')",
                "    ok, err = pcall(function() dancer:LoadAnimation(missing) end)",
                "    print('SERVER unknown id ' .. tostring(missing) .. ' ' .. tostring(err))",
                "  end",
                "  if e.Message == 'stopaction' then _G.action:Stop() end",
                "  if e.Message == 'stopall' then dancer:StopAllAnimations() end",
                "  if e.Message == 'longbone' then",
                "    local other = Entities:Spawn('mlua:dancer', Vector3.new(3, 64, 0))",
                "    print('SERVER other ' .. other:GetId())",
                "    other:SetBonePose(string.rep('b', 40), CFrame.Angles(1, 0, 0))",
                "    _G.other = other",
                "  end",
                "  if e.Message == 'clearbone' then A:ClearPose(_G.other) end",
                "end)"),
            "anim.client.lua", String.join("\n",
                "local A = Minecraft:GetService('Animation')",
                "local seen = false",
                "Minecraft:GetService('RunService').RenderStepped:Connect(function()",
                "  local head = _G.dancerId and A:GetPose(_G.dancerId).head",
                "  -- the packet carries rotations only: a head pose without the keyframes' lift came over the wire",
                "  if seen or not head or head.Position.Y ~= 0 then return end",
                "  seen = true",
                "  print('CLIENT synced head rx ' .. math.floor(math.deg(math.asin(head.LookVector.Y)) + 0.5) .. ' y ' .. head.Position.Y)",
                "end)"),
            "fx.client.lua", String.join("\n",
                "local P = Minecraft:GetService('ParticleService')",
                "local Input = Minecraft:GetService('InputService')",
                "Input:RegisterKeybinds({burst = {defaultKey = 'J'}, emit = {defaultKey = 'K'}, halt = {defaultKey = 'N'}})",
                "Input:ListenForKeybind('burst'):Connect(function()",
                "  P:Spawn('mlua:spark', {X = 1, Y = 2, Z = 3}, 2, 0)",
                "  P:SpawnRing({Kind = 'dust', Red = 1, Green = 0, Blue = 0}, {X = 0, Y = 70, Z = 0}, 4, 2, 0)",
                "  P:Spawn('mlua:nothing', {X = 9, Y = 9, Z = 9}, 3)",
                "end)",
                "Input:ListenForKeybind('emit'):Connect(function() _G.emitter = P:CreateEmitter('mlua:spark', 5, 65, 5, 10, 0) end)",
                "Input:ListenForKeybind('halt'):Connect(function()",
                "  _G.emitter:Destroy()",
                "  local ok, err = pcall(function() return _G.emitter:GetRate() end)",
                "  print('FX destroyed ' .. tostring(_G.emitter:GetIsDestroyed()) .. ' ' .. tostring(err))",
                "end)"),
            "model.client.lua", String.join("\n",
                "local Input = Minecraft:GetService('InputService')",
                "Minecraft:GetService('Camera'):SetViewMode('ThirdPerson')",
                "Input:RegisterKeybind('hide', {defaultKey = 'F7'})",
                "Input:ListenForKeybind('hide'):Connect(function()",
                "  local M, me = Minecraft:GetService('ModelService'), Minecraft:GetService('Players'):GetLocalPlayer()",
                "  M:SetPartVisible(me, 'leftArm', false)",
                "  M:SetPartOffset(me, 'rightLeg', {X = 0, Y = 3, Z = 0})",
                "  M:SetPartScale(me, 'rightLeg', {X = 2, Y = 1, Z = 1})",
                "end)"));
        // These ticks let the server's first animation sync and the client's RenderStepped print
        // happen before any test reads the output.
        run.handle("tick 4");
    }

    @AfterAll
    static void stop() {
        // run is null if start threw, so close is only called on a started host.
        if (run != null) run.close();
    }

    private static List<String> particles(String... actions) {
        // Draining first discards events left by earlier actions, so only events caused by these
        // actions are returned.
        class_310.method_1551().field_1687.drainEvents();
        run.handle(actions);
        return class_310.method_1551().field_1687.drainEvents().stream()
                .filter(e -> e.startsWith("particle")).collect(Collectors.toList());
    }

    @Test
    void anAnimationLoadedOnTheServerReachesTheClientAsARotationPose() {
        String out = run.output();
        assertTrue(out.contains("SERVER nod registered true"), out); // registered through another service object
        // A pitch of 30 degrees gives LookVector.Y = sin 30 = 0.5, and asin brings back 30.
        assertTrue(out.contains("CLIENT synced head rx 30 y 0"), out);
    }

    @Test
    void priorityStopAndUnknownAnimationsRuleTheSyncedPose() {
        String out = run.handle("chat Player idle", "tick 2", "chat Player head");
        // Two tracks now play, nod at Movement and low at Idle, and the head stays at nod's 30.
        assertTrue(out.contains("SERVER head 30 tracks 2"), out); // an Idle track loaded later loses to Movement
        out = run.handle("chat Player action", "tick 2", "chat Player head");
        // The third track, high at Action, sets the head to 60.
        assertTrue(out.contains("SERVER head 60 tracks 3"), out); // Action wins whatever the load order
        out = run.handle("chat Player stopaction", "tick 12", "chat Player head");
        assertTrue(out.contains("SERVER head 30 tracks 2"), out); // faded out and dropped
        out = run.handle("chat Player bad");
        // Loud is not a priority name, so LoadAnimation raises. Besides the printed error, the
        // message must also appear in the log.
        assertTrue(out.contains("SERVER bad priority ") && out.contains("[MLua] Unknown AnimationPriority: Loud"), out);
        // GetAnimation returns nil for an unknown id, and LoadAnimation raises on nil.
        assertTrue(out.contains("SERVER unknown id nil ") && out.contains("[MLua] LoadAnimation expects an Animation or keyframe table"), out);
        out = run.handle("chat Player stopall", "tick 2", "chat Player head");
        // With no tracks left, GetBonePose returns nil, so head() prints none.
        assertTrue(out.contains("SERVER head none tracks 0"), out);
    }

    @Test
    void aBoneNameTooLongForThePacketIsLoggedAndNotSent() {
        // string.rep('b', 40) is a 40-character bone name, over the 32-character limit for the
        // packet string. The send failure is logged rather than raised in the script.
        String out = run.handle("chat Player longbone", "tick 2");
        assertTrue(out.contains("Could not send animation sync to player")
                && out.contains("String too big (was 40 characters, max 32)"), out);
        out = run.handle("chat Player clearbone", "tick 2");
        // Once ClearPose removes the long bone, the next sync goes through, so no new failure line
        // appears.
        assertFalse(out.contains("Could not send animation sync"), out);
    }

    @Test
    void spawnsAndEmittersReachTheClientLevel() {
        List<String> burst = particles("key J", "tick 1");
        // Spawn with count 2 gives two events at (1,2,3).
        assertEquals(2, burst.stream().filter(e -> e.equals("particle ParticleType{mlua:spark} at 1.0 2.0 3.0")).count(), burst.toString());
        // SpawnRing with 4 points puts every dust point at height 70.
        assertEquals(4, burst.stream().filter(e -> e.contains("70.0")).count(), burst.toString()); // the dust ring
        // mlua:nothing is not registered, so nothing appears at 9,9,9.
        assertTrue(burst.stream().noneMatch(e -> e.contains("9.0")), burst.toString()); // an unknown type spawns nothing
        List<String> emitted = particles("key K", "tick 4");
        assertEquals(2, emitted.size(), emitted.toString()); // rate 10 a second: one every other tick
        assertTrue(emitted.stream().allMatch(e -> e.equals("particle ParticleType{mlua:spark} at 5.0 65.0 5.0")), emitted.toString());
        String out = run.handle("key N", "tick 1");
        // After Destroy, GetIsDestroyed still answers true, while GetRate raises the
        // no-longer-exists error.
        assertTrue(out.contains("FX destroyed true [MLua] Particle emitter no longer exists"), out);
        // Four ticks after the destroy, no further particles are emitted.
        assertTrue(particles("tick 4").isEmpty());
    }

    @Test
    void modelServiceOverridesShowOnThePlayerModelWithNoAnimation() {
        class_310 mc = class_310.method_1551();
        run.handle("key F7", "tick 1");
        // No animation plays on the player, so the parts hold exactly what the script set: leftArm
        // hidden, a Y offset of 3 and an X scale of 2.
        class_591<?> model = (class_591<?>) ((class_927<?, ?>) mc.levelRenderer().rendererFor(mc.field_1724)).getModel();
        assertFalse(model.field_27433.field_3665); // leftArm hidden
        assertEquals(3f, model.field_3392.field_3656, 1e-4f); // rightLeg offset
        assertEquals(2f, model.field_3392.xScale(), 1e-4f); // rightLeg scale
    }
}
