package com.melvatra.navapi;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Reader over a long text value that RowCur.nvIoStreamRead fetches piece by piece (as BlobStream
 * does for bytes). The bytes are UTF-8; a character split between two pieces is kept until the
 * rest arrives.
 */
public class CharacterStream extends Reader
{
	private RowCur m_rowCur;
	private CharsetDecoder m_decoder = StandardCharsets.UTF_8.newDecoder()
		.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	private ByteBuffer m_bytes = ByteBuffer.allocate(0); // undecoded tail of the last piece
	private CharBuffer m_chars = CharBuffer.allocate(0); // decoded, not yet read
	private boolean m_end = false;

	public CharacterStream(RowCur pRowCur)
	{
		m_rowCur = pRowCur;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		Objects.checkFromIndexSize(off, len, cbuf.length);
		if (len == 0)
			return 0;
		while (!m_chars.hasRemaining())
		{
			if (m_end)
				return -1;
			byte[] piece;
			try
			{
				piece = m_rowCur.nvIoStreamRead(len);
			}
			catch (SQLException e)
			{
				throw new IOException(e.getMessage());
			}
			m_end = (piece == null || piece.length == 0);
			ByteBuffer in = ByteBuffer.allocate(m_bytes.remaining() + (m_end ? 0 : piece.length));
			in.put(m_bytes);
			if (!m_end)
				in.put(piece);
			in.flip();
			// UTF-8 never gives more chars than bytes; one more for a replacement at the end
			m_chars = CharBuffer.allocate(in.remaining() + 1);
			m_decoder.decode(in, m_chars, m_end);
			if (m_end)
				m_decoder.flush(m_chars);
			m_chars.flip();
			m_bytes = in;
		}
		int n = Math.min(len, m_chars.remaining());
		m_chars.get(cbuf, off, n);
		return n;
	}

	public void close()
	{
	}
}
