package com.norrovan.csp.ccs.api.common;

/**
 * Outcome of a remote call: the value on success, or the service's error code and its message.
 */
public class Result<T> {

	private String code;
	private String msg;
	private T info;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	/**
	 * True when the call brought a value and no error code.
	 */
	public boolean isOK() {
		return code == null && info != null;
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", msg=" + msg + ", info=" + info + "]";
	}
}
