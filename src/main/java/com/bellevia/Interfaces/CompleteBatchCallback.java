/*
 * Two-way callback: a bare success signal, or a failure carrying its Throwable.
 */
package com.bellevia.Interfaces;

public interface CompleteBatchCallback {
    void onSuccess();
    void onFailure(Throwable throwable);
}
