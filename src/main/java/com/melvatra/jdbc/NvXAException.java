package com.melvatra.jdbc;

import javax.transaction.xa.XAException;

/** XAException with both a message and an error code. */
public class NvXAException extends XAException
{
	public NvXAException(String msg, int code)
	{
		super(msg);
		errorCode = code;
	}
}
