/*
 * Data holder for one video entry in a channel listing, with video_ fields describing the clip
 * itself and drama_ fields describing the series it belongs to. It is Serializable, so Java
 * serialization also has to serialize every field it holds, including drama_data. No parsing
 * happens here; callers fill and read the public fields directly.
 */
package com.sylera.verticalclient.model;

import java.io.Serializable;

/**
 * 频道视频列表
 */
public class ChannelVideo implements Serializable{
	public String video_title;
	/**
	 * 简要描述
	 */
	public String video_introduce;
	/**
	 * 视频标签
	 */
	public String video_tags;
	/**
	 * 视频小图
	 */
	public String video_pic;
	/**
	 * 视频中图
	 */
	public String video_mpic;
	/**
	 * 视频大图
	 */
	public String video_bpic;
	/**
	 * 视频超清
	 */
	public String video_weburl;
	/**
	 * 视频高清地址
	 */
	public String video_vga_size;
	/**
	 * 视频标清地址
	 */
	public String video_qvga_size;
	/**
	 * 视频流畅地址
	 */
	public String video_qqvga_size;
	/**
	 * 视频分类
	 */
	public String video_cname;
	/**
	 * 视频播放时长（秒）
	 */
	public long video_duration;
	/**
	 * 视频ID
	 */
	public String video_flvid;
	/**
	 * 视频图片大小
	 */
	public String video_picurl;
	/**
	 * 视频类型
	 */
	public int video_videotype;
	public int video_cid;
	public String video_userid;
	public long video_comment_num;
	public int video_times;
	public String video_insert_time;
	public String video_pub_time;
	public String video_chk_yn;
	public int video_opera_id;

	/**
	 * Created eagerly, so a new instance never starts with a null drama_data; Drama implements
	 * Serializable, which serializing this object needs for this field.
	 */
	public Drama drama_data = new Drama();
	
	public String drama_web_url;
	
	public String drama_wap_url;
	
	public String drama_mid;
	
	public String drama_pic;
	
	public String drama_bpic;
	
	public String drama_mpic;
	/**
	 * 演出人物
	 */
	public String drama_actors;
	
	public String drama_class1;
	
	public String drama_director;
	
	public String drama_duration;
	
	public String drama_introduce;
	
	public String drama_tname;
	
	public String drama_version;
	
	public String drama_zname;
	
	public String drama_title;
	
	public String drama_finished;
	
	public String drama_public_time;
	
	public int drama_times;
	
	public String drama_tag;
	
	public String drama_comment_num;
	
	public String drama_insert_time;
	
	public int drama_videotype;
	/**
	 * 剧集总数，非正片为0
	 */
	public int drama_numbers;
	
	public String json;
}
