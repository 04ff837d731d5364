/*
 * Drives XA two-phase commit through NvXADataSource. Branches are started, given an insert into
 * XA_T and ended, then prepared, committed, rolled back or recovered from another XA connection;
 * row counts read over a plain connection show the outcome. ended and prepared build a branch step
 * by step, and xid gives equal ids for equal numbers, so a branch can be named again later. XA_T
 * is created once for the class, and each test uses its own X values so counts don't overlap.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XATest extends StubServerTest
{
	private static Xid xid(int n)
	{
		// Both id parts start with n, so two calls with the same n give byte-equal ids; getters
		// hand out copies of g and b; format id 77 is checked again in recoverPrepared.
		byte[] g = {(byte) n, 1, 2}, b = {(byte) n, 9};
		return new Xid()
		{
			public int getFormatId() { return 77; }
			public byte[] getGlobalTransactionId() { return g.clone(); }
			public byte[] getBranchQualifier() { return b.clone(); }
		};
	}

	private static XAConnection xaConnection() throws Exception
	{
		NvXADataSource ds = new NvXADataSource();
		configure(ds);
		return ds.getXAConnection();
	}

	private static int count(int x) throws Exception
	{
		// A separate connection sees only committed rows, so a prepared branch still counts 0.
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select count(*) from XA_T where X = " + x))
		{
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@BeforeAll
	static void table() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "create table XA_T (X int)");
		}
	}

	// start, insert x, end through a new handle of the XA connection
	private static XAResource ended(XAConnection xc, Xid xid, int x) throws Exception
	{
		XAResource r = xc.getXAResource();
		Connection h = xc.getConnection();
		r.start(xid, XAResource.TMNOFLAGS);
		exec(h, "insert into XA_T values (" + x + ")");
		// Inside a global branch a local commit on the handle is refused with a message mentioning
		// distributed.
		assertTrue(assertThrows(SQLException.class, h::commit).getMessage().contains("distributed"));
		r.end(xid, XAResource.TMSUCCESS);
		return r;
	}

	private static XAResource prepared(XAConnection xc, Xid xid, int x) throws Exception
	{
		XAResource r = ended(xc, xid, x);
		assertEquals(XAResource.XA_OK, r.prepare(xid));
		return r;
	}

	@Test
	void commitAndRollback() throws Exception
	{
		XAConnection xc = xaConnection();
		// Prepare then commit with onePhase false gives 1 row; prepare then rollback gives 0.
		prepared(xc, xid(1), 1).commit(xid(1), false);
		assertEquals(1, count(1));
		prepared(xc, xid(2), 2).rollback(xid(2));
		assertEquals(0, count(2));
		// One-phase commit of an ended branch that was never prepared.
		ended(xc, xid(7), 7).commit(xid(7), true);
		assertEquals(1, count(7));
		xc.close();
	}

	@Test
	void recoverPrepared() throws Exception
	{
		XAConnection xc = xaConnection();
		prepared(xc, xid(3), 3);
		XAConnection other = xaConnection();
		XAResource r = other.getXAResource();
		// The first scan uses TMSTARTRSCAN and TMENDRSCAN in one call; the second then matches
		// format id, global id and branch qualifier together.
		assertTrue(Arrays.stream(r.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)).anyMatch(f -> Arrays.equals(f.getGlobalTransactionId(), xid(3).getGlobalTransactionId())));
		Xid[] found = r.recover(XAResource.TMSTARTRSCAN);
		Xid x = Arrays.stream(found).filter(f -> f.getFormatId() == 77 && Arrays.equals(f.getGlobalTransactionId(), xid(3).getGlobalTransactionId())
			&& Arrays.equals(f.getBranchQualifier(), xid(3).getBranchQualifier())).findFirst().orElseThrow();
		assertEquals(0, count(3));
		r.commit(x, false);
		assertEquals(1, count(3));
		ended(xc, xid(11), 11).commit(xid(11), true); // the session that prepared it starts anew
		other.close();
		xc.close();
	}

	@Test
	void preparedOnClosedConnection() throws Exception
	{
		NvXADataSource ds = configure(new NvXADataSource()); // one data source, as a transaction manager recovers
		XAConnection xc = ds.getXAConnection();
		prepared(xc, xid(8), 8);
		// Closing the XA connection leaves the prepared branch in place; a new connection from the
		// same data source recovers it and commits it with a freshly built xid(8).
		xc.close();
		XAConnection other = ds.getXAConnection();
		XAResource r = other.getXAResource();
		assertTrue(Arrays.stream(r.recover(XAResource.TMSTARTRSCAN)).anyMatch(f -> Arrays.equals(f.getGlobalTransactionId(), xid(8).getGlobalTransactionId())));
		r.commit(xid(8), false);
		assertEquals(1, count(8));
		other.close();
	}

	@Test
	void unknownXidKeepsLiveBranch() throws Exception
	{
		XAConnection xc = xaConnection();
		XAResource r = xc.getXAResource();
		r.start(xid(9), XAResource.TMNOFLAGS);
		exec(xc.getConnection(), "insert into XA_T values (9)");
		// Unknown xid 10 gives XAER_NOTA for both commit and rollback, and the live branch 9 stays
		// intact, so its one-phase commit still adds the row.
		assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r.commit(xid(10), false)).errorCode);
		assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r.rollback(xid(10))).errorCode);
		r.commit(xid(9), true);
		assertEquals(1, count(9));
		xc.close();
	}

	@Test
	void wrongXids() throws Exception
	{
		XAConnection xc = xaConnection();
		XAResource r = xc.getXAResource();
		r.start(xid(4), XAResource.TMNOFLAGS);
		// While 4 is active, ending or starting another xid fails; after 4 ends, preparing or
		// joining the unknown 6 fails, and 4 is rolled back.
		assertThrows(XAException.class, () -> r.end(xid(5), XAResource.TMSUCCESS));
		assertThrows(XAException.class, () -> r.start(xid(5), XAResource.TMNOFLAGS));
		r.end(xid(4), XAResource.TMSUCCESS);
		assertThrows(XAException.class, () -> r.prepare(xid(6)));
		assertThrows(XAException.class, () -> r.start(xid(6), XAResource.TMJOIN));
		r.rollback(xid(4));
		xc.close();
	}
}
