/*
 * A plain holder for a social network profile, with every field a String, counts included;
 * bindSinaAccount reads user_id, user_image_url, user_srceen_name and gender.
 */
package com.talvetro.gc.social.api;

/**
 * 社交网络的用户
 */
public class User {
	public String user_id;
	public String user_name;
	public String user_srceen_name;
	public String user_image_url;
	public String gender;
	public String desc;
	public String location;
	public String url;
	public String follow_counts;
	public String friend_counts;
	public String status_counts;
	public String favorites;
}
