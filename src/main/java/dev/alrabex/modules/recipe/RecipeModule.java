/*
 * Registers the recipe service under the name "Recipe", with its constructor as the factory, and
 * adds a documentation entry that points to the service's reference page; the module id and
 * priority are fixed constants.
 */
package dev.alrabex.modules.recipe;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.recipe.Service.MLuaRecipeService;

import java.util.List;

/**
 * Optional module: data-driven recipe builders.
 *
 * <p>Owns {@code MLuaRecipeService}, which produces recipe data as JSON strings.</p>
 */
public class RecipeModule implements MLuaModule {

    @Override public String id()       { return "recipe"; }
    @Override public int    priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Recipe", MLuaRecipeService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Recipe", "MLuaRecipeService",
                "Service for creating recipe builders.",
                "services/recipe.html");
    }
}
