/*
 * Parses one spoken command string into a CommandState by recursive descent, one private method
 * per grammar rule. parse re-initialises the PegParser base and resets the CommandState, then
 * parseSpeech tries six command shapes in a fixed order and demands end of input. Named rules call
 * begin with their name and finish with accept or reject, unnamed helper groups use an empty name
 * with acceptInner or rejectInner, and lookaheads use beginPredicate with acceptPredicate or
 * rejectPredicate. Value rules consume single characters with nextAny until a lookahead sees the
 * next clause, then call a capture method on the shared CommandState, and each command rule
 * finally calls its set...Command method.
 */
package com.gartera.timesheet.voice;

import peg.runtime.PegParser;
import peg.runtime.PegSemantics;
import peg.runtime.PegSource;

public class VoiceCommandParser extends PegParser {

	/**
	 * The single CommandState for this parser; the constructor also installs it as the base
	 * class's semantics, so getActions and getContext return this same object.
	 */
	final CommandState actions = new CommandState();

	//StatePostKeyword → (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space StateProjectValue StateClient? StateDescription?
	private boolean parseStatePostKeyword () {
		// The optional prefixes are called without checking their result, so "start projekt alpha"
		// and "start alpha" both reach the project value; only the space and a non-empty project
		// value are required, and the client and description clauses after it are optional.
		begin("StatePostKeyword");
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space StateProjectValue
		if (!parseSpace())
			return reject();
		// Where the project value ends is decided by lookahead for a client or description clause,
		// not by a word count.
		if (!parseStateProjectValue())
			return reject();
		//StateClient
		parseStateClient();
		//StateDescription
		parseStateDescription();
		return accept();
	}

