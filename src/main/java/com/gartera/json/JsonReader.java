/*
 * Turns UTF-8 JSON into tokens with one character of lookahead held in ahead. scan skips
 * whitespace and one comma, classifies the next token and stores a string, name or scalar in
 * value; a quoted string becomes a name only when a colon follows it. The pending flag tells
 * whether the current token is still unconsumed: next sets it and expect clears it. readValue
 * builds whole values as lists and insertion-ordered maps.
 */
package com.gartera.json;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON (UTF-8) as a stream of tokens: 1 null, 2 boolean, 3 number, 4 string, 5 '[', 6 ']', 7 '{',
 * 8 name, 9 '}', -1 end of input.
 * next() moves to the following token; expect(type) requires the token it stands on and consumes it.
 * peek() shows the token to consume next and steps into an array or object whose start it stands on;
 * consume(type) is expect(type). nextValue() reads the whole value after the current name.
 */
public class JsonReader implements Closeable
{
	private static final int NULL = 1, BOOLEAN = 2, NUMBER = 3, STRING = 4, BEGIN_ARRAY = 5, END_ARRAY = 6,
			BEGIN_OBJECT = 7, NAME = 8, END_OBJECT = 9, EOF = -1;

	private final Reader reader;
	// one character read ahead, or -2
	private int ahead = -2;
	private int token;
	// the current token is still to be consumed
	private boolean pending;
	// the name or value of the current token
	private Object value;

	public JsonReader(InputStream in)
	{
		reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
	}

	/**
	 * Returns the pushed-back character first, if there is one, and otherwise reads from the
	 * stream.
	 */
	private int read() throws IOException
	{
		int c = ahead;
		if (c == -2)
			return reader.read();
		ahead = -2;
		return c;
	}

	private int readNonSpace() throws IOException
	{
		int c;
		do
			c = read();
		while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
		return c;
	}

	private int scan() throws IOException
	{
		int c = readNonSpace();
		// A single comma before any token is skipped.
		if (c == ',')
			c = readNonSpace();
		switch (c)
		{
		case -1:
			return token = EOF;
		case '[':
			return token = BEGIN_ARRAY;
		case ']':
			return token = END_ARRAY;
		case '{':
			return token = BEGIN_OBJECT;
		case '}':
			return token = END_OBJECT;
		case '"':
			value = readString();
			// Looks past whitespace after the string; a colon makes it a name and is consumed,
			// while any other character is pushed back.
			c = readNonSpace();
			if (c == ':')
				return token = NAME;
			ahead = c;
			return token = STRING;
		}
		StringBuilder sb = new StringBuilder();
		// Gathers lowercase letters, digits, signs, dots and E; the first other character is
		// pushed back.
		for (; c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '+' || c == '.' || c == 'E'; c = read())
			sb.append((char)c);
		ahead = c;
		String word = sb.toString();
		if (word.equals("null"))
		{
			value = null;
			return token = NULL;
		}
		if (word.equals("true") || word.equals("false"))
		{
			value = Boolean.valueOf(word);
			return token = BOOLEAN;
		}
		try
		{
			// Whole numbers become Long and others Double: "-12" gives Long -12 and "1.5E3" gives
			// Double 1500.0; any other word fails here.
			value = word.matches("-?\\d+") ? (Object)Long.valueOf(word) : Double.valueOf(word);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Illegal JSON at \"" + word + (char)c + "\"");
		}
		return token = NUMBER;
	}

	private String readString() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (int c; (c = read()) != '"';)
		{
			if (c == -1)
				throw new EOFException("Unterminated string");
			if (c == '\\')
			{
				// Escapes other than b, f, n, r, t and u keep the escaped character, so an escaped
				// quote or backslash stands for itself.
				switch (c = read())
				{
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; ++i)
						hex[i] = (char)read();
					// The four hex digits give one UTF-16 unit.
					c = Integer.parseInt(new String(hex), 16);
					break;
				}
			}
			sb.append((char)c);
		}
		return sb.toString();
	}

	private Object readValue(int type) throws IOException
	{
		switch (type)
		{
		case NULL:
		case BOOLEAN:
		case NUMBER:
		case STRING:
			return value;
		case BEGIN_ARRAY:
			List list = new ArrayList();
			// Reads values until a closing bracket, each starting from the token just scanned.
			while (scan() != END_ARRAY)
				list.add(readValue(token));
			return list;
		case BEGIN_OBJECT:
			Map map = new LinkedHashMap();
			while (scan() == NAME)
				map.put(value, readValue(scan()));
			// Any token other than a closing brace after the members fails below.
			if (token == END_OBJECT)
				return map;
		}
		throw new IOException("Unexpected JSON token " + token);
	}

	public int next() throws IOException
	{
		// Marks the new token as not yet consumed.
		pending = true;
		return scan();
	}

	public int peek() throws IOException
	{
		// A consumed token is replaced; an unconsumed [ or { is stepped over, so the first token
		// inside is returned.
		if (!pending || token == BEGIN_ARRAY || token == BEGIN_OBJECT)
			next();
		return token;
	}

	public JsonReader expect(int type) throws IOException
	{
		// Reads a new token first only if the current one was already consumed.
		if (!pending)
			next();
		if (token != type)
			throw new IOException("Expected JSON token " + type + " but found " + token);
		pending = false;
		return this;
	}

	public JsonReader expectNext(int type) throws IOException
	{
		next();
		return expect(type);
	}

	public JsonReader consume(int type) throws IOException
	{
		return expect(type);
	}

	public boolean isName(String name)
	{
		// value holds the name only while the current token is a name.
		return token == NAME && name.equals(value);
	}

	public boolean nameEquals(String name)
	{
		return isName(name);
	}

	public Object nextValue() throws IOException
	{
		// Marks the name as consumed and reads the value after it in full, ending on that value's
		// last token.
		pending = false;
		return readValue(scan());
	}

	public void close() throws IOException
	{
		reader.close();
	}
}
