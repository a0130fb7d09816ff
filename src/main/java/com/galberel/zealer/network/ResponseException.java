/*
 * Checked exception for an unusable HTTP response; ConnectHelper throws it with the status code in
 * the message when the status is not 200.
 */
package com.galberel.zealer.network;

/**
 **************************************************
 * HTTP响应异常
 ***************************************************** 
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseException() {
		super();
	}
	
	public ResponseException( String detailMessage, Throwable throwable ) {
		super( detailMessage, throwable );
	}
	
	public ResponseException( String detailMessage ) {
		super( detailMessage );
	}
	
	public ResponseException( Throwable throwable ) {
		super( throwable );
	}
	
}
