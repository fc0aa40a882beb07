lexer grammar ObjectiveCLexer;

// Token types 1-11 are read by ObjectiveCHighlighter.
tokens {
    Pragma, String, Number, Punctuation, Type, Keyword, Identifier, Whitespace, Newline,
    BlockComment, LineComment
}

// Preprocessor lines, continued with a trailing backslash.
Pragma
    : '#' [ \t]* [a-zA-Z_]+ (~[\\\r\n] | '\\' ('\r' '\n'? | '\n') | '\\' ~[\r\n])*
    ;

String
    : '@'? [LuU8]* '"' (~["\\\r\n] | Escape)* '"'
    | [LuU]? '\'' (~['\\\r\n] | Escape)+ '\''
    ;

fragment Escape
    : '\\' ~[\r\n]
    | '\\' ('\r' '\n'? | '\n')
    ;

Number
    : '@'? Digits ('.' [0-9]*)? Exponent? NumberSuffix
    | '@'? '.' [0-9]+ Exponent? NumberSuffix
    | '@'? '0' [xX] [0-9a-fA-F]+ NumberSuffix
    | '@'? '0' [bB] [01]+ NumberSuffix
    ;

fragment Digits
    : [0-9]+
    ;

fragment Exponent
    : [eE] [-+]? [0-9]+
    ;

fragment NumberSuffix
    : [uUlLfF]*
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]@\\]
    ;

Type
    : 'void' | 'char' | 'short' | 'int' | 'long' | 'float' | 'double' | 'signed' | 'unsigned'
    | 'bool' | '_Bool' | 'BOOL' | 'id' | 'Class' | 'SEL' | 'IMP' | 'instancetype'
    | 'NSInteger' | 'NSUInteger' | 'CGFloat' | 'size_t' | 'int8_t' | 'int16_t' | 'int32_t'
    | 'int64_t' | 'uint8_t' | 'uint16_t' | 'uint32_t' | 'uint64_t' | 'unichar'
    ;

Keyword
    : 'auto' | 'break' | 'case' | 'const' | 'continue' | 'default' | 'do' | 'else' | 'enum'
    | 'extern' | 'for' | 'goto' | 'if' | 'inline' | 'register' | 'restrict' | 'return'
    | 'sizeof' | 'static' | 'struct' | 'switch' | 'typedef' | 'union' | 'volatile' | 'while'
    | 'self' | 'super' | 'nil' | 'Nil' | 'YES' | 'NO' | 'NULL' | 'true' | 'false'
    | 'in' | 'out' | 'inout' | 'bycopy' | 'byref' | 'oneway'
    | 'nonatomic' | 'atomic' | 'strong' | 'weak' | 'copy' | 'assign' | 'retain' | 'readonly'
    | 'readwrite' | 'getter' | 'setter' | 'nullable' | 'nonnull' | '__weak' | '__strong'
    | '__block' | '__unsafe_unretained' | '__kindof' | '__bridge' | 'typeof' | '__typeof__'
    | '@interface' | '@implementation' | '@protocol' | '@end' | '@class' | '@property'
    | '@synthesize' | '@dynamic' | '@selector' | '@encode' | '@private' | '@protected'
    | '@public' | '@package' | '@optional' | '@required' | '@try' | '@catch' | '@finally'
    | '@throw' | '@synchronized' | '@autoreleasepool' | '@import' | '@available'
    ;

Identifier
    : [a-zA-Z_$] [a-zA-Z_$0-9]*
    ;

Whitespace
    : [ \t\f]+
    | '\\' ('\r' '\n'? | '\n')
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

BlockComment
    : '/*' .*? '*/'
    ;

LineComment
    : '//' (~[\\\r\n] | '\\' ('\r' '\n'? | '\n') | '\\' ~[\r\n])* 
    ;
