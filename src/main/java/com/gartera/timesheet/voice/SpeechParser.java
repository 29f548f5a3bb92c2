/*
 * Parses a spoken command into the shared CommandState using hand-written PEG-style rules: each
 * parseX method opens a rule with begin and closes it with accept or reject, optional parts are
 * calls whose result is ignored, and not-predicates are built with beginPredicate. parse resets
 * the state, then parseSpeech tries six command forms in a fixed order and requires the input to
 * end after the one that matches. Value rules consume one character at a time until a following
 * clause would match, then copy their text into the state. The winning command rule sets the
 * command code last.
 */
package com.gartera.timesheet.voice;

import peg.runtime.PegParser;
import peg.runtime.PegSemantics;
import peg.runtime.PegSource;

public class SpeechParser extends PegParser {

	/**
	 * One state object is shared by every rule and reused across parse calls; parse resets it
	 * before each run.
	 */
	final CommandState state = new CommandState();

	/**
	 * Links the state back to this parser and installs it as the semantics object, so both are
	 * wired before parse is called.
	 */
	public SpeechParser() {
		this.state.parser = this;
		this.semantics = state;
	}

	/**
	 * The parseSpaceX helpers pair leading whitespace with one rule and succeed only if both
	 * match; callers ignore the result to make the pair optional, as with the ' med' after the
	 * continue keyword.
	 */
	private boolean parseSpaceMed() {
		begin("");
		if (parseSpace()) {
			if (parseMed())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseSpaceTill() {
		begin("");
		if (parseSpace()) {
			if (parseTill())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Shared tail of the begin and end task and break commands: an optional task phrase, an
	 * optional project label, then required whitespace and a project value, then an optional
	 * client clause and an optional description clause, in that order. Because a project value is
	 * required, a bare keyword fails.
	 */
	private boolean parseStatePostKeyword() {
		begin("StatePostKeyword");
		parseSpaceWorkOnTask();
		parseSpaceProjectLabels();
		if (parseSpace()) {
			if (parseStateProjectValue()) {
				parseStateClient();
				parseStateDescription();
				return accept();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseSpaceWorkOnTask() {
		begin("");
		if (parseSpace()) {
			if (parseWorkOnTask())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseSpaceProjectLabels() {
		begin("");
		if (parseSpace()) {
			if (parseProjectLabels())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * The client clause is whitespace, 'för', an optional client label, whitespace and the value.
	 * It is also run as a lookahead from the project value rule, and that lookahead decides where
	 * the project text stops.
	 */
	private boolean parseStateClient() {
		begin("StateClient");
		if (parseSpace()) {
			if (parseFor()) {
				parseSpaceClientLabels();
				if (parseSpace()) {
					if (parseStateClientValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseSpaceClientLabels() {
		begin("");
		if (parseSpace()) {
			if (parseClientLabels())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * The description clause is opened by 'med'. Its value runs to the end of the input, so it
	 * must come last in a command.
	 */
	private boolean parseStateDescription() {
		begin("StateDescription");
		if (parseSpace()) {
			if (parseMed()) {
				parseSpaceDescriptionLabels();
				if (parseSpace()) {
					if (parseStateDescriptionValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseSpaceDescriptionLabels() {
		begin("");
		if (parseSpace()) {
			if (parseDescriptionLabels())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Consumes at least one character, each only where no client or description clause could
	 * start, so the project is the text up to such a clause or the end. For example, on 'alfa för
	 * kund beta' the loop stops before ' för'.
	 */
	private boolean parseStateProjectValue() {
		begin("StateProjectValue");
		if (parseProjectValueItem()) {
			while (parseProjectValueItem()) {
			}
			state.captureProject();
			return accept();
		}
		return reject();
	}

	private boolean parseProjectValueItem() {
		begin("");
		if (parseNotClientOrDescription()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Succeeds only when neither clause parses at this position. The lookahead runs the full
	 * clause rules, including their capture calls.
	 */
	private boolean parseNotClientOrDescription() {
		beginPredicate("", "not StateClient / StateDescription");
		if (parseClientOrDescription()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	/**
	 * The client clause is tried before the description clause; either one ends the project value.
	 */
	private boolean parseClientOrDescription() {
		begin("");
		if (parseStateClient())
			return acceptInner();
		if (parseStateDescription())
			return acceptInner();
		return rejectInner();
	}

	/**
	 * Uses the same character loop as the project value, but only a description clause ends it,
	 * because the client clause comes after the project and before the description.
	 */
	private boolean parseStateClientValue() {
		begin("StateClientValue");
		if (parseClientValueItem()) {
			while (parseClientValueItem()) {
			}
			state.captureClient();
			return accept();
		}
		return reject();
	}

	private boolean parseClientValueItem() {
		begin("");
		if (parseNotDescription()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseNotDescription() {
		beginPredicate("", "not StateDescription");
		if (parseStateDescription()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	/**
	 * Takes every remaining character, which is why parseSpeech's end-of-input check still passes
	 * after a description.
	 */
	private boolean parseStateDescriptionValue() {
		begin("StateDescriptionValue");
		if (nextAny()) {
			while (nextAny()) {
			}
			state.captureDescription();
			return accept();
		}
		return reject();
	}

	/**
	 * A description label comes first, then the same optional task and project phrases, a required
	 * project value, an optional client clause and a required description clause. The Describe*
	 * rules copy the StatePostKeyword clause rules, so a change to one clause form needs the
	 * matching edit in each copy.
	 */
	private boolean parseDescribeCommand() {
		begin("DescribeCommand");
		if (parseDescriptionLabels()) {
			parseSpaceWorkOnTask();
			parseSpaceProjectLabels();
			if (parseSpace()) {
				if (parseDescribeProjectValue()) {
					parseDescribeClient();
					if (parseDescribeDescription()) {
						state.setDescribeCommand();
						return accept();
					}
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseDescribeClient() {
		begin("DescribeClient");
		if (parseSpace()) {
			if (parseFor()) {
				parseSpaceClientLabels();
				if (parseSpace()) {
					if (parseDescribeClientValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseDescribeDescription() {
		begin("DescribeDescription");
		if (parseSpace()) {
			if (parseMed()) {
				parseSpaceDescriptionLabels();
				if (parseSpace()) {
					if (parseDescribeDescriptionValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseDescribeProjectValue() {
		begin("DescribeProjectValue");
		if (parseDescribeProjectValueItem()) {
			while (parseDescribeProjectValueItem()) {
			}
			state.captureProject();
			return accept();
		}
		return reject();
	}

	private boolean parseDescribeProjectValueItem() {
		begin("");
		if (parseNotDescribeClientOrDescription()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseNotDescribeClientOrDescription() {
		beginPredicate("", "not DescribeClient / DescribeDescription");
		if (parseDescribeClientOrDescription()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	private boolean parseDescribeClientOrDescription() {
		begin("");
		if (parseDescribeClient())
			return acceptInner();
		if (parseDescribeDescription())
			return acceptInner();
		return rejectInner();
	}

	private boolean parseDescribeClientValue() {
		begin("DescribeClientValue");
		if (parseDescribeClientValueItem()) {
			while (parseDescribeClientValueItem()) {
			}
			state.captureClient();
			return accept();
		}
		return reject();
	}

	private boolean parseDescribeClientValueItem() {
		begin("");
		if (parseNotDescribeDescription()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Labels are tried in order: the 'etikett' forms, the 'mark'/'märk' forms, then 'tagg'.
	 */
	private boolean parseTagLabels() {
		begin("TagLabels");
		if (parseEtikett())
			return accept();
		if (parseMarkera())
			return accept();
		if (parseTagg())
			return accept();
		return reject();
	}

	/**
	 * Matches one or more characters from space, tab, CR, LF and form feed; every multi-word rule
	 * needs it between words.
	 */
	private boolean parseSpace() {
		begin("Space");
		if (nextCharIn(" \t\r\n\f")) {
			while (nextCharIn(" \t\r\n\f")) {
			}
			return accept();
		}
		return reject();
	}

	/**
	 * Matches 'arbet' followed by 'e' with an optional 't', or by 'a' with an optional 'r':
	 * 'arbete', 'arbetet', 'arbeta', 'arbetar'.
	 */
	private boolean parseArbete() {
		begin("ARBETE");
		if (nextString("arbet")) {
			if (parseArbeteEt())
				return accept();
			if (parseAr())
				return accept();
			return reject();
		}
		return reject();
	}

	private boolean parseArbeteEt() {
		begin("");
		if (nextChar('e')) {
			nextChar('t');
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseAr() {
		begin("");
		if (nextChar('a')) {
			nextChar('r');
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseAnledning() {
		begin("ANLEDNING");
		if (nextString("anledning"))
			return accept();
		return reject();
	}

	/**
	 * Matches 'beskriv' plus an optional tail of 'a', or 'ning' with an optional 'en': 'beskriv',
	 * 'beskriva', 'beskrivning', 'beskrivningen'.
	 */
	private boolean parseBeskrivning() {
		begin("BESKRIVNING");
		if (nextString("beskriv")) {
			parseBeskrivningTail();
			return accept();
		}
		return reject();
	}

	private boolean parseBeskrivningTail() {
		begin("");
		if (nextChar('a'))
			return acceptInner();
		if (parseNing())
			return acceptInner();
		return rejectInner();
	}

	private boolean parseNing() {
		begin("");
		if (nextString("ning")) {
			nextString("en");
			return acceptInner();
		}
		return rejectInner();
	}

	/**
	 * Matches an optional 'på' prefix, then 'börja' and at most one of n, r, t, for example
	 * 'börja', 'börjar' or 'påbörjat'.
	 */
	private boolean parseBorja() {
		begin("BORJA");
		nextString("p\u00e5");
		if (nextString("b\u00F6rja")) {
			nextCharIn("nrt");
			return accept();
		}
		return reject();
	}

	private boolean parseEn() {
		begin("EN");
		if (nextString("en"))
			return accept();
		return reject();
	}

	/**
	 * Matches 'etikett', optionally followed by 'er' and then an optional 'a': 'etikett',
	 * 'etiketter', 'etikettera'.
	 */
	private boolean parseEtikett() {
		begin("ETIKETT");
		if (nextString("etikett")) {
			parseEtikettTail();
			return accept();
		}
		return reject();
	}

	private boolean parseEtikettTail() {
		begin("");
		if (nextString("er")) {
			nextChar('a');
			return acceptInner();
		}
		return rejectInner();
	}

	/**
	 * Matches 'fortsätt' with an optional 'a' or 'er'.
	 */
	private boolean parseFortsatt() {
		begin("FORTSATT");
		if (nextString("forts\u00E4tt")) {
			parseFortsattTail();
			return accept();
		}
		return reject();
	}

	private boolean parseFortsattTail() {
		begin("");
		if (nextChar('a'))
			return acceptInner();
		if (nextString("er"))
			return acceptInner();
		return rejectInner();
	}

	private boolean parseFor() {
		begin("FOR");
		if (nextString("f\u00F6r"))
			return accept();
		return reject();
	}

	private boolean parseI() {
		begin("I");
		if (nextChar('i'))
			return accept();
		return reject();
	}

	/**
	 * Matches 'jobb' with an optional 'a'. The same rule serves as a task word and as a project
	 * label.
	 */
	private boolean parseJobb() {
		begin("JOBB");
		if (nextString("jobb")) {
			nextChar('a');
			return accept();
		}
		return reject();
	}

	/**
	 * Matches 'klient' with an optional 'en'; parseKund below follows the same pattern for 'kund'.
	 */
	private boolean parseKlient() {
		begin("KLIENT");
		if (nextString("klient")) {
			nextString("en");
			return accept();
		}
		return reject();
	}

	private boolean parseKund() {
		begin("KUND");
		if (nextString("kund")) {
			nextString("en");
			return accept();
		}
		return reject();
	}

	/**
	 * Matches 'mark' only when it is followed by 'er' and then 'a' or 'ing' ('markera',
	 * 'markering'); otherwise it matches 'märk' followed by 'e' or 'ning'.
	 */
	private boolean parseMarkera() {
		begin("MARKERA");
		if (parseMarkeraWord())
			return accept();
		if (parseMarkWord())
			return accept();
		return reject();
	}

	private boolean parseMarkeraWord() {
		begin("");
		if (nextString("mark")) {
			if (nextString("er")) {
				if (nextChar('a'))
					return acceptInner();
				if (nextString("ing"))
					return acceptInner();
				return rejectInner();
			}
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseMarkWord() {
		begin("");
		if (nextString("m\u00E4rk")) {
			if (nextChar('e'))
				return acceptInner();
			if (nextString("ning"))
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseMed() {
		begin("MED");
		if (nextString("med"))
			return accept();
		return reject();
	}

	private boolean parseNotering() {
		begin("NOTERING");
		if (nextString("noter")) {
			if (nextChar('a'))
				return accept();
			if (nextString("ing"))
				return accept();
			return reject();
		}
		return reject();
	}

	private boolean parsePa() {
		begin("PA");
		if (nextString("p\u00E5"))
			return accept();
		return reject();
	}

	private boolean parseNotDescribeDescription() {
		beginPredicate("", "not DescribeDescription");
		if (parseDescribeDescription()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	private boolean parseDescribeDescriptionValue() {
		begin("DescribeDescriptionValue");
		if (nextAny()) {
			while (nextAny()) {
			}
			state.captureDescription();
			return accept();
		}
		return reject();
	}

	/**
	 * A tag label comes first, then optional task and project phrases, a required project value,
	 * an optional client clause and a required tag clause.
	 */
	private boolean parseTagCommand() {
		begin("TagCommand");
		if (parseTagLabels()) {
			parseSpaceWorkOnTask();
			parseSpaceProjectLabels();
			if (parseSpace()) {
				if (parseTagProjectValue()) {
					parseTagClient();
					if (parseTagTag()) {
						state.setTagCommand();
						return accept();
					}
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseTagClient() {
		begin("TagClient");
		if (parseSpace()) {
			if (parseFor()) {
				parseSpaceClientLabels();
				if (parseSpace()) {
					if (parseTagClientValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	/**
	 * The tag clause is opened by 'med' or 'som', then takes an optional tag label, whitespace and
	 * a value that runs to the end of the input.
	 */
	private boolean parseTagTag() {
		begin("TagTag");
		if (parseSpace()) {
			if (parseMed() || parseSom()) {
				parseSpaceTagLabels();
				if (parseSpace()) {
					if (parseTagTagValue())
						return accept();
					return reject();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseSpaceTagLabels() {
		begin("");
		if (parseSpace()) {
			if (parseTagLabels())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Here the project text ends where a tag clause could start, so ' med' or ' som' followed by
	 * more words ends the project.
	 */
	private boolean parseTagProjectValue() {
		begin("TagProjectValue");
		if (parseTagProjectValueItem()) {
			while (parseTagProjectValueItem()) {
			}
			state.captureProject();
			return accept();
		}
		return reject();
	}

	private boolean parseTagProjectValueItem() {
		begin("");
		if (parseNotTagClientOrTag()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseNotTagClientOrTag() {
		beginPredicate("", "not TagClient / TagTag");
		if (parseTagClientOrTag()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	private boolean parseTagClientOrTag() {
		begin("");
		if (parseTagClient())
			return acceptInner();
		if (parseTagTag())
			return acceptInner();
		return rejectInner();
	}

	private boolean parseTagClientValue() {
		begin("TagClientValue");
		if (parseTagClientValueItem()) {
			while (parseTagClientValueItem()) {
			}
			state.captureClient();
			return accept();
		}
		return reject();
	}

	private boolean parseTagClientValueItem() {
		begin("");
		if (parseNotTagTag()) {
			if (nextAny())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseNotTagTag() {
		beginPredicate("", "not TagTag");
		if (parseTagTag()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	private boolean parseTagTagValue() {
		begin("TagTagValue");
		if (nextAny()) {
			while (nextAny()) {
			}
			state.captureTag();
			return accept();
		}
		return reject();
	}

	/**
	 * Accepts either an 'arbete' or 'jobb' form with an optional ' med' or ' på', itself
	 * optionally followed by ' uppgift' and ' i', or 'uppgift' with an optional ' i'.
	 */
	private boolean parseWorkOnTask() {
		begin("WorkOnTask");
		if (parseWorkOnTaskHead())
			return accept();
		if (parseWorkOnTaskTail())
			return accept();
		return reject();
	}

	private boolean parseWorkOnTaskHead() {
		begin("");
		if (parseArbete() || parseJobb()) {
			parseTaskClause();
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseWorkOnTaskTail() {
		begin("");
		if (parseUppgift()) {
			parseSpaceI();
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseTaskClause() {
		begin("");
		if (parseSpace()) {
			if (parseMed() || parsePa()) {
				parseTaskSuffix();
				return acceptInner();
			}
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseSpaceI() {
		begin("");
		if (parseSpace()) {
			if (parseI())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseTaskSuffix() {
		begin("");
		if (parseSpace()) {
			if (parseUppgift()) {
				parseSpaceI();
				return acceptInner();
			}
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseBeginKeywords() {
		begin("BeginKeywords");
		if (parseBorja())
			return accept();
		if (parseStart())
			return accept();
		return reject();
	}

	private boolean parseEndKeywords() {
		begin("EndKeywords");
		if (parseSlut())
			return accept();
		if (parseStopp())
			return accept();
		return reject();
	}

	private boolean parsePauseKeywords() {
		begin("PauseKeywords");
		if (parsePaus())
			return accept();
		if (parseRast())
			return accept();
		return reject();
	}

	/**
	 * Accepts 'jobb'/'jobba' or 'projekt'/'projektet'.
	 */
	private boolean parseProjectLabels() {
		begin("ProjectLabels");
		if (parseJobb())
			return accept();
		if (parseProjekt())
			return accept();
		return reject();
	}

	private boolean parseClientLabels() {
		begin("ClientLabels");
		if (parseKlient())
			return accept();
		if (parseKund())
			return accept();
		return reject();
	}

	/**
	 * Five label rules are tried in order. Each succeeds only on a complete form; for example,
	 * 'noter' must be followed by 'a' or 'ing'.
	 */
	private boolean parseDescriptionLabels() {
		begin("DescriptionLabels");
		if (parseAnledning())
			return accept();
		if (parseBeskrivning())
			return accept();
		if (parseNotering())
			return accept();
		if (parseSammanfattning())
			return accept();
		if (parseSummera())
			return accept();
		return reject();
	}

	/**
	 * Matches 'paus' with an optional 'a'.
	 */
	private boolean parsePaus() {
		begin("PAUS");
		if (nextString("paus")) {
			nextChar('a');
			return accept();
		}
		return reject();
	}

	private boolean parseProjekt() {
		begin("PROJEKT");
		if (nextString("projekt")) {
			nextString("et");
			return accept();
		}
		return reject();
	}

	private boolean parseRast() {
		begin("RAST");
		if (nextString("rast"))
			return accept();
		return reject();
	}

	private boolean parseSammanfattning() {
		begin("SAMMANFATTNING");
		if (nextString("sammanfatt")) {
			if (nextChar('a'))
				return accept();
			if (nextString("ning"))
				return accept();
			return reject();
		}
		return reject();
	}

	/**
	 * Matches an optional 'av' prefix, then 'slut', then an optional 'a' followed by an optional
	 * 'd' or 'r': 'slut', 'sluta', 'slutad', 'slutar', 'avslutar'.
	 */
	private boolean parseSlut() {
		begin("SLUT");
		nextString("av");
		if (nextString("slut")) {
			parseSlutTail();
			return accept();
		}
		return reject();
	}

	private boolean parseSlutTail() {
		begin("");
		if (nextChar('a')) {
			parseSlutEnd();
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseSlutEnd() {
		begin("");
		if (nextChar('d'))
			return acceptInner();
		if (nextChar('r'))
			return acceptInner();
		return rejectInner();
	}

	private boolean parseSom() {
		begin("SOM");
		if (nextString("som"))
			return accept();
		return reject();
	}

	/**
	 * Matches 'start' and reuses parseAr for an optional 'a' then 'r': 'start', 'starta',
	 * 'startar'. parseStopp and parseTagg use the same suffix.
	 */
	private boolean parseStart() {
		begin("START");
		if (nextString("start")) {
			parseAr();
			return accept();
		}
		return reject();
	}

	private boolean parseStopp() {
		begin("STOPP");
		if (nextString("stopp")) {
			parseAr();
			return accept();
		}
		return reject();
	}

	/**
	 * After 'summ', 'a' is tried before 'era', so this matches 'summa' or 'summera'.
	 */
	private boolean parseSummera() {
		begin("SUMMERA");
		if (nextString("summ")) {
			if (nextChar('a') || nextString("era"))
				return accept();
			return reject();
		}
		return reject();
	}

	private boolean parseTagg() {
		begin("TAGG");
		if (nextString("tagg")) {
			parseAr();
			return accept();
		}
		return reject();
	}

	private boolean parseTill() {
		begin("TILL");
		if (nextString("till"))
			return accept();
		return reject();
	}

	/**
	 * Matches 'uppgift' with an optional 'er'.
	 */
	private boolean parseUppgift() {
		begin("UPPGIFT");
		if (nextString("uppgift")) {
			nextString("er");
			return accept();
		}
		return reject();
	}

	/**
	 * Matches 'åter' followed by an optional 'gå' with an optional 'r'.
	 */
	private boolean parseAterga() {
		begin("ATERGA");
		if (nextString("\u00E5ter")) {
			parseAtergaTail();
			return accept();
		}
		return reject();
	}

	private boolean parseAtergaTail() {
		begin("");
		if (nextString("g\u00E5")) {
			nextChar('r');
			return acceptInner();
		}
		return rejectInner();
	}

	/**
	 * Tries the command rules in order and accepts only when the input is fully consumed. Order
	 * matters: the begin and end task rules refuse a following pause keyword, so 'börja paus …'
	 * and 'slut rast …' fall through to the break rules instead of being read as tasks.
	 */
	private boolean parseSpeech() {
		begin("Speech");
		if (parseBeginTaskCommand() || parseEndTaskCommand() || parseBeginBreakCommand() || parseEndBreakCommand() || parseDescribeCommand() || parseTagCommand()) {
			if (atEnd())
				return accept();
			return reject();
		}
		return reject();
	}

	/**
	 * setBeginTaskCommand runs only after the keyword, guard and full tail have parsed, so a
	 * failed attempt never sets the command code.
	 */
	private boolean parseBeginTaskCommand() {
		begin("BeginTaskCommand");
		if (parseBeginKeywords()) {
			if (parseNotSpacePauseKeywords()) {
				if (parseStatePostKeyword()) {
					state.setBeginTaskCommand();
					return accept();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	/**
	 * Rejects when whitespace and a pause keyword follow, which keeps break phrases out of the
	 * task commands.
	 */
	private boolean parseNotSpacePauseKeywords() {
		beginPredicate("", "not Space PauseKeywords");
		if (parseSpacePauseKeywords()) {
			return rejectPredicate();
		}
		return acceptPredicate();
	}

	private boolean parseSpacePauseKeywords() {
		begin("");
		if (parseSpace()) {
			if (parsePauseKeywords())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseEndTaskCommand() {
		begin("EndTaskCommand");
		if (parseEndKeywords()) {
			if (parseNotSpacePauseKeywords()) {
				if (parseStatePostKeyword()) {
					state.setEndTaskCommand();
					return accept();
				}
				return reject();
			}
			return reject();
		}
		return reject();
	}

	/**
	 * Opens with a bare 'paus'/'rast' word, or with a begin keyword, an optional ' en' and a pause
	 * keyword. Either way the StatePostKeyword tail, including a project value, must follow.
	 */
	private boolean parseBeginBreakCommand() {
		begin("BeginBreakCommand");
		if (parsePauseKeywords() || parseBeginBreakTail()) {
			if (parseStatePostKeyword()) {
				state.setBeginBreakCommand();
				return accept();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseBeginBreakTail() {
		begin("");
		if (parseBeginKeywords()) {
			parseSpaceEn();
			if (parseSpace()) {
				if (parsePauseKeywords()) {
					parseSpaceTarget();
					return acceptInner();
				}
				return rejectInner();
			}
			return rejectInner();
		}
		return rejectInner();
	}

	private boolean parseSpaceEn() {
		begin("");
		if (parseSpace()) {
			if (parseEn())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * An optional connector after the pause word: 'för', 'i' or 'med'.
	 */
	private boolean parseSpaceTarget() {
		begin("");
		if (parseSpace()) {
			if (parseFor() || parseI() || parseMed())
				return acceptInner();
			return rejectInner();
		}
		return rejectInner();
	}

	/**
	 * Accepts three openings: 'fortsätt' with an optional ' med', 'åter' forms with an optional '
	 * till', or an end keyword followed by whitespace and 'rast'.
	 */
	private boolean parseEndBreakCommand() {
		begin("EndBreakCommand");
		if (parseFortsattClause() || parseAtergaClause() || parseEndBreakTail()) {
			if (parseStatePostKeyword()) {
				state.setEndBreakCommand();
				return accept();
			}
			return reject();
		}
		return reject();
	}

	private boolean parseFortsattClause() {
		begin("");
		if (parseFortsatt()) {
			parseSpaceMed();
			return acceptInner();
		}
		return rejectInner();
	}

	private boolean parseAtergaClause() {
		begin("");
		if (parseAterga()) {
			parseSpaceTill();
			return acceptInner();
		}
		return rejectInner();
	}

	/**
	 * All three parts are required here; nothing in this rule is optional.
	 */
	private boolean parseEndBreakTail() {
		begin("");
		if (parseEndKeywords())
			if (parseSpace())
				if (parseRast())
					return acceptInner();
				else
					return rejectInner();
			else
				return rejectInner();
		else
			return rejectInner();
	}

	public CommandState getState() {
		return state;
	}

	/**
	 * Re-initialises the input and clears the state before each run, so fields from a previous
	 * command do not carry over. When no command matches, the result of failure() is returned
	 * instead of a plain false.
	 */
	@Override
	public boolean parse(PegSource input) {
		super.init(input);
		state.reset();
		return parseSpeech() || failure();
	}

	/**
	 * Returns the same object as getState, typed as the runtime's semantics class.
	 */
	@Override
	public PegSemantics getContext() {
		return getState();
	}

}
