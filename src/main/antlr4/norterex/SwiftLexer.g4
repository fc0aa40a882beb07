lexer grammar SwiftLexer;

// Token types 1-11 are read by SwiftHighlighter.
tokens {
    String, Number, Punctuation, SpecialIdentifier, Type, Keyword, Identifier, Whitespace,
    Newline, BlockComment, LineComment
}

String
    : '#'* '"""' .*? '"""' '#'*
    | '#'* '"' (~["\\\r\n] | '\\' ~[\r\n])* '"' '#'*
    ;

Number
    : [0-9] [0-9_]* ('.' [0-9] [0-9_]*)? ([eE] [-+]? [0-9_]+)?
    | '0x' [0-9a-fA-F_]+ ('.' [0-9a-fA-F_]*)? ([pP] [-+]? [0-9_]+)?
    | '0o' [0-7_]+
    | '0b' [01_]+
    ;

Punctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]@#\\]
    ;

// Back-quoted names, implicit closure parameters and property wrapper projections.
SpecialIdentifier
    : '`' [a-zA-Z_] [a-zA-Z_0-9]* '`'
    | '$' [a-zA-Z_0-9]+
    ;

Type
    : 'Int' | 'Int8' | 'Int16' | 'Int32' | 'Int64' | 'UInt' | 'UInt8' | 'UInt16' | 'UInt32'
    | 'UInt64' | 'Float' | 'Double' | 'Bool' | 'String' | 'Character' | 'Void' | 'Any'
    | 'AnyObject' | 'Array' | 'Dictionary' | 'Set' | 'Optional' | 'Self' | 'Never' | 'Error'
    ;

Keyword
    : 'associatedtype' | 'class' | 'deinit' | 'enum' | 'extension' | 'fileprivate' | 'func'
    | 'import' | 'init' | 'inout' | 'internal' | 'let' | 'open' | 'operator' | 'private'
    | 'protocol' | 'public' | 'rethrows' | 'static' | 'struct' | 'subscript' | 'typealias'
    | 'var' | 'break' | 'case' | 'continue' | 'default' | 'defer' | 'do' | 'else'
    | 'fallthrough' | 'for' | 'guard' | 'if' | 'in' | 'repeat' | 'return' | 'switch' | 'where'
    | 'while' | 'as' | 'catch' | 'false' | 'is' | 'nil' | 'super' | 'self' | 'throw'
    | 'throws' | 'true' | 'try' | 'async' | 'await' | 'some' | 'any' | 'lazy' | 'weak'
    | 'unowned' | 'mutating' | 'nonmutating' | 'override' | 'final' | 'required'
    | 'convenience' | 'dynamic' | 'optional' | 'indirect' | 'get' | 'set' | 'willSet'
    | 'didSet'
    | '#if' | '#elseif' | '#else' | '#endif' | '#available' | '#selector' | '#keyPath'
    | '#warning' | '#error'
    ;

Identifier
    : [a-zA-Z_] [a-zA-Z_0-9]*
    | '@' [a-zA-Z_] [a-zA-Z_0-9]*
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
