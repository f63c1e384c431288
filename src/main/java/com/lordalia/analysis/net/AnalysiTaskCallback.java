package com.lordalia.analysis.net;

/**
 * Result of a request to the analytics server: the reply text, or an HTTP status or
 * AnalsiApi.NETWORK_ERROR.
 */
public interface AnalysiTaskCallback<T> {
	void onSuccess(T t);

	void onError(int errorNum);
}
