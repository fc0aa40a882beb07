lexer grammar ScalaLexer;

// Token types 1-10 are read by ScalaHighlighter.
tokens {
    String, Number, Punctuation, Type, Keyword, Identifier, Whitespace, Newline,
    BlockComment, LineComment
}

// Plain, interpolated (s"", f"", raw"") and triple-quoted strings, characters and symbols.
String
    : [a-zA-Z_]* '"""' .*? '"""' '"'*
    | [a-zA-Z_]* '"' (~["\\\r\n] | '\\' ~[\r\n])* '"'
    | '\'' (~['\\\r\n] | '\\' ~[\r\n] | '\\u' [0-9a-fA-F]+) '\''
    ;

Number
    : [0-9] [0-9_]* ('.' [0-9]+)? ([eE] [-+]? [0-9]+)? [lLfFdD]?
    | '.' [0-9]+ ([eE] [-+]? [0-9]+)? [fFdD]?
    | '0' [xX] [0-9a-fA-F_]+ [lL]?
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]@#\\]
    | '=>' | '<-' | '->' | '<:' | '>:' | '<%'
    ;

Type
    : 'Int' | 'Long' | 'Short' | 'Byte' | 'Char' | 'Float' | 'Double' | 'Boolean' | 'Unit'
    | 'String' | 'Any' | 'AnyRef' | 'AnyVal' | 'Nothing' | 'Null' | 'Option' | 'Some' | 'List'
    | 'Seq' | 'Map' | 'Set' | 'Vector' | 'Array' | 'Either' | 'Future'
    ;

Keyword
    : 'abstract' | 'case' | 'catch' | 'class' | 'def' | 'do' | 'else' | 'extends' | 'false'
    | 'final' | 'finally' | 'for' | 'forSome' | 'if' | 'implicit' | 'import' | 'lazy'
    | 'match' | 'new' | 'null' | 'object' | 'override' | 'package' | 'private' | 'protected'
    | 'return' | 'sealed' | 'super' | 'this' | 'throw' | 'trait' | 'try' | 'true' | 'type'
    | 'val' | 'var' | 'while' | 'with' | 'yield' | 'given' | 'using' | 'enum' | 'then'
    | 'export' | 'extension' | 'inline' | 'opaque' | 'derives' | 'end' | 'None'
    ;

Identifier
    : [a-zA-Z_$] [a-zA-Z_$0-9]*
    | '`' ~[`\r\n]+ '`'
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

BlockComment
    : '/*' (BlockComment | .)*? '*/'
    ;

LineComment
    : '//' ~[\r\n]*
    ;
