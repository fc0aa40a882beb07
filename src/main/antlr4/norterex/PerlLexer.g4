lexer grammar PerlLexer;

// Token types 1-10 are read by PerlHighlighter.
tokens {
    Pragma, String, Number, Punctuation, Keyword, Identifier, Whitespace, Newline,
    Pod, LineComment
}

// The interpreter line and the end-of-code markers.
Pragma
    : '#!' ~[\r\n]*
    | '__END__' | '__DATA__'
    ;

String
    : '"' (~["\\] | '\\' .)* '"'
    | '\'' (~['\\] | '\\' .)* '\''
    | '`' (~[`\\] | '\\' .)* '`'
    | 'q' [qwrx]? [ \t]* QuotedBody
    ;

fragment QuotedBody
    : '{' (~[}\\] | '\\' .)* '}'
    | '(' (~[)\\] | '\\' .)* ')'
    | '[' (~[\]\\] | '\\' .)* ']'
    | '<' (~[>\\] | '\\' .)* '>'
    | '/' (~[/\\] | '\\' .)* '/'
    | '|' (~[|\\] | '\\' .)* '|'
    | '!' (~[!\\] | '\\' .)* '!'
    ;

Number
    : [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [-+]? [0-9_]+)?
    | '0' [xX] [0-9a-fA-F_]+
    | '0' [bB] [01_]+
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]\\@$]
    | '=>' | '->' | '::' | '=~' | '!~'
    ;

Keyword
    : 'my' | 'our' | 'local' | 'state' | 'sub' | 'package' | 'use' | 'no' | 'require' | 'if'
    | 'elsif' | 'else' | 'unless' | 'while' | 'until' | 'for' | 'foreach' | 'do' | 'last'
    | 'next' | 'redo' | 'return' | 'and' | 'or' | 'not' | 'xor' | 'eq' | 'ne' | 'lt' | 'gt'
    | 'le' | 'ge' | 'cmp' | 'undef' | 'defined' | 'ref' | 'bless' | 'die' | 'eval' | 'print'
    | 'printf' | 'BEGIN' | 'END' | 'local' | 'goto' | 'wantarray' | '__PACKAGE__' | '__FILE__'
    | '__LINE__'
    ;

// Names with their sigils: $scalar, @array, %hash, &code, and package-qualified names.
Identifier
    : [$@%&]? '$'? [a-zA-Z_] [a-zA-Z_0-9]* ('::' [a-zA-Z_] [a-zA-Z_0-9]*)*
    | '$' [0-9]+
    | '$' ~[a-zA-Z_0-9{ \t\r\n]
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

// Documentation blocks from a line starting with =word to the line =cut.
Pod
    : {getCharPositionInLine() == 0}? '=' [a-zA-Z] .*? ('\n=cut' ~[\r\n]* | EOF)
    ;

LineComment
    : '#' ~[\r\n]*
    ;
