package com.melvatra.comm;

/** Row data of a getRows reply, filled by DynFile.dynfGetInnerPacketData. */
public class GetRowsDataInfo
{
	public byte[] cacheBuffer;
	public int cacheSize;
	public int iDataLen;
}
