package com.gartera.timesheet.voice;

import static org.junit.Assert.*;

import org.junit.Test;

import peg.runtime.PegParser;
import peg.runtime.TextInput;

/** The three grammars on the parser runtime: ordered choice with backtracking, not-predicates, the end of input, the captured text. */
public class SpeechGrammarTest {

	private static CommandState parse(PegParser parser, String text) {
		return parser.parse(new TextInput(text)) ? (CommandState) parser.getContext() : null;
	}

	/** A value runs until a !-predicate sees the next part (client, description); each part is captured as said. */
	@Test
	public void predicatesEndEachValue() {
		CommandState state = parse(new SpeechCommandParser(), "start work on the project big house for client acme inc with a note walls painted");
		assertEquals(CommandState.COMMAND_BEGIN_TASK, state.command);
		assertEquals("big house", state.project);
		assertEquals("acme inc", state.client);
		assertEquals("walls painted", state.description);
		state = parse(new VoiceCommandParser(), "beende projekt haus für kunde müller");
		assertEquals(CommandState.COMMAND_END_TASK, state.command);
		assertEquals("haus", state.project);
		assertEquals("müller", state.client);
		state = parse(new SpeechParser(), "tagga projekt hus med etikett brådskande");
		assertEquals(CommandState.COMMAND_TAG, state.command);
		assertEquals("hus", state.project);
		assertEquals("brådskande", state.tag);
	}

	/** A failed alternative gives its input back: "start break" is refused as a task and taken as a break. */
	@Test
	public void rejectedAlternativeBacktracks() {
		CommandState state = parse(new SpeechCommandParser(), "start break on project alpha");
		assertEquals(CommandState.COMMAND_BEGIN_BREAK, state.command);
		assertEquals("alpha", state.project);
		assertEquals(CommandState.COMMAND_END_BREAK, parse(new VoiceCommandParser(), "weiter mit projekt alpha").command);
		assertEquals(CommandState.COMMAND_END_BREAK, parse(new SpeechParser(), "sluta rast projekt alpha").command);
	}

	/** A phrase with no command word or no project is refused, in each language. */
	@Test
	public void incompletePhrasesAreRefused() {
		assertNull(parse(new SpeechCommandParser(), "play some music"));
		assertNull(parse(new SpeechCommandParser(), "start work on project"));
		assertNull(parse(new VoiceCommandParser(), "starte"));
		assertNull(parse(new SpeechParser(), "starta projekt"));
	}
}
