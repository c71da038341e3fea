/*
 * Holds one page of feed posts along with side tables keyed by string id: users, per-post
 * counters, liker id lists and replies. It is Parcelable, and CREATOR reads the fields back in the
 * same order that writeToParcel writes them. getReplies(postID) joins a post's counter to the
 * reply table through a comma-separated id string. getLikeUsers(post) adjusts a post's liker list
 * to match the signed-in user's own like state and stores the result back into likeUsers and
 * users.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDPosts implements Parcelable{

	public static final Creator<HDPosts> CREATOR = new Creator<HDPosts>() {
		
		@Override
		public HDPosts[] newArray(int size) {
			return new HDPosts[size];
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public HDPosts createFromParcel(Parcel source) {
			// Reads fields in exactly the order writeToParcel writes them: idx, more as an int,
			// the typed list, then the four maps; reordering either side misreads the parcel. The
			// reads fill the collections created by the field initializers, so those initializers
			// must stay non-null.
			HDPosts hdPosts = new HDPosts();
			hdPosts.setIdx(source.readInt());
			// Only 1 maps to true; any other int maps to false.
			hdPosts.setMore(source.readInt() == 1);
			source.readTypedList(hdPosts.getList(), HDPost.CREATOR);
			source.readMap(hdPosts.getUsers(), MUser.class.getClassLoader());
			source.readMap(hdPosts.getCounts(), HDPostCounter.class.getClassLoader());
			source.readMap(hdPosts.getLikeUsers(), List.class.getClassLoader());
			source.readMap(hdPosts.getReplies(), HDReply.class.getClassLoader());
			return hdPosts;
		}
	};

	/**
	 * posts默认参数
	 * @return
	 */
	public static HDPosts empty(){
		HDPosts result = new HDPosts();
		result.idx = 0;
		// An empty instance reports more as true, unlike HDReplys.empty(), which starts with more
		// false.
		result.more = true;
		result.list = new ArrayList<HDPost>();
		result.users = new HashMap<String, MUser>();
		result.counts = new HashMap<String, HDPostCounter>();
		result.likeUsers = new HashMap<String, List<String>>();
		result.replies = new HashMap<String, HDReply>();
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.idx);
		dest.writeInt(this.more?1:0);
		dest.writeTypedList(this.list);
		dest.writeMap(this.users);
		dest.writeMap(this.counts);
		dest.writeMap(this.likeUsers);
		dest.writeMap(this.replies);
	}
	
	private int idx;
	
	private boolean more;
	
	private List<HDPost> list = new ArrayList<HDPost>(); 
	
	private Map<String, MUser> users = new HashMap<String, MUser>();

	private Map<String, HDPostCounter> counts = new HashMap<String, HDPostCounter>();
	
	private Map<String, List<String>> likeUsers = new HashMap<String, List<String>>();
	
	private Map<String, HDReply> replies = new HashMap<String, HDReply>(); 
	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public List<HDPost> getList() {
		return list;
	}

	public void setList(List<HDPost> list) {
		this.list = list;
	}

	public Map<String, MUser> getUsers() {
		return users;
	}

	public Map<String, HDPostCounter> getCounts() {
		return counts;
	}

	public Map<String, List<String>> getLikeUsers() {
		return likeUsers;
	}

	public Map<String, HDReply> getReplies() {
		return replies;
	}

	/**
	 * Returns null when replies or counts is null, when there is no counter for postID, or when
	 * its reply id string is empty. Otherwise it returns replies in the order of the ids, skipping
	 * ids with no entry: for "7,9,12" with only 7 and 12 present, the result is [7, 12].
	 */
	public List<HDReply> getReplies(String postID) {
		List<HDReply> result = null;
        if (this.replies != null && this.counts != null) {
        	HDPostCounter counter = this.counts.get(postID);
        	if(counter!=null){
        		String replyIdString = counter.getFeedReplies();
        		if(!TextUtils.isEmpty(replyIdString)){
        			String[] replyIds = replyIdString.split(",");
        			// split never returns null, but "," splits to an empty array, so this check
        			// keeps such a string returning null rather than an empty list.
        			if(replyIds!=null && replyIds.length!=0){
        				result = new ArrayList<HDReply>();
        				final int length = replyIds.length;
        				for(int i =0;i<length;i++){
        					HDReply reply = this.replies.get(replyIds[i]);
        					if(reply!=null){
        						result.add(reply);
        					}
        				}
        			}
        		}
        	}
        }
        return result;
	}
	
	/**
	 * 获取点赞用户的ID列表
	 * @param post
	 * @return
	 */
	public List<String> getLikeUsers(HDPost post){		
		// When the post has an entry, that stored list itself is changed in place, so callers
		// share it with likeUsers.
		List<String> likePostUser = null;
		String postId = post.getId();
		if (likeUsers == null || likeUsers.isEmpty() || !likeUsers.containsKey(postId)) {
			likePostUser = new ArrayList<String>();
		} else {
			likePostUser = likeUsers.get(postId);
		}
		if (MeetInApplication.getMyInfo() != null) {
			MUser me = MeetInApplication.getMyInfo().getmUser();
			if (me != null) {
				/* 如果用户自己点赞了该帖子，用户自己的头像出现在用户位置的最左边 */
				if (post.hasUpIt()) {
					// The user's id is inserted at index 0 only when it is absent; an id already
					// in the list keeps its position.
					if (!likePostUser.contains(me.getId())) {
						likePostUser.add(0, me.getId());
						if (users == null) {
							users = new HashMap<String, MUser>();
						}
						// The user's own record is added so this liker id can be resolved through
						// users.
						users.put(me.getId(), me);						
					}
				} else {
					// Removes by String value, not by index.
					likePostUser.remove(me.getId());
				}
				// Stores the list back, so a new list made for a post with no entry persists.
				likeUsers.put(postId, likePostUser);
			}
		}
		return likePostUser;
	}
	
	/**
	 * Returns 0 when counts is null or has no entry for postID.
	 */
	public int getReplyCount(String postID){
		int result = 0;
		if(this.counts!=null){
			HDPostCounter counter = this.counts.get(postID);
			if(counter!=null){
				result = counter.getReply();
			}
		}
		return result;
	}
	
}
