package com.mivorio.dev232445.app387456;

/**
 * State of a playlist file or expansion task.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
