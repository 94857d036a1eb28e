/*
 * ORMLite entity for the "files" table. Each row caches one server file's metadata and its full
 * JSON, together with the owner, directory and type used to filter lists. It also records whether
 * the file has been saved locally and where. The class shares its simple name with java.io.File,
 * so any code that needs both must qualify one of them.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的文件信息 (我的文件/健康档案)。json 保存服务器返回的整个 FileInfo。
 * 与 java.io.File 同名, 使用处需写全名区分。
 */
@DatabaseTable(tableName = "files")
public class File {

	/**
	 * It is generated on insert and is separate from file_id, the server's id.
	 */
	@DatabaseField(generatedId = true) int id;

	/** 服务器文件 id 的十进制文本; 以 Integer 查询时 SQLite 按文本比较, 结果相同 */
	@DatabaseField String file_id;
	/** 文件类型名 (FileInformation.fileInfoType) */
	@DatabaseField String type;
	/** 类型 id (FileInformation.expand1) */
	@DatabaseField String typeId;
	/**
	 * The display name is stored as a separate column, so lists can be read without parsing json.
	 */
	@DatabaseField String name;
	/**
	 * uuid is a plain text column with no constraint. It is set and read only through its
	 * accessors.
	 */
	@DatabaseField String uuid;
	/** 所有者 UUID, "" 表示自己的文件列表 (列名沿用 onwer_id) */
	@DatabaseField String onwer_id;
	/** 所在目录 id */
	@DatabaseField String dirName;
	/**
	 * A long text column holding the whole server response for this file. It is parsed again when
	 * read.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String json;
	/** 是否已下载到本地 */
	@DatabaseField boolean download;
	/** 本地保存路径 */
	@DatabaseField String savePath;

	/**
	 * Needed by ORMLite to build rows. A new instance has download false and savePath null until
	 * they are set.
	 */
	public File() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFile_id() {
		return file_id;
	}
	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getOnwer_id() {
		return onwer_id;
	}
	public void setOnwer_id(String onwer_id) {
		this.onwer_id = onwer_id;
	}
	public String getDirName() {
		return dirName;
	}
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
