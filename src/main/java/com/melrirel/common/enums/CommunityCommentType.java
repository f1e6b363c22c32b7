/*
 * Two int codes, 0 and 1, for whether a community comment action adds or deletes.
 */
package com.melrirel.common.enums;

//社区评论的type, 评论或删除
public interface CommunityCommentType {
	
	static public final int TYPE_ADD = 0;
	static public final int TYPE_DELETE = 1;
	
}
