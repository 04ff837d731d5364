package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.comm.Server;

import java.sql.SQLException;

/**
 * Record definition as the server describes it: the fields of a rowset and the parameters of a
 * query. Field ordinals and parameter indexes are 0-based.
 */
public class RecDef
{
	private FldDef[] m_fields;
	private ParamDef[] m_params;
	private int m_handle = -1;
	private Server m_server;

	public static RecDef createAndRead(DynFile dynf) throws SQLException
	{
		RecDef rec = new RecDef();
		dynf.dynfGetPacket(); // -3
		dynf.dynfGetString(); // record name
		rec.m_fields = new FldDef[dynf.dynfGetInt4()];
		for (int i = 0; i < rec.m_fields.length; i++)
			rec.m_fields[i] = FldDef.createAndReadFld(dynf);
		rec.m_params = new ParamDef[dynf.dynfGetInt4()];
		for (int i = 0; i < rec.m_params.length; i++)
			rec.m_params[i] = ParamDef.createAndReadParam(dynf);
		return rec;
	}

	public int getFieldCount()
	{
		return m_fields.length;
	}

	public FldDef getField(int ordinal)
	{
		return m_fields[ordinal];
	}

	/** The flags of field ordinal, or 0 when there is no such field. */
	public int getFieldFlags(int ordinal)
	{
		return (ordinal >= 0 && ordinal < m_fields.length) ? m_fields[ordinal].getFlags() : 0;
	}

	public int getParamCount()
	{
		return m_params.length;
	}

	public ParamDef getParam(int i)
	{
		return m_params[i];
	}

	/** Out, in-out and return-value parameters. */
	public int getOutParamCount()
	{
		int n = 0;
		for (ParamDef p : m_params)
			if (p.isOut() || p.isReturnVal())
				n++;
		return n;
	}

	public void setHandle(int h)
	{
		m_handle = h;
	}

	public void setServer(Server s)
	{
		m_server = s;
	}

	/** Releases the record handle on the server; errors are ignored. */
	public void destroy()
	{
		if (m_server == null || m_handle == -1)
			return;
		synchronized (m_server)
		{
			try
			{
				SysTdp.begin(m_server, NavConstants.NAV_TERM, m_handle);
				SysTdp.perform(m_server, NavConstants.NAV_TERM);
			}
			catch (SQLException e)
			{
			}
			m_server = null;
		}
	}
}
