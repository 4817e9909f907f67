package com.veltetor.fileexplorer;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the thumbnail pool. enqueue puts a task at the head, so the cells bound last (the
 * ones on screen) load first.
 */
public class TaskQueue<E> extends LinkedBlockingDeque<E> {

	public void enqueue(E task) throws InterruptedException {
		putFirst(task);
	}
}
