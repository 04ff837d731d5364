package com.melvatra.comm;

/** Status packet of a reply: 0 success, negative error, positive warning. */
public class ApiStatus
{
	public int retCode;
	public String errString;
}
