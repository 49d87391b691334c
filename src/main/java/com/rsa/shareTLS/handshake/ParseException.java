package com.rsa.shareTLS.handshake;

/**
 * ASN.1 type definitions that do not parse, with the position where parsing stopped.
 */
public class ParseException extends AsnException {

  public ParseException(int position, String message) {
    super("At " + position + ": " + message);
  }

  /**
   * Always throws: the token found where one of the expected kinds should stand.
   */
  static void unexpectedToken(int position, Token token, Token.TokenType[] expected) {
    // Joins the expected names with ", ". For example, LEFT_BRACE and COMMA give "(expected {,
    // ,)", and the message starts with "At <position>: ".
    String names = "";
    for (int i = 0; i < expected.length; i++) {
      names += (i > 0 ? ", " : "") + expected[i].name;
    }
    throw new ParseException(position, "Unexpected token: " + token.text + " (expected " + names + ")");
  }
}
