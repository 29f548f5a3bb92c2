/*
 * Fluent builder that fills one ProjectionMap; build returns that same map, so later adds still
 * change it.
 */
package com.gartera.android.util;

import java.util.regex.Pattern;

public final class ProjectionMapBuilder {
	private static final Pattern asPattern = Pattern.compile("\\s+AS\\s+", Pattern.CASE_INSENSITIVE);
	private ProjectionMap map;

	public ProjectionMapBuilder() {
		this.map = new ProjectionMap();
	}

	public ProjectionMap build() {
		return map;
	}

	public ProjectionMapBuilder addAll(ProjectionMap map) {
		this.map.putAll(map);
		return this;
	}

	public ProjectionMapBuilder add(String name) {
		map.put(name, name);
		return this;
	}

	/**
	 * Appends " AS alias" unless the column already holds a whitespace-surrounded AS, in any case;
	 * for example add("n", "count(*)") stores "count(*) AS n".
	 */
	public ProjectionMapBuilder add(String alias, String column) {
		if (!asPattern.matcher(column).find())
			column += " AS " + alias;
		map.put(alias, column);
		return this;
	}
}
