/*
 * Outcome of an interaction, where each constant carries two flags: whether the action is consumed
 * and whether it succeeds. Only SUCCESS sets both. PASS and FAIL have the same flags, as do
 * CONSUME and CONSUME_PARTIAL, so only the constant itself tells them apart.
 */
package dev.alrabex.mcapi.world;

public enum MCInteractionResult {
	SUCCESS(true, true),
	CONSUME(true, false),
	CONSUME_PARTIAL(true, false),
	PASS(false, false),
	FAIL(false, false);

	private final boolean consumesAction;
	private final boolean succeeds;

	MCInteractionResult(boolean consumesAction, boolean succeeds) {
		this.consumesAction = consumesAction;
		this.succeeds = succeeds;
	}

	public boolean consumesAction() {
		return consumesAction;
	}

	public boolean succeeds() {
		return succeeds;
	}
}
