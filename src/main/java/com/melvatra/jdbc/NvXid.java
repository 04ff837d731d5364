package com.melvatra.jdbc;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * An xid kept as the server logs it: format id, gtrid length, bqual length, and a body
 * holding the gtrid followed by the bqual.
 */
public class NvXid implements Xid {

	private int m_formatId;
	private int m_gtridLength;
	private int m_bqualLength;
	private byte[] m_body;

	public NvXid(int formatId, int gtridLength, int bqualLength, byte[] body) {
		m_formatId = formatId;
		m_gtridLength = gtridLength;
		m_bqualLength = bqualLength;
		m_body = body;
	}

	public int getFormatId() {
		return m_formatId;
	}

	public byte[] getGlobalTransactionId() {
		return Arrays.copyOfRange(m_body, 0, m_gtridLength);
	}

	public byte[] getBranchQualifier() {
		return Arrays.copyOfRange(m_body, m_gtridLength, m_gtridLength + m_bqualLength);
	}
}
