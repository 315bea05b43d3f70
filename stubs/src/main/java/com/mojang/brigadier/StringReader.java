// Stand-in for Brigadier's StringReader: only the members this mod calls, plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	public void skipWhitespace() {
		while (canRead() && Character.isWhitespace(peek()))
			skip();
	}

	public static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
	}

	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek()))
			skip();
		return string.substring(start, cursor);
	}

	public String readQuotedString() throws CommandSyntaxException {
		// Unlike Brigadier, this takes the first character as the quote without checking that it
		// is one. At the end of the input, peek throws here, where Brigadier gives an empty
		// string.
		char quote = peek();
		skip();
		StringBuilder sb = new StringBuilder();
		boolean escaped = false;
		while (canRead()) {
			char c = peek();
			skip();
			// Any character may follow a backslash here. Brigadier accepts only the quote or a
			// backslash and throws on any other escape.
			if (escaped) {
				sb.append(c);
				escaped = false;
			} else if (c == '\\')
				escaped = true;
			else if (c == quote)
				return sb.toString();
			else
				sb.append(c);
		}
		throw new CommandSyntaxException("Unclosed quoted string", string, cursor);
	}

	public String readString() throws CommandSyntaxException {
		if (canRead() && (peek() == '"' || peek() == '\''))
			return readQuotedString();
		return readUnquotedString();
	}

	public static boolean isAllowedNumber(char c) {
		return c >= '0' && c <= '9' || c == '.' || c == '-';
	}

	private String readNumber(String kind) throws CommandSyntaxException {
		int start = cursor;
		while (canRead() && isAllowedNumber(peek()))
			skip();
		String number = string.substring(start, cursor);
		if (number.isEmpty())
			throw new CommandSyntaxException("Expected " + kind, string, cursor);
		return number;
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber("integer");
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid integer '" + number + "'", string, cursor);
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber("double");
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid double '" + number + "'", string, cursor);
		}
	}

	public float readFloat() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumber("float");
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid float '" + number + "'", string, cursor);
		}
	}

	public boolean readBoolean() throws CommandSyntaxException {
		int start = cursor;
		String value = readString();
		if (value.isEmpty())
			throw new CommandSyntaxException("Expected bool", string, cursor);
		if (value.equals("true"))
			return true;
		if (value.equals("false"))
			return false;
		cursor = start;
		throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + value + "'", string, cursor);
	}

	public void expect(char c) throws CommandSyntaxException {
		if (!canRead() || peek() != c)
			throw new CommandSyntaxException("Expected '" + c + "'", string, cursor);
		skip();
	}

	public String readWord() {
		int start = cursor;
		while (canRead() && peek() != ' ')
			skip();
		return string.substring(start, cursor);
	}
}
