/*
 * Plain data holder for one channel; all fields are public, and no code here sets or checks them.
 */
package com.sylera.verticalclient.model;

/**
 * 频道实体类
 */
public class Channel {
	public int id;
	public int parent_id;
	public String title;
	public String cover_logo;
	public String logo;
	public String content;
	public int type;
	public String tag;
	public int sub_num;
	public int video_num;
	public int sub_recommend;
	public int v_type;
	public int cid;
	public String update_time;
	
	
}
