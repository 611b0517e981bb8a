/*
 * Callback that receives the result of a season-period download.
 */
package com.obvotix.lvbp.core;

public interface TemporadaPeriodoListener<T> {

	public void onTemporadaPeriodoUpdate(T result);

}
