/*
 * Holds the content type and the bytes of fetched content as two independent fields, both null
 * until set.
 */
package com.ralnoro.portal.portletsJSR.storedprocess;

import java.io.ByteArrayOutputStream;

/**
 * The content ContentStreamer fetched: its content type and its bytes.
 */
public class ContentStreamerOutput {
	private String _contentType = null;
	private ByteArrayOutputStream _streamOutput = null;

	public String getContentType() {
		return _contentType;
	}

	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * Returns the very buffer that was set, not a copy.
	 */
	public ByteArrayOutputStream getStreamOutput() {
		return _streamOutput;
	}

	public void setStreamOutput(ByteArrayOutputStream streamOutput) {
		_streamOutput = streamOutput;
	}
}
