/*
 * Tracks the running tasks so that cancelling one can cancel those a relationship judge links to
 * it by tag. When the judge is null, nothing is tracked.
 */
package com.alibaba.wsf.client.android.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TaskHolder {

	/**
	 * The value is false while a task is live and true once cancelRelative has cancelled it.
	 */
	private ConcurrentHashMap<Task, Boolean> tasks = new ConcurrentHashMap<Task, Boolean>();

	private IRelationshipJudge relationshipJudge;

	public TaskHolder(IRelationshipJudge relationshipJudge) {
		this.relationshipJudge = relationshipJudge;
	}

	public void add(Task task) {
		if(relationshipJudge!=null){
			tasks.putIfAbsent(task, false);
		}
	}

	public void remove(Task innerTask) {
		if(relationshipJudge!=null){
			tasks.remove(innerTask);
		}
	}
	/**
	 * A task already flagged by an earlier call is removed instead of being judged again. Any
	 * other task is cancelled and flagged when judge(cancelingTag, taskTag) is positive.
	 * ConcurrentHashMap allows the removal that done() performs during this loop.
	 */
	public void cancelRelative(Task cancelingTask) {
		if (relationshipJudge != null) {
			String cancelingTaskTag = cancelingTask.getTag();
			for (Map.Entry<Task, Boolean> taskEntry : tasks.entrySet()) {
				Task task = taskEntry.getKey();
				if (taskEntry.getValue()) {
					tasks.remove(task);
					continue;
				}
				String tag = task.getTag();
				if (relationshipJudge.judge(cancelingTaskTag, tag) > 0) {
					taskEntry.setValue(true);
					task.cancel(true);
				}
			}
		}
	}
}
