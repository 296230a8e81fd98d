package com.valralin.textat.model;

/**
 * AsyncTask 의 결과: 결과값 또는 오류 중 하나.
 */
public class AsyncTaskResult<T> {
	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public T getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}
}
