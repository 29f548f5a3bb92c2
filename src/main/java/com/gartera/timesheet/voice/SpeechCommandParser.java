/*
 * Parses a spoken timesheet command, using PEG-style rules written as methods. parse resets the
 * shared CommandState, then parseSpeech tries six command forms in a fixed order and requires the
 * one that matches to reach the end of the input. Every command opens with a keyword rule and then
 * takes optional 'work on task' and 'project' filler words, a project value, and client,
 * description or tag clauses. Project and client values take one character at a time until a
 * negative lookahead sees the start of the next clause, and then call the matching capture method
 * on CommandState; the command rule records its kind with a set call once its own parts have
 * matched. Named rules pair begin with accept or reject, anonymous groups with acceptInner or
 * rejectInner, and lookaheads with beginPredicate and acceptPredicate or rejectPredicate.
 */
package com.gartera.timesheet.voice;

import peg.runtime.PegParser;
import peg.runtime.PegSemantics;
import peg.runtime.PegSource;

/**
 * Grammar rules are private methods that return whether they matched at the current position;
 * callers reach them only through parse, and read the results through getActions or getContext.
 */
public class SpeechCommandParser extends PegParser {
    /**
     * A single CommandState per parser, reused by every call to parse, which resets it first;
     * captures and command kinds land here, so results must be read before the next parse.
     */
    final CommandState actions = new CommandState();

    /**
     * Links both directions before any parse: CommandState gets a reference back to this parser,
     * and the inherited semantics field points at the same object that getContext returns.
     */
    public SpeechCommandParser() {
        actions.parser = this;
        semantics = actions;
    }

    /**
     * Optional 'with' after continue or resume, so 'resume with project alpha' and 'resume project
     * alpha' reach the state tail at the same point.
     */
    private boolean skipSpaceThenWith() { // Space WITH
        begin("");
        return !skipSpace() ? rejectInner() : !matchWith() ? rejectInner() : acceptInner();
    }

    /**
     * Shared tail of the four task and break commands. Trace for 'start working on task in the
     * project alpha for client beta': after 'start', the filler groups take ' working on task in'
     * and ' the project', the required space is consumed, the project value stops after 'alpha'
     * because ' for client beta' parses as a client clause, and that clause then captures 'beta'.
     * Both trailing clauses are optional, so 'start alpha' gives project 'alpha'.
     */
    private boolean parseStatePostKeyword() { // (Space WorkOnTask)? (Space THE)? Space ProjectLabels)? Space StateProjectValue StateClient? StateDescription?
        begin("StatePostKeyword");
        // Results of the two filler groups are ignored, which makes them optional; the grammar
        // relies on a rejected group leaving the position where it began, so the required space
        // below is still there.
        skipSpaceThenWorkOnTask();
        skipThenProjectLabels();
        boolean result;
        // At least one whitespace character must come before the value, and an unlisted keyword
        // suffix fails here: in 'starts alpha' the keyword rule takes 'start', leaves 's', and no
        // space follows.
        if (!skipSpace()) {
            result = reject();
        } else if (!parseStateProjectValue()) {
            result = reject();
        } else {
            // Client must come before description: in 'start alpha with fix for beta' the project
            // stops at ' with', no client clause follows, and the description clause takes 'fix
            // for beta' whole, because a description value runs to the end.
            parseStateClient();
            parseStateDescription();
            result = accept();
        }
        return result;
    }

    private boolean skipSpaceThenWorkOnTask() { // Space WorkOnTask
        begin("");
        return !skipSpace() ? rejectInner() : !matchWorkOnTask() ? rejectInner() : acceptInner();
    }

    /**
     * Filler 'the' is dropped only when a project label follows it: in 'start the alpha' the group
     * fails at 'alpha', so the value becomes 'the alpha'.
     */
    private boolean skipThenProjectLabels() { // (Space THE)? Space ProjectLabels
        begin("");
        skipSpaceThenThe();
        return !skipSpace() ? rejectInner() : !matchProjectLabels() ? rejectInner() : acceptInner();
    }

    private boolean skipSpaceThenThe() { // Space THE
        begin("");
        return !skipSpace() ? rejectInner() : !matchThe() ? rejectInner() : acceptInner();
    }

