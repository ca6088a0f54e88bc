// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** What plugin.yml says: name, version, main class, commands with their aliases, permissions with their defaults. */
public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, List<String>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(ConfigurationSection yml) {
        name = yml.getString("name");
        version = yml.getString("version");
        main = yml.getString("main");
        // Read as maps, not by dotted path: permission names hold dots themselves.
        if (yml.get("commands") instanceof Map<?, ?> cmds) cmds.forEach((cmd, info) -> {
            Object aliases = info instanceof Map<?, ?> m ? m.get("aliases") : null;
            commands.put(cmd.toString(), aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases != null ? List.of(aliases.toString()) : List.of());
        });
        if (yml.get("permissions") instanceof Map<?, ?> perms) perms.forEach((perm, info) -> {
            Object def = info instanceof Map<?, ?> m ? m.get("default") : null;
            permissions.put(perm.toString(), def != null ? def.toString().toLowerCase() : "op");
        });
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Map<String, List<String>> getCommands() { return commands; }
    public Map<String, String> getPermissions() { return permissions; }
}
