package com.lanveria.excel;

/**
 * Describes an exception thrown when using {@link Excel}
 */
public class ExcelException extends Exception
{

	/**
	 * Create an excel exception
	 */
	public ExcelException() 
	{
		// This is a checked exception, so every Excel method that declares it makes callers handle
		// it.
		super();
	}
	
	/**
	 * Create an excel exception (with a message)
	 */
	public ExcelException(String message)
	{
		super(message);
	}

}
