package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import javax.transaction.xa.XAException;
import org.junit.jupiter.api.Test;

class NvSQLWarningTest
{
	@Test
	void textsAndCodes()
	{
		SQLException e = NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[] { "Statement" }, "S1010");
		assertEquals("[J003] Statement is closed.", e.getMessage());
		assertEquals(3, e.getErrorCode());
		assertEquals("S1010", e.getSQLState());

		e = NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", new Object[] { -30060614, "bad" }, -30060614);
		assertEquals("[J001] Remote call failed (-30060614): bad", e.getMessage());
		assertEquals(-30060614, e.getErrorCode());

		assertEquals(9, NvSQLWarning.createSQLException("NO_IP", "S1010").getErrorCode());
		XAException x = NvSQLWarning.createXAException("REMOTE_CALL_FAILED", new Object[] { -5, "" }, -5);
		assertEquals(-5, x.errorCode);
		assertTrue(ErrorMessage.getXAErrorMessage(XAException.XAER_NOTA).startsWith("[J119]"));
	}
}
