/*
 * A one-method callback taking one value and returning nothing.
 */
package com.allatro.mobilesdk.digitalkey.listeners;

/** Receives one result of an SDK call; the callback flavour runs it on the main thread. */
public interface Consumer<T> {
	void accept(T value);
}
