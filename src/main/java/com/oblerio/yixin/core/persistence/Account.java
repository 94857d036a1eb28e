/*
 * ORMLite entity for the "accounts" table: one saved login with name, password, login type and an
 * auto-login flag. Rows are created with the four-argument constructor and read back by ORMLite
 * through the no-argument one.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地保存的登录帐号。按 name 唯一, auto_login 为 true 的帐号在启动时自动登录。
 */
@DatabaseTable(tableName = "accounts")
public class Account {

	/**
	 * It is assigned by the database on insert and written back into the object by ORMLite. A new
	 * Account has 0 here until it is created.
	 */
	@DatabaseField(generatedId = true) int id;

	/**
	 * The only constraint declared on name is non-null, so inserting an Account with a null name
	 * fails in the database.
	 */
	@DatabaseField(canBeNull = false) String name;
	@DatabaseField String password;
	/** 登录类型, 原样传给 ApiCommander.login */
	@DatabaseField String type;
	/** 是否自动登录, 查询时列名为 auto_login */
	@DatabaseField(columnName = "auto_login") boolean autoLogin;

	/**
	 * Needed by ORMLite to build instances when reading rows.
	 */
	public Account() {
	}

	/**
	 * This leaves id at 0 so that creating the row lets the database generate the key.
	 */
	public Account(String name, String password, String type, boolean autoLogin) {
		this.name = name;
		this.password = password;
		this.type = type;
		this.autoLogin = autoLogin;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

}
