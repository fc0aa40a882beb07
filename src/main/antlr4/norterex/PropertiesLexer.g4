lexer grammar PropertiesLexer;

// Token types 1-7 are read by PropertiesHighlighter: a line is a comment, or a key followed by
// a separator and a value; values may continue over lines ending with a backslash.
tokens {
    Comment, Newline, Key, Separator, Whitespace, LineContinuation, Value
}

Comment
    : [#!] ~[\r\n]*
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

Key
    : KeyChar+ -> pushMode(AFTER_KEY)
    ;

fragment KeyChar
    : ~[ \t\f:=\\\r\n]
    | '\\' ~[\r\n]
    ;

Whitespace
    : [ \t\f]+
    ;

mode AFTER_KEY;

Separator
    : ([ \t\f]* [:=] [ \t\f]* | [ \t\f]+) -> mode(VALUE)
    ;

KeyEnd
    : ('\r' '\n'? | '\n') -> type(Newline), popMode
    ;

KeyContinuation
    : '\\' ('\r' '\n'? | '\n') [ \t\f]* -> type(LineContinuation), mode(VALUE)
    ;

mode VALUE;

LineContinuation
    : '\\' ('\r' '\n'? | '\n') [ \t\f]*
    ;

Value
    : (~[\\\r\n] | '\\' ~[\r\n])+
    | '\\'
    ;

ValueEnd
    : ('\r' '\n'? | '\n') -> type(Newline), popMode
    ;
