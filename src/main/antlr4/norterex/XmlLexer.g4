lexer grammar XmlLexer;

// Token types 1-18 are read by XmlHighlighter: outside tags (1-6), the tag name (7-8), inside a
// tag (9-16) and CDATA sections (17-18).
tokens {
    Declaration, Comment, TagOpen, Text, Whitespace, Reference,
    TagName, TagNameError,
    TagClose, AttributeName, Equals, TagWhitespace, SlashClose, DoubleQuotedValue,
    SingleQuotedValue, TagError,
    CDataDelimiter, CDataText
}

// <?xml ...?>, other processing instructions and <!DOCTYPE ...>
Declaration
    : '<?' .*? '?>'
    | '<!' [a-zA-Z] (~[<>"'] | '"' ~'"'* '"' | '\'' ~'\''* '\'' | '[' .*? ']')* '>'
    ;

Comment
    : '<!--' .*? '-->'
    ;

CDataOpen
    : '<![CDATA[' -> type(CDataDelimiter), pushMode(CDATA)
    ;

TagOpen
    : '<' '/'? -> pushMode(TAG_NAME)
    ;

Text
    : ~[<& \t\r\n]+
    ;

Whitespace
    : [ \t\r\n]+
    ;

Reference
    : '&' [a-zA-Z_:] [a-zA-Z0-9_:.-]* ';'
    | '&#' [0-9]+ ';'
    | '&#x' [0-9a-fA-F]+ ';'
    ;

mode TAG_NAME;

TagName
    : Name -> mode(TAG)
    ;

TagNameClose
    : '>' -> type(TagClose), popMode
    ;

TagNameError
    : ~[>]
    ;

mode TAG;

TagClose
    : '>' -> popMode
    ;

AttributeName
    : Name
    ;

Equals
    : '='
    ;

TagWhitespace
    : [ \t\r\n]+
    ;

SlashClose
    : ('/>' | '?>') -> popMode
    ;

DoubleQuotedValue
    : '"' ~[<"]* '"'
    ;

SingleQuotedValue
    : '\'' ~[<']* '\''
    ;

TagError
    : .
    ;

mode CDATA;

CDataClose
    : ']]>' -> type(CDataDelimiter), popMode
    ;

CDataText
    : (~']' | ']' ~']' | ']]' ~'>')+
    | ']'
    ;

fragment Name
    : NameStartChar NameChar*
    ;

fragment NameStartChar
    : [a-zA-Z_:]
    | '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6' | '\u00F8'..'\u02FF' | '\u0370'..'\u037D'
    | '\u037F'..'\u1FFF' | '\u200C'..'\u200D' | '\u2070'..'\u218F' | '\u2C00'..'\u2FEF'
    | '\u3001'..'\uD7FF' | '\uF900'..'\uFDCF' | '\uFDF0'..'\uFFFD'
    ;

fragment NameChar
    : NameStartChar
    | [-.0-9]
    | '\u00B7' | '\u0300'..'\u036F' | '\u203F'..'\u2040'
    ;
