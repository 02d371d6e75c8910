/*
 * Holds one comment as strings copied from a JSON object. Every field starts as an empty string,
 * so a Comment built with the no-arg constructor has no null fields before applyProperties copies
 * values in. The JSON constructor delegates to applyProperties, which subclasses such as
 * CommentTower override.
 */
package com.sylera.verticalclient.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable {
	private static final long serialVersionUID = 8422145631578458026L;
	public String mContent = "";
	public String mCommentRef = "";
	public String mCommentRefIns = "";
	public String mCommentUserId = "";
	public String mCreatedAt = "";
	public String mHash = "";
	public String mId = "";
	public String mIp = "";
	public String mLocate = "";
	public String mNbAgree = "";
	public String mNeedHideTower = "";
	public String mPct = "";
	public String mStatus = "";
	public String mTowerIndex = "";
	public String mType = "";
	public String mUsername = "";
	public String mVid = "";
	public String mVisible = "";
	public String mServerTime = "";
	public String mVUserId = "";
	public String mOrigin = "";

	public Comment() {
	}

	public Comment(final JSONObject jObj) {
		applyProperties(jObj);
	}

	/**
	 * Each field is read with optString, so a missing key yields an empty string instead of an
	 * exception, and numeric or flag values such as nb_agree or visible are kept in string form.
	 * Several keys differ from the field names: _id fills mId and uname fills mUsername. A null
	 * jObj throws NullPointerException at the first read.
	 */
	public void applyProperties(final JSONObject jObj) {
		this.mContent = jObj.optString("content");
		this.mCommentRef = jObj.optString("comment_ref");
		this.mCommentRefIns = jObj.optString("comment_ref_ins");
		this.mCommentUserId = jObj.optString("comment_userid");
		this.mCreatedAt = jObj.optString("created_at");
		this.mHash = jObj.optString("hash");
		this.mId = jObj.optString("_id");
		this.mIp = jObj.optString("ip");
		this.mLocate = jObj.optString("locate");
		this.mNbAgree = jObj.optString("nb_agree");
		this.mNeedHideTower = jObj.optString("needHideTower");
		this.mPct = jObj.optString("pct");
		this.mStatus = jObj.optString("status");
		this.mTowerIndex = jObj.optString("tower_index");
		this.mType = jObj.optString("type");
		this.mUsername = jObj.optString("uname");
		this.mVid = jObj.optString("vid");
		this.mVisible = jObj.optString("visible");
		this.mVUserId = jObj.optString("v_userid");
		this.mServerTime = jObj.optString("server_time");
		this.mOrigin = jObj.optString("origin");
	}

}
