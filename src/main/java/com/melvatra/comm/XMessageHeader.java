package com.melvatra.comm;

/** The 14-byte message header: magic, sequence number, body length, module and procedure. */
public class XMessageHeader
{
	public int iMagic;
	public int iSeqNum;
	public int iMessageLen;
	public short iModuleNo;
	public short iProcNo;
}
