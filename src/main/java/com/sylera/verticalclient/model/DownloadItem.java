/*
 * Serializable record of one download: its source address, stored file name, progress in bytes and
 * a status string. Progress is completeSize out of filesize, so 512 of 2048 bytes means a quarter
 * is done.
 */
package com.sylera.verticalclient.model;

import java.io.Serializable;

public class DownloadItem implements Serializable{
	private static final long serialVersionUID = 2176700709481331964L;
	public String fvid;					// 记录存储的文件名称
	public String videoUrl;				// 视频地址
	public String title;				// 视频标题
	public String pic;						// 图片地址
	public String status;				// 下载状态
	public long completeSize;			// 已下载文件大小
	public long filesize;				// 文件大小
	public boolean getPic = true;
	public int retryCount = 0;

	public final static String STATUS_CONNECT = "connect"; 			// 新建连接
	public final static String STATUS_DOWNLOADING = "downloading"; 	// 正在下载
	public final static String STAUTS_COMPLETE = "complete";		// 下载完成
	public final static String STATUS_ERROR = "error";				// 下载错误
	public final static String STATUS_PAUSE = "pause";				// 暂停下载

}
