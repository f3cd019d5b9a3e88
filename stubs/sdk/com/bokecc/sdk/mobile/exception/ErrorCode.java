// Stand-in for the Bokecc video SDK's ErrorCode: the error kinds its player and downloader report.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
	INVALID_REQUEST(103), NETWORK_ERROR(104), PROCESS_FAIL(105);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}
