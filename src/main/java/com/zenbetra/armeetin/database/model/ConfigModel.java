package com.zenbetra.armeetin.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row of the Config table: one config key and its value (plain text, or JSON text for
 * objects and arrays).
 */
@DatabaseTable(tableName = "Config")
public class ConfigModel {

	/**
	 * The primary key, so each config key has at most one row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String id;
	/**
	 * Objects and arrays come back as JSON text, and the reader must parse them.
	 */
	@DatabaseField(columnName = "value")
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
