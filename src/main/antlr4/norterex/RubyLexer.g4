lexer grammar RubyLexer;

// Token types 1-9 are read by RubyHighlighter.
tokens {
    String, Literal, Punctuation, Keyword, Identifier, Whitespace, Newline, LineComment,
    BlockComment
}

String
    : '"' (~["\\] | '\\' .)* '"'
    | '\'' (~['\\] | '\\' .)* '\''
    | '`' (~[`\\] | '\\' .)* '`'
    | '%' [qQwWiIx]? '{' (~[}\\] | '\\' .)* '}'
    | '%' [qQwWiIx]? '(' (~[)\\] | '\\' .)* ')'
    | '%' [qQwWiIx]? '[' (~[\]\\] | '\\' .)* ']'
    | '%' [qQwWiIx]? '<' (~[>\\] | '\\' .)* '>'
    | '%' [qQwWiIx] '|' (~[|\\] | '\\' .)* '|'
    ;

// Numbers, symbols and character literals.
Literal
    : [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [-+]? [0-9]+)? [ri]?
    | '0' [xX] [0-9a-fA-F_]+
    | '0' [bB] [01_]+
    | '0' [oO]? [0-7_]+
    | ':' [a-zA-Z_] [a-zA-Z_0-9]* [?!=]?
    | ':' '"' (~["\\] | '\\' .)* '"'
    | '?' [a-zA-Z0-9]
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]\\]
    | '=>' | '->' | '::' | '..' | '...' | '=~' | '!~' | '<=>' | '&.'
    ;

Keyword
    : 'BEGIN' | 'END' | 'alias' | 'and' | 'begin' | 'break' | 'case' | 'class' | 'def'
    | 'defined?' | 'do' | 'else' | 'elsif' | 'end' | 'ensure' | 'false' | 'for' | 'if' | 'in'
    | 'module' | 'next' | 'nil' | 'not' | 'or' | 'redo' | 'rescue' | 'retry' | 'return'
    | 'self' | 'super' | 'then' | 'true' | 'undef' | 'unless' | 'until' | 'when' | 'while'
    | 'yield' | '__FILE__' | '__LINE__' | '__ENCODING__' | 'require' | 'require_relative'
    | 'include' | 'extend' | 'attr_reader' | 'attr_writer' | 'attr_accessor' | 'private'
    | 'protected' | 'public' | 'raise' | 'lambda' | 'proc'
    ;

// Local names, constants, @instance, @@class and $global variables.
Identifier
    : ('@@' | '@' | '$')? [a-zA-Z_] [a-zA-Z_0-9]* [?!]?
    | '$' [0-9~*$?!@/\\;,.=:<>"&`'+]
    ;

Whitespace
    : [ \t\f]+
    | '\\' ('\r' '\n'? | '\n')
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

LineComment
    : '#' ~[\r\n]*
    ;

BlockComment
    : {getCharPositionInLine() == 0}? '=begin' .*? ('\n=end' ~[\r\n]* | EOF)
    ;
