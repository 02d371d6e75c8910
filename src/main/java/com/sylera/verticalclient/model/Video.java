package com.sylera.verticalclient.model;

/**
 * 视频
 */
public class Video {

	/**
	 * 视频id
	 */
	public String vid;
	/**
	 * 视频key
	 */
	public String key;
	/**
	 * 视频名称
	 */
	public String Subject;
	/**
	 * 视频简介
	 */
	public String textid;
	/**
	 * 视频播放地址
	 */
	public String url;
	/**
	 * 视频小图
	 */
	public String img;
	/**
	 * 视频总时长(单位秒)
	 */
	public String totaltime;
	/**
	 * Kept as a string alongside totaltime; nothing here parses either value.
	 */
	public String duration;
	/**
	 * 视频类型(一般版,高清版)
	 */
	public String type;
	/**
	 * 视频类别
	 */
	public int cid2;
	/**
	 * 文件大小
	 */
	public String filesize;
	/**
	 * 是否是HD
	 */
	public int hd;
	/**
	 * 视频详情图片（大图）
	 */
	public String bimg;

}
