/*
 * Registers the quest module, which contributes only the Quest service, built by
 * MLuaQuestService::new, and its documentation entry; it adds no globals or event handlers.
 */
package dev.alrabex.modules.quest;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.quest.Service.MLuaQuestService;

import java.util.List;

/**
 * Module contributing the Quest service.
 */
public class QuestModule implements MLuaModule {

    @Override
    public String id() {
        return "quest";
    }

    @Override
    public int priority() {
        return 12;
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Quest", MLuaQuestService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Quest", "MLuaQuestService",
                "Service for creating and tracking quests.", "services/quest.html");
    }
}
