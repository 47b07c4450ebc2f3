/*
 * Gives Lua scripts three dialog kinds (a message box with custom buttons, a text prompt and a
 * yes/no confirm) plus a shared modal flag. toLua builds the Lua table. Each Show function checks
 * its arguments and then calls a static *Impl method. That method creates an MLuaSignal, records
 * it in activeSignals, opens an anonymous class_437 subclass via method_1507, and returns the
 * signal wrapped by MLuaLuaBindings.signalInstance. The screen later fires the signal with the
 * user's answer, so scripts receive the result through the signal rather than as the return value.
 * State is static: the last constructed instance supplies the scheduler, globalModal holds the
 * flag, and DestroyAll tears down every tracked signal.
 */
package dev.alrabex.modules.modal.Service;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.signal.MLuaSignal;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaTable;

public final class MLuaModalService implements MLuaService, LuaBackedService {
    /**
     * Set by the context constructor and by getOrCreate; the static *Impl methods reach the
     * scheduler only through it, so a later construction replaces the one they use.
     */
    private static MLuaModalService instance;
    private final MLuaService.Context context;
    private boolean modal = false;
    /**
     * Shared by all instances; volatile so isGlobalModal sees writes that setModal makes on other
     * threads.
     */
    private static volatile boolean globalModal = false;
    /**
     * Every signal created by a dialog stays here until DestroyAll; access is guarded by
     * synchronizing on the list itself, as trackSignal and DestroyAll do.
     */
    private static final List<MLuaSignal> activeSignals = new ArrayList<>();

    /**
     * Leaves context null and does not touch instance, so an object made this way never provides a
     * scheduler.
     */
    public MLuaModalService() { this.context = null; }

    /**
     * Registers the new object as instance, so the most recently constructed service is the one
     * whose context supplies the scheduler.
     */
    public MLuaModalService(MLuaService.Context context) {
        this.context = context;
        instance = this;
    }

    public static boolean isGlobalModal() { return globalModal; }

    /**
     * Returns the existing instance even when a different context is passed; the argument is used
     * only when none exists yet.
     */
    public static MLuaModalService getOrCreate(MLuaService.Context context) {
        if (instance == null) {
            instance = new MLuaModalService(context);
        }
        return instance;
    }

    /**
     * Destroys every signal tracked since the last call, including those of dialogs still open,
     * then empties the list so a second call with no new dialogs has nothing to destroy.
     */
    public static void DestroyAll() {
        synchronized (activeSignals) {
            for (MLuaSignal signal : activeSignals) {
                signal.Destroy();
            }
            activeSignals.clear();
        }
    }

    @Override public String name() { return "Modal"; }

    /**
     * Reads the static flag rather than this object's field, so every instance reports the value
     * from the latest setModal call on any instance.
     */
    public boolean isModal() { return globalModal; }

    public void setModal(boolean modal) {
        this.modal = modal;
        globalModal = modal;  // mirror into the global flag
    }

    private static void trackSignal(MLuaSignal signal) {
        synchronized (activeSignals) {
            activeSignals.add(signal);
        }
    }

    /**
     * Returns null when no instance exists or it was built without a context; that null is passed
     * on to signalInstance as is.
     */
    private static MLuaTaskSchedulerView scheduler() {
        return instance != null && instance.context != null ? instance.context.mlua().scheduler() : null;
    }

