/*
 * success starts false, so a wrapper left untouched by a failure reads as failed.
 */
package app.core.service.result;

/** A forum answer: the result on success, else the forum's message. */
public class ResultWrapper<T> {
	public boolean success;
	public T result;
	public String message;
}
