// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    boolean isEnabled();
    String getName();
}
