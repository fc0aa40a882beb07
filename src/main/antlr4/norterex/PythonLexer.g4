lexer grammar PythonLexer;

// Token types 1-9 are styled by PythonHighlighter; whitespace and line breaks come after them.
tokens {
    Pragma, Comment, TypeComment, String, Number, Punctuation, Type, Keyword, Identifier,
    Whitespace, Newline
}

// The interpreter line and the source encoding declaration.
Pragma
    : '#!' ~[\r\n]*
    | '#' [ \t]* '-*-' [ \t]* ('coding' | 'encoding') [:=] ~[\r\n]*
    | '#' [ \t]* ('coding' | 'encoding') [:=] ~[\r\n]*
    ;

// Type hints written as comments, e.g. "# type: List[int]".
TypeComment
    : '#' [ \t]* 'type:' ~[\r\n]*
    ;

Comment
    : '#' ~[\r\n]*
    ;

String
    : StringPrefix? '"""' (~'\\' | '\\' .)*? '"""'
    | StringPrefix? '\'\'\'' (~'\\' | '\\' .)*? '\'\'\''
    | StringPrefix? '"' (~["\\\r\n] | '\\' .)* '"'
    | StringPrefix? '\'' (~['\\\r\n] | '\\' .)* '\''
    ;

fragment StringPrefix
    : [rRuUbBfF]
    | [rR] [bBfF]
    | [bBfF] [rR]
    ;

Number
    : [0-9] [0-9_]* ('.' [0-9_]*)? ([eE] [-+]? [0-9_]+)? [jJ]?
    | '.' [0-9] [0-9_]* ([eE] [-+]? [0-9_]+)? [jJ]?
    | '0' [xX] [0-9a-fA-F_]+
    | '0' [oO] [0-7_]+
    | '0' [bB] [01_]+
    ;

Punctuation
    : [-+*/%=<>!&|^~:;,.(){}[\]@\\]
    | '->' | '**' | '//' | '==' | '!=' | '<=' | '>=' | ':=' | '...'
    ;

Type
    : 'int' | 'float' | 'complex' | 'str' | 'bytes' | 'bytearray' | 'bool' | 'list' | 'tuple'
    | 'dict' | 'set' | 'frozenset' | 'object' | 'type' | 'range' | 'memoryview'
    ;

Keyword
    : 'False' | 'None' | 'True' | 'and' | 'as' | 'assert' | 'async' | 'await' | 'break'
    | 'class' | 'continue' | 'def' | 'del' | 'elif' | 'else' | 'except' | 'finally' | 'for'
    | 'from' | 'global' | 'if' | 'import' | 'in' | 'is' | 'lambda' | 'nonlocal' | 'not' | 'or'
    | 'pass' | 'raise' | 'return' | 'try' | 'while' | 'with' | 'yield' | 'self' | 'print'
    | 'exec'
    ;

Identifier
    : [a-zA-Z_] [a-zA-Z_0-9]*
    ;

Whitespace
    : [ \t\f]+
    | '\\' ('\r' '\n'? | '\n')
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;
