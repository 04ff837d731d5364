package com.melvatra.jdbc;

import com.melvatra.navapi.SysTdp;

/**
 * A distributed transaction branch known to an NvXADataSource. States as NvXAResource sets them:
 * 0 idle, 1 starting, 2 started, 3 preparing, 4 prepared, 5 committing, 6 rolling back.
 */
public class TrHandle {

	// the session the branch was started on; null while idle
	public SysTdp trSysTdp = null;
	private int m_state = 0;

	public int getState() {
		return m_state;
	}

	public void setState(int s) {
		m_state = s;
	}
}
