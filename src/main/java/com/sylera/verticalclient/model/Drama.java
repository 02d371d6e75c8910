/*
 * Serializable episode record with an flvid and a title, held by ChannelVideo.drama_data.
 */
package com.sylera.verticalclient.model;

import java.io.Serializable;

public class Drama implements Serializable{
	public String flvid;
	
	/**
	 * 剧集名字
	 */
	public String Title;
    
}
