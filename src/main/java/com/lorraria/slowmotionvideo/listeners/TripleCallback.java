/*
 * A generic callback that receives three values of independent types in one call.
 */
package com.lorraria.slowmotionvideo.listeners;

public interface TripleCallback<T, V, P> {
    void accept(T t, V v, P p);
}
