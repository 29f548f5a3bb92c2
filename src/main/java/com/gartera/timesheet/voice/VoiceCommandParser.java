package com.gartera.timesheet.voice;

public class VoiceCommandParser extends a.a.b_2 {

	final CommandState actions = new CommandState();

	//StatePostKeyword → (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space StateProjectValue StateClient? StateDescription?
	private boolean parseStatePostKeyword () {
		a("StatePostKeyword");
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space StateProjectValue
		if (!parseSpace())
			return i();
		if (!parseStateProjectValue())
			return i();
		//StateClient
		parseStateClient();
		//StateDescription
		parseStateDescription();
		return f();
	}

	// Space WorkOnTask
	private boolean parseWorkOnTaskPrefix () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseWorkOnTask())
			return j();
		return g();
	}

	// (Space DAS)? Space ProjectLabels
	private boolean parseProjectLabelsPrefix () {
		a("");
		parseArticle();
		if (!parseSpace())
			return j();
		if (!parseProjectLabels())
			return j();
		return g();
	}

	// Space DAS
	private boolean parseArticle() {
		a("");
		if (!parseSpace())
			return j();
		if (!parseDas())
			return j();
		return g();
	}

	//StateClient → Space FUR (Space ClientLabels)? Space StateClientValue
	private boolean parseStateClient () {
		a("StateClient");
		if (!parseSpace())
			return i();
		if (!parseFur())
			return i();
		parseClientLabelPhrase();
		if (!parseSpace())
			return i();
		if (!parseStateClientValue())
			return i();
		return f();
	}

	private boolean parseClientLabelPhrase () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseClientLabels())
			return j();
		return g();
	}

	//StateDescription → Space MIT ((Space (EIN | DAS))? Space DescriptionLabels)? Space StateDescriptionValue
	private boolean parseStateDescription () {
		a("StateDescription");
		if (!parseSpace())
			return i();
		if (!parseMit())
			return i();
		parseDescriptionPhrase();
		if (!parseSpace())
			return i();
		if (!parseStateDescriptionValue())
			return i();
		return f();
	}

	private boolean parseDescriptionPhrase () {
		a("");
		parseOptionalArticle();
		if (!parseSpace())
			return j();
		if (!parseDescriptionLabels())
			return j();
		return g();
	}

	private boolean parseOptionalArticle () {
		a("");
		if (!parseSpace())
			return j();
		if (!(parseEin() || parseDas()))
			return j();
		return g();
	}

	//StateProjectValue → (!(StateClient | StateDescription) _)+
	private boolean parseStateProjectValue () {
		a("StateProjectValue");
		if (!parseProjectValueItem())
			return i();
		while (parseProjectValueItem())
			;
		actions.projectValue();
		return f();
	}

	private boolean parseProjectValueItem () {
		a("");
		if (!parseNonClientDescription())
			return j();
		if (!l())
			return j();
		return g();
	}

	//NonClientDescription → !(StateClient | StateDescription)
	private boolean parseNonClientDescription () {
		a("", "not StateClient / StateDescription");
		if (parseClientOrDescription())
			return k();
		return h();
	}

	private boolean parseClientOrDescription () {
		a("");
		if (parseStateClient())
			return g();
		if (parseStateDescription())
			return g();
		return j();
	}

	//StateClientValue → (NotStateDescription _)+
	private boolean parseStateClientValue () {
		a("StateClientValue");
		if (!parseClientValueItem())
			return i();
		while (parseClientValueItem())
			;
		actions.clientValue();
		return f();
	}

	private boolean parseClientValueItem () {
		a("");
		if (!parseNotStateDescription())
			return j();
		if (!l())
			return j();
		return g();
	}

	// NotStateDescription → ! (StateDescription)
	private boolean parseNotStateDescription() {
		a("", "not StateDescription");
		if (parseStateDescription())
			return k();
		return h();
	}

	//StateDescriptionValue → _+
	private boolean parseStateDescriptionValue () {
		a("StateDescriptionValue");
		// Contrary to state	Values for the other labels, here	it is allowed to have a label token as value.
		if (!l())
			return i();
		while (l())
			;
		actions.descriptionValue();
		return f();
	}

	//DescribeCommand → DescriptionLabels (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space DescribeProjectValue DescribeClient? DescribeDescription
	private boolean parseDescribeCommand () {
		a("DescribeCommand");
		if (!parseDescriptionLabels())
			return i();
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space DescribeProjectValue
		if (!parseSpace())
			return i();
		if (!parseDescribeProjectValue())
			return i();
		//DescribeClient
		parseDescribeClient();
		//DescribeDescription
		if (!parseDescribeDescription())
			return i();
		actions.describeTask();
		return f();
	}

	//DescribeClient → Space FUR (Space ClientLabels)? Space DescribeClientValue
	private boolean parseDescribeClient () {
		a("DescribeClient");
		if (!parseSpace())
			return i();
		if (!parseFur())
			return i();
		parseClientLabelPhrase();
		if (!parseSpace())
			return i();
		if (!parseDescribeClientValue())
			return i();
		return f();
	}

	//DescribeDescription → Space MIT ((Space (EIN | DAS))? Space DescriptionLabels)? Space DescribeDescriptionValue
	private boolean parseDescribeDescription () {
		a("DescribeDescription");
		if (!parseSpace())
			return i();
		if (!parseMit())
			return i();
		parseDescriptionPhrase();
		if (!parseSpace())
			return i();
		if (!parseDescribeDescriptionValue())
			return i();
		return f();
	}

	//DescribeProjectValue → (NotDescribeClientOrDescription _)+
	private boolean parseDescribeProjectValue () {
		a("DescribeProjectValue");
		if (!parseDescribeProjectValueItem())
			return i();
		while (parseDescribeProjectValueItem())
			;
		actions.projectValue();
		return f();
	}

	private boolean parseDescribeProjectValueItem () {
		a("");
		if (!parseNotDescribeClientOrDescription())
			return j();
		if (!l())
			return j();
		return g();
	}

	//NotDescribeClientOrDescription → ! (DescribeClient | DescribeDescription)
	private boolean parseNotDescribeClientOrDescription () {
		a("", "not DescribeClient / DescribeDescription");
		if (parseDescribeClientOrDescription())
			return k();
		return h();
	}

	private boolean parseDescribeClientOrDescription () {
		a("");
		if (parseDescribeClient())
			return g();
		if (parseDescribeDescription())
			return g();
		return j();
	}

	//DescribeClientValue → (NotDescribeDescription _)+
	private boolean parseDescribeClientValue () {
		a("DescribeClientValue");
		if (!parseDescribeClientValueItem())
			return i();
		while (parseDescribeClientValueItem())
			;
		actions.clientValue();
		return f();
	}

	private boolean parseDescribeClientValueItem () {
		a("");
		if (!parseNotDescribeDescription())
			return j();
		if (!l())
			return j();
		return g();
	}

	//NotDescribeDescription → ! (DescribeDescription)
	private boolean parseNotDescribeDescription () {
		a("", "not DescribeDescription");
		if (parseDescribeDescription())
			return k();
		return h();
	}

	//DescribeDescriptionValue → _+
	private boolean parseDescribeDescriptionValue () {
		a("DescribeDescriptionValue");
		if (!l())
			return i();
		while (l())
			;
		actions.descriptionValue();
		return f();
	}

	// ClientLabels → Kunde | Auftraggeber | Mandant | Mitarbeiter
	private boolean parseClientLabels () {
		a("ClientLabels");
		if (parseKunde())
			return f();
		if (parseAuftraggeber())
			return f();
		if (parseMandant())
			return f();
		if (parseMitarbeiter())
			return f();
		return i();
	}

	// DescriptionLabels → Beschreibung | Notiz | Grund | Zusammenfassung
	private boolean parseDescriptionLabels () {
		a("DescriptionLabels");
		if (parseBeschreibung())
			return f();
		if (parseNotiz())
			return f();
		if (parseGrund())
			return f();
		if (parseZusammenfassung())
			return f();
		return i();
	}

	// TagLabels → Beschriftung | Markierung | Tag | Index
	private boolean parseTagLabels() {
		a("TagLabels");
		if (parseBeschriftung())
			return f();
		if (parseMarkierung())
			return f();
		if (parseTag())
			return f();
		if (parseIndex())
			return f();
		return i();
	}

	//TagCommand → TagLabels (Space WorkOnTask)? ((Space DAS)? Space ProjectLabels)? Space TagProjectValue TagClient? TagTag
	private boolean parseTagCommand () {
		a("TagCommand");
		if (!parseTagLabels())
			return i();
		//(WorkOnTask | ε)
		parseWorkOnTaskPrefix();
		//(ProjectLabels | ε)
		parseProjectLabelsPrefix();
		//Space TagProjectValue
		if (!parseSpace())
			return i();
		if (!parseTagProjectValue())
			return i();
		//TagClient
		parseTagClient();
		//TagTag
		if (!parseTagTag())
			return i();
		actions.tagTask();
		return f();
	}

	//TagClient → Space FUR (Space ClientLabels)? Space TagClientValue
	private boolean parseTagClient () {
		a("TagClient");
		if (!parseSpace())
			return i();
		if (!parseFur())
			return i();

		parseClientLabelPhrase();
		if (!parseSpace())
			return i();
		if (!parseTagClientValue())
			return i();
		return f();
	}

	//TagTag → Space (ALS | MIT) (Space TagLabels)? Space TagTagValue
	private boolean parseTagTag () {
		a("TagTag");
		if (!parseSpace())
			return i();
		if (!(parseAls() || parseMit()))
			return i();
		parseTagTail();
		if (!parseSpace())
			return i();
		if (!parseTagTagValue())
			return i();
		return f();
	}

	private boolean parseTagTail () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseTagLabels())
			return j();
		return g();
	}

	//TagProjectValue → (NotTagClientOrTag _)+
	private boolean parseTagProjectValue () {
		a("TagProjectValue");
		if (!parseTagProjectValueItem())
			return i();
		while (parseTagProjectValueItem())
			;
		actions.projectValue();
		return f();
	}

	private boolean parseTagProjectValueItem () {
		a("");
		if (!parseNotTagClientOrTag())
			return j();
		if (!l())
			return j();
		return g();
	}

	//NotTagClientOrTag → ! (TagClient | TagTag)
	private boolean parseNotTagClientOrTag () {
		a("", "not TagClient / TagTag");
		if (parseTagClientOrTag())
			return k();
		return h();
	}

	private boolean parseTagClientOrTag () {
		a("");
		if (parseTagClient())
			return g();
		if (parseTagTag())
			return g();
		return j();
	}

	//TagClientValue → (NotTagTag _)+
	private boolean parseTagClientValue () {
		a("TagClientValue");
		if (!parseTagClientValueItem())
			return i();
		while (parseTagClientValueItem())
			;
		actions.clientValue();
		return f();
	}

	private boolean parseTagClientValueItem () {
		a("");
		if (!parseNotTagTag())
			return j();
		if (!l())
			return j();
		return g();
	}

	//NotTagTag → ! (TagTag)
	private boolean parseNotTagTag() {
		a("", "not TagTag");
		if (parseTagTag())
			return k();
		return h();
	}

	//TagTagValue → _+
	private boolean parseTagTagValue () {
		a("TagTagValue");
		if (!l())
			return i();
		while (l())
			;
		actions.tagValue();
		return f();
	}

	//WorkOnTask → ARBEIT (Space AN (Space TATIGKEIT (Space IN)?)?)? | TATIGKEIT (Space IN)?
	private boolean parseWorkOnTask () {
		a("WorkOnTask");
		if (parseWorkOnTaskAlt())
			return f();
		if (parseTaskActivityAlt())
			return f();
		return i();
	}

	private boolean parseWorkOnTaskAlt () {
		a("");
		if (!parseArbeit())
			return j();
		parseWorkPhrase();
		return g();
	}

	private boolean parseTaskActivityAlt () {
		a("");
		if (!parseTatigkeit())
			return j();
		parseInPhrase();
		return g();
	}

	private boolean parseWorkPhrase () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseAn())
			return j();
		parseTaskActivityPhrase();
		return g();
	}

	private boolean parseInPhrase () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseIn())
			return j();
		return g();
	}

	private boolean parseTaskActivityPhrase () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseTatigkeit())
			return j();
		parseInPhrase();
		return g();
	}

	//Space → (\t | \f | \r | \n | )+
	private boolean parseSpace () {
		a("Space");
		if (!c(" \t\r\n\f"))
			return i();
		while (c(" \t\r\n\f"))
			;
		return f();
	}

	//ALS → a l s
	private boolean parseAls () {
		a("ALS");
		if (!b("als"))
			return i();
		return f();
	}

	//AN → a n
	private boolean parseAn () {
		a("AN");
		if (!b("an"))
			return i();
		return f();
	}

	//ANFANG → anfang (en)? | fange
	private boolean parseBeginWord () {
		a("ANFANG");
		if (parseAnfangEnding())
			return f();

		if (b("fange"))
			return f();

		return i();
	}

	private boolean parseAnfangEnding() {
		a("");
		if (!b("anfang"))
			return j();
		b("en");
		return g();
	}

	//ARBEIT → arbeit (e n? | ε)
	private boolean parseArbeit () {
		a("ARBEIT");
		if (!b("arbeit"))
			return i();
		parseOptionalEn();
		return f();
	}

	private boolean parseOptionalEn () {
		a("");
		if (!a('e'))
			return j();
		a('n');
		return g();
	}

	//AUFTRAGGEBER → auftraggeber (i n | ε)
	private boolean parseAuftraggeber () {
		a("AUFTRAGGEBER");
		if (!b("auftraggeber"))
			return i();
		b("in");
		return f();
	}

	//AUS → a u s
	private boolean parseAus () {
		a("AUS");
		if (!b("aus"))
			return i();
		return f();
	}

	//BESCHREIBUNG → beschreibung (e n | ε)
	private boolean parseBeschreibung () {
		a("BESCHREIBUNG");
		if (!b("beschreibung"))
			return i();
		b("en");
		return f();
	}

	//BESCHRIFTUNG → beschrift BeschriftungEnding
	private boolean parseBeschriftung () {
		a("BESCHRIFTUNG");
		if (!b("beschrift"))
			return i();
		parseBeschriftungEnding();
		return f();
	}

	private boolean parseBeschriftungEnding () {
		a("");
		if (a('e'))
			return g();
		if (parseUngEnding())
			return g();
		return j();
	}

	private boolean parseUngEnding () {
		a("");
		if (!b("ung"))
			return j();
		b("en");
		return g();
	}

	//DAS → d (a s | e r | i e)
	private boolean parseDas () {
		a("DAS");
		if (b("das"))
			return f();
		if (b("der"))
			return f();
		if (b("die"))
			return f();
		return i();
	}

	//EIN → e i n EinEnding
	private boolean parseEin () {
		a("EIN");
		if (!b("ein"))
			return i();
		parseEinEnding();
		return f();
	}

	private boolean parseEinEnding () {
		a("");
		if (parseEinEndingE())
			return g();
		if (a('s'))
			return g();
		return j();
	}

	private boolean parseEinEndingE () {
		a("");
		if (!a('e'))
			return j();
		c("rs");
		return g();
	}

	//ENDE → (be)? end (e n? | ε)
	private boolean parseEnde () {
		a("ENDE");
		b("be");
		if (!b("end"))
			return i();
		parseOptionalEn();
		return f();
	}

	//FORT → fort
	private boolean parseFort () {
		a("FORT");
		if (!b("fort"))
			return i();
		return f();
	}

	//FORTSETZEN → fortsetzen
	private boolean parseFortsetzen () {
		a("FORTSETZEN");
		if (!b("fortsetzen"))
			return i();
		return f();
	}

	//FUR → f ü r
	private boolean parseFur () {
		a("FUR");
		if (!b("für"))
			return i();
		return f();
	}

	//GRUND → grund | gründe
	private boolean parseGrund () {
		a("GRUND");
		if (b("grund"))
			return f();
		if (b("gründe"))
			return f();
		return i();
	}

	//HALT → h a l t (e n | ε)
	private boolean parseHalt () {
		a("HALT");
		if (!b("halt"))
			return i();
		b("en");
		return f();
	}

	//IN → in
	private boolean parseIn () {
		a("IN");
		if (!b("in"))
			return i();
		return f();
	}

	//INDEX → index IndexEnding
	private boolean parseIndex () {
		a("INDEX");
		if (!b("index"))
			return i();
		parseIndexEnding();
		return f();
	}

	private boolean parseIndexEnding () {
		a("");
		if (parseOptionalEn())
			return g();
		if (parseIereEnding())
			return g();
		return j();
	}

	private boolean parseIereEnding() {
		a("");
		if (!b("iere"))
			return j();
		a('n');
		return g();
	}

	//JOB → job | tschob b?
	private boolean parseJob () {
		a("JOB");
		if (b("job"))
			return f();
		if (parseTschob())
			return f();
		return i();
	}

	private boolean parseTschob () {
		a("");
		if (!b("tschob"))
			return j();
		a('b');
		return g();
	}

	//KUNDE → kund KundeEnding
	private boolean parseKunde () {
		a("KUNDE");
		if (!b("kund"))
			return i();
		parseKundeEnding();
		return f();
	}

	private boolean parseKundeEnding () {
		a("");
		if (parseOptionalEn())
			return g();
		if (parseNenEnding())
			return g();
		return j();
	}

	private boolean parseNenEnding () {
		a("");
		if (!b("in"))
			return j();
		b("nen");
		return g();
	}

	//MANDANT → m a n d a n t
	private boolean parseMandant () {
		a("MANDANT");
		if (!b("mandant"))
			return i();
		return f();
	}

	//MARKIERUNG → mark (ier (ung)?)? (en)?
	private boolean parseMarkierung () {
		a("MARKIERUNG");
		if (!b("mark"))
			return i();
		parseMarkierungEnding();
		b("en");
		return f();
	}

	private boolean parseMarkierungEnding() {
		a("");
		if (!b("ier"))
			return j();
		b("ung");
		return g();
	}

	//MIT → mit | w i t
	private boolean parseMit () {
		a("MIT");
		if (b("mit"))
			return f();
		if (b("wit"))
			return f();
		return i();
	}

	//MITARBEITER → mitarbeiter NenEnding
	private boolean parseMitarbeiter () {
		a("MITARBEITER");
		if (!b("mitarbeiter"))
			return i();
		parseNenEnding();
		return f();
	}

	//NOTIZ → noti (z (en)? | ere n?)
	private boolean parseNotiz () {
		a("NOTIZ");
		if (!b("noti"))
			return i();
		if (!(parseZEnding() || parseEreEnding()))
			return i();
		return f();
	}

	private boolean parseZEnding () {
		a("");
		if (!a('z'))
			return j();
		b("en");
		return g();
	}

	private boolean parseEreEnding () {
		a("");
		if (!b("ere"))
			return j();
		a('n');
		return g();
	}

	//PAUSE → paus (e | IereEnding)
	private boolean parsePause () {
		a("PAUSE");
		if (!b("paus"))
			return i();
		if (!(a('e') || parseIereEnding()))
			return i();
		return f();
	}

	//PROJEKT → projekt e?
	private boolean parseProjekt () {
		a("PROJEKT");
		if (!b("projekt"))
			return i();
		a('e');
		return f();
	}

	//SETZE → s e t z e
	private boolean parseSetze () {
		a("SETZE");
		if (!b("setze"))
			return i();
		return f();
	}

	//START → start OptionalEn
	private boolean parseStart () {
		a("START");
		if (!b("start"))
			return i();
		parseOptionalEn();
		return f();
	}

	//STOP → stop (pe n?)?
	private boolean parseStop () {
		a("STOP");
		if (!b("stop"))
			return i();
		parseStopEnding();
		return f();
	}

	private boolean parseStopEnding () {
		a("");
		if (!b("pe"))
			return j();
		a('n');
		return g();
	}

	//TAG → tag | teg | teck | täg | täck
	private boolean parseTag () {
		a("TAG");
		if (b("tag"))
			return f();
		if (b("teg"))
			return f();
		if (b("teck"))
			return f();
		if (b("täg"))
			return f();
		if (b("täck"))
			return f();
		return i();
	}

	//TATIGKEIT → t ä t i g k e i t (e n | ε)
	private boolean parseTatigkeit () {
		a("TATIGKEIT");
		if (!b("tätigkeit"))
			return i();
		b("en");
		return f();
	}

	//WEITER → weiter WeiterEnding
	private boolean parseWeiter () {
		a("WEITER");
		if (!b("weiter"))
			return i();
		parseWeiterEnding();
		return f();
	}

	private boolean parseWeiterEnding () {
		a("");
		if (!a('e'))
			return j();
		a('s');
		return g();
	}

	//ZUSAMMENFASSUNG → zusammenfass (EnEnding | ung)
	private boolean parseZusammenfassung () {
		a("ZUSAMMENFASSUNG");
		if (!b("zusammenfass"))
			return i();
		if (!(parseEnEnding() || b("ung")))
			return i();
		return f();
	}

	private boolean parseEnEnding () {
		a("");
		if (!b("en"))
			return j();
		a('d');
		return g();
	}

	private boolean parsePauseKeywords () {
		a("PauseKeywords");
		if (parseHalt())
			return f();
		if (parsePause())
			return f();
		return i();
	}

	private boolean parseNotSpacePauseKeywords () {
		a("", "not Space PauseKeywords");
		if (parseSpacePauseKeywords())
			return k();
		return h();
	}

	private boolean parseSpacePauseKeywords () {
		a("");
		if (!parseSpace())
			return j();
		if (!parsePauseKeywords())
			return j();
		return g();
	}

	private boolean parseBeginKeywords () {
		a("BeginKeywords");
		if (parseBeginWord())
			return f();
		if (parseStart())
			return f();
		return i();
	}

	private boolean parseEndKeywords () {
		a("EndKeywords");
		if (parseEnde())
			return f();
		if (parseAus())
			return f();
		if (parseStop())
			return f();
		return i();
	}

	private boolean parseProjectLabels () {
		a("ProjectLabels");
		if (parseJob())
			return f();
		if (parseProjekt())
			return f();
		return i();
	}

	private boolean parseWeiterBreak () {
		a("");
		if (!parseWeiter())
			return j();
		parseWithSuffix();
		return g();
	}

	private boolean parseFortsetzenBreak () {
		a("");
		if (!parseFortsetzen())
			return j();
		parseWithSuffix();
		return g();
	}

	private boolean parseSetzeBreak () {
		a("");
		if (!parseSetze())
			return j();
		if (!parseSpace())
			return j();
		if (!parseFort())
			return j();
		parseWithSuffix();
		return g();
	}

	private boolean parseWithSuffix () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseMit())
			return j();
		return g();
	}

	private boolean parseEndBreakSuffix () {
		a("");
		if (!parseEndKeywords())
			return j();
		if (!parseSpace())
			return j();
		if (!parsePauseKeywords())
			return j();
		return g();
	}

	//EndBreakCommand → (WEITER (Space MIT)? | FORTSETZEN (Space MIT)? | SETZE Space FORT (Space MIT)? | EndKeywords Space PauseKeywords) StatePostKeyword
	private boolean parseEndBreakCommand () {
		a("EndBreakCommand");
		if (!(parseWeiterBreak() || parseFortsetzenBreak()
				|| parseSetzeBreak() || parseEndBreakSuffix()))
			return i();
		//StatePostKeyword
		if (!parseStatePostKeyword())
			return i();
		actions.endBreak();
		return f();
	}

	// BeginKeywords (Space EIN)? Space PauseKeywords (Space (IN | AN | MIT))?
	private boolean parseBeginBreakAlt () {
		a("");
		if (!parseBeginKeywords())
			return j();
		parseEinPhrase();
		if (!parseSpace())
			return j();
		if (!parsePauseKeywords())
			return j();
		parseInPhraseTail();
		return g();
	}

	private boolean parseEinPhrase () {
		a("");
		if (!parseSpace())
			return j();
		if (!parseEin())
			return j();
		return g();
	}

	private boolean parseInPhraseTail () {
		a("");
		if (!parseSpace())
			return j();
		if (!(parseIn() || parseAn() || parseMit()))
			return j();
		return g();
	}

	//BeginBreakCommand → (PauseKeywords | BeginKeywords (Space EIN)? Space PauseKeywords (Space (IN | AN | MIT))?) StatePostKeyword
	private boolean parseBeginBreakCommand () {
		a("BeginBreakCommand");
		if (!(parsePauseKeywords() || parseBeginBreakAlt()))
			return i();
		//StatePostKeyword
		if (!parseStatePostKeyword())
			return i();
		actions.beginBreak();
		return f();
	}

	//Speech → (BeginTaskCommand | EndTaskCommand | BeginBreakCommand | EndBreakCommand | DescribeCommand | TagCommand) end of input
	private boolean parseSpeech () {
		a("Speech");
		if (!(parseBeginTaskCommand() || parseEndTaskCommand() || parseBeginBreakCommand()
				|| parseEndBreakCommand() || parseDescribeCommand() || parseTagCommand()))
			return i();
		if (!m())
			return i();
		return f();
	}

	//BeginTaskCommand → BeginKeywords !(Space PauseKeywords) StatePostKeyword
	private boolean parseBeginTaskCommand () {
		a("BeginTaskCommand");
		if (!parseBeginKeywords())
			return i();
		if (!parseNotSpacePauseKeywords())
			return i();
		if (!parseStatePostKeyword())
			return i();
		actions.beginTask();
		return f();
	}

	//EndTaskCommand → EndKeywords !(Space PauseKeywords) StatePostKeyword
	private boolean parseEndTaskCommand () {
		a("EndTaskCommand");
		if (!parseEndKeywords())
			return i();
		if (!parseNotSpacePauseKeywords())
			return i();
		if (!parseStatePostKeyword())
			return i();
		actions.endTask();
		return f();
	}

	public VoiceCommandParser() {
		// link the semantic actions and this parser to each other
		actions.f = this;
		e = actions;
	}

	public CommandState getActions () { return actions; }

	@Override
	public boolean a (a.a.f input)
	{
		super.b(input);
		actions.k();
		if (parseSpeech())
			return true;
		return e();
	}

	@Override
	public a.a.e b () { return getActions(); }
}
