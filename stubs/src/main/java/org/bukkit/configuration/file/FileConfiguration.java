// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and saved to a YAML file with SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {
    protected final Map<String, Object> defaults = new LinkedHashMap<>();
    protected String header;

    public FileConfiguration() { super(new LinkedHashMap<>()); }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String body = map.isEmpty() ? "" : new Yaml(options).dump(map);
        return header == null ? body : "# " + header.replace("\n", "\n# ") + "\n" + body;
    }

    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Nested maps get string keys, as YAML may read a key such as 3 as a number. */
    public void loadFromString(String text) {
        Object root = new Yaml().load(text);
        map = root instanceof Map<?, ?> m ? withStringKeys(m) : new LinkedHashMap<>();
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return out;
    }
}
