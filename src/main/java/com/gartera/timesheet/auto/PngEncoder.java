package com.gartera.timesheet.auto;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Minimal PNG encoder writing a single non-interlaced image.
 */
public class PngEncoder {

	/*
	 * 5.2 PNG signature
	 * The first eight bytes of a PNG datastream always contain the following (decimal) values:
	 *  	  137 80 78 71 13 10 26 10
	 */
	private static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10, };
	private static final byte[] IHDR = { 73, 72, 68, 82, }, IDAT = { 73, 68, 65, 84, },
			IEND = { 73, 69, 78, 68, }, PLTE = { 80, 76, 84, 69, };
	/**
	 * Indexed by colour type. A zero marks a code that this encoder rejects. Indexed colour counts
	 * one channel because it stores a palette index.
	 */
	private static final int[] CHANNELS_BY_COLOR_TYPE;
	private static final int[] CRC_TABLE = buildCrcTable();

	static {
		/*
		 * 5.8 IHDR Image header
		 *    0 Greyscale
		 *    2 Truecolor
		 *    3 Indexed-colour
		 *    4 Greyscale with alpha
		 *    6 Truecolour with alpha
		 */
		CHANNELS_BY_COLOR_TYPE = new int[] { 1, 0, 3, 1, 2, 0, 4, };
	}

	public final int width;
	public final int height;
	public final int bitDepth;
	public final int colorType;
	public final int[] palette;
	public int strategy = Deflater.FILTERED;
	public int compressionLevel = 6;

	public final int bitsPerPixel;
	public final int rowBytes;
	public byte[] pixels;

	/**
	 * Only bit depths 1, 2, 4 and 8 are accepted, so bitsPerPixel ranges from 1 to 32. A colorType
	 * outside 0..6 fails on the array index rather than with IllegalArgumentException.
	 */
	public PngEncoder(int width, int height, int bitDepth, int colorType, int... palette) {
		switch (bitDepth) {
			case 1:
			case 2:
			case 4:
			case 8:
				break;
			default:
				throw new IllegalArgumentException("bitDepth");
		}
		// For example, colour type 6 at depth 8 gives 4 * 8 = 32 bits.
		bitsPerPixel = CHANNELS_BY_COLOR_TYPE[colorType] * bitDepth;
		if (0 == bitsPerPixel)
			throw new IllegalArgumentException("colorType");
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.colorType = colorType;
		this.palette = palette;
		// This is one filter byte plus the pixel bits rounded up to whole bytes. For width 10 at 1
		// bit: 2 + (9 >> 3) = 3 bytes. Width 0 gives 1.
		rowBytes = 2 + ((bitsPerPixel * width - 1) >> 3);
	}

	public static int updateCrc(int crc, int b) {
		// Byte-wise table CRC. Only the low 8 bits of b matter, and the unsigned shift keeps the
		// high bits clear.
		return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}

	/**
	 * Consumes len bytes from off. A len of zero or less returns crc unchanged.
	 */
	public static int updateCrc(int crc, byte[] b, int off, int len) {
		while (--len >= 0)
			crc = CRC_TABLE[(crc ^ b[off++]) & 0xFF] ^ (crc >>> 8);
		return crc;
	}

	protected static void writeByte(OutputStream out, int b) throws IOException {
		out.write(b);
	}

	private static int[] buildCrcTable() {
		int[] crcTable = new int[256];
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					// This is the reflected CRC-32 polynomial that PNG uses.
					c = 0xedb88320 ^ (c >>> 1);
				}
				else {
					c = c >>> 1;
				}
			}
			crcTable[n] = c;
		}
		return crcTable;
	}

	protected static void writeInt24(OutputStream out, int value) throws IOException {
		// Big-endian low 24 bits. OutputStream.write keeps only the low byte of each call, so the
		// top byte of value is dropped.
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	protected static void writeInt32(OutputStream out, int value) throws IOException {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	public PngEncoder setPixel(final int x, final int y, final int value) {
		if (null == pixels) {
			// Allocated on first use and zero-filled, so every row's filter byte stays 0 (no
			// filtering) and pixels that are never set stay 0.
			pixels = new byte[rowBytes * height];
		}
		switch (bitsPerPixel) {
			case 1:
			case 2:
			case 4: {
				// Sub-byte pixels are packed from the most significant bit. For 1 bit at x = 3:
				// shift = 8 - 1 - 3 = 4, mask = 0x10. value must fit in bitsPerPixel bits.
				int px = bitsPerPixel * x;
				int shift = 8 - bitsPerPixel - (px & 7);
				int mask = ~(-1 << bitsPerPixel) << shift;
				// The leading 1 in every index skips the row's filter byte.
				pixels[1 + (px >> 3) + y * rowBytes] = (byte) ((value << shift) | (~mask & pixels[1 + (px >> 3) + y * rowBytes]));
				break;
			}
			case 8:
				pixels[1 + x + y * rowBytes] = (byte) (value & 0xff);
				break;
			// Samples wider than one byte are stored big-endian.
			case 16:
				pixels[1 + (x << 1) + y * rowBytes] = (byte) ((value >>> 8) & 0xff);
				pixels[2 + (x << 1) + y * rowBytes] = (byte) (value & 0xff);
				break;
			case 24:
				pixels[1 + 3 * x + y * rowBytes] = (byte) ((value >>> 16) & 0xff);
				pixels[2 + 3 * x + y * rowBytes] = (byte) ((value >>> 8) & 0xff);
				pixels[3 + 3 * x + y * rowBytes] = (byte) (value & 0xff);
				break;
			case 32:
				pixels[1 + (x << 2) + y * rowBytes] = (byte) ((value >>> 24) & 0xff);
				pixels[2 + (x << 2) + y * rowBytes] = (byte) ((value >>> 16) & 0xff);
				pixels[3 + (x << 2) + y * rowBytes] = (byte) ((value >>> 8) & 0xff);
				pixels[4 + (x << 2) + y * rowBytes] = (byte) (value & 0xff);
				break;
		}
		return this;
	}

	/**
	 * pixels must be non-null and hold rowBytes * height bytes. strategy and compressionLevel are
	 * read here, so set them before calling.
	 */
	public PngEncoder writeTo(OutputStream out, boolean close) throws IOException {
		out.write(PNG_SIGNATURE);

		// Chunk data reaches out only when a chunk is ended, so each chunk's length prefix is
		// known.
		ChunkOutputStream ch = new ChunkOutputStream(out);

		/*
		 * Write the header chunk
		 * 
		 * 5.6 Chunk Layout
		 *  	Length      4 bytes
		 *  	Chunk Type  4 bytes
		 *  	Chunk Data  Length bytes
		 *  	CRC         4 bytes
		 * 
		 * 5.8 IHDR Image header
		 *      Width	4 bytes	Width of image, in pixels.
		 *      Height	4 bytes	Height of image, in pixels.
		 *      Bit depth	1 byte	Number of bits per sample or per palette index (not per pixel).
		 *          Valid values are 1, 2, 4, 8, and 16, although not all values are allowed for all color types.
		 *      Colour type	1 byte	Color type code. Valid values are 0, 2, 3, 4, and 6.
		 *      Compression method	1 byte	Compression method (0: deflate).
		 *      Filter method	1 byte	Filter method (0: adaptive filtering with 5 basic filter types).
		 *      Interlace method	1 byte	Interlace handling (0: no interlace, 1: Adam7 interlace)
		 */
		ch.beginChunk(IHDR);
		// The IHDR data is 13 bytes: width, height, then five single bytes.
		writeInt32(ch, width); // Write width
		writeInt32(ch, height); // Write height
		writeByte(ch, bitDepth);
		writeByte(ch, colorType);

		writeByte(ch, 0); /* compression: deflate */
		writeByte(ch, 0); /* filter: adaptive */
		writeByte(ch, 0); /* interlace: none */

		ch.endChunk();

		/*
		 * 11.3.2 PLTE Palette
		 *  	Length      Multiple of three bytes (3-768)
		 *  	Chunk Type  PLTE
		 * 
		 *  The PLTE chunk contains from 1 to 256 palette entries,
		 *  each a three byte series in the RGB format.
		 */
		if (0 != (colorType & 1) || 0 != palette.length) {
			// Colour type 3 is the only accepted odd type. A palette passed with any other type is
			// still written.
			ch.beginChunk(PLTE);
			for (int i = 0; i < palette.length; ++i) {
				writeInt24(ch, palette[i]);
			}
			ch.endChunk();
		}

		/*
		 * Write the Image data chunk.
		 * 
		 * 12.3 Deflate/Inflate Compression
		 *  	Compression method   Informal description        Defining document
		 *  	0                    deflate/inflate             Proposed standard
		 * where deflate/inflate compression with a sliding window (max 32k bytes),
		 * is defined in PNG, Zlib, or Gzip format (Proposed Standards).
		 */
		ch.beginChunk(IDAT);

		/*
		 * 6.1 Introduction to compression and filtering
		 *  If no interlacing (Section 8) is used, and the image
		 *  contains its full complement of eight rows:
		 * 	  8 columns: one filter-type byte + one byte of pixel data = 2 bytes total
		 *    4 columns: one filter-type byte + two bytes of pixel data = 3 bytes total
		 * etc.
		 */
		Deflater deflater = new Deflater(compressionLevel);
		deflater.setStrategy(strategy);
		// Deflater is built without nowrap, so the output has the zlib framing that IDAT requires.
		DeflaterOutputStream dos = new DeflaterOutputStream(ch, deflater);
		dos.write(pixels, 0, rowBytes * height);
		// Closing finishes the deflate stream and calls ch.close(), which emits the remaining
		// buffered IDAT data. out itself stays open.
		dos.close();

		/*
		 * 12.9 IEND Image trailer
		 *  The IEND chunk must appear LAST. It marks the end of the PNG datastream.
		 *  The chunk's data field is empty.
		 */
		ch.beginChunk(IEND);
		ch.endChunk();

		/*
		 * Closes or flushes the stream
		 */
		if (close) {
			out.close();
		}
		else {
			out.flush();
		}

		return this;
	}
}
