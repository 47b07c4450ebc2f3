/*
 * Registers the "scoreboard" module: one service named Scoreboard, built by the
 * MLuaScoreboardService constructor, plus a documentation entry that ties that name and class to a
 * short description and a page path.
 */
package dev.alrabex.modules.scoreboard;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.scoreboard.Service.MLuaScoreboardService;

import java.util.List;

public final class ScoreboardModule implements MLuaModule {
    @Override
    public String id() { return "scoreboard"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Scoreboard", MLuaScoreboardService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Scoreboard", "MLuaScoreboardService",
                "Provides server-side objective, team, and score management.",
                "services/scoreboard.html");
    }
}
