/*
 * Holds one video record copied out of a JSON object, keeping the full JSON text in mJson
 * alongside the individual fields. The JSON constructor runs applyProperties, which first logs the
 * object through Trace.i and then reads each key. With the no-arg constructor every field stays
 * null until applyProperties is called.
 */
package com.sylera.verticalclient.model;

import com.sylera.verticalclient.util.Trace;

import java.io.Serializable;

import org.json.JSONObject;

public class DataBean implements Serializable {
    private static final long serialVersionUID = 8422145631578458026L;
    public String video;
    public String flvid;
    public String title;
    public String pic;
    public String user_id;
    public String mpic;
    public String bpic;
    public String introduce;
    public String duration;
    public Integer play_times;
    public Integer comment_times;
    public String insert_time;
    public String rtipad;
    public String rtipad_filesize;
    public String norma;
    public String norma_filesize;
    public String opera_id;
    public String tags;
    public String cid;
    public String cname;
    public String videotype;
    public String titleNum;
    public String mJson;

    public DataBean() {

    }

    public DataBean(final JSONObject jObj) {
        applyProperties(jObj);
    }

    public void applyProperties(final JSONObject jObj) {

        Trace.i("DataBean json:", "DataBean json:" + jObj.toString());

        // Keeps the whole object's text, so keys not copied into fields below stay available
        // through mJson.
        this.mJson = jObj.toString();
        this.video = jObj.optString("video");
        this.flvid = jObj.optString("flvid");
        this.title = jObj.optString("title");
        this.pic = jObj.optString("pic");
        this.user_id = jObj.optString("user_id");
        this.mpic = jObj.optString("mpic");
        this.bpic = jObj.optString("bpic");
        this.introduce = jObj.optString("introduce");
        this.duration = jObj.optString("duration");
        // optInt gives 0 when the key is missing or not numeric, so play_times and comment_times
        // hold 0 rather than null after this call; a numeric string such as "12" is read as 12.
        this.play_times = jObj.optInt("play_times");
        this.comment_times = jObj.optInt("comment_times");
        this.insert_time = jObj.optString("insert_time");
        this.rtipad = jObj.optString("rtipad");
        this.rtipad_filesize = jObj.optString("rtipad_filesize");
        this.norma = jObj.optString("norma");
        this.norma_filesize = jObj.optString("norma_filesize");
        this.opera_id = jObj.optString("opera_id");
        this.tags = jObj.optString("tags");
        this.cid = jObj.optString("cid");
        this.cname = jObj.optString("cname");
        this.videotype = jObj.optString("videotype");
        this.titleNum = jObj.optString("titleNum");
    }
}
