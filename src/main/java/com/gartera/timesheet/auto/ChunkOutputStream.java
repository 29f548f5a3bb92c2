/*
 * Collects bytes for one PNG chunk in a 32 KiB buffer while updating its CRC, then writes length,
 * type, data and inverted CRC on endChunk. beginChunk must precede writes; a full buffer is
 * emitted as a chunk and another of the same type begun.
 */
package com.gartera.timesheet.auto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ChunkOutputStream extends FilterOutputStream {

	private byte[] buffer = new byte[32 * 1024];
	private byte[] chunkType;
	private int length, crc;

	public ChunkOutputStream(OutputStream out) {
		super(out);
	}

	public void endChunk() throws IOException {
		PngEncoder.writeInt32(out, length);
		out.write(chunkType, 0, 4);
		out.write(buffer, 0, length);
		PngEncoder.writeInt32(out, ~crc);
	}

	public void beginChunk(byte[] type) {
		length = 0;
		chunkType = type;
		crc = PngEncoder.updateCrc(0xFFFFFFFF, type, 0, 4);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.FilterOutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Writes pending data as a chunk but leaves the wrapped stream open.
		if (length > 0) {
			endChunk();
			beginChunk(chunkType);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(int)
	 */
	@Override
	public void write(int oneByte) throws IOException {
		if (length == buffer.length) {
			close(); // Flush the current chunk
		}
		buffer[length++] = (byte) (oneByte & 0xFF);
		crc = PngEncoder.updateCrc(crc, oneByte);
	}
}
