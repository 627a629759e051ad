/*
 * Bean for one post; it has getters only, so no field can be changed through a setter.
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A show post.
 */
public class Comment {

	private int id;
	private String nickname;
	private String avatar;
	private int replyCount;
	private int likeCount;
	private long createdAt;
	private String content;
	/**
	 * Starts as an empty list, so getReplies never returns null on a new object. The live list is
	 * returned, so adding to it changes this post.
	 */
	private List replies = new ArrayList();

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getContent() {
		return content;
	}

	public List getReplies() {
		return replies;
	}
}
