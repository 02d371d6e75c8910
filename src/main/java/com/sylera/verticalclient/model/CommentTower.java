/*
 * Comment subtype adding a package-private commentList, empty on creation; its applyProperties
 * override parses fields only through Comment's version.
 */
package com.sylera.verticalclient.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentTower extends Comment {
	List<Comment> commentList = new ArrayList<Comment>();

	@Override
	public void applyProperties(final JSONObject jObj) {
		super.applyProperties(jObj);
		boolean hasChileComment = false;
		if (!hasChileComment) {
		}
	}
}