    /**
     * Also run inside the lookahead that ends a project value. The value after 'for' and its
     * optional label needs at least one character, so ' for' at the very end of the input is not a
     * client clause.
     */
    private boolean parseStateClient() { // Space FOR (Space ClientLabels)? Space StateClientValue
        begin("StateClient");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchFor()) {
            result = reject();
        } else {
            // Optional label: 'for client beta' and 'for beta' both capture 'beta'.
            skipSpaceThenClientLabels();
            result = !skipSpace() ? reject() : !parseStateClientValue() ? reject() : accept();
        }
        return result;
    }

    private boolean skipSpaceThenClientLabels() { // Space ClientLabels
        begin("");
        return !skipSpace() ? rejectInner() : !matchClientLabels() ? rejectInner() : acceptInner();
    }

    /**
     * Also run as lookahead by project and client values, so anything it accepts ends those
     * values.
     */
    private boolean parseStateDescription() { // Space WITH ((Space (A / THE))? Space DescriptionLabels)? Space StateDescriptionValue
        begin("StateDescription");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchWith()) {
            result = reject();
        } else {
            skipOptionalThenDescriptionLabels();
            // Once the label group has matched it is kept: in ' with notes done' the group takes '
            // note', the required space is missing at 's', and the whole clause fails, so no
            // description is captured at that point.
            result = !skipSpace() ? reject() : !parseStateDescriptionValue() ? reject() : accept();
        }
        return result;
    }

    /**
     * 'with the description fixed' and 'with a note fixed' both leave 'fixed' as the value.
     */
    private boolean skipOptionalThenDescriptionLabels() { // (Space (A / THE))? Space DescriptionLabels
        begin("");
        skipSpaceThenArticle();
        return !skipSpace() ? rejectInner() : !matchDescriptionLabels() ? rejectInner() : acceptInner();
    }

    private boolean skipSpaceThenArticle() { // Space (A / THE)
        begin("");
        // Article 'a' is tried before 'the'; being a single letter it also matches the start of
        // 'about', after which the enclosing label group fails for lack of a space.
        return !skipSpace() ? rejectInner() : !matchArticleA() && !matchThe() ? rejectInner() : acceptInner();
    }

    /**
     * Example: for 'alpha for' at the end of the input the value stays 'alpha for', because ' for'
     * with nothing after it is not a client clause.
     */
    private boolean parseStateProjectValue() { // ProjectValueItem+
        begin("StateProjectValue");
        boolean result;
        if (!matchProjectValueItem()) {
            result = reject();
        } else {
            // The first item is checked on its own so an empty value is rejected; the loop then
            // runs until the lookahead or the end of input stops it.
            while (matchProjectValueItem()) {}
            // Called once, after the whole value span has been consumed.
            actions.captureProject();
            result = accept();
        }
        return result;
    }

    /**
     * Each character costs a full client-or-description attempt, and those attempts run their own
     * value loops ahead to the end of the input.
     */
    private boolean matchProjectValueItem() { // !(StateClient / StateDescription) any char
        begin("");
        return !matchOtherThanClientOrDescription() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchOtherThanClientOrDescription() { // !(StateClient / StateDescription)
        beginPredicate("", "not StateClient / StateDescription");
        return matchClientOrDescriptionState() ? rejectPredicate() : acceptPredicate();
    }

    /**
     * Client is tried first; a match of either one ends the project value.
     */
    private boolean matchClientOrDescriptionState() { // StateClient / StateDescription
        begin("");
        return parseStateClient() ? acceptInner() : parseStateDescription() ? acceptInner() : rejectInner();
    }

    /**
     * Unlike the project value, only a description clause ends it, so ' for beta for gamma'
     * captures client 'beta for gamma'.
     */
    private boolean parseStateClientValue() { // ClientValueItem+
        begin("StateClientValue");
        boolean result;
        if (!matchClientValueItem()) {
            result = reject();
        } else {
            while (matchClientValueItem()) {}
            actions.captureClient();
            result = accept();
        }
        return result;
    }

    private boolean matchClientValueItem() { // !StateDescription any char
        begin("");
        return !matchNotDescription() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchNotDescription() { // !StateDescription
        beginPredicate("", "not StateDescription");
        return parseStateDescription() ? rejectPredicate() : acceptPredicate();
    }

    /**
     * Takes every remaining character, so a description is the last part of any state command and
     * leaves nothing for parseSpeech's end check.
     */
    private boolean parseStateDescriptionValue() { // any char+
        begin("StateDescriptionValue");
        boolean result;
        if (!nextAny()) {
            result = reject();
        } else {
            while (nextAny()) {}
            actions.captureDescription();
            result = accept();
        }
        return result;
    }

    /**
     * Here the description clause is required: 'note project alpha with fixed login' captures
     * project 'alpha' and description 'fixed login', while 'note project alpha' fails because the
     * project value runs to the end and no with-clause remains.
     */
    private boolean parseDescribeCommand() { // DescriptionLabels (Space WorkOnTask)? ((Space THE)? Space ProjectLabels)? Space DescribeProjectValue DescribeClient? DescribeDescription
        begin("DescribeCommand");
        boolean result;
        if (!matchDescriptionLabels()) {
            result = reject();
        } else {
            skipSpaceThenWorkOnTask();
            skipThenProjectLabels();
            if (!skipSpace()) {
                result = reject();
            } else if (!parseDescribeProjectValue()) {
                result = reject();
            } else {
                parseDescribeClient();
                if (!parseDescribeDescription()) {
                    result = reject();
                } else {
                    // Recorded only after the description clause has matched, so a rejected
                    // describe attempt does not set the kind.
                    actions.setDescribeCommand();
                    result = accept();
                }
            }
        }
        return result;
    }

    /**
     * Same shape as the state client clause, but its value ends at a describe-style with-clause.
     */
    private boolean parseDescribeClient() { // Space FOR (Space ClientLabels)? Space DescribeClientValue
        begin("DescribeClient");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchFor()) {
            result = reject();
        } else {
            skipSpaceThenClientLabels();
            result = !skipSpace() ? reject() : !parseDescribeClientValue() ? reject() : accept();
        }
        return result;
    }

    private boolean parseDescribeDescription() { // Space WITH ((Space (A / THE))? Space DescriptionLabels)? Space DescribeDescriptionValue
        begin("DescribeDescription");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchWith()) {
            result = reject();
        } else {
            skipOptionalThenDescriptionLabels();
            result = !skipSpace() ? reject() : !parseDescribeDescriptionValue() ? reject() : accept();
        }
        return result;
    }

    /**
     * Mirrors the state project value with describe-style lookaheads and captures through the same
     * captureProject call.
     */
    private boolean parseDescribeProjectValue() { // DescribeProjectValueItem+
        begin("DescribeProjectValue");
        boolean result;
        if (!matchDescribeProjectValueItem()) {
            result = reject();
        } else {
            while (matchDescribeProjectValueItem()) {}
            actions.captureProject();
            result = accept();
        }
        return result;
    }

    private boolean matchDescribeProjectValueItem() { // !(DescribeClient / DescribeDescription) any char
        begin("");
        return !matchNotDescribeClientOrDescription() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchNotDescribeClientOrDescription() { // !(DescribeClient / DescribeDescription)
        beginPredicate("", "not DescribeClient / DescribeDescription");
        return matchDescribeClientOrDescription() ? rejectPredicate() : acceptPredicate();
    }

    private boolean matchDescribeClientOrDescription() { // DescribeClient / DescribeDescription
        begin("");
        return parseDescribeClient() ? acceptInner() : parseDescribeDescription() ? acceptInner() : rejectInner();
    }

    /**
     * Ends only where a with-clause can start, so ' for' inside the client value is kept.
     */
    private boolean parseDescribeClientValue() { // DescribeClientValueItem+
        begin("DescribeClientValue");
        boolean result;
        if (!matchDescribeClientValueItem()) {
            result = reject();
        } else {
            while (matchDescribeClientValueItem()) {}
            actions.captureClient();
            result = accept();
        }
        return result;
    }

    /**
     * Shared by the describe command keyword and the optional label inside every with-clause, so
     * 'note' can both start a command and be skipped after 'with'.
     */
    private boolean matchDescriptionLabels() { // DESCRIPTION / NOTE / REASON / SUMMARY
        begin("DescriptionLabels");
        return matchDescription() ? accept() : matchNote() ? accept() : matchReason() ? accept() : matchSummary() ? accept() : reject();
    }

    /**
     * Serves both as the tag command keyword and as the optional label after 'as' or 'with'.
     */
    private boolean matchTagLabels() { // LABEL / MARK / TAG
        begin("TagLabels");
        return matchLabel() ? accept() : matchMark() ? accept() : matchTag() ? accept() : reject();
    }

    /**
     * One or more of space, tab, carriage return, newline or form feed. Nothing trims the input,
     * so it must begin with a keyword, and trailing whitespace falls inside the last value: 'start
     * alpha ' gives a project span of 'alpha '.
     */
    private boolean skipSpace() { // whitespace+
        begin("Space");
        boolean result;
        if (!nextCharIn(" \t\r\n\f")) {
            result = reject();
        } else {
            while (nextCharIn(" \t\r\n\f")) {}
            result = accept();
        }
        return result;
    }

    private boolean matchArticleA() { // 'a'
        begin("A");
        return !nextChar('a') ? reject() : accept();
    }

    /**
     * Accepts 'as', 'ask' or 'ass' as the tag clause keyword.
     */
    private boolean matchAs() { // 'as' ('k' / 's')?
        begin("AS");
        boolean result;
        if (!nextString("as")) {
            result = reject();
        } else {
            matchAsEnding();
            result = accept();
        }
        return result;
    }

    private boolean matchAsEnding() { // 'k' / 's'
        begin("");
        return nextChar('k') ? acceptInner() : nextChar('s') ? acceptInner() : rejectInner();
    }

    /**
     * 'again' counts as BEGIN, along with 'began', 'begin', 'beginner', 'beginning' and 'begun'.
     */
    private boolean matchBegin() { // 'again' / BeginWord
        begin("BEGIN");
        return nextString("again") ? accept() : matchBeginWord() ? accept() : reject();
    }

    private boolean matchBeginWord() { // 'beg' ('an' / 'in' ('ner' / 'ing')? / 'un')
        begin("");
        return !nextString("beg") ? rejectInner() : !nextString("an") && !matchInSuffix() && !nextString("un") ? rejectInner() : acceptInner();
    }

    private boolean matchInSuffix() { // 'in' ('ner' / 'ing')?
        begin("");
        boolean result;
        if (!nextString("in")) {
            result = rejectInner();
        } else {
            matchInEnding();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchInEnding() { // 'ner' / 'ing'
        begin("");
        return nextString("ner") ? acceptInner() : nextString("ing") ? acceptInner() : rejectInner();
    }

    /**
     * Accepts 'brake', 'break', 'breaked' and 'breaking'.
     */
    private boolean matchBreak() { // 'br' ('ake' / 'eak' ('ed' / 'ing')?)
        begin("BREAK");
        return !nextString("br") ? reject() : !nextString("ake") && !matchBreakEnding() ? reject() : accept();
    }

    private boolean matchBreakEnding() { // 'eak' ('ed' / 'ing')?
        begin("");
        boolean result;
        if (!nextString("eak")) {
            result = rejectInner();
        } else {
            matchIngOrEdSuffix();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchIngOrEdSuffix() { // 'ed' / 'ing'
        begin("");
        return nextString("ed") ? acceptInner() : nextString("ing") ? acceptInner() : rejectInner();
    }

    private boolean matchClient() { // 'client' 's'?
        begin("CLIENT");
        boolean result;
        if (!nextString("client")) {
            result = reject();
        } else {
            nextChar('s');
            result = accept();
        }
        return result;
    }

    /**
     * Accepts 'continue', 'continued' and 'continuing'.
     */
    private boolean matchContinue() { // 'continu' ('e' 'd'? / 'ing')
        begin("CONTINUE");
        return !nextString("continu") ? reject() : !matchEndingE() && !nextString("ing") ? reject() : accept();
    }

    private boolean matchEndingE() { // 'e' 'd'?
        begin("");
        boolean result;
        if (!nextChar('e')) {
            result = rejectInner();
        } else {
            nextChar('d');
            result = acceptInner();
        }
        return result;
    }

    private boolean matchCustomer() { // 'customer' 's'?
        begin("CUSTOMER");
        boolean result;
        if (!nextString("customer")) {
            result = reject();
        } else {
            nextChar('s');
            result = accept();
        }
        return result;
    }

    /**
     * Accepts 'describe', 'description' and 'descriptions'.
     */
    private boolean matchDescription() { // 'descri' ('be' / 'ption' 's'?)
        begin("DESCRIPTION");
        return !nextString("descri") ? reject() : !nextString("be") && !matchDescriptionEnding() ? reject() : accept();
    }

    private boolean matchDescriptionEnding() { // 'ption' 's'?
        begin("");
        boolean result;
        if (!nextString("ption")) {
            result = rejectInner();
        } else {
            nextChar('s');
            result = acceptInner();
        }
        return result;
    }

    /**
     * Accepts 'employer' and 'employment'.
     */
    private boolean matchEmployer() { // 'employ' ('er' / 'ment')
        begin("EMPLOYER");
        return !nextString("employ") ? reject() : !nextString("er") && !nextString("ment") ? reject() : accept();
    }

    /**
     * 'and' is tried before 'end' and both count as END, so 'and break' ends a break just as 'end
     * break' does.
     */
    private boolean matchEnd() { // 'and' / 'end' ('ed' / 'ing')?
        begin("END");
        return nextString("and") ? accept() : matchEndSuffix() ? accept() : reject();
    }

    private boolean matchEndSuffix() { // 'end' ('ed' / 'ing')?
        begin("");
        boolean result;
        if (!nextString("end")) {
            result = rejectInner();
        } else {
            matchIngOrEdSuffix();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchFor() { // 'for'
        begin("FOR");
        return !nextString("for") ? reject() : accept();
    }

    private boolean matchHold() { // 'hold' 'ing'?
        begin("HOLD");
        boolean result;
        if (!nextString("hold")) {
            result = reject();
        } else {
            nextString("ing");
            result = accept();
        }
        return result;
    }

    private boolean matchJob() { // 'job'
        begin("JOB");
        return !nextString("job") ? reject() : accept();
    }

    private boolean matchLabel() { // 'label' ('ed' / 'ing')?
        begin("LABEL");
        boolean result;
        if (!nextString("label")) {
            result = reject();
        } else {
            matchIngOrEdSuffix();
            result = accept();
        }
        return result;
    }

    private boolean matchDescribeClientValueItem() { // !DescribeDescription any char
        begin("");
        return !matchNotDescribeDescription() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchNotDescribeDescription() { // !DescribeDescription
        beginPredicate("", "not DescribeDescription");
        return parseDescribeDescription() ? rejectPredicate() : acceptPredicate();
    }

    private boolean parseDescribeDescriptionValue() { // any char+
        begin("DescribeDescriptionValue");
        boolean result;
        if (!nextAny()) {
            result = reject();
        } else {
            while (nextAny()) {}
            actions.captureDescription();
            result = accept();
        }
        return result;
    }

    /**
     * The tag clause is required, so a tag command without 'as' or 'with' fails once the project
     * value has run to the end.
     */
    private boolean parseTagCommand() { // TagLabels (Space WorkOnTask)? ((Space THE)? Space ProjectLabels)? Space TagProjectValue TagClient? TagTag
        begin("TagCommand");
        boolean result;
        if (!matchTagLabels()) {
            result = reject();
        } else {
            skipSpaceThenWorkOnTask();
            skipThenProjectLabels();
            if (!skipSpace()) {
                result = reject();
            } else if (!parseTagProjectValue()) {
                result = reject();
            } else {
                parseTagClient();
                if (!parseTagTag()) {
                    result = reject();
                } else {
                    actions.setTagCommand();
                    result = accept();
                }
            }
        }
        return result;
    }

    private boolean parseTagClient() { // Space FOR (Space ClientLabels)? Space TagClientValue
        begin("TagClient");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchFor()) {
            result = reject();
        } else {
            skipSpaceThenClientLabels();
            result = !skipSpace() ? reject() : !parseTagClientValue() ? reject() : accept();
        }
        return result;
    }

    /**
     * AS is tried before WITH; 'tag project alpha as billable' captures project 'alpha' and tag
     * 'billable', and 'tag alpha with label billable' skips the optional label and also captures
     * 'billable'.
     */
    private boolean parseTagTag() { // Space (AS / WITH) (Space TagLabels)? Space TagTagValue
        begin("TagTag");
        boolean result;
        if (!skipSpace()) {
            result = reject();
        } else if (!matchAs() && !matchWith()) {
            result = reject();
        } else {
            skipSpaceThenTagLabels();
            result = !skipSpace() ? reject() : !parseTagTagValue() ? reject() : accept();
        }
        return result;
    }

    private boolean skipSpaceThenTagLabels() { // Space TagLabels
        begin("");
        return !skipSpace() ? rejectInner() : !matchTagLabels() ? rejectInner() : acceptInner();
    }

    private boolean parseTagProjectValue() { // TagProjectValueItem+
        begin("TagProjectValue");
        boolean result;
        if (!matchTagProjectValueItem()) {
            result = reject();
        } else {
            while (matchTagProjectValueItem()) {}
            actions.captureProject();
            result = accept();
        }
        return result;
    }

    /**
     * Ends the project at a ' for' client clause or an ' as' or ' with' tag clause that has a
     * value after it.
     */
    private boolean matchTagProjectValueItem() { // !(TagClient / TagTag) any char
        begin("");
        return !matchNotTagClientOrTag() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchNotTagClientOrTag() { // !(TagClient / TagTag)
        beginPredicate("", "not TagClient / TagTag");
        return matchTagClientOrTag() ? rejectPredicate() : acceptPredicate();
    }

    private boolean matchTagClientOrTag() { // TagClient / TagTag
        begin("");
        return parseTagClient() ? acceptInner() : parseTagTag() ? acceptInner() : rejectInner();
    }

    /**
     * Ends only at a tag clause, so ' for beta as billable' captures client 'beta'.
     */
    private boolean parseTagClientValue() { // TagClientValueItem+
        begin("TagClientValue");
        boolean result;
        if (!matchTagClientValueItem()) {
            result = reject();
        } else {
            while (matchTagClientValueItem()) {}
            actions.captureClient();
            result = accept();
        }
        return result;
    }

    private boolean matchTagClientValueItem() { // !TagTag any char
        begin("");
        return !matchNotTagTag() ? rejectInner() : !nextAny() ? rejectInner() : acceptInner();
    }

    private boolean matchNotTagTag() { // !TagTag
        beginPredicate("", "not TagTag");
        return parseTagTag() ? rejectPredicate() : acceptPredicate();
    }

    /**
     * Takes the rest of the input, so the tag clause is the final part of a tag command.
     */
    private boolean parseTagTagValue() { // any char+
        begin("TagTagValue");
        boolean result;
        if (!nextAny()) {
            result = reject();
        } else {
            while (nextAny()) {}
            actions.captureTag();
            result = accept();
        }
        return result;
    }

    /**
     * WORK may be followed by ' on', then ' task', then ' in', each tried only after the one
     * before it matched; TASK alone may take ' in'. In 'worked on alpha' the ' on' matches, '
     * task' fails at 'alpha', and the filler is 'worked on'.
     */
    private boolean matchWorkOnTask() { // WORK (Space ON (Space TASK (Space IN)?)?)? / TASK (Space IN)?
        begin("WorkOnTask");
        return matchBeginOfTask() ? accept() : matchTaskKeyword() ? accept() : reject();
    }

    private boolean matchBeginOfTask() { // WORK (Space ON (Space TASK (Space IN)?)?)?
        begin("");
        boolean result;
        if (!matchWork()) {
            result = rejectInner();
        } else {
            matchSpaceOn();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchTaskKeyword() { // TASK (Space IN)?
        begin("");
        boolean result;
        if (!matchTask()) {
            result = rejectInner();
        } else {
            matchSpaceIn();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchSpaceOn() { // Space ON (Space TASK (Space IN)?)?
        begin("");
        boolean result;
        if (!skipSpace()) {
            result = rejectInner();
        } else if (!matchOn()) {
            result = rejectInner();
        } else {
            matchSpaceTask();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchSpaceIn() { // Space IN
        begin("");
        return !skipSpace() ? rejectInner() : !matchInWord() ? rejectInner() : acceptInner();
    }

    private boolean matchSpaceTask() { // Space TASK (Space IN)?
        begin("");
        boolean result;
        if (!skipSpace()) {
            result = rejectInner();
        } else if (!matchTask()) {
            result = rejectInner();
        } else {
            matchSpaceIn();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchBeginKeywords() { // BEGIN / START
        begin("BeginKeywords");
        return matchBegin() ? accept() : matchStart() ? accept() : reject();
    }

    private boolean matchEndKeywords() { // END / STOP
        begin("EndKeywords");
        return matchEnd() ? accept() : matchStop() ? accept() : reject();
    }

    /**
     * Used as a bare break keyword, inside the begin-break prefix, and in the lookahead that keeps
     * 'start break' and 'end break' out of the task commands.
     */
    private boolean matchPauseKeywords() { // BREAK / HOLD / PAUSE
        begin("PauseKeywords");
        return matchBreak() ? accept() : matchHold() ? accept() : matchPause() ? accept() : reject();
    }

    private boolean matchProjectLabels() { // JOB / PROJECT
        begin("ProjectLabels");
        return matchJob() ? accept() : matchProject() ? accept() : reject();
    }

    /**
     * Accepts 'client', 'clients', 'customer', 'customers', 'employer' and 'employment'.
     */
    private boolean matchClientLabels() { // CLIENT / CUSTOMER / EMPLOYER
        begin("ClientLabels");
        return matchClient() ? accept() : matchCustomer() ? accept() : matchEmployer() ? accept() : reject();
    }

    private boolean matchMark() { // 'mark' ('ed' / 'ing')?
        begin("MARK");
        boolean result;
        if (!nextString("mark")) {
            result = reject();
        } else {
            matchIngOrEdSuffix();
            result = accept();
        }
        return result;
    }

    private boolean matchNote() { // 'note' ('d' / 'ing')?
        begin("NOTE");
        boolean result;
        if (!nextString("note")) {
            result = reject();
        } else {
            matchNoteEnding();
            result = accept();
        }
        return result;
    }

    private boolean matchNoteEnding() { // 'd' / 'ing'
        begin("");
        return nextChar('d') ? acceptInner() : nextString("ing") ? acceptInner() : rejectInner();
    }

    /**
     * 'post' and 'posts' count as PAUSE, along with 'pause', 'paused' and 'pausing'.
     */
    private boolean matchPause() { // PauseWord / PostWord
        begin("PAUSE");
        return matchPauseWord() ? accept() : matchPostWord() ? accept() : reject();
    }

    private boolean matchPauseWord() { // 'paus' ('e' 'd'? / 'ing')
        begin("");
        return !nextString("paus") ? rejectInner() : !matchEndingE() && !nextString("ing") ? rejectInner() : acceptInner();
    }

    private boolean matchPostWord() { // 'post' 's'?
        begin("");
        boolean result;
        if (!nextString("post")) {
            result = rejectInner();
        } else {
            nextChar('s');
            result = acceptInner();
        }
        return result;
    }

    /**
     * 'predict' counts as a project label, along with 'project' and 'projects'.
     */
    private boolean matchProject() { // 'predict' / 'project' 's'?
        begin("PROJECT");
        return nextString("predict") ? accept() : matchProjectWord() ? accept() : reject();
    }

    private boolean matchProjectWord() { // 'project' 's'?
        begin("");
        boolean result;
        if (!nextString("project")) {
            result = rejectInner();
        } else {
            nextChar('s');
            result = acceptInner();
        }
        return result;
    }

    private boolean matchReason() { // 'reason'
        begin("REASON");
        return !nextString("reason") ? reject() : accept();
    }

    private boolean matchResume() { // 'resum' ('e' 'd'? / 'ing')
        begin("RESUME");
        return !nextString("resum") ? reject() : !matchEndingE() && !nextString("ing") ? reject() : accept();
    }

    /**
     * 'stock' counts as START, along with 'start', 'started' and 'starting'.
     */
    private boolean matchStart() { // 'st' ('ock' / 'art' ('ed' / 'ing')?)
        begin("START");
        return !nextString("st") ? reject() : !nextString("ock") && !matchStartEnding() ? reject() : accept();
    }

    private boolean matchStartEnding() { // 'art' ('ed' / 'ing')?
        begin("");
        boolean result;
        if (!nextString("art")) {
            result = rejectInner();
        } else {
            matchIngOrEdSuffix();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchStop() { // 'stop' ('ed' / 'ing')?
        begin("STOP");
        boolean result;
        if (!nextString("stop")) {
            result = reject();
        } else {
            matchIngOrEdSuffix();
            result = accept();
        }
        return result;
    }

    /**
     * Accepts 'summarize' and 'summary'.
     */
    private boolean matchSummary() { // 'summar' ('ize' / 'y')
        begin("SUMMARY");
        return !nextString("summar") ? reject() : !nextString("ize") && !nextChar('y') ? reject() : accept();
    }

    /**
     * Accepts 'tag', 'tagged' and 'tagging'.
     */
    private boolean matchTag() { // 'tag' ('ged' / 'ging')?
        begin("TAG");
        boolean result;
        if (!nextString("tag")) {
            result = reject();
        } else {
            matchTagEnding();
            result = accept();
        }
        return result;
    }

    private boolean matchTagEnding() { // 'ged' / 'ging'
        begin("");
        return nextString("ged") ? acceptInner() : nextString("ging") ? acceptInner() : rejectInner();
    }

    private boolean matchTask() { // 'task' ('ed' / 'ing')?
        begin("TASK");
        boolean result;
        if (!nextString("task")) {
            result = reject();
        } else {
            matchIngOrEdSuffix();
            result = accept();
        }
        return result;
    }

    private boolean matchThe() { // 'the'
        begin("THE");
        return !nextString("the") ? reject() : accept();
    }

    private boolean matchInWord() { // 'in'
        begin("IN");
        return !nextString("in") ? reject() : accept();
    }

    private boolean matchOn() { // 'on'
        begin("ON");
        return !nextString("on") ? reject() : accept();
    }

    /**
     * 'weed' counts as WITH and is tried first; the same rule serves every with-clause, the
     * continue and resume forms, and the begin-break prefix.
     */
    private boolean matchWith() { // 'weed' / 'with'
        begin("WITH");
        return nextString("weed") ? accept() : nextString("with") ? accept() : reject();
    }

    private boolean matchWork() { // 'work' ('ed' / 'ing')?
        begin("WORK");
        boolean result;
        if (!nextString("work")) {
            result = reject();
        } else {
            matchIngOrEdSuffix();
            result = accept();
        }
        return result;
    }

    /**
     * Order settles ambiguous openings: the task commands come first, and their lookaheads pass
     * 'start break …' and 'end break …' on to the break forms. The end check follows the first
     * command that matches, and later alternatives are not tried after it.
     */
    private boolean parseSpeech() { // (BeginTaskCommand / EndTaskCommand / BeginBreakCommand / EndBreakCommand / DescribeCommand / TagCommand) end of input
        begin("Speech");
        return !parseBeginTaskCommand() && !parseEndTaskCommand() && !parseBeginBreakCommand()
                && !parseEndBreakCommand() && !parseDescribeCommand() && !parseTagCommand() ? reject() : !atEnd() ? reject() : accept();
    }

    /**
     * Without the lookahead, 'start break on project alpha' would read as a task whose project is
     * 'break on project alpha'; instead this rule fails and BeginBreakCommand takes it through the
     * begin-break prefix.
     */
    private boolean parseBeginTaskCommand() { // BeginKeywords !(Space PauseKeywords) StatePostKeyword
        begin("BeginTaskCommand");
        boolean result;
        if (!matchBeginKeywords()) {
            result = reject();
        } else if (!matchNotPauseKeywords()) {
            result = reject();
        } else if (!parseStatePostKeyword()) {
            result = reject();
        } else {
            actions.setBeginTaskCommand();
            result = accept();
        }
        return result;
    }

    private boolean matchNotPauseKeywords() { // !(Space PauseKeywords)
        beginPredicate("", "not Space PauseKeywords");
        return matchSpacePauseKeywords() ? rejectPredicate() : acceptPredicate();
    }

    private boolean matchSpacePauseKeywords() { // Space PauseKeywords
        begin("");
        return !skipSpace() ? rejectInner() : !matchPauseKeywords() ? rejectInner() : acceptInner();
    }

    /**
     * 'end break' is kept out by the same lookahead and is handled by EndBreakCommand through
     * EndBreakTail.
     */
    private boolean parseEndTaskCommand() { // EndKeywords !(Space PauseKeywords) StatePostKeyword
        begin("EndTaskCommand");
        boolean result;
        if (!matchEndKeywords()) {
            result = reject();
        } else if (!matchNotPauseKeywords()) {
            result = reject();
        } else if (!parseStatePostKeyword()) {
            result = reject();
        } else {
            actions.setEndTaskCommand();
            result = accept();
        }
        return result;
    }

    /**
     * Either a bare pause word, as in 'pause project alpha', or the begin-break prefix; the bare
     * form is tried first.
     */
    private boolean parseBeginBreakCommand() { // (PauseKeywords / BeginBreakPrefix) StatePostKeyword
        begin("BeginBreakCommand");
        boolean result;
        if (!matchPauseKeywords() && !matchBeginBreakPrefix()) {
            result = reject();
        } else if (!parseStatePostKeyword()) {
            result = reject();
        } else {
            actions.setBeginBreakCommand();
            result = accept();
        }
        return result;
    }

    /**
     * Trace for 'start a break on project alpha': 'start', optional ' a', required space, 'break',
     * optional ' on', and the state tail then finds ' project' and captures 'alpha'.
     */
    private boolean matchBeginBreakPrefix() { // BeginKeywords (Space A)? Space PauseKeywords (Space (IN / ON / WITH))?
        begin("");
        boolean result;
        if (!matchBeginKeywords()) {
            result = rejectInner();
        } else {
            matchSpaceArticle();
            if (!skipSpace()) {
                result = rejectInner();
            } else if (!matchPauseKeywords()) {
                result = rejectInner();
            } else {
                // A 'with' right after the pause word is taken here as filler, so 'start a break
                // with project alpha' does not treat it as a description clause.
                matchSpaceInOnWith();
                result = acceptInner();
            }
        }
        return result;
    }

    private boolean matchSpaceArticle() { // Space A
        begin("");
        return !skipSpace() ? rejectInner() : !matchArticleA() ? rejectInner() : acceptInner();
    }

    private boolean matchSpaceInOnWith() { // Space (IN / ON / WITH)
        begin("");
        return !skipSpace() ? rejectInner() : !matchInWord() && !matchOn() && !matchWith() ? rejectInner() : acceptInner();
    }

    /**
     * Three openings: continue or resume, each with an optional 'with', or an end keyword followed
     * by 'break'.
     */
    private boolean parseEndBreakCommand() { // (ContinueBreak / ResumeBreak / EndBreakTail) StatePostKeyword
        begin("EndBreakCommand");
        boolean result;
        if (!matchContinueBreak() && !matchResumeBreak() && !matchEndBreakTail()) {
            result = reject();
        } else if (!parseStatePostKeyword()) {
            result = reject();
        } else {
            actions.setEndBreakCommand();
            result = accept();
        }
        return result;
    }

    private boolean matchContinueBreak() { // CONTINUE (Space WITH)?
        begin("");
        boolean result;
        if (!matchContinue()) {
            result = rejectInner();
        } else {
            skipSpaceThenWith();
            result = acceptInner();
        }
        return result;
    }

    private boolean matchResumeBreak() { // RESUME (Space WITH)?
        begin("");
        boolean result;
        if (!matchResume()) {
            result = rejectInner();
        } else {
            skipSpaceThenWith();
            result = acceptInner();
        }
        return result;
    }

    /**
     * Only BREAK may follow the end keyword, so 'stop hold alpha' matches neither this nor a task
     * end and the whole parse fails.
     */
    private boolean matchEndBreakTail() { // EndKeywords Space BREAK
        begin("");
        return !matchEndKeywords() ? rejectInner() : !skipSpace() ? rejectInner() : !matchBreak() ? rejectInner() : acceptInner();
    }

    /**
     * Makes sure actions are reset prior to parsing
     */
    @Override
    public boolean parse(PegSource request) {
        // init must run before parseSpeech so the rules read the new source; the reset then clears
        // values captured by any earlier parse.
        super.init(request);
        actions.reset();
        // A match yields true; otherwise the result comes from the runtime's failure().
        return parseSpeech() ? true : failure();
    }

    /**
     * Returns the parser's own CommandState, so what it holds changes on the next parse.
     */
    public CommandState getActions() {
        return actions;
    }

    /**
     * Hands the runtime the same CommandState that the grammar writes into.
     */
    @Override
    public PegSemantics getContext() {
        return getActions();
    }
}
