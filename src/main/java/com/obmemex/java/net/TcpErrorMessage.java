package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

/**
 * An error sent between TcpServer and TcpClient as one JSON line. Its fields are written in the
 * order code, desc, originalData, which the receivers' error pattern expects.
 */
public class TcpErrorMessage {
	private int code;
	private String desc;
	/**
	 * Never null, so that the JSON line always holds the key.
	 */
	private String originalData;

	/**
	 * @param code
	 *            the error code
	 * @param desc
	 *            the description of the error
	 */
	public TcpErrorMessage(int code, String desc) {
		this.code = code;
		this.desc = desc;
		this.originalData = "";
	}

	/**
	 * Reads an error back from the JSON line the other side sent.
	 *
	 * @param line
	 *            JSON line of the error
	 * @return the error
	 */
	public static TcpErrorMessage parseFromJson(String line) {
		return Serializer.deserializeJson(line.trim(), TcpErrorMessage.class);
	}

	/**
	 * @return the error code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the description of the error
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the original data
	 */
	public String getOriginalData() {
		return originalData;
	}
}
