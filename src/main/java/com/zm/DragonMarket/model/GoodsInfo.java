/*
 * Plain bean for one version record: a display name, an integer version number, description text,
 * an update flag and a download location, with only id being write-only.
 */
package com.zm.DragonMarket.model;

/**
 * The app version record.
 */
public class GoodsInfo {

	private int id;
	private String versionName;
	/**
	 * The numeric version is stored separately from versionName, so two records can be ordered by
	 * integer comparison without parsing the name.
	 */
	private int version;
	private String versionDesc;
	private int updateFlag;
	private String downloadUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
