/*
 * Maps JSON responses from the video API onto Channel and ChannelVideo model objects.
 * parserChannelVideosByJsonArray and parserChannelVideosByArray read a flat "data" array with the
 * basic video fields only. parserChannelVideos reads an array nested one level deeper and also
 * fills the publish time and drama fields. parserVideo fills the same fields from the first
 * element alone, and parserChannels builds Channel objects. Missing keys fall back to the org.json
 * opt defaults, which are empty strings and zeros, or "0" for the three file sizes. Structural
 * problems are handled differently per method: some return an empty list or null, others throw.
 */
package com.sylera.verticalclient.util;

import com.sylera.verticalclient.model.Channel;
import com.sylera.verticalclient.model.ChannelVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * 解析频道视频JSONArray
	 */
	public static List<ChannelVideo> parserChannelVideosByJsonArray(Object object) {
		// Expects the array directly under the top-level "data" key; if that key is missing or not
		// an array, ja is null and the result is an empty list.
		JSONArray ja = ((JSONObject)object).optJSONArray("data");
		return parserChannelVideosByArray(ja);
	}
	/**
	 * 解析频道视频JSONArray
	 * @param ja 视频条目数组
	 * @return 如果无法获取数据，则返回一个空的ArrayList
	 */
	public static List<ChannelVideo> parserChannelVideosByArray(JSONArray ja) {
		List<ChannelVideo> channelVideos = new ArrayList<ChannelVideo>();
		
		// Null input skips the loop, giving an empty list rather than null, so callers can iterate
		// without a check.
		if(ja != null){
			SimpleDateFormat sdfOriginal = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfTarget = new SimpleDateFormat("yyyy.MM.dd");
			for(int i=0; i<ja.length(); i++){
				// Starting from an empty object means an element that is not a JSON object is
				// logged and still produces a ChannelVideo with every field at its default, so the
				// list length always equals the array length.
				JSONObject jo = new JSONObject();
				try {
					jo = ja.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ChannelVideo cv = new ChannelVideo();
				cv.video_userid = jo.optString("user_id");
				cv.video_flvid = jo.optString("flvid");
				cv.video_title = jo.optString("title");
				cv.video_pic = jo.optString("pic");
				cv.video_mpic = jo.optString("mpic");
				cv.video_bpic = jo.optString("bpic");
				cv.video_introduce = jo.optString("introduce");
				cv.video_duration = jo.optLong("duration");
				cv.video_times = jo.optInt("times");
				cv.video_insert_time = jo.optString("insert_time");
				cv.video_videotype = jo.optInt("videotype");
				cv.video_opera_id = jo.optInt("opera_id");
				cv.video_tags = jo.optString("tags");
				cv.video_cname = jo.optString("cname");
				cv.video_cid = jo.optInt("cid");
				cv.video_comment_num = jo.optLong("comment_num");
				cv.video_chk_yn = jo.optString("chk_yn");
				cv.video_weburl = jo.optString("web_url");
				// video_picurl repeats the "pic" value already stored in video_pic.
				cv.video_picurl = jo.optString("pic");
				// The raw element text is kept in json alongside the parsed fields.
				cv.json = jo.toString();
				// The three sizes are kept as strings and default to "0" when the key is absent,
				// not to an empty string.
				cv.video_qqvga_size = jo.optString("norma_filesize","0");
				cv.video_qvga_size = jo.optString("rtipad_filesize","0");
				cv.video_vga_size = jo.optString("vga_filesize","0");
				channelVideos.add(cv);
			}
		}

		return channelVideos;
	}
	
	/**
	 * 把频道视频条目JSONObject解析成JAVA对象
	 * @throws JSONException
	 */
	public static List<ChannelVideo> parserChannelVideos(Object object)
			throws JSONException{
		List<ChannelVideo> channelVideos = new ArrayList<ChannelVideo>();
		
		// Here the array sits one level deeper: the top-level "data" is an object whose own "data"
		// key holds the list, and a missing inner array yields an empty list.
		JSONObject json = (JSONObject) object;
		json = json.optJSONObject("data");
		JSONArray jsonArray = json.optJSONArray("data");
		
		if(jsonArray != null){
			SimpleDateFormat sdfOriginal = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfTarget = new SimpleDateFormat("yyyy.MM.dd");
			for(int i=0; i<jsonArray.length(); i++){
				// Unlike parserChannelVideosByArray, a non-object element throws JSONException out
				// of this method, and the items parsed so far are discarded.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				ChannelVideo cv = new ChannelVideo();
				cv.video_userid = jsonObject.optString("user_id");
				cv.video_flvid = jsonObject.optString("flvid");
				cv.video_title = jsonObject.optString("title");
				cv.video_pic = jsonObject.optString("pic");
				cv.video_mpic = jsonObject.optString("mpic");
				cv.video_bpic = jsonObject.optString("bpic");
				cv.video_introduce = jsonObject.optString("introduce");
				cv.video_duration = jsonObject.optLong("duration");
				cv.video_times = jsonObject.optInt("times");
				cv.video_insert_time = jsonObject.optString("insert_time");
				cv.video_videotype = jsonObject.optInt("videotype");
				cv.video_opera_id = jsonObject.optInt("opera_id");
				cv.video_tags = jsonObject.optString("tags");
				cv.video_cname = jsonObject.optString("cname");
				cv.video_cid = jsonObject.optInt("cid");
				cv.video_comment_num = jsonObject.optLong("comment_num");
				cv.video_chk_yn = jsonObject.optString("chk_yn");
				// 发布时间
				String time = jsonObject.optString("sub_index");
				// sub_index is handed over with the two patterns above, which describe an input
				// like 20120315 and an output like 2012.03.15; the conversion itself happens in
				// Tools.formatChange.
				cv.video_pub_time = Tools.formatChange(time, sdfOriginal, sdfTarget);
				
				// 播放webUrl地址
				cv.video_weburl = jsonObject.optString("web_url");
				// 图片url
				cv.video_picurl = jsonObject.optString("pic");
				
				//三种质量视频大小
				cv.video_qqvga_size = jsonObject.optString("norma_filesize","0");
				cv.video_qvga_size = jsonObject.optString("rtipad_filesize","0");
				cv.video_vga_size = jsonObject.optString("vga_filesize","0");
				
				//电视剧数据
				cv.drama_mid = jsonObject.optString("mid");
				cv.drama_web_url = jsonObject.optString("web_url");
				cv.drama_wap_url = jsonObject.optString("wap_url");
				cv.drama_title = jsonObject.optString("title");
				cv.drama_mpic = jsonObject.optString("mpic");
				cv.drama_bpic = jsonObject.optString("bpic");
				cv.drama_pic = jsonObject.optString("pic");
				cv.drama_actors = jsonObject.optString("actors");
				cv.drama_director = jsonObject.optString("director");
				cv.drama_introduce = jsonObject.optString("introduce");
				cv.drama_duration = jsonObject.optString("duration");
				cv.drama_times = jsonObject.optInt("times");
				cv.drama_insert_time = jsonObject.optString("insert_time");
				cv.drama_videotype = jsonObject.optInt("videotype");
				// The nested "data" value is read with opt and then cast, so when present it must
				// be a JSON object; when absent, the drama_data fields keep whatever ChannelVideo
				// gave them.
				Object dramaDataObject = jsonObject.opt("data");
				if(dramaDataObject!=null){
					cv.drama_data.flvid = ((JSONObject)dramaDataObject).optString("flvid");
					cv.drama_data.Title = ((JSONObject)dramaDataObject).optString("Title");
				}
				cv.drama_numbers = jsonObject.optInt("numbers");
				cv.drama_class1 = jsonObject.optString("class1");
				cv.drama_public_time = jsonObject.optString("public_time");
				cv.drama_zname = jsonObject.optString("zname");
				cv.drama_finished = jsonObject.optString("finished");
				cv.drama_tag = jsonObject.optString("tag");
				cv.drama_tname = jsonObject.optString("tname");
				cv.drama_version = jsonObject.optString("version");
				cv.drama_comment_num = jsonObject.optString("comment_num");
				cv.json = jsonObject.toString();
					
				
				
				channelVideos.add(cv);
			}
		}

		return channelVideos;
	}

	/**
	 * 解析视频详细信息.
	 * 
	 * @param object
	 *            系统请求接口获取的JSON Object.
	 * @return 视频ChannelVideo 如果无法获取数据，则返回NULL.
	 * @throws JSONException
	 */
	public static ChannelVideo parserVideo(Object object) throws JSONException {
		ChannelVideo cv = new ChannelVideo();
		JSONObject jo = (JSONObject) object;
		// When the response has no "data" array, the freshly created cv is dropped and null is
		// returned.
		JSONArray ja = jo.optJSONArray("data");
        if (ja == null){
        	cv = null;
        }else{
			SimpleDateFormat sdfOriginal = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfTarget = new SimpleDateFormat("yyyy.MM.dd");
	
	        // Only the first element is read; an empty array makes getJSONObject(0) throw
	        // JSONException.
	        JSONObject jsonObject = ja.getJSONObject(0);
			cv.video_userid = jsonObject.optString("user_id");
			cv.video_flvid = jsonObject.optString("flvid");
			cv.video_title = jsonObject.optString("title");
			cv.video_pic = jsonObject.optString("pic");
			cv.video_mpic = jsonObject.optString("mpic");
			cv.video_bpic = jsonObject.optString("bpic");
			cv.video_introduce = jsonObject.optString("introduce");
			cv.video_duration = jsonObject.optLong("duration");
			cv.video_times = jsonObject.optInt("times");
			cv.video_insert_time = jsonObject.optString("insert_time");
			cv.video_videotype = jsonObject.optInt("videotype");
			cv.video_opera_id = jsonObject.optInt("opera_id");
			cv.video_tags = jsonObject.optString("tags");
			cv.video_cname = jsonObject.optString("cname");
			cv.video_cid = jsonObject.optInt("cid");
			cv.video_comment_num = jsonObject.optLong("comment_num");
			cv.video_chk_yn = jsonObject.optString("chk_yn");
			// 发布时间
			String time = jsonObject.optString("sub_index");
			cv.video_pub_time = Tools.formatChange(time, sdfOriginal, sdfTarget);
	
			// 三种质量视频大小
			cv.video_qqvga_size = jsonObject.optString("norma_filesize", "0");
			cv.video_qvga_size = jsonObject.optString("rtipad_filesize", "0");
			cv.video_vga_size = jsonObject.optString("vga_filesize", "0");
	
			// 电视剧数据
			cv.drama_mid = jsonObject.optString("mid");
			// web_url feeds only drama_web_url here; video_weburl and video_picurl are not set by
			// this method, unlike in parserChannelVideos.
			cv.drama_web_url = jsonObject.optString("web_url");
			cv.drama_wap_url = jsonObject.optString("wap_url");
			cv.drama_title = jsonObject.optString("title");
			cv.drama_mpic = jsonObject.optString("mpic");
			cv.drama_bpic = jsonObject.optString("bpic");
			cv.drama_pic = jsonObject.optString("pic");
			cv.drama_actors = jsonObject.optString("actors");
			cv.drama_director = jsonObject.optString("director");
			cv.drama_introduce = jsonObject.optString("introduce");
			cv.drama_duration = jsonObject.optString("duration");
			cv.drama_times = jsonObject.optInt("times");
			cv.drama_insert_time = jsonObject.optString("insert_time");
			cv.drama_videotype = jsonObject.optInt("videotype");
			Object dramaDataObject = jsonObject.opt("data");
			if (dramaDataObject != null) {
				cv.drama_data.flvid = ((JSONObject) dramaDataObject).optString("flvid");
				cv.drama_data.Title = ((JSONObject) dramaDataObject).optString("Title");
			}
			cv.drama_numbers = jsonObject.optInt("numbers");
			cv.drama_class1 = jsonObject.optString("class1");
			cv.drama_public_time = jsonObject.optString("public_time");
			cv.drama_zname = jsonObject.optString("zname");
			cv.drama_finished = jsonObject.optString("finished");
			cv.drama_tag = jsonObject.optString("tag");
			cv.drama_tname = jsonObject.optString("tname");
			cv.drama_version = jsonObject.optString("version");
			cv.drama_comment_num = jsonObject.optString("comment_num");
			cv.json = jsonObject.toString();
        }
		 

		return cv;
	}

	/**
	 * 解析频道分类列表
	 * @param object 系统请求接口获取的JSON Object
	 * @throws JSONException
	 */
	public static List<Channel> parserChannels(Object object)
			throws JSONException{
		List<Channel> channels = new ArrayList<Channel>();
		JSONObject json = (JSONObject) object;
		// getJSONArray throws JSONException when "data" is missing or not an array, unlike the opt
		// calls in the video parsers.
		JSONArray jsonArray = json.getJSONArray("data");
		for(int i=0; i<jsonArray.length(); i++){
			// Each element is cast directly, so a non-object element fails with ClassCastException
			// rather than JSONException.
			JSONObject jsonObject = (JSONObject)jsonArray.get(i);
			Channel channel = new Channel();
			// Numeric fields default to 0 and text fields to an empty string when their keys are
			// missing.
			channel.id = jsonObject.optInt("id");
			channel.title = jsonObject.optString("title");
			channel.parent_id = jsonObject.optInt("parent_id");
			channel.type = jsonObject.optInt("type");
			channel.v_type = jsonObject.optInt("v_type");
			channel.content = jsonObject.optString("content");
			channel.logo = jsonObject.optString("logo");
			channel.cover_logo = jsonObject.optString("cover_logo");
			channel.sub_num = jsonObject.optInt("sub_num");
			channel.video_num = jsonObject.optInt("video_num");
			channel.update_time = jsonObject.optString("update_time");
			channel.sub_recommend = jsonObject.optInt("sub_recommend");
			channel.cid = jsonObject.optInt("cid");
			channel.tag = jsonObject.optString("tag");
			channels.add(channel);
		}
		return channels;
	}

}
