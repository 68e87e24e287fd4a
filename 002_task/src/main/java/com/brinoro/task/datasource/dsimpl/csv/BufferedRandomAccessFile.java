package com.brinoro.task.datasource.dsimpl.csv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Read-only random access file with a read buffer, for reading lines at stored offsets.
 * The underlying file pointer always stands at the end of the buffered bytes.
 */
class BufferedRandomAccessFile {
	private RandomAccessFile file;
	private byte[] buf = new byte[8192];
	private long bufStart;
	private int bufLen, bufPos;

	BufferedRandomAccessFile(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
	}

	public long getFilePointer() {
		return bufStart + bufPos;
	}

	public void seek(long pos) throws IOException {
		// A position inside the buffer, or at its end, only moves bufPos. The file is not touched,
		// because its pointer must stay at the end of the buffer.
		if (pos >= bufStart && pos <= bufStart + bufLen) {
			bufPos = (int) (pos - bufStart);
		} else {
			// Outside the buffer: the buffer is emptied at pos, so the next read refills it from
			// there.
			file.seek(pos);
			bufStart = pos;
			bufLen = bufPos = 0;
		}
	}

	/**
	 * Reads the next line, ended by "\n", "\r" or "\r\n", decoded like a FileReader does;
	 * null at the end of the file.
	 */
	public String readLine2() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = read();
		if (c < 0) return null;
		while (c >= 0 && c != '\n' && c != '\r') {
			line.write(c);
			c = read();
		}
		// After "\r" one more byte is read to take a following "\n"; any other byte is stepped
		// back over. At end of file read gives -1 with bufPos 0, so nothing is stepped back.
		if (c == '\r' && read() != '\n' && bufPos > 0) bufPos--;
		return new String(line.toByteArray(), Charset.defaultCharset());
	}

	public void close() throws IOException {
		file.close();
	}

	private int read() throws IOException {
		if (bufPos >= bufLen) {
			// bufStart moves past the consumed bytes, which keeps getFilePointer equal to bufStart
			// + bufPos.
			bufStart += bufLen;
			// At end of file RandomAccessFile.read gives -1; it is clamped to 0 so that bufStart
			// is not moved back.
			bufLen = Math.max(file.read(buf), 0);
			bufPos = 0;
			if (bufLen == 0) return -1;
		}
		return buf[bufPos++] & 0xff;
	}
}
