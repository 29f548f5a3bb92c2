/*
 * Stand-in for the string input of the PEG parser runtime (outside code that no registry serves;
 * named parsing.core.TextInput by VoiceCommandService): a PegSource over a String.
 */
package peg.runtime;

public class TextInput implements PegSource {

	private final String text;

	public TextInput(String text) {
		this.text = text;
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public String text(int start, int end) {
		return text.substring(start, end);
	}
}
