/*
 * Exercises JsonReader in two reading styles: advancing with next and expectNext, and looking
 * ahead with peek and consume. Both tests skip unwanted members with nextValue.
 */
package com.gartera.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JsonReaderTest {

	private static JsonReader reader(String json) throws IOException {
		return new JsonReader(new ByteArrayInputStream(json.getBytes("UTF-8")));
	}

	// As IssueFetchTask reads one issue
	@Test
	public void readsAnObjectWithNextAndExpect() throws IOException {
		// The extra member nests objects, arrays, null and true, all discarded by the final
		// nextValue branch.
		JsonReader jr = reader("{\"id\": 42, \"extra\": {\"a\": [1, {\"b\": null}], \"c\": true},"
				+ " \"summary\": \"Tab\\there \\\"\\u00e9\\\"\", \"labels\": [\"Type-Defect\", \"Priority-High\"], \"stars\": -3}\n");
		long id = 0, stars = 0;
		String summary = null;
		List<String> labels = null;
		jr.expectNext(7);
		// The loop ends on the first token from next() other than 8, which expect(9) then checks.
		while (jr.next() == 8) {
			if (jr.isName("id"))
				id = ((Number)jr.nextValue()).longValue();
			else if (jr.isName("summary"))
				summary = (String)jr.nextValue();
			else if (jr.isName("labels"))
				labels = (List<String>)jr.nextValue();
			else if (jr.isName("stars"))
				stars = ((Number)jr.nextValue()).longValue();
			else
				jr.nextValue();
		}
		jr.expect(9).expectNext(-1);
		assertEquals(42, id);
		// The JSON escapes for tab, quote and the u00e9 code point are decoded into the characters
		// themselves.
		assertEquals("Tab\there \"\u00e9\"", summary);
		assertEquals(Arrays.asList("Type-Defect", "Priority-High"), labels);
		assertEquals(-3, stars);
	}

	// As CommentListAdapter reads a page of comments
	@Test
	public void readsAnArrayOfObjectsWithPeekAndConsume() throws IOException {
		JsonReader reader = reader("[{\"id\":1,\"content\":\"first\",\"when\":1.5e3},{},{\"id\":2,\"content\":\"second\"}]");
		List<String> contents = new ArrayList<String>();
		long ids = 0;
		reader.expect(5);
		// peek looks ahead without consuming, so the empty object leaves the inner loop at once
		// and adds a null content.
		while (reader.peek() == 7) {
			String content = null;
			while (reader.peek() == 8) {
				if (reader.nameEquals("id"))
					ids += ((Number)reader.nextValue()).longValue();
				else if (reader.nameEquals("content"))
					content = (String)reader.nextValue();
				else
					reader.nextValue();
			}
			reader.consume(9);
			contents.add(content);
		}
		reader.consume(6).expect(-1);
		assertEquals(Arrays.asList("first", null, "second"), contents);
		// Ids 1 and 2 sum to 3; the when member, 1.5e3, is skipped.
		assertEquals(3, ids);
	}

	@Test
	public void unexpectedTokenFails() throws IOException {
		JsonReader jr = reader("[{\"id\":1}]");
		try {
			// The same kind of array input that the other test opens with expect(5) must fail here
			// when 7 is demanded first.
			jr.expectNext(7);
			fail();
		} catch (IOException expected) {
		}
	}
}
