// Stand-in for Brigadier's CommandSyntaxException: a command line that cannot run (unknown command, bad argument, no permission).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
