package com.valralin.textat;

/**
 * 서버 응답 코드(400, 406, 409, 500 …)와 메시지를 담는 예외.
 * 코드 없이 메시지만 있는 예외(CANCELED_TASK, letterfalse …)의 코드는 0 이다.
 */
public class TextAtException extends Exception {

	private final int code;

	public TextAtException(int code) {
		this(code, null);
	}

	public TextAtException(int code, String message) {
		super(message);
		this.code = code;
	}

	public TextAtException(String message) {
		this(0, message);
	}

	public int getCode() {
		return code;
	}
}
