package com.melvatra.log;

import java.io.PrintWriter;

/**
 * Writes log lines to a PrintWriter, flushing each one. A null writer drops the lines.
 */
public class Log {
	private PrintWriter m_out;

	public Log(PrintWriter out) {
		m_out = out;
	}

	public synchronized void println(String line) {
		if (m_out == null)
			return;
		m_out.println(line);
		m_out.flush();
	}
}
