/*
 * Receives the outcome of an asynchronous operation, with the operation itself and an
 * OperationResult for both the success and the failure path.
 */
package co.ralbevio.mobile.push.sdk.api;

public interface OperationCallback<T> {
    void onSuccess(T operation, OperationResult result);

    void onFailure(T operation, OperationResult result);
}
