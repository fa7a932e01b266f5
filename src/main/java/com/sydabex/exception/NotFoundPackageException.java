/*
 * Checked exception type with no fields or behavior of its own; its constructors pass a message, a
 * cause, both or neither to Exception.
 */
package com.sydabex.exception;

public class NotFoundPackageException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public NotFoundPackageException(){
		super();
	}
	
	public NotFoundPackageException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public NotFoundPackageException(String detailMessage){
		super(detailMessage);
	}
	
	public NotFoundPackageException(Throwable throwable){
		super(throwable);
	}
}
