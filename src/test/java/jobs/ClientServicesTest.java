/*
 * Exercises the client services from Lua in one client-mode HostRun. At start it writes a
 * Blockbench model, a registry script and several client scripts. Some scripts build GUI layouts
 * right away; others wait for keybinds or act after task.delay. Tests then feed host actions
 * (ticks, keys, clicks, scrolls, typing) and check the draw lines of the last frame, sound lines,
 * level events, script prints and client-side objects. All tests share the run, so state a test
 * changes, such as the disabled Chat core GUI or the modal flag, stays for the tests after it
 * unless the test undoes it, as the modal tests do with key U.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_927;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Client services in client mode: scripts under mlua/scripts run by the started mod, input through
 * host actions, results read from the stand-in's draw lines, sounds, level events and the log.
 * The window is 854x480 window pixels, a GUI of 427x240 (scale 2): clicks are given in window pixels.
 */
class ClientServicesTest {
    @TempDir static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // Arguments after the flag come in pairs of file name and text; one.registry.lua registers
        // the gem item that the resource test later looks up.
        run = HostRun.start(gameDir, true,
            "models/tiny.bbmodel", Files.readString(Path.of("src/test/resources/jobs/tiny.bbmodel")),
            "one.registry.lua", "Minecraft:GetService('Registry').Items:Register('gem', {})",
            "gui.client.lua", String.join("\n",
                "local Gui = Minecraft:GetService('Gui')",
                "local sg = Gui:CreateScreen('Main')",
                "local f = UIObject.new('Frame')",
                "f.Position = {0.5, -50, 0, 20}; f.Size = {0, 100, 0, 40}; f.BackgroundColor3 = 0x336699; f.BorderSizePixel = 0",
                "f.Parent = sg",
                "local b = UIObject.new('TextButton')",
                "b.Size = {0.5, 0, 1, 0}; b.Position = {0.5, 0, 0, 0}; b.Text = 'Go'; b.BorderSizePixel = 0; b.Parent = f",
                "b.MouseButton1Click:Connect(function() print('GUI clicked Go') end)",
                "f.ZIndex = 1",
                "local c = UIObject.new('Frame')",
                "c.AnchorPoint = {0.5, 0.5}; c.Position = {0.5, 0, 0.5, 0}; c.Size = {0, 40, 0, 20}; c.BackgroundColor3 = 0xAA0000; c.BorderSizePixel = 0",
                "c.Parent = sg",
                "Gui:AddScreenGui({Name = 'Chatty', Children = {{__type = 'TextLabel', Text = 'chatline',",
                "  Position = {X = {Scale = 0, Offset = 2}, Y = {Scale = 1, Offset = -20}}, Size = {X = {Scale = 0, Offset = 60}, Y = {Scale = 0, Offset = 12}}}}})",
                "local hidden = Gui:AddScreenGui({Name = 'Hidden', Children = {{__type = 'TextLabel', Text = 'hiddenline',",
                "  Size = {X = {Scale = 0, Offset = 60}, Y = {Scale = 0, Offset = 12}}}}})",
                "hidden.CoreGuiType = Enum.CoreGuiType.Chat",
                "local Input = Minecraft:GetService('InputService')",
                "Input:RegisterKeybind('nochat', {defaultKey = 'C'})",
                "Input:ListenForKeybind('nochat'):Connect(function() Gui:SetCoreGuiEnabled(Enum.CoreGuiType.Chat, false) end)",
                "local sf = UIObject.new('ScrollingFrame')",
                "sf.Position = {0, 300, 0, 150}; sf.Size = {0, 100, 0, 50}; sf.CanvasSize = {0, 100, 0, 200}; sf.Parent = sg",
                "local deep = UIObject.new('TextButton')",
                "deep.Position = {0, 0, 0, 100}; deep.Size = {0, 80, 0, 20}; deep.Text = 'Deep'; deep.Parent = sf",
                "deep.MouseButton1Click:Connect(function() print('GUI clicked Deep') end)"),
            "modal.client.lua", String.join("\n",
                "local Modal = Minecraft:GetService('Modal')",
                "local Input = Minecraft:GetService('InputService')",
                "Input:RegisterKeybinds({ask = {defaultKey = 'M'}, prompt = {defaultKey = 'P'}, box = {defaultKey = 'B'}, lock = {defaultKey = 'L'}, unlock = {defaultKey = 'U'}})",
                "Input:ListenForKeybind('lock'):Connect(function() Modal:SetModal(true) end)",
                "Input:ListenForKeybind('unlock'):Connect(function() Modal:SetModal(false) end)",
                "Input:ListenForKeybind('ask'):Connect(function()",
                "  Modal:ShowConfirmDialog('Sure?', 'Really'):Connect(function(a) print('MODAL confirm ' .. tostring(a)) end) end)",
                "Input:ListenForKeybind('prompt'):Connect(function()",
                "  Modal:ShowPrompt('Name', 'your name', 'x'):Connect(function(a) print('MODAL prompt ' .. tostring(a)) end) end)",
                "Input:ListenForKeybind('box'):Connect(function()",
                "  Modal:ShowMessageBox('Pick', 'one', {'Left', 'Right'}):Connect(function(i) print('MODAL box ' .. tostring(i)) end) end)"),
            "input.client.lua", String.join("\n",
                "local Input = Minecraft:GetService('InputService')",
                "local kb = Input:RegisterKeybind('dash', {label = 'Dash', defaultKey = 'G'})",
                "Input:ListenForKeybind('dash'):Connect(function()",
                "  print('INPUT dash fired, down ' .. tostring(Input:IsKeyDown('dash')) .. ', key ' .. Input:GetKeybind('dash').Key) end)",
                "_G.rebind = function() Input:SetKeybind('dash', 'H') end",
                "print('INPUT numeric ' .. Input:RegisterKeybind('num', {defaultKey = 74}).Key .. ' ' .. Input:RegisterKeybind('numv', {defaultKey = {Value = 75}}).Key)"),
            "camera.client.lua", String.join("\n",
                "local Cam = Minecraft:GetService('Camera')",
                "Cam:SetFOV(50); Cam:SetFOVMultiplier(2)",
                "Cam:SetViewMode('ThirdPerson')",
                "Cam:SetRightHandOffset(CFrame.new(1, 2, 3))",
                "task.delay(2, function()",
                "  local p = Cam:GetPosition()",
                "  print(string.format('CAMERA fov %d view %s mode %s z %.1f hand %d', Cam:GetFOV(), Cam:GetViewMode(), Cam:GetMode(), p.Z, Cam:GetRightHandOffset().Position.Y))",
                "end)"),
            "render.client.lua", String.join("\n",
                "local R = Minecraft:GetService('RenderService')",
                "R:CreateRect({Position = {X = 5, Y = 6}, Size = {X = 10, Y = 11}, Color = 0xFF00FF00})",
                "R:CreateText('hello', {Position = {X = 20, Y = 30}})",
                "local m = R:LoadBBModel('models/tiny.bbmodel', {Position = {X = 100, Y = 100}, Size = {X = 16, Y = 16}})",
                "m:PlayAnimation('lift')"),
            "model.client.lua", String.join("\n",
                "local Model = Minecraft:GetService('ModelService')",
                "task.delay(1, function()",
                "  local me = Minecraft:GetService('Players'):GetLocalPlayer()",
                "  me:SetBonePose('head', CFrame.Angles(0.5, 0, 0))",
                "  Model:SetPartVisible(me, 'rightArm', false)",
                "  Model:SetPartCFrame(me, 'leftLeg', CFrame.Angles(0, 0, 0.25))",
                "end)"),
            "fx.client.lua", String.join("\n",
                "local S = Minecraft:GetService('SoundService')",
                "_G.sound = S:Play('minecraft:block.stone.break', {Volume = 0.5, Pitch = 1.5, Looped = true})",
                "local P = Minecraft:GetService('ParticleService')",
                "_G.burst = function() P:Spawn('minecraft:flame', {X = 1, Y = 2, Z = 3}, 2) end",
                "local T = Minecraft:GetService('TextureService')",
                "T:RegisterTexture('skin', 'textures/skin.png')",
                "print('TEXTURE registered ' .. tostring(T:HasTexture('skin')) .. ' ' .. T:GetTexture('skin').Path)"),
            "scriptcam.client.lua", String.join("\n",
                "local Cam = Minecraft:GetService('Camera')",
                "local Input = Minecraft:GetService('InputService')",
                "Input:RegisterKeybinds({scripted = {defaultKey = 'F7'}, custom = {defaultKey = 'F8'}})",
                "Input:ListenForKeybind('scripted'):Connect(function()",
                "  Cam:SetMode('Scriptable'); pcall(Cam.SetMode, Cam, 'Orbit')",
                "  Cam:SetCFrame(CFrame.lookAt(Vector3.new(10, 80, 5), Vector3.new(0, 70, 5))) end)",
                "Input:ListenForKeybind('custom'):Connect(function()",
                "  local cf = Cam:GetCFrame()",
                "  print('SCRIPTCAM ' .. Cam:GetMode() .. ' ' .. cf.Position.X .. ',' .. cf.Position.Y .. ',' .. cf.Position.Z .. ' look ' .. math.floor(cf.LookVector.X * 10 + 0.5))",
                "  Cam:SetMode('Custom') end)"),
            "gui2.client.lua", String.join("\n",
                "local Gui, Modal = Minecraft:GetService('Gui'), Minecraft:GetService('Modal')",
                "local function box(p, x, y, c) local e = UIObject.new('Frame'); e.Position = {0, x, 0, y}; e.Size = {0, 10, 0, 10}",
                "  e.BackgroundColor3 = c; e.BorderSizePixel = 0; e.Parent = p; return e end",
                "local hi, lo, off, gone = Gui:CreateScreen('Hi'), Gui:CreateScreen('Lo'), Gui:CreateScreen('Off'), Gui:CreateScreen('Gone')",
                "box(hi, 300, 30, 0xA1); box(lo, 300, 30, 0xA2); box(off, 320, 30, 0xA3); box(gone, 340, 30, 0xA4)",
                "hi.DisplayOrder = 5; off.Enabled = false; gone.Name = 'Gone2'; Gui:RemoveScreen('Gone2')",
                "local s = box(lo, 300, 50, 0xA5); s.BackgroundColor3 = 0xA6; s.Visible = false; s.Visible = true",
                "local l = UIObject.new('TextLabel'); l.Position = {0, 300, 0, 70}; l.Size = {0, 40, 0, 10}; l.Text = 'Score 7'; l.Text = 'Score 8'; l.Parent = lo",
                "box(s, 0, 0, 0xA7).Parent = l",
                "box(lo, 360, 30, 0xA8):Destroy()",
                "local b = UIObject.new('TextButton'); b.Position = {0, 380, 0, 30}; b.Size = {0, 20, 0, 20}; b.Parent = lo",
                "b.MouseButton1Click:Connect(function() print('GUI one click') end)",
                "Modal:SetModal(true)",
                "print('GUI methods ' .. #lo:GetChildren() .. ' ' .. tostring(lo.FindFirstChild('') == lo:GetChildren()[1]) .. ', modal ' .. tostring(Modal:IsModal()))",
                "Modal:SetModal(false)",
                "local t = UIObject.new('TextLabel'); t.Name = 'Title'; t.Parent = s; t.Visible = false; t.BackgroundColor3 = 0x112233",
                "local tb = Gui:AddScreenGui({ Name = 'Named', Children = { { __type = 'Frame', Name = 'Box' } } })",
                "print('GUI names ' .. tostring(t.Visible) .. ' ' .. t.BackgroundColor3 .. ' ' .. t.Name .. ' ' .. tostring(s.FindFirstChild('Title') == t)",
                "  .. ' ' .. tostring(s:FindFirstChild('Title') == t) .. ' ' .. tb:FindFirstChild('Box').Name .. ' ' .. tostring(s:FindFirstChild('None')))",
                "local bad = UIObject.new('ImageLabel'); bad.Position = {0, 20, 0, 200}; bad.Size = {0, 8, 0, 8}; bad.Image = 'Bad Name'; bad.Parent = hi",
                "local w = UIObject.new('TextLabel'); w.Position = {0, 40, 0, 180}; w.Size = {0, 20, 0, 50}; w.TextWrapped = true; w.Text = 'Supercalifragilistic'; w.Parent = hi"));
        // Three ticks before any test so that the scripts have run, their delayed callbacks have
        // had ticks to fire, and frames have been drawn.
        run.handle("tick 3");
    }

    @AfterAll
    static void stop() {
        run.close();
    }

    /** The draw lines of the last frame printed in the given output. */
    private static String lastFrame(String out) {
        // Cuts from the last '[draw] frame' marker so earlier frames in the same output are
        // ignored; when no marker is present, lastIndexOf gives -1 and substring throws.
        return out.substring(out.lastIndexOf("[draw] frame"));
    }

    @Test
    void guiObjectsAreDrawnByTheHudOverlayAndAClickFiresTheButton() {
        // Frame x is 0.5 * 427 - 50 = 163.5, drawn from 163 to 263; the button is half of the
        // frame's 100 width and offset by half, so it spans 213 to 263.
        String frame = lastFrame(run.handle("tick 1"));
        assertTrue(frame.contains("[draw] fill 163,20 -> 263,60 #336699"), frame); // the frame, 0.5 of 427 - 50
        assertTrue(frame.contains("[draw] fill 213,20 -> 263,60 #ffffff"), frame); // the button, right half of it
        assertTrue(frame.contains("[draw] text \"Go\""), frame);
        String clicked = run.handle("click 470 80"); // GUI 235,40
        // GUI 235,40 lies inside the button's 213..263 x 20..60, so its MouseButton1Click prints.
        assertTrue(clicked.contains("GUI clicked Go"), clicked);
    }

    @Test
    void layoutAnchorsScalesAndHidesDisabledCoreGuis() {
        // Centre frame c: 0.5 * 427 = 213.5 and 0.5 * 240 = 120, less half of its 40x20 size,
        // gives 193..233 x 110..130; the Chatty label's Y is 240 - 20 = 220 and its height is 12.
        String frame = lastFrame(run.handle("tick 1"));
        assertTrue(frame.contains("[draw] fill 193,110 -> 233,130 #aa0000"), frame); // anchored at its centre
        assertTrue(frame.contains("[draw] fill 2,220 -> 62,232 #ffffff"), frame); // a table-built label at Y scale 1 - 20
        assertTrue(frame.contains("[draw] fill 0,0 -> 60,12"), frame); // the Hidden screen's label, before its core GUI type is off
        // Key C fires the nochat keybind, which disables the Chat core GUI; the Hidden screen has
        // that CoreGuiType, so its label goes, while Chatty, with none set, is still drawn.
        frame = lastFrame(run.handle("key C", "tick 1"));
        assertFalse(frame.contains("[draw] fill 0,0 -> 60,12"), frame); // its core GUI type is disabled now
        assertTrue(frame.contains("[draw] fill 2,220 -> 62,232"), frame);
    }

    @Test
    void clicksHitOnlyWhatIsUnderThePointerAndFollowTheScroll() {
        // Window 330,80 is GUI 165,40, on the frame but left of the button's 213; window 700,200
        // is GUI 350,100, above the scrolling frame.
        String missed = run.handle("click 330 80", "click 700 200"); // on the frame beside the button; on nothing
        assertFalse(missed.contains("GUI clicked"), missed);
        // the scrolling frame's window is GUI 300..388 x 150..188; Deep sits on its canvas at 100..120
        String unscrolled = run.handle("click 610 364"); // GUI 305,182: the window, above Deep
        assertFalse(unscrolled.contains("GUI clicked Deep"), unscrolled);
        run.handle("scroll 610 364 -3"); // 3 notches of 24: the canvas moves 72 up, Deep to 178..198
        // The same GUI y of 182 now falls inside Deep's scrolled 178..198, so the click reaches
        // it.
        String scrolled = run.handle("click 610 364");
        assertTrue(scrolled.contains("GUI clicked Deep"), scrolled);
    }

    @Test
    void modalDialogsOpenOnTheClientAndTheirAnswerReachesTheScript() {
        // Key M opens the confirm dialog and a tick draws it; window 300,300 is GUI 150,150,
        // inside Yes, so the answer is true.
        String confirm = run.handle("key M", "tick 1", "click 300 300"); // Yes: GUI 103..203 x 140..160
        assertTrue(confirm.contains("[draw] text \"Sure?\""), confirm);
        assertTrue(confirm.contains("MODAL confirm true"), confirm);
        // class_310.method_1551().field_1755 must be null again once the dialog has answered.
        assertEquals(null, class_310.method_1551().field_1755);
        // The prompt starts with its default 'x' and typing yz appends to it, giving xyz; window
        // 300,320 is GUI 150,160, on OK.
        String prompt = run.handle("key P", "tick 1", "type yz", "click 300 320"); // OK: GUI 103..203 x 150..170
        assertTrue(prompt.contains("MODAL prompt xyz"), prompt);
        // Window 600,300 is GUI 300,150; the box reports the chosen button by position, 2 for
        // Right.
        String box = run.handle("key B", "tick 1", "click 600 300"); // the second of two buttons
        assertTrue(box.contains("MODAL box 2"), box);
        // Escape closes the box without a choice, so its listener receives nil.
        String escaped = run.handle("key B", "tick 1", "key ESCAPE", "tick 1"); // closed without a button
        assertTrue(escaped.contains("MODAL box nil"), escaped);
    }

    @Test
    void anImageWithAnInvalidIdIsSkippedAndAWordWiderThanItsBoxStartsTheWrappedText() {
        // The ImageLabel's Image 'Bad Name' is not a valid id, yet its 8x8 box at 20,200 is still
        // filled; the 20-wide wrapped label at 40,180 puts the long word first, at x -43 and y
        // 196.
        String frame = lastFrame(run.handle("tick 1"));
        assertTrue(frame.contains("[draw] fill 20,200 -> 28,208"), frame); // the bad image's label, drawn
        assertTrue(frame.contains("[draw] text \"Supercalifragilistic\" -43,196"), frame); // on the first line
    }

    @Test
    void theGeneratedModelOfAModsOnlyItemReachesTheClientResources() {
        // method_1521 on the client is called before the lookup; the gem registered by
        // one.registry.lua must then have a generated item model under the mlua namespace.
        class_310.method_1551().method_1521();
        assertTrue(class_310.method_1551().method_1478().method_14486(new class_2960("mlua", "models/item/gem.json")).isPresent());
    }

    @Test
    void setModalFreesTheCursorAndConsumesClicksThatHitNothing() {
        // Without modal an empty click reaches the game, which grabs the mouse; with modal the mod keeps it.
        class_310.method_1551().field_1729.method_1610();
        // Window 840,10 is GUI 420,5, where no element sits, so the click goes through to the
        // game.
        run.handle("click 840 10");
        assertTrue(class_310.method_1551().field_1729.isGrabbed());
        try {
            // Key L runs SetModal(true) through the lock keybind.
            run.handle("key L", "tick 1");
            assertFalse(class_310.method_1551().field_1729.isGrabbed()); // released on the tick the modal starts
            run.handle("click 840 10");
            assertFalse(class_310.method_1551().field_1729.isGrabbed());
        } finally {
            // Key U ends the modal inside finally, so it does not stay on for the other tests
            // sharing this run even when an assertion above fails.
            run.handle("key U", "tick 1");
        }
    }

    @Test
    void aKeyPressFiresTheKeybindListenerAndRebindingMovesIt() {
        // The key is held across the tick, so IsKeyDown reads true inside the listener; the
        // default 'G' reads back as key.keyboard.71.
        String pressed = run.handle("key G down", "tick 1", "key G up");
        assertTrue(pressed.contains("INPUT dash fired, down true, key key.keyboard.71"), pressed);
        run.handle("/say noop");
        String other = run.handle("key H", "tick 1");
        assertFalse(other.contains("INPUT dash fired"), other);
        // RegisterKeybind also accepts defaultKey as a plain number or as a table with Value,
        // giving key.keyboard.74 and key.keyboard.75.
        assertTrue(run.output().contains("INPUT numeric key.keyboard.74 key.keyboard.75"), run.output()); // key codes given as numbers
    }

    @Test
    void cameraStateIsReadBackFromTheCameraAfterAFrame() {
        // Printed by the camera script's delayed callback: FOV 50 times multiplier 2 is 100, and
        // the hand offset's Y of 2 comes from CFrame.new(1, 2, 3).
        assertTrue(run.output().contains("CAMERA fov 100 view ThirdPerson mode Custom z -4.0 hand 2"), run.output());
    }

    @Test
    void renderObjectsAreDrawnAndTheModelAnimationMovesItsCube() {
        // Two ticks give two frames; first is the text between the first and last frame markers
        // and second is the last frame, so the cube's first quad can be compared across an
        // animation step.
        String two = run.handle("tick 2");
        String first = two.substring(two.indexOf("[draw] frame"), two.lastIndexOf("[draw] frame"));
        String second = lastFrame(two);
        // The rect placed at 5,6 with size 10x11 spans 5,6 to 15,17.
        assertTrue(second.contains("[draw] fill 5,6 -> 15,17 #00ff00"), second);
        assertTrue(second.contains("[draw] text \"hello\" 20,30"), second);
        assertNotEquals(firstQuadY(first), firstQuadY(second), two); // the bone's position track moves the cube
    }

    private static float firstQuadY(String frame) {
        // Captures the second number inside the parentheses after the quad's name, which is the
        // first vertex's Y.
        Matcher m = Pattern.compile("\\[draw\\] quad \\S+ \\([\\d.-]+,([\\d.-]+),").matcher(frame);
        assertTrue(m.find(), frame);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void soundAndParticlesReachTheStandInSoundManagerAndLevel() {
        // Printed at start, when fx.client.lua played the looped sound with volume 0.5 and pitch
        // 1.5.
        assertTrue(run.output().contains("[sound] play minecraft:block.stone.break relative volume 0.50 pitch 1.50 looping"), run.output());
        String later = run.handle("tick 25");
        assertFalse(later.contains("[sound] end minecraft:block.stone.break"), later); // a looped sound outlives its length
        // The first drain empties events already queued, so the second holds only those after the
        // next command; nothing shown here calls _G.burst, so no particle event is expected.
        class_310.method_1551().field_1687.drainEvents();
        run.handle("/say noop");
        List<String> events = class_310.method_1551().field_1687.drainEvents();
        assertTrue(events.isEmpty() || events.stream().noneMatch(e -> e.startsWith("particle")), events.toString());
    }

    @Test
    void modelServicePartOverridesReachThePlayerModelAsItIsDrawn() {
        class_310 mc = class_310.method_1551();
        String frame = lastFrame(run.handle("tick 1")); // third person (camera script): the player is drawn
        assertTrue(frame.contains("[draw] entity minecraft:player #" + mc.field_1724.method_5628()), frame);
        // The player's renderer comes from levelRenderer, and its model is cast to class_591 to
        // read the part fields that model.client.lua changed.
        class_591<?> model = (class_591<?>) ((class_927<?, ?>) mc.levelRenderer().rendererFor(mc.field_1724)).getModel();
        assertFalse(model.field_3401.field_3665); // rightArm hidden
        assertTrue(model.field_27433.field_3665);
        assertEquals(0.25f, model.field_3397.field_3674, 1e-4f); // leftLeg rolled
        assertEquals(0.5f, model.field_3398.field_3654, 1e-4f); // the head's bone pose
    }

    @Test
    void textureServiceKeepsWhatWasRegistered() {
        // GetTexture returns the path with the mlua namespace added, and HasTexture reads true.
        assertTrue(run.output().contains("TEXTURE registered true mlua:textures/skin.png"), run.output());
    }

    @Test
    void aScriptableCameraMovesTheFrameCameraAndARefusedModeKeepsTheMode() {
        // Key F7 sets Scriptable, tries Orbit inside pcall, then aims from 10,80,5 at 0,70,5; the
        // direction -10,-10,0 shows up as yaw 90 and pitch 45.
        String frame = lastFrame(run.handle("key F7", "tick 1"));
        assertTrue(frame.contains("[draw] level camera 10.00,80.00,5.00 yaw 90.0 pitch 45.0"), frame);
        // Key F8 prints the mode, which is still Scriptable, and LookVector.X of -10 / sqrt(200) =
        // -0.707; floor(-7.07 + 0.5) gives -7. It then sets Custom, and the frame camera returns
        // to the player.
        String back = run.handle("key F8", "tick 1");
        assertTrue(back.contains("SCRIPTCAM Scriptable 10,80,5 look -7"), back); // Orbit was refused
        assertTrue(lastFrame(back).contains("[draw] level camera 0.00,1.53,-4.00"), back); // Custom: the player's again
    }

    @Test
    void theFovOverrideSetsTheFrameProjection() {
        String frame = lastFrame(run.handle("tick 1"));
        assertTrue(frame.contains(" fov 100.0"), frame); // SetFOV(50) times SetFOVMultiplier(2)
    }

    @Test
    void laterWritesScreenPropertiesElementMethodsAndTableTextReachTheFrame() {
        // Hi's DisplayOrder of 5 puts its box after Lo's, so #0000a1 appears later in the frame
        // than #0000a2, though both sit at 300,30.
        String frame = lastFrame(run.handle("tick 1"));
        assertTrue(frame.contains("#0000a1") && frame.indexOf("#0000a2") < frame.indexOf("#0000a1"), frame); // DisplayOrder 5 draws last
        assertFalse(frame.contains("#0000a3") || frame.contains("#0000a4") || frame.contains("#0000a8"), frame); // disabled, removed, destroyed
        assertTrue(frame.contains("[draw] fill 300,50 -> 310,60 #0000a6"), frame); // second color and Visible
        assertTrue(frame.contains("[draw] text \"Score 8\""), frame);
        assertTrue(frame.contains("[draw] fill 300,70 -> 310,80 #0000a7"), frame); // re-parented onto the label
        assertTrue(frame.contains("[draw] text \"chatline\""), frame); // built from a table
        // After the 0xA8 box is destroyed, lo holds four children: the 0xA2 box, s, the label and
        // the button; FindFirstChild('') called with a dot matches the first of these.
        assertTrue(run.output().contains("GUI methods 4 true, modal"), run.output());
    }

    @Test
    void textElementsReadCommonPropertiesAndFindFirstChildMatchesNamesInBothForms() {
        // t.BackgroundColor3 set to 0x112233 reads back as the decimal 1122867; FindFirstChild
        // finds Title with both dot and colon calls, finds Box in the table-built screen, and
        // gives nil for None.
        assertTrue(run.output().contains("GUI names false 1122867 Title true true Box nil"), run.output());
    }

    @Test
    void isModalReadsSetModalAndAModalClickFiresOnce() {
        assertTrue(run.output().contains("GUI methods 4 true, modal true"), run.output());
        // Window 780,80 is GUI 390,40, on the 20x20 button at 380,30; splitting the output on the
        // phrase into 2 pieces means it was printed exactly once.
        String click = run.handle("key L", "tick 1", "click 780 80", "key U", "tick 1"); // GUI 390,40 while modal
        assertEquals(2, click.split("GUI one click").length, click);
    }
}
