package com.alibaba.wsf.client.android.task;

/**
 * Ranks how a task's tag relates to the tag of a task being cancelled; a positive value cancels it too.
 */
public interface IRelationshipJudge {

	int judge(String cancelingTag, String tag);
}
