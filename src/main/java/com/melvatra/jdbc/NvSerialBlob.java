package com.melvatra.jdbc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * NvSerialBlob is a serialization of a Blob. NvSerialBlob must be constructed
 * from a Blob object.
 *
 */
public class NvSerialBlob implements Blob, Serializable, Cloneable {
    /**
     * m_buffer holds the blob data
     */
    private byte[] m_buffer;
    /**
     * m_length is the length of the blob in bytes.
     */
    private long m_length;

    /**
     * Constructs an NvSerialBlob holding a copy of the data of the given blob.
     * The blob must not be null.
     *
     * @param blob
     *            is the Blob from which this NvSerialBlob is to be constructed
     * @throws SQLException
     *             if an error occurs during the serialization
     */
    public NvSerialBlob(Blob blob) throws SQLException {
        // Initialize locals with values from provided blob
        m_length = blob.length();
        int bytesRead, offset = 0;
        m_buffer = new byte[(int) m_length]; // casting to int means blob must not be bigger than Integer.MAX_VALUE
                                             // !!
        try (BufferedInputStream bis = new BufferedInputStream(blob.getBinaryStream())) {
            // read until the buffer is full or the stream ends
            do {
                // Each read asks only for the bytes still missing, so the buffer cannot be
                // overrun. The loop stops once a read returns no bytes.
                bytesRead = bis.read(m_buffer, offset, (int) (m_length - offset));
                offset += bytesRead;
            } while (bytesRead > 0);
        } catch (IOException e) {
            // The IOException is rewrapped because the constructor may only throw SQLException;
            // only its message is kept.
            throw new SQLException("SerialBlob: " + e.getMessage());
        }

    }

    /**
     * Returns an InputStream object that contains a stream of all the
     * NvSerialBlob bytes.
     *
     * @return a new stream over the blob data
     * @throws SQLException
     *             if there is an error accessing the Blob
     */
    public InputStream getBinaryStream() throws SQLException {
        // Each call gets a new stream over the same array, so streams do not share a read
        // position.
        return new ByteArrayInputStream(m_buffer);
    }

    /**
     * Returns a copy of the designated portion of the SerialBlob
     * .
     * @param pos         the ordinal position of the first byte in the Blob
     *                        to be extracted; the first byte is at position 0
     * @param length      the number of consecutive bytes to be copied; the
     *                        value for length must be 0 or greater
     * @return a copy of the designated portion of the SerialBlob
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        // Positions here are 0-based, unlike position(), which takes a 1-based start. For a
        // 10-byte blob getBytes(7, 3) copies bytes 7 to 9, while getBytes(8, 3) is rejected.
        if (pos < 0 || length > m_length || pos + length > m_length)// Verify request parameters are within range
            throw new SQLException("Invalid Arguments");

        byte[] bArray = new byte[length];
        System.arraycopy(m_buffer, (int) pos, bArray, 0, length);

        return bArray;
    }

    /**
     * Returns the number of bytes in the BLOB value designated by this Blob object.
     */
    public long length() throws SQLException {
        return m_length;
    }

    /**
     * Returns the position at which the pattern specified by the Blob object
     * pattern begins, starting the search at the position from, where the first
     * byte in the SerialBlob is at position 1.
     *
     * @param pattern
     *            the Blob object designating the BLOB value for which to search
     *            @param from is the position within the SerialBlob to start the search
     * @throws SQLException
     *             if the arguments are out of range
     */
    public long position(Blob pattern, long from) throws SQLException {
        // The pattern blob is read whole from its first byte, at 0 for this class's 0-based
        // getBytes and at 1 for any other Blob, and handed to the byte-array search.
        return position(pattern.getBytes((pattern instanceof NvSerialBlob) ? 0 : 1, (int) pattern.length()), from);
    }

    /**
     * Returns the position at which the pattern specified by the byte array
     * pattern begins, starting the search at the position from, where the first
     * byte in the SerialBlob is at position 1
     *
     * @param pattern
     *            is the byte array for which to search
     * @param from
     *            is the position with the byte array to start the search
     * @throws SQLException
     *             if the arguments are out of range
     */
    public long position(byte pattern[], long from) throws SQLException {
        if (from < 1 || from > m_length || from - 1 + pattern.length > m_length)// Verify request parameters are within
            // range
            throw new SQLException("Invalid Arguments");

        // from is 1-based, so a start of 3 begins the comparison at index 2.
        int curPos = (int) (from - 1); // curPos will point at the current byte we're comparing (0 based instead of
        // 1...)
        int pos = 0; // pos will point at the current comparison offset in pattern
        long n; // 1 based start position of the current candidate match
        if (from >= 0 && from <= m_length) {
            // "Navigate" through buffer, searching for *pattern* in it
            search: while (curPos + pattern.length <= m_length) {
                pos = 0;
                // n is the 1-based start of this candidate, which as a 0-based index is one past
                // the candidate's first byte.
                n = curPos + 1; // 1 based
                // compare the pattern against the buffer starting at curPos
                do {
                    // On a mismatch curPos is reset to n, the next candidate start. A failed
                    // candidate at index 2 resumes at index 3, however many bytes had matched.
                    if (pattern[pos++] != m_buffer[curPos++]) {
                        // No match, retry one byte after the start of this candidate
                        curPos = (int) n;
                        continue search;
                    }
                } while (pos != pattern.length);
                // The whole pattern matched. The result is 1-based, so a match at index 2 returns
                // 3.
                return n;
            }
        } else
            return -1;

        // -1 means the pattern was not found in the range searched.
        return -1;
    }

    // JDBC 3.0/4.x methods: a form that exists here already is used, the rest are not supported.
    public int setBytes(long pos, byte[] bytes) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBytes()"}, "S1C00"); }
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBytes()"}, "S1C00"); }
    public OutputStream setBinaryStream(long pos) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBinaryStream()"}, "S1C00"); }
    public void truncate(long len) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"truncate()"}, "S1C00"); }
    public void free() throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"free()"}, "S1C00"); }
    // pos counts from 1 as JDBC has it; getBytes here counts from 0.
    public InputStream getBinaryStream(long pos, long length) throws SQLException { return new ByteArrayInputStream(getBytes(pos - 1, (int) length)); }
}
