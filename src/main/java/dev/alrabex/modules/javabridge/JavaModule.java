/*
 * Registers the "java" module with a single service named "Java", built by MLuaJavaService's
 * constructor from a Context. It also contributes that service's documentation entry with its
 * description and page path.
 */
package dev.alrabex.modules.javabridge;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.javabridge.Service.MLuaJavaService;

import java.util.List;

public final class JavaModule implements MLuaModule {
    @Override
    public String id() {
        return "java";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Java", MLuaJavaService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Java", "MLuaJavaService", "Raw Java package and class bridge for loading classes, calling methods, and creating interface proxies.", "services/java.html");
    }
}
