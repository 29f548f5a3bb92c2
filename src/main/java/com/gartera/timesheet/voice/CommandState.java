/*
 * Holds the outcome of one parsed voice command: a numeric command code and the project, client,
 * description and tag texts captured from the input. Grammar actions call a set*Command method to
 * record which command matched and a capture* method to copy the current phrase text into a field.
 * reset clears everything so a new parse starts empty.
 */
package com.gartera.timesheet.voice;

import peg.runtime.PegSemantics;

public class CommandState extends PegSemantics {

	/**
	 * Zero after reset means no command has been recorded; otherwise it holds one of the COMMAND_
	 * constants below.
	 */
	public int command;
	public String project;
	public String client;
	public String description;
	public String tag;

	public static final int COMMAND_BEGIN_TASK = 1;
	public static final int COMMAND_END_TASK = 2;
	public static final int COMMAND_END_BREAK = 3;
	public static final int COMMAND_BEGIN_BREAK = 4;
	public static final int COMMAND_DESCRIBE = 5;
	public static final int COMMAND_TAG = 6;

	public void setBeginTaskCommand() {
		command = COMMAND_BEGIN_TASK;
	}

	public void setEndTaskCommand() {
		command = COMMAND_END_TASK;
	}

	public void setEndBreakCommand() {
		command = COMMAND_END_BREAK;
	}

	public void setBeginBreakCommand() {
		command = COMMAND_BEGIN_BREAK;
	}

	public void setDescribeCommand() {
		command = COMMAND_DESCRIBE;
	}

	public void setTagCommand() {
		command = COMMAND_TAG;
	}

	public void captureProject() {
		project = phrase().text();
	}

	public void captureClient() {
		client = phrase().text();
	}

	public void captureDescription() {
		description = phrase().text();
	}

	public void captureTag() {
		tag = phrase().text();
	}

	@Override
	public void reset() {
		command = 0;
		project = client = description = tag = null;
	}

	@Override
	public String toString() {
		return super.toString() + "[command=" + command + ", project=" + project + ", client=" + client + ", description=" + description + ", tag=" + tag + "]";
	}

}
