/*
 * Unsynchronized singly linked FIFO queue. enqueue appends at tail, dequeue and peek read head,
 * and both throw NoSuchElementException when empty.
 */
package com.melsanix.qrules.network;

import java.util.NoSuchElementException;

/**
 * Queue implementation with linked list details
 */
final class LinkedQueue {
	/**
	 * head is null exactly when the queue is empty; tail then is null too.
	 */
	QueueNode head;
	QueueNode tail;

	public Object dequeue() {
		if (head == null) {
			throw new NoSuchElementException("No more elements");
		}
		Object retval = head.value;
		QueueNode oldHead = head;
		head = head.next;
		// Removing the last element clears tail as well, so an empty queue has both ends null.
		if (head == null) {
			tail = null;
		} else {
			// Unlinks the removed node from the chain.
			oldHead.next = null;
		}
		return retval;
	}

	public void enqueue(Object anObject) {
		if (head == null) {
			head = tail = new QueueNode(anObject, null);
		} else {
			tail.next = new QueueNode(anObject, null);
			tail = tail.next;
		}
	}

	public Object peek() {
		if (head == null) {
			throw new NoSuchElementException("No more elements");
		}
		return head.value;
	}

	public boolean isEmpty() {
		return (head == null);
	}

	/**
	 * inner class for node in the queue
	 */
	final class QueueNode {
		public Object value;

		public QueueNode next;

		public QueueNode(Object value, QueueNode next) {
			this.value = value;
			this.next = next;
		}
	}
}
