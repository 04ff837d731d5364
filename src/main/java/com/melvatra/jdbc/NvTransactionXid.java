package com.melvatra.jdbc;

/**
 * An xid as SysTdp sends it: format id, global transaction id and branch qualifier.
 */
public class NvTransactionXid {

	public final int m_formatId;
	public final byte[] m_gtrid;
	public final byte[] m_bqual;

	public NvTransactionXid(int formatId, byte[] gtrid, byte[] bqual) {
		m_formatId = formatId;
		m_gtrid = gtrid;
		m_bqual = bqual;
	}
}
