lexer grammar SqlLexer;

// Token types 1-10 are read by SqlHighlighter. SQL keywords are case-insensitive.
tokens {
    Pragma, String, Number, Punctuation, Keyword, Identifier, Whitespace, Newline,
    BlockComment, LineComment
}

// Optimizer hints: /*+ ... */
Pragma
    : '/*+' .*? '*/'
    ;

String
    : [nNeEbBxX]? '\'' (~'\'' | '\'\'')* '\''
    | '$' [a-zA-Z_0-9]* '$' .*? '$' [a-zA-Z_0-9]* '$'
    ;

Number
    : [0-9]+ ('.' [0-9]*)? ([eE] [-+]? [0-9]+)?
    | '.' [0-9]+ ([eE] [-+]? [0-9]+)?
    | '0' [xX] [0-9a-fA-F]+
    ;

Punctuation
    : [-+*/%=<>!|&^~:;,.()[\]{}@?]
    | '<>' | '<=' | '>=' | '!=' | '||' | '::'
    ;

Keyword
    : A D D | A L L | A L T E R | A N D | A N Y | A S | A S C | B E G I N | B E T W E E N | B Y
    | C A S C A D E | C A S E | C A S T | C H E C K | C O L U M N | C O M M I T | C O N S T R A I N T
    | C R E A T E | C R O S S | C U R R E N T | D A T A B A S E | D E F A U L T | D E L E T E
    | D E S C | D I S T I N C T | D R O P | E L S E | E N D | E X C E P T | E X I S T S | E X P L A I N
    | F A L S E | F E T C H | F O R | F O R E I G N | F R O M | F U L L | F U N C T I O N | G R A N T
    | G R O U P | H A V I N G | I F | I N | I N D E X | I N N E R | I N S E R T | I N T E R S E C T
    | I N T O | I S | J O I N | K E Y | L E F T | L I K E | L I M I T | N O T | N U L L | O F F S E T
    | O N | O R | O R D E R | O U T E R | P R I M A R Y | P R O C E D U R E | R E F E R E N C E S
    | R E T U R N S | R E V O K E | R I G H T | R O L L B A C K | S C H E M A | S E L E C T | S E T
    | T A B L E | T H E N | T O | T R A N S A C T I O N | T R I G G E R | T R U E | T R U N C A T E
    | U N I O N | U N I Q U E | U P D A T E | U S I N G | V A L U E S | V I E W | W H E N | W H E R E
    | W I T H | I N T E G E R | I N T | B I G I N T | S M A L L I N T | D E C I M A L | N U M E R I C
    | R E A L | F L O A T | D O U B L E | C H A R | V A R C H A R | T E X T | D A T E | T I M E
    | T I M E S T A M P | B O O L E A N | B L O B | C L O B
    ;

// Plain names, bind variables and quoted names ("x", [x], `x`).
Identifier
    : [a-zA-Z_] [a-zA-Z_0-9$#]*
    | [:@] [a-zA-Z_] [a-zA-Z_0-9]*
    | '"' (~'"' | '""')* '"'
    | '[' ~[\]\r\n]* ']'
    | '`' ~[`\r\n]* '`'
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

BlockComment
    : '/*' .*? '*/'
    ;

LineComment
    : '--' ~[\r\n]*
    | '#' ~[\r\n]*
    ;

fragment A : [aA] ; fragment B : [bB] ; fragment C : [cC] ; fragment D : [dD] ;
fragment E : [eE] ; fragment F : [fF] ; fragment G : [gG] ; fragment H : [hH] ;
fragment I : [iI] ; fragment J : [jJ] ; fragment K : [kK] ; fragment L : [lL] ;
fragment M : [mM] ; fragment N : [nN] ; fragment O : [oO] ; fragment P : [pP] ;
fragment Q : [qQ] ; fragment R : [rR] ; fragment S : [sS] ; fragment T : [tT] ;
fragment U : [uU] ; fragment V : [vV] ; fragment W : [wW] ; fragment X : [xX] ;
fragment Y : [yY] ; fragment Z : [zZ] ;
