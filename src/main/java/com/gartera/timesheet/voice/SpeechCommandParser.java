package com.gartera.timesheet.voice;

import a.a.b_2;
import a.a.e;
import a.a.f;

public class SpeechCommandParser extends b_2 {
    final CommandState actions = new CommandState();

    public SpeechCommandParser() {
        actions.parser = this;
        e = actions;
    }

    private boolean skipSpaceThenWith() { // Space WITH
        a("");
        return !skipSpace() ? j() : !matchWith() ? j() : g();
    }

    private boolean parseStatePostKeyword() { // (Space WorkOnTask)? (Space THE)? Space ProjectLabels)? Space StateProjectValue StateClient? StateDescription?
        a("StatePostKeyword");
        skipSpaceThenWorkOnTask();
        skipThenProjectLabels();
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!parseStateProjectValue()) {
            result = i();
        } else {
            parseStateClient();
            parseStateDescription();
            result = f();
        }
        return result;
    }

    private boolean skipSpaceThenWorkOnTask() { // Space WorkOnTask
        a("");
        return !skipSpace() ? j() : !matchWorkOnTask() ? j() : g();
    }

    private boolean skipThenProjectLabels() { // (Space THE)? Space ProjectLabels
        a("");
        skipSpaceThenThe();
        return !skipSpace() ? j() : !matchProjectLabels() ? j() : g();
    }

    private boolean skipSpaceThenThe() { // Space THE
        a("");
        return !skipSpace() ? j() : !matchThe() ? j() : g();
    }

    private boolean parseStateClient() { // Space FOR (Space ClientLabels)? Space StateClientValue
        a("StateClient");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchFor()) {
            result = i();
        } else {
            skipSpaceThenClientLabels();
            result = !skipSpace() ? i() : !parseStateClientValue() ? i() : f();
        }
        return result;
    }

    private boolean skipSpaceThenClientLabels() { // Space ClientLabels
        a("");
        return !skipSpace() ? j() : !matchClientLabels() ? j() : g();
    }

    private boolean parseStateDescription() { // Space WITH ((Space (A / THE))? Space DescriptionLabels)? Space StateDescriptionValue
        a("StateDescription");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchWith()) {
            result = i();
        } else {
            skipOptionalThenDescriptionLabels();
            result = !skipSpace() ? i() : !parseStateDescriptionValue() ? i() : f();
        }
        return result;
    }

    private boolean skipOptionalThenDescriptionLabels() { // (Space (A / THE))? Space DescriptionLabels
        a("");
        skipSpaceThenArticle();
        return !skipSpace() ? j() : !matchDescriptionLabels() ? j() : g();
    }

    private boolean skipSpaceThenArticle() { // Space (A / THE)
        a("");
        return !skipSpace() ? j() : !matchArticleA() && !matchThe() ? j() : g();
    }

    private boolean parseStateProjectValue() { // ProjectValueItem+
        a("StateProjectValue");
        boolean result;
        if (!matchProjectValueItem()) {
            result = i();
        } else {
            while (matchProjectValueItem()) {}
            actions.captureProject();
            result = f();
        }
        return result;
    }

    private boolean matchProjectValueItem() { // !(StateClient / StateDescription) any char
        a("");
        return !matchOtherThanClientOrDescription() ? j() : !l() ? j() : g();
    }

    private boolean matchOtherThanClientOrDescription() { // !(StateClient / StateDescription)
        a("", "not StateClient / StateDescription");
        return matchClientOrDescriptionState() ? k() : h();
    }

    private boolean matchClientOrDescriptionState() { // StateClient / StateDescription
        a("");
        return parseStateClient() ? g() : parseStateDescription() ? g() : j();
    }

    private boolean parseStateClientValue() { // ClientValueItem+
        a("StateClientValue");
        boolean result;
        if (!matchClientValueItem()) {
            result = i();
        } else {
            while (matchClientValueItem()) {}
            actions.captureClient();
            result = f();
        }
        return result;
    }

    private boolean matchClientValueItem() { // !StateDescription any char
        a("");
        return !matchNotDescription() ? j() : !l() ? j() : g();
    }

    private boolean matchNotDescription() { // !StateDescription
        a("", "not StateDescription");
        return parseStateDescription() ? k() : h();
    }

    private boolean parseStateDescriptionValue() { // any char+
        a("StateDescriptionValue");
        boolean result;
        if (!l()) {
            result = i();
        } else {
            while (l()) {}
            actions.captureDescription();
            result = f();
        }
        return result;
    }

    private boolean parseDescribeCommand() { // DescriptionLabels (Space WorkOnTask)? ((Space THE)? Space ProjectLabels)? Space DescribeProjectValue DescribeClient? DescribeDescription
        a("DescribeCommand");
        boolean result;
        if (!matchDescriptionLabels()) {
            result = i();
        } else {
            skipSpaceThenWorkOnTask();
            skipThenProjectLabels();
            if (!skipSpace()) {
                result = i();
            } else if (!parseDescribeProjectValue()) {
                result = i();
            } else {
                parseDescribeClient();
                if (!parseDescribeDescription()) {
                    result = i();
                } else {
                    actions.setDescribeCommand();
                    result = f();
                }
            }
        }
        return result;
    }

    private boolean parseDescribeClient() { // Space FOR (Space ClientLabels)? Space DescribeClientValue
        a("DescribeClient");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchFor()) {
            result = i();
        } else {
            skipSpaceThenClientLabels();
            result = !skipSpace() ? i() : !parseDescribeClientValue() ? i() : f();
        }
        return result;
    }

    private boolean parseDescribeDescription() { // Space WITH ((Space (A / THE))? Space DescriptionLabels)? Space DescribeDescriptionValue
        a("DescribeDescription");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchWith()) {
            result = i();
        } else {
            skipOptionalThenDescriptionLabels();
            result = !skipSpace() ? i() : !parseDescribeDescriptionValue() ? i() : f();
        }
        return result;
    }

    private boolean parseDescribeProjectValue() { // DescribeProjectValueItem+
        a("DescribeProjectValue");
        boolean result;
        if (!matchDescribeProjectValueItem()) {
            result = i();
        } else {
            while (matchDescribeProjectValueItem()) {}
            actions.captureProject();
            result = f();
        }
        return result;
    }

    private boolean matchDescribeProjectValueItem() { // !(DescribeClient / DescribeDescription) any char
        a("");
        return !matchNotDescribeClientOrDescription() ? j() : !l() ? j() : g();
    }

    private boolean matchNotDescribeClientOrDescription() { // !(DescribeClient / DescribeDescription)
        a("", "not DescribeClient / DescribeDescription");
        return matchDescribeClientOrDescription() ? k() : h();
    }

    private boolean matchDescribeClientOrDescription() { // DescribeClient / DescribeDescription
        a("");
        return parseDescribeClient() ? g() : parseDescribeDescription() ? g() : j();
    }

    private boolean parseDescribeClientValue() { // DescribeClientValueItem+
        a("DescribeClientValue");
        boolean result;
        if (!matchDescribeClientValueItem()) {
            result = i();
        } else {
            while (matchDescribeClientValueItem()) {}
            actions.captureClient();
            result = f();
        }
        return result;
    }

    private boolean matchDescriptionLabels() { // DESCRIPTION / NOTE / REASON / SUMMARY
        a("DescriptionLabels");
        return matchDescription() ? f() : matchNote() ? f() : matchReason() ? f() : matchSummary() ? f() : i();
    }

    private boolean matchTagLabels() { // LABEL / MARK / TAG
        a("TagLabels");
        return matchLabel() ? f() : matchMark() ? f() : matchTag() ? f() : i();
    }

    private boolean skipSpace() { // whitespace+
        a("Space");
        boolean result;
        if (!c(" \t\r\n\f")) {
            result = i();
        } else {
            while (c(" \t\r\n\f")) {}
            result = f();
        }
        return result;
    }

    private boolean matchArticleA() { // 'a'
        a("A");
        return !a('a') ? i() : f();
    }

    private boolean matchAs() { // 'as' ('k' / 's')?
        a("AS");
        boolean result;
        if (!b("as")) {
            result = i();
        } else {
            matchAsEnding();
            result = f();
        }
        return result;
    }

    private boolean matchAsEnding() { // 'k' / 's'
        a("");
        return a('k') ? g() : a('s') ? g() : j();
    }

    private boolean matchBegin() { // 'again' / BeginWord
        a("BEGIN");
        return b("again") ? f() : matchBeginWord() ? f() : i();
    }

    private boolean matchBeginWord() { // 'beg' ('an' / 'in' ('ner' / 'ing')? / 'un')
        a("");
        return !b("beg") ? j() : !b("an") && !matchInSuffix() && !b("un") ? j() : g();
    }

    private boolean matchInSuffix() { // 'in' ('ner' / 'ing')?
        a("");
        boolean result;
        if (!b("in")) {
            result = j();
        } else {
            matchInEnding();
            result = g();
        }
        return result;
    }

    private boolean matchInEnding() { // 'ner' / 'ing'
        a("");
        return b("ner") ? g() : b("ing") ? g() : j();
    }

    private boolean matchBreak() { // 'br' ('ake' / 'eak' ('ed' / 'ing')?)
        a("BREAK");
        return !b("br") ? i() : !b("ake") && !matchBreakEnding() ? i() : f();
    }

    private boolean matchBreakEnding() { // 'eak' ('ed' / 'ing')?
        a("");
        boolean result;
        if (!b("eak")) {
            result = j();
        } else {
            matchIngOrEdSuffix();
            result = g();
        }
        return result;
    }

    private boolean matchIngOrEdSuffix() { // 'ed' / 'ing'
        a("");
        return b("ed") ? g() : b("ing") ? g() : j();
    }

    private boolean matchClient() { // 'client' 's'?
        a("CLIENT");
        boolean result;
        if (!b("client")) {
            result = i();
        } else {
            a('s');
            result = f();
        }
        return result;
    }

    private boolean matchContinue() { // 'continu' ('e' 'd'? / 'ing')
        a("CONTINUE");
        return !b("continu") ? i() : !matchEndingE() && !b("ing") ? i() : f();
    }

    private boolean matchEndingE() { // 'e' 'd'?
        a("");
        boolean result;
        if (!a('e')) {
            result = j();
        } else {
            a('d');
            result = g();
        }
        return result;
    }

    private boolean matchCustomer() { // 'customer' 's'?
        a("CUSTOMER");
        boolean result;
        if (!b("customer")) {
            result = i();
        } else {
            a('s');
            result = f();
        }
        return result;
    }

    private boolean matchDescription() { // 'descri' ('be' / 'ption' 's'?)
        a("DESCRIPTION");
        return !b("descri") ? i() : !b("be") && !matchDescriptionEnding() ? i() : f();
    }

    private boolean matchDescriptionEnding() { // 'ption' 's'?
        a("");
        boolean result;
        if (!b("ption")) {
            result = j();
        } else {
            a('s');
            result = g();
        }
        return result;
    }

    private boolean matchEmployer() { // 'employ' ('er' / 'ment')
        a("EMPLOYER");
        return !b("employ") ? i() : !b("er") && !b("ment") ? i() : f();
    }

    private boolean matchEnd() { // 'and' / 'end' ('ed' / 'ing')?
        a("END");
        return b("and") ? f() : matchEndSuffix() ? f() : i();
    }

    private boolean matchEndSuffix() { // 'end' ('ed' / 'ing')?
        a("");
        boolean result;
        if (!b("end")) {
            result = j();
        } else {
            matchIngOrEdSuffix();
            result = g();
        }
        return result;
    }

    private boolean matchFor() { // 'for'
        a("FOR");
        return !b("for") ? i() : f();
    }

    private boolean matchHold() { // 'hold' 'ing'?
        a("HOLD");
        boolean result;
        if (!b("hold")) {
            result = i();
        } else {
            b("ing");
            result = f();
        }
        return result;
    }

    private boolean matchJob() { // 'job'
        a("JOB");
        return !b("job") ? i() : f();
    }

    private boolean matchLabel() { // 'label' ('ed' / 'ing')?
        a("LABEL");
        boolean result;
        if (!b("label")) {
            result = i();
        } else {
            matchIngOrEdSuffix();
            result = f();
        }
        return result;
    }

    private boolean matchDescribeClientValueItem() { // !DescribeDescription any char
        a("");
        return !matchNotDescribeDescription() ? j() : !l() ? j() : g();
    }

    private boolean matchNotDescribeDescription() { // !DescribeDescription
        a("", "not DescribeDescription");
        return parseDescribeDescription() ? k() : h();
    }

    private boolean parseDescribeDescriptionValue() { // any char+
        a("DescribeDescriptionValue");
        boolean result;
        if (!l()) {
            result = i();
        } else {
            while (l()) {}
            actions.captureDescription();
            result = f();
        }
        return result;
    }

    private boolean parseTagCommand() { // TagLabels (Space WorkOnTask)? ((Space THE)? Space ProjectLabels)? Space TagProjectValue TagClient? TagTag
        a("TagCommand");
        boolean result;
        if (!matchTagLabels()) {
            result = i();
        } else {
            skipSpaceThenWorkOnTask();
            skipThenProjectLabels();
            if (!skipSpace()) {
                result = i();
            } else if (!parseTagProjectValue()) {
                result = i();
            } else {
                parseTagClient();
                if (!parseTagTag()) {
                    result = i();
                } else {
                    actions.setTagCommand();
                    result = f();
                }
            }
        }
        return result;
    }

    private boolean parseTagClient() { // Space FOR (Space ClientLabels)? Space TagClientValue
        a("TagClient");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchFor()) {
            result = i();
        } else {
            skipSpaceThenClientLabels();
            result = !skipSpace() ? i() : !parseTagClientValue() ? i() : f();
        }
        return result;
    }

    private boolean parseTagTag() { // Space (AS / WITH) (Space TagLabels)? Space TagTagValue
        a("TagTag");
        boolean result;
        if (!skipSpace()) {
            result = i();
        } else if (!matchAs() && !matchWith()) {
            result = i();
        } else {
            skipSpaceThenTagLabels();
            result = !skipSpace() ? i() : !parseTagTagValue() ? i() : f();
        }
        return result;
    }

    private boolean skipSpaceThenTagLabels() { // Space TagLabels
        a("");
        return !skipSpace() ? j() : !matchTagLabels() ? j() : g();
    }

    private boolean parseTagProjectValue() { // TagProjectValueItem+
        a("TagProjectValue");
        boolean result;
        if (!matchTagProjectValueItem()) {
            result = i();
        } else {
            while (matchTagProjectValueItem()) {}
            actions.captureProject();
            result = f();
        }
        return result;
    }

    private boolean matchTagProjectValueItem() { // !(TagClient / TagTag) any char
        a("");
        return !matchNotTagClientOrTag() ? j() : !l() ? j() : g();
    }

    private boolean matchNotTagClientOrTag() { // !(TagClient / TagTag)
        a("", "not TagClient / TagTag");
        return matchTagClientOrTag() ? k() : h();
    }

    private boolean matchTagClientOrTag() { // TagClient / TagTag
        a("");
        return parseTagClient() ? g() : parseTagTag() ? g() : j();
    }

    private boolean parseTagClientValue() { // TagClientValueItem+
        a("TagClientValue");
        boolean result;
        if (!matchTagClientValueItem()) {
            result = i();
        } else {
            while (matchTagClientValueItem()) {}
            actions.captureClient();
            result = f();
        }
        return result;
    }

    private boolean matchTagClientValueItem() { // !TagTag any char
        a("");
        return !matchNotTagTag() ? j() : !l() ? j() : g();
    }

    private boolean matchNotTagTag() { // !TagTag
        a("", "not TagTag");
        return parseTagTag() ? k() : h();
    }

    private boolean parseTagTagValue() { // any char+
        a("TagTagValue");
        boolean result;
        if (!l()) {
            result = i();
        } else {
            while (l()) {}
            actions.captureTag();
            result = f();
        }
        return result;
    }

    private boolean matchWorkOnTask() { // WORK (Space ON (Space TASK (Space IN)?)?)? / TASK (Space IN)?
        a("WorkOnTask");
        return matchBeginOfTask() ? f() : matchTaskKeyword() ? f() : i();
    }

    private boolean matchBeginOfTask() { // WORK (Space ON (Space TASK (Space IN)?)?)?
        a("");
        boolean result;
        if (!matchWork()) {
            result = j();
        } else {
            matchSpaceOn();
            result = g();
        }
        return result;
    }

    private boolean matchTaskKeyword() { // TASK (Space IN)?
        a("");
        boolean result;
        if (!matchTask()) {
            result = j();
        } else {
            matchSpaceIn();
            result = g();
        }
        return result;
    }

    private boolean matchSpaceOn() { // Space ON (Space TASK (Space IN)?)?
        a("");
        boolean result;
        if (!skipSpace()) {
            result = j();
        } else if (!matchOn()) {
            result = j();
        } else {
            matchSpaceTask();
            result = g();
        }
        return result;
    }

    private boolean matchSpaceIn() { // Space IN
        a("");
        return !skipSpace() ? j() : !matchInWord() ? j() : g();
    }

    private boolean matchSpaceTask() { // Space TASK (Space IN)?
        a("");
        boolean result;
        if (!skipSpace()) {
            result = j();
        } else if (!matchTask()) {
            result = j();
        } else {
            matchSpaceIn();
            result = g();
        }
        return result;
    }

    private boolean matchBeginKeywords() { // BEGIN / START
        a("BeginKeywords");
        return matchBegin() ? f() : matchStart() ? f() : i();
    }

    private boolean matchEndKeywords() { // END / STOP
        a("EndKeywords");
        return matchEnd() ? f() : matchStop() ? f() : i();
    }

    private boolean matchPauseKeywords() { // BREAK / HOLD / PAUSE
        a("PauseKeywords");
        return matchBreak() ? f() : matchHold() ? f() : matchPause() ? f() : i();
    }

    private boolean matchProjectLabels() { // JOB / PROJECT
        a("ProjectLabels");
        return matchJob() ? f() : matchProject() ? f() : i();
    }

    private boolean matchClientLabels() { // CLIENT / CUSTOMER / EMPLOYER
        a("ClientLabels");
        return matchClient() ? f() : matchCustomer() ? f() : matchEmployer() ? f() : i();
    }

    private boolean matchMark() { // 'mark' ('ed' / 'ing')?
        a("MARK");
        boolean result;
        if (!b("mark")) {
            result = i();
        } else {
            matchIngOrEdSuffix();
            result = f();
        }
        return result;
    }

    private boolean matchNote() { // 'note' ('d' / 'ing')?
        a("NOTE");
        boolean result;
        if (!b("note")) {
            result = i();
        } else {
            matchNoteEnding();
            result = f();
        }
        return result;
    }

    private boolean matchNoteEnding() { // 'd' / 'ing'
        a("");
        return a('d') ? g() : b("ing") ? g() : j();
    }

    private boolean matchPause() { // PauseWord / PostWord
        a("PAUSE");
        return matchPauseWord() ? f() : matchPostWord() ? f() : i();
    }

    private boolean matchPauseWord() { // 'paus' ('e' 'd'? / 'ing')
        a("");
        return !b("paus") ? j() : !matchEndingE() && !b("ing") ? j() : g();
    }

    private boolean matchPostWord() { // 'post' 's'?
        a("");
        boolean result;
        if (!b("post")) {
            result = j();
        } else {
            a('s');
            result = g();
        }
        return result;
    }

    private boolean matchProject() { // 'predict' / 'project' 's'?
        a("PROJECT");
        return b("predict") ? f() : matchProjectWord() ? f() : i();
    }

    private boolean matchProjectWord() { // 'project' 's'?
        a("");
        boolean result;
        if (!b("project")) {
            result = j();
        } else {
            a('s');
            result = g();
        }
        return result;
    }

    private boolean matchReason() { // 'reason'
        a("REASON");
        return !b("reason") ? i() : f();
    }

    private boolean matchResume() { // 'resum' ('e' 'd'? / 'ing')
        a("RESUME");
        return !b("resum") ? i() : !matchEndingE() && !b("ing") ? i() : f();
    }

    private boolean matchStart() { // 'st' ('ock' / 'art' ('ed' / 'ing')?)
        a("START");
        return !b("st") ? i() : !b("ock") && !matchStartEnding() ? i() : f();
    }

    private boolean matchStartEnding() { // 'art' ('ed' / 'ing')?
        a("");
        boolean result;
        if (!b("art")) {
            result = j();
        } else {
            matchIngOrEdSuffix();
            result = g();
        }
        return result;
    }

    private boolean matchStop() { // 'stop' ('ed' / 'ing')?
        a("STOP");
        boolean result;
        if (!b("stop")) {
            result = i();
        } else {
            matchIngOrEdSuffix();
            result = f();
        }
        return result;
    }

    private boolean matchSummary() { // 'summar' ('ize' / 'y')
        a("SUMMARY");
        return !b("summar") ? i() : !b("ize") && !a('y') ? i() : f();
    }

    private boolean matchTag() { // 'tag' ('ged' / 'ging')?
        a("TAG");
        boolean result;
        if (!b("tag")) {
            result = i();
        } else {
            matchTagEnding();
            result = f();
        }
        return result;
    }

    private boolean matchTagEnding() { // 'ged' / 'ging'
        a("");
        return b("ged") ? g() : b("ging") ? g() : j();
    }

    private boolean matchTask() { // 'task' ('ed' / 'ing')?
        a("TASK");
        boolean result;
        if (!b("task")) {
            result = i();
        } else {
            matchIngOrEdSuffix();
            result = f();
        }
        return result;
    }

    private boolean matchThe() { // 'the'
        a("THE");
        return !b("the") ? i() : f();
    }

    private boolean matchInWord() { // 'in'
        a("IN");
        return !b("in") ? i() : f();
    }

    private boolean matchOn() { // 'on'
        a("ON");
        return !b("on") ? i() : f();
    }

    private boolean matchWith() { // 'weed' / 'with'
        a("WITH");
        return b("weed") ? f() : b("with") ? f() : i();
    }

    private boolean matchWork() { // 'work' ('ed' / 'ing')?
        a("WORK");
        boolean result;
        if (!b("work")) {
            result = i();
        } else {
            matchIngOrEdSuffix();
            result = f();
        }
        return result;
    }

    private boolean parseSpeech() { // (BeginTaskCommand / EndTaskCommand / BeginBreakCommand / EndBreakCommand / DescribeCommand / TagCommand) end of input
        a("Speech");
        return !parseBeginTaskCommand() && !parseEndTaskCommand() && !parseBeginBreakCommand()
                && !parseEndBreakCommand() && !parseDescribeCommand() && !parseTagCommand() ? i() : !m() ? i() : f();
    }

    private boolean parseBeginTaskCommand() { // BeginKeywords !(Space PauseKeywords) StatePostKeyword
        a("BeginTaskCommand");
        boolean result;
        if (!matchBeginKeywords()) {
            result = i();
        } else if (!matchNotPauseKeywords()) {
            result = i();
        } else if (!parseStatePostKeyword()) {
            result = i();
        } else {
            actions.setBeginTaskCommand();
            result = f();
        }
        return result;
    }

    private boolean matchNotPauseKeywords() { // !(Space PauseKeywords)
        a("", "not Space PauseKeywords");
        return matchSpacePauseKeywords() ? k() : h();
    }

    private boolean matchSpacePauseKeywords() { // Space PauseKeywords
        a("");
        return !skipSpace() ? j() : !matchPauseKeywords() ? j() : g();
    }

    private boolean parseEndTaskCommand() { // EndKeywords !(Space PauseKeywords) StatePostKeyword
        a("EndTaskCommand");
        boolean result;
        if (!matchEndKeywords()) {
            result = i();
        } else if (!matchNotPauseKeywords()) {
            result = i();
        } else if (!parseStatePostKeyword()) {
            result = i();
        } else {
            actions.setEndTaskCommand();
            result = f();
        }
        return result;
    }

    private boolean parseBeginBreakCommand() { // (PauseKeywords / BeginBreakPrefix) StatePostKeyword
        a("BeginBreakCommand");
        boolean result;
        if (!matchPauseKeywords() && !matchBeginBreakPrefix()) {
            result = i();
        } else if (!parseStatePostKeyword()) {
            result = i();
        } else {
            actions.setBeginBreakCommand();
            result = f();
        }
        return result;
    }

    private boolean matchBeginBreakPrefix() { // BeginKeywords (Space A)? Space PauseKeywords (Space (IN / ON / WITH))?
        a("");
        boolean result;
        if (!matchBeginKeywords()) {
            result = j();
        } else {
            matchSpaceArticle();
            if (!skipSpace()) {
                result = j();
            } else if (!matchPauseKeywords()) {
                result = j();
            } else {
                matchSpaceInOnWith();
                result = g();
            }
        }
        return result;
    }

    private boolean matchSpaceArticle() { // Space A
        a("");
        return !skipSpace() ? j() : !matchArticleA() ? j() : g();
    }

    private boolean matchSpaceInOnWith() { // Space (IN / ON / WITH)
        a("");
        return !skipSpace() ? j() : !matchInWord() && !matchOn() && !matchWith() ? j() : g();
    }

    private boolean parseEndBreakCommand() { // (ContinueBreak / ResumeBreak / EndBreakTail) StatePostKeyword
        a("EndBreakCommand");
        boolean result;
        if (!matchContinueBreak() && !matchResumeBreak() && !matchEndBreakTail()) {
            result = i();
        } else if (!parseStatePostKeyword()) {
            result = i();
        } else {
            actions.setEndBreakCommand();
            result = f();
        }
        return result;
    }

    private boolean matchContinueBreak() { // CONTINUE (Space WITH)?
        a("");
        boolean result;
        if (!matchContinue()) {
            result = j();
        } else {
            skipSpaceThenWith();
            result = g();
        }
        return result;
    }

    private boolean matchResumeBreak() { // RESUME (Space WITH)?
        a("");
        boolean result;
        if (!matchResume()) {
            result = j();
        } else {
            skipSpaceThenWith();
            result = g();
        }
        return result;
    }

    private boolean matchEndBreakTail() { // EndKeywords Space BREAK
        a("");
        return !matchEndKeywords() ? j() : !skipSpace() ? j() : !matchBreak() ? j() : g();
    }

    /**
     * Makes sure actions are reset prior to parsing
     */
    @Override
    public boolean a(f request) {
        super.b(request);
        actions.reset();
        return parseSpeech() ? true : e();
    }

    public CommandState getActions() {
        return actions;
    }

    @Override
    public e b() {
        return getActions();
    }
}