    /**
     * Precondition: buttons must be non-empty, since its size is a divisor in the layout; the
     * ShowMessageBox binding ensures this by adding "OK". The signal fires with the 1-based index
     * of the clicked button, or NIL if method_25419 runs before any click.
     */
    private static LuaTable showMessageBoxImpl(String title, String message, List<String> buttons) {
        MLuaSignal signal = new MLuaSignal();
        // Tracked before the screen opens, so DestroyAll also reaches signals of dialogs still on
        // screen.
        trackSignal(signal);

        net.minecraft.class_437 screen = new net.minecraft.class_437(net.minecraft.class_2561.method_43470(title)) {
            // Makes the signal fire at most once per screen: whichever of a button handler or
            // method_25419 runs first sets it, and the other then skips firing.
            private boolean closed = false;

            @Override
            protected void method_25426() {
                super.method_25426();
                // Example: with field_22789 = 420 and 3 buttons, (420 - 40) / 3 = 126, below the
                // 200 cap, so each button is 126 wide; totalWidth = 3*126 + 2*10 = 398 and startX
                // = (420 - 398) / 2 = 11, centring the row with gaps of 10.
                int buttonWidth = Math.min(200, (this.field_22789 - (buttons.size() + 1) * 10) / buttons.size());
                int totalWidth = buttons.size() * buttonWidth + (buttons.size() - 1) * 10;
                int startX = (this.field_22789 - totalWidth) / 2;
                int y = this.field_22790 / 2 + 20;
                
                for (int i = 0; i < buttons.size(); i++) {
                    // The loop variable changes each iteration, so the lambda needs a final copy;
                    // adding 1 makes the fired value match the button's position in the Lua
                    // buttons table.
                    final int index = i + 1;
                    this.method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470(buttons.get(i)),
                        btn -> {
                            if (closed) return;
                            // Set before firing and before method_1507(null), so a later
                            // method_25419 call on this screen does not fire a second value.
                            closed = true;
                            signal.fire(org.luaj.vm2.LuaValue.valueOf(index));
                            if (this.field_22787 != null) {
                                this.field_22787.method_1507(null);
                            }
                        }
                    ).method_46434(startX + i * (buttonWidth + 10), y, buttonWidth, 20)
                     .method_46431());
                }
            }
            
