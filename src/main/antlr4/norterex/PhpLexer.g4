lexer grammar PhpLexer;

// Token types 1-27 are read by PhpHighlighter: the HTML around the code (1-19, laid out as in
// XmlLexer with the PHP open tag as type 4) and the code between <?php and ?> (20-27).
tokens {
    Declaration, Comment, TagOpen, PhpOpen, Text, Whitespace, Reference,
    TagName, TagNameError,
    TagClose, AttributeName, Equals, TagWhitespace, SlashClose, DoubleQuotedValue,
    SingleQuotedValue, TagError,
    CDataDelimiter, CDataText,
    PhpWhitespace, PhpBlockComment, PhpLineComment, PhpString, PhpNumber, PhpPunctuation,
    PhpKeyword, PhpIdentifier
}

PhpOpen
    : ('<?php' | '<?=' | '<?') -> pushMode(PHP)
    ;

// <?xml ...?> and <!DOCTYPE ...>
Declaration
    : '<?xml' .*? '?>'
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

TagPhpOpen
    : ('<?php' | '<?=' | '<?') -> type(PhpOpen), pushMode(PHP)
    ;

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
    : '/>' -> popMode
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

mode PHP;

PhpClose
    : '?>' -> type(PhpOpen), popMode
    ;

PhpWhitespace
    : [ \t\r\n]+
    ;

PhpBlockComment
    : '/*' .*? '*/'
    ;

// A line comment ends at the line break or at the closing tag.
PhpLineComment
    : ('//' | '#') (~[\r\n?] | '?' ~[>\r\n])*
    ;

PhpString
    : '"' (~["\\] | '\\' .)* '"'
    | '\'' (~['\\] | '\\' .)* '\''
    | '`' (~[`\\] | '\\' .)* '`'
    ;

PhpNumber
    : [0-9] [0-9_]* ('.' [0-9_]*)? ([eE] [-+]? [0-9_]+)?
    | '.' [0-9]+ ([eE] [-+]? [0-9]+)?
    | '0' [xX] [0-9a-fA-F_]+
    | '0' [bB] [01_]+
    ;

PhpPunctuation
    : [-+*/%=<>!&|^~?:;,.(){}[\]@\\]
    | '->' | '=>' | '::' | '?->' | '??' | '==' | '===' | '!=' | '!==' | '<=' | '>=' | '<=>'
    | '&&' | '||' | '++' | '--' | '.='
    ;

PhpKeyword
    : 'abstract' | 'and' | 'array' | 'as' | 'break' | 'callable' | 'case' | 'catch' | 'class'
    | 'clone' | 'const' | 'continue' | 'declare' | 'default' | 'do' | 'echo' | 'else'
    | 'elseif' | 'empty' | 'enddeclare' | 'endfor' | 'endforeach' | 'endif' | 'endswitch'
    | 'endwhile' | 'enum' | 'eval' | 'exit' | 'extends' | 'final' | 'finally' | 'fn' | 'for'
    | 'foreach' | 'function' | 'global' | 'goto' | 'if' | 'implements' | 'include'
    | 'include_once' | 'instanceof' | 'insteadof' | 'interface' | 'isset' | 'list' | 'match'
    | 'namespace' | 'new' | 'or' | 'print' | 'private' | 'protected' | 'public' | 'readonly'
    | 'require' | 'require_once' | 'return' | 'static' | 'switch' | 'throw' | 'trait' | 'try'
    | 'unset' | 'use' | 'var' | 'while' | 'xor' | 'yield' | 'true' | 'false' | 'null' | 'TRUE'
    | 'FALSE' | 'NULL' | 'self' | 'parent'
    ;

PhpIdentifier
    : '$'* [a-zA-Z_\u0080-\uFFFF] [a-zA-Z_0-9\u0080-\uFFFF]*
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
