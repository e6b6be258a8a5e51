package com.obnotec.hdowl.manager;

import com.meltelin.un.tool.util.AppState;

import java.io.Serializable;

/**
 * 文件信息实体
 *
 */
public class FileInfo implements Serializable {
	
	/** 是否损坏 */
	private boolean damaged = false;
	/** 状态 */
	private int state = 0;

	/** 是否下载失败 */
	private boolean downloadFailed = false;

	/** 文件名称 */
	private String name;
	/** 文件大小 */
	private long size;
	/** 文件路径 */
	private String location;
	/** 远程路径 */
	private String url;
	/** 文件类型 */
	private int type; // 0-photo; 1-video;
	/** 是否在编辑状态 */
	private boolean editing;
	/** 缩略图远程路径 */
	private String thumbUrl;
	/** 缩略图本地路径 */
	private String thumbLocal;

	/**
	 * 构造函数
	 */
	public FileInfo() {
	}

	/**
	 * 构造函数
	 *
	 * @param location
	 *            文件路径
	 */
	public FileInfo(String location) {
		// Name is the text after the last '/', and the type is derived from that name, so this
		// line must run before detectType.
		name = lastSegment(location);// 获取文件名称
		type = detectType(name); // 确定文件类型
		size = 0;
		this.location = location;
		url = "";
		editing = false;
	}

	/**
	 * 根据路径，获取文件名称
	 * 
	 * @param location
	 * @return String
	 */
	private String lastSegment(String location) {
		// "a/b/".split("/") drops trailing empties, so a path ending in '/' yields the segment
		// before it. An input of "/" splits to an empty array, and the whole location is kept.
		String[] paths = location.split("/");
		String name = location;
		if (paths.length > 0) {
			name = paths[paths.length - 1];
		}
		return name;
	}

	/**
	 * 根据名称判断文件类型
	 * 
	 * @param name
	 * @return int - 1: video, 0: photo
	 */
	private int detectType(String name) {
		// Every suffix not matched as video, including null or empty, is treated as a photo (0).
		int type = 0;
		String suffix = AppState.getFileSuffix(name);
		if (suffix == null || "".equals(suffix)) {
			type = 0;
		} else {
			// The suffix is matched as a substring of these lists, not against whole extensions.
			// For example "p" or "TS" can match, and any non-empty suffix found in the image list
			// stays 0.
			if (!"jpg/JPG/jpeg/JPEG/png/PNG".contains(suffix) && "mp4/MP4/ts/TS".contains(suffix)) { // 视频文件
				type = 1;
			}
		}
		return type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbLocal(String thumbLocal) {
		this.thumbLocal = thumbLocal;
	}

	public void setDamaged(boolean damaged) {
		this.damaged = damaged;
	}

	public boolean isDamaged() {
		return damaged;
	}

	public int getState() {
		return this.state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * 设置文件名称
	 * 
	 * @param name
	 *            void
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setDownloadFailed(boolean downloadFailed) {
		this.downloadFailed = downloadFailed;
	}

	public String getThumbLocal() {
		return thumbLocal;
	}

	/**
	 * 设置文件路径
	 * 
	 * @param location
	 *            void
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 获取文件名称
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置文件远程路径
	 * 
	 * @param url
	 *            void
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取文件大小
	 * 
	 * @return long
	 */
	public long getSize() {
		return size;
	}

	/**
	 * 获取文件路径
	 * 
	 * @return String
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * 获取文件远程路径
	 * 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 获取文件类型
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * 判断文件是否正在编辑状态
	 * 
	 * @return Boolean
	 */
	public boolean isEditing() {
		return editing;
	}

	public String serialize() {
		// The fields are joined with '|' in the order HDDownloadActivtiy.parseDownloadInfo reads
		// them. '|' is not allowed in a card's file names, so a name never shifts the fields.
		return name + "|" + size + "|" + location + "|" + url + "|" + type + "|" + editing + "|" + thumbUrl + "|" + thumbLocal + "|" + damaged;
	}

	public boolean isDownloadFailed() {
		return downloadFailed;
	}

	/**
	 * 获取文件名
	 *
	 * @return
	 */
	public String getFileName() {
		// Unlike lastSegment, this splits the location on every call. It throws if location is
		// null or yields no segment, for example "/".
		String[] strings = location.split("/");
		return strings[strings.length - 1];
	}

	@Override
	public String toString() {
		return "X1File [name=" + name + ", size=" + size + ", location=" + location + ", url=" + url + ", type=" + type + ", isEditing=" + editing + ", thumbUrl=" + thumbUrl
				+ ", thumbLocal=" + thumbLocal + "]";
	}
}