            @Override
            public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
                this.method_25420(ctx);
                super.method_25394(ctx, mouseX, mouseY, deltaTicks);
                ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFF);
                if (message != null && !message.isEmpty()) {
                    // Each line is drawn 12 below the previous one, starting at field_22790 / 2 -
                    // 20; with field_22790 = 240, a three-line message lands at 100, 112 and 124.
                    String[] lines = message.split("\n");
                    int lineY = this.field_22790 / 2 - 20;
                    for (String line : lines) {
                        ctx.method_25300(this.field_22793, line, this.field_22789 / 2, lineY, 0xAAAAAA);
                        lineY += 12;
                    }
                }
            }
            
            @Override
            public void method_25419() {
                // Firing NIL here sets a dismissal without a click apart from any button choice,
                // which always fires a number.
                if (!closed) {
                    closed = true;
                    signal.fire(org.luaj.vm2.LuaValue.NIL);
                }
                super.method_25419();
            }
        };
        net.minecraft.class_310.method_1551().method_1507(screen);
        return MLuaLuaBindings.signalInstance(signal, null, scheduler());
    }
    
    /**
     * Fires the text box contents when OK is clicked, or NIL on Cancel or on method_25419 before
     * either button; the closed flag limits it to one firing.
     */
    private static LuaTable showPromptImpl(String title, String message, String defaultText) {
        MLuaSignal signal = new MLuaSignal();
        trackSignal(signal);

        net.minecraft.class_437 screen = new net.minecraft.class_437(net.minecraft.class_2561.method_43470(title)) {
            private net.minecraft.class_342 textBox;
            private boolean closed = false;
            
            @Override
            protected void method_25426() {
                super.method_25426();
                int centerX = this.field_22789 / 2;
                int centerY = this.field_22790 / 2;
                
                this.textBox = new net.minecraft.class_342(
                    this.field_22793, centerX - 100, centerY - 10, 200, 20,
                    net.minecraft.class_2561.method_43470("")
                );
                // A null default becomes an empty string, so method_1852 always receives a string.
                this.textBox.method_1852(defaultText != null ? defaultText : "");
                this.textBox.method_25365(true);
                this.method_37063(this.textBox);
                this.method_25395(this.textBox);
                
                this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470("OK"),
                    btn -> {
                        if (closed) return;
                        closed = true;
                        // Read at click time, so the signal carries whatever the user typed, not
                        // the initial default.
                        String text = this.textBox.method_1882();
                        signal.fire(org.luaj.vm2.LuaValue.valueOf(text));
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(null);
                        }
                    }
                ).method_46434(centerX - 110, centerY + 30, 100, 20).method_46431());
                
                this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470("Cancel"),
                    btn -> {
                        if (closed) return;
                        closed = true;
                        signal.fire(org.luaj.vm2.LuaValue.NIL);
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(null);
                        }
                    }
                ).method_46434(centerX + 10, centerY + 30, 100, 20).method_46431());
            }
            
            @Override
            public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
                this.method_25420(ctx);
                super.method_25394(ctx, mouseX, mouseY, deltaTicks);
                ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
                if (message != null && !message.isEmpty()) {
                    // Unlike the message box, the message is drawn in one call without splitting
                    // on newlines.
                    ctx.method_25300(this.field_22793, message, this.field_22789 / 2, this.field_22790 / 2 - 30, 0xAAAAAA);
                }
            }
            
            @Override
            public void method_25419() {
                if (!closed) {
                    closed = true;
                    signal.fire(org.luaj.vm2.LuaValue.NIL);
                }
                super.method_25419();
            }
        };
        net.minecraft.class_310.method_1551().method_1507(screen);
        return MLuaLuaBindings.signalInstance(signal, null, scheduler());
    }
    
    /**
     * Fires TRUE for Yes and FALSE for both No and method_25419 without a click, so a script
     * cannot tell a No click from a dismissal.
     */
    private static LuaTable showConfirmDialogImpl(String title, String message) {
        MLuaSignal signal = new MLuaSignal();
        trackSignal(signal);

        net.minecraft.class_437 screen = new net.minecraft.class_437(net.minecraft.class_2561.method_43470(title)) {
            private boolean closed = false;
            
            @Override
            protected void method_25426() {
                super.method_25426();
                int centerX = this.field_22789 / 2;
                int centerY = this.field_22790 / 2;
                
                this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470("Yes"),
                    btn -> {
                        if (closed) return;
                        closed = true;
                        signal.fire(org.luaj.vm2.LuaValue.TRUE);
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(null);
                        }
                    }
                ).method_46434(centerX - 110, centerY + 20, 100, 20).method_46431());
                
                this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470("No"),
                    btn -> {
                        if (closed) return;
                        closed = true;
                        signal.fire(org.luaj.vm2.LuaValue.FALSE);
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(null);
                        }
                    }
                ).method_46434(centerX + 10, centerY + 20, 100, 20).method_46431());
            }
            
            @Override
            public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
                this.method_25420(ctx);
                super.method_25394(ctx, mouseX, mouseY, deltaTicks);
                ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFF);
                if (message != null && !message.isEmpty()) {
                    String[] lines = message.split("\n");
                    int lineY = this.field_22790 / 2 - 20;
                    for (String line : lines) {
                        ctx.method_25300(this.field_22793, line, this.field_22789 / 2, lineY, 0xAAAAAA);
                        lineY += 12;
                    }
                }
            }
            
            @Override
            public void method_25419() {
                if (!closed) {
                    closed = true;
                    signal.fire(org.luaj.vm2.LuaValue.FALSE);
                }
                super.method_25419();
            }
        };
        net.minecraft.class_310.method_1551().method_1507(screen);
        return MLuaLuaBindings.signalInstance(signal, null, scheduler());
    }

    /**
     * Builds a new table on each call. The Show functions read arguments from index 2 on, leaving
     * index 1 to the service table in colon-call syntax, and raise a Lua error if the title is not
     * a string.
     */
    @Override public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "Modal");
        
        table.set("SetModal", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                // the flag is always the last argument, with or without a self argument
                org.luaj.vm2.LuaValue val = args.arg(args.narg());
                // checkboolean raises a Lua error for non-boolean values, so nil or numbers are
                // rejected rather than treated as false.
                setModal(val.checkboolean());
                return org.luaj.vm2.LuaValue.NIL;
            }
        });
        
        table.set("IsModal", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                return org.luaj.vm2.LuaValue.valueOf(isModal());
            }
        });
        
        table.set("ShowMessageBox", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                String title = args.checkjstring(2);
                String message = args.optjstring(3, "");
                List<String> buttons = new ArrayList<>();
                // Buttons come from the array part 1..length; any non-string entry raises a Lua
                // error before a screen opens, and a missing or empty table yields a single "OK"
                // button.
                org.luaj.vm2.LuaTable buttonsTable = args.opttable(4, null);
                if (buttonsTable != null) {
                    for (int i = 1; i <= buttonsTable.length(); i++) {
                        buttons.add(buttonsTable.get(i).checkjstring());
                    }
                }
                if (buttons.isEmpty()) buttons.add("OK");
                return showMessageBoxImpl(title, message, buttons);
            }
        });
        
        table.set("ShowPrompt", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                String title = args.checkjstring(2);
                String message = args.optjstring(3, "");
                String defaultText = args.optjstring(4, "");
                return showPromptImpl(title, message, defaultText);
            }
        });
        
        table.set("ShowConfirmDialog", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                String title = args.checkjstring(2);
                String message = args.optjstring(3, "");
                return showConfirmDialogImpl(title, message);
            }
        });
        
        return table;
    }
}
