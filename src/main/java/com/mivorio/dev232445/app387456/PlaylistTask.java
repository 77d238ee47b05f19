package com.mivorio.dev232445.app387456;

/**
 * State of a playlist file or expansion task. The playlist service cancels a task from its main
 * thread while the worker thread runs it, so the state is volatile and a cancelled task stays
 * cancelled.
 */
abstract class PlaylistTask {
	public volatile TaskState state = TaskState.PENDING;

	public boolean isPending() {
		return this.state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return this.state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return this.state == TaskState.CANCELLED;
	}

	/**
	 * Moves the task on, unless it was cancelled meanwhile.
	 */
	final void moveTo(TaskState next) {
		if (this.state != TaskState.CANCELLED) {
			this.state = next;
		}
	}
}
