lexer grammar RustLexer;

// Token types 1-11 are read by RustHighlighter.
tokens {
    Pragma, String, Number, Punctuation, Type, Keyword, Identifier, Whitespace, Newline,
    BlockComment, LineComment
}

// Attributes: #[...] and #![...]
Pragma
    : '#' '!'? '[' (~[\]"\r\n] | '"' (~["\\] | '\\' .)* '"')* ']'
    ;

String
    : 'b'? '"' (~["\\] | '\\' .)* '"'
    | 'b'? 'r' RawString
    | 'b'? '\'' (~['\\\r\n] | '\\' (~[xu] | 'x' [0-9a-fA-F] [0-9a-fA-F] | 'u{' [0-9a-fA-F]+ '}')) '\''
    ;

fragment RawString
    : '"' .*? '"'
    | '#' RawString '#'
    ;

Number
    : [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [-+]? [0-9_]+)? NumberSuffix?
    | '0x' [0-9a-fA-F_]+ NumberSuffix?
    | '0o' [0-7_]+ NumberSuffix?
    | '0b' [01_]+ NumberSuffix?
    ;

fragment NumberSuffix
    : [iu] ('8' | '16' | '32' | '64' | '128' | 'size')
    | 'f32' | 'f64'
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]@#$]
    ;

Type
    : 'i8' | 'i16' | 'i32' | 'i64' | 'i128' | 'isize' | 'u8' | 'u16' | 'u32' | 'u64' | 'u128'
    | 'usize' | 'f32' | 'f64' | 'bool' | 'char' | 'str' | 'String' | 'Self' | 'Option'
    | 'Result' | 'Vec' | 'Box' | 'Rc' | 'Arc' | 'Cell' | 'RefCell' | 'HashMap' | 'HashSet'
    | 'BTreeMap' | 'BTreeSet'
    ;

Keyword
    : 'as' | 'async' | 'await' | 'break' | 'const' | 'continue' | 'crate' | 'dyn' | 'else'
    | 'enum' | 'extern' | 'false' | 'fn' | 'for' | 'if' | 'impl' | 'in' | 'let' | 'loop'
    | 'match' | 'mod' | 'move' | 'mut' | 'pub' | 'ref' | 'return' | 'self' | 'static'
    | 'struct' | 'super' | 'trait' | 'true' | 'type' | 'union' | 'unsafe' | 'use' | 'where'
    | 'while' | 'Some' | 'None' | 'Ok' | 'Err'
    ;

// Plain names, raw identifiers, macro names and lifetimes.
Identifier
    : 'r#'? [a-zA-Z_] [a-zA-Z_0-9]* '!'?
    | '\'' [a-zA-Z_] [a-zA-Z_0-9]*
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