	// Space WorkOnTask
	private boolean parseWorkOnTaskPrefix () {
		// Matches e.g. " arbeit an tätigkeit in" or " tätigkeiten" between the command keyword and
		// the project part.
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseWorkOnTask())
			return rejectInner();
		return acceptInner();
	}

	// (Space DAS)? Space ProjectLabels
	private boolean parseProjectLabelsPrefix () {
		// The article is tried first, so " das projekt" matches as article then label, while "
		// projekt" matches with the article group failing.
		begin("");
		parseArticle();
		if (!parseSpace())
			return rejectInner();
		if (!parseProjectLabels())
			return rejectInner();
		return acceptInner();
	}

	// Space DAS
	private boolean parseArticle() {
		// Article group used before project labels: a space followed by "das", "der" or "die".
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseDas())
			return rejectInner();
		return acceptInner();
	}

	//StateClient → Space FUR (Space ClientLabels)? Space StateClientValue
	private boolean parseStateClient () {
		// The label between "für" and the value is optional, so " für kunde beta" and " für beta"
		// both end in the client value "beta".
		begin("StateClient");
		if (!parseSpace())
			return reject();
		if (!parseFur())
			return reject();
		parseClientLabelPhrase();
		if (!parseSpace())
			return reject();
		// The client value runs until a description clause can start.
		if (!parseStateClientValue())
			return reject();
		return accept();
	}

	private boolean parseClientLabelPhrase () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseClientLabels())
			return rejectInner();
		return acceptInner();
	}

	//StateDescription → Space MIT ((Space (EIN | DAS))? Space DescriptionLabels)? Space StateDescriptionValue
	private boolean parseStateDescription () {
		// Both " mit notiz gamma" and " mit einer beschreibung gamma" end in the description value
		// "gamma"; the article and label are optional.
		begin("StateDescription");
		if (!parseSpace())
			return reject();
		if (!parseMit())
			return reject();
		parseDescriptionPhrase();
		if (!parseSpace())
			return reject();
		if (!parseStateDescriptionValue())
			return reject();
		return accept();
	}

	private boolean parseDescriptionPhrase () {
		begin("");
		// Article here may be any EIN form or DAS form, e.g. "einer" or "die".
		parseOptionalArticle();
		if (!parseSpace())
			return rejectInner();
		if (!parseDescriptionLabels())
			return rejectInner();
		return acceptInner();
	}

	private boolean parseOptionalArticle () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		// EIN is tried before DAS; the two never share a first letter.
		if (!(parseEin() || parseDas()))
			return rejectInner();
		return acceptInner();
	}

	//StateProjectValue → (!(StateClient | StateDescription) _)+
	private boolean parseStateProjectValue () {
		// Each item first checks through a negative lookahead that no client or description clause
		// starts here, then takes one character; at least one item is required. For "alpha für
		// kunde beta" the loop stops at the space before "für", leaving "alpha" as the project
		// value.
		begin("StateProjectValue");
		if (!parseProjectValueItem())
			return reject();
		while (parseProjectValueItem())
			;
		// captureProject is called only after the value loop has ended, never per character.
		actions.captureProject();
		return accept();
	}

	private boolean parseProjectValueItem () {
		begin("");
		if (!parseNonClientDescription())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	//NonClientDescription → !(StateClient | StateDescription)
	private boolean parseNonClientDescription () {
		// Succeeds exactly when neither clause matches at the current position; the clauses run in
		// full to decide, including the capture calls inside them.
		beginPredicate("", "not StateClient / StateDescription");
		if (parseClientOrDescription())
			return rejectPredicate();
		return acceptPredicate();
	}

	private boolean parseClientOrDescription () {
		begin("");
		// The client clause is tried before the description clause.
		if (parseStateClient())
			return acceptInner();
		if (parseStateDescription())
			return acceptInner();
		return rejectInner();
	}

	//StateClientValue → (NotStateDescription _)+
	private boolean parseStateClientValue () {
		// Only a description clause ends this value, so a second " für ..." becomes part of the
		// client value.
		begin("StateClientValue");
		if (!parseClientValueItem())
			return reject();
		while (parseClientValueItem())
			;
		actions.captureClient();
		return accept();
	}

	private boolean parseClientValueItem () {
		begin("");
		if (!parseNotStateDescription())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	// NotStateDescription → ! (StateDescription)
	private boolean parseNotStateDescription() {
		beginPredicate("", "not StateDescription");
		if (parseStateDescription())
			return rejectPredicate();
		return acceptPredicate();
	}

	//StateDescriptionValue → _+
	private boolean parseStateDescriptionValue () {
		begin("StateDescriptionValue");
		// Contrary to state	Values for the other labels, here	it is allowed to have a label token as value.
		if (!nextAny())
			return reject();
		while (nextAny())
			;
		actions.captureDescription();
		return accept();
	}

	//DescribeCommand → DescriptionLabels (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space DescribeProjectValue DescribeClient? DescribeDescription
	private boolean parseDescribeCommand () {
		// Example "notiz projekt alpha mit gamma": the label "notiz", then " projekt", then the
		// project value "alpha" up to " mit gamma", then the required description "gamma". Unlike
		// the state commands the "mit" clause is mandatory here.
		begin("DescribeCommand");
		if (!parseDescriptionLabels())
			return reject();
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space DescribeProjectValue
		if (!parseSpace())
			return reject();
		if (!parseDescribeProjectValue())
			return reject();
		//DescribeClient
		parseDescribeClient();
		//DescribeDescription
		if (!parseDescribeDescription())
			return reject();
		// The command kind is set only after the required description clause has matched.
		actions.setDescribeCommand();
		return accept();
	}

	//DescribeClient → Space FUR (Space ClientLabels)? Space DescribeClientValue
	private boolean parseDescribeClient () {
		// Same shape as StateClient, but its value stops at a DescribeDescription instead of a
		// StateDescription.
		begin("DescribeClient");
		if (!parseSpace())
			return reject();
		if (!parseFur())
			return reject();
		parseClientLabelPhrase();
		if (!parseSpace())
			return reject();
		if (!parseDescribeClientValue())
			return reject();
		return accept();
	}

	//DescribeDescription → Space MIT ((Space (EIN | DAS))? Space DescriptionLabels)? Space DescribeDescriptionValue
	private boolean parseDescribeDescription () {
		// Same shape as StateDescription; being required, this clause is where a describe command
		// ends.
		begin("DescribeDescription");
		if (!parseSpace())
			return reject();
		if (!parseMit())
			return reject();
		parseDescriptionPhrase();
		if (!parseSpace())
			return reject();
		if (!parseDescribeDescriptionValue())
			return reject();
		return accept();
	}

	//DescribeProjectValue → (NotDescribeClientOrDescription _)+
	private boolean parseDescribeProjectValue () {
		// Project value for describe commands; it stops where a DescribeClient or
		// DescribeDescription could start.
		begin("DescribeProjectValue");
		if (!parseDescribeProjectValueItem())
			return reject();
		while (parseDescribeProjectValueItem())
			;
		actions.captureProject();
		return accept();
	}

	private boolean parseDescribeProjectValueItem () {
		begin("");
		if (!parseNotDescribeClientOrDescription())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	//NotDescribeClientOrDescription → ! (DescribeClient | DescribeDescription)
	private boolean parseNotDescribeClientOrDescription () {
		beginPredicate("", "not DescribeClient / DescribeDescription");
		if (parseDescribeClientOrDescription())
			return rejectPredicate();
		return acceptPredicate();
	}

	private boolean parseDescribeClientOrDescription () {
		begin("");
		if (parseDescribeClient())
			return acceptInner();
		if (parseDescribeDescription())
			return acceptInner();
		return rejectInner();
	}

	//DescribeClientValue → (NotDescribeDescription _)+
	private boolean parseDescribeClientValue () {
		// Client value for describe commands; only a DescribeDescription ends it.
		begin("DescribeClientValue");
		if (!parseDescribeClientValueItem())
			return reject();
		while (parseDescribeClientValueItem())
			;
		actions.captureClient();
		return accept();
	}

	private boolean parseDescribeClientValueItem () {
		begin("");
		if (!parseNotDescribeDescription())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	//NotDescribeDescription → ! (DescribeDescription)
	private boolean parseNotDescribeDescription () {
		beginPredicate("", "not DescribeDescription");
		if (parseDescribeDescription())
			return rejectPredicate();
		return acceptPredicate();
	}

	//DescribeDescriptionValue → _+
	private boolean parseDescribeDescriptionValue () {
		begin("DescribeDescriptionValue");
		// Takes every remaining character, as in StateDescriptionValue.
		if (!nextAny())
			return reject();
		while (nextAny())
			;
		actions.captureDescription();
		return accept();
	}

	// ClientLabels → Kunde | Auftraggeber | Mandant | Mitarbeiter
	private boolean parseClientLabels () {
		// Alternatives are tried in order and the first match wins: KUNDE, AUFTRAGGEBER, MANDANT,
		// MITARBEITER.
		begin("ClientLabels");
		if (parseKunde())
			return accept();
		if (parseAuftraggeber())
			return accept();
		if (parseMandant())
			return accept();
		if (parseMitarbeiter())
			return accept();
		return reject();
	}

	// DescriptionLabels → Beschreibung | Notiz | Grund | Zusammenfassung
	private boolean parseDescriptionLabels () {
		// Labels that start a describe command and may follow "mit" in description clauses.
		begin("DescriptionLabels");
		if (parseBeschreibung())
			return accept();
		if (parseNotiz())
			return accept();
		if (parseGrund())
			return accept();
		if (parseZusammenfassung())
			return accept();
		return reject();
	}

	// TagLabels → Beschriftung | Markierung | Tag | Index
	private boolean parseTagLabels() {
		// Labels that start a tag command and may follow "als" or "mit" in the tag clause.
		begin("TagLabels");
		if (parseBeschriftung())
			return accept();
		if (parseMarkierung())
			return accept();
		if (parseTag())
			return accept();
		if (parseIndex())
			return accept();
		return reject();
	}

	//TagCommand → TagLabels (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space TagProjectValue TagClient? TagTag
	private boolean parseTagCommand () {
		// Example "tag projekt alpha als dringend": the label "tag", then " projekt", then the
		// project value "alpha" up to " als dringend", then the required tag value "dringend".
		begin("TagCommand");
		if (!parseTagLabels())
			return reject();
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space TagProjectValue
		if (!parseSpace())
			return reject();
		if (!parseTagProjectValue())
			return reject();
		//TagClient
		parseTagClient();
		//TagTag
		if (!parseTagTag())
			return reject();
		actions.setTagCommand();
		return accept();
	}

	//TagClient → Space FUR (Space ClientLabels)? Space TagClientValue
	private boolean parseTagClient () {
		begin("TagClient");
		if (!parseSpace())
			return reject();
		if (!parseFur())
			return reject();

		parseClientLabelPhrase();
		if (!parseSpace())
			return reject();
		if (!parseTagClientValue())
			return reject();
		return accept();
	}

	//TagTag → Space (ALS | MIT) (Space TagLabels)? Space TagTagValue
	private boolean parseTagTag () {
		begin("TagTag");
		if (!parseSpace())
			return reject();
		// "als" is tried before "mit"; either word opens the tag clause.
		if (!(parseAls() || parseMit()))
			return reject();
		parseTagTail();
		if (!parseSpace())
			return reject();
		if (!parseTagTagValue())
			return reject();
		return accept();
	}

	private boolean parseTagTail () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseTagLabels())
			return rejectInner();
		return acceptInner();
	}

	//TagProjectValue → (NotTagClientOrTag _)+
	private boolean parseTagProjectValue () {
		// Project value for tag commands; it stops where a TagClient or TagTag could start.
		begin("TagProjectValue");
		if (!parseTagProjectValueItem())
			return reject();
		while (parseTagProjectValueItem())
			;
		actions.captureProject();
		return accept();
	}

	private boolean parseTagProjectValueItem () {
		begin("");
		if (!parseNotTagClientOrTag())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	//NotTagClientOrTag → ! (TagClient | TagTag)
	private boolean parseNotTagClientOrTag () {
		beginPredicate("", "not TagClient / TagTag");
		if (parseTagClientOrTag())
			return rejectPredicate();
		return acceptPredicate();
	}

	private boolean parseTagClientOrTag () {
		begin("");
		if (parseTagClient())
			return acceptInner();
		if (parseTagTag())
			return acceptInner();
		return rejectInner();
	}

	//TagClientValue → (NotTagTag _)+
	private boolean parseTagClientValue () {
		// Client value for tag commands; only a TagTag ends it.
		begin("TagClientValue");
		if (!parseTagClientValueItem())
			return reject();
		while (parseTagClientValueItem())
			;
		actions.captureClient();
		return accept();
	}

	private boolean parseTagClientValueItem () {
		begin("");
		if (!parseNotTagTag())
			return rejectInner();
		if (!nextAny())
			return rejectInner();
		return acceptInner();
	}

	//NotTagTag → ! (TagTag)
	private boolean parseNotTagTag() {
		beginPredicate("", "not TagTag");
		if (parseTagTag())
			return rejectPredicate();
		return acceptPredicate();
	}

	//TagTagValue → _+
	private boolean parseTagTagValue () {
		begin("TagTagValue");
		// Takes every remaining character, so the tag value always ends at the end of input.
		if (!nextAny())
			return reject();
		while (nextAny())
			;
		actions.captureTag();
		return accept();
	}

	//WorkOnTask → ARBEIT (Space AN (Space TATIGKEIT (Space IN)?)?)? | TATIGKEIT (Space IN)?
	private boolean parseWorkOnTask () {
		// Accepts e.g. "arbeit", "arbeiten an", "arbeite an tätigkeit in", "tätigkeit" or
		// "tätigkeiten in".
		begin("WorkOnTask");
		if (parseWorkOnTaskAlt())
			return accept();
		if (parseTaskActivityAlt())
			return accept();
		return reject();
	}

	private boolean parseWorkOnTaskAlt () {
		begin("");
		if (!parseArbeit())
			return rejectInner();
		parseWorkPhrase();
		return acceptInner();
	}

	private boolean parseTaskActivityAlt () {
		begin("");
		if (!parseTatigkeit())
			return rejectInner();
		parseInPhrase();
		return acceptInner();
	}

	private boolean parseWorkPhrase () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseAn())
			return rejectInner();
		parseTaskActivityPhrase();
		return acceptInner();
	}

	private boolean parseInPhrase () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseIn())
			return rejectInner();
		return acceptInner();
	}

	private boolean parseTaskActivityPhrase () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseTatigkeit())
			return rejectInner();
		parseInPhrase();
		return acceptInner();
	}

	//Space → (\t | \f | \r | \n | )+
	private boolean parseSpace () {
		// Needs at least one of the five whitespace characters and consumes all that follow, so
		// several spaces separate words just as one does.
		begin("Space");
		if (!nextCharIn(" \t\r\n\f"))
			return reject();
		while (nextCharIn(" \t\r\n\f"))
			;
		return accept();
	}

	//ALS → a l s
	private boolean parseAls () {
		begin("ALS");
		if (!nextString("als"))
			return reject();
		return accept();
	}

	//AN → a n
	private boolean parseAn () {
		begin("AN");
		if (!nextString("an"))
			return reject();
		return accept();
	}

	//ANFANG → anfang (en)? | fange
	private boolean parseBeginWord () {
		// Matches "anfang", "anfangen" or "fange".
		begin("ANFANG");
		if (parseAnfangEnding())
			return accept();

		if (nextString("fange"))
			return accept();

		return reject();
	}

	private boolean parseAnfangEnding() {
		begin("");
		if (!nextString("anfang"))
			return rejectInner();
		nextString("en");
		return acceptInner();
	}

	//ARBEIT → arbeit (e n? | ε)
	private boolean parseArbeit () {
		// Matches "arbeit", "arbeite" or "arbeiten".
		begin("ARBEIT");
		if (!nextString("arbeit"))
			return reject();
		parseOptionalEn();
		return accept();
	}

	/**
	 * A required 'e' then an optional 'n', so it matches "e" or "en"; shared by ARBEIT, ENDE,
	 * START, INDEX and KUNDE.
	 */
	private boolean parseOptionalEn () {
		begin("");
		if (!nextChar('e'))
			return rejectInner();
		nextChar('n');
		return acceptInner();
	}

	//AUFTRAGGEBER → auftraggeber (i n | ε)
	private boolean parseAuftraggeber () {
		// Matches "auftraggeber" or "auftraggeberin".
		begin("AUFTRAGGEBER");
		if (!nextString("auftraggeber"))
			return reject();
		nextString("in");
		return accept();
	}

	//AUS → a u s
	private boolean parseAus () {
		begin("AUS");
		if (!nextString("aus"))
			return reject();
		return accept();
	}

	//BESCHREIBUNG → beschreibung (e n | ε)
	private boolean parseBeschreibung () {
		begin("BESCHREIBUNG");
		if (!nextString("beschreibung"))
			return reject();
		nextString("en");
		return accept();
	}

	//BESCHRIFTUNG → beschrift BeschriftungEnding
	private boolean parseBeschriftung () {
		// The ending is optional, giving "beschrift", "beschrifte", "beschriftung" and
		// "beschriftungen".
		begin("BESCHRIFTUNG");
		if (!nextString("beschrift"))
			return reject();
		parseBeschriftungEnding();
		return accept();
	}

	private boolean parseBeschriftungEnding () {
		begin("");
		if (nextChar('e'))
			return acceptInner();
		if (parseUngEnding())
			return acceptInner();
		return rejectInner();
	}

	private boolean parseUngEnding () {
		begin("");
		if (!nextString("ung"))
			return rejectInner();
		nextString("en");
		return acceptInner();
	}

	//DAS → d (a s | e r | i e)
	private boolean parseDas () {
		begin("DAS");
		if (nextString("das"))
			return accept();
		if (nextString("der"))
			return accept();
		if (nextString("die"))
			return accept();
		return reject();
	}

	//EIN → e i n EinEnding
	private boolean parseEin () {
		// The ending is optional, giving "ein", "eine", "einer", "eines" and "eins".
		begin("EIN");
		if (!nextString("ein"))
			return reject();
		parseEinEnding();
		return accept();
	}

	private boolean parseEinEnding () {
		begin("");
		if (parseEinEndingE())
			return acceptInner();
		if (nextChar('s'))
			return acceptInner();
		return rejectInner();
	}

	private boolean parseEinEndingE () {
		begin("");
		if (!nextChar('e'))
			return rejectInner();
		nextCharIn("rs");
		return acceptInner();
	}

	//ENDE → (be)? end (e n? | ε)
	private boolean parseEnde () {
		// The "be" prefix is optional, giving "end", "ende", "enden", "beende" and "beenden".
		begin("ENDE");
		nextString("be");
		if (!nextString("end"))
			return reject();
		parseOptionalEn();
		return accept();
	}

	//FORT → fort
	private boolean parseFort () {
		begin("FORT");
		if (!nextString("fort"))
			return reject();
		return accept();
	}

	//FORTSETZEN → fortsetzen
	private boolean parseFortsetzen () {
		begin("FORTSETZEN");
		if (!nextString("fortsetzen"))
			return reject();
		return accept();
	}

	//FUR → f ü r
	private boolean parseFur () {
		begin("FUR");
		// The literal contains "ü", so the input must carry that character rather than a
		// substitute spelling.
		if (!nextString("für"))
			return reject();
		return accept();
	}

	//GRUND → grund | gründe
	private boolean parseGrund () {
		// Matches "grund" or "gründe".
		begin("GRUND");
		if (nextString("grund"))
			return accept();
		if (nextString("gründe"))
			return accept();
		return reject();
	}

	//HALT → h a l t (e n | ε)
	private boolean parseHalt () {
		// Matches "halt" or "halten".
		begin("HALT");
		if (!nextString("halt"))
			return reject();
		nextString("en");
		return accept();
	}

	//IN → in
	private boolean parseIn () {
		begin("IN");
		if (!nextString("in"))
			return reject();
		return accept();
	}

	//INDEX → index IndexEnding
	private boolean parseIndex () {
		// The ending is optional, giving e.g. "index", "indexe", "indexen", "indexiere" and
		// "indexieren".
		begin("INDEX");
		if (!nextString("index"))
			return reject();
		parseIndexEnding();
		return accept();
	}

	private boolean parseIndexEnding () {
		begin("");
		if (parseOptionalEn())
			return acceptInner();
		if (parseIereEnding())
			return acceptInner();
		return rejectInner();
	}

	private boolean parseIereEnding() {
		begin("");
		if (!nextString("iere"))
			return rejectInner();
		nextChar('n');
		return acceptInner();
	}

	//JOB → job | tschob b?
	private boolean parseJob () {
		// Matches "job", "tschob" or "tschobb".
		begin("JOB");
		if (nextString("job"))
			return accept();
		if (parseTschob())
			return accept();
		return reject();
	}

	private boolean parseTschob () {
		begin("");
		if (!nextString("tschob"))
			return rejectInner();
		nextChar('b');
		return acceptInner();
	}

	//KUNDE → kund KundeEnding
	private boolean parseKunde () {
		// Matches "kund", "kunde", "kunden", "kundin" and "kundinnen".
		begin("KUNDE");
		if (!nextString("kund"))
			return reject();
		parseKundeEnding();
		return accept();
	}

	private boolean parseKundeEnding () {
		begin("");
		if (parseOptionalEn())
			return acceptInner();
		if (parseNenEnding())
			return acceptInner();
		return rejectInner();
	}

	/**
	 * "in" is required and "nen" optional, so it adds "in" or "innen".
	 */
	private boolean parseNenEnding () {
		begin("");
		if (!nextString("in"))
			return rejectInner();
		nextString("nen");
		return acceptInner();
	}

	//MANDANT → m a n d a n t
	private boolean parseMandant () {
		begin("MANDANT");
		if (!nextString("mandant"))
			return reject();
		return accept();
	}

	//MARKIERUNG → mark (ier (ung)?)? (en)?
	private boolean parseMarkierung () {
		// Matches e.g. "mark", "marken", "markieren", "markierung" and "markierungen".
		begin("MARKIERUNG");
		if (!nextString("mark"))
			return reject();
		parseMarkierungEnding();
		nextString("en");
		return accept();
	}

	private boolean parseMarkierungEnding() {
		begin("");
		if (!nextString("ier"))
			return rejectInner();
		nextString("ung");
		return acceptInner();
	}

	//MIT → mit | w i t
	private boolean parseMit () {
		// Matches "mit" or "wit".
		begin("MIT");
		if (nextString("mit"))
			return accept();
		if (nextString("wit"))
			return accept();
		return reject();
	}

	//MITARBEITER → mitarbeiter NenEnding
	private boolean parseMitarbeiter () {
		begin("MITARBEITER");
		if (!nextString("mitarbeiter"))
			return reject();
		parseNenEnding();
		return accept();
	}

	//NOTIZ → noti (z (en)? | ere n?)
	private boolean parseNotiz () {
		// An ending is required, so "notiz", "notizen", "notiere" and "notieren" match but bare
		// "noti" does not.
		begin("NOTIZ");
		if (!nextString("noti"))
			return reject();
		if (!(parseZEnding() || parseEreEnding()))
			return reject();
		return accept();
	}

	private boolean parseZEnding () {
		begin("");
		if (!nextChar('z'))
			return rejectInner();
		nextString("en");
		return acceptInner();
	}

	private boolean parseEreEnding () {
		begin("");
		if (!nextString("ere"))
			return rejectInner();
		nextChar('n');
		return acceptInner();
	}

	//PAUSE → paus (e | IereEnding)
	private boolean parsePause () {
		// An ending is required, giving "pause", "pausiere" and "pausieren".
		begin("PAUSE");
		if (!nextString("paus"))
			return reject();
		if (!(nextChar('e') || parseIereEnding()))
			return reject();
		return accept();
	}

	//PROJEKT → projekt e?
	private boolean parseProjekt () {
		begin("PROJEKT");
		if (!nextString("projekt"))
			return reject();
		nextChar('e');
		return accept();
	}

	//SETZE → s e t z e
	private boolean parseSetze () {
		begin("SETZE");
		if (!nextString("setze"))
			return reject();
		return accept();
	}

	//START → start OptionalEn
	private boolean parseStart () {
		// Matches "start", "starte" or "starten".
		begin("START");
		if (!nextString("start"))
			return reject();
		parseOptionalEn();
		return accept();
	}

	//STOP → stop (pe n?)?
	private boolean parseStop () {
		// Matches "stop", "stoppe" or "stoppen".
		begin("STOP");
		if (!nextString("stop"))
			return reject();
		parseStopEnding();
		return accept();
	}

	private boolean parseStopEnding () {
		begin("");
		if (!nextString("pe"))
			return rejectInner();
		nextChar('n');
		return acceptInner();
	}

	//TAG → tag | teg | teck | täg | täck
	private boolean parseTag () {
		begin("TAG");
		if (nextString("tag"))
			return accept();
		if (nextString("teg"))
			return accept();
		if (nextString("teck"))
			return accept();
		if (nextString("täg"))
			return accept();
		if (nextString("täck"))
			return accept();
		return reject();
	}

	//TATIGKEIT → t ä t i g k e i t (e n | ε)
	private boolean parseTatigkeit () {
		begin("TATIGKEIT");
		if (!nextString("tätigkeit"))
			return reject();
		nextString("en");
		return accept();
	}

	//WEITER → weiter WeiterEnding
	private boolean parseWeiter () {
		// Matches "weiter", "weitere" or "weiteres".
		begin("WEITER");
		if (!nextString("weiter"))
			return reject();
		parseWeiterEnding();
		return accept();
	}

	private boolean parseWeiterEnding () {
		begin("");
		if (!nextChar('e'))
			return rejectInner();
		nextChar('s');
		return acceptInner();
	}

	//ZUSAMMENFASSUNG → zusammenfass (EnEnding | ung)
	private boolean parseZusammenfassung () {
		// An ending is required, giving "zusammenfassen", "zusammenfassend" and "zusammenfassung".
		begin("ZUSAMMENFASSUNG");
		if (!nextString("zusammenfass"))
			return reject();
		if (!(parseEnEnding() || nextString("ung")))
			return reject();
		return accept();
	}

	private boolean parseEnEnding () {
		begin("");
		if (!nextString("en"))
			return rejectInner();
		nextChar('d');
		return acceptInner();
	}

	private boolean parsePauseKeywords () {
		begin("PauseKeywords");
		if (parseHalt())
			return accept();
		if (parsePause())
			return accept();
		return reject();
	}

	private boolean parseNotSpacePauseKeywords () {
		// Used by the task commands so that input like "start pause ..." or "ende pause ..." is
		// rejected there and left for the break commands.
		beginPredicate("", "not Space PauseKeywords");
		if (parseSpacePauseKeywords())
			return rejectPredicate();
		return acceptPredicate();
	}

	private boolean parseSpacePauseKeywords () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parsePauseKeywords())
			return rejectInner();
		return acceptInner();
	}

	private boolean parseBeginKeywords () {
		begin("BeginKeywords");
		if (parseBeginWord())
			return accept();
		if (parseStart())
			return accept();
		return reject();
	}

	private boolean parseEndKeywords () {
		begin("EndKeywords");
		if (parseEnde())
			return accept();
		if (parseAus())
			return accept();
		if (parseStop())
			return accept();
		return reject();
	}

	private boolean parseProjectLabels () {
		begin("ProjectLabels");
		if (parseJob())
			return accept();
		if (parseProjekt())
			return accept();
		return reject();
	}

	private boolean parseWeiterBreak () {
		begin("");
		if (!parseWeiter())
			return rejectInner();
		parseWithSuffix();
		return acceptInner();
	}

	private boolean parseFortsetzenBreak () {
		begin("");
		if (!parseFortsetzen())
			return rejectInner();
		parseWithSuffix();
		return acceptInner();
	}

	private boolean parseSetzeBreak () {
		begin("");
		if (!parseSetze())
			return rejectInner();
		if (!parseSpace())
			return rejectInner();
		if (!parseFort())
			return rejectInner();
		parseWithSuffix();
		return acceptInner();
	}

	private boolean parseWithSuffix () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseMit())
			return rejectInner();
		return acceptInner();
	}

	/**
	 * Break end such as "ende pause" or "stop halt": an end keyword, a space and a pause keyword.
	 */
	private boolean parseEndBreakSuffix () {
		begin("");
		if (!parseEndKeywords())
			return rejectInner();
		if (!parseSpace())
			return rejectInner();
		if (!parsePauseKeywords())
			return rejectInner();
		return acceptInner();
	}

	//EndBreakCommand → (WEITER (Space MIT)? | FORTSETZEN (Space MIT)? | SETZE Space FORT (Space MIT)? | EndKeywords Space PauseKeywords) StatePostKeyword
	private boolean parseEndBreakCommand () {
		// Example "weiter mit projekt alpha": the WEITER alternative takes "weiter" and " mit",
		// then StatePostKeyword takes " projekt" and the project value "alpha".
		begin("EndBreakCommand");
		if (!(parseWeiterBreak() || parseFortsetzenBreak()
				|| parseSetzeBreak() || parseEndBreakSuffix()))
			return reject();
		//StatePostKeyword
		if (!parseStatePostKeyword())
			return reject();
		actions.setEndBreakCommand();
		return accept();
	}

	// BeginKeywords (Space EIN)? Space PauseKeywords (Space (IN | AN | MIT))?
	private boolean parseBeginBreakAlt () {
		// Example "starte eine pause mit projekt alpha": "starte", " eine", " pause", " mit",
		// leaving " projekt alpha" for StatePostKeyword.
		begin("");
		if (!parseBeginKeywords())
			return rejectInner();
		parseEinPhrase();
		if (!parseSpace())
			return rejectInner();
		if (!parsePauseKeywords())
			return rejectInner();
		parseInPhraseTail();
		return acceptInner();
	}

	private boolean parseEinPhrase () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!parseEin())
			return rejectInner();
		return acceptInner();
	}

	private boolean parseInPhraseTail () {
		begin("");
		if (!parseSpace())
			return rejectInner();
		if (!(parseIn() || parseAn() || parseMit()))
			return rejectInner();
		return acceptInner();
	}

	//BeginBreakCommand → (PauseKeywords | BeginKeywords (Space EIN)? Space PauseKeywords (Space (IN | AN | MIT))?) StatePostKeyword
	private boolean parseBeginBreakCommand () {
		begin("BeginBreakCommand");
		// A bare pause keyword is tried first, so "pause projekt alpha" starts a break without any
		// begin keyword.
		if (!(parsePauseKeywords() || parseBeginBreakAlt()))
			return reject();
		//StatePostKeyword
		if (!parseStatePostKeyword())
			return reject();
		actions.setBeginBreakCommand();
		return accept();
	}

	//Speech → (BeginTaskCommand | EndTaskCommand | BeginBreakCommand | EndBreakCommand | DescribeCommand | TagCommand) end of input
	private boolean parseSpeech () {
		begin("Speech");
		// Order matters: the task commands come before the break commands, and their negative
		// lookahead hands "start pause" and "ende pause" on to the break rules.
		if (!(parseBeginTaskCommand() || parseEndTaskCommand() || parseBeginBreakCommand()
				|| parseEndBreakCommand() || parseDescribeCommand() || parseTagCommand()))
			return reject();
		// A command that matches but leaves input unread is rejected, so the whole utterance must
		// be one command.
		if (!atEnd())
			return reject();
		return accept();
	}

	//BeginTaskCommand → BeginKeywords !(Space PauseKeywords) StatePostKeyword
	private boolean parseBeginTaskCommand () {
		// Example "starte projekt alpha für kunde beta mit notiz gamma" captures project "alpha",
		// client "beta" and description "gamma".
		begin("BeginTaskCommand");
		if (!parseBeginKeywords())
			return reject();
		if (!parseNotSpacePauseKeywords())
			return reject();
		if (!parseStatePostKeyword())
			return reject();
		actions.setBeginTaskCommand();
		return accept();
	}

	//EndTaskCommand → EndKeywords !(Space PauseKeywords) StatePostKeyword
	private boolean parseEndTaskCommand () {
		// Example "beenden projekt alpha": ENDE takes "beenden", the lookahead finds no pause
		// keyword, and the project value is "alpha".
		begin("EndTaskCommand");
		if (!parseEndKeywords())
			return reject();
		if (!parseNotSpacePauseKeywords())
			return reject();
		if (!parseStatePostKeyword())
			return reject();
		actions.setEndTaskCommand();
		return accept();
	}

	public VoiceCommandParser() {
		// link the semantic actions and this parser to each other
		actions.parser = this;
		// semantics is a base-class field; pointing it at the same CommandState that holds the
		// parser reference links the two both ways.
		semantics = actions;
	}

	public CommandState getActions () { return actions; }

	@Override
	public boolean parse (PegSource input)
	{
		// The input is initialised and the CommandState reset on every call, before parseSpeech
		// runs.
		super.init(input);
		actions.reset();
		if (parseSpeech())
			return true;
		// When parseSpeech rejects, the result of failure() is returned instead of a plain false.
		return failure();
	}

	@Override
	public PegSemantics getContext () { return getActions(); }
}
