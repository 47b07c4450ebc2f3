package dev.alrabex.agent;

import com.sun.tools.attach.VirtualMachine;

/**
 * Main class of the helper JVM that MLuaAgentBootstrap starts when the game's JVM refuses to
 * attach to itself: {@code java -cp <mod jar> dev.alrabex.agent.MLuaAgentAttacher <pid> <jar>}.
 * It attaches to that pid and loads the jar as an agent. Only the mod jar is on its class path,
 * so it uses nothing but the JDK and reports on standard error; the exit code is 0 on success,
 * 1 on a failed attach and 2 on wrong arguments.
 */
public final class MLuaAgentAttacher {

    private MLuaAgentAttacher() {
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("[MLua] Usage: MLuaAgentAttacher <pid> <agent jar>");
            System.exit(2);
            return;
        }
        try {
            VirtualMachine vm = VirtualMachine.attach(args[0]);
            try {
                vm.loadAgent(args[1]);
            } finally {
                // Detaches whether loadAgent succeeded or threw.
                vm.detach();
            }
        } catch (Exception e) {
            System.err.println("[MLua] Failed to attach " + args[1] + " to process " + args[0] + ": " + e);
            System.exit(1);
        }
    }
}
