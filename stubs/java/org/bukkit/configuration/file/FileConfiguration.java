// Stand-in for the Bukkit API, which no reachable registry serves: only what NameMe calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	/**
	 * Keys are looked up flat in this stub, so dotted paths do not reach nested sections as they
	 * do in Bukkit.
	 */
	private final Map<String, Object> values;

	// Reads a YAML file
	public FileConfiguration(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			values = new Yaml().load(in);
		}
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	public int getInt(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<?> getList(String path) {
		Object value = values.get(path);
		return value instanceof List ? (List<?>) value : null;
	}
}
