/*
 * Unchecked error raised by the tree code. The one-string constructor adds a fixed missing-node
 * prefix through Utils.concatToBuilder, so lookups pass just the id.
 */
package app.tree;

import app.task.Utils;

public class TreeException extends RuntimeException {

	public TreeException() {
		super();
	}

	public TreeException(String message) {
		super(Utils.concatToBuilder("The tree does not contain the node specified: ", message));
	}

	/**
	 * Uses the message as given, without the missing-node prefix.
	 */
	public TreeException(String message, int variant) {
		super(message);
	}

	public TreeException(String message, Throwable cause) {
		super(message, cause);
	}
}
