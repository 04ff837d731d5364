package com.melvatra.jdbc;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * NvSerialClob is a serialization of a Clob. NvSerialClob must be constructed
 * from a Clob object. Positions are 1-based, as in java.sql.Clob.
 */
public class NvSerialClob implements Clob, Serializable, Cloneable {
    /**
     * m_buffer holds the clob characters
     */
    private char[] m_buffer;

    /**
     * Constructs an NvSerialClob holding a copy of the characters of the given clob.
     * The clob must not be null.
     */
    public NvSerialClob(Clob clob) throws SQLException {
        m_buffer = new char[(int) clob.length()]; // the clob must not be bigger than Integer.MAX_VALUE
        Reader r = clob.getCharacterStream();
        try {
            int n, offset = 0;
            // read until the buffer is full or the stream ends
            while (offset < m_buffer.length && (n = r.read(m_buffer, offset, m_buffer.length - offset)) > 0)
                offset += n;
        } catch (IOException e) {
            throw new SQLException("SerialClob: " + e.getMessage());
        }
    }

    public long length() throws SQLException {
        return m_buffer.length;
    }

    /**
     * Returns length characters starting at the 1-based position pos.
     */
    public String getSubString(long pos, int length) throws SQLException {
        if (pos < 1 || length < 0 || pos - 1 + length > m_buffer.length)
            throw new SQLException("Invalid Arguments");
        return new String(m_buffer, (int) pos - 1, length);
    }

    /**
     * Each call gets a new reader over the same characters.
     */
    public Reader getCharacterStream() throws SQLException {
        return new CharArrayReader(m_buffer);
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new CharArrayReader(getSubString(pos, (int) length).toCharArray());
    }

    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(new String(m_buffer).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Returns the 1-based position at which searchstr begins, searching from the 1-based start,
     * or -1 if it is not found.
     */
    public long position(String searchstr, long start) throws SQLException {
        if (start < 1 || start > m_buffer.length + 1)
            throw new SQLException("Invalid Arguments");
        int i = new String(m_buffer).indexOf(searchstr, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setString()"}, "S1C00"); }
    public int setString(long pos, String str, int offset, int len) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setString()"}, "S1C00"); }
    public OutputStream setAsciiStream(long pos) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setAsciiStream()"}, "S1C00"); }
    public Writer setCharacterStream(long pos) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setCharacterStream()"}, "S1C00"); }
    public void truncate(long len) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"truncate()"}, "S1C00"); }
    public void free() throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"free()"}, "S1C00"); }
}
