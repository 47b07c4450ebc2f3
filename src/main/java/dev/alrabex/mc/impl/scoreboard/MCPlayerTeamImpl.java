/*
 * Wraps a class_268 team: getters read its name, display texts, members, flags and rules, and
 * setters write the display name, prefix and suffix back. Values from class_270 are translated
 * into MCTeamVisibility and MCCollisionRule by two private mapping methods that compare by
 * identity and fall back to ALWAYS. The setters accept only components backed by MCComponentImpl.
 */
package dev.alrabex.mc.impl.scoreboard;

import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.scoreboard.MCPlayerTeam;

import java.util.Collection;

import net.minecraft.class_268;
import net.minecraft.class_270;

public class MCPlayerTeamImpl implements MCPlayerTeam {
    private final class_268 inner;

    public MCPlayerTeamImpl(class_268 inner) {
        this.inner = inner;
    }

    public static MCPlayerTeamImpl fromReal(class_268 inner) {
        return inner == null ? null : new MCPlayerTeamImpl(inner);
    }

    public class_268 inner() {
        return inner;
    }

    @Override
    public String getName() {
        return inner.method_1197();
    }

    @Override
    public MCComponent getDisplayName() {
        return MCComponentImpl.fromReal(inner.method_1140());
    }

    @Override
    public MCComponent getPrefix() {
        return MCComponentImpl.fromReal(inner.method_1144());
    }

    @Override
    public MCComponent getSuffix() {
        return MCComponentImpl.fromReal(inner.method_1136());
    }

    @Override
    public void setDisplayName(MCComponent displayName) {
        // A component that is not an MCComponentImpl, including null, is ignored without error.
        // setPrefix and setSuffix follow the same rule.
        if (displayName instanceof MCComponentImpl impl) {
            inner.method_1137(impl.inner());
        }
    }

    @Override
    public void setPrefix(MCComponent prefix) {
        if (prefix instanceof MCComponentImpl impl) {
            inner.method_1138(impl.inner());
        }
    }

    @Override
    public void setSuffix(MCComponent suffix) {
        if (suffix instanceof MCComponentImpl impl) {
            inner.method_1139(impl.inner());
        }
    }

    /**
     * Returns the collection from method_1204 as it is, with no copy or wrapping made by this
     * method.
     */
    @Override
    public Collection<String> getPlayers() {
        return inner.method_1204();
    }

    @Override
    public boolean isAllowFriendlyFire() {
        return inner.method_1205();
    }

    @Override
    public boolean isSeeFriendlyInvisibles() {
        return inner.method_1199();
    }

    /**
     * Name-tag and death-message visibility share one mapping because both are class_270.class_272
     * values.
     */
    @Override
    public MCTeamVisibility getNameTagVisibility() {
        return mapVisibility(inner.method_1201());
    }

    @Override
    public MCTeamVisibility getDeathMessageVisibility() {
        return mapVisibility(inner.method_1200());
    }

    @Override
    public MCCollisionRule getCollisionRule() {
        return mapCollisionRule(inner.method_1203());
    }

    /**
     * Checks the four known constants in turn, so field_1444, for example, fails the first two
     * checks and returns HIDE_FOR_OTHER_TEAMS. Any other value, including null, yields ALWAYS, the
     * same result as field_1442.
     */
    private static MCTeamVisibility mapVisibility(class_270.class_272 visibility) {
        if (visibility == class_270.class_272.field_1442) return MCTeamVisibility.ALWAYS;
        if (visibility == class_270.class_272.field_1443) return MCTeamVisibility.NEVER;
        if (visibility == class_270.class_272.field_1444) return MCTeamVisibility.HIDE_FOR_OTHER_TEAMS;
        if (visibility == class_270.class_272.field_1446) return MCTeamVisibility.HIDE_FOR_OWN_TEAM;
        return MCTeamVisibility.ALWAYS;
    }

    /**
     * Follows the same pattern for class_270.class_271. Four constants are matched by identity,
     * and anything else, including null, becomes ALWAYS, just as field_1437 does.
     */
    private static MCCollisionRule mapCollisionRule(class_270.class_271 rule) {
        if (rule == class_270.class_271.field_1437) return MCCollisionRule.ALWAYS;
        if (rule == class_270.class_271.field_1435) return MCCollisionRule.NEVER;
        if (rule == class_270.class_271.field_1434) return MCCollisionRule.PUSH_OTHER_TEAMS;
        if (rule == class_270.class_271.field_1440) return MCCollisionRule.PUSH_OWN_TEAM;
        return MCCollisionRule.ALWAYS;
    }
}
